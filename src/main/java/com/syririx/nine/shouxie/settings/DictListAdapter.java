/*
 * Feeds rows to the dictionary dialogs in two modes. Mode 0 is the file browser: at depth 0 it
 * lists the root menu labels, and below that it shows one up row, then the setting's folders, then
 * its files. Any other mode numbers the parsed words. The mode 0 counts are copied into the
 * setting's folderCount and fileCount when the adapter is built, so later changes to the folder or
 * file lists need a new adapter.
 */
package com.syririx.nine.shouxie.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;

import java.io.File;

final class DictListAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private DictSetting dictSetting;
    /**
     * 0 browses files; any other value lists words.
     */
    private int mode;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    /**
     * Row count below depth 0, fixed when the adapter is built and set only in mode 0.
     */
    private int count;
    
    public DictListAdapter(DictSetting dictSettingIn, Context context, int modeIn) {
        dictSetting = dictSettingIn;
        inflater = LayoutInflater.from(context);
        mode = modeIn;
        // Icons and counts are needed only by the browser mode; in word mode they stay null and
        // zero.
        if (modeIn == 0) {
            Resources r = dictSettingIn.getResources();
            leftIcon = BitmapFactory.decodeResource(r, R.drawable.left_icon);
            rightIcon = BitmapFactory.decodeResource(r, R.drawable.right_icon);
            dictSettingIn.folderCount = dictSettingIn.folders.size();
            dictSettingIn.fileCount = dictSettingIn.files.size();
            // Index 0 is an extra row for going up. For example, 2 folders and 3 files give 6
            // rows.
            count = dictSettingIn.folderCount + dictSettingIn.fileCount + 1;
        }
    }
    
    @Override
    public final int getCount() {
        // At depth 0 the row count comes from roots while getView labels the rows from menuLabels,
        // so menuLabels needs an entry for every index below roots.length.
        return mode == 0 ? 
              (dictSetting.depth == 0 ? dictSetting.roots.length : count)
            : dictSetting.words.size();
    }
    
    @Override
    public final Object getItem(int index) {
        return null;
    }
    
    @Override
    public final long getItemId(int index) {
        return index;
    }
    
    @Override
    public final View getView(int index, View reuse, ViewGroup parent) {
        View result;
        ItemViewHolder holder;
        // The holder keeps both child views in the row's tag, so a recycled row skips
        // findViewById.
        if (reuse == null) {
            result = inflater.inflate(R.layout.list_item_ex, null);
            result.setTag(holder = new ItemViewHolder(this));
            holder.icon = (ImageView) result.findViewById(R.id.icon);
            holder.label = (TextView) result.findViewById(R.id.text);
        } else {
            result = reuse;
            holder = (ItemViewHolder) reuse.getTag();
        }
        if (mode == 0) {
            if (dictSetting.depth == 0) {
                holder.icon.setImageBitmap(leftIcon);
                holder.label.setText(dictSetting.menuLabels[index]);
            } else if (index != 0) {
                File dictFile;
                // Rows 1 to folderCount are folders and later rows are files. With folderCount 2, row
                // 3 shows files[0].
                if (index <= dictSetting.folderCount) {
                    holder.icon.setImageBitmap(leftIcon);
                    dictFile = dictSetting.folders.get(index - 1);
                } else {
                    holder.icon.setImageBitmap(rightIcon);
                    dictFile = dictSetting.files.get(index - 1 - dictSetting.folderCount);
                }
                holder.label.setText(dictFile.getName());
            } else {
                holder.icon.setImageBitmap(leftIcon);
                holder.label.setText(R.string.word_up);
            }
        } else {
            // Word rows are numbered from one, so words.get(0) shows as "1. " followed by the
            // word.
            holder.icon.setVisibility(View.GONE);
            holder.label.setText(new StringBuilder(String.valueOf(index+1)).
                    append(". ").append(dictSetting.words.get(index)).toString());
        }
        return result;
    }
    
}
