/*
 * Drives a fixed three-row side list, where each row is an ImgItemView built from an icon and a
 * text resource taken at the same index of two parallel arrays. selPos marks one row, which is
 * drawn with the pressed background; setSelectItem only stores it, so the caller must refresh the
 * list before the change shows.
 */
package cn.com.tortevan.ott.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.tortevan.ott.gallery.R;
import cn.com.tortevan.ott.gallery.view.ImgItemView;

public class ListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Index-aligned with ListString; getCount uses this array's length, so both arrays must keep
     * the same size.
     */
    private int[] ListImage = { R.mipmap.all_pic, R.mipmap.my_album,R.mipmap.fav_pic};
    private int[] ListString = { R.string.all_pictures, R.string.folder_review,R.string.fav_pictures };
    private int selPos = 0;

    public ListViewAdapter(Context context) {
        this.context = context;
    }

    public void setSelectItem(int pos) {
        selPos = pos;
    }

    @Override
    public int getCount() {
        return ListImage.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon resource ID, boxed as an Integer.
        return ListImage[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = new MyViewHolder();

        if (convertView == null) {
            // 获得布局对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_leftbar, null);
            holder.itemView = (ImgItemView) convertView.findViewById(R.id.ListItem);
            // 设置标记
            convertView.setTag(holder);
        } else {
            // 获得标记
            holder = (MyViewHolder) convertView.getTag();
        }

        holder.itemView.setItemData(ListImage[position], ListString[position]);

        // 设置item背景图
        if (position == selPos) {
            // Both branches set a background because a recycled row still carries the one from its
            // last position.
            holder.itemView.setBackgroundResource(R.mipmap.btn_press);
        } else {
            holder.itemView.setBackgroundResource(R.color.Transparent);
        }
        return convertView;
    }

    static class MyViewHolder {
        private ImgItemView itemView;
    }
}
