/*
 * Static hook that stores the given Hilt worker factory in the application's workerFactory field.
 */
package unnamed;

import androidx.hilt.work.HiltWorkerFactory;

import com.sellevia.promarket.MarketApplication;

public final class MarketApplicationInjector {
    public static void injectFactory(MarketApplication app, HiltWorkerFactory factory) {
        app.workerFactory = factory;
    }
}
