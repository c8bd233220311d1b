/*
 * Draws the keys of a CallaKeyboard into an off-screen bitmap and turns touches on them into key
 * events for an OnKeyboardActionListener. onTouchEvent hit-tests each touch with findKeyAt, tracks
 * which key was held longest, moves the highlight and preview through setCurrentKey, and cycles
 * multi-code keys through updateMultiTap. A Handler carries the delayed preview, repeat,
 * long-press and dismiss messages. Repaints add to a dirty rectangle that drawKeys paints into the
 * buffer, and onDraw copies the buffer to the screen. A long press can open a cached popup
 * keyboard, itself a CallaKeyboardView, placed above the key; closeKeyboard and release tear this
 * state down.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syririx.nine.shouxie.CallaIME;
import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.CallaMsgHandler;
import com.syririx.nine.shouxie.data.Recognition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks so a popup keyboard's close button can dismiss the popup. Handles hard-keyboard
 * actions so physical key codes go to the same action listener as touches.
 */
public class CallaKeyboardView extends View implements View.OnClickListener, CallaIME.OnHardKeyboardActionListener {

	/**
	 * Callbacks this view emits. onPress fires on every touch-down, with the touched key's first
	 * code or 0. A code key released normally gives onStartTyping and then onKey. A key with text
	 * gives onTextCommit and then onKey(NOT_A_KEY). onCancel fires only through cancelKey.
	 */
	public interface OnKeyboardActionListener {

		void onStartTyping();

		void onPress(int primaryCode);

		void onTextCommit();

		void onKey(int primaryCode);

		void onCancel();
	}
	
	/**
	 * Milliseconds between the immediate first repeat on touch-down and the first posted
	 * MSG_REPEAT.
	 */
	private static final int KEY_REPEAT_START_DELAY = 400;
	/**
	 * Milliseconds a finger must rest before MSG_LONGPRESS is delivered; moving onto another key
	 * restarts the wait.
	 */
	private static final int LONG_PRESS_TIMEOUT = 800;
    /**
     * A second tap on the same multi-code key within this window advances to its next code instead
     * of starting a new cycle.
     */
    private static final int MULTITAP_INTERVAL = 800; // milliseconds
    /**
     * Sentinel used both for key indices and for codes.
     */
    static final int NOT_A_KEY = -888;

	/**
	 * Message codes posted to the handler; MSG_DISMISS_PREVIEW is also sent 2000 ms after each
	 * preview is shown.
	 */
	static final int MSG_SHOW_PREVIEW = 1;
	static final int MSG_REMOVE_PREVIEW = 2;
	static final int MSG_REPEAT = 3;
	static final int MSG_LONGPRESS = 4;
	static final int MSG_DISMISS_PREVIEW = 5;
	/**
	 * Wait before a preview appears when none is showing yet; once one is showing, moving to
	 * another key updates it at once.
	 */
	private static final int DELAY_BEFORE_PREVIEW = 70;
	private static final int DELAY_AFTER_PREVIEW = 60;
  
	 /**
	  * Drawable state given to the preview background when the key has a popup keyboard; other
	  * keys get the empty state.
	  */
	 private static final int[] LONG_PRESSABLE_STATE = {
         android.R.attr.state_long_pressable
	 };
    
	/**
	 * Set only when setKeyboard receives a CallaKeyboard; a plain Keyboard still supplies the keys
	 * but leaves this field unchanged.
	 */
	CallaKeyboard keyboard;
	
	/**
	 * Index into keys of the highlighted key, or NOT_A_KEY when nothing is highlighted.
	 */
	private int currentKey = NOT_A_KEY;
	private int downX;
	private int downY;
	private long downTime=0;
	long lastPressTime = -1;
	long lastReleaseTime = -1;
	private long lastEventTime=0;
	/**
	 * Time spent on the current touchedKey during this gesture, compared on release with holdTime,
	 * the time spent on the key before it.
	 */
	private long accumulatedHoldTime;
	/**
	 * Last pressable index passed to setCurrentKey; on release the committed key is read from
	 * here, after the highlight is already cleared.
	 */
	int lastPressedKey;
	private long holdTime;
	/**
	 * Index of the key auto-repeating, or NOT_A_KEY; a release while it is set commits nothing.
	 */
	private int repeatKey = NOT_A_KEY;
	
	/**
	 * Alpha of the overlay drawn while a popup keyboard is open. At 0.0 the overlay colour is (0 *
	 * 255) << 24 = 0, fully transparent.
	 */
	private float pressedAlpha = 0.0f;
	
	/**
	 * Array snapshot of the keyboard's keys taken in setKeyboard; every key index in this class
	 * points into it.
	 */
	Keyboard.Key[] keys;
	/**
	 * Twice the key size, so with a keyWidth of 60 the preview is at least 120 pixels wide.
	 */
	private final int previewMinWidth = CallaViewInfo.keyWidth << 1;
	private final int previewMinHeight = CallaViewInfo.keyHeight << 1;
	private boolean previewEnabled = true;
	PopupWindow previewPopup;
	TextView previewLabel;
	/**
	 * Added to this view's window location when placing previews; openPopupIfRequired sets these
	 * on a popup keyboard so its previews land next to the popup.
	 */
	int windowOffsetX;
	int windowOffsetY;
	/**
	 * Added to every touch Y before hit testing, shifting where a touch lands on the keys.
	 */
	private int verticalCorrection;
	private int previewOffsetY;
	private int smallTextSize;
	private int largeTextSize;
	/**
	 * Key under the finger in the current gesture, updated as the finger slides onto other keys.
	 */
	int touchedKey = NOT_A_KEY;
	/**
	 * Key the finger left most recently in this gesture; on release it can win back the touch if
	 * it was held longer.
	 */
	private int previousKey;
	private Rect clipRect = new Rect(0, 0, 0, 0);
	/**
	 * Distances parallel to the codes array in findKeyAt, kept sorted ascending; MAX_NEAREST_KEYS
	 * is static, so it is 12 before this field is initialised.
	 */
	private int[] keyDistances = new int[MAX_NEAREST_KEYS];
	private int popupX;
	private int popupY;
	
	/**
	 * Hosts the popup keyboard opened by a long press.
	 */
	PopupWindow popupWindow;
	View popupContentView;
	int popupLayoutId;
	/**
	 * Key-space coordinates of the previous event; they become the new down point when the finger
	 * moves onto another key.
	 */
	private int lastTouchX;
	private int lastTouchY;
	
	/**
	 * View that previews are shown against: this view normally, the parent keyboard view for a
	 * popup keyboard.
	 */
	View ownerView;
	private Drawable keyBackground;
	/**
	 * Padding of the key background, used to centre icons and labels inside each key.
	 */
	private Rect backgroundPadding;
	private int lastTappedKey;
	private long lastTapTime;
	/**
	 * Current code index of a multi-code key; -1 means a new cycle has started and nothing from it
	 * has been committed yet.
	 */
	private int tapIndex;
	/**
	 * When false, findKeyAt keeps dist at 0 and only keys containing the touch point are
	 * candidates.
	 */
	private boolean proximityCorrection;
	private static int MAX_NEAREST_KEYS = 12;
	
