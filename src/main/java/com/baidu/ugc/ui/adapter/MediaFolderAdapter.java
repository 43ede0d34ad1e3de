/*
 * Lists media folders through a BaseAdapter, one row per folder with a rounded cover, its name and
 * a check mark on the selected row. The list is replaced through refreshData, and lastSelected,
 * changed through setSelectIndex, decides which single row shows the check.
 */
package com.baidu.ugc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ugc.R;
import com.baidu.ugc.localfile.entity.VideoImageFolder;
import com.baidu.ugc.utils.VlogImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaFolderAdapter extends BaseAdapter {
    private List<VideoImageFolder> folders;
    private Context mContext;
    private int lastSelected = 0;

    /**
     * A null or empty list is swapped for a new ArrayList, so folders is never null and getCount
     * can always call size.
     */
    public MediaFolderAdapter(Context context, List<VideoImageFolder> folders) {
        mContext = context;
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders = new ArrayList<>();
        }
    }

    /**
     * Non-empty input replaces the list; null or empty input clears the list already held, which
     * may be the very list a caller passed in earlier.
     */
    public void refreshData(List<VideoImageFolder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public VideoImageFolder getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row builds a ViewHolder, which tags itself on the view, so a recycled convertView
        // gets it back through getTag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.media_adapter_folder_list_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoImageFolder folder = getItem(position);
        holder.folderName.setText(folder.name);
        try {
            // The cover path is preferred and lastFile is the fallback; with neither, no load call
            // is made. Any exception thrown while loading is caught so the name and check mark are
            // still set.
            if (folder.cover != null && !TextUtils.isEmpty(folder.cover.path)) {
                VlogImageLoader.loadRoundImage(mContext, folder.cover.path, holder.cover, 2);
            } else if (!TextUtils.isEmpty(folder.lastFile)) {
                VlogImageLoader.loadRoundImage(mContext, folder.lastFile, holder.cover, 2);
            }
        } catch (Exception e) {
        }

        if (lastSelected == position) {
            holder.folderCheck.setVisibility(View.VISIBLE);
        } else {
            holder.folderCheck.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns early for the current index, so reselecting the same row causes no rebind.
     */
    public void setSelectIndex(int i) {
        if (lastSelected == i) return;
        lastSelected = i;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return lastSelected;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView folderName;
        ImageView folderCheck;

        public ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            folderName = (TextView) view.findViewById(R.id.tv_folder_name);
            folderCheck = (ImageView) view.findViewById(R.id.iv_folder_check);
            view.setTag(this);
        }
    }
}
