/*
 * generatedComponent lazily creates an ActivityComponentManager under double-checked locking and
 * returns the component it provides. onCreate casts that component to ActivityComponent and calls
 * the overridable inject hook before super.onCreate, so injected fields are set before the
 * framework restores fragments. The default view model factory comes from Hilt, so view models
 * created for this activity receive injected dependencies.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.sellevia.promarket.MarketActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base of MarketActivity: injects the activity before onCreate, and makes the default view model
 * factory Hilt's.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements GeneratedComponentManager<Object> {
    /**
     * volatile makes the double-checked creation publish a fully built manager to other threads.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    /**
     * Created on first use: its constructor reaches the activity's view model store.
     */
    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        inject((ActivityComponent) generatedComponent());
        super.onCreate(savedInstanceState);
    }

    /**
     * Casts to MarketActivity, so any other subclass must override this or it throws
     * ClassCastException.
     */
    void inject(ActivityComponent component) {
        component.injectMarketActivity((MarketActivity) this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this);
    }
}
