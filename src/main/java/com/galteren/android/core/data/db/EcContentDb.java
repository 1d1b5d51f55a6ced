/*
 * Wraps one greenDAO session over the SQLite file ec_content.db and gives the processors typed
 * loads and writes on dialogs, lines, words, activities, courses, accounts, roles, logins and
 * purchases. getInstance keeps one instance tied to an application context; a different context
 * closes the old database and opens a new one. Most methods are single DAO calls, so multi-step
 * writes are meant to run inside callInTx, which turns their failures into EcException. Logins
 * carry an active flag, which activateLogin clears on every other login.
 */
package com.galteren.android.core.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.DaoMaster;
import com.galteren.android.core.data.db.content.DaoSession;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatch;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatchDao;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcCourseDialogMatch;
import com.galteren.android.core.data.db.content.EcCourseDialogMatchDao;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatchDao;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogActivityMatch;
import com.galteren.android.core.data.db.content.EcDialogActivityMatchDao;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.data.db.content.EcInAppPurchaseDao;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.content.EcLoginDao;
import com.galteren.android.core.data.db.content.EcRoleType;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.content.EcWordDao;
import com.galteren.android.core.util.EcConstants;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * The content database (dialogs, lines, words, activities, courses, accounts, logins and
 * purchases) and the loads and writes the processors make on it. One instance per application;
 * a new application (as in a new test) opens it anew.
 */
public class EcContentDb {

    /**
     * The file name given to the open helper, so every instance opens the same file.
     */
    public static final String DATABASE_NAME = "ec_content.db";

    /**
     * Replaced by getInstance when the application context changes, and read and written only
     * under its lock.
     */
    private static EcContentDb instance;

    private final Context applicationContext;
    private final DaoSession daoSession;

