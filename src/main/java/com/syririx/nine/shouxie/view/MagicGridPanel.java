package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.Recognition;

/**
 * The handwriting panel of the magic grid: a bounded writing box above the handwriting keyboard,
 * whose top row holds the candidate strip on the left. The box size is the recogniser's writing
 * area (type 5). In landscape, the association words show in a row of the panel itself.
 */
public class MagicGridPanel extends RelativeLayout {
	private static final int BOX_ID = 1;
	private static final int KEYBOARD_ID = 2;

	CandidateView candidateView;
	StrokeView strokeView;
	CallaKeyboardView keyboardView;
	private WordsView wordsView;
	// orientation the children were built for; -888 before the first layout
	private int layoutOrientation = -888;
	private Context context;

	public MagicGridPanel(Context context) {
		super(context);
		this.context = context;
		CallaViewInfo.updateMetrics(context);
		candidateView = new CandidateView(context);
		strokeView = new StrokeView(context, 2);
		strokeView.setId(BOX_ID);
		strokeView.setBackgroundResource(R.drawable.ime_grid_background);
	}

	private void createKeyboard() {
		int layoutRes = CallaViewInfo.orientation == 0 ? R.xml.ime_hand_port : R.xml.ime_hand_land;
		// the same keyboards and modes as the full-screen panel
		int modeId;
		switch (CallaData.ImeDataInfo.getLanguageIndex()) {
		case 0:
		case 1:
			modeId = R.id.hand_mode_chinese;
			break;
		case 2:
			modeId = R.id.hand_mode_japanese;
			break;
		default:
			modeId = R.id.hand_mode_other;
			break;
		}
		keyboardView.setKeyboard(new CallaKeyboard(context, layoutRes, modeId));
	}

	public final void layoutPanel() {
		if (CallaData.layoutLocked)
			return;
		strokeView.clearStrokes();
		if (layoutOrientation != CallaViewInfo.orientation) {
			layoutOrientation = CallaViewInfo.orientation;
			removeAllViews();
			wordsView = null;
			int top = 0;
			if (layoutOrientation != 0) {
				wordsView = new WordsView(context);
				wordsView.setFirstRowVisible(false);
				wordsView.setVisibility(GONE);
				addView(wordsView, new RelativeLayout.LayoutParams(CallaViewInfo.screenWidth, CallaViewInfo.keyboardHeight));
				top = CallaViewInfo.keyboardHeight;
			}
			// the box: three key heights over the whole width
			strokeView.setSize(CallaViewInfo.screenWidth, CallaViewInfo.keyHeight * 3);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(strokeView.width, strokeView.height);
			params.setMargins(0, top, 0, 0);
			addView(strokeView, params);
			keyboardView = (CallaKeyboardView) LayoutInflater.from(getContext()).inflate(R.layout.ime_hand_keyboard_view, null);
			keyboardView.setId(KEYBOARD_ID);
			params = new RelativeLayout.LayoutParams(CallaViewInfo.screenWidth, CallaViewInfo.keyHeight << 1);
			params.addRule(BELOW, BOX_ID);
			addView(keyboardView, params);
			int width = CallaViewInfo.screenWidth - (CallaViewInfo.keyWidth << 1);
			params = new RelativeLayout.LayoutParams(width, CallaViewInfo.keyHeight);
			params.addRule(ALIGN_TOP, KEYBOARD_ID);
			params.addRule(ALIGN_PARENT_LEFT);
			candidateView.setSize(width, CallaViewInfo.keyHeight);
			addView(candidateView, params);
		}
		// the anchor of the popups, and the writing area the recogniser is set up with
		CallaData.ImeDataInfo.view = keyboardView;
		CallaData.ImeDataInfo.width = (short) strokeView.width;
		CallaData.ImeDataInfo.height = (short) strokeView.height;
		createKeyboard();
	}

	public final CallaKeyboardView getKeyboardView() {
		return keyboardView;
	}

	public final void refreshKeyboard() {
		keyboardView.closeKeyboard();
	}

	public final void clearStrokes() {
		strokeView.clearStrokes();
	}

	/**
	 * Landscape: shows the association words in the panel's own row while there are any.
	 */
	public final void refreshDisplay() {
		if (wordsView == null)
			return;
		if (Recognition.candidates.isEmpty()) {
			wordsView.hideRows();
			wordsView.setVisibility(GONE);
		} else {
			wordsView.setSecondRowWords(Recognition.candidates);
			wordsView.setVisibility(VISIBLE);
		}
	}

	public final void release() {
		candidateView.release();
		candidateView = null;
		strokeView = null;
		if (keyboardView != null) {
			keyboardView.release();
			keyboardView = null;
		}
		if (wordsView != null) {
			wordsView.destroy();
			wordsView = null;
		}
		removeAllViews();
		context = null;
	}
}