	/**
	 * Set by invalidateAllKeys so the next onDraw repaints the buffer before copying it.
	 */
	private boolean bufferDirty;
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private Paint keyPaint;
	private Paint borderPaint;
	
	boolean released;
	private boolean keyboardChanged;
	private StringBuilder previewBuilder = new StringBuilder(1);
	/**
	 * Region waiting to be repainted in the buffer; drawKeys uses it as its clip and empties it
	 * when done.
	 */
	private Rect dirtyArea = new Rect();
	/**
	 * offsetX/offsetY shift all keys and are added, together with displayWidth/displayHeight, to
	 * the measured size.
	 */
	int offsetX = 0;
	private int displayWidth = 0;
	int offsetY = 0;
	private int displayHeight = 0;
	/**
	 * Key that invalidateKey just marked; drawKeys repaints only this key when the dirty area does
	 * not go past its bounds.
	 */
	private Keyboard.Key dirtyKey;
	/**
	 * True while the last touched key has more than one code; it makes the preview and the release
	 * use tapIndex.
	 */
	boolean multiTapActive;
	/**
	 * Counts new multi-tap cycles started while composing text is present; the first one turns
	 * SHIFT_ON off.
	 */
	private int typedCount;
	/**
	 * Shared by every instance; in this class it is only reset to 0 whenever a repeat or long
	 * press is cancelled.
	 */
	static int pressCounter;
	private Handler handler;
	private int proximityThreshold;
	/**
	 * While true, touches on this view are swallowed and drawKeys paints the overlay over the
	 * keys.
	 */
	boolean popupShowing;
	CallaKeyboardView popupKeyboardView;
	/**
	 * Window location of this view, computed on the first popup and reused for every later one.
	 */
	int[] anchorLocation;
	byte[] keyCodeBuffer = new byte[2];
	/**
	 * Inflated popup content per Key object; cleared whenever the keys or the keyboard state are
	 * reset.
	 */
	Map popupCache;
	private GestureDetector gestureDetector;
	/**
	 * Window location used to place previews, recomputed only when it is missing or the keyboard
	 * has changed.
	 */
	private int[] windowLocation;
	OnKeyboardActionListener actionListener;
	
	private OnKeyboardActionListener defaultListener = new KeyboardKeyListener(this);
	/**
	 * True from touch-down until a special-key long press ends tracking; move and up events do
	 * nothing while it is false.
	 */
	boolean touching;
	/**
	 * Set when a long press has been handled, so the release that follows commits no key.
	 */
	boolean longPressFired;
	int popupOffsetY;
	int popupOffsetX;

	/**
	 * Uses a defStyle of 0; the style resolved from R.attr.keyboardViewStyle and
	 * R.style.ImeKeyView still applies.
	 */
	public CallaKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallaKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Delayed preview, repeat and long-press messages are posted to this handler, which is
        // bound to this view.
        handler = new KeyboardHandler(this);
        
