/*
 * Shows recognition results as a strip of tappable candidates that wraps into rows. Its handler is
 * registered with CallaMsgHandler only while the window is visible, and on message 20 it rebuilds
 * the list from Recognition.recognizedText. In English mode each line is a candidate, otherwise
 * each single character is, up to resultCount in either case. Loading broadcasts the first
 * candidate as composing text and, if enabled, for association. onDraw lays out the candidates,
 * highlights the touched one and shows it in a popup; ACTION_UP on a hit swaps the composing text
 * for that candidate and moves it to the front. suspend keeps the list through a hide until the
 * next result or the next show.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.CallaMsgHandler;
import com.syririx.nine.shouxie.data.Recognition;

import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View {

    /**
     * While set, a hide does not clear the list and a load without new text keeps the old
     * candidates.
     */
    private boolean suspended;
    /**
     * Set once a candidate has been sent as composing text, so a later pick must first remove
     * composingLength characters.
     */
    private boolean committed;
    /**
     * Messages 29 and 28 are sent only once per touch that lands on a candidate.
     */
    private boolean highlightSent;
    private int composingLength;
    /**
     * Index of the candidate under the touch as found by the last onDraw, or -1 when there is
     * none; ACTION_UP acts on this value.
     */
    private int hitIndex;
    /**
     * Screen coordinates of the last touch, used to place the popup.
     */
    private int touchRawX;
    private int touchRawY;
    private List candidates;
    private int viewWidth;
    private int viewHeight;
    /**
     * View coordinates of the last touch; -1 in touchX means no candidate can be hit.
     */
    private int touchX;
    private int touchY;
    private Paint textPaint;
    private Paint borderPaint;
    private CallaPopup popup;
    private Handler handler;
    private Drawable highlightDrawable;


    /**
     * Message 20 (recognizedText was set or cleared) reloads the candidates while the view shows.
     */
    static final class CandidateHandler extends Handler {
        private final CandidateView view;

        CandidateHandler(CandidateView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 20)
                view.loadCandidates();
        }
    }

    public CandidateView(Context context) {
        super(context);
        viewWidth = -1;
        viewHeight = -1;
        hitIndex = -1;
        touchX = -1;
        touchY = -1;
        handler = new CandidateHandler(this);
        popup = new CallaPopup(context);
        // The view is one key square until setSize gives its real size.
        viewWidth = CallaViewInfo.keyHeight;
        viewHeight = CallaViewInfo.keyHeight;
        highlightDrawable = context.getResources().getDrawable(R.drawable.ime_candidate_highlight);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        // Text size is the smaller of half a key height and a key width less 10 pixels.
        textPaint.setTextSize(Math.min(CallaViewInfo.halfKeyHeight, CallaViewInfo.keyWidth - 10));
        textPaint.setStrokeWidth(0.0F);
        borderPaint = new Paint();
        borderPaint.setColor(Color.DKGRAY);
        borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0F);
        candidates = new ArrayList();
    }

    private void clearCandidates() {
        candidates.clear();
        invalidate();

    }

     /**
      * Package-private because CandidateHandler calls it on message 20.
      */
     final void loadCandidates() {
        // A new result ends the suspension that kept the last candidates while the association
        // words showed.
        if (Recognition.recognizedText != null)
            suspended = false;
        // When not suspended the list is rebuilt from scratch, and a null text leaves it empty.
        if (!suspended) {
            clearCandidates();
            committed = false;
            String recognizedTextStr = Recognition.recognizedText;
            if (recognizedTextStr != null) {
                if (Recognition.englishMode) {
                    String lines[] = recognizedTextStr.split("\n");
                    // For example "one\ntwo\nthree" with resultCount 2 gives "one" and "two".
                    for (int i = 0; i < Recognition.resultCount && i < lines.length; i++)
                        candidates.add(lines[i]);

                } else {
                    int length = recognizedTextStr.length();
                    // For other text each char is its own candidate, so "abc" with resultCount 2
                    // gives "a" and "b".
                    for (int j = 0; j < Recognition.resultCount && j < length; j++)
                        candidates.add(recognizedTextStr.substring(j, j + 1));

                }
                invalidate();
            }
        }
        // This also runs when suspended with old candidates, resetting touch state and
        // composingLength, but the broadcasts are sent only for a fresh load.
        if (candidates.size() > 0) {
            highlightSent = false;
            touchX = -1;
            touchY = -1;
            String word;
            String formatWord;
            word = (String) candidates.get(0);
            formatWord =  word;
            // A trailing space is added in English mode with englishSpaceEnabled, so "hello" is
            // sent as "hello " and composingLength becomes 6.
            if (Recognition.englishMode && CallaData.englishSpaceEnabled)
                formatWord = (new StringBuilder(String.valueOf(word))).append(" ").toString();
            if (!suspended) {
                CallaMsgHandler.broadcastObject(21, formatWord);
                if (Recognition.associateEnabled)
                    CallaMsgHandler.broadcastObject(35, word);
            }
            composingLength = formatWord.length();
            committed = true;
        }
    }

    /**
     * Unregisters the handler, so no reload arrives afterwards; the popup is released and set to
     * null.
     */
    public final void release() {
        candidates.clear();
        highlightDrawable.setCallback(null);
        highlightDrawable = null;
        popup.release();
        popup = null;
        CallaMsgHandler.unregister(handler);
    }

    /**
     * The stored size is what onMeasure reports.
     */
    public final void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        measure(android.view.View.MeasureSpec.makeMeasureSpec(width,
                android.view.View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec.makeMeasureSpec(height,
                android.view.View.MeasureSpec.UNSPECIFIED));
    }

    public final void suspend() {
        suspended = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null)
            return;
        // At most 10 candidates are laid out, each as wide as the larger of its text plus a margin
        // and the minimum width. For example, with key height 40, key width 40 and view width 320,
        // the minimum is 50, so a 20 px word with margin 10 takes 50.
        if (!candidates.isEmpty()) {
            hitIndex = -1;
            int candidatesCount = candidates.size();
            float textY;
            int x;
            int y;
            int minCandidateWidth;
            // The baseline sits at the midpoint of half a key height and a full key height, less
            // the descent; for a key height of 40 that is 30 minus the descent.
            textY = (float) ((CallaViewInfo.halfKeyHeight + CallaViewInfo.keyHeight) / 2) - textPaint.descent();
            x = 0;
            y = 0;
            minCandidateWidth = Math.min(viewWidth, Math.max(CallaViewInfo.keyHeight + 10, CallaViewInfo.keyWidth));
            int candidateMargin = 10;
            if (Recognition.englishMode)
                candidateMargin = 20;
            for (int i = 0; i < candidatesCount && i < 10; i++) {
                String candidate = (String) candidates.get(i);
                int textWidth = (int) textPaint.measureText(candidate);
                int candidateWidth = Math.max(textWidth + candidateMargin, minCandidateWidth);
                // The hit test excludes the left and top edges and includes the right and bottom,
                // so a touch on a shared border belongs to the earlier candidate.
                if (touchX > x && touchX <= x + candidateWidth && touchY > y && touchY <= y + CallaViewInfo.keyHeight) {
                    if (!highlightSent) {
                        CallaMsgHandler.broadcastEmptyMessage(29);
                        CallaMsgHandler.broadcastEmptyMessage(28);
                        highlightSent = true;
                    }
                    canvas.translate(x, y);
                    highlightDrawable.setBounds(1, 1, candidateWidth, CallaViewInfo.keyHeight);
                    highlightDrawable.draw(canvas);
                    canvas.translate(-x, -y);
                    hitIndex = i;
                    // The candidate's centre in view coordinates, minus touchX, plus touchRawX,
                    // gives the candidate's centre in screen coordinates; touchRawY minus (touchY
                    // - y) likewise gives the screen top of its row.
                    int popupX = (candidateWidth >> 1) - (touchX - x);
                    popupX += touchRawX;
                    int popupY;
                    if (ImeDataInfo.mode == ViewMode.MAGIC_GRID
                            && CallaViewInfo.orientation != 0)
                        popupY = touchRawY - (CallaViewInfo.keyHeight << 1) - (touchY - y);
                    else
                        popupY = touchRawY - CallaViewInfo.keyHeight - (touchY - y);
                    popup.show(candidate, popupX, popupY);
                }
                canvas.drawText(candidate, (int) ((candidateWidth - textPaint.measureText(candidate)) / 2.0F) + x,
                        (int) textY + y, textPaint);
                x += candidateWidth;
                // A row wraps once x passes viewWidth minus the width just used by more than 5.
                // With 50-wide candidates in a 320 view, it wraps after the sixth, when 300 - 270
                // = 30. Layout stops once the next row would start at or below viewHeight.
                if (x - (viewWidth - candidateWidth) > 5) {
                    x = 0;
                    y += CallaViewInfo.keyHeight;
                    if (y >= viewHeight)
                        break;
                }
            }

            // Touching nothing, or lifting the finger, hides any popup that is still showing.
            if (hitIndex == -1)
                popup.dismiss();
            // In grid mode the border reaches the full view width and, in landscape, starts at the
            // top edge.
            if (ImeDataInfo.mode == ViewMode.MAGIC_GRID) {
                if (CallaViewInfo.orientation == 0) {
                    canvas.drawRect(1.0F, 1.0F, viewWidth, viewHeight - 1, borderPaint);
                } else {
                    canvas.drawRect(1.0F, 0f, viewWidth, viewHeight - 1, borderPaint);
                }
            } else {

                canvas.drawRect(1.0F, 1.0F, viewWidth - 1, viewHeight - 1, borderPaint);
            }
        } else {
            if (ImeDataInfo.mode == ViewMode.MAGIC_GRID) {
                if (CallaViewInfo.orientation == 0) {
                    canvas.drawRect(1.0F, 1.0F, viewWidth, viewHeight - 1, borderPaint);
                } else {
                    canvas.drawRect(1.0F, 0f, viewWidth, viewHeight - 1, borderPaint);
                }
            } else {

                canvas.drawRect(1.0F, 1.0F, viewWidth - 1, viewHeight - 1, borderPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth != -1 && viewHeight != -1)
            setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Positions are recorded on every event, even with an empty list, and the event is always
        // consumed.
        int actionX = (int) event.getX();
        int actionY = (int) event.getY();
        touchRawX = (int) event.getRawX();
        touchRawY = (int) event.getRawY();
        touchX = actionX;
        touchY = actionY;
        if (!candidates.isEmpty()) {
            switch (event.getAction()) {
                default:
                    break;
                case MotionEvent.ACTION_DOWN:
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving outside the view clears touchX, so the next draw finds no hit and
                    // hides the popup.
                    if (actionY < 0 || actionY > viewHeight || actionX < 0 || actionX > viewWidth)
                        touchX = -1;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    popup.dismiss();
                    highlightSent = false;
                    touchX = -1;
                    touchY = -1;
                    // hitIndex comes from the last onDraw, and the bounds check covers a list that
                    // has shrunk since then.
                    if (hitIndex >= 0)
                        if (hitIndex > candidates.size() - 1) {
                            hitIndex = -1;
                        } else {
                            String words = (String) candidates.get(hitIndex);
                            String wordsFormat = words;
                            if (Recognition.englishMode && CallaData.englishSpaceEnabled)
                                wordsFormat = (new StringBuilder(String.valueOf(words))).append(" ").toString();
                            // After a commit, message 11 carries composingLength to remove the old
                            // composing text, the new text follows 200 ms later, and message 36
                            // carries the bare word; before any commit, message 21 sends the text
                            // directly.
                            if (committed) {
                                CallaMsgHandler.broadcastMessage(11, 16711747, composingLength, null);
                                CallaMsgHandler.broadcastDelayed(wordsFormat, 200);
                                CallaMsgHandler.broadcastObject(36, words);
                            } else {
                                CallaMsgHandler.broadcastObject(21, wordsFormat);
                            }
                            composingLength = wordsFormat.length();
                            committed = true;
                            // The picked candidate moves to the front, so ["a","b","c"] with "c"
                            // picked becomes ["c","a","b"], and index 0 stays the committed word.
                            candidates.remove(hitIndex);
                            candidates.add(0, words);
                        }
                    invalidate();
                    break;
            }
        }
        return true;
    }



    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // While hidden, the handler is unregistered and the popup is dismissed; the list is
        // cleared unless suspended.
        if (visibility != View.VISIBLE) {
            CallaMsgHandler.unregister(handler);
            if (popup != null)
                popup.dismiss();
            if (!suspended)
                clearCandidates();
        } else {
            CallaMsgHandler.register(handler);
            // On showing again after a suspension, new text reloads the list and otherwise the old
            // list is cleared; either way the suspension ends.
            if (suspended) {
                if (Recognition.recognizedText != null)
                    loadCandidates();
                else if (candidates.size() > 0)
                    clearCandidates();
                suspended = false;
            }
        }
    }

}
