/*
 * An abstract action bar base whose concrete methods do nothing: queries return false or null, and
 * setters and lifecycle hooks are empty, so a subclass overrides only what it needs. Subclasses
 * must supply the display options, menu-visibility listener registration and the deprecated Tab
 * accessors, which stay abstract. The nested LayoutParams adds a gravity for children laid out in
 * the bar, taken from XML attributes or fixed by the size constructor.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.R;
import androidx.appcompat.view.ActionMode;

public abstract class ActionBar {
    /**
     * Margin layout params plus a gravity, which stays NO_GRAVITY unless a constructor sets it.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Reads layout_gravity from the ActionBarLayout styleable and falls back to
            // NO_GRAVITY. The pooled TypedArray is recycled straight after.
            TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.ActionBarLayout);
            gravity = array.getInt(
                    R.styleable.ActionBarLayout_android_layout_gravity, Gravity.NO_GRAVITY);
            array.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            // Size-only construction centers the child vertically at the start edge, unlike the
            // XML path, whose default is NO_GRAVITY.
            gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            this.gravity = source.gravity;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // A generic source carries no gravity, so the field keeps its NO_GRAVITY initializer.
            super(source);
        }
    }
    public boolean isShowing() {
        return false;
    }

    @Deprecated
    public static abstract class Tab {

        public abstract void select();

        public abstract View getCustomView();

        public abstract CharSequence getContentDescription();

        public abstract Drawable getIcon();

        public abstract CharSequence getText();

    }

    public boolean isOverflowMenuShowing() {
        return false;
    }

    public void setHomeButtonEnabled(boolean enabled){
    }

    public abstract int getDisplayOptions();

    public Context getThemedContext() {
        return null;
    }

    public boolean collapseActionView() {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent ev) {
        return false;
    }

    public boolean onMenuKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean hasExpandedActionView() {
        return false;
    }

    public void setShowHideAnimationEnabled(boolean enabled) {
    }

    public interface MenuVisibilityListener{
        void onMenuVisibilityChanged(boolean isVisible);
    }

    public abstract void addOnMenuVisibilityListener(MenuVisibilityListener listener);

    public abstract void removeOnMenuVisibilityListener(MenuVisibilityListener listener);

    public void setHideOnContentScrollEnabled(boolean enable) {
    }

    public void setWindowTitle(CharSequence windowTitle) {
    }

    /**
     * Returning null by default means no action mode was started.
     */
    public ActionMode startActionMode(ActionMode.Callback callback){
        return null;
    }

}