        CallaViewInfo.updateMetrics(context);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImeKeyView, R.attr.keyboardViewStyle, R.style.ImeKeyView);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
        
        // Only attributes present in the resolved style are read; a missing size stays 0 and a
        // missing key background stays null.
        final int n = attributes.getIndexCount();
        for (int i = 0; i < n; i++) {
            final int attr = attributes.getIndex(i);

            switch (attr) {
            case R.styleable.ImeKeyView_keyBackground:
                    keyBackground = attributes.getDrawable(attr);
                 break;
            case R.styleable.ImeKeyView_keyTextSize:
                largeTextSize = attributes.getDimensionPixelSize(attr, 18);
                break;
            case R.styleable.ImeKeyView_labelTextSize:
                smallTextSize = attributes.getDimensionPixelSize(attr, 13);
                break;
            case R.styleable.ImeKeyView_keyPreviewOffset:
                previewOffsetY = attributes.getDimensionPixelOffset(attr, 0);
                break;
            case R.styleable.ImeKeyView_verticalCorrection:
                verticalCorrection = attributes.getDimensionPixelOffset(attr, 0);
                break;
         }
		}
        attributes.recycle();
        final int previewLayout = R.layout.ime_key_preview;
        popupLayoutId = R.layout.ime_popup_keyboard;
        
        // The preview popup is not touchable, so it receives no touch events from the finger under
        // it.
        previewPopup = new PopupWindow(context);
        previewLabel = (TextView) inflater.inflate(previewLayout, null);
        previewPopup.setContentView(previewLabel);
        previewPopup.setBackgroundDrawable(null);
        previewPopup.setTouchable(false);
        popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(null);
        
        // A top-level view anchors its own previews; openPopupIfRequired changes this on popup
        // keyboards.
        ownerView = this;
        
        keyPaint = new Paint();
        keyPaint.setAntiAlias(true);
        keyPaint.setTextAlign(Paint.Align.CENTER);
        
        // One-pixel grey outline, used only for the left border drawn in nine-key pinyin mode.
        borderPaint = new Paint();
        borderPaint.setColor(0xFF444444);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        
        keyPaint.setStrokeWidth(1);
        
        backgroundPadding = new Rect(0, 0, 0, 0);
        popupCache = new HashMap();
        // The style must supply a key background, since its padding is read here unconditionally.
        keyBackground.getPadding(backgroundPadding);
        
        resetTapState();
        
        // The detector's own long press is turned off because long presses are timed with
        // MSG_LONGPRESS on the handler.
        gestureDetector = new GestureDetector(getContext(), new KeyboardFlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        actionListener = defaultListener; 
    }
    
    /**
     * Returns the key containing the point if there is one, otherwise the closest candidate within
     * proximityThreshold, otherwise NOT_A_KEY. Only keys returned by getNearestKeys are checked. A
     * key becomes a candidate only if its first code is above 32. If codes is not null, the
     * candidates' codes are also inserted into it sorted by distance.
     */
    private int findKeyAt(int touchX, int touchY, int codes[]) {
        final Keyboard.Key[] keys = this.keys;
        // Starting one above the threshold lets any candidate, including one at distance 0, become
        // the closest key.
        int closestKeyDist = proximityThreshold + 1;
        java.util.Arrays.fill(keyDistances, Integer.MAX_VALUE);
        int[] nearestKeyIndices = keyboard.getNearestKeys(touchX, touchY);
        final int keyCount = nearestKeyIndices.length;
        int insideKey = NOT_A_KEY;
        int closestKey = NOT_A_KEY;
        for (int i = 0; i < keyCount; i++) {
            final Keyboard.Key key = keys[nearestKeyIndices[i]];
            int dist = 0;
            boolean isInside = key.isInside(touchX, touchY);
            // The squared distance is computed only with proximity correction on; otherwise dist
            // stays 0 and only containing keys pass.
            if (((proximityCorrection && (dist = key.squaredDistanceFrom(touchX, touchY)) < proximityThreshold) || isInside)
            		&& key.codes[0] > 32) {
                // Find insertion point
                final int nCodes = key.codes.length;
                if (dist < closestKeyDist) {
                    closestKeyDist = dist;
                    closestKey = nearestKeyIndices[i];
                }
                
                // A null codes array means a plain hit test, with no list of nearby codes built.
                if (codes == null) continue;
                
                // Insertion sort: find the first slot with a larger distance, shift the rest right
                // by nCodes, then write the key's codes. With distances [5, MAX, ...] and a new
                // key at distance 3 with two codes, slots 0 and 1 get distance 3 and the 5 moves
                // to slot 2.
                for (int j = 0; j < keyDistances.length; j++) {
                    if (keyDistances[j] > dist) {
                        // Make space for nCodes codes
                        System.arraycopy(keyDistances, j, keyDistances, j + nCodes,
                                keyDistances.length - j - nCodes);
                        System.arraycopy(codes, j, codes, j + nCodes,
                                codes.length - j - nCodes);
                        for (int c = 0; c < nCodes; c++) {
                            codes[j + c] = key.codes[c];
                            keyDistances[j + c] = dist;
                        }
                        break;
                    }
                }
            }
            // Checked outside the candidate filter, so a key with a first code of 32 or below
            // still wins when it contains the point.
            if (isInside) {
                insideKey = nearestKeyIndices[i];
            }
        }
        if (insideKey != NOT_A_KEY) {
            return insideKey;
        } else {
            return closestKey;
        }
	}

	/**
	 * Upper-cases the whole label only when the keyboard is shifted and its first character is
	 * lower case, so "abc" becomes "ABC" while "Abc" is returned unchanged.
	 */
	private CharSequence toDisplayLabel(CharSequence label) {
        if (keyboard.isShifted() && label != null
                && Character.isLowerCase(label.charAt(0))) {
            return label.toString().toUpperCase();
        }
        return label;
	}
	
	/**
	 * Runs with isPreviewCall false on touch-down and true on move. For a multi-code key, a tap on
	 * the same key within MULTITAP_INTERVAL advances tapIndex modulo the code count: with codes
	 * {a, b, c} and tapIndex 2 it wraps to 0. Any other tap starts a new cycle at -1. A
	 * single-code key clears the tap state once the window has passed or the key differs.
	 * NOT_A_KEY changes nothing.
	 */
	private void updateMultiTap(long eventTime, int keyIndex, boolean isPreviewCall) {
        if (keyIndex != NOT_A_KEY) {
            Keyboard.Key key = keys[keyIndex];
            
            if (key.codes.length > 1) {
            	multiTapActive = true;
            	
                if (isPreviewCall) {
                	// When sliding onto another multi-code key, its preview restarts from the
                	// first code.
                	if(keyIndex != lastTappedKey) {
                		tapIndex = -1;
                	}
                } else {
                	// After resetTapState, lastTapTime is -1, so the first tap of a gesture always
                	// starts a new cycle.
                	if ((eventTime < (lastTapTime + MULTITAP_INTERVAL)) && (keyIndex == lastTappedKey)) {
                        tapIndex = (tapIndex + 1) % key.codes.length;
                	} else {
                		tapIndex = -1;
                		if(CallaData.spannable.length() > 0)
                			typedCount++;
                		// Only the first new cycle started with composing text present turns shift
                		// off; later cycles leave the shift state as it is.
                		if(typedCount == 1 && keyboard.getShiftState() == CallaKeyboard.ShiftState.SHIFT_ON) {
                			setShifted(false);
                		}
                	}
                }                            
            } 
            else {
        		// Resetting also clears multiTapActive, so single-code keys preview and commit
        		// their own label and code.
        		if( (eventTime > (lastTapTime + MULTITAP_INTERVAL)) || (keyIndex != lastTappedKey) ) {
                	resetTapState();
                }
            }
        }
	}

	// Opens the popup keyboard of the touched key; special keys send a message instead.
	final boolean openPopupIfRequired() {
		// Acts only on a valid touchedKey. Keys whose first code is one of the listed values
		// broadcast a message instead of opening a popup. Other keys open a popup only if they
		// name a popup resource. Either handled path marks the long press as fired and clears the
		// highlight.
		boolean handled;
		if (touchedKey >= 0 && touchedKey < keys.length) {
			Keyboard.Key key = keys[touchedKey];
			if (key.codes[0] != 16776966 && key.codes[0] != 16776960 && key.codes[0] != 16776961
					&& key.codes[0] != 16776965 && key.codes[0] != 16773124 && key.codes[0] != 16773123
					&& key.codes[0] != 16776971) {
				int popupResId = key.popupResId;
				if (popupResId != 0) {
					// Popup views are cached per Key object, so a second long press on the same
					// key reuses the inflated and measured view.
					popupContentView = (View) popupCache.get(key);
					if (popupContentView == null) {
						popupContentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(popupLayoutId, null);
						popupKeyboardView = (CallaKeyboardView) popupContentView.findViewById(android.R.id.keyboardView);
						View closeButton = popupContentView.findViewById(android.R.id.closeButton);
						if (closeButton != null) {
							closeButton.setOnClickListener(this);
						}
						// Keys pressed in the popup keyboard go to a KeyboardInputListener bound
						// to this view rather than to the popup view's default listener.
						popupKeyboardView.actionListener = new KeyboardInputListener(this);
						// Keys with popup characters get a keyboard built from those characters
						// and this view's horizontal padding; others load the popup layout
						// resource.
						CallaKeyboard popupKeyboard = key.popupCharacters != null
								? new CallaKeyboard(getContext(), popupResId, key.popupCharacters,
										getPaddingLeft() + getPaddingRight())
								: new CallaKeyboard(getContext(), popupResId);
						popupKeyboardView.setKeyboard(popupKeyboard);
						// The popup keyboard anchors its previews to this view.
						popupKeyboardView.ownerView = this;
						// Measured at most as large as this view, and the result sizes the popup
						// window below.
						popupContentView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
								MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
						popupCache.put(key, popupContentView);
					} else {
						popupKeyboardView = (CallaKeyboardView) popupContentView.findViewById(android.R.id.keyboardView);
					}
					if (anchorLocation == null) {
						anchorLocation = new int[2];
						getLocationInWindow(anchorLocation);
					}
					// Aligns the popup's right edge with the key's right edge and its bottom with
					// the key's top. For a key at x 100, width 60, with a 200-wide popup and
					// offsetX 0, the popup's x is 100 + 60 - 200 = -40.
					popupOffsetX = key.x + offsetX;
					popupOffsetY = key.y + offsetY;
					popupOffsetX = popupOffsetX + key.width - popupContentView.getMeasuredWidth();
					popupOffsetY -= popupContentView.getMeasuredHeight();
					int popupLeft = popupOffsetX + popupContentView.getPaddingRight() + anchorLocation[0];
					int popupTop = popupOffsetY + popupContentView.getPaddingBottom() + anchorLocation[1];
					CallaKeyboardView miniKeyboard = popupKeyboardView;
					// A negative left is clamped to 0 only for the popup keyboard's preview
					// offset; the window itself is still shown at popupLeft.
					miniKeyboard.windowOffsetX = popupLeft < 0 ? 0 : popupLeft;
					miniKeyboard.windowOffsetY = popupTop;
					// A preview left open in the cached popup keyboard from an earlier use is
					// hidden first.
					if (miniKeyboard.previewPopup.isShowing()) {
						miniKeyboard.previewPopup.dismiss();
					}
					// The popup keyboard starts in the same shift state as this keyboard.
					popupKeyboardView.setShifted(isShifted());
					popupWindow.setContentView(popupContentView);
					popupWindow.setWidth(popupContentView.getMeasuredWidth());
					popupWindow.setHeight(popupContentView.getMeasuredHeight());
					popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupLeft, popupTop);
					// From here on, touches on this view are swallowed and the overlay is drawn
					// until dismissPopup runs.
					popupShowing = true;
					invalidateAllKeys();
					handled = true;
				} else {
					handled = false;
				}
			} else {
				// The listed keys broadcast message 130; with touching false, the move and up
				// events of this gesture do nothing.
				CallaMsgHandler.broadcastEmptyMessage(130);
				touching = false;
				invalidateAllKeys();
				handled = true;
			}
			if (handled) {
				// Stops the release of this gesture from committing the key.
				longPressFired = true;
				setCurrentKey(NOT_A_KEY);
			}
		} else {
			handled = false;
		}
		return handled;
	}
	
	/**
	 * Moves the pressed highlight and schedules the preview. currentKey always takes newKey, but
	 * lastPressedKey keeps the last pressable key index; the release handler reads it after clearing
	 * the current key.
	 */
	final void setCurrentKey(int newKey) {
        int oldKey = this.currentKey;
        PopupWindow popup = previewPopup;
        currentKey = newKey;
        Keyboard.Key[] localKeys = keys;
        
        // NOT_A_KEY is not pressable, so clearing the highlight takes this branch: the pending
        // preview is dropped, the preview closes at once, and lastPressedKey keeps its value.
        if(!isPressable(newKey)) {
        	handler.removeMessages(MSG_SHOW_PREVIEW);
        	popup.dismiss();
        	// The length check skips an old index that no longer fits a keys array replaced since
        	// it was stored.
        	if (oldKey != NOT_A_KEY && localKeys.length > oldKey) {
                localKeys[oldKey].pressed = false;
                invalidateKey(oldKey);
        	}
        }
        else {
	        if (newKey != NOT_A_KEY) {
	        	 lastPressedKey = newKey;
	        }
	        
	        // Keys are unpressed and repainted only when the highlight really moves, so repeated
	        // moves inside one key cost nothing.
	        if (oldKey != currentKey) {
	        	if (oldKey != NOT_A_KEY && localKeys.length > oldKey) {
	                localKeys[oldKey].pressed = false;
	                invalidateKey(oldKey);
	            }
	        	if (currentKey != NOT_A_KEY && localKeys.length > currentKey) {
	                localKeys[currentKey].pressed = true;
	                invalidateKey(currentKey);
	            }
	        }
	        if (oldKey != currentKey && previewEnabled) {
	        	handler.removeMessages(MSG_SHOW_PREVIEW);
	        	
	        	if (popup.isShowing() && newKey == NOT_A_KEY) {
	        		handler.sendMessageDelayed(handler
	        				.obtainMessage(MSG_REMOVE_PREVIEW),
	        				DELAY_AFTER_PREVIEW);
	        	}
	        	
	        	if (newKey != NOT_A_KEY) {
	        		// A preview already visible is moved to the new key at once; otherwise it
	        		// appears after DELAY_BEFORE_PREVIEW.
	        		if (popup.isShowing() && previewLabel.getVisibility() == VISIBLE) {
	        			showPreview(newKey);
		            } else {
		            	handler.sendMessageDelayed(
		            			handler.obtainMessage(MSG_SHOW_PREVIEW, newKey, 0), 
		            			DELAY_BEFORE_PREVIEW);
		            }
	        	}
	        }
        }
    }
	
	/**
	 * Fills the preview label with the key's text or icon, sizes it, places it above the key and
	 * shows or moves the popup. In multi-tap mode the text is the code at tapIndex, with -1 shown
	 * as the first code. The popup is never smaller than previewMinWidth by previewMinHeight. Each
	 * call also restarts the 2000 ms auto-dismiss.
	 */
	final void showPreview(int keyIndex) {
        PopupWindow previewPopup = this.previewPopup;
        Keyboard.Key keyObj = keys[keyIndex];
        
        CharSequence keyLabel;
        if(multiTapActive) {
        	previewBuilder.setLength(0);
        	previewBuilder.append((char) keyObj.codes[(tapIndex < 0) ? 0 : tapIndex]);
        	keyLabel = toDisplayLabel(previewBuilder);
        } else {
        	 keyLabel = toDisplayLabel(keyObj.label);
        }
        
        Drawable background;
        int padding = CallaViewInfo.sizeUnit;

        boolean isSpace = false;
        int iconHeight = 0;
        // A multi-tap space has no visible character, so it is previewed with the key's icon
        // instead.
        if (multiTapActive && keyLabel.charAt(0) == ' ') {
        	isSpace = true;
        }

        // Icons are shown for ordinary keys and for a multi-tap space; other multi-tap characters
        // show text only.
        if (keyObj.icon != null && (!multiTapActive || isSpace)) {
            background = keyObj.icon;
            if (keyObj.iconPreview != null) {
				background = keyObj.iconPreview;
			}
            iconHeight = background.getIntrinsicHeight();
            if (keyObj.label == null) {
                previewLabel.setText(null);
                previewLabel.setCompoundDrawables(null, null, null, background);
                // An icon-only key puts the drawable at the bottom and centres it vertically: with
                // previewMinHeight 160 and a 48-pixel icon, the bottom padding is (160 - 48) / 2 =
                // 56.
                previewLabel.setPadding(padding, padding, padding, (previewMinHeight - iconHeight) >> 1);
            } else {
            	previewLabel.setCompoundDrawables(null, background, null, null);
            }
        } else {
        	previewLabel.setCompoundDrawables(null, null, null, null);
        }           
        if(!isSpace && (keyObj.label != null || multiTapActive)) {
    		previewLabel.setPadding(padding, padding, padding, padding);
            if (keyLabel != null) {
                previewLabel.setText(keyLabel);
                // TextView.setTextSize(float) reads the value as scaled pixels; multi-character
                // labels get half the size used for a single character.
                if (keyLabel.length() > 1) {
					previewLabel.setTextSize(CallaViewInfo.halfKeyHeight);
					previewLabel.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					previewLabel.setTextSize(CallaViewInfo.halfKeyHeight << 1);
					previewLabel.setTypeface(Typeface.DEFAULT_BOLD);
				}
            }
        }
        
        previewLabel.setMaxWidth(CallaViewInfo.screenWidth);
        previewLabel.setMaxHeight(CallaViewInfo.screenHeight);
        previewLabel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int popupWidth = Math.max(previewLabel.getMeasuredWidth(), previewMinWidth);
        // The measured label height counts only for keys with a label; icon-only keys use the icon
        // height, both raised to previewMinHeight if needed.
        int popupHeight = Math.max(previewMinHeight, (keyObj.label != null ? previewLabel.getMeasuredHeight() : iconHeight));
        
        ViewGroup.LayoutParams lp = previewLabel.getLayoutParams();
        if (lp != null) {
			lp.width = popupWidth;
			lp.height = popupHeight;
		}
        
        // Lines the label's content up with the key's left edge and puts the popup's bottom at the
        // key's top, moved by previewOffsetY.
        popupX = keyObj.x - previewLabel.getPaddingLeft() + offsetX;
        popupY = keyObj.y - popupHeight + previewOffsetY;

        // A pending removal is cancelled, so the preview shown here is not taken down by an
        // earlier request.
        handler.removeMessages(MSG_REMOVE_PREVIEW);
        if (windowLocation == null || keyboardChanged){
            // Should only be computed when the keyboard changes, or we can't find the preview popup.
            if(windowLocation == null) {
            	windowLocation = new int[2];
            }
            
            if(keyboardChanged){
            	keyboardChanged = false;
            }

            getLocationInWindow(windowLocation);
            // For a popup keyboard these offsets move its previews relative to the popup window.
            windowLocation[0] += windowOffsetX;
            windowLocation[1] += windowOffsetY;
        }
        
        previewLabel.getBackground().setState(keyObj.popupResId != 0 ? LONG_PRESSABLE_STATE : EMPTY_STATE_SET);
        handler.removeMessages(MSG_DISMISS_PREVIEW);
        
        // A visible preview is moved and resized in place; otherwise it is sized and shown against
        // ownerView.
        if (previewPopup.isShowing()) {
            previewPopup.update(popupX + windowLocation[0], popupY + windowLocation[1], popupWidth, popupHeight);
        } else {
            previewPopup.setWidth(popupWidth);
            previewPopup.setHeight(popupHeight);
            previewPopup.showAtLocation(ownerView, Gravity.NO_GRAVITY, popupX + windowLocation[0], popupY + windowLocation[1]);
        }
        
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DISMISS_PREVIEW), 2000);
        previewLabel.setVisibility(VISIBLE);
	}
	
	/**
	 * Ignores indexes out of range, NOT_A_KEY included. Marks the key as dirtyKey and adds its
	 * rectangle to dirtyArea. It then repaints the buffer right away and invalidates only that
	 * rectangle on screen. If dirtyArea already held more than this key, drawKeys repaints every
	 * key within the larger clip.
	 */
	private void invalidateKey(int keyIndex) {
       if (keyIndex < 0 || keyIndex >= keys.length) {
    	   return;
       }
      
       final Keyboard.Key key = keys[keyIndex];
       
       dirtyKey = key;
      
       dirtyArea.union(key.x + offsetX, key.y + offsetY,
               key.x + key.width + offsetX, key.y + key.height + offsetY);
       
       drawKeys();
       
       invalidate(key.x + offsetX, key.y + offsetY,
               key.x + key.width + offsetX, key.y + key.height + offsetY);
	}
	
	/**
	 * In custom symbol mode, a key whose first code is from 1 to 12 and whose label is null or
	 * empty does nothing when pressed; all other real keys are pressable.
	 */
	private boolean isPressable(int keyIndex) {
		if(keyIndex == NOT_A_KEY) return false;
		
		if(ImeDataInfo.mode == ViewMode.CUSTOM_SYMBOL && keys[keyIndex].codes[0] > 0
				&& keys[keyIndex].codes[0] <= 12 && (keys[keyIndex].label==null || keys[keyIndex].label.length()<=0) ) 
			return false;
		else return true;
	}
	
    /**
     * Repaints the dirty area of the buffer. The bitmap is created at the view's size on first
     * use, and that first creation marks the whole view dirty. Inside the clip the buffer is
     * cleared to transparent, then each key's background, icon and label are drawn. The overlay
     * and the pinyin border follow. Afterwards the dirty state is cleared.
     */
    private void drawKeys() {    	
		if (buffer == null) {
			buffer = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
			invalidateAllKeys();
		}

		final Canvas canvas = bufferCanvas;
		// Replacing the clip limits all drawing below, including the transparent clear, to the
		// accumulated dirty area.
		canvas.clipRect(dirtyArea, Region.Op.REPLACE);

		// Without a keyboard nothing is drawn and the dirty area stays as it is.
		if (keyboard == null)
			return;

		final Paint paint = keyPaint;
		final Drawable keyBackground = this.keyBackground;
		final Rect clipRect = this.clipRect;
		final Rect padding = this.backgroundPadding;
		final int keyOffsetX = offsetX;
		final int keyOffsetY = offsetY;
		final Keyboard.Key[] keys = this.keys;
		final Keyboard.Key invalidKey = dirtyKey;

		paint.setAlpha(255);
		boolean drawSingleKey = false;
		// Single-key mode applies when the clip fits inside the dirty key's rectangle grown by one
		// pixel on each side.
		if (invalidKey != null && canvas.getClipBounds(clipRect)) {
			if (invalidKey.x + keyOffsetX - 1 <= clipRect.left
					&& invalidKey.y + keyOffsetY - 1 <= clipRect.top
					&& invalidKey.x + invalidKey.width + keyOffsetX + 1 >= clipRect.right
					&& invalidKey.y + invalidKey.height + keyOffsetY + 1 >= clipRect.bottom) {
				drawSingleKey = true;
			}
		}
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		final int keyCount = keys.length;
		for (int i = 0; i < keyCount; i++) {
			final Keyboard.Key key = keys[i];

			if (drawSingleKey && invalidKey != key) {
				continue;
			}

			int[] drawableState = key.getCurrentDrawableState();
			keyBackground.setState(drawableState);

			// Switch the character to uppercase if shift is pressed
			String label = key.label == null ? null : toDisplayLabel(key.label).toString();			
			final Rect bounds = keyBackground.getBounds();
			// The shared background drawable is resized only when this key's size differs from the
			// last key drawn.
			if (key.width != bounds.right || key.height != bounds.bottom) {
				keyBackground.setBounds(0, 0, key.width, key.height);
			}
			// Drawing happens in the key's own coordinates; the translate at the end of the loop
			// undoes this so each key starts from the same origin.
			canvas.translate(key.x + keyOffsetX, key.y + keyOffsetY);
			keyBackground.draw(canvas);
			
			// 按键设置图标
			if (key.icon != null) {
				// Centres the icon within the key's area inside the background padding.
				int drawableX = (key.width - padding.left - padding.right - key.icon.getIntrinsicWidth()) / 2 + padding.left;
				int drawableY = (key.height - padding.top - padding.bottom - key.icon.getIntrinsicHeight()) / 2 + padding.top;
		        canvas.translate(drawableX, drawableY);
		        key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(), key.icon.getIntrinsicHeight());
		        key.icon.draw(canvas);
		        canvas.translate(-drawableX, -drawableY);
		    }

			if (label != null) {
				// Modifier keys get white label text, all other keys black.
				if(key.modifier) {
					paint.setColor(0xFFFFFFFF);

				}
				else {
					paint.setColor(0xFF000000);

				}

				paint.setTypeface(Typeface.DEFAULT_BOLD);
				// Zhuyin mode and labels longer than one character use the small text size.
				if(ImeDataInfo.mode == ViewMode.ZHUYIN || label.length() > 1 )
					paint.setTextSize(smallTextSize);
				else
					paint.setTextSize(largeTextSize);
				// 根据键的大小调整
				int offset = 0;
				if (key.icon != null) {
					// With an icon present the label is shifted 10 pixels right, and the same
					// amount is taken from its available width.
					offset += 10;
				}
				int labelWidth = key.width - offset - 4;
				int labelLength = label.length();
				// Too-wide labels longer than three characters are cut to the longest prefix of
				// three or more characters that fits, plus a dot. With a limit of 50 and prefix
				// widths "Set" 30, "Sett" 42, "Setti" 48 and "Settin" 58, the loop stops at six
				// characters, steps back to five and draws "Setti.".
				if(paint.measureText(label) > labelWidth && labelLength > 3)
				{
					int labelIndex = 3;
					String labelPrefix = label.substring(0, 3);
					while(paint.measureText(labelPrefix) < labelWidth)
					{
						labelIndex++;
						labelPrefix = label.substring(0, labelIndex);
					}
					if(paint.measureText(labelPrefix) >= labelWidth)
					{
						labelIndex--;
					}
					label = label.substring(0, labelIndex) + ".";
				}
				// Horizontally centred in the padded area, moved by the icon offset; the baseline
				// sits (textSize - descent) / 2 below the padded vertical centre.
				canvas.drawText(
					label,
					offset
							+ ((key.width - padding.left - padding.right) / 2
									+ padding.left),
					((key.height - padding.top - padding.bottom) / 2)
							+ ((paint.getTextSize() - paint.descent()) / 2)
							+ padding.top,
					paint);
				// 避免阴影
				paint.setShadowLayer(0, 0, 0, 0);
			}

			canvas.translate(-key.x - keyOffsetX, -key.y - keyOffsetY);
		}
		dirtyKey = null;

		// Overlay colour is the alpha pressedAlpha * 255 shifted into the top byte, with zero RGB.
		if (popupShowing) {
			paint.setColor(
					(int) (this.pressedAlpha * 255) << 24);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}

		// 九键拼音左侧边框
		if (ImeDataInfo.mode == ViewMode.NINE_PINYIN && CallaViewInfo.orientation != 0) {

			// 需要去掉1像素
			canvas.drawRect(1, 2, CallaViewInfo.screenWidth / 5,
					getHeight() - 1, borderPaint);
		}
		bufferDirty = false;
		dirtyArea.setEmpty();
	}
	
	/**
	 * Sends one repeat step of repeatKey, which must be a valid index, and always returns true.
	 * With alphabetic input and composing text present, the key's first code goes to the listener.
	 * Otherwise count 0 first clears the recognition results and broadcasts 20 and 37. A rate from
	 * the count is then broadcast with the code, or message 302 in nine-key multi-char mode with
	 * composing text.
	 */
	final boolean handleRepeat(int repeatCount) {
		// Keeps the release path pointing at the repeating key.
		lastPressedKey = repeatKey;
		Keyboard.Key key = keys[this.repeatKey];
		
		if(ImeDataInfo.isAlphabetic() && CallaData.spannable.length() > 0)
			actionListener.onKey(key.codes[0]);
		else {
			if(repeatCount == 0) {
				Recognition.recognizedText = null;
				CallaMsgHandler.broadcastEmptyMessage(20);
				CallaMsgHandler.broadcastEmptyMessage(37);
				Recognition.candidates.clear();
			}

			// Rate 1 for counts 0 to 4, 2 for 5 to 9, 3 from 10 on; a count of 7 gives 2.
			int rate = repeatCount < 5? 1: (repeatCount < 10? 2 : 3);
			if(ImeDataInfo.mode == ViewMode.NINE_MULTI_CHAR && CallaData.spannable.length() > 0)
				CallaMsgHandler.broadcastEmptyMessage(302);
			else
				CallaMsgHandler.broadcastMessage(11,
								key.codes[0], rate, null);
		}
		
		return true;
	}

	/**
	 * Marks the whole view dirty. The buffer is repainted lazily in the next onDraw, unlike
	 * invalidateKey, which repaints at once.
	 */
	final void invalidateAllKeys() {
       dirtyArea.union(0, 0, getWidth(), getHeight());
       bufferDirty = true;
       invalidate();
	}
	
	/**
	 * Clears popupShowing and repaints only if the popup is actually on screen, so extra calls do
	 * nothing.
	 */
	final void dismissPopup() {
        if (popupWindow!= null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupShowing = false;
            invalidateAllKeys();
        }
	}

	/**
	 * Starts tapIndex at 0 rather than -1 and sets lastTapTime to -1, so the next multi-code tap
	 * always begins a new cycle.
	 */
	private void resetTapState() {
        typedCount = 0;
        lastTappedKey = NOT_A_KEY;
        tapIndex = 0;
        lastTapTime = -1;
        multiTapActive = false;
	}
	
	/**
	 * Drops listeners, drawables, buffers and popup views so this view holds no more resources. A
	 * nested popup keyboard view is released the same way. Once released is set, onDraw draws
	 * nothing, and actionListener is null from here on.
	 */
	public final void release() {
		released = true;
		actionListener = null;
		gestureDetector = null;
		if(keyBackground != null) {
			keyBackground.setCallback(null);
			keyBackground = null;
		}
		previewBuilder = null;
		buffer = null;
		bufferCanvas = null;
		previewLabel = null;
		previewPopup.setContentView(null);
		popupWindow = null;
		if(popupKeyboardView != null) {
			popupKeyboardView.release();
			popupKeyboardView = null;
		}
		popupContentView = null;
		ownerView = null;
		popupCache.clear();
	}
	
    @Override
    public final void onHardKey(int keyCode) {
        // Physical keys skip hit testing, multi-tap and previews and go straight to the listener
        // as codes.
        actionListener.onKey(keyCode);
    }
	
	/**
	 * Relabels the first key whose first code matches keyCode; a null label or no match changes
	 * nothing. The current shift state is then applied again, and the view is repainted if the
	 * keyboard's setShifted reports a change.
	 */
	public final void setKeyLabel(int keyCode, String keyLabel) {
		if(keyboard != null) {			
			List<Keyboard.Key> keyList = keyboard.getKeys();
			Keyboard.Key key = null;
			if(keyList != null) {
				int keySize = keyList.size();
				for(int i=0; i < keySize; i++) {
					if(keyList.get(i).codes[0] == keyCode) {
						key = keyList.get(i);
						break;
					}
				}
			}
			
			if(key != null && keyLabel != null) {
				key.label = keyLabel;
				
				setShifted(keyboard.isShifted());
			}
		}
	}
	
	/**
	 * Clears the old highlight before swapping keyboards, takes a new array snapshot of the keys
	 * and drops the bitmap so it is recreated at the new size. The proximity threshold is 1.4
	 * times the average of min(width, height) plus gap, squared. For ten keys of 60 by 80 with gap
	 * 4, the sum is 640, 640 * 1.4 / 10 truncates to 89, and the threshold becomes 7921.
	 */
	public final void setKeyboard(Keyboard keyboard) {
		// Forces showPreview to compute the window location again for the new layout.
		keyboardChanged = true;
		if (this.keyboard != null) setCurrentKey(NOT_A_KEY);
		if (keyboard instanceof CallaKeyboard) this.keyboard = (CallaKeyboard) keyboard;
		
		List<Keyboard.Key> keys = keyboard.getKeys();
		this.keys = keys.toArray(new Keyboard.Key[keys.size()]);
		requestLayout();
		// Release buffer, just in case the new keyboard has a different size.
		// It will be reallocated on the next draw.
		buffer = null;
		invalidateAllKeys();
		
		// Proximity threshold from the average key size.
		if (keyboard != null) {
			final Keyboard.Key[] keyArray = this.keys;
			if (keyArray != null) {
				int length = keyArray.length;
				int d = 0;
				for (int i = 0; i < length; i++) {
					Keyboard.Key key = keyArray[i];
					d += Math.min(key.width, key.height) + key.gap;
				}
				
				// An empty keyboard keeps the previous threshold instead of dividing by zero.
				if (d >= 0 && length != 0) {
					proximityThreshold = (int) (d * 1.4f / length);
					// Squared so it can be compared directly with Key.squaredDistanceFrom, which
					// is also squared.
					proximityThreshold *= proximityThreshold; // Square it for
																// comparison
				}
			}
		}
		// Cached popups belong to the old keys, so they are thrown away.
		popupCache.clear();
	}
	
	/**
	 * Returns true and repaints only when the keyboard reports that its shift state changed.
	 */
	public final boolean setShifted(boolean shifted) {
		boolean isUpdated = false;
		if (keyboard != null && keyboard.setShifted(shifted)) {
			invalidateAllKeys();
			isUpdated = true;
		} 
		return isUpdated;
	}
	
	public final Keyboard getKeyboard() {
		return keyboard;
	}

	public final boolean isShifted() {
		if (keyboard != null) {
			return keyboard.isShifted();
		}
		return false;
	}
	
    protected final void cancelKey() {
        actionListener.onCancel();
    }
    
    /**
     * Hides the preview and popup, cancels pending repeat, long-press and show-preview messages,
     * and drops the bitmap and popup cache. The next draw creates a new bitmap.
     */
    public final void closeKeyboard() {
		if(previewPopup != null) previewPopup.dismiss();
		pressCounter = 0;
		if (handler != null) {
			handler.removeMessages(MSG_REPEAT);
			handler.removeMessages(MSG_LONGPRESS);
			handler.removeMessages(MSG_SHOW_PREVIEW);
		}
		
		// if the popup windows is opened, close it
    	dismissPopup();
    	
		buffer = null;
		bufferCanvas = null;
		popupCache.clear();
	}
	
	@Override
	public void onClick(View v) {
		// just close the popup windows
		dismissPopup();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the window closes previews, popups and pending timers so none survive while the
		// view is detached.
		closeKeyboard();
	}

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // A view still without a keyboard (between onCreateInputView and reloadKeyboard) measures
        // 0 x 0 and has nothing to draw.
        if(!released && keyboard != null) {
        	  // The buffer is repainted only when it is missing or marked dirty; otherwise the
        	  // last image is copied unchanged.
        	  if (bufferDirty || buffer == null) {
                  drawKeys();
              }
              
             canvas.drawBitmap(buffer, 0, 0, null);
        }
    }
    
    /**
     * Without a keyboard, the size is only the offsets plus the display extras. With one, the
     * width is the keyboard's minimum width plus those extras, but falls back to the offered width
     * when that is less than the need plus 10. For a minimum of 700 and an offered 705, 705 < 710,
     * so the width is 705. The height is at least one keyHeight.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if(keyboard == null)
    		setMeasuredDimension(offsetX + displayWidth 
        			, offsetY +displayHeight);
    	else {
    		int width = keyboard.getMinWidth() + offsetX + displayWidth;
    		if(MeasureSpec.getSize(widthMeasureSpec) < width + 10) {
    			width = MeasureSpec.getSize(widthMeasureSpec);
    		}
    		int height = keyboard.getHeight();
    		if(height < CallaViewInfo.keyHeight) height = CallaViewInfo.keyHeight;
    		setMeasuredDimension(width, height + offsetY + displayHeight);
    	}
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
        
        // Release buffer, just in case the new screen is of different size.
        // It will be reallocated on the next draw.
        buffer = null;
    }
    
    /**
     * Turns touches into key-space coordinates, then cancels, swallows or passes each one to the
     * down, move, up or cancel handling. The method always returns true, so this view keeps the
     * whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	int keyX = (int) me.getX() - offsetX;
    	int keyY = (int) me.getY() + verticalCorrection - offsetY;

    	// Only negative coordinates count as outside; points past the right or bottom edge are
    	// still hit-tested.
    	boolean outsideKeyArea = (keyX < 0 || keyY < 0);
    	
        if(outsideKeyArea) {
        	lastPressedKey = NOT_A_KEY;
            setCurrentKey(NOT_A_KEY);
            pressCounter = 0;
            handler.removeMessages(MSG_REPEAT);
            handler.removeMessages(MSG_LONGPRESS);
        
        	return true;
        }
        
        
        int action = me.getAction();
        long eventTime = me.getEventTime();
        int keyIndex = findKeyAt(keyX, keyY, null);
        
        // When the gesture detector reports the event as used, any highlight, repeat and long
        // press are cancelled and no key is committed.
        if (gestureDetector.onTouchEvent(me)) {
            setCurrentKey(NOT_A_KEY);
            pressCounter = 0;
			handler.removeMessages(MSG_REPEAT);
			handler.removeMessages(MSG_LONGPRESS);

            return true;
        }
        
        // With a popup keyboard open, touches on this view are ignored.
        if (popupShowing) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Cleared so the release commits only a key that setCurrentKey accepts as
                // pressable in this gesture.
                lastPressedKey = NOT_A_KEY;
                touching = true;
                
                longPressFired = false;
                downX = keyX;
                downY = keyY;
                holdTime = 0;
                accumulatedHoldTime = 0;
                previousKey = NOT_A_KEY;
                touchedKey = keyIndex;
                downTime = me.getEventTime();
                lastEventTime = downTime;
                
                // Multi-tap state is updated before onPress, so the preview shown by setCurrentKey
                // already shows the right code.
                updateMultiTap(eventTime, keyIndex, false);
                actionListener.onPress(keyIndex != NOT_A_KEY ? keys[keyIndex].codes[0] : 0);
                // Repeatable keys fire once right away, then MSG_REPEAT follows after
                // KEY_REPEAT_START_DELAY.
                if (touchedKey >= 0 && keys[touchedKey].repeatable) {
                    repeatKey = touchedKey;
                    handleRepeat(0);
                    Message msg = handler.obtainMessage(MSG_REPEAT);
                    handler.sendMessageDelayed(msg, KEY_REPEAT_START_DELAY);
                }
                
                if(touchedKey != NOT_A_KEY) {
                	// The long-press message carries this event and arrives after
                	// LONG_PRESS_TIMEOUT unless a move or release removes it first.
                	Message newMsg = handler.obtainMessage(	MSG_LONGPRESS, me);
    				handler.sendMessageDelayed(newMsg, LONG_PRESS_TIMEOUT);
                }
                
                setCurrentKey(keyIndex);
                
                break;
                
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored after a special-key long press has ended tracking.
                if(touching) {
	                boolean ignoreCurrentEvent = false;
	
	                if (keyIndex != NOT_A_KEY) {
	                    // A gesture that began off any key adopts the first key reached, counting
	                    // the time since touch-down as its hold.
	                    if (touchedKey == NOT_A_KEY) {
	                    	touchedKey = keyIndex;
	                    	accumulatedHoldTime = eventTime - downTime;
	                    }
	                    else if (keyIndex == touchedKey) { // same key as "touched key"
	                    	// Staying on the same key adds the elapsed time and leaves the
	                    	// long-press timer running.
	                    	accumulatedHoldTime += (eventTime - lastEventTime);
	                    	ignoreCurrentEvent = true;
	                    }
	                    else {
	                    	// Different key as current "touched key"
	                    	resetTapState();
	                    	previousKey = touchedKey;
	                    	downX = lastTouchX;
	                    	downY = lastTouchY;
	                    	holdTime = (accumulatedHoldTime + (eventTime - lastEventTime));
	                    	touchedKey = keyIndex;
	                    	accumulatedHoldTime = 0;
	                    }
	                    // Leaving the repeating key stops the repeat.
	                    if (keyIndex != repeatKey) {
	                    	pressCounter = 0;
	                        handler.removeMessages(MSG_REPEAT);
	                        repeatKey = NOT_A_KEY;
	                    } 
	                }
	                // Any move other than one within the same key restarts the long-press wait, or
	                // only cancels it when off all keys.
	                if (!ignoreCurrentEvent) {
	                    handler.removeMessages(MSG_LONGPRESS);
	                    if (keyIndex != NOT_A_KEY) {
		                    Message msg = handler.obtainMessage(MSG_LONGPRESS, me);
		                    handler.sendMessageDelayed(msg, LONG_PRESS_TIMEOUT);
		                }
	                }
	                // With the preview flag, this only restarts the code cycle on a different key;
	                // it never advances it.
	                updateMultiTap(eventTime, keyIndex, true);
	                setCurrentKey(keyIndex);
                }
                break;
                
            case MotionEvent.ACTION_UP:
                handler.removeMessages(MSG_SHOW_PREVIEW);
                pressCounter = 0;
                handler.removeMessages(MSG_REPEAT);
                handler.removeMessages(MSG_LONGPRESS);
                
            	if (previewPopup.isShowing()) {
                    previewPopup.dismiss();
                }
                
                // Up events after a special-key long press skip the hold-time and commit logic.
                if(touching) {
	                if (keyIndex == touchedKey) {
	                	accumulatedHoldTime += (eventTime - lastEventTime);
	                } else {
	                	resetTapState();
	                	previousKey = touchedKey;
	                	holdTime = (accumulatedHoldTime + (eventTime - lastEventTime));
	                	touchedKey = keyIndex;
	                	accumulatedHoldTime = 0;
	                }
	                
	                // If the earlier key was held longer than the current one, touchedKey and the
	                // coordinates go back to that key and its down point. Example: 300 ms on A and
	                // then 50 ms on B makes A the touchedKey. The key that gets committed is still
	                // read from lastPressedKey.
	                if ( (accumulatedHoldTime < holdTime)
	        				&& (previousKey != NOT_A_KEY )) {
	                	touchedKey = previousKey;
	                	keyX = downX;
	                	keyY = downY;
	                }
	                
	                // lastPressedKey is unaffected by this call and still holds the last pressable
	                // key index read below.
	                setCurrentKey(NOT_A_KEY);
                
                	// Nothing is committed after a repeat, while a popup is open, after a long
                	// press, or when the release point is not on a pressable key.
                	if (repeatKey == NOT_A_KEY && !popupShowing && !longPressFired
                			&& isPressable(keyIndex)) {
						Keyboard.Key key;
						int pressedKey = this.lastPressedKey;

						if (pressedKey != NOT_A_KEY && pressedKey < keys.length) {

							key = keys[pressedKey];
							// Text keys send onTextCommit followed by onKey(NOT_A_KEY) instead of
							// a character code.
							if (key.text != null) {
								actionListener.onTextCommit();
								actionListener
										.onKey(NOT_A_KEY);
							} 
							else {

								int code = key.codes[0];
								int codes[] = new int[MAX_NEAREST_KEYS];
								Arrays.fill(codes, NOT_A_KEY);
								findKeyAt(keyX, keyY, codes);

								if (multiTapActive) {
									// The first tap of a cycle commits the first code and
									// broadcasts message 301; later taps commit the code at
									// tapIndex.
									if (tapIndex == -1) {
										tapIndex = 0;
										CallaMsgHandler
												.broadcastEmptyMessage(301);
									}
									// 避免数组下标越界
									if (tapIndex > key.codes.length)
										tapIndex = 0;
									code = key.codes[tapIndex];
								}

								actionListener.onStartTyping();
								actionListener.onKey(code);
							}

							// Recorded so a tap within MULTITAP_INTERVAL on the same key advances
							// the cycle.
							lastTappedKey = pressedKey;
							lastTapTime = eventTime;
						}
					}

					// Release the last key that was pressed
					invalidateKey(keyIndex);
					repeatKey = NOT_A_KEY;
                }             
            	break;

            case MotionEvent.ACTION_CANCEL:
                // The system took the gesture away: the press ends as on a release, but no key is
                // sent. Releasing the key also hides its preview.
                pressCounter = 0;
                handler.removeMessages(MSG_REPEAT);
                handler.removeMessages(MSG_LONGPRESS);
                setCurrentKey(NOT_A_KEY);
                repeatKey = NOT_A_KEY;
                break;
    	} 
        // Stored after every handled event so the next move can use it as a down point.
        lastTouchX = keyX;
        lastTouchY = keyY;
        
        return true;
    }

	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Hides a visible preview when the window stops being visible, so it does not stay on
		// screen by itself.
		if(visibility != VISIBLE && previewPopup != null && previewPopup.isShowing()) {
			previewPopup.dismiss();
		}
	}

}
