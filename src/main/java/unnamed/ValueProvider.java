package unnamed;

import dagger.internal.Preconditions;

public final class ValueProvider {

    /**
     * Each call fetches a fresh value and runs checkValue on it before returning. Nothing is
     * cached.
     */
    public static String getValue() {
        String param = ValueStore.provideValue();
        Preconditions.checkNotNullFromProvides(param);
        return param;
    }
}
