/*
 * BaseApplication casts its generated component to this type and injects the application in
 * onCreate before super.onCreate, and PackagesReceiver casts the component it obtains for its
 * context to this type on every broadcast.
 */
package unnamed;

import com.sellevia.promarket.MarketApplication;
import com.sellevia.upgrade.receiver.PackagesReceiver;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The application-wide component: injects the application and the package receiver, and builds
 * the retained component of each activity.
 */
public abstract class AppGraph implements GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint {
    public abstract void injectMarketApplication(MarketApplication app);

    public abstract void injectPackagesReceiver(PackagesReceiver receiver);
}
