/*
 * A horizontal strip that lays out adapter items left to right, recycles views that leave it, and
 * reports taps and scrolling to an OnSelectedListener. onLayout records the bounds, then
 * fillToRight appends views up to the right edge and stretchRightChildren drops children that
 * overflow and widens the rest to fill the width. Touches go through a GestureDetector: onDown and
 * onScroll press the item under the finger and show a popup over it. On ACTION_UP, if no fling or
 * tap took over, the item is reported and correctScrollOffset snaps the strip back into alignment.
 * The code reads each child's id as its adapter position, and recycledViews is the pool that
 * obtainView takes views from and the detach paths return them to.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaMsgHandler;

import java.util.Vector;

public class HorizontalText extends AdapterView implements GestureDetector.OnGestureListener {

    public interface OnSelectedListener {
        void onSelected(int position);

        void onCanScrollChanged(boolean canScroll);

        void onScrolled(int position);
    }

    public interface OnLayoutWidthChangedListener {
        void onLayoutWidthChanged(int width);
    }
    /**
     * Set in init to 21 dp, for example 42 px at density 2.0. It narrows the hit area at the right
     * end and the width given to a popup view.
     */
    private int edgePadding;

    /**
     * Pool of detached children; obtainView takes from the end, so the most recently pooled view
     * is reused first.
     */
    private Vector<View> recycledViews = new Vector<View>();

    /**
     * True until the first onScroll of a gesture, when the scroll limits are captured; ACTION_UP
     * sets it back to true.
     */
    private boolean firstScroll = true;

    private int pressedPosition;
    private View pressedView;

    private CallaPopup popup;

    /**
     * Adapter position of the leftmost child; fillToRight computes the next position to add as
     * firstPosition plus the child count.
     */
    int firstPosition;
    int lastPosition;
    /**
     * Captured on the first onScroll of a gesture as lastPosition + 1 and firstPosition - 1.
     * scrollEndPosition is the id that scrollChildren and correctScrollOffset clamp against.
     */
    int scrollStartPosition;
    int scrollEndPosition;
    int itemCount;

    /**
     * Set by onDown and cleared by settleScroll; while it is set, correctScrollOffset only snaps
     * the first child to the left edge.
     */
    boolean touching;
    /**
     * Set by onFling and onSingleTapUp and cleared by onDown; while it is set, ACTION_UP neither
     * reports a selection nor corrects the offset.
     */
    private boolean flinging;

    private int viewWidth;
    private int viewHeight;

    private GestureDetector gestureDetector;
    /**
     * The rectangle passed to onLayout; the fill, trim and clamp code measures child edges against
     * its left and right.
     */
    Rect bounds = new Rect();
    SpinnerAdapter spinnerAdapter;
    OnSelectedListener selectedListener;

    private OnLayoutWidthChangedListener widthChangedListener;

    /**
     * Compared against onFling velocities, which GestureDetector gives in pixels per second.
     */
    private final float flingThreshold = 500.0f;

    /**
     * onFling posts message codes 1 and -1 to it, and onDown removes any that are still pending.
     */
    private Handler handler = new HorizontalScrollHandler(this);

    public HorizontalText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public HorizontalText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Scans from the last child back and returns -1 when nothing is hit. A child counts only if it
     * starts left of bounds.right - edgePadding; with right 480 and padding 42, a child starting
     * at 450 is never hit.
     */
    private int findChildIndexAt(int x, int y) {
        int right = bounds.right - edgePadding;

        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);

            if ((child.getLeft() < right)
                    && (x >= child.getLeft()) && (x < child.getRight())
                    && (y >= child.getTop()) && (y < child.getBottom()))
                return i;
        }

        return -1;
    }

    /**
     * Exactly one of left and right is normally given, with the other as -1. A position outside
     * 0..itemCount-1 returns null, which ends the callers' fill loops.
     */
    final View obtainView(int position, int left, int right) {
        View child = null;

        if ((position >= 0) && (position < itemCount)) {
            if (recycledViews.size() == 0) {
                child = spinnerAdapter.getView(position, null, this);
            } else {
                // Reuses the last pooled view; for an EfficientAdapter only its title text is
                // rewritten, without calling getView.
                child = recycledViews.lastElement();

                child.setId(position);

                recycledViews.removeElementAt(recycledViews.size() - 1);

                if (spinnerAdapter instanceof EfficientAdapter) {
                    TextView textView = (TextView) child.findViewById(R.id.title);
                    String displayText = ((EfficientAdapter) spinnerAdapter).getDisplayText(position);

                    textView.setText(displayText);
                }
            }

            LayoutParams params = child.getLayoutParams();

            // addViewInLayout needs non-null layout params.
            if (null == params)
                params = generateDefaultLayoutParams();
            // Both specs are 0, which is UNSPECIFIED mode, so the child reports its natural size;
            // the width is then capped at the strip width.
            child.measure(0, 0);

            int height = child.getMeasuredHeight();
            int width = Math.min(child.getMeasuredWidth(), viewWidth);
            // Centers the child vertically: with viewHeight 60 and height 40, top is 10 and bottom
            // is 50.
            int top = (viewHeight - height) / 2;
            int bottom = height + top;
            // views placed by their right edge are inserted in front
            int index = (left >= 0) ? -1 : 0;

            // For a right-anchored call with right 300 and width 80, left becomes 220 and the view
            // goes in at index 0.
            if (left < 0) {
                left = right - width;
            }

            if (right < 0) {
                right = left + width;
            }

            // Adds the view without requesting a new layout, which matters because this runs
            // during onLayout and scroll handling.
            addViewInLayout(child, index, params);

            child.layout(left, top, right, bottom);
        }

        return child;
    }

    /**
     * A positive offset moves every child right, a negative one moves them left.
     */
    private void offsetChildren(int offset) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);

            child.offsetLeftAndRight(offset);

        }
    }

    private void init(Context context) {

        gestureDetector = new GestureDetector(this);
        // With long press off, holding a finger still does not stop the onScroll callbacks that
        // follow.
        gestureDetector.setIsLongpressEnabled(false);

        popup = new CallaPopup(context);
        float density = context.getResources().getDisplayMetrics().density;
        edgePadding = (int) (21.0f * density);
    }

    // Moves the children by offset, recycles the ones that left the view and fills the exposed side.
    final void scrollChildren(int offset) {
        // With no children there is nothing to shift or refill from.
        if (getChildCount() == 0)
            return;

        boolean towardsLeft = offset < 0;
        int childCount = getChildCount();

        // A positive offset reveals earlier items, so nothing moves once position 0 is the
        // leftmost child.
        if (offset > 0) {
            if (firstPosition != 0) {
                View lastChild = getChildAt(childCount - 1);

                // When the scrollEndPosition child is last and reaches past the right edge, the
                // offset is replaced so that child's right edge lands on bounds.right; a right
                // edge at 500 with bounds 480 gives -20.
                if ((null != lastChild)
                        && (lastChild.getId() == scrollEndPosition)
                        && (lastChild.getRight() >= bounds.right)) {
                    offset = bounds.right - lastChild.getRight();
                }

                offsetChildren(offset);
            }
        } else if (firstPosition != itemCount - 1) {
            offsetChildren(offset);
        }

        // Trims the side the content moved away from: the left end when moving left, the right end
        // otherwise.
        detachOffscreenViews(towardsLeft, false);

        if (towardsLeft) {
            fillToRight();
        } else if (null != spinnerAdapter) {
            // Prepends right-anchored views until the left edge is covered or position 0 is
            // placed. With firstPosition 5, a first child left at 30 and bounds.left 0, position 4
            // with width 50 goes at -20 to 30 and the loop stops.
            int edge = bounds.left;
            View firstChild = getChildAt(0);

            if (null != firstChild) {
                int position = firstPosition - 1;
                int right = firstChild.getLeft();

                for (; (right > edge) && (position >= 0); position--) {
                    View child = obtainView(position, -1, right);

                    if (null == child)
                        break;
                    right = child.getLeft();
                    firstPosition = position;
                }

                // Takes firstPosition again from the leftmost child's id after the prepends.
                View newFirstChild = getChildAt(0);
                if (null != newFirstChild) {
                    firstPosition = newFirstChild.getId();
                }

                if (selectedListener != null)
                    selectedListener.onScrolled(firstPosition);
            } else {
                // Every child was trimmed, so fillToRight rebuilds the strip from position 0.
                fillToRight();
            }
        }

        invalidate();
    }

    /**
     * With fromLeft true it trims from the left end: children wholly left of bounds.left, or,
     * with includePartial, any child starting left of it. Otherwise it trims from the right end.
     * Trimmed views go to recycledViews, and only left trims advance firstPosition.
     */
    private void detachOffscreenViews(boolean fromLeft, boolean includePartial) {
        // Left trims always start at index 0. Right trims walk back from the end, so
        // removeStartIndex finishes at the lowest trimmed index: with 6 children and 2 past the
        // edge it is 4 and the count is 2.
        int childCount = getChildCount();
        int removeStartIndex = 0;
        int detachCount = 0;
        int edge;

        if (fromLeft) {
            edge = bounds.left;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if (!includePartial && (child.getRight() < edge)
                        || includePartial && (child.getLeft() < edge)) {
                    removeStartIndex = 0;
                    detachCount++;
                    recycledViews.add(child);
                } else {
                    removeStartIndex = 0;
                    break;
                }
            }
        } else {
            edge = bounds.right;

            for (int i = childCount - 1; i >= 0; i--) {
                View child = getChildAt(i);

                if (includePartial) {
                    if (child.getRight() <= edge)
                        break;
                } else if (child.getLeft() <= edge)
                    break;

                detachCount++;
                recycledViews.add(child);

                removeStartIndex = i;
            }
        }

        detachViewsFromParent(removeStartIndex, detachCount);

        if (fromLeft)
            firstPosition += detachCount;

        // lastPosition always follows the rightmost child that remains.
        View child = getChildAt(getChildCount() - 1);
        if (null != child) {
            this.lastPosition = child.getId();
        }
    }

    /**
     * Appends views after the last child, starting at firstPosition + childCount. With no children
     * it starts at position 0 at x = 0 and marks the first view selected; with 100 px items and
     * right edge 480, it adds five views reaching 500.
     */
    final void fillToRight() {
        if (null == spinnerAdapter)
            return;

        int right = bounds.right;
        int nextPosition = itemCount;
        int childCount = getChildCount();
        boolean startedEmpty = false;
        int left;
        View child = getChildAt(childCount - 1);

        if (null != child) {
            right = child.getRight();
            nextPosition = firstPosition + childCount;
        } else {
            firstPosition = 0;
            nextPosition = 0;
            right = 0;

            startedEmpty = true;
        }

        for (int i = nextPosition; (i < itemCount) && (right < bounds.right); i++) {
            left = right;
            child = obtainView(i, left, -1);

            if (null == child)
                break;
            right = child.getRight();
        }

        if ((startedEmpty) && getChildCount() > 0)
            getChildAt(0).setSelected(true);

        if (selectedListener != null)
            selectedListener.onScrolled(firstPosition);
    }

    /**
     * Drops children other than the first whose right edge passes the edge, then shares the
     * leftover width among the rest. Because the first child is never dropped, childCount is at
     * least 1 when it divides.
     */
    private void stretchRightChildren() {
        int detachCount = 0;
        int childCount = getChildCount();

        if (childCount <= 0)
            return;

        int edge = bounds.right;

        for (int i = childCount - 1; i > 0; i--) {
            View child = getChildAt(i);

            if (child.getRight() > edge) {
                detachCount++;
                recycledViews.add(child);
            }
        }

        // Removes the counted views from the tail of the child list.
        detachViewsFromParent(childCount - detachCount, detachCount);

        childCount = getChildCount();

        View lastChild = getChildAt(childCount - 1);
        if (null != lastChild) {
            lastPosition = lastChild.getId();

            int spare = edge - lastChild.getRight();
            // Integer division: 80 px spare over 4 children gives 20 each; if the spare is less
            // than the child count or negative, stretch is 0 or less and nothing is relaid.
            int stretch = spare / childCount;

            if (stretch > 0) {
                int top = lastChild.getTop();
                int bottom = lastChild.getBottom();
                int height = bottom - top;

                // Lays children out from right to left, each one measured width plus stretch
                // ending at the previous left edge. The first child is pinned to x = 0 and absorbs
                // whatever remains.
                for (int i = childCount - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    int width = child.getMeasuredWidth();
                    int left = edge - width - stretch;

                    if (i == 0) {
                        left = 0;
                    }

                    child.measure(MeasureSpec.makeMeasureSpec(edge - left - 1,
                            MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                            height, MeasureSpec.EXACTLY));

                    Object tag = child.getTag();

                    // A view kept in the tag is measured edgePadding narrower than its child.
                    if (tag instanceof View) {
                        View popupView = (View) tag;

                        popupView.measure(
                                MeasureSpec.makeMeasureSpec(edge - left
                                        - edgePadding, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height,
                                        MeasureSpec.EXACTLY));
                    }

                    child.layout(left, top, edge, bottom);

                    edge = left;
                }
            }
        }
    }

    /**
     * A fling step: the touch that started it is over, so the idle alignment applies.
     */
    static void settleScroll(HorizontalText text) {
        text.touching = false;
    }

    /**
     * Aligns the strip after a gesture. While touching, or when the last child is not
     * scrollEndPosition, the first child snaps to x = 0. Otherwise the last child's right edge
     * snaps to bounds.right.
     */
    final void correctScrollOffset() {
        View firstChild = getChildAt(0);
        if (null == firstChild)
            return;
        int offset;
        View lastChild = getChildAt(getChildCount() - 1);

        if (touching
                || (null == lastChild)
                || (lastChild.getId() != scrollEndPosition)) {
            offset = firstChild.getLeft() * (-1);

            // Limits a rightward snap so the scrollEndPosition child does not pass the right edge.
            // For example, a first child at -30 gives an offset of 30, but a scrollEndPosition
            // child whose right edge is at 470 within 480 limits it to 10.
            if (offset > 0 && !touching) {
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    View child = getChildAt(i);

                    if ((child.getId() == scrollEndPosition)
                            && (offset > (bounds.right - child.getRight()))) {
                        offset = bounds.right - child.getRight();
                    }
                }
            }
        } else {
            offset = bounds.right - lastChild.getRight();
        }

        if (Math.abs(offset) > 0) {
            offsetChildren(offset);
            // Drops any child that now starts left of the edge, then shifts again so the new first
            // child sits at 0.
            detachOffscreenViews(true, true);

            firstChild = getChildAt(0);

            if (null == firstChild)
                return;

            offset = firstChild.getLeft() * (-1);
            offsetChildren(offset);
        }

        stretchRightChildren();

        // The loop stops before index 0, so only the first child ends up selected, matching
        // getSelectedView.
        for (int i = getChildCount() - 1; i > 0; i--)
            getChildAt(i).setSelected(false);
        firstChild.setSelected(true);

        invalidate();
    }

    /**
     * Teardown: children go into the pool and are detached, then every pooled view is removed for
     * good before the adapter, popup, detector and listeners are dropped.
     */
    public final void clearAll() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycledViews.add(getChildAt(i));
        }

        detachAllViewsFromParent();

        for (int i = recycledViews.size() - 1; i >= 0; i--) {
            View child = recycledViews.elementAt(i);

            removeDetachedView(child, false);
        }

        recycledViews.clear();
        clearDisappearingChildren();
        spinnerAdapter = null;
        popup.release();
        popup = null;
        widthChangedListener = null;
        gestureDetector = null;
        selectedListener = null;
    }

    /**
     * Current children are pooled rather than discarded, so the new adapter's views reuse them. A
     * non-null adapter triggers a layout pass, which refills the strip.
     */
    public final void setSpinnerAdapter(SpinnerAdapter adapter) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycledViews.add(getChildAt(i));
        }
        detachAllViewsFromParent();
        spinnerAdapter = adapter;

        this.widthChangedListener = null;

        if (null != adapter) {
            itemCount = spinnerAdapter.getCount();

            if (adapter instanceof EfficientAdapter)
                this.widthChangedListener = (EfficientAdapter) adapter;

            requestLayout();
        } else {
            itemCount = 0;
            invalidate();
        }
    }

    public final void setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    public final SpinnerAdapter getSpinnerAdapter() {
        return spinnerAdapter;
    }

    @Override
    public Adapter getAdapter() {
        return spinnerAdapter;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public View getSelectedView() {
        return getChildAt(0);
    }

    /**
     * Cancels pending fling messages, presses the child under the finger and shows its item in a
     * popup centered over it. baseY is the view's top on screen less half the keyboard height:
     * rawY 900, y 20 and height 400 give 680. Returning true keeps the detector tracking the
     * gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        touching = true;
        flinging = false;
        handler.removeMessages(-1);
        handler.removeMessages(1);

        int index = findChildIndexAt((int) e.getX(), (int) e.getY());

        if (-1 != index) {
            pressedView = getChildAt(index);
            pressedView.setPressed(true);
            pressedPosition = pressedView.getId();

            Object item = spinnerAdapter.getItem(pressedPosition);

            if (null != item) {
                int baseX = (pressedView.getRight() + pressedView.getLeft()) >> 1;
                int baseY = (int) e.getRawY() - (int) e.getY()
                        - (CallaViewInfo.keyboardHeight >> 1);

                popup.show(item.toString(), baseX, baseY);
            }

            CallaMsgHandler.broadcastEmptyMessage(28);
            CallaMsgHandler.broadcastEmptyMessage(29);
        } else
            popup.dismiss();
        return true;
    }

    /**
     * X velocity below -500 posts 1 and above 500 posts -1, and both set flinging. A slow swipe in
     * both axes returns without flinging so ACTION_UP still reports a selection; a fast vertical
     * swipe only sets flinging.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if (velocityX < (-flingThreshold))
            handler.sendEmptyMessage(1);
        else if (velocityX > flingThreshold) {
            flinging = true;
            handler.sendEmptyMessage(-1);
            return true;
        } else if (!(velocityY < (-flingThreshold))
                && !(velocityY > flingThreshold)) {
            return true;
        }

        flinging = true;

        return true;
    }

    /**
     * The width listener is told the new width before fillToRight builds the children.
     * onCanScrollChanged reports true when fewer children than items are shown.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        bounds.left = l;
        bounds.top = t;
        bounds.right = r;
        bounds.bottom = b;

        viewWidth = r - l;
        viewHeight = b - t;

        if (null != widthChangedListener)
            widthChangedListener.onLayoutWidthChanged(r - l);

        fillToRight();
        stretchRightChildren();

        if (null != selectedListener) {
            boolean hasMore = getChildCount() != itemCount;
            selectedListener.onCanScrollChanged(hasMore);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * On the first call of a gesture it captures the scroll limits, for example first 3 and last 7
     * give start 8 and end 2. It then moves the press highlight and popup to the item under the
     * finger, or resets to firstPosition and dismisses the popup off all items.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        if (firstScroll) {
            firstScroll = false;

            if (getChildCount() > 0) {
                scrollStartPosition = lastPosition + 1;
                scrollEndPosition = firstPosition - 1;
            }
        }

        int index = findChildIndexAt((int) e2.getX(), (int) e2.getY());

        if (-1 != index) {
            View v = getChildAt(index);
            int position = v.getId();

            if (pressedPosition != position && null != pressedView)
                pressedView.setPressed(false);

            pressedView = v;
            pressedView.setPressed(true);
            pressedPosition = position;

            Object item = spinnerAdapter.getItem(pressedPosition);

            if (null != item) {
                int baseX = (pressedView.getRight() + pressedView.getLeft()) >> 1;
                int baseY = (int) e2.getRawY() - (int) e2.getY()
                        - (CallaViewInfo.keyboardHeight >> 1);

                popup.show(item.toString(), baseX, baseY);
            }
        } else {
            pressedPosition = firstPosition;

            if (null != pressedView)
                pressedView.setPressed(false);
            popup.dismiss();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * The detector calls this while processing ACTION_UP, before onTouchEvent checks flinging, so
     * setting it here stops a tap from being reported twice.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        this.flinging = true;

        if (null == selectedListener)
            return true;

        if (-1 != findChildIndexAt((int) e.getX(), (int) e.getY()))
            this.selectedListener.onSelected(pressedPosition);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The coordinates are read before the event is passed on, for the hit test on ACTION_UP.
        float x = event.getX();
        float y = event.getY();
        boolean ret = gestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = getChildCount() - 1; i >= 0; --i) {
                getChildAt(i).setPressed(false);
            }

            firstScroll = true;
            popup.dismiss();

            if (null != selectedListener && !flinging) {
                
                if(-1 != findChildIndexAt((int) x, (int) y)){
                    this.selectedListener.onSelected(pressedPosition);    
                }
                
                correctScrollOffset();
            }
        }
        return ret;
    }

    /**
     * popup is null after clearAll, hence the check.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility != View.VISIBLE && popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Any adapter that is not a SpinnerAdapter fails this cast with a ClassCastException.
        this.setSpinnerAdapter((SpinnerAdapter) adapter);
    }

    @Override
    public void setSelection(int position) {
        // A position from 0 to itemCount inclusive passes and only triggers a new layout.
        if ((position < 0) || (position > itemCount))
            return;
        requestLayout();
    }
}
