/*
 * Each test builds a fresh harness rooted in a temporary folder and, through open(), starts the
 * real market activity and waits for the catalogue. It then drives the activity with clicks,
 * broadcasts and shadow settings, and uses waitFor to let background work land before asserting.
 * button() finds an app's install button by package name. After each test the activity is taken
 * down before the harness is closed.
 */
package com.sellevia.promarket;

import static com.sellevia.promarket.testing.MarketHarness.NOTES;
import static com.sellevia.promarket.testing.MarketHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.sellevia.promarket.testing.MarketHarness;
import com.sellevia.promarket.widget.PillProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppItem;
import unnamed.BaseTabFragment;
import unnamed.MarketUtils;
import unnamed.PrefStore;

/**
 * The market's other jobs, from its real screen: the guard setting on return, the guardian's answer,
 * opening and removing an installed app, feedback, the storage prompt and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
    /**
     * Supplies the harness root; the rule deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MarketHarness h;
    ActivityController<MarketActivity> controller;
    MarketActivity market;

    @Before
    public void startStandIns() throws Exception {
        h = MarketHarness.start(tmp.getRoot());
    }

    @After
    public void close() throws Exception {
        // controller stays null in tests that never call open(), so teardown skips it; the
        // activity is destroyed before the harness is closed.
        if (controller != null)
            controller.pause().stop().destroy();
        h.close();
    }

    void open() throws Exception {
        controller = Robolectric.buildActivity(MarketActivity.class).setup();
        market = controller.get();
        // Two apps in the first tab mark the catalogue as loaded, so every test starts from a
        // filled list.
        waitFor(() -> market.pageFragments.get(0).apps.size() == 2);
    }

    PillProgress button(int tab, String pkg) {
        BaseTabFragment f = market.pageFragments.get(tab);
        int position = 0;
        // Scans for the package's position; if the package is absent, get throws
        // IndexOutOfBoundsException once it passes the end of the list.
        while (!pkg.equals(f.apps.get(position).getPackageName()))
            position++;
        final int p = position;
        try {
            // A row exists only after the RecyclerView lays it out, so the lookup is retried until
            // a holder appears; an interruption is rethrown as an AssertionError so the test
            // fails.
            waitFor(() -> f.listView.findViewHolderForAdapterPosition(p) != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return ((BaseTabFragment.AppViewHolder) f.listView.findViewHolderForAdapterPosition(p)).installButton;
    }

    @Test
    public void returnFollowsGuardSettingAndWarnsWithoutNetwork() throws Exception {
        open();
        assertEquals(h.app.getString(R.string.btn_download), button(0, NOTES).getText());
        h.guardOn();
        shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the guard enabled and no active network, pausing and resuming makes the screen pick
        // up the change: the button turns from download to apply, and a no-network toast follows.
        controller.pause().resume();
        assertTrue(PrefStore.getInstance().getBoolean("sp_sellevia_guard_enabled", false));
        waitFor(() -> h.app.getString(R.string.btn_apply).equals(button(0, NOTES).getText()));
        waitFor(() -> h.app.getString(R.string.toast_network_not_connected).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guardianAnswersAnInstallRequest() throws Exception {
        h.guardOn();
        open();
        waitFor(() -> h.app.guardService != null && h.guard.callback != null);
        PillProgress notes = button(0, NOTES);
        assertEquals(h.app.getString(R.string.btn_apply), notes.getText());
        // Apply opens the install dialog, and OK sends the request (the button shows applied). The
        // guardian allows it (authorized), and only then does a further click create a download
        // task.
        notes.performClick();
        MarketUtils.installDialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> h.app.getString(R.string.btn_applied).equals(button(0, NOTES).getText()));
        h.guard.allow(NOTES);
        waitFor(() -> h.app.getString(R.string.btn_authorized).equals(button(0, NOTES).getText()));
        button(0, NOTES).performClick();
        assertTrue(h.app.downloadTaskMap.containsKey(NOTES));
    }

    @Test
    public void installedAppOpensAndLeavesTheListWhenRemoved() throws Exception {
        open();
        ComponentName main = new ComponentName(NOTES, NOTES + ".Main");
        // Installs NOTES through the harness with a package-added broadcast, so the installed tab
        // lists it.
        h.install(NOTES, 12, Intent.ACTION_PACKAGE_ADDED);
        shadowOf(h.app.getPackageManager()).addActivityIfNotPresent(main);
        // The MAIN and LAUNCHER filter makes main resolvable as the package's launcher activity,
        // which the open click then starts.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(h.app.getPackageManager()).addIntentFilterForActivity(main, filter);
        BaseTabFragment installed = market.pageFragments.get(2);
        waitFor(() -> installed.apps.size() == 1);
        PillProgress open = button(2, NOTES);
        assertEquals(h.app.getString(R.string.btn_open), open.getText());
        open.performClick();
        assertEquals(main, shadowOf(market).getNextStartedActivity().getComponent());

        // The package leaves the shadow package manager before the removal broadcast is sent, so
        // the app finds it gone when it reacts.
        shadowOf(h.app.getPackageManager()).removePackage(NOTES);
        h.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES)));
        waitFor(() -> installed.apps.isEmpty());
        // Once the app is gone, the popular tab's button falls back to download.
        assertEquals(h.app.getString(R.string.btn_download), button(0, NOTES).getText());
    }

    @Test
    public void feedbackButtonOpensTheFeedbackApp() throws Exception {
        open();
        market.tabStrip.getChildAt(1).performClick();
        market.pageFragments.get(1).rootView.findViewById(R.id.feedback).performClick();
        assertEquals(new ComponentName("com.sellevia.feedback", "com.sellevia.feedback.ui.FeedbackMain"),
                shadowOf(market).getNextStartedActivity().getComponent());
    }

    @Test
    public void asksForStorageAndWarnsWhenDenied() throws Exception {
        open();
        // Just opening the activity requests both storage permissions, read first and then write.
        ShadowActivity.PermissionsRequest request = shadowOf(market).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        // Answers the request as the system would, with both permissions denied.
        market.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(h.app.getString(R.string.toast_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeepsTheMarketRunning() throws Exception {
        open();
        // Back is handled without finishing the activity.
        market.onBackPressed();
        assertFalse(market.isFinishing());
    }
}
