package com.sellevia.promarket.data.local.db;

import unnamed.AppDao;
import unnamed.vf;

/**
 * Declares the DAO accessor; AppDatabase_Impl supplies the schema and implements getDao.
 */
public abstract class AppDatabase extends vf {

    abstract public AppDao getDao();
}
