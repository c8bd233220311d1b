/*
 * Builds a vertical stack of two rows inflated from the same layout, each holding a scrolling text
 * strip, a button and a divider, and fills them from word lists. An empty list hides a row's
 * button and divider and detaches its adapter. A non-empty list shows them and binds an adapter
 * that is created lazily and reused afterwards. Listeners created here report row events through
 * broadcast messages. Whether the second row has an adapter tells isActive whether candidates are
 * shown.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syririx.nine.shouxie.R;

import java.util.List;

/**
 * Displays candidate words in two horizontally scrolling rows.
 */
public class WordsView extends LinearLayout {

	private RelativeLayout firstRow;
	private EfficientAdapter firstAdapter;
	private HorizontalText firstRowText;
	ImageView firstRowButton;
	private View firstRowDivider;
	private RelativeLayout secondRow;
	private EfficientAdapter secondAdapter;
	private HorizontalText secondRowText;
	ImageView secondRowButton;
	private View secondRowDivider;
	private Context context;
	private LayoutInflater inflater;
	private int rowHeight;
	
	public WordsView(Context context) {
		super(context);
		this.context = context;
		
		setBackgroundResource(R.drawable.ime_words_background);
		// Each row is as tall as the keyboard height, and each text strip gets at least the screen
		// width less one row height.
		rowHeight = CallaViewInfo.keyboardHeight;
		setOrientation(LinearLayout.VERTICAL);
		inflater = LayoutInflater.from(context);
		
		// set up first row
		firstRow = (RelativeLayout) inflater.inflate(R.layout.ime_words_row, null);
		addView(firstRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight));
		firstRowDivider = firstRow.findViewById(R.id.ime_words_row_divider);
		firstRowButton = (ImageView) firstRow.findViewById(R.id.ime_words_row_button);
		firstRowButton.setMinimumWidth(CallaViewInfo.keyWidth);
		// The first row's button reacts to clicks, while the second row's button reacts to raw
		// touches.
		firstRowButton.setOnClickListener(new WordsClickListener(this));
		firstRowText = (HorizontalText) firstRow.findViewById(R.id.ime_words_row_text);
		firstRowText.setOnSelectedListener(new WordsSelectionListener(this));
		firstRowText.setMinimumWidth(CallaViewInfo.screenWidth - rowHeight);
		
		// set up second row
		secondRow = (RelativeLayout) inflater.inflate(R.layout.ime_words_row, null);
        addView(secondRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight));
        secondRowDivider = secondRow.findViewById(R.id.ime_words_row_divider);
        secondRowButton = (ImageView) secondRow.findViewById(R.id.ime_words_row_button);
        secondRowButton.setMinimumWidth(CallaViewInfo.keyWidth); 
        secondRowButton.setOnTouchListener(new WordsTouchListener(this));
        secondRowText = (HorizontalText) secondRow.findViewById(R.id.ime_words_row_text);
        secondRowText.setOnSelectedListener(new CandidateSelectionListener(this));
        secondRowText.setMinimumWidth(CallaViewInfo.screenWidth - rowHeight);
        
		// Both rows start empty, so hasSecondRowSelection is false until words arrive.
		hideRows();
	}

	private void hideFirstRow() {
		firstRowText.setSpinnerAdapter(null);
		firstRowButton.setVisibility(View.GONE);
		firstRowDivider.setVisibility(View.GONE);
	}

	private void hideSecondRow() {
		secondRowText.setSpinnerAdapter(null);
		secondRowButton.setVisibility(View.GONE);
		secondRowDivider.setVisibility(View.GONE);
	}

	/**
	 * Releases views and adapters. Several fields become null, so no other method may be called
	 * afterwards.
	 */
	public final void destroy() {
		inflater = null;
		firstAdapter = null;
		firstRowButton = null;
		firstRowText.clearAll();
		firstRowText = null;
		firstRowDivider = null;
		secondAdapter = null;
		secondRowButton = null;
		secondRowText.clearAll();
		secondRowText = null;
		secondRowDivider = null;
		context = null;
		removeAllViews();
	}

	public final void setFirstRowWords(List words) {
		if (words.size() == 0) {
			hideFirstRow();
		} else {
			firstRowButton.setVisibility(View.VISIBLE);
			firstRowDivider.setVisibility(View.VISIBLE);
			// The adapter is created on first use and refilled with the new words on later calls.
			if (firstAdapter == null) {
				firstAdapter = new EfficientAdapter(context);
			}
			firstAdapter.setItems(words);
			firstRowText.setSpinnerAdapter(firstAdapter);
			invalidate();
		}
	}

	/**
	 * Unlike hideFirstRow, this hides the whole row container. It then remeasures with unspecified
	 * specs so that the new measured height is available at once.
	 */
	public final void setFirstRowVisible(boolean visible) {
		if (visible) {
			firstRow.setVisibility(View.VISIBLE);
		} else {
			firstRow.setVisibility(View.GONE);
		}
	
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	}
	
	public final void hideRows() {
		hideFirstRow();
		hideSecondRow();
	}

	public final void setSecondRowWords(List words) {
		if (words.size() == 0) {
			hideSecondRow();
		} else {
            secondRowDivider.setVisibility(View.VISIBLE);
            secondRowButton.setVisibility(View.VISIBLE);
            if (secondAdapter == null) {
            	secondAdapter = new EfficientAdapter(context);
            }
            secondAdapter.setItems(words);
            secondRowText.setSpinnerAdapter(secondAdapter);
            invalidate();
		}
	} 
	
	/**
	 * Touches passed on from the full-screen stroke popup (message 410) count only while the
	 * candidate row shows.
	 */
	public final boolean isActive() {
		return isShown() && hasSecondRowSelection();
	}

	/**
	 * True only between a non-empty setSecondRowWords call and the next hide, because hiding
	 * detaches the adapter.
	 */
	public final boolean hasSecondRowSelection() {
		return secondRowText.getSpinnerAdapter() != null;
	}
}
