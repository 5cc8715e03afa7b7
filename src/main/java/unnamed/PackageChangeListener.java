/*
 * Callback that receives the PackagesReceiver handling a package event.
 */
package unnamed;

import com.sellevia.upgrade.receiver.PackagesReceiver;

public interface PackageChangeListener {
    void onPackageEvent(PackagesReceiver receiver);
}
