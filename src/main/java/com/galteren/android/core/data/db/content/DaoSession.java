/*
 * Builds, for one open database, a DAO for each of the fifteen content entities, each with its own
 * copy of the master's config and identity scope. The constructor clones and initialises every
 * config before any DAO is created, since each DAO is built from its config. registerDao then lets
 * AbstractDaoSession's generic calls find the DAO for an entity class. clear empties every
 * identity scope, so later loads read rows afresh instead of returning cached objects.
 */
package com.galteren.android.core.data.db.content;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds the DAOs of one open database and the identity scope of their entities.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds this session's identity scope for its
     * entity.
     */
    private final DaoConfig ecDialogDaoConfig;
    private final DaoConfig ecLineDaoConfig;
    private final DaoConfig ecWordDaoConfig;
    private final DaoConfig ecActivityDaoConfig;
    private final DaoConfig ecDialogActivityMatchDaoConfig;
    private final DaoConfig ecLineWordMatchDaoConfig;
    private final DaoConfig ecLineFeaturedWordMatchDaoConfig;
    private final DaoConfig ecCourseLineFeaturedWordMatchDaoConfig;
    private final DaoConfig ecCourseDaoConfig;
    private final DaoConfig ecCourseDialogMatchDaoConfig;
    private final DaoConfig ecAccountDaoConfig;
    private final DaoConfig ecAccountRoleTypeMatchDaoConfig;
    private final DaoConfig ecRoleTypeDaoConfig;
    private final DaoConfig ecLoginDaoConfig;
    private final DaoConfig ecInAppPurchaseDaoConfig;

    /**
     * One DAO per entity, fixed for the life of the session.
     */
    private final EcDialogDao ecDialogDao;
    private final EcLineDao ecLineDao;
    private final EcWordDao ecWordDao;
    private final EcActivityDao ecActivityDao;
    private final EcDialogActivityMatchDao ecDialogActivityMatchDao;
    private final EcLineWordMatchDao ecLineWordMatchDao;
    private final EcLineFeaturedWordMatchDao ecLineFeaturedWordMatchDao;
    private final EcCourseLineFeaturedWordMatchDao ecCourseLineFeaturedWordMatchDao;
    private final EcCourseDao ecCourseDao;
    private final EcCourseDialogMatchDao ecCourseDialogMatchDao;
    private final EcAccountDao ecAccountDao;
    private final EcAccountRoleTypeMatchDao ecAccountRoleTypeMatchDao;
    private final EcRoleTypeDao ecRoleTypeDao;
    private final EcLoginDao ecLoginDao;
    private final EcInAppPurchaseDao ecInAppPurchaseDao;

    /**
     * Every DAO class must have been registered in DaoMaster; a missing entry makes get return
     * null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope; without it, every session would share
        // the master's cached entities.
        ecDialogDaoConfig = daoConfigMap.get(EcDialogDao.class).clone();
        // The same scope type is applied to every config, so all entities of a session are cached
        // alike.
        ecDialogDaoConfig.initIdentityScope(type);

        ecLineDaoConfig = daoConfigMap.get(EcLineDao.class).clone();
        ecLineDaoConfig.initIdentityScope(type);

        ecWordDaoConfig = daoConfigMap.get(EcWordDao.class).clone();
        ecWordDaoConfig.initIdentityScope(type);

        ecActivityDaoConfig = daoConfigMap.get(EcActivityDao.class).clone();
        ecActivityDaoConfig.initIdentityScope(type);

        ecDialogActivityMatchDaoConfig = daoConfigMap.get(EcDialogActivityMatchDao.class).clone();
        ecDialogActivityMatchDaoConfig.initIdentityScope(type);

        ecLineWordMatchDaoConfig = daoConfigMap.get(EcLineWordMatchDao.class).clone();
        ecLineWordMatchDaoConfig.initIdentityScope(type);

        ecLineFeaturedWordMatchDaoConfig = daoConfigMap.get(EcLineFeaturedWordMatchDao.class).clone();
        ecLineFeaturedWordMatchDaoConfig.initIdentityScope(type);

        ecCourseLineFeaturedWordMatchDaoConfig = daoConfigMap.get(EcCourseLineFeaturedWordMatchDao.class).clone();
        ecCourseLineFeaturedWordMatchDaoConfig.initIdentityScope(type);

        ecCourseDaoConfig = daoConfigMap.get(EcCourseDao.class).clone();
        ecCourseDaoConfig.initIdentityScope(type);

        ecCourseDialogMatchDaoConfig = daoConfigMap.get(EcCourseDialogMatchDao.class).clone();
        ecCourseDialogMatchDaoConfig.initIdentityScope(type);

        ecAccountDaoConfig = daoConfigMap.get(EcAccountDao.class).clone();
        ecAccountDaoConfig.initIdentityScope(type);

        ecAccountRoleTypeMatchDaoConfig = daoConfigMap.get(EcAccountRoleTypeMatchDao.class).clone();
        ecAccountRoleTypeMatchDaoConfig.initIdentityScope(type);

        ecRoleTypeDaoConfig = daoConfigMap.get(EcRoleTypeDao.class).clone();
        ecRoleTypeDaoConfig.initIdentityScope(type);

        ecLoginDaoConfig = daoConfigMap.get(EcLoginDao.class).clone();
        ecLoginDaoConfig.initIdentityScope(type);

        ecInAppPurchaseDaoConfig = daoConfigMap.get(EcInAppPurchaseDao.class).clone();
        ecInAppPurchaseDaoConfig.initIdentityScope(type);

        // Each DAO gets this session so entities it loads can resolve their relations through it,
        // as EcAccount does in __setDaoSession.
        ecDialogDao = new EcDialogDao(ecDialogDaoConfig, this);
        ecLineDao = new EcLineDao(ecLineDaoConfig, this);
        ecWordDao = new EcWordDao(ecWordDaoConfig, this);
        ecActivityDao = new EcActivityDao(ecActivityDaoConfig, this);
        ecDialogActivityMatchDao = new EcDialogActivityMatchDao(ecDialogActivityMatchDaoConfig, this);
        ecLineWordMatchDao = new EcLineWordMatchDao(ecLineWordMatchDaoConfig, this);
        ecLineFeaturedWordMatchDao = new EcLineFeaturedWordMatchDao(ecLineFeaturedWordMatchDaoConfig, this);
        ecCourseLineFeaturedWordMatchDao = new EcCourseLineFeaturedWordMatchDao(ecCourseLineFeaturedWordMatchDaoConfig, this);
        ecCourseDao = new EcCourseDao(ecCourseDaoConfig, this);
        ecCourseDialogMatchDao = new EcCourseDialogMatchDao(ecCourseDialogMatchDaoConfig, this);
        ecAccountDao = new EcAccountDao(ecAccountDaoConfig, this);
        ecAccountRoleTypeMatchDao = new EcAccountRoleTypeMatchDao(ecAccountRoleTypeMatchDaoConfig, this);
        ecRoleTypeDao = new EcRoleTypeDao(ecRoleTypeDaoConfig, this);
        ecLoginDao = new EcLoginDao(ecLoginDaoConfig, this);
        ecInAppPurchaseDao = new EcInAppPurchaseDao(ecInAppPurchaseDaoConfig, this);

        // Maps each entity class to its DAO, so generic session calls on an entity reach the right
        // table.
        registerDao(EcDialog.class, ecDialogDao);
        registerDao(EcLine.class, ecLineDao);
        registerDao(EcWord.class, ecWordDao);
        registerDao(EcActivity.class, ecActivityDao);
        registerDao(EcDialogActivityMatch.class, ecDialogActivityMatchDao);
        registerDao(EcLineWordMatch.class, ecLineWordMatchDao);
        registerDao(EcLineFeaturedWordMatch.class, ecLineFeaturedWordMatchDao);
        registerDao(EcCourseLineFeaturedWordMatch.class, ecCourseLineFeaturedWordMatchDao);
        registerDao(EcCourse.class, ecCourseDao);
        registerDao(EcCourseDialogMatch.class, ecCourseDialogMatchDao);
        registerDao(EcAccount.class, ecAccountDao);
        registerDao(EcAccountRoleTypeMatch.class, ecAccountRoleTypeMatchDao);
        registerDao(EcRoleType.class, ecRoleTypeDao);
        registerDao(EcLogin.class, ecLoginDao);
        registerDao(EcInAppPurchase.class, ecInAppPurchaseDao);
    }

    /**
     * Only the caches are emptied; no rows are deleted. Objects callers already hold stay as they
     * are, but later queries build new ones.
     */
    public void clear() {
        ecDialogDaoConfig.getIdentityScope().clear();
        ecLineDaoConfig.getIdentityScope().clear();
        ecWordDaoConfig.getIdentityScope().clear();
        ecActivityDaoConfig.getIdentityScope().clear();
        ecDialogActivityMatchDaoConfig.getIdentityScope().clear();
        ecLineWordMatchDaoConfig.getIdentityScope().clear();
        ecLineFeaturedWordMatchDaoConfig.getIdentityScope().clear();
        ecCourseLineFeaturedWordMatchDaoConfig.getIdentityScope().clear();
        ecCourseDaoConfig.getIdentityScope().clear();
        ecCourseDialogMatchDaoConfig.getIdentityScope().clear();
        ecAccountDaoConfig.getIdentityScope().clear();
        ecAccountRoleTypeMatchDaoConfig.getIdentityScope().clear();
        ecRoleTypeDaoConfig.getIdentityScope().clear();
        ecLoginDaoConfig.getIdentityScope().clear();
        ecInAppPurchaseDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO for the whole session.
     */
    public EcDialogDao getEcDialogDao() {
        return ecDialogDao;
    }

    public EcLineDao getEcLineDao() {
        return ecLineDao;
    }

    public EcWordDao getEcWordDao() {
        return ecWordDao;
    }

    public EcActivityDao getEcActivityDao() {
        return ecActivityDao;
    }

    public EcDialogActivityMatchDao getEcDialogActivityMatchDao() {
        return ecDialogActivityMatchDao;
    }

    public EcLineWordMatchDao getEcLineWordMatchDao() {
        return ecLineWordMatchDao;
    }

    public EcLineFeaturedWordMatchDao getEcLineFeaturedWordMatchDao() {
        return ecLineFeaturedWordMatchDao;
    }

    public EcCourseLineFeaturedWordMatchDao getEcCourseLineFeaturedWordMatchDao() {
        return ecCourseLineFeaturedWordMatchDao;
    }

    public EcCourseDao getEcCourseDao() {
        return ecCourseDao;
    }

    public EcCourseDialogMatchDao getEcCourseDialogMatchDao() {
        return ecCourseDialogMatchDao;
    }

    /**
     * EcAccount's __setDaoSession takes this DAO for its delete, update and refresh.
     */
    public EcAccountDao getEcAccountDao() {
        return ecAccountDao;
    }

    /**
     * EcAccount's getAccountRoleTypeMatches loads its role-type matches through this DAO on first
     * access.
     */
    public EcAccountRoleTypeMatchDao getEcAccountRoleTypeMatchDao() {
        return ecAccountRoleTypeMatchDao;
    }

    public EcRoleTypeDao getEcRoleTypeDao() {
        return ecRoleTypeDao;
    }

    public EcLoginDao getEcLoginDao() {
        return ecLoginDao;
    }

    public EcInAppPurchaseDao getEcInAppPurchaseDao() {
        return ecInAppPurchaseDao;
    }

}
