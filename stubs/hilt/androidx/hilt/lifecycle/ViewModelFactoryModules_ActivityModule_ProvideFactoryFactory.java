/*
 * Stand-in for androidx.hilt 1.0's
 * androidx.hilt.lifecycle.ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory (androidx.hilt
 * is not served here). It gives the activity's default factory, never null.
 */
package androidx.hilt.lifecycle;

import android.app.Activity;
import android.app.Application;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

public final class ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory {
    public static ViewModelProvider.Factory provideFactory(Activity activity, Application application, Map<String, ?> viewModelFactories) {
        // Ignores viewModelFactories; androidx.hilt's factory also builds the view models bound in
        // that map.
        return new SavedStateViewModelFactory(application, (ComponentActivity) activity,
                activity.getIntent() != null ? activity.getIntent().getExtras() : null);
    }
}
