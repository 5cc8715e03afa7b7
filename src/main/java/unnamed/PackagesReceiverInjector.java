/*
 * Sets the receiver's repository field to the given instance and does nothing else.
 */
package unnamed;

import com.sellevia.upgrade.receiver.PackagesReceiver;

public final class PackagesReceiverInjector {
    public static void injectRepository(PackagesReceiver receiver, AppRepository repository) {
        receiver.repository = repository;
    }
}
