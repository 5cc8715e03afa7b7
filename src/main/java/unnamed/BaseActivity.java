/*
 * Swaps only the inject hook; any subclass other than AppDetailsActivity would fail the cast with
 * ClassCastException.
 */
package unnamed;

import com.sellevia.promarket.AppDetailsActivity;

/**
 * Base of AppDetailsActivity: the same as BaseFragmentActivity, injecting the details page.
 */
public abstract class BaseActivity extends BaseFragmentActivity {
    @Override
    void inject(ActivityComponent component) {
        component.injectAppDetailsActivity((AppDetailsActivity) this);
    }
}
