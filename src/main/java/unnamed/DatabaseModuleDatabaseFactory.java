/*
 * Static hook that builds the app database by delegating to the module's createDatabase with the
 * given context.
 */
package unnamed;

import android.content.Context;

import com.sellevia.promarket.data.local.db.AppDatabase;

public final class DatabaseModuleDatabaseFactory {
    public static AppDatabase createDatabase(DatabaseModule module, Context context) {
        return module.createDatabase(context);
    }
}
