package unnamed;

import dagger.internal.Preconditions;

public final class ValueProvider {

    /**
     * Each call fetches a fresh value and runs checkNotNullFromProvides on it before returning.
     * Nothing is cached.
     */
    public static String getValue() {
        String key = ValueStore.provideValue();
        Preconditions.checkNotNullFromProvides(key);
        return key;
    }
}
