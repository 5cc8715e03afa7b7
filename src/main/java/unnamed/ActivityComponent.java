/*
 * BaseFragmentActivity casts its generated component to this type and, in onCreate before calling
 * super, calls injectMarketActivity; BaseActivity overrides that hook to call
 * injectAppDetailsActivity instead.
 */
package unnamed;

import com.sellevia.promarket.AppDetailsActivity;
import com.sellevia.promarket.MarketActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The per-activity component: injects the two activities and gives their view model factory.
 */
public abstract class ActivityComponent implements GeneratedComponent,
        dagger.hilt.android.components.ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint {
    public abstract void injectMarketActivity(MarketActivity activity);

    /**
     * Reached through BaseActivity.inject, which casts the activity to AppDetailsActivity first.
     */
    public abstract void injectAppDetailsActivity(AppDetailsActivity activity);
}
