/*
 * Rows are inflated through the setting's own inflater, and each row keeps its TextView in the
 * tag. The section methods report section 0 and position 0 for every argument. The cursor passed
 * to the base adapter still sets how many rows there are.
 */
package com.syririx.nine.shouxie.settings;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;

/**
 * Cursor adapter whose row text comes from CustomDictSetting.getWordAt by position, not from the
 * cursor columns.
 */
final class WordListAdapter extends SimpleCursorAdapter implements SectionIndexer {
    
    private CustomDictSetting customDictSetting;
    
    public WordListAdapter(CustomDictSetting setting, Context context,
            Cursor cursor, String[] from, int[] to) {
        super(context, R.layout.list_item, cursor, from, to);
        customDictSetting = setting;
    }
    
    @Override
    public final int getPositionForSection(int section) {
        return 0;
    }
    
    @Override
    public final int getSectionForPosition(int position) {
        return 0;
    }
    
    @Override
    public final Object[] getSections() {
        return null;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result;
        TextView text;
        if (convertView == null) {
            // Only new rows are inflated; recycled rows reuse convertView.
            result = customDictSetting.inflater.inflate(R.layout.list_item, null);
            result.setId(position);
            text = (TextView) result.findViewById(R.id.text);
            result.setTag(text);
        } else {
            // A recycled row's tag is the TextView stored when it was inflated, so convertView has
            // to be a row built by this adapter.
            text = (TextView) ((result = convertView).getTag());
        }
        text.setText(customDictSetting.getWordAt(position));
        return result;
    }
}
