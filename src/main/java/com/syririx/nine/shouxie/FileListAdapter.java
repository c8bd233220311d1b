/*
 * Supplies rows for two lists. Mode 0 is a file browser over the setting's root entries,
 * subdirectories and XML files; any other mode is a numbered list of parsed words. In mode 0 the
 * constructor writes dirCount and fileCount into the shared setting, and FileBrowseClickListener
 * uses them to map clicks back to rows. So the adapter must be built after subDirs and xmlFiles
 * hold the current directory. Row views are reused through ItemViewHolder tags.
 */
package com.syririx.nine.shouxie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

final class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private CallaSetting setting;
    /**
     * Both icons are decoded only in mode 0, because word rows hide the icon.
     */
    private Bitmap folderIcon;
    private Bitmap fileIcon;
    private int mode;
    /**
     * Row count below the root, fixed when the adapter is built; later changes to the lists do not
     * update it.
     */
    private int itemCount;

    public FileListAdapter(CallaSetting settings, Context context, int mode) {
        super();
        this.setting = settings;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        if (mode == 0) {
            fileIcon = BitmapFactory.decodeResource(settings.resources, R.drawable.file);
            folderIcon = BitmapFactory.decodeResource(settings.resources, R.drawable.folder);
            // Below the root, row 0 is "up", rows 1..dirCount are subDirs, then xmlFiles. With
            // 2 subdirs and 3 files that is 6 rows, and row 3 is xmlFiles[0].
            settings.dirCount = settings.subDirs.size();
            settings.fileCount = settings.xmlFiles.size();
            itemCount = settings.fileCount + settings.dirCount + 1;
        }
    }

    @Override
    public int getCount() {
        // Depth is read on every call, so at the root the root-name count is used instead of
        // itemCount.
        return mode == 0 ? (setting.depth == 0 ?
                setting.rootNames.length : itemCount) : setting.words.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are drawn in getView straight from the setting's lists, so no item object is
        // returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        ItemViewHolder holder;
        if (convert == null) {
            // A row is inflated only when none is recycled; the holder is saved as the view's tag
            // so reused rows skip findViewById.
            convert = inflater.inflate(R.layout.filelist_item, null);
            holder = new ItemViewHolder(this);
            holder.icon = (ImageView) convert.findViewById(R.id.list_image);
            holder.text = (TextView) convert.findViewById(R.id.list_text);
            convert.setTag(holder);
        } else {
            holder = (ItemViewHolder) convert.getTag();
        }
        if (mode == 0) {
            if (setting.depth == 0) {
                holder.icon.setImageBitmap(fileIcon);
                holder.text.setText(setting.rootTitleIds[position]);
            } else if(position == 0){
                holder.icon.setImageBitmap(folderIcon);
                holder.text.setText(R.string.word_up);
            } else {
                File item;
                if (position <= setting.dirCount) {
                    holder.icon.setImageBitmap(folderIcon);
                    item = setting.subDirs.get(position - 1);
                } else {
                    holder.icon.setImageBitmap(fileIcon);
                    item = setting.xmlFiles.get(position - 1 - setting.dirCount);
                }
                holder.text.setText(item.getName());
            }
        } else {
            // Word rows are numbered from one, so position 0 is shown as "1. " followed by the
            // word.
            holder.icon.setVisibility(ImageView.GONE);
            holder.text.setText((position + 1) + ". " + setting.words.get(position));
        }
        return convert;
    }
}
