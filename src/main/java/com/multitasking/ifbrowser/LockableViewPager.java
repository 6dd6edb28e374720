/*
 * Lets the page-swipe gesture be switched off. setSwipeLocked stores a flag that both touch entry
 * points read, and while the flag is set they report every event as unhandled and never pass it to
 * ViewPager.
 */
package com.multitasking.ifbrowser;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The pager whose swipe can be locked: while locked, touches do not change the page. */
public class LockableViewPager extends ViewPager {
    private boolean swipeLocked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean locked) {
        swipeLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while locked the ViewPager's own intercept logic never runs
        // and a drag cannot start a page change.
        return !swipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onTouchEvent(ev);
    }
}
