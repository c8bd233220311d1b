package com.syririx.nine.shouxie.view;

/**
 * Receives clicks, overflow changes and the first visible position.
 */
public interface HorizontalText$OnSelectedListener {
    public abstract void onItemClicked(int position);

    public abstract void onOverflowChanged(boolean clipped);

    public abstract void onScrolled(int position);
}
