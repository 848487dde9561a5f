/*
 * Groups one DAO per entity for a single session. Each DAO gets its own clone of the master
 * configuration with an identity scope of the requested type, so cached entities are not shared
 * between sessions. The DAOs are registered by entity class, letting the base session's generic
 * insert, load and query calls find them. clear() empties both caches.
 */
package com.calmeto.greendaodb;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tblCartProductsDaoConfig;
    private final DaoConfig tblLocationMasterDaoConfig;

    private final TblCartProductsDao tblCartProductsDao;
    private final TblLocationMasterDao tblLocationMasterDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone() leaves the master's shared configuration untouched. initIdentityScope then gives
        // this session its own cache.
        tblCartProductsDaoConfig = daoConfigMap.get(TblCartProductsDao.class).clone();
        tblCartProductsDaoConfig.initIdentityScope(type);

        tblLocationMasterDaoConfig = daoConfigMap.get(TblLocationMasterDao.class).clone();
        tblLocationMasterDaoConfig.initIdentityScope(type);

        tblCartProductsDao = new TblCartProductsDao(tblCartProductsDaoConfig, this);
        tblLocationMasterDao = new TblLocationMasterDao(tblLocationMasterDaoConfig, this);

        registerDao(TblCartProducts.class, tblCartProductsDao);
        registerDao(TblLocationMaster.class, tblLocationMasterDao);
    }

    public void clear() {
        // After clearing, later loads read fresh rows from the database instead of returning
        // cached objects.
        tblCartProductsDaoConfig.clearIdentityScope();
        tblLocationMasterDaoConfig.clearIdentityScope();
    }

    public TblCartProductsDao getTblCartProductsDao() {
        return tblCartProductsDao;
    }

    public TblLocationMasterDao getTblLocationMasterDao() {
        return tblLocationMasterDao;
    }

}
