/*
 * Abstract Room database whose single accessor supplies the AppDao for all queries.
 */
package com.sellevia.promarket.data.local.db;

import unnamed.AppDao;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    abstract public AppDao getDao();
}
