/*
 * Opens the Room database "apps_db" for the app, allowing queries on the main thread, and supplies
 * its DAO. Three migrations take the schema from version 2 to version 5, each adding one TEXT
 * column.
 */
package unnamed;

import android.content.Context;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.sellevia.promarket.data.local.db.AppDatabase;

public class DatabaseModule {

    AppDao getAppDao(AppDatabase database) {
        return database.getDao();
    }

    AppDatabase createDatabase(Context context) {
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "apps_db");
        // Lifts Room's usual exception for queries run on the main thread.
        builder.allowMainThreadQueries();
        // Room chains these steps, so a database at version 2 runs all three in turn to reach
        // version 5. A version with no path to the current one makes Room throw instead of
        // opening.
        builder.addMigrations(MIGRATION_2_3);
        builder.addMigrations(MIGRATION_3_4);
        builder.addMigrations(MIGRATION_4_5);
        return builder.build();
    }

    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Existing rows get NULL in the new md5 column, since no default is given.
            db.execSQL("ALTER TABLE download  ADD COLUMN md5 TEXT");
        }
    };

    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE apps2  ADD COLUMN md5 TEXT");
        }
    };

    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Adds product as a nullable TEXT column, so rows from version 4 read null.
            db.execSQL("ALTER TABLE apps2  ADD COLUMN product TEXT");
        }
    };
}
