/*
 * Builds, for one open SQLite database, one DAO per progress table and keeps them together in one
 * session. The constructor copies each DAO's template configuration from the supplied map and
 * gives each copy an identity scope of the requested type. It then creates each DAO on its copy,
 * bound to this session, and registers it under its entity class. Callers fetch the DAOs through
 * the getters, and clear() empties the entity caches of all twelve DAOs at once. All DAO fields
 * are final and set only in the constructor, so every getter returns a ready DAO.
 */
package com.galteren.android.core.data.db.progress;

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
     * Per-session copies of the DAO configurations. Each one holds the identity scope that clear()
     * empties, so these must stay the same objects the DAOs were built with.
     */
    private final DaoConfig ecDialogProgressDaoConfig;
    private final DaoConfig ecActivityProgressDaoConfig;
    private final DaoConfig ecDialogActivityProgressMatchDaoConfig;
    private final DaoConfig ecWatchedLineDaoConfig;
    private final DaoConfig ecLearnedLineDaoConfig;
    private final DaoConfig ecLearnedWordDaoConfig;
    private final DaoConfig ecSpokenLineDaoConfig;
    private final DaoConfig ecSpokenWordDaoConfig;
    private final DaoConfig ecSpokenPhonemeDaoConfig;
    private final DaoConfig ecCourseProgressDaoConfig;
    private final DaoConfig ecDialogPaywallHitDaoConfig;
    private final DaoConfig ecEventDaoConfig;

    /**
     * DAOs built once in the constructor on the configurations above and returned unchanged by the
     * getters for the life of the session.
     */
    private final EcDialogProgressDao ecDialogProgressDao;
    private final EcActivityProgressDao ecActivityProgressDao;
    private final EcDialogActivityProgressMatchDao ecDialogActivityProgressMatchDao;
    private final EcWatchedLineDao ecWatchedLineDao;
    private final EcLearnedLineDao ecLearnedLineDao;
    private final EcLearnedWordDao ecLearnedWordDao;
    private final EcSpokenLineDao ecSpokenLineDao;
    private final EcSpokenWordDao ecSpokenWordDao;
    private final EcSpokenPhonemeDao ecSpokenPhonemeDao;
    private final EcCourseProgressDao ecCourseProgressDao;
    private final EcDialogPaywallHitDao ecDialogPaywallHitDao;
    private final EcEventDao ecEventDao;

    /**
     * The map must hold an entry for each of the twelve DAO classes. A missing entry makes get
     * return null, the clone call then fails, and the session cannot be built.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope puts the scope on this session's copy. The template in
        // the map stays untouched and can seed other sessions with scopes of their own.
        ecDialogProgressDaoConfig = daoConfigMap.get(EcDialogProgressDao.class).clone();
        ecDialogProgressDaoConfig.initIdentityScope(type);

        ecActivityProgressDaoConfig = daoConfigMap.get(EcActivityProgressDao.class).clone();
        ecActivityProgressDaoConfig.initIdentityScope(type);

        ecDialogActivityProgressMatchDaoConfig = daoConfigMap.get(EcDialogActivityProgressMatchDao.class).clone();
        ecDialogActivityProgressMatchDaoConfig.initIdentityScope(type);

        ecWatchedLineDaoConfig = daoConfigMap.get(EcWatchedLineDao.class).clone();
        ecWatchedLineDaoConfig.initIdentityScope(type);

        ecLearnedLineDaoConfig = daoConfigMap.get(EcLearnedLineDao.class).clone();
        ecLearnedLineDaoConfig.initIdentityScope(type);

        ecLearnedWordDaoConfig = daoConfigMap.get(EcLearnedWordDao.class).clone();
        ecLearnedWordDaoConfig.initIdentityScope(type);

        ecSpokenLineDaoConfig = daoConfigMap.get(EcSpokenLineDao.class).clone();
        ecSpokenLineDaoConfig.initIdentityScope(type);

        ecSpokenWordDaoConfig = daoConfigMap.get(EcSpokenWordDao.class).clone();
        ecSpokenWordDaoConfig.initIdentityScope(type);

        ecSpokenPhonemeDaoConfig = daoConfigMap.get(EcSpokenPhonemeDao.class).clone();
        ecSpokenPhonemeDaoConfig.initIdentityScope(type);

        ecCourseProgressDaoConfig = daoConfigMap.get(EcCourseProgressDao.class).clone();
        ecCourseProgressDaoConfig.initIdentityScope(type);

        ecDialogPaywallHitDaoConfig = daoConfigMap.get(EcDialogPaywallHitDao.class).clone();
        ecDialogPaywallHitDaoConfig.initIdentityScope(type);

        ecEventDaoConfig = daoConfigMap.get(EcEventDao.class).clone();
        ecEventDaoConfig.initIdentityScope(type);

        // DAOs are created only after every configuration has its scope, because each DAO takes
        // its configuration, and with it the scope, when it is constructed. Passing this ties each
        // DAO to this session.
        ecDialogProgressDao = new EcDialogProgressDao(ecDialogProgressDaoConfig, this);
        ecActivityProgressDao = new EcActivityProgressDao(ecActivityProgressDaoConfig, this);
        ecDialogActivityProgressMatchDao = new EcDialogActivityProgressMatchDao(ecDialogActivityProgressMatchDaoConfig, this);
        ecWatchedLineDao = new EcWatchedLineDao(ecWatchedLineDaoConfig, this);
        ecLearnedLineDao = new EcLearnedLineDao(ecLearnedLineDaoConfig, this);
        ecLearnedWordDao = new EcLearnedWordDao(ecLearnedWordDaoConfig, this);
        ecSpokenLineDao = new EcSpokenLineDao(ecSpokenLineDaoConfig, this);
        ecSpokenWordDao = new EcSpokenWordDao(ecSpokenWordDaoConfig, this);
        ecSpokenPhonemeDao = new EcSpokenPhonemeDao(ecSpokenPhonemeDaoConfig, this);
        ecCourseProgressDao = new EcCourseProgressDao(ecCourseProgressDaoConfig, this);
        ecDialogPaywallHitDao = new EcDialogPaywallHitDao(ecDialogPaywallHitDaoConfig, this);
        ecEventDao = new EcEventDao(ecEventDaoConfig, this);

        // Registration maps each entity class to its DAO. The base session uses that map to pick
        // the DAO for generic calls that take only an entity or its class, so a class left out
        // here could not be handled that way.
        registerDao(EcDialogProgress.class, ecDialogProgressDao);
        registerDao(EcActivityProgress.class, ecActivityProgressDao);
        registerDao(EcDialogActivityProgressMatch.class, ecDialogActivityProgressMatchDao);
        registerDao(EcWatchedLine.class, ecWatchedLineDao);
        registerDao(EcLearnedLine.class, ecLearnedLineDao);
        registerDao(EcLearnedWord.class, ecLearnedWordDao);
        registerDao(EcSpokenLine.class, ecSpokenLineDao);
        registerDao(EcSpokenWord.class, ecSpokenWordDao);
        registerDao(EcSpokenPhoneme.class, ecSpokenPhonemeDao);
        registerDao(EcCourseProgress.class, ecCourseProgressDao);
        registerDao(EcDialogPaywallHit.class, ecDialogPaywallHitDao);
        registerDao(EcEvent.class, ecEventDao);
    }

    /**
     * Drops every entity cached in the twelve identity scopes. The next load of a row then builds
     * a new object from the database instead of returning the one held in memory; the rows
     * themselves are not changed.
     */
    public void clear() {
        ecDialogProgressDaoConfig.getIdentityScope().clear();
        ecActivityProgressDaoConfig.getIdentityScope().clear();
        ecDialogActivityProgressMatchDaoConfig.getIdentityScope().clear();
        ecWatchedLineDaoConfig.getIdentityScope().clear();
        ecLearnedLineDaoConfig.getIdentityScope().clear();
        ecLearnedWordDaoConfig.getIdentityScope().clear();
        ecSpokenLineDaoConfig.getIdentityScope().clear();
        ecSpokenWordDaoConfig.getIdentityScope().clear();
        ecSpokenPhonemeDaoConfig.getIdentityScope().clear();
        ecCourseProgressDaoConfig.getIdentityScope().clear();
        ecDialogPaywallHitDaoConfig.getIdentityScope().clear();
        ecEventDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same instance on each call; the getters below follow this pattern for the other
     * tables.
     */
    public EcDialogProgressDao getEcDialogProgressDao() {
        return ecDialogProgressDao;
    }

    public EcActivityProgressDao getEcActivityProgressDao() {
        return ecActivityProgressDao;
    }

    public EcDialogActivityProgressMatchDao getEcDialogActivityProgressMatchDao() {
        return ecDialogActivityProgressMatchDao;
    }

    public EcWatchedLineDao getEcWatchedLineDao() {
        return ecWatchedLineDao;
    }

    public EcLearnedLineDao getEcLearnedLineDao() {
        return ecLearnedLineDao;
    }

    public EcLearnedWordDao getEcLearnedWordDao() {
        return ecLearnedWordDao;
    }

    public EcSpokenLineDao getEcSpokenLineDao() {
        return ecSpokenLineDao;
    }

    public EcSpokenWordDao getEcSpokenWordDao() {
        return ecSpokenWordDao;
    }

    public EcSpokenPhonemeDao getEcSpokenPhonemeDao() {
        return ecSpokenPhonemeDao;
    }

    public EcCourseProgressDao getEcCourseProgressDao() {
        return ecCourseProgressDao;
    }

    public EcDialogPaywallHitDao getEcDialogPaywallHitDao() {
        return ecDialogPaywallHitDao;
    }

    public EcEventDao getEcEventDao() {
        return ecEventDao;
    }

}
