/*
 * Drives the download and install path under Robolectric. A download is started through
 * MarketUtils, and its ShadowDownloadManager request is moved by hand through the running and
 * successful states. The tests then wait on the progress values a listener collects, on the app's
 * download task map, on the stored download row and on the package installer. start must run
 * before finish, since finish needs the request that start returns. Other tests cover cancelling,
 * the five-minute install timeout, install limits chosen by the OTA tag system property, the
 * server index, and refusal on low storage or no network.
 */
package unnamed;

import static com.sellevia.promarket.testing.MarketHarness.APK;
import static com.sellevia.promarket.testing.MarketHarness.CHESS;
import static com.sellevia.promarket.testing.MarketHarness.NOTES;
import static com.sellevia.promarket.testing.MarketHarness.WWW;
import static com.sellevia.promarket.testing.MarketHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.sellevia.promarket.R;
import com.sellevia.promarket.viewmodel.PrepareDataViewModel;
import com.sellevia.promarket.widget.PillProgress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadInstallTest extends CoreTestBase {
    /**
     * Every progress value reported to the listeners that start adds, in order; the tests check
     * membership and, in one case, the last value.
     */
    final List<Integer> seen = new ArrayList<>();

    /**
     * Registers a listener that fills seen, then requires startDownload to succeed. It then finds
     * the DownloadManager request through the download row stored for the item's package, so a
     * missing row throws NullPointerException here. Calling it twice in one test adds a second
     * listener, and each value is then recorded twice.
     */
    ShadowRequest start(PrepareDataViewModel vm, AppItem item) {
        app.addProgressListener((id, progress, pkg) -> seen.add(progress));
        assertTrue(MarketUtils.startDownload(activity, vm, item));
        DownloadInfo row = vm.repository.appStore.getDownloadByPackage(item.getPackageName());
        return shadowOf(shadowOf(vm.repository.downloadManager).getRequest(row.getDownloadId()));
    }

    /**
     * Makes the request look like a complete download: the APK bytes are written to its
     * destination, then the full size is set as both total and downloaded, and the status is set
     * to successful. The file is written before the status changes, so it is in place by the time
     * a poll sees success.
     */
    void finish(ShadowRequest request) throws Exception {
        Files.write(new File(request.getDestination().getPath()).toPath(), APK);
        request.setTotalSize(APK.length);
        request.setBytesSoFar(APK.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    @Test
    public void downloadProgressInstallAndPackageAdded() throws Exception {
        PrepareDataViewModel vm = loaded();
        h.guard.requestInstall(NOTES, "", "");
        h.guard.allow(NOTES);
        ShadowRequest request = start(vm, vm.findApp(NOTES));
        // The APK is expected in the apk folder of the catalogue host, named after the package.
        assertEquals(WWW + "apk/" + NOTES + ".apk", request.getUri().toString());
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(200);
        // 50 of 200 bytes is expected to be reported as progress 25.
        request.setBytesSoFar(50);
        waitFor(() -> seen.contains(25));
        finish(request);
        // After completion the listeners must report 101 and AppPermissionDao must find no row for
        // NOTES; exactly one package installer session is then expected.
        waitFor(() -> seen.contains(101) && AppPermissionDao.queryByPackage(app.getContentResolver(), NOTES) == null);
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());

        // Installing the package and sending ACTION_PACKAGE_ADDED must clear the task, record the
        // package as installed and delete its download row, all without the 2000 value that the
        // cancel and timeout tests wait for.
        installPackage(NOTES);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES)));
        waitFor(() -> app.downloadTasks.isEmpty() && app.installedPackageMap.containsKey(NOTES));
        assertNull(vm.repository.appStore.getDownloadByPackage(NOTES));
        assertFalse(seen.contains(2000));
        // waitFor is used because the report is not expected to arrive at once; the server must
        // count exactly one report for NOTES.
        waitFor(() -> h.server.reportCount(NOTES) == 1);
    }

    @Test
    public void cancelRunningDownload() throws Exception {
        PrepareDataViewModel vm = open();
        AppItem notes = item(NOTES);
        ShadowRequest request = start(vm, notes);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Progress 0 shows that the running download was picked up before the cancel.
        waitFor(() -> seen.contains(0));
        // Pressing install on an item that is downloading opens MarketUtils.installDialog, and its
        // OK button must cancel the download: the task goes, 2000 is reported, and both the
        // DownloadManager request and the row are removed.
        MarketUtils.onInstallButtonClick(activity, notes, new PillProgress(activity));
        MarketUtils.installDialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> app.downloadTasks.isEmpty() && seen.contains(2000));
        assertEquals(0, shadowOf(vm.repository.downloadManager).getRequestCount());
        assertNull(vm.repository.appStore.getDownloadByPackage(NOTES));
    }

    @Test
    public void installStalledFiveMinutesIsDropped() throws Exception {
        PrepareDataViewModel vm = open();
        finish(start(vm, item(NOTES)));
        waitFor(() -> seen.contains(101));
        // Backdating the task's timestamp by 300000 ms (five minutes) makes the next sync treat
        // the install as stalled.
        app.downloadTaskMap.get(NOTES).downloadInfo.setTimestamp(System.currentTimeMillis() - 300000);
        // The timeout pass drops the task itself, so the pass it re-posts at once finds none.
        vm.repository.syncDownloads(new HashMap<>());
        assertTrue(app.downloadTasks.isEmpty());
        waitFor(() -> seen.contains(2000));
        // 2000 must be the final value, so nothing may be reported after the drop.
        assertEquals(2000, (int) seen.get(seen.size() - 1));
        assertNull(vm.repository.appStore.getDownloadByPackage(NOTES));
    }

    @Test
    public void f22ProOverLimitDiscardsNewAppAfterDownload() throws Exception {
        // With this tag, six installed user apps put the device over its limit. The finished
        // download must then be discarded before install: 101 never appears and the row is
        // removed.
        ShadowSystemProperties.override("ro.sellevia.ota.tag", "f22pro_g80_oemco");
        for (int i = 0; i < 6; i++)
            installPackage("com.example.user" + i);
        PrepareDataViewModel vm = open();
        finish(start(vm, item(NOTES)));
        waitFor(() -> app.downloadTasks.isEmpty());
        assertFalse(seen.contains(101));
        assertNull(vm.repository.appStore.getDownloadByPackage(NOTES));
    }

    @Test
    public void f22RefusesANewAppOnceSixAreInstalledOrDownloading() throws Exception {
        // With this tag, five installed apps plus the CHESS download make six. Pressing install
        // for NOTES must then show the over-limit toast and add no task.
        ShadowSystemProperties.override("ro.sellevia.ota.tag", "f22");
        for (int i = 0; i < 5; i++)
            installPackage("com.example.user" + i);
        PrepareDataViewModel vm = open();
        start(vm, item(CHESS));
        MarketUtils.onInstallButtonClick(activity, item(NOTES), new PillProgress(activity));
        assertEquals(activity.getString(R.string.exceed_limitation_dialog_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(app.downloadTaskMap.containsKey(NOTES));
    }

    @Test
    public void secondServerMovesApkDownloadsToTheDownloadHost() {
        PrepareDataViewModel vm = open();
        // Server index 1 moves APK URLs to the download host, with the file named after the
        // package at its root.
        MarketUtils.saveServerIndex(1);
        assertEquals(Uri.parse("https://download.market.example/" + NOTES + ".apk"), start(vm, item(NOTES)).getUri());
    }

    @Test
    public void lowStorageOrNoNetworkRefusesDownload() {
        PrepareDataViewModel vm = open();
        // Registering 100 for the block count, free blocks and available blocks of the data
        // directory leaves too little space, so startDownload must fail with the low memory toast.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
        assertFalse(MarketUtils.startDownload(activity, vm, item(NOTES)));
        assertEquals(activity.getString(R.string.toast_low_memory), ShadowToast.getTextOfLatestToast());
        // Ample space passes the storage check again, so the next refusal can only come from the
        // null active network.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 500000, 500000, 500000);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(MarketUtils.startDownload(activity, vm, item(NOTES)));
        assertEquals(activity.getString(R.string.toast_network_not_connected), ShadowToast.getTextOfLatestToast());
        // Neither refusal may leave a DownloadManager request behind.
        assertEquals(0, shadowOf(vm.repository.downloadManager).getRequestCount());
    }
}
