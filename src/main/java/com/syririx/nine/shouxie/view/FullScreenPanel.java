/*
 * Hosts full-screen handwriting input: a keyboard view and a candidate strip laid out in this
 * RelativeLayout, plus a screen-sized popup whose content is the stroke view. layoutPanel rebuilds
 * the children only when CallaViewInfo.orientation differs from the one last laid out; otherwise
 * it just rebinds and recreates the keyboard. Popup showing goes through message 0 on the handler:
 * scheduleShow and a visible window post it, while dismissPopup cancels it and sets hidden so
 * visibility changes do not post again. release must be the last call, since it nulls the views
 * the other methods use.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

/**
 * a container includes the keyboard and candidate view, for full screen mode
 */
public class FullScreenPanel extends RelativeLayout {
	CandidateView candidateView;
	StrokeView strokeView;
	PopupWindow popupWindow;
	CallaKeyboardView keyboardView;
	private CallaKeyboard keyboard;

	MotionEvent touchEvent;
	boolean hidden;
	private int layoutOrientation;
	private Context context;

	public FullScreenPanel(Context context) {
		super(context);
		// The layout orientation starts at -888, so the first layoutPanel call compares unequal to
		// the orientation and builds the views.
		layoutOrientation = -888;

		this.context = context;

		// Metrics are refreshed before the child views are built so they read current screen and
		// key sizes.
		CallaViewInfo.updateMetrics(context);

		candidateView = new CandidateView(context);
		strokeView = new StrokeView(context, 1);

		// a pop-up window to contain the stroke view
		popupWindow = new PopupWindow(context);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setClippingEnabled(false);
		popupWindow.setContentView(strokeView);
		popupWindow.setOnDismissListener(new PanelDismissListener(this));
		popupWindow.setTouchInterceptor(new PanelTouchListener(this));
	}

	private View bindKeyboardView() {
		// Publishes the current keyboard view in the shared CallaData.ImeDataInfo; both
		// layoutPanel paths do this before createKeyboard.
		CallaData.ImeDataInfo.view = keyboardView;
		return keyboardView;
	}

	/**
	 * Picks the portrait XML when orientation is 0 and the landscape one otherwise, then the mode
	 * id from the language index: 0 and 1 Chinese, 2 Japanese, anything else other. It needs
	 * keyboardView, which layoutPanel inflates.
	 */
	private void createKeyboard() {
		
		 if(strokeView != null)
			 strokeView.setSize(-1, -1);

		int layoutRes = 0;
		if(CallaViewInfo.orientation == 0)
			layoutRes = R.xml.ime_hand_port;
		else
			layoutRes = R.xml.ime_hand_land;
		
		switch (CallaData.ImeDataInfo.getLanguageIndex()) {
		
		case 0:
		case 1:
			keyboard = new CallaKeyboard(context, layoutRes,
					R.id.hand_mode_chinese);
			break;
		case 2:
			keyboard = new CallaKeyboard(context, layoutRes,
					R.id.hand_mode_japanese);
			break;
		default:
			keyboard = new CallaKeyboard(context, layoutRes,
					R.id.hand_mode_other);
			break;
		}
		keyboardView.setKeyboard(keyboard);
	}

	public final void release() {
		candidateView.release();
		candidateView = null;
		strokeView = null;
		// Listeners are cleared before dismiss, so the dismiss listener does not run during
		// teardown.
		popupWindow.setOnDismissListener(null);
		popupWindow.setTouchInterceptor(null);
		popupWindow.dismiss();
		popupWindow = null;
		if (keyboardView != null) {
			keyboardView.release();
			keyboardView = null;
		}
		context = null;
	}

	/**
	 * Drops the ink and the pending recognition of the stroke popup.
	 */
	public final void clearStrokes() {
		strokeView.clearStrokes();
	}

	public final void refreshKeyboard() {
		keyboardView.closeKeyboard();
	}

	public final CallaKeyboardView getKeyboardView() {
		return keyboardView;
	}

	public final void layoutPanel() {
		// While CallaData.layoutLocked is set, nothing changes, not even the hidden flag.
		if (!CallaData.layoutLocked) {
			hidden = false;
			strokeView.clearStrokes();
			// Same orientation keeps the existing children and only rebuilds the keyboard, so a
			// language change still takes effect.
			if (this.layoutOrientation == CallaViewInfo.orientation) {
				bindKeyboardView();
				createKeyboard();
				return;
			}
			this.layoutOrientation = CallaViewInfo.orientation;
			removeAllViews();
			keyboardView = (CallaKeyboardView) LayoutInflater.from(getContext())
					.inflate(R.layout.ime_hand_keyboard_view, null);
			bindKeyboardView();
			createKeyboard();
			// The keyboard spans the screen width and two key heights, centered horizontally.
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					CallaViewInfo.screenWidth, CallaViewInfo.keyHeight << 1);
			layoutparams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
			addView(keyboardView, layoutparams);
			
			// The candidate strip leaves two key widths free, e.g. 1080 - 2 * 108 = 864.
			int width = CallaViewInfo.screenWidth - (CallaViewInfo.keyWidth << 1);

			layoutparams = new RelativeLayout.LayoutParams(width, CallaViewInfo.keyHeight);
			layoutparams.addRule(ALIGN_PARENT_LEFT);
			layoutparams.setMargins(0,0,0,CallaViewInfo.keyHeight);
			candidateView.setSize(width, CallaViewInfo.keyHeight);
			addView(candidateView, layoutparams);
			
			strokeView.setSize(-1, -1);
			 // The popup is sized to the whole screen so the stroke view can take ink anywhere.
			 popupWindow.setHeight(CallaViewInfo.screenHeight);
			 popupWindow.setWidth(CallaViewInfo.screenWidth);
			
		}
	}
	
	/**
	 * This and setStrokeOffset switch the stroke view's offset between zero and one key height.
	 */
	public final void resetStrokeOffset() {
		strokeView.strokeOffset = 0;
	}
	
	public final void setStrokeOffset() {
		strokeView.strokeOffset = CallaViewInfo.keyHeight;
	}

	Rect visibleRect = new Rect();

	/**
	 * Pending message 0 is removed before dismissing, and hidden stops onWindowVisibilityChanged
	 * from posting it again.
	 */
	public final void dismissPopup() {
		 handler.removeMessages(0);
		hidden = true;
		if(popupWindow!= null)
			popupWindow.dismiss();
	}

	public final void scheduleShow() {
		hidden = false;
		handler.sendEmptyMessage(0);
	}

	public final void refreshCandidates() {
		 candidateView.suspend();
	}
	
	Handler handler = new PanelPositionHandler(this);

	/**
	 * Becoming visible posts message 0 unless the panel was dismissed; any other visibility closes
	 * the popup directly.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (visibility == View.VISIBLE) {
			if (!hidden) // the input view may be already hidden
				handler.sendMessage(handler.obtainMessage(0));
		} else {
			if (popupWindow != null)
				popupWindow.dismiss();
		}
	}

}
