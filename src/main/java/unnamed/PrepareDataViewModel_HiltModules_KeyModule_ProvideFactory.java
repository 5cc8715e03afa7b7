/*
 * Exposes the key module's string through a static method that rejects a null result before
 * passing it on.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class PrepareDataViewModel_HiltModules_KeyModule_ProvideFactory {

    /**
     * Each call fetches a fresh key and runs checkNotNullFromProvides on it before returning.
     * Nothing is cached.
     */
    public static String provide() {
        String key = PrepareDataViewModel_HiltModules.KeyModule.provide();
        Preconditions.checkNotNullFromProvides(key);
        return key;
    }
}
