/*
 * Holds the key module for PrepareDataViewModel, which returns the same constant string on every
 * call.
 */
package unnamed;

public final class PrepareDataViewModel_HiltModules {
    /**
     * The map key under which the view model is bound: its class name.
     */
    public static final class KeyModule {
        public static String provide() {
            return "com.sellevia.promarket.viewmodel.PrepareDataViewModel";
        }
    }
}
