/*
 * Holds a list row's icon and label views so DictListAdapter can reuse them through the row's tag.
 */
package com.syririx.nine.shouxie.settings;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    ImageView icon;
    TextView label;
    private DictListAdapter adapter;
    
    ItemViewHolder(DictListAdapter adapterIn) {
        adapter = adapterIn;
    }
}
