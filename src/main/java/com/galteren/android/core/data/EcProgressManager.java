/*
 * Routes every progress read, progress write and learning event for the app through one shared
 * manager, which hands the real work to a new processor object built per call with the context and
 * this manager. A typical method runs the inherited checkConditions guard, may look up the active
 * login, takes the account id saved under userId in the userinfo preferences, and passes that id,
 * plus a token from getToken for network calls, to the processor. Several network loads catch
 * EcException and read the local cache instead for chosen failure codes, while other codes reach
 * the caller. The static factories build PENDING EcEvent objects whose JSON payload holds a UTC
 * event time and a session id made by joining the activity id, account id and epoch millis.
 * queueEvent stamps an event with the login's account before queuing it, and flushEvents or
 * sendEvents hand the queue to EcEventProcessor for sending.
 */
package com.galteren.android.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.data.db.progress.EcDialogPaywallHit;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.data.processor.EcActivityProgressProcessor;
import com.galteren.android.core.data.processor.EcClassDialogsProgressProcessor;
import com.galteren.android.core.data.processor.EcCourseProgressProcessor;
import com.galteren.android.core.data.processor.EcDialogActivityProgressProcessor;
import com.galteren.android.core.data.processor.EcDialogPaywallHitProcessor;
import com.galteren.android.core.data.processor.EcDialogProgressMacroProcessor;
import com.galteren.android.core.data.processor.EcDialogProgressProcessor;
import com.galteren.android.core.data.processor.EcEventProcessor;
import com.galteren.android.core.data.processor.EcXmlResultProcessor;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guard checkConditions, the login lookup loadActiveLogin and getToken are not defined here
 * and come from EcBaseManager, so every method's preconditions depend on that base class.
 */
public class EcProgressManager extends EcBaseManager  {

    /**
     * Filled on the first getInstance call and kept in this static field; nothing in this class
     * clears it, so all callers share one manager.
     */
    private static EcProgressManager instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private EcProgressManager() {
    }

    /**
     * Builds the manager on the first call and returns that same object on every later call.
     */
    public static EcProgressManager getInstance() {
        if (null == instance) {
            instance = new EcProgressManager();
        }

        return instance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }
    /**
     * Reads the account id stored under key userId in the private userinfo preferences file,
     * returning 0 when no value is stored. Many methods below pass this value to their processors
     * instead of the active login's account id, so their results follow whatever account this
     * preference names; with nothing saved, they run with account id 0.
     */
    public long getUserId(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        long id = sp.getLong("userId", 0);
        return id;
    }

