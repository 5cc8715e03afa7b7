/*
 * Stand-in for the guard program's service (com.sellevia.remoteservice.LocalService). A request
 * records a pending row (state -1) in the guard provider and wakes the registered callback; the
 * guardian's answer is given with allow or refuse (state 1 or 0).
 */
package standin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.RemoteException;

import unnamed.GuardCallback;
import unnamed.IGuardService;

public class GuardService extends IGuardService.Stub {
    private final ContentResolver resolver;
    public volatile GuardCallback callback;

    public GuardService(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void registerGuardCallback(GuardCallback cb) {
        callback = cb;
    }

    @Override
    public void requestInstall(String packageName, String apkUrl, String extra) throws RemoteException {
        ContentValues values = new ContentValues();
        values.put("label", packageName);
        values.put("pkg_name", packageName);
        values.put("pkg_uri", apkUrl);
        values.put("permission_state", -1);
        values.put("timestamp", System.currentTimeMillis());
        resolver.insert(GuardProvider.CONTENT_URI, values);
        if (callback != null)
            callback.setEnabled(true);
    }

    /** The guardian allows the install. */
    public void allow(String packageName) {
        answer(packageName, 1);
    }

    /** The guardian refuses the install. */
    public void refuse(String packageName) {
        answer(packageName, 0);
    }

    private void answer(String packageName, int state) {
        ContentValues values = new ContentValues();
        values.put("permission_state", state);
        values.put("timestamp", System.currentTimeMillis());
        resolver.update(GuardProvider.CONTENT_URI, values, "pkg_name=?", new String[]{packageName});
    }
}
