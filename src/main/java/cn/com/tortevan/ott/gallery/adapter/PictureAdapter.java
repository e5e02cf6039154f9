/*
 * Fills a grid with TFile entries, showing a folder icon and item count for directories and a
 * loaded picture for files. The list is kept by reference from the constructor, and getView picks
 * one of GvItemView's two setItemData forms for each entry. The view holder stored as the tag lets
 * a recycled cell skip the child lookup.
 */
package cn.com.tortevan.ott.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.tortevan.ott.gallery.R;
import cn.com.tortevan.ott.gallery.view.GvItemView;
import cn.com.tortevan.tcbfilelib.TFile;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {
    private Context context;

    private List<TFile> folderList = new ArrayList<TFile>();

    public PictureAdapter(Context context, List<TFile> folderList) {
        this.context = context;
        if (folderList != null) {
            this.folderList = folderList;
        }
    }

    @Override
    public int getCount() {
        return folderList.size();
    }

    @Override
    public Object getItem(int position) {
        return folderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = new MyViewHolder();

        TFile folderBin = (TFile) getItem(position);
        boolean isFolder = folderBin.isDirectory;

        if (convertView == null) {
            // 获得布局对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_allpictures, null);
            holder.itemView = (GvItemView) convertView.findViewById(R.id.gvItem);
            // 设置标记
            convertView.setTag(holder);
        } else {
            // 获得标记
            holder = (MyViewHolder)convertView.getTag();
        }

        if (isFolder) {
            // The count line joins dirFileCount with the R.string.number text, so a folder with 12
            // files shows "12" followed by that suffix.
            holder.itemView.setItemData(R.mipmap.item_folder_grid, folderBin.title, "" + folderBin.dirFileCount + context.getString(R.string.number));
        } else {
            // This form loads data as an image path and hides the count line, which a recycled
            // folder cell would otherwise keep showing.
            holder.itemView.setItemData(folderBin.data, folderBin.title);
        }

        return convertView;
    }

    static class MyViewHolder {
        private GvItemView itemView;
    }
}