    private EcContentDb(Context applicationContext) {
        this.applicationContext = applicationContext;
        // Opening a writable database creates the schema, or calls onUpgrade below when the stored
        // schema version differs.
        SQLiteDatabase db = new ContentOpenHelper(applicationContext).getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public static synchronized EcContentDb getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when it reports no application context.
        if (applicationContext == null) {
            applicationContext = context;
        }
        // Contexts are compared by identity, so any other application context reopens the
        // database.
        if (instance == null || instance.applicationContext != applicationContext) {
            if (instance != null) {
                // The old connection is closed before it is replaced, so it is not left open on
                // the same file.
                instance.daoSession.getDatabase().close();
            }
            instance = new EcContentDb(applicationContext);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Runs the callable in one transaction. An EcException passes through as thrown; any other
     * failure rolls back and comes out as an UNHANDLED EcException.
     */
    public <T> T callInTx(Callable<T> callable) throws EcException {
        return callInTx(daoSession, callable);
    }

    /**
     * The static form lets code in this package run a transaction on any greenDAO session with the
     * same error mapping.
     */
    static <T> T callInTx(de.greenrobot.dao.AbstractDaoSession session, Callable<T> callable) throws EcException {
        try {
            return session.callInTx(callable);
        } catch (EcException e) {
            // An EcException is rethrown unchanged, so callers keep its code.
            throw e;
        } catch (JSONException e) {
            // A JSONException raised inside the callable becomes UNHANDLED, with a parsing
            // message.
            throw new EcException(EcException.Code.UNHANDLED, "Failed parsing server JSON: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new EcException(EcException.Code.UNHANDLED, "Failed writing to the database: " + e.getMessage(), e);
        }
    }

    /* Dialogs */

    public EcDialog loadDialog(long dialogId) {
        // Loads by primary key and returns null when there is no such row.
        return daoSession.getEcDialogDao().load(dialogId);
    }

    public void insertDialog(EcDialog dialog) {
        // Replaces any row with the same key instead of failing.
        daoSession.getEcDialogDao().insertOrReplace(dialog);
    }

    public void updateDialog(EcDialog dialog) {
        daoSession.getEcDialogDao().update(dialog);
    }

    public EcLine loadLine(long lineId) {
        return daoSession.getEcLineDao().load(lineId);
    }

    public void insertOrReplaceLine(EcLine line) {
        daoSession.getEcLineDao().insertOrReplace(line);
    }

    /** A stored word with this instance id, or null (also for a null id). */
    public EcWord loadWordByInstanceId(Long wordInstanceId) {
        // A null id returns null without querying.
        if (wordInstanceId == null) {
            return null;
        }
        // The query has no ordering, so if several words share the instance id, which one comes
        // back is not fixed.
        List<EcWord> words = daoSession.getEcWordDao().queryBuilder()
                .where(EcWordDao.Properties.WordInstanceId.eq(wordInstanceId))
                .limit(1)
                .list();
        return words.isEmpty() ? null : words.get(0);
    }

    public void insertOrReplaceWord(EcWord word) {
        daoSession.getEcWordDao().insertOrReplace(word);
    }

    public EcActivity loadActivity(long activityId) {
        return daoSession.getEcActivityDao().load(activityId);
    }

    public void insertOrReplaceActivity(EcActivity activity) {
        daoSession.getEcActivityDao().insertOrReplace(activity);
    }

    public void insertOrReplaceDialogActivityMatchesInTx(List<EcDialogActivityMatch> matches) {
        // The InTx variants write the whole list in a single transaction.
        daoSession.getEcDialogActivityMatchDao().insertOrReplaceInTx(matches);
    }

    public void insertOrReplaceLineWordMatchesInTx(List<EcLineWordMatch> matches) {
        daoSession.getEcLineWordMatchDao().insertOrReplaceInTx(matches);
    }

    public void insertOrReplaceLineFeaturedWordMatchesInTx(List<EcLineFeaturedWordMatch> matches) {
        daoSession.getEcLineFeaturedWordMatchDao().insertOrReplaceInTx(matches);
    }

    /** The match of an activity to its dialog, or null. */
    public EcDialogActivityMatch loadDialogActivityMatchWithActivityId(long activityId) {
        List<EcDialogActivityMatch> matches = daoSession.getEcDialogActivityMatchDao().queryBuilder()
                .where(EcDialogActivityMatchDao.Properties.ActivityId.eq(activityId))
                .limit(1)
                .list();
        return matches.isEmpty() ? null : matches.get(0);
    }

    /* Courses */

    public List<EcCourseLineFeaturedWordMatch> loadCourseLineFeaturedWordMatches(Long dialogId, Long lineId,
                                                                                 Long wordHeadId, Long wordRootId)
            throws EcException {
        // Both ids are required. A null dialog or line id throws ASSERT instead of matching
        // everything.
        if (dialogId == null || lineId == null) {
            throw new EcException(EcException.Code.ASSERT, "Course featured words are looked up by dialog and line.");
        }
        return daoSession.getEcCourseLineFeaturedWordMatchDao().queryBuilder()
                .where(EcCourseLineFeaturedWordMatchDao.Properties.DialogId.eq(dialogId),
                        EcCourseLineFeaturedWordMatchDao.Properties.LineId.eq(lineId),
                        wordHeadId == null ? EcCourseLineFeaturedWordMatchDao.Properties.WordHeadId.isNull()
                                : EcCourseLineFeaturedWordMatchDao.Properties.WordHeadId.eq(wordHeadId),
                        wordRootId == null ? EcCourseLineFeaturedWordMatchDao.Properties.WordRootId.isNull()
                                : EcCourseLineFeaturedWordMatchDao.Properties.WordRootId.eq(wordRootId))
                .list();
    }

    public void updateCourseLineFeaturedWordMatch(EcCourseLineFeaturedWordMatch match) {
        daoSession.getEcCourseLineFeaturedWordMatchDao().update(match);
    }

    public void insertOrReplaceCourse(EcCourse course) {
        daoSession.getEcCourseDao().insertOrReplace(course);
    }

    public List<EcCourseDialogMatch> loadCourseDialogMatches(long courseId) {
        return daoSession.getEcCourseDialogMatchDao().queryBuilder()
                .where(EcCourseDialogMatchDao.Properties.CourseId.eq(courseId))
                .orderAsc(EcCourseDialogMatchDao.Properties.Sequence)
                .list();
    }

    public void replaceCourseDialogMatches(long courseId, List<EcCourseDialogMatch> matches) {
        // The course's current matches are deleted and then the new list is inserted. These are
        // two separate transactions unless the call runs inside callInTx.
        daoSession.getEcCourseDialogMatchDao().deleteInTx(loadCourseDialogMatches(courseId));
        daoSession.getEcCourseDialogMatchDao().insertInTx(matches);
    }

    /* Accounts and logins */

    public EcAccount loadAccount(long accountId) {
        return daoSession.getEcAccountDao().load(accountId);
    }

    public void insertOrReplaceAccount(EcAccount account) {
        daoSession.getEcAccountDao().insertOrReplace(account);
    }

    /** The login of this device that requests are signed with, or null. */
    public EcLogin loadActiveLogin() {
        // If more than one row is flagged active, the highest login id wins.
        List<EcLogin> logins = daoSession.getEcLoginDao().queryBuilder()
                .where(EcLoginDao.Properties.Active.eq(true))
                .orderDesc(EcLoginDao.Properties.LoginId)
                .limit(1)
                .list();
        return logins.isEmpty() ? null : logins.get(0);
    }

    /** Stores the login as the only active one. */
    public EcLogin activateLogin(EcLogin login) {
        EcLoginDao dao = daoSession.getEcLoginDao();
        // Every currently active login is cleared first, so after the insert below at most this
        // one is active.
        List<EcLogin> active = dao.queryBuilder().where(EcLoginDao.Properties.Active.eq(true)).list();
        for (EcLogin other : active) {
            other.setActive(false);
        }
        dao.updateInTx(active);
        login.setActive(true);
        // insertOrReplace accepts both a new login and one already stored.
        dao.insertOrReplace(login);
        return login;
    }

    /** The latest anonymous login of this device, or null. */
    public EcLogin loadLoginTypeAnonymous() {
        // Highest login id first, so the most recently stored anonymous login is returned.
        List<EcLogin> logins = daoSession.getEcLoginDao().queryBuilder()
                .where(EcLoginDao.Properties.Type.eq(EcConstants.LoginType.ANONYMOUS.getValue()))
                .orderDesc(EcLoginDao.Properties.LoginId)
                .limit(1)
                .list();
        return logins.isEmpty() ? null : logins.get(0);
    }

    /** True when another login holds the same identity: the anonymous identity went on to an account. */
    public boolean hasSameIdentityId(EcLogin login) {
        // A login with no identity id is never reported as shared, and no query is made.
        if (login.getIdentityId() == null) {
            return false;
        }
        // Counts logins with the same identity id other than this one. Any count above zero gives
        // true.
        return daoSession.getEcLoginDao().queryBuilder()
                .where(EcLoginDao.Properties.IdentityId.eq(login.getIdentityId()),
                        EcLoginDao.Properties.LoginId.notEq(login.getLoginId()))
                .count() > 0;
    }

    public EcRoleType loadRoleType(Long roleTypeId) {
        // A null id returns null without loading.
        return roleTypeId == null ? null : daoSession.getEcRoleTypeDao().load(roleTypeId);
    }

    public void insertRoleType(EcRoleType roleType) {
        daoSession.getEcRoleTypeDao().insertOrReplace(roleType);
    }

    public EcAccountRoleTypeMatch insertAccountRoleTypeMatch(EcAccountRoleTypeMatch match) {
        // A plain insert, so a row whose key already exists makes it throw rather than replace.
        daoSession.getEcAccountRoleTypeMatchDao().insert(match);
        return match;
    }

    public void deleteAccountRoleTypeMatch(EcAccountRoleTypeMatch match) {
        daoSession.getEcAccountRoleTypeMatchDao().delete(match);
    }

    public List<EcAccountRoleTypeMatch> loadAccountRoleTypeMatches(long accountId) {
        return daoSession.getEcAccountRoleTypeMatchDao().queryBuilder()
                .where(EcAccountRoleTypeMatchDao.Properties.AccountId.eq(accountId))
                .list();
    }

    /* Purchases */

    /** The account's subscription purchases, latest first. */
    public List<EcInAppPurchase> loadInAppSubscriptionPurchases(long accountId) {
        // Newest purchase time first, with the higher purchase id breaking ties.
        return daoSession.getEcInAppPurchaseDao().queryBuilder()
                .where(EcInAppPurchaseDao.Properties.AccountId.eq(accountId),
                        EcInAppPurchaseDao.Properties.Type.eq(EcConstants.PurchaseType.SUBSCRIPTION.getValue()))
                .orderDesc(EcInAppPurchaseDao.Properties.PurchaseTime, EcInAppPurchaseDao.Properties.InAppPurchaseId)
                .list();
    }

    public EcInAppPurchase loadLastInAppSubscriptionPurchase(long accountId) {
        // The first entry of the newest-first list is the latest subscription.
        List<EcInAppPurchase> purchases = loadInAppSubscriptionPurchases(accountId);
        return purchases.isEmpty() ? null : purchases.get(0);
    }

    public EcInAppPurchase loadLastFailedInAppSubscriptionPurchase(long accountId) {
        for (EcInAppPurchase purchase : loadInAppSubscriptionPurchases(accountId)) {
            // The null check comes before comparing, because a null status cannot be compared with
            // the int value. The scan returns the newest failed purchase.
            if (purchase.getValidationStatus() != null
                    && purchase.getValidationStatus() == EcConstants.ValidationStatus.FAILED.getValue()) {
                return purchase;
            }
        }
        return null;
    }

    /** The account's purchase of this store order, or null. */
    public EcInAppPurchase loadInAppPurchase(long accountId, String orderId) {
        // A null order id returns null without querying.
        if (orderId == null) {
            return null;
        }
        List<EcInAppPurchase> purchases = daoSession.getEcInAppPurchaseDao().queryBuilder()
                .where(EcInAppPurchaseDao.Properties.AccountId.eq(accountId),
                        EcInAppPurchaseDao.Properties.OrderId.eq(orderId))
                .limit(1)
                .list();
        return purchases.isEmpty() ? null : purchases.get(0);
    }

    public EcInAppPurchase insertInAppPurchase(EcInAppPurchase purchase) {
        daoSession.getEcInAppPurchaseDao().insert(purchase);
        return purchase;
    }

    public EcInAppPurchase updateInAppPurchase(EcInAppPurchase purchase) {
        // Update writes over the row with this purchase's key; it adds no row.
        daoSession.getEcInAppPurchaseDao().update(purchase);
        return purchase;
    }

    public void removeInAppPurchase(long accountId, String orderId) {
        // Does nothing when the account has no purchase with this order id.
        EcInAppPurchase purchase = loadInAppPurchase(accountId, orderId);
        if (purchase != null) {
            daoSession.getEcInAppPurchaseDao().delete(purchase);
        }
    }

    private static class ContentOpenHelper extends DaoMaster.OpenHelper {

        ContentOpenHelper(Context context) {
            super(context, DATABASE_NAME, null);
        }

        /** The content is the server's: an older schema is dropped and made anew. */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every table is dropped and created again on a version change, so all stored content
            // is lost and must be loaded again from the server.
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}
