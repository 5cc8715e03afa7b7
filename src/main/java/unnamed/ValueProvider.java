package unnamed;

public final class ValueProvider implements ValueFactory {

    /**
     * Each call fetches a fresh value and runs checkValue on it before returning. Nothing is
     * cached.
     */
    public static String getValue() {
        String param = ValueStore.provideValue();
        ValueChecks.checkValue(param);
        return param;
    }
}
