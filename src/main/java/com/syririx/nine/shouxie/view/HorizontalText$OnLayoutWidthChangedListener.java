package com.syririx.nine.shouxie.view;

/**
 * Notified with the new width on every layout of HorizontalText.
 */
public interface HorizontalText$OnLayoutWidthChangedListener {
    public abstract void onLayoutWidthChanged(int width);
}
