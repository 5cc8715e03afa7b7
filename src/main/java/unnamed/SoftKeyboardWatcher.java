/*
 * Detects the soft keyboard by watching the height of one view: a global layout listener records
 * the largest height seen as the base and reports any smaller height as the keyboard's size. The
 * listener reads and writes the height fields through the static accessors and calls the
 * KeyboardListener; it does nothing while layoutPaused is true. showKeyboardWindow places the
 * watched view in a full-height panel window with resize soft input mode, which gives the listener
 * height changes to observe.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class SoftKeyboardWatcher {
    public WindowManager windowManager;
    public Context context;
    public KeyboardListener listener;
    public boolean layoutPaused;
    public View anchorView = null;
    /**
     * Largest height seen so far, taken as the height with the keyboard closed; 0 means not yet
     * measured.
     */
    public int baseHeight = 0;
    /**
     * Height at the first shrink below baseHeight; once nonzero it keeps onKeyboardOpening from
     * firing again.
     */
    public int reducedHeight = 0;
    public int keyboardHeight = 0;
    public int previousHeight = 0;

    public SoftKeyboardWatcher(View v, KeyboardListener listener) {
        this.anchorView = v;
        this.listener = listener;
        this.context = v.getContext();
        this.windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        // Compares the view height against its full height to detect the soft keyboard.
        this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isLayoutPaused(SoftKeyboardWatcher.this)) {
                    int height = getAnchorView(SoftKeyboardWatcher.this).getHeight();
                    // While no base exists, or when the height exceeds it, base and previous
                    // height become the current height, so that pass reports nothing. Otherwise
                    // the first smaller height triggers onKeyboardOpening: with base 1800 and
                    // height 1000, reducedHeight becomes 1000 and keyboardHeight 800.
                    if (getBaseHeight(SoftKeyboardWatcher.this) != 0 && height <= getBaseHeight(SoftKeyboardWatcher.this)) {
                        if (getReducedHeight(SoftKeyboardWatcher.this) == 0 && height < getBaseHeight(SoftKeyboardWatcher.this)) {
                            setReducedHeight(SoftKeyboardWatcher.this, height);
                            setKeyboardHeight(SoftKeyboardWatcher.this, getBaseHeight(SoftKeyboardWatcher.this) - getReducedHeight(SoftKeyboardWatcher.this));
                            if (getListener(SoftKeyboardWatcher.this) != null) {
                                getListener(SoftKeyboardWatcher.this).onKeyboardOpening(getKeyboardHeight(SoftKeyboardWatcher.this));
                            }
                        }
                    } else {
                        setBaseHeight(SoftKeyboardWatcher.this, height);
                        setPreviousHeight(SoftKeyboardWatcher.this, height);
                    }

                    // Reports only changes since the last pass: a return to base gives
                    // onKeyboardHidden, anything lower gives onKeyboardShown with the difference,
                    // so the 1800 to 1000 example also calls onKeyboardShown(800) right after
                    // onKeyboardOpening.
                    if (height != getPreviousHeight(SoftKeyboardWatcher.this)) {
                        if (height == getBaseHeight(SoftKeyboardWatcher.this)) {
                            if (getListener(SoftKeyboardWatcher.this) != null) {
                                getListener(SoftKeyboardWatcher.this).onKeyboardHidden();
                            }
                        } else if (height < getBaseHeight(SoftKeyboardWatcher.this) && getListener(SoftKeyboardWatcher.this) != null) {
                            getListener(SoftKeyboardWatcher.this).onKeyboardShown(getBaseHeight(SoftKeyboardWatcher.this) - height);
                        }
                    }

                    setPreviousHeight(SoftKeyboardWatcher.this, height);
                }

            }
        });
    }

    /**
     * Static accessors take the instance explicitly; the anonymous layout listener goes through
     * them for every field it touches.
     */
    public static boolean isLayoutPaused(SoftKeyboardWatcher softKeyboardWatcher) {
        return softKeyboardWatcher.layoutPaused;
    }

    public static View getAnchorView(SoftKeyboardWatcher softKeyboardWatcher) {
        return softKeyboardWatcher.anchorView;
    }

    public static int getBaseHeight(SoftKeyboardWatcher softKeyboardWatcher) {
        return softKeyboardWatcher.baseHeight;
    }

    public static int setBaseHeight(SoftKeyboardWatcher softKeyboardWatcher, int baseHeight) {
        return softKeyboardWatcher.baseHeight = baseHeight;
    }

    public static int getPreviousHeight(SoftKeyboardWatcher softKeyboardWatcher) {
        return softKeyboardWatcher.previousHeight;
    }

    public static int setPreviousHeight(SoftKeyboardWatcher softKeyboardWatcher, int previousHeight) {
        return softKeyboardWatcher.previousHeight = previousHeight;
    }

    public static int getReducedHeight(SoftKeyboardWatcher softKeyboardWatcher) {
        return softKeyboardWatcher.reducedHeight;
    }

    public static int setReducedHeight(SoftKeyboardWatcher softKeyboardWatcher, int reducedHeight) {
        return softKeyboardWatcher.reducedHeight = reducedHeight;
    }

    public static int getKeyboardHeight(SoftKeyboardWatcher softKeyboardWatcher) {
        return softKeyboardWatcher.keyboardHeight;
    }

    public static int setKeyboardHeight(SoftKeyboardWatcher softKeyboardWatcher, int keyboardHeight) {
        return softKeyboardWatcher.keyboardHeight = keyboardHeight;
    }

    public static KeyboardListener getListener(SoftKeyboardWatcher softKeyboardWatcher) {
        return softKeyboardWatcher.listener;
    }

    public void enableCallbacks() {
        this.layoutPaused = false;
    }

    /**
     * The anchor argument only supplies the window token and must be attached to a window; the
     * view added is anchorView from the constructor.
     */
    public void showKeyboardWindow(View anchor) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = anchor.getWindowToken();
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        params.width = 0;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        params.flags &= -8815129;
        // Not focusable and not touchable, so input goes to the windows below; with
        // FLAG_NOT_FOCUSABLE set, FLAG_ALT_FOCUSABLE_IM makes the window still act as one that
        // interacts with the input method.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.setTitle("KeyboardWindow");
        this.windowManager.addView(this.anchorView, params);
    }

    /**
     * Heights passed are pixel differences from baseHeight; onKeyboardOpening fires only while
     * reducedHeight is still 0.
     */
    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();

        void onKeyboardOpening(int height);
    }
}
