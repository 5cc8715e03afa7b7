/*
 * A ViewPager with two switches. swipeEnabled gates the user's touch handling and scrollEnabled
 * gates every scrollTo call; both start true, which gives plain ViewPager behaviour.
 */
package com.sellevia.promarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class AppViewPager extends ViewPager {
    public boolean swipeEnabled = true;
    public boolean scrollEnabled = true;

    public AppViewPager(Context context) {
        super(context);
    }

    public AppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        // Returning false here and in onTouchEvent stops the pager from taking the gesture, so
        // touches are not turned into page swipes.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // With scrolling off the call is dropped, so the pager's content offset does not change.
        if (this.scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
