/*
 * Base class for tests of the market's core. Each test gets a MarketHarness in a fresh temporary
 * folder before it runs, and the harness is closed after. open builds a bare HostActivity, gets a
 * PrepareDataViewModel from a ViewModelProvider over it, starts the install and download workers
 * and registers the package and download receivers, all on the shared application. loaded then
 * calls loadData and waits for the download list to be set before copying the other-apps map into
 * the application.
 */
package unnamed;

import static com.sellevia.promarket.testing.MarketHarness.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.lifecycle.ViewModelProvider;

import com.sellevia.promarket.MarketApplication;
import com.sellevia.promarket.testing.MarketHarness;
import com.sellevia.promarket.viewmodel.PrepareDataViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-ins, and opens the market's view model, its install and download workers and its
 * receivers the way MarketActivity does, on an activity without the market's screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MarketHarness h;
    MarketApplication app;
    HostActivity activity;

    /** BaseFragmentActivity with its component and Hilt's default factory; injects nothing. */
    public static class HostActivity extends BaseFragmentActivity {
        @Override
        void inject(ActivityComponent component) {
        }
    }

    @Before
    public void startStandIns() throws Exception {
        h = MarketHarness.start(tmp.getRoot());
        app = h.app;
    }

    @After
    public void close() throws Exception {
        h.close();
    }

    PrepareDataViewModel open() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The view model is stored on the application, and open returns that same instance, so
        // tests and app code share one object.
        app.prepareDataViewModel = new ViewModelProvider(activity).get(PrepareDataViewModel.class);
        app.initInstallWorker(activity);
        app.initDownloadWorker(activity);
        app.registerPackageReceiver();
        app.registerDownloadReceiver();
        return app.prepareDataViewModel;
    }

    /**
     * Builds a minimal entry: a package name, a URL under the server's apk folder, and versionCode
     * 12, the same version the catalogue XML lists.
     */
    static AppItem item(String pkg) {
        AppItem item = new AppItem();
        item.setPackageName(pkg);
        item.setUrl(MarketHarness.WWW + "apk/" + pkg + ".apk");
        item.setVersionCode(12);
        return item;
    }

    /**
     * Unlike MarketHarness.install, this sets no version code and sends no broadcast, so
     * registered receivers are not told about the package.
     */
    void installPackage(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    PrepareDataViewModel loaded() throws InterruptedException {
        PrepareDataViewModel vm = open();
        vm.loadData();
        // A non-null download list marks loadData as finished, and only then is the other-apps map
        // read into packageInfoMap.
        waitFor(() -> vm.getDownloadList().getValue() != null);
        app.packageInfoMap = vm.getOtherAppsMap();
        return vm;
    }
}
