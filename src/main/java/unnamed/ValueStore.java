package unnamed;

/**
 * The map key under which the view model is bound: its class name.
 */
public final class ValueStore {
    public static String provideValue() {
        return "com.sellevia.promarket.viewmodel.PrepareDataViewModel";
    }
}
