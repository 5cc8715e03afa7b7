/*
 * Holds no state and defines no behaviour beyond a public no-argument constructor.
 */
package unnamed;

/**
 * The app-wide object handed to the repository and the view model.
 */
public class AppDataStore {
    public AppDataStore() {
    }
}
