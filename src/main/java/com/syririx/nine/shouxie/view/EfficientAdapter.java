/*
 * Adapts a candidate string array to list rows, each a recycled TextView sized from CallaViewInfo
 * key metrics. A layout listener callback supplies the usable width and a measuring paint;
 * getDisplayText then shortens any candidate that measures wider than that with a trailing
 * ellipsis. In full-screen mode with language index 4, both the displayed text and getItem put
 * Recognition.predictInput before each candidate.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.Recognition;

import java.util.List;

/**
 * adapter for the candidate list
 */
public class EfficientAdapter extends BaseAdapter implements HorizontalText.OnLayoutWidthChangedListener{
	
	private LayoutInflater inflater;
	private String[] items;
	private Paint measurePaint;
	private int maxTextWidth;
	
	public EfficientAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final void onLayoutWidthChanged(int currWidth) {
		if(measurePaint == null)
			measurePaint = new Paint();
		int textSize = CallaViewInfo.halfKeyHeight;
		measurePaint.setTextSize(textSize);
		maxTextWidth = currWidth - (textSize<<1);
	}
	
	/**
	 * Null or empty input leaves items null, so getCount returns 0 and getItem and getView return
	 * null; elements are copied into a String array and must be Strings.
	 */
	public final void setItems(List input) {
		if(input == null || input.size() == 0){
			items = null;
			return;
		}
		items = (String[])input.toArray(new String[input.size()]);
	}
	
	public final String getDisplayText(int position) {
		String displayStr;
		if (CallaData.ImeDataInfo.mode == ViewMode.FULL_SCREEN && CallaData.ImeDataInfo.getLanguageIndex() == 4) {
			displayStr = new StringBuilder(String
					.valueOf(Recognition.predictInput)).append(items[position]).toString();
		}else{
			displayStr = items[position];
		}
		
		if(measurePaint == null || maxTextWidth <= 0)
			return displayStr;
		
		int width = (int)measurePaint.measureText(displayStr);
		if(width > maxTextWidth){
			int len = displayStr.length();
			// Estimates how many characters fit by scaling the length by the width ratio: 20 chars
			// measuring 600 against 540 gives 18, so 18 chars plus "..." are shown; a cut of only
			// one character is skipped.
			int max = maxTextWidth*len/width;
			if(len - max > 1)
				displayStr = new StringBuilder(displayStr.substring(0,max)).append("...").toString();
		}
		
		
		return displayStr;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}
	
	@Override
	public Object getItem(int i) {
		// Indexes at or past the end give null rather than an exception.
		if(items == null || i >= items.length)
			return null;
		
		if (CallaData.ImeDataInfo.mode == ViewMode.FULL_SCREEN && CallaData.ImeDataInfo.getLanguageIndex() == 4) {
			return new StringBuilder(String
					.valueOf(Recognition.predictInput)).append(items[i]).toString();
		}
		
		return items[i];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(items == null || position >= items.length)
			return null;
		
		TextView txtView;
		View itemView = convertView;
		// New rows are inflated once and keep their TextView in the tag; recycled rows only get
		// new text, so text size and minimum height are set on first inflation only.
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.ime_candidate_item, null);
			itemView.setId(position);
			
			txtView = (TextView) itemView.findViewById(R.id.title);
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CallaViewInfo.halfKeyHeight);
			itemView.setTag(txtView);
			itemView.setMinimumHeight(CallaViewInfo.keyboardHeight);
		} else {
			txtView = (TextView) itemView.getTag();
		}
		txtView.setText(getDisplayText(position));
		
		return itemView;
	}
}
