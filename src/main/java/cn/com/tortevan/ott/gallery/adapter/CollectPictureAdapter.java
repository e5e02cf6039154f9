/*
 * Feeds a grid with one cell per image path string, each cell a GvItemView that shows the image
 * and the last path segment as its name. The list comes from the constructor or is swapped through
 * UpdateList, which also asks the grid to redraw; getView then reads it by position and reuses the
 * holder kept in each recycled cell's tag.
 */
package cn.com.tortevan.ott.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.tortevan.ott.gallery.R;
import cn.com.tortevan.ott.gallery.view.GvItemView;

import java.util.ArrayList;
import java.util.List;

public class CollectPictureAdapter extends BaseAdapter {

    private Context context;

    /**
     * Starts empty so getCount returns 0 when the constructor gets null.
     */
    private List<String> collectList = new ArrayList<String>();

    public CollectPictureAdapter(Context context, List<String> folderList) {
        this.context = context;
        if (folderList != null) {
            collectList = folderList;
        }
    }

    /**
     * Keeps the given list itself; it must be non-null, since getCount calls size on it without a
     * check.
     */
    public void UpdateList(List<String> list) {
        collectList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return collectList.size();
    }

    @Override
    public Object getItem(int position) {
        return collectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = new MyViewHolder();

        String collectBin = (String) getItem(position);

        if (convertView == null) {
            // 获得布局对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_allpictures, null);
            holder.itemView = (GvItemView) convertView.findViewById(R.id.gvItem);
            // 设置标记
            convertView.setTag(holder);
        } else {
            // 获得标记
            holder = (MyViewHolder) convertView.getTag();
        }

        // For "/sdcard/DCIM/a.jpg" the last part is "a.jpg"; split drops trailing empty strings,
        // so "/sdcard/DCIM/" yields "DCIM".
        String[] parts = collectBin.split("/");

        holder.itemView.setItemData(collectBin, parts[parts.length - 1]);
        return convertView;
    }


    static class MyViewHolder {
        private GvItemView itemView;
    }
}