    /**
     * Returns progress for each given dialog, keyed by the dialog. With login disabled in Config
     * it answers from the cache only; otherwise it asks the network and drops back to the cache
     * only when the failure code is OFFLINE.
     */
    public Map<EcDialog, EcDialogProgress> loadDialogProgressMacro(Context context, List<EcDialog> ecDialogs) throws
            EcException {
        Map<EcDialog, EcDialogProgress> values = null;
        EcDialogProgressMacroProcessor ecDialogProgressMacroProcessor = null;
        // In the login-disabled branch the null and empty checks below don't run, so the cache
        // reader sees the list exactly as passed.
        if (Config.getDisableLogin(context)) {
            values = loadDialogProgressMacroFromCache(context, ecDialogs);
        } else {
            // A null or empty list fails with ASSERT before the guard, the login lookup or any
            // network call.
            if (null == ecDialogs){
                throw new EcException(EcException.Code.ASSERT, "ecDialogs is null");
            }
            if (0 == ecDialogs.size()){
                throw new EcException(EcException.Code.ASSERT, "ecDialogs is an empty list.");
            }

            checkConditions(context, ecDialogs);

            // Both no login and a login whose account id is 0 end in NO_ACTIVE_LOGIN; only a login
            // with a non-zero account id gets past this check.
            EcLogin activeEcLogin = loadActiveLogin(context);
            if (null == activeEcLogin || (null != activeEcLogin && activeEcLogin.getAccountId() == 0)) {
                throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. Please " +
                        "re-authenticate.");
            }

            // The id sent to the processor is the preference value, not the account id of the
            // login just checked.
            long accountId = getUserId(context);


            // One processor object serves both the network attempt and the cache fallback in the
            // catch block.
            ecDialogProgressMacroProcessor = new EcDialogProgressMacroProcessor(context, this);
            try {
                values = ecDialogProgressMacroProcessor.loadDialogProgressMacro(ecDialogs, accountId,
                        getToken(context));

            } catch (EcException ecexception) {
                // Each failure is logged as a warning first. OFFLINE turns into a cache read for
                // the same dialogs and account; any other code, for example an HTTP failure, is
                // rethrown unchanged.
                EcLogger.warn(getClass(), "Failed loading dialog progress macro from network.", ecexception);

                if (ecexception.getCode() == EcException.Code.OFFLINE) {
                    values = ecDialogProgressMacroProcessor.loadDialogProgressMacroFromCache(ecDialogs,
                            accountId);
                } else {
                    throw ecexception;
                }
            }

        }
        return values;
    }


    /**
     * Network-only lookup by dialog ids that returns a list instead of a map. It does no login
     * check and has no cache fallback, so any EcException from the processor reaches the caller.
     */
    public List<EcDialogProgress> loadDialogProgressMacroByIds(Context context, List<Long> dialogIds)
	throws EcException {

	checkConditions(context);

	long accountId = getUserId(context);
	EcDialogProgressMacroProcessor ecDialogProgressMacroProcessor = 
	    new EcDialogProgressMacroProcessor(context, this);
	return ecDialogProgressMacroProcessor.loadDialogProgressMacroByIds(dialogIds, accountId, getToken(context));
    }

    /**
     * Cache-only read, also used as the login-disabled branch of loadDialogProgressMacro. It
     * requires no login; the account id comes from preferences and is 0 when none is stored.
     */
    public Map<EcDialog, EcDialogProgress> loadDialogProgressMacroFromCache(Context context, List<EcDialog>
            ecDialogs) throws EcException {
        checkConditions(context, ecDialogs);
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }
        long accountId = getUserId(context);
            EcDialogProgressMacroProcessor ecDialogProgressMacroProcessor =
                    new EcDialogProgressMacroProcessor(context, this);
            return ecDialogProgressMacroProcessor.loadDialogProgressMacroFromCache(ecDialogs, accountId);
    }

    /**
     * Returns up to pageSize cached progress entries located relative to ecDialogProgressLast and
     * filtered by progressStatus; how the processor orders and positions the page is left to it.
     * No login is required.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(Context context,
                                                                             EcDialogProgress ecDialogProgressLast, EcConstants
                                                                                     .ProgressStatus progressStatus, int pageSize) throws EcException {
        checkConditions(context);
        EcLogin activeEcLogin = loadActiveLogin(context);

            if (null != activeEcLogin) {
                long accountId = activeEcLogin.getAccountId();
            }
        long accountId = getUserId(context);
        EcDialogProgressMacroProcessor ecDialogProgressMacroRecentProcessor =
                new EcDialogProgressMacroProcessor(context, this);
        return ecDialogProgressMacroRecentProcessor.loadDialogProgressMacroRecentDownFromCache(
                ecDialogProgressLast, accountId, progressStatus, pageSize);
    }

    /**
     * Same cached page read as the status variant, but filtered by dialog difficulty instead of
     * progress status.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(Context context,
                                                                             EcDialogProgress ecDialogProgressLast, EcDialog.DifficultyLevel difficulty, int pageSize) throws EcException {
        checkConditions(context);
        EcLogin activeEcLogin = loadActiveLogin(context);

            if (null != activeEcLogin) {
                long accountId = activeEcLogin.getAccountId();
            }
        long accountId = getUserId(context);
        EcDialogProgressMacroProcessor ecDialogProgressMacroRecentProcessor =
                new EcDialogProgressMacroProcessor(context, this);
        return ecDialogProgressMacroRecentProcessor.loadDialogProgressMacroRecentDownFromCache(
                ecDialogProgressLast, accountId, difficulty, pageSize);
    }

    /**
     * Unfiltered form: passing DifficultyLevel.ALL picks the difficulty overload, so the status
     * overload is not involved.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecentDownFromCache(Context context,
                                                                             EcDialogProgress ecDialogProgressLast, int pageSize) throws EcException {
        return loadDialogProgressMacroRecentDownFromCache(context, ecDialogProgressLast, EcDialog.DifficultyLevel.ALL, pageSize);
    }

    /**
     * Cached page read positioned relative to ecDialogProgressFirst and filtered by
     * progressStatus; like the other page readers it needs no login and uses the preference
     * account id.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecentUpFromCache(Context context,
                                                                           EcDialogProgress ecDialogProgressFirst, EcConstants.ProgressStatus progressStatus,
                                                                           int pageSize) throws EcException {
        checkConditions(context);
        EcLogin activeEcLogin = loadActiveLogin(context);

            if (null != activeEcLogin) {
                long accountId = activeEcLogin.getAccountId();
            }
        long accountId = getUserId(context);
        EcDialogProgressMacroProcessor ecDialogProgressMacroRecentProcessor =
                new EcDialogProgressMacroProcessor(context, this);
        return ecDialogProgressMacroRecentProcessor.loadDialogProgressMacroRecentUpFromCache(
                ecDialogProgressFirst, accountId, progressStatus, pageSize);
    }

    /**
     * Network load of recent course progress from fromDateTime, paged by page and pageSize. The
     * processor's results are copied into a new ArrayList, so the caller gets that list or an
     * exception, never null.
     */
    public List<EcCourseProgress> loadRecentCourseProgressMacro(Context context, Date fromDateTime, int page,
                                                                int pageSize)
            throws EcException {
        checkConditions(context);
        List<EcCourseProgress> ecCourseProgresses = new ArrayList<EcCourseProgress>();
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

        long accountId = getUserId(context);
        // Account id 0 skips the processor and returns the empty list; for example, with no userId
        // saved in preferences the result is [] and no request is made.
        if (0 != accountId) {
            EcCourseProgressProcessor ecCourseProgressProcessor =
                    new EcCourseProgressProcessor(context, this);
            ecCourseProgresses.addAll(ecCourseProgressProcessor.loadRecentCourseProgressMacro(context,
                    fromDateTime, page, pageSize, getToken(context), accountId));
        }

        return ecCourseProgresses;
    }

    /**
     * Network load of progress for the given course ids. With preference account id 0 it returns
     * an empty list without calling the processor; otherwise the processor's list is copied into a
     * new one.
     */
    public List<EcCourseProgress> loadCoursesProgress(Context context, List<Long> courseIds) throws EcException {
        checkConditions(context);
        List<EcCourseProgress> ecCourseProgresses = new ArrayList<EcCourseProgress>();
        EcLogin activeEcLogin = loadActiveLogin(context);

        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

        long accountId = getUserId(context);
        if (0 != accountId) {
            EcCourseProgressProcessor ecCourseProgressProcessor =
                    new EcCourseProgressProcessor(context, this);
            ecCourseProgresses.addAll(ecCourseProgressProcessor.loadCoursesProgress(courseIds, getToken(context)
                    , accountId));
        }

        return ecCourseProgresses;
    }

    /**
     * Map form of loadCoursesProgress: the processor's entries are copied into a new HashMap, and
     * account id 0 yields an empty map with no request.
     */
    public Map<Long, EcCourseProgress> loadCoursesProgressMap(Context context, List<Long> courseIds) throws EcException {
        checkConditions(context);
        Map<Long, EcCourseProgress> ecCourseProgresses = new HashMap<Long, EcCourseProgress>();
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

        long accountId = getUserId(context);
        if (0 != accountId) {
            EcCourseProgressProcessor ecCourseProgressProcessor =
                    new EcCourseProgressProcessor(context, this);
            ecCourseProgresses.putAll(ecCourseProgressProcessor.loadCoursesProgressMap(courseIds, getToken(context)
                    , accountId));
        }

        return ecCourseProgresses;
    }

    /**
     * Cache-only map of course progress; no token is passed. Account id 0 yields an empty map
     * without touching the processor.
     */
    public Map<Long, EcCourseProgress> loadCoursesProgressMapFromCache(Context context, List<Long> courseIds) throws EcException {
        checkConditions(context);
        Map<Long, EcCourseProgress> ecCourseProgresses = new HashMap<Long, EcCourseProgress>();
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

        long accountId = getUserId(context);
        if (0 != accountId) {
            EcCourseProgressProcessor ecCourseProgressProcessor =
                    new EcCourseProgressProcessor(context, this);
            ecCourseProgresses.putAll(ecCourseProgressProcessor.loadCoursesProgressMapFromCache(courseIds,  accountId));
        }

        return ecCourseProgresses;
    }

    /**
     * Defaults cacheCheck to false, so the freshness query decides between cache and network.
     */
    public EcCourseProgress loadCourseProgress(Context context, long courseId) throws EcException {
        return loadCourseProgress(context, courseId, false);
    }

    /**
     * Loads one course's progress for an account that must have a non-zero login. The source is
     * the network or the cache depending on cacheCheck and the cache freshness query, and a failed
     * network load falls back to whatever the cache holds.
     */
    public EcCourseProgress loadCourseProgress(Context context, long courseId, boolean cacheCheck)
            throws EcException {
        checkConditions(context);

        EcCourseProgress ecCourseProgress = null;

        EcLogin activeEcLogin = loadActiveLogin(context);

        // No login and a login with account id 0 both fail here with NO_ACTIVE_LOGIN, before any
        // cache or network access.
        if (null == activeEcLogin || (null != activeEcLogin && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. " +
                    "Please re-authenticate.");
        }

            if (null != activeEcLogin) {
                long accountId = activeEcLogin.getAccountId();
            }

        long accountId = getUserId(context);

        // cacheCheck true forces the network load and skips the freshness query. With false, the
        // cache is read only when hasUpdatedCacheForCourseProgress reports it current. That query
        // sits outside the try, so an EcException it throws reaches the caller without any
        // fallback.
        if (cacheCheck || !hasUpdatedCacheForCourseProgress(context, courseId, accountId)) {
                try {
                    EcCourseProgressProcessor ecCourseProgressProcessor =
                            new EcCourseProgressProcessor(context, this);
                    ecCourseProgress = ecCourseProgressProcessor.loadCourseProgress(courseId,
                            getToken(context), accountId);
                } catch (EcException ecexception) {
                    // Any failure code falls back to the cache here, not only OFFLINE. The
                    // original exception is rethrown only when the cache returns null for this
                    // course, so a cached entry hides the network error from the caller.
                    ecCourseProgress = loadCourseProgressFromCache(context, courseId);
                    if (ecCourseProgress == null) {
                        throw ecexception;
                    }
                }
        } else {
                ecCourseProgress = loadCourseProgressFromCache(context, courseId);
            }

        return ecCourseProgress;

    }

    /**
     * Cache read for one course under the preference account id. Only the guard runs; no login is
     * required here, unlike loadCourseProgress.
     */
    public EcCourseProgress loadCourseProgressFromCache(Context context, long courseId)
            throws EcException {
        checkConditions(context);
            long accountId = getUserId(context);
            EcCourseProgressProcessor courseProgressProcessor = new EcCourseProgressProcessor(context,
                    this);
        return courseProgressProcessor.loadCourseProgressFromCache(courseId, accountId);
    }

    /**
     * Picks the class-course or plain-course cache query on the shared instance, passing status,
     * page and pageSize unchanged.
     */
    public List<EcCourse> loadCoursesFromCache(Context context, EcConstants.ProgressStatus progressStatus,
                                               boolean isInAClass, int page, int pageSize) throws EcException {
        List<EcCourse> ecCourses = null;
        if (isInAClass) {
            ecCourses = getInstance().loadClassCoursesFromCache(context, progressStatus, page, pageSize);
        } else {
            ecCourses = getInstance().loadCoursesFromCache(context, progressStatus, page, pageSize);
        }
        return ecCourses;
    }

    /**
     * Cached courses paired with their progress, filtered by status and paged; account id from
     * preferences.
     */
    public List<EcCourse> loadCoursesFromCache(Context context, EcConstants.ProgressStatus progressStatus,
                                               int page, int pageSize) throws EcException {
        checkConditions(context);
        long accountId = getUserId(context);

        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);

        return processor.loadCoursesWithProgressFromCache(accountId, progressStatus, page, pageSize);
    }

    /**
     * Network form of the course listing, taking siteLanguage as well; no token is passed at this
     * layer, only the account id and paging values.
     */
    public List<EcCourse> loadCoursesMetadata(Context context, EcConstants.ProgressStatus progressStatus,
                                              String siteLanguage, int page, int pageSize) throws EcException {
        checkConditions(context);
        long accountId = getUserId(context);

        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);

        return processor.loadCoursesWithProgress(accountId, progressStatus, siteLanguage, page, pageSize);
    }

    /**
     * Routes to the class-course or plain-course network listing by isInAClass, passing the
     * remaining arguments through.
     */
    public List<EcCourse> loadCoursesMetadata(Context context, EcConstants.ProgressStatus progressStatus,
                                              String siteLanguage, boolean isInAClass, int page, int pageSize)
            throws EcException {
        List<EcCourse> courses = null;
        if (isInAClass) {
            courses = loadClassCoursesMetadata(context, progressStatus, siteLanguage, page, pageSize);
        } else {
            courses = loadCoursesMetadata(context, progressStatus, siteLanguage, page, pageSize);
        }
        return courses;
    }

    /**
     * Cached class courses with progress, filtered by status and paged under the preference
     * account id.
     */
    public List<EcCourse> loadClassCoursesFromCache(Context context, EcConstants.ProgressStatus progressStatus,
                                                    int page, int pageSize) throws EcException {
        checkConditions(context);
        long accountId = getUserId(context);

        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);

        return processor.loadClassCoursesWithProgressFromCache(accountId, progressStatus, page, pageSize);
    }

    /**
     * Network listing of class courses with progress; unlike the plain-course listing it also
     * hands the context to the processor.
     */
    public List<EcCourse> loadClassCoursesMetadata(Context context, EcConstants.ProgressStatus progressStatus,
                                                   String siteLanguage, int page, int pageSize) throws EcException {
        checkConditions(context);
        long accountId = getUserId(context);

        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);

        return processor.loadClassCoursesMetadataWithProgress(context, accountId, progressStatus, siteLanguage,
                page, pageSize);
    }

    /**
     * Asks for all cached class dialogs with this status in one call by using page 0 and the
     * largest int as the page size.
     */
    public List<EcDialog> loadClassDialogsMetadataFromCache(Context context, EcConstants.ProgressStatus progressStatus)
            throws EcException {
        return loadClassDialogsMetadataFromCache(context, progressStatus, 0, Integer.MAX_VALUE);
    }

    /**
     * Cached class dialogs for the preference account id, filtered by status and paged.
     */
    public List<EcDialog> loadClassDialogsMetadataFromCache(Context context, EcConstants.ProgressStatus progressStatus,
                                                            int page, int pageSize) throws EcException {
        checkConditions(context);
        long accountId = getUserId(context);

        EcClassDialogsProgressProcessor processor = new EcClassDialogsProgressProcessor(context, this);

        return processor.loadClassDialogsFromCache(accountId, progressStatus, page, pageSize);
    }

    /**
     * Network listing of class dialogs, taking siteLanguage and paging values; account id from
     * preferences.
     */
    public List<EcDialog> loadClassDialogsMetadata(Context context, EcConstants.ProgressStatus progressStatus,
                                                   String siteLanguage, int page, int pageSize) throws EcException {
        checkConditions(context);
        long accountId = getUserId(context);

        EcClassDialogsProgressProcessor processor = new EcClassDialogsProgressProcessor(context, this);

        return processor.loadClassDialogs(accountId, progressStatus, siteLanguage, page, pageSize);
    }

    /**
     * Asks the processor, with a token, whether the cached progress for this course and account is
     * current. Both outcomes are logged at info level under this class's simple name, and the
     * result decides between cache and network in loadCourseProgress.
     */
    private boolean hasUpdatedCacheForCourseProgress(Context context, long courseId, long accountId) throws EcException {
        boolean isCacheUpdated = false;
        EcCourseProgressProcessor ecCourseProgressProcessor =
                new EcCourseProgressProcessor(context, this);
        isCacheUpdated = ecCourseProgressProcessor.hasUpdatedCacheForCourseProgress(courseId, accountId,
                getToken(context));
        if (isCacheUpdated) {
            Log.i(EcProgressManager.class.getSimpleName(), "Cache is updated for course : " + courseId);
        } else {
            Log.i(EcProgressManager.class.getSimpleName(), "Cache is not updated for course : " + courseId);
        }
        return isCacheUpdated;
    }

    /**
     * Passes -1 as the course id to the full overload.
     */
    public EcDialogProgress computeDialogProgress(Context context, EcDialogProgress ecDialogProgress,
                                                  EcDialog ecDialog, boolean deep, boolean persist)
            throws EcException
    {
        return computeDialogProgress( context, ecDialogProgress, ecDialog, deep, persist, -1);
    }

    /**
     * Recomputes progress for one dialog. deep and persist go to the processor unchanged, and no
     * account id or login check is involved at this layer, only the guard with the dialog.
     */
    public EcDialogProgress computeDialogProgress(Context context, EcDialogProgress ecDialogProgress,
                                                  EcDialog ecDialog, boolean deep, boolean persist, long courseId)
            throws EcException {
        checkConditions(context, ecDialog);
        EcDialogProgressProcessor ecDialogProgressProcessor =
                new EcDialogProgressProcessor(context, this);
        return ecDialogProgressProcessor.computeDialogProgress(ecDialogProgress, ecDialog, deep, persist, courseId);
    }

    /**
     * Passes a null course unit id to the full overload.
     */
    public EcDialogProgress loadDialogProgress(Context context, EcDialog ecDialog)
            throws EcException {
        return loadDialogProgress(context, ecDialog, null);
    }

    /**
     * Loads progress for one dialog. With progress sync disabled in Config it reads the cache
     * only; otherwise it needs a login with a non-zero account id and tries the network before
     * falling back to the cache.
     */
    public EcDialogProgress loadDialogProgress(Context context, EcDialog ecDialog, Long courseUnitId)
            throws EcException {
        EcDialogProgress ecDialogProgress = null;
        EcDialogProgressProcessor ecDialogProgressProcessor =
                null;
        // This branch uses the progress-sync flag, not the login flag that loadDialogProgressMacro
        // uses, so the two methods can pick different sources under the same settings.
        if (Config.getDisableProgressSync(context)) {
            ecDialogProgress = loadDialogProgressFromCache(context, ecDialog);
        } else {
            checkConditions(context, ecDialog);
            EcLogin activeEcLogin = loadActiveLogin(context);
            // No login and a login with account id 0 both end in NO_ACTIVE_LOGIN.
            if (null == activeEcLogin || (null != activeEcLogin && activeEcLogin.getAccountId() == 0)) {
                throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. " +
                        "Please re-authenticate.");
            } else {
                long accountId = getUserId(context);
                loadDialogProgressFromCache(context, ecDialog);

                ecDialogProgressProcessor = new EcDialogProgressProcessor(context, this);

                try {
                    // Network request with the preference account id, a token and the optional
                    // course unit id.
                    ecDialogProgress = ecDialogProgressProcessor.loadDialogProgress(ecDialog, accountId,
                            getToken(context), courseUnitId);
                } catch (EcException ecexception) {
                    // Four codes drop back to the cache: OFFLINE, HTTP 304, HTTP 404 and an empty
                    // HTTP 200 body. For example, a 404 returns the cached progress for this
                    // dialog, while any other code is rethrown after the warning.
                    EcLogger.warn(getClass(), "Failed loading dialog progress from network.", ecexception);

                    if (ecexception.getCode() == EcException.Code.OFFLINE ||
                        ecexception.getCode() == EcException.Code.HTTP_304_NOT_MODIFIED ||
                        ecexception.getCode() == EcException.Code.HTTP_404_NOT_FOUND ||
                        ecexception.getCode() == EcException.Code.HTTP_200_BUT_EMPTY)
                    {
                        ecDialogProgress = ecDialogProgressProcessor.loadDialogProgressFromCache(ecDialog,
                                accountId);
                    } else {
                        throw ecexception;
                    }
                }
            }
        }
        return ecDialogProgress;
    }

    /**
     * Cache read of one dialog's progress under the preference account id; only the guard with the
     * dialog runs, and no login is required.
     */
    public EcDialogProgress loadDialogProgressFromCache(Context context, EcDialog ecDialog)
            throws EcException {
        checkConditions(context, ecDialog);
        EcDialogProgress ecDialogProgress = null;
        EcDialogProgressProcessor ecDialogProgressProcessor;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

        long accountId = getUserId(context);
            ecDialogProgressProcessor = new EcDialogProgressProcessor(context, this);
            ecDialogProgress = ecDialogProgressProcessor.loadDialogProgressFromCache(ecDialog, accountId);
        return ecDialogProgress;
    }

    /**
     * Records a watched line for the dialog's activity. The parameter is replaced by the
     * processor's result and that result is returned, so the caller gets whatever object the
     * processor produces. No login is required; the account id comes from preferences.
     */
    public EcWatchedLine updateWatchedLine(Context context, EcDialog ecDialog, EcActivity ecActivity,
                                           EcWatchedLine ecWatchedLine) throws EcException {
        checkConditions(context, ecDialog);

        EcDialogActivityProgressProcessor ecDialogActivityProgressProcessor = null;
        EcLogin activeEcLogin = loadActiveLogin(context);

        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }
        long accountId = getUserId(context);
            ecDialogActivityProgressProcessor = new EcDialogActivityProgressProcessor(context, this);
            ecWatchedLine = ecDialogActivityProgressProcessor.updateWatchedLine(context,
                    ecDialog, accountId, ecActivity, ecWatchedLine);
        return ecWatchedLine;
    }
    /**
     * Records a learned line together with its learned word through the activity processor,
     * returning the processor's line instead of the one passed in; the account id comes from
     * preferences.
     */
    public EcLearnedLine updateLearnedLine(Context context, EcDialog ecDialog, EcActivity ecActivity,
                                           EcLearnedLine ecLearnedLine, EcLearnedWord ecLearnedWord) throws EcException {
        checkConditions(context, ecDialog);
        EcDialogActivityProgressProcessor ecDialogActivityProgressProcessor = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

            long accountId = getUserId(context);
            ecDialogActivityProgressProcessor = new EcDialogActivityProgressProcessor(context, this);
            ecLearnedLine = ecDialogActivityProgressProcessor.updateLearnedLine(context,
                    ecDialog, accountId, ecActivity, ecLearnedLine, ecLearnedWord);
        return ecLearnedLine;
    }



    /**
     * Records a spoken line and its spoken words through the activity processor, returning the
     * processor's line; the account id comes from preferences and no login is required.
     */
    public EcSpokenLine updateSpokenLine(Context context, EcDialog ecDialog, EcActivity ecActivity,
                                         EcSpokenLine ecSpokenLine, List<EcSpokenWord> ecSpokenWords)
            throws EcException {
        checkConditions(context, ecDialog);
        EcLogin activeEcLogin = loadActiveLogin(context);
        EcDialogActivityProgressProcessor ecDialogActivityProgressProcessor = null;
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

            long accountId = getUserId(context);
            ecDialogActivityProgressProcessor = new EcDialogActivityProgressProcessor(context, this);
            ecSpokenLine = ecDialogActivityProgressProcessor.updateSpokenLine(context,
                    ecDialog, accountId, ecActivity, ecSpokenLine, ecSpokenWords);
        return ecSpokenLine;
    }

    /**
     * Progress of the dialog's watch activity.
     */
    public EcActivityProgress getDialogWatchActivityProgress(Context context, EcDialog ecDialog)
            throws EcException {
        return getDialogActivityProgress(context, ecDialog, EcConstants.ActivityType.DIALOG_WATCH);
    }

    /**
     * Progress of the dialog's learn activity.
     */
    public EcActivityProgress getDialogLearnActivityProgress(Context context, EcDialog ecDialog)
            throws EcException {
        return getDialogActivityProgress(context, ecDialog, EcConstants.ActivityType.DIALOG_LEARN);
    }

    /**
     * Progress of the dialog's speak activity.
     */
    public EcActivityProgress getDialogSpeakActivityProgress(Context context, EcDialog ecDialog)
            throws EcException {
        return getDialogActivityProgress(context, ecDialog, EcConstants.ActivityType.DIALOG_SPEAK);
    }

    /**
     * Shared body of the three activity getters: it runs the guard with the dialog, then asks the
     * processor for the given activity type under the preference account id.
     */
    private EcActivityProgress getDialogActivityProgress(Context context, EcDialog ecDialog,
                                                         EcConstants.ActivityType activityType) throws EcException {
        checkConditions(context, ecDialog);
        EcActivityProgress ecActivityProgress = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }
            long accountId = getUserId(context);
            EcActivityProgressProcessor ecActivityProgressProcessor = new EcActivityProgressProcessor
                    (context, this);
            ecActivityProgress = ecActivityProgressProcessor.getActivityProgress(ecDialog, accountId,
                    activityType);
        return ecActivityProgress;
    }

    /**
     * Counts completed dialogs for the preference account id. It runs no guard and declares no
     * EcException, so it can be called without the checks the other methods need.
     */
    public long countCompletedDialogs(Context context) {
        long completedCount = 0;

        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

        long accountId = getUserId(context);
        EcDialogProgressProcessor ecDialogProgressProcessor = new EcDialogProgressProcessor(context, this);
        completedCount = ecDialogProgressProcessor.countCompletedDialogs(accountId);
        return completedCount;
    }

    /**
     * Adds a paywall hit for this dialog and returns the list the processor hands back after
     * adding; the account id comes from preferences.
     */
    public List<EcDialogPaywallHit> addDialogPaywallHit(Context context, EcDialog ecDialog) throws EcException {
        List<EcDialogPaywallHit> ecDialogPaywallHits = null;

        checkConditions(context, ecDialog);

        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

            long accountId = getUserId(context);
            EcDialogPaywallHitProcessor ecDialogPaywallHitProcessor =
                    new EcDialogPaywallHitProcessor(context, this);
            ecDialogPaywallHits = ecDialogPaywallHitProcessor.addDialogPaywallHits(ecDialog, accountId);
        return ecDialogPaywallHits;
    }
    /**
     * Returns the stored paywall hits for the preference account id; only the context guard runs.
     */
    public List<EcDialogPaywallHit> getDialogPaywallHits(Context context) throws EcException {
        List<EcDialogPaywallHit> dialogPaywallHits = null;
        checkConditions(context);
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

            long accountId = getUserId(context);
            EcDialogPaywallHitProcessor ecDialogPaywallHitProcessor =
                    new EcDialogPaywallHitProcessor(context, this);
            dialogPaywallHits = ecDialogPaywallHitProcessor.getDialogPaywallHits(accountId);
        return dialogPaywallHits;
    }

    /**
     * Clears the paywall hits for the preference account id and returns the list the processor
     * produces.
     */
    public List<EcDialogPaywallHit> clearDialogPaywallHits(Context context) throws EcException {
        List<EcDialogPaywallHit> dialogPaywallHits = null;
        checkConditions(context);
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }
            long accountId = getUserId(context);
            EcDialogPaywallHitProcessor ecDialogPaywallHitProcessor =
                    new EcDialogPaywallHitProcessor(context, this);
            dialogPaywallHits = ecDialogPaywallHitProcessor.clearDialogPaywallHits(accountId);
        return dialogPaywallHits;
    }

    /**
     * Clears stored progress for one dialog and returns the processor's resulting progress object;
     * the account id comes from preferences.
     */
    public EcDialogProgress clearDialogProgress(Context context, EcDialog ecDialog) throws EcException {
        checkConditions(context, ecDialog);
        EcDialogProgress ecDialogProgress = null;
        EcDialogProgressProcessor ecDialogProgressProcessor = null;
        EcLogin activeEcLogin = loadActiveLogin(context);

       if (null != activeEcLogin) {
           long accountId = activeEcLogin.getAccountId();
       }

            long accountId = getUserId(context);
            ecDialogProgressProcessor = new EcDialogProgressProcessor(context, this);
            ecDialogProgress = ecDialogProgressProcessor.clearDialogProgress(ecDialog, accountId);
        return ecDialogProgress;
    }

    /**
     * Needs a login with a non-zero account id, then hands date, paging values and a token to the
     * processor's paged loadLaterCourseProgressMacroFromCache. The account id here is the login's,
     * not the preference value.
     */
    public List<EcCourseProgress> loadRecentCourseProgressMacroFromCache(Context context, Date date, int page,
                                                                         int pageSize) throws EcException {
        checkConditions(context);
        EcCourseProgressProcessor ecCourseProgressProcessor = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null == activeEcLogin || (null != activeEcLogin && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. " +
                    "Please re-authenticate.");
        } else {
            ecCourseProgressProcessor =
                    new EcCourseProgressProcessor(context, this);
            return ecCourseProgressProcessor.loadLaterCourseProgressMacroFromCache(context, date, page, pageSize,
                    getToken(context), activeEcLogin.getAccountId());
        }
    }

    /**
     * Returns one course progress entry chosen by the processor relative to fromDate, under the
     * login's account id; no login or account id 0 ends in NO_ACTIVE_LOGIN.
     */
    public EcCourseProgress loadLaterCourseProgressMacroFromCache(Context context, Date fromDate)
            throws EcException {
        checkConditions(context);
        EcCourseProgress courseProgress = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null == activeEcLogin || (null != activeEcLogin && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. " +
                    "Please re-authenticate.");
        } else {
            EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);
            courseProgress = processor.loadLaterCourseProgressMacroFromCache(context, fromDate, activeEcLogin
                    .getAccountId());
        }
        return courseProgress;
    }

    /**
     * Counterpart of loadLaterCourseProgressMacroFromCache using the processor's earlier lookup;
     * the same login rule applies and the login's account id is used.
     */
    public EcCourseProgress loadEarlierCourseProgressMacroFromCache(Context context, Date fromDate) throws EcException {
        checkConditions(context);

        EcCourseProgress courseProgress = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null == activeEcLogin || (null != activeEcLogin && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. " +
                    "Please re-authenticate.");
        } else {
            EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);
            courseProgress = processor.loadEarlierCourseProgressMacroFromCache(context, fromDate, activeEcLogin
                    .getAccountId());
        }
        return courseProgress;
    }

    /**
     * Requires a login with a non-zero account id, but the processor receives the preference
     * account id, not the login's.
     */
    public EcDialogProgress loadEarlierDialogProgressMacroFromCache(Context context, Date fromDate) throws EcException {
        checkConditions(context);

        EcDialogProgress dialogProgress = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null == activeEcLogin || (null != activeEcLogin && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. " +
                    "Please re-authenticate.");
        } else {
            long accountId = getUserId(context);
            EcDialogProgressMacroProcessor processor = new EcDialogProgressMacroProcessor(context, this);
            dialogProgress = processor.loadEarlierDialogProgressMacroFromCache(context, fromDate, accountId);
        }
        return dialogProgress;
    }

    /**
     * Network page of recent dialog progress from fromDate, sent with a token; the login must have
     * a non-zero account id, while the request uses the preference account id.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecent(Context context, Date fromDate,
                                                                int page, int pageSize) throws EcException {
        checkConditions(context);

        List<EcDialogProgress> dialogProgresses = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null == activeEcLogin || (null != activeEcLogin && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. " +
                    "Please re-authenticate.");
        } else {
            long accountId = getUserId(context);
            EcDialogProgressMacroProcessor processor = new EcDialogProgressMacroProcessor(context, this);
            dialogProgresses =  processor.loadDialogProgressMacroRecent(context, fromDate, accountId, page, pageSize, getToken(context));
        }
        return dialogProgresses;
    }
    /**
     * Dialog counterpart of the earlier lookup, again checking the login but passing the
     * preference account id.
     */
    public EcDialogProgress loadLaterDialogProgressMacroFromCache(Context context, Date fromDate) throws EcException {
        checkConditions(context);

        EcDialogProgress dialogProgress = null;
        EcLogin activeEcLogin = loadActiveLogin(context);
        if (null == activeEcLogin || (null != activeEcLogin && activeEcLogin.getAccountId() == 0)) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Expecting for non-anonymous active login. " +
                    "Please re-authenticate.");
        } else {
            long accountId = getUserId(context);
            EcDialogProgressMacroProcessor processor = new EcDialogProgressMacroProcessor(context, this);
            dialogProgress = processor.loadLaterDialogProgressMacroFromCache(context, fromDate, accountId);
        }
        return dialogProgress;
    }

    /**
     * Queues an event for later sending. The event is changed in place: its account id is set from
     * the active login before the processor stores it, so a built event needs no account of its
     * own.
     */
    public void queueEvent(Context context, EcEvent event) throws EcException {
        checkConditions(context);

        EcLogin ecLogin = loadActiveLogin(context);
        // No login and a login with account id 0 are both rejected before the event is touched.
        if (null == ecLogin || ecLogin.getAccountId() == 0) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Doesn't have active login or is anonymous.");
        } else {
            event.setAccountId(ecLogin.getAccountId());
            EcEventProcessor eventProcessor = new EcEventProcessor(context, this);
            eventProcessor.queueEvent(event);
        }
    }

    /**
     * Sends queued events and reports whether any were sent. With progress sync disabled it
     * returns false at once without the guard or a login lookup.
     */
    public boolean flushEvents(Context context) throws EcException {
        boolean eventsSent = false;
        if (Config.getDisableProgressSync(context)) {
            eventsSent = false;
        } else {
            checkConditions(context);
            EcLogin ecLogin = loadActiveLogin(context);
            EcEventProcessor ecEventProcessor = new EcEventProcessor(context, this);
            try {
                // Thanks to the short-circuit &&, a missing login gives false without calling the
                // processor. An EcException from sending is printed and swallowed, giving false;
                // one from the guard above, outside the try, still reaches the caller.
                eventsSent = null != ecLogin && ecEventProcessor.sendEvents(getToken(context), ecLogin.getAccountId(), true);
            } catch (EcException ex){
                //ignore this exception
                ex.printStackTrace();
            }
        }
        return eventsSent;
    }

    /**
     * Same sending path as flushEvents but without the progress-sync check, and it calls the
     * two-argument sendEvents instead of passing true as a third argument. Send failures are
     * printed and give false.
     */
    public boolean sendEvents(Context context) throws EcException {
        checkConditions(context);
        boolean eventsSent = false;
        EcLogin ecLogin = loadActiveLogin(context);
        EcEventProcessor ecEventProcessor = new EcEventProcessor(context, this);
        try {
            eventsSent = null != ecLogin && ecEventProcessor.sendEvents(getToken(context), ecLogin.getAccountId());
        } catch (EcException ex){
            //ignore this exception
            ex.printStackTrace();
        }
        return eventsSent;
    }

    /**
     * Builds a PENDING ViewedWord event tagged with the watch activity type. Like the other word
     * and activity factories it refuses to run when login is disabled in Config, and it reads the
     * account id from EcAccountManager's active login.
     */
    public static EcEvent createViewedWordEvent(Context context, EcWord ecWord, long activityId) throws JSONException,
            EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "ViewedWordEvent is dependent on active login. Current app " +
                    "settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        // One Date feeds both the event time and the session id, so both describe the same moment.
        String bsonTimestamp = createEventTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "ViewedWord");
        // getWordJSON can throw UNHANDLED for a word head id of 0, so no event is built for such a
        // word.
        jsonObject.put("word", getWordJSON(ecWord));

        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", EcConstants.ActivityType.DIALOG_WATCH.getValue());
        // The session id joins activity id, account id and epoch millis with no separator; for
        // example activity 12, account 345 and time 1000 give "123451000".
        jsonObject.put("activitySessionID", String.valueOf(activityId) + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }
    /**
     * Builds a PENDING LearnedWord event tagged with the learn activity type; payload fields and
     * session id are made as in createViewedWordEvent.
     */
    public static EcEvent createLearnedWordEvent(Context context, EcWord ecWord, long activityId) throws JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "LearnedWordEvent is dependent on active login. Current " +
                    "app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "LearnedWord");
        jsonObject.put("word", getWordJSON(ecWord));
        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", EcConstants.ActivityType.DIALOG_LEARN.getValue());
        jsonObject.put("activitySessionID", String.valueOf(activityId) +
				EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }
    /**
     * Builds a PENDING RecordedWord event carrying the correct flag and tagged with the speak
     * activity type.
     */
    public static EcEvent createRecordedWordEvent(Context context, boolean correct, EcWord ecWord, long activityId)
            throws
            JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "RecordedWordEvent is dependent on active login. Current " +
                    "app settings is set to disabled login.");
        }

        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "RecordedWord");
        jsonObject.put("correct", correct);
        jsonObject.put("word", getWordJSON(ecWord));
        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", EcConstants.ActivityType.DIALOG_SPEAK.getValue());
        jsonObject.put("activitySessionID", String.valueOf(activityId) +
				EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }

    /**
     * Builds a PENDING StudiedWord event; unlike the other word events, the activity type id is
     * taken from the caller instead of a fixed constant.
     */
    public static EcEvent createStudiedWordEvent(Context context, EcWord ecWord, long activityId, int activityTypeId)
            throws JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "StudiedWordEvent is dependent on active login. Current " +
                    "app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "StudiedWord");
        jsonObject.put("word", getWordJSON(ecWord));

        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", activityTypeId);
        jsonObject.put("activitySessionID", String.valueOf(activityId) +
				EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }

    /**
     * Builds a PENDING TypedWord event with the text the user typed and whether it was correct,
     * tagged with the learn activity type.
     */
    public static EcEvent createTypedWordEvent(Context context, EcWord ecWord, String typedWord, boolean correct,
                                               long activityId) throws JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "TypedWordEvent is dependent on active login. Current " +
                    "app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "TypedWord");
        // org.json drops a key when its value is null, so a null typed word is sent as an empty
        // string and the typedWord key stays in the payload.
        jsonObject.put("typedWord", typedWord == null ? "" : typedWord);
        jsonObject.put("correct", correct);
        jsonObject.put("word", getWordJSON(ecWord));
        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", EcConstants.ActivityType.DIALOG_LEARN.getValue());
        jsonObject.put("activitySessionID", String.valueOf(activityId) +
				EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }
    /**
     * Builds a PENDING start event whose type name depends on the activity's type id; a speak
     * activity also gets session fields.
     */
    public static EcEvent createStartActivityEvent(Context context, EcActivity ecActivity) throws JSONException,
            EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "StartActivityEvent is dependent on active login. " +
                    "Current app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date eventTimestamp = new Date();
        String bsonTimestamp = createEventTimeKey(eventTimestamp);
        String bsonSessionTimestamp = createSessionTimeKey(eventTimestamp);

        // The suffix is picked by type id; for example the learn type id gives
        // "StartActivityLearn", and an id matching none of the three leaves plain "StartActivity".
        String activityType = "StartActivity";
        if (ecActivity.getTypeId() == EcConstants.ActivityType.DIALOG_WATCH.getValue()) {
            activityType += "Watch";
        } else if (ecActivity.getTypeId() == EcConstants.ActivityType.DIALOG_LEARN.getValue()) {
            activityType += "Learn";
        } else if (ecActivity.getTypeId() == EcConstants.ActivityType.DIALOG_SPEAK.getValue()) {
            activityType += "Speak";
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", activityType);
        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", ecActivity.getActivityId());
        jsonObject.put("activityTypeID", ecActivity.getTypeId());
        // Starting with a string literal makes each + a string join, so the activity id, account
        // id and millis are concatenated instead of added.
        jsonObject.put("activitySessionID", "" + ecActivity.getActivityId() + EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + eventTimestamp.getTime());

        // Only speak activities get sessionTypeID 1 and a sessionTimeKey in the compact session
        // format.
        if (ecActivity.getTypeId() == EcConstants.ActivityType.DIALOG_SPEAK.getValue()) {
            jsonObject.put("sessionTypeID", 1);
            jsonObject.put("sessionTimeKey", bsonSessionTimestamp);
        }

        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }

    /**
     * Formats a moment as an ISO-style UTC string with milliseconds, such as a time of
     * 09:05:03.007 giving "...T09:05:03.007Z". The 'Z' is a quoted literal, not a zone pattern, so
     * setting the UTC zone is what makes that suffix true. A new formatter per call means no
     * SimpleDateFormat instance is shared between threads.
     */
    private static String createEventTimeKey(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(date);
    }

    /**
     * Formats the same moment as digits only, year through milliseconds in UTC; for example
     * 09:05:03.007 ends in "090503007".
     */
    private static String createSessionTimeKey(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(date);
    }

    /**
     * Builds a PENDING DialogLineWatch event for one line with the caller's progress, session type
     * and line count, tagged with the watch activity type.
     */
    public static EcEvent createDialogLineWatchEvent(Context context, long dialogLineId, double progress, int
            sessionTypeId, int lineCount, long activityId) throws JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "DialogLineWatchEvent is dependent on active login. " +
                    "Current app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);
        String bsonSessionTimestamp = createSessionTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "DialogLineWatch");
        jsonObject.put("dialogLineID", dialogLineId);
        jsonObject.put("progress", progress);
        jsonObject.put("sessionTypeID", sessionTypeId);
        // The line time key is this event's own creation time in the compact session format.
        jsonObject.put("sessionLineTimeKey", bsonSessionTimestamp);
        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("lineCount", lineCount);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", EcConstants.ActivityType.DIALOG_WATCH.getValue());
        jsonObject.put("activitySessionID", String.valueOf(activityId) +
                EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }

    /**
     * Builds a PENDING DialogLineSpeak event carrying the scoring results, points and error codes
     * for one spoken line, tagged with the speak activity type.
     */
    public static EcEvent createDialogLineSpeakEvent(Context context,
                                                     int pointsLine,
                                                     int pointsLineDelta,
                                                     int pointsTotal,
                                                     double score,
                                                     String grade,
                                                     int errorCode,
                                                     int rejectionCode,
                                                     String xmlURL,
                                                     long dialogLineId,
                                                     double progress,
                                                     int sessionTypeId,
                                                     int lineCount,
                                                     long activityId,
                                                     long sessionLineTimeKey) throws JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "DialogLineSpeakEvent is dependent on active login. " +
                    "Current app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);
        String bsonSessionTimestamp = createSessionTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "DialogLineSpeak");
        
        jsonObject.put("pointsLine", pointsLine);
        jsonObject.put("pointsLineDelta", pointsLineDelta);
        jsonObject.put("pointsTotal", pointsTotal);

        jsonObject.put("score", score);
        jsonObject.put("grade", grade);
        jsonObject.put("rejectionCode", rejectionCode);
        jsonObject.put("errorCode", errorCode);

        jsonObject.put("xmlURL", xmlURL);
        // The two keys differ in source: sessionTimeKey is the creation time in the compact
        // format, while sessionLineTimeKey is the caller's number written as a decimal string, for
        // example 1234 becoming "1234".
        jsonObject.put("sessionTimeKey", bsonSessionTimestamp);
        jsonObject.put("sessionLineTimeKey", Long.toString(sessionLineTimeKey));
        
        jsonObject.put("dialogLineID", dialogLineId);
        jsonObject.put("progress", progress);

        jsonObject.put("sessionTypeID", sessionTypeId);

        jsonObject.put("lineCount", lineCount);
        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", EcConstants.ActivityType.DIALOG_SPEAK.getValue());
        jsonObject.put("activitySessionID", String.valueOf(activityId) +
               EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }

    /**
     * Builds a PENDING CompleteActivityWatch event; correct and total are fixed at 0 and only the
     * time on task comes from the caller.
     */
    public static EcEvent createCompleteActivityWatchEvent(Context context, long timeOnTask, long activityId) throws
            JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "CompleteActivityWatchEvent is dependent on active " +
                    "login. Current app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "CompleteActivityWatch");
        jsonObject.put("correct", 0);
        jsonObject.put("total", 0);
        jsonObject.put("timeOnTask", timeOnTask);
        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", EcConstants.ActivityType.DIALOG_WATCH.getValue());
        jsonObject.put("activitySessionID", String.valueOf(activityId) +
				EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }

    /**
     * Builds a PENDING CompleteActivityLearn event with the caller's time on task and correct and
     * total counts.
     */
    public static EcEvent createCompleteActivityLearnEvent(Context context, long timeOnTask, long correct, long total
            , long activityId) throws
            JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "CompleteActivityLearnEvent is dependent on active login" +
                    ". Current app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "CompleteActivityLearn");
        jsonObject.put("timeOnTask", timeOnTask);
        jsonObject.put("correct", correct);
        jsonObject.put("total", total);
        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", EcConstants.ActivityType.DIALOG_LEARN.getValue());
        jsonObject.put("activitySessionID", String.valueOf(activityId) +
				EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }

    /**
     * Builds a PENDING CompleteActivitySpeak event adding grade and score to time on task and the
     * correct and total counts.
     */
    public static EcEvent createCompleteActivitySpeakEvent(Context context, String grade, double score, long
            timeOnTask, long correct, long total, long activityId) throws JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "CompleteActivitySpeakEvent is dependent on active " +
                    "login. Current app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "CompleteActivitySpeak");
        jsonObject.put("grade", grade);
        jsonObject.put("score", score);
        jsonObject.put("timeOnTask", timeOnTask);
        jsonObject.put("correct", correct);
        jsonObject.put("total", total);
        jsonObject.put("eventTime", bsonTimestamp);
        jsonObject.put("activityID", activityId);
        jsonObject.put("activityTypeID", EcConstants.ActivityType.DIALOG_SPEAK.getValue());
        jsonObject.put("activitySessionID", String.valueOf(activityId) +
				EcAccountManager.getInstance().getActiveLogin(context).getAccountId() + date.getTime());
        ecEvent.setPayload(jsonObject.toString());
        return ecEvent;
    }

    /**
     * Instance method, unlike the other factories, building a PENDING MyClassCounter event with
     * only class id and event time; it has no activity fields or session id and does not read the
     * active login.
     */
    public EcEvent createMyClassCounterEvent(Context context, long classId) throws JSONException, EcException {
        if (Config.getDisableLogin(context)) {
            throw new EcException(EcException.Code.ASSERT, "MyClassCounterEvent is dependent on active login. " +
                    "Current app settings is set to disabled login.");
        }
        EcEvent ecEvent = createEcEvent();
        Date date = new Date();
        String bsonTimestamp = createEventTimeKey(date);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "MyClassCounter");
        jsonObject.put("classID", classId);
        jsonObject.put("eventTime", bsonTimestamp);
        ecEvent.setPayload(jsonObject.toString());

        return ecEvent;
    }

    /**
     * Boxes each int into a list and wraps it as a JSONArray, keeping order; an empty array gives
     * an empty JSONArray. The array itself must not be null, since reading its length would throw
     * NullPointerException.
     */
    protected static JSONArray getClassIdsJsonArray(int[] classIds) {
        List<Integer> classIdList = new ArrayList<Integer>();
        if (classIds.length > 0) {
            for (int i = 0; i < classIds.length; i++) {
                classIdList.add(classIds[i]);
            }
        }

        return new JSONArray(classIdList);
    }

    /**
     * Same conversion as getClassIdsJsonArray, applied to class group ids.
     */
    protected static JSONArray getClassGroupJsonArray(int[] classGroupIds) {
        List<Integer> classGroupList = new ArrayList<Integer>();
        if (classGroupIds.length > 0) {
            for (int i = 0; i < classGroupIds.length; i++) {
                classGroupList.add(classGroupIds[i]);
            }
        }

        return new JSONArray(classGroupList);
    }

    /**
     * Sets only the PENDING status; each factory adds the payload, and queueEvent adds the account
     * id later.
     */
    private static EcEvent createEcEvent() {
        EcEvent ecEvent = new EcEvent();
        ecEvent.setStatus(EcConstants.EventStatus.PENDING.getValue());
        return ecEvent;
    }

    /**
     * Builds the word reference. An id that is null or -1 means absent and its key is left out, so a word with
     * every id absent gives an empty object. Only wordHeadID rejects 0; the other ids pass 0
     * through.
     */
    private static JSONObject getWordJSON(EcWord ecWord) throws JSONException, EcException {
        JSONObject wordJSON = new JSONObject();

        // The null test must come first, because comparing the value with -1 unboxes it and a null
        // would throw.
        if (ecWord.getWordHeadId() != null && ecWord.getWordHeadId() != -1) {
            // A wordHeadID of 0 is treated as invalid and rejected.
            if (ecWord.getWordHeadId() == 0) {
                throw new EcException(EcException.Code.UNHANDLED, "Received a 0 wordHeadID for " + ecWord
                        .getOrthography());
            }
            wordJSON.put("wordHeadID", ecWord.getWordHeadId());
        }
        if (ecWord.getWordRootId() != null && ecWord.getWordRootId() != -1) {
            wordJSON.put("wordRootID", ecWord.getWordRootId());
        }
        if (ecWord.getWordInstanceId() != null && ecWord.getWordInstanceId() != -1) {
            wordJSON.put("wordInstanceID", ecWord.getWordInstanceId());
        }
        if (ecWord.getWordRootDefinitionId() != null && ecWord.getWordRootDefinitionId() != -1) {
            wordJSON.put("wordRootDefinitionID", ecWord.getWordRootDefinitionId());
        }

        return wordJSON;
    }

    /**
     * Cached page of recent dialog progress for the preference account id. It runs no guard and
     * uses the plain dialog progress processor, not the macro processor used by the other recent
     * readers.
     */
    public List<EcDialogProgress> loadDialogProgressMacroRecentFromCache(Context context, int page, int pageSize) throws EcException
    {
        List<EcDialogProgress> ecDialogProgresses = null;
        EcLogin activeEcLogin = loadActiveLogin(context);

        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }

            long accountId = getUserId(context);
            EcDialogProgressProcessor dialogProgressProcessor =
                    new EcDialogProgressProcessor(context, this);
            ecDialogProgresses = dialogProgressProcessor.loadDialogProgressMacroRecentFromCache(context, accountId, page, pageSize);
        return ecDialogProgresses;
    }

    /**
     * Loads one activity's stored progress by activity id for the preference account id; no login
     * is required.
     */
    public EcActivityProgress loadActivityProgress(Context context, long activityId) throws EcException {
        checkConditions(context);

        EcActivityProgress activityProgress = null;
        EcLogin activeEcLogin = loadActiveLogin(context);

        if (null != activeEcLogin) {
            long accountId = activeEcLogin.getAccountId();
        }
            long accountId = getUserId(context);
            EcActivityProgressProcessor activityProgressProcessor =
                    new EcActivityProgressProcessor(context, this);
            activityProgress = activityProgressProcessor.loadActivityProgress(activityId, accountId);
        return  activityProgress;
    }

    /**
     * Marks a course's progress as touched for the login's account. Only a missing login is
     * rejected; a login with account id 0 passes, unlike the course loaders above.
     */
    public void touchCourseProgress(Context context, long courseId) throws EcException {
        checkConditions(context);
        EcCourseProgressProcessor processor = new EcCourseProgressProcessor(context, this);
        EcLogin ecLogin = loadActiveLogin(context);
        if (null == ecLogin) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "Doesn't have active login.");
        }
        long accountId = ecLogin.getAccountId();
        processor.touchCourseProgress(courseId, accountId);
    }

    /**
     * Hands the speak result to the XML result processor, which produces a new spoken line for the
     * dialog from the given one; no login or account id is involved.
     */
    public EcSpokenLine processSpeakResultXml(Context context, EcDialog dialog, EcSpokenLine spokenLine,
                                              SpeakResult speakResult) throws EcException {
        checkConditions(context);

        EcXmlResultProcessor xmlResultProcessor = new EcXmlResultProcessor(context, this);
        EcSpokenLine newSpokenLine = xmlResultProcessor.processXml(dialog, spokenLine, speakResult);

        return newSpokenLine;
    }
}
