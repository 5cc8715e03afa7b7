/*
 * Static hook that gets the app DAO by delegating to the module's getAppDao with the given
 * database.
 */
package unnamed;

import com.sellevia.promarket.data.local.db.AppDatabase;

public final class DatabaseModuleAppDaoFactory {
    public static AppDao getAppDao(DatabaseModule module, AppDatabase database) {
        return module.getAppDao(database);
    }
}
