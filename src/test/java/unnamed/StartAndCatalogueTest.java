/*
 * Checks start-up wiring: the generated component, the WorkManager worker factory, and a
 * Room-backed store shared by the view models of two activities. It also checks how the catalogue
 * code stored in preferences decides whether the server's list replaces the cached one. The last
 * test shows a device with a partner OTA tag reading the partner-named catalogue files instead of
 * the plain ones.
 */
package unnamed;

import static com.sellevia.promarket.testing.MarketHarness.CHESS;
import static com.sellevia.promarket.testing.MarketHarness.MAPS;
import static com.sellevia.promarket.testing.MarketHarness.NOTES;
import static com.sellevia.promarket.testing.MarketHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProvider;

import com.sellevia.promarket.viewmodel.PrepareDataViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.Collections;

public class StartAndCatalogueTest extends CoreTestBase {
    @Test
    public void startBuildsComponentAndViewModelOverRoom() {
        assertTrue(app.generatedComponent() instanceof AppComponent);
        assertSame(app.workerFactory, app.getWorkManagerConfiguration().getWorkerFactory());
        PrepareDataViewModel vm = open();
        assertTrue(vm.repository.appStore instanceof AppDaoImpl);
        // A view model from a second activity is a new instance but must share the repository, so
        // a list saved through one is read through the other.
        PrepareDataViewModel other = new ViewModelProvider(Robolectric.buildActivity(HostActivity.class).setup().get())
                .get(PrepareDataViewModel.class);
        assertNotSame(vm, other);
        assertSame(vm.repository, other.repository);
        AppItem item = new AppItem();
        item.setPackageName(NOTES);
        item.setCategory("popular");
        vm.repository.saveAppList(Collections.singletonList(item), 1);
        assertEquals("popular", other.findApp(NOTES).getCategory());
    }

    @Test
    public void catalogueLoadsFromServerThenKeepsCacheWhileCodeUnchanged() throws Exception {
        PrepareDataViewModel vm = loaded();
        assertEquals(17, PrefStore.getInstance().getInt("sp_code", -1));
        assertEquals(3, vm.getOtherAppsMap().size());
        assertEquals(2, vm.getPopularApps().size());
        assertEquals("tools", vm.findApp(MAPS).getCategory());

        h.catalogue(17, CHESS);
        // Resetting localCode while the server code is still 17 makes loadData fetch the code
        // again. The list must stay at the three cached apps even though the server now offers
        // only CHESS.
        vm.repository.localCode = -1;
        vm.loadData();
        waitFor(() -> vm.repository.localCode == 17);
        // The sleep gives any list replacement that follows the code check time to land before the
        // count is read.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(3, vm.getAllApps().size());

        // Raising the code to 18 must replace the cache with the one-app list.
        h.catalogue(18, CHESS);
        vm.loadData();
        waitFor(() -> vm.getPopularApps().size() == 1);
        assertEquals(CHESS, vm.getPopularApps().get(0).getPackageName());
        assertEquals(2, vm.getAllApps().size());
    }

    @Test
    public void partnerDeviceReadsThePartnerCatalogue() throws Exception {
        ShadowSystemProperties.override("ro.sellevia.ota.tag", "f22_oemco");
        File dir = new File(h.root, "www.market.example/f21pro");
        h.catalogue(21, CHESS);
        // The code 21 catalogue is renamed to the partner file names, then a code 17 catalogue is
        // written under the plain names. Loading must give 21 and the one-app list, which shows
        // that the partner files were read.
        new File(dir, "apps_code.xml").renameTo(new File(dir, "apps_code_partner.xml"));
        new File(dir, "apps_hot_v605.xml").renameTo(new File(dir, "apps_hot_partner.xml"));
        h.catalogue(17, NOTES, CHESS, MAPS);
        PrepareDataViewModel vm = loaded();
        assertEquals(21, PrefStore.getInstance().getInt("sp_code", -1));
        assertEquals(1, vm.getOtherAppsMap().size());
        assertEquals(CHESS, vm.getPopularApps().get(0).getPackageName());
    }
}
