/*
 * Checks the install permission states that MarketUtils reports for one package as the guard
 * service is switched on, bound, asked and answered, and checks that a download starts once the
 * install is allowed. The second test checks that the manifest's package receivers delete a stored
 * download row when the package is added. In that test the receivers are created directly, without
 * the market screen.
 */
package unnamed;

import static com.sellevia.promarket.testing.MarketHarness.NOTES;
import static com.sellevia.promarket.testing.MarketHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;

import com.sellevia.promarket.widget.PillProgress;
import com.sellevia.upgrade.receiver.PackagesReceiver;

import org.junit.Test;

public class GuardAndReceiverTest extends CoreTestBase {
    /**
     * Install permission state of NOTES; the tests assert the values 0 to 4 and do not interpret
     * them.
     */
    int state() {
        return MarketUtils.getInstallPermissionState(app, NOTES);
    }

    @Test
    public void installPermissionStatesAndGuardRequest() throws Exception {
        open();
        AppItem notes = item(NOTES);
        assertEquals(0, state());
        h.guardOn();
        assertEquals(1, state());
        // Before the binding below, the request returns false.
        assertFalse(MarketUtils.sendInstallRequestAsync(NOTES, notes.getUrl(), ""));
        int[] changes = {0};
        // The data listener and the observer are set up before the request, so the wait below can
        // see the change the request causes.
        app.addDataListener(() -> changes[0]++);
        app.registerObserver();
        app.bindService(new Intent().setComponent(new ComponentName("com.sellevia.remoteservice",
                "com.sellevia.remoteservice.LocalService")), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // sendInstallRequestAsync is expected to return true once this has run.
                app.guardService = IGuardService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        waitFor(() -> app.guardService != null);

        assertTrue(MarketUtils.sendInstallRequestAsync(NOTES, notes.getUrl(), ""));
        waitFor(() -> state() == 2 && changes[0] > 0);
        // A refusal must give state 4 and a later allow must give state 3, so the state follows
        // the latest answer.
        h.guard.refuse(NOTES);
        assertEquals(4, state());
        h.guard.allow(NOTES);
        assertEquals(3, state());
        // Once the install is allowed, pressing install starts a download task straight away.
        MarketUtils.onInstallButtonClick(activity, notes, new PillProgress(activity));
        assertTrue(app.downloadTaskMap.containsKey(NOTES));
    }

    @Test
    public void packagesReceiverDropsRecordWhileMarketClosed() throws Exception {
        PackagesReceiver receiver = new PackagesReceiver();
        ((AppGraph) app.generatedComponent()).injectPackagesReceiver(receiver);
        // A row with download id 5 for NOTES, which the receivers must delete.
        DownloadInfo info = new DownloadInfo();
        info.setAppPackage(NOTES);
        info.setDownloadId(5);
        receiver.repository.appStore.insertDownload(info);
        // As the system delivers it to the manifest's receivers (Robolectric registers them
        // without their data scheme, so a package: intent would not reach them).
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES));
        // Each receiver is a new instance built by reflection, not the one injected above; that
        // instance is used only to insert the row and read it back.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(added, 0))
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, added);
        assertNull(receiver.repository.appStore.getDownloadByPackage(NOTES));
    }
}
