/*
 * Runs a one-shot translation animation on a PillProgress. The three setters fill the fields that
 * start() reads, so they must be called before start.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

import com.sellevia.promarket.widget.PillProgress;

/**
 * Nudges a PillProgress out by distance pixels and back over duration. Type 1 moves it
 * vertically, any other type horizontally.
 */
public class ProgressAnimator {
    public final PillProgress view;
    public int type;
    public int distance;
    public long duration;

    public ProgressAnimator(PillProgress view) {
        this.view = view;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        // The keyframes 0, distance, 0 end where they began: with a distance of 12 the view moves
        // out to 12 pixels and comes back to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, type == 1 ? View.TRANSLATION_Y : View.TRANSLATION_X, 0, distance, 0);
        animator.setDuration(duration);
        animator.start();
    }
}
