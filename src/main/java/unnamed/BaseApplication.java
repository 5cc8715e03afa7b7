/*
 * The ApplicationComponentManager holds a supplier that builds the component with this application
 * as its app context when generatedComponent is first called. onCreate casts that component to
 * AppGraph and injects MarketApplication before the framework onCreate, so a subclass's fields are
 * set once its own call to super.onCreate returns.
 */
package unnamed;

import android.app.Application;

import com.sellevia.promarket.MarketApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Base of MarketApplication: builds the application component on first use and injects the
 * application before its own onCreate runs.
 */
public abstract class BaseApplication extends Application implements GeneratedComponentManager<Object> {
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            // The built object is cast to AppGraph in onCreate, so it must implement that type.
            return AppComponent.builder().setAppContext(new ApplicationContextModule(BaseApplication.this)).build();
        }
    });

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        ((AppGraph) generatedComponent()).injectMarketApplication((MarketApplication) this);
        super.onCreate();
    }
}
