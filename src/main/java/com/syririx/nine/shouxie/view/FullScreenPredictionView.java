/*
 * Lays out a page of recognition candidates in an offscreen bitmap and lets the user pick one by
 * touch. showCandidates picks the list, the pinyin list in compact mode or when selectedIndex is
 * negative and the main list otherwise, then flows cells left to right in rows, truncates wide
 * ones, stores each cell's rectangle and returns how many fit. onDraw copies the bitmap, draws
 * page arrows and hit-tests the last touch point against the stored rectangles to highlight a cell
 * and show a popup; onTouchEvent records that point and on release broadcasts the pressed
 * candidate. setGestureDetector must run first: it supplies the detector and the width and height
 * that bound the layout.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaMsgHandler;
import com.syririx.nine.shouxie.data.Recognition;

import java.util.List;
import java.util.Vector;

/**
 * show the candidates in full screen mode, and the alternate candidates in
 * compact mode
 */
public class FullScreenPredictionView extends View {
	private List candidates;
	/**
	 * Absolute candidate index under the touch, set by onDraw and -1 when none; onTouchEvent reads
	 * it on release.
	 */
	private int pressedIndex;
	/**
	 * -1 in both coordinates means no touch, so no cell contains the point.
	 */
	private int touchX = -1;
	private int touchY = -1;
	private Bitmap bitmap;
	private Paint textPaint;
	private Drawable highlightDrawable;
	private GestureDetector gestureDetector;
	private int viewWidth;
	private int viewHeight;
	private boolean hasLeftArrow;
	private boolean hasRightArrow;
	private boolean isAlternate;
	private int startIndex;
	private Paint arrowPaint;
	private Path arrowPath;
	private Vector truncatedIndices;
	private Vector truncatedWidths;
	private CallaPopup popup;
	private int prefixWidth;
	/**
	 * Screen Y of the last touch, used to place the compact popup in screen coordinates.
	 */
	private int rawY;
	private boolean isCompact;
	/**
	 * Offset from a cell's vertical center to the text baseline, computed in showCandidates and
	 * reused by onDraw.
	 */
	private int baseline;
	/**
	 * One Rect per drawn cell, in order from startIndex; onDraw maps slot i back to candidate
	 * startIndex + i.
	 */
	private Vector cellRects;
	/**
	 * Makes the 28 and 29 broadcasts happen once per press; cleared on release and in reset.
	 */
	private boolean hintShown;

	public FullScreenPredictionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		popup = new CallaPopup(context);
		highlightDrawable = context.getResources().getDrawable(
				R.drawable.ime_candidate_highlight);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		arrowPaint = new Paint();
		arrowPaint.setStyle(Paint.Style.FILL);
		arrowPaint.setAntiAlias(true);
		arrowPaint.setColor(0xFFABA4A4);
		// Arrow triangle with its apex at the origin pointing up, 10 px tall and 10 px wide;
		// onDraw moves and rotates it to each edge.
		arrowPath = new Path();
		arrowPath.moveTo(0, 0);
		arrowPath.lineTo(5, 10);
		arrowPath.lineTo(-5, 10);
		arrowPath.lineTo(0, 0);

		cellRects = new Vector();
		truncatedIndices = new Vector();
		truncatedWidths = new Vector();
	}
	private static final String ELLIPSIS = "...";

	/**
	 * Reserves the ellipsis width plus 20 px of padding, then grows a prefix from 3 characters and
	 * returns one less than the first length that overflows, or the full length if none does; e.g.
	 * if 7 characters first exceed the allowance it returns 6.
	 */
	private int measureTruncatedLength(String text, int maxWidth) {
		Paint paint = textPaint;
		float ellipsisWidth = paint.measureText(ELLIPSIS);
		int allowedWidth = (int) (maxWidth - (ellipsisWidth + 20));
		int allowedLength = text.length();
		for (int i = 3; i < allowedLength; i++) {
			if (paint.measureText(text.substring(0, i)) > allowedWidth) {
				allowedLength = i - 1;
				break;
			}
		}
		return allowedLength;
	}

	public final int showCandidates(int startIndex, int selectedIndex,
			boolean compactMode) {
		this.isCompact = compactMode;
		// Alternate mode makes a release broadcast 39 with the index instead of committing text.
		if(selectedIndex<0 || compactMode){
			candidates = Recognition.pinyinCandidates;
			isAlternate = true;
		}
		else{
			isAlternate = false;
			candidates = Recognition.candidates;
		}
		String prefix = Recognition.predictInput;
		int candidateCount = candidates.size();
		// A null prefix or a start index past the end drops the cells, hides both arrows, clears
		// any bitmap to transparent (compact) or to the dark background, and returns 0.
		if (prefix != null && candidateCount > startIndex) {
			hasLeftArrow = startIndex > 0 ? true : false;
			this.startIndex = startIndex;
			if(!compactMode){
				// The full-screen bitmap is screen-sized and the compact one is a fifth of the
				// width by four keys tall; each is recreated only when its expected width changes,
				// as after rotation.
				if (bitmap == null
						|| bitmap.getWidth() != CallaViewInfo.screenWidth) {
					bitmap = Bitmap.createBitmap(CallaViewInfo.screenWidth,
							CallaViewInfo.screenHeight, Bitmap.Config.ARGB_4444);
				}
			}
			else{
				if (bitmap == null
						|| bitmap.getWidth() != CallaViewInfo.screenWidth/5) {
					bitmap = Bitmap.createBitmap(CallaViewInfo.screenWidth/5,
							CallaViewInfo.keyHeight*4, Bitmap.Config.ARGB_4444);
				}
			}
			
			bitmap.eraseColor(Color.TRANSPARENT);
			Canvas bitmapCanvas = new Canvas(bitmap);
			
			if(!compactMode)
				bitmapCanvas.drawColor(0xFF212421);
			Paint paint = textPaint;
			paint.setTextSize(CallaViewInfo.halfKeyHeight);
			if(!compactMode)
				paint.setColor(Color.WHITE);
			else
				paint.setColor(Color.BLACK);
			// Cells are two half-keys tall; rows start at x 5 and y 10, and a row may not start
			// below viewHeight minus one cell minus 5.
			int cellHeight = CallaViewInfo.halfKeyHeight * 2;
			int xStart = 5;
			int xLimit = viewWidth - 5;
			int yOffset = 10;
			int yLimit = viewHeight - cellHeight - 5;
			prefixWidth = (int) paint.measureText(prefix);
			Paint.FontMetricsInt fontInfo = textPaint.getFontMetricsInt();
			// Centers text in a cell: with top -28 and bottom 8, -(36)/2 + 28 = 10, so the
			// baseline sits 10 px below the cell's center.
			this.baseline = -(fontInfo.bottom - fontInfo.top) / 2 - fontInfo.top;
			
			int baseline = this.baseline;
			cellRects.clear();
			truncatedIndices.clear();
			truncatedWidths.clear();
			for (int i = startIndex; i < candidateCount; i++) {
				String content = (String) candidates.get(i);
				int cellWidth;
				// In compact mode every cell takes the full line width, so each candidate gets its
				// own row and is never truncated.
				if(!compactMode){
					cellWidth = (int) paint.measureText(content);
					cellWidth += prefixWidth;
				}
				else
					cellWidth = xLimit;
				
				// Too-wide cells are cut to what fits beside the prefix plus an ellipsis and take
				// the whole line.
				if (cellWidth > xLimit) {
					truncatedIndices.add(Integer.valueOf(i));
					int allowedLength = measureTruncatedLength(content, xLimit
							- prefixWidth);
					truncatedWidths.add(Integer.valueOf(allowedLength));
					content = new StringBuilder(content.substring(0,
							allowedLength)).append(ELLIPSIS).toString();
					cellWidth = xLimit;
				}

				// Adds 20 px padding capped at the limit, e.g. 200 text plus 40 prefix gives 260.
				if (cellWidth < xLimit) {
					cellWidth += 20; // padding along both sides
					if (cellWidth > xLimit)
						cellWidth = xLimit;
				}
				// A cell that overflows the row wraps unless it is the row's first; once the next
				// row would pass yLimit the loop stops and that cell is neither drawn nor counted.
				if (xStart + cellWidth > xLimit && xStart != 5) {
					xStart = 5;
					yOffset += cellHeight;
					if (yOffset > yLimit)
						break;
				}
				
				int internalOffsetY = yOffset + cellHeight / 2 + baseline;
				int internalOffsetX = 0;
				if(compactMode){
					// Centers compact text: a 475-wide cell with 95-wide text gives 190 - 10 =
					// 180, and with the later +10 the text starts 190 px into the cell.
					internalOffsetX = (int)((cellWidth - textPaint.measureText(content))/2) - 10;
				}
				
				// With a prefix, the prefix is drawn in the base color and the candidate in
				// magenta after it; compact centering applies only without a prefix.
				if (prefix.length() > 0) {
					bitmapCanvas.drawText(prefix, xStart + 10, internalOffsetY, paint);
					paint.setColor(Color.MAGENTA);
					bitmapCanvas.drawText(content, xStart + 10 + prefixWidth,
							internalOffsetY, paint);
					paint.setColor(compactMode ? Color.BLACK : Color.WHITE);
				} else{
					bitmapCanvas.drawText(content, internalOffsetX + xStart + 10, internalOffsetY, paint);
				}
				Rect rect = new Rect();
				rect.left = xStart;
				xStart += cellWidth;
				rect.right = xStart;
				rect.top = yOffset;
				rect.bottom = yOffset + cellHeight;
				cellRects.add(rect);
			}
			
			int drawnCount = cellRects.size();
			// The right arrow shows whenever this page did not reach the end of the list.
			if(drawnCount+startIndex == candidateCount)
				hasRightArrow = false;
			else
				hasRightArrow = true;
			
			invalidate();
			return drawnCount;

		} else {
			cellRects.clear();
			if (bitmap != null) {
				hasLeftArrow = hasRightArrow = false;
				bitmap.eraseColor(compactMode?Color.TRANSPARENT:0xFF212421);
				invalidate();
			}
			return 0;
		}
	}

	public final void release() {
		popup.release();
		popup = null;
		highlightDrawable.setCallback(null);
		highlightDrawable = null;
		bitmap = null;
		gestureDetector = null;
	}

	public final void setGestureDetector(GestureDetector detector,
			int viewWidth, int viewHeight) {
		this.gestureDetector = detector;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	/**
	 * Clears the touch point so the next onDraw highlights nothing and dismisses the popup.
	 */
	public final void reset() {
		hintShown = false;
		popup.dismiss();
		touchX = touchY = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
			// The left arrow is the triangle at top center; in full mode a copy rotated -90
			// degrees at the left middle points left.
			if (hasLeftArrow) {
				int xShift = viewWidth / 2;
				canvas.translate(xShift, 0);
				canvas.drawPath(arrowPath, arrowPaint);
				canvas.translate(-xShift, 0);
				if(!isCompact){
					int yShift = viewHeight / 2;
					canvas.translate(0, yShift);
					canvas.save();
					canvas.rotate(-90);
					canvas.drawPath(arrowPath, arrowPaint);
					canvas.restore();
					canvas.translate(0,-yShift);
				}
			}
			// The right arrow is turned 180 degrees at bottom center to point down; in full mode a
			// copy rotated 90 degrees at the right middle points right.
			if (hasRightArrow) {
				int xShift = viewWidth / 2;
				int yShift = viewHeight;
				canvas.translate(xShift,yShift);
				canvas.save();
				canvas.rotate(180);
				canvas.drawPath(arrowPath, arrowPaint);
				canvas.restore();
				canvas.translate(-xShift,-yShift);
				if(!isCompact){
					xShift = viewWidth;
					yShift = viewHeight / 2;
					canvas.translate(xShift, yShift);
					canvas.save();
					canvas.rotate(90);
					canvas.drawPath(arrowPath, arrowPaint);
					canvas.restore();
					canvas.translate(-xShift,-yShift);
				}
			}
			// Each draw re-runs the hit test, so pressedIndex always matches the latest touch
			// point; the first containing rect wins.
			pressedIndex = -1;
			int endIndex = cellRects.size();
			for (int i = 0; i < endIndex; i++) {
				if (startIndex + i < candidates.size()) {
					Rect rect = (Rect) cellRects.get(i);
					if (rect.contains(touchX, touchY)) {
						if(!hintShown){
							CallaMsgHandler.broadcastEmptyMessage(28);
							CallaMsgHandler.broadcastEmptyMessage(29);
							hintShown = true;
						}
						// Highlight goes over the bitmap, so the cell's text is drawn again on top
						// of it.
						highlightDrawable.setBounds(rect);
						highlightDrawable.draw(canvas);
						float textY = rect.top + baseline + rect.height() / 2;
						String prefix = Recognition.predictInput;
						String text = (String) candidates.get(startIndex + i);
						Paint paint = textPaint;
						
						int internalOffsetX = 0;
						if(isCompact){
							internalOffsetX = (int)((rect.width() - textPaint.measureText(text))/2) - 10;
						}
						
						if (Recognition.predictInput.length() > 0) {
							canvas.drawText(prefix, rect.left + 10, textY, paint);
							paint.setColor(Color.MAGENTA);
							canvas.drawText(text, rect.left + 10 + prefixWidth,
									textY, paint);
							paint.setColor(isCompact ? Color.BLACK : Color.WHITE);
						} else{
							canvas.drawText(text, internalOffsetX + rect.left + 10, textY, paint);
						}
						pressedIndex = i + startIndex;

						int x;
						int y;
						// In full mode a cell within the top three half-keys puts the popup at the
						// bottom center with flag true; other cells put it over their center top.
						if(!isCompact){
							y = rect.top;
							if (y < CallaViewInfo.halfKeyHeight * 3) {
								y = CallaViewInfo.screenHeight;
								x = CallaViewInfo.screenWidth >> 1;
								popup.showAt(new StringBuilder(
										String.valueOf(Recognition.predictInput))
										.append(text).toString(), x, y, true);
							} else {
								x = rect.centerX();
								y = rect.top;
								popup.showAt(new StringBuilder(String
										.valueOf(Recognition.predictInput)).append(
										text).toString(), x, y, false);
							}
						}
						else{
							x = rect.centerX();
							// rawY - touchY is the view's screen top, so this puts the popup one
							// cell above the cell: rawY 900, touchY 60, top 40, height 60 gives
							// 880.
							y = rawY + rect.top - touchY - rect.height();
							popup.showAt(new StringBuilder(String
									.valueOf(Recognition.predictInput)).append(
									text).toString(), x, y, false);
						}
						break;
					}
				}
			}
			// No cell under the touch closes any popup left from an earlier draw.
			if (pressedIndex == -1)
				popup.dismiss();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only events the detector does not consume move the touch point; returning true keeps the
		// rest of the gesture coming.
		if (!gestureDetector.onTouchEvent(event)) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			rawY = (int) event.getRawY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				hintShown = false;
				touchX = -1;
				touchY = -1;
				popup.dismiss();
				// Uses pressedIndex from the last onDraw, so the release acts on the cell that was
				// highlighted.
				if (pressedIndex >= 0 && pressedIndex < candidates.size()) {
					String selectedString = (String) candidates
							.get(pressedIndex);
					CallaMsgHandler.broadcastEmptyMessage(33);

					if(isAlternate)
						CallaMsgHandler.broadcastArgs(
								39, pressedIndex);
					else if (!CallaData.ImeDataInfo.isAlphabetic()) {
						int time = 0;
						String committedString = selectedString;
						// In English mode with English spacing enabled, a delete (11 with
						// KEYCODE_DEL) goes first, the commit is delayed by 200 and a trailing
						// space is added.
						if (Recognition.englishMode
								&& CallaData.englishSpaceEnabled) {
							CallaMsgHandler
									.broadcastMessage(
											11,
											KeyEvent.KEYCODE_DEL, 1, null);
							time = 200;
							committedString = new StringBuilder(
									String.valueOf(selectedString)).append(" ")
									.toString();
						}
						CallaMsgHandler.broadcastDelayed(committedString,
								time);
						Recognition.recognizedText = null;
						CallaMsgHandler
								.broadcastEmptyMessage(20);
						// In English mode the broadcast text is prefix plus candidate; otherwise
						// the candidate alone.
						CallaMsgHandler
								.broadcastObject(
										35,
										Recognition.englishMode ? new StringBuilder(
												String.valueOf(Recognition.predictInput))
												.append(selectedString)
												.toString() : selectedString);
					} else {
						// Alphabetic input sends 24 with the index and string instead of
						// committing here.
						CallaMsgHandler.broadcastMessage(
								24,
								pressedIndex, 0, selectedString);
					}
				}
			}
			// Redraw so onDraw hit-tests the new point, or clears the highlight after release.
			invalidate();
		}
		return true;
	}

}
