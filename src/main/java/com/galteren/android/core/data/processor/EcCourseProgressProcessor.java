/*
 * Fetches courses and the account's course progress from the server through ecBridgeService,
 * writes them into the content and progress databases, and answers the same kinds of queries from
 * those databases alone. Every course answer from the server passes through persistCourses, which
 * stores each course with its dialog matches in one content transaction. It then hands the
 * progress objects nested in the answer to persistCourseProgresses, which merges them into
 * existing rows in a progress transaction. Cache reads filter courses by status in memory and page
 * after filtering, while server reads send page parameters to the server. Progress rows are looked
 * up by account and course id throughout.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcCourseDao;
import com.galteren.android.core.data.db.content.EcCourseDialogMatch;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.data.db.progress.EcCourseProgressDao;
import com.galteren.android.core.util.DateHelper;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.dao.query.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Courses (units of dialogs, some set by the account's class) and the account's progress in
 * them, from the server or from the databases.
 */
public class EcCourseProgressProcessor extends EcBaseProcessor {

    public EcCourseProgressProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /**
     * FROM_DATE is only sent when fromDate is given; the returned rows are the merged, stored
     * rows, not the raw server objects.
     */
    public List<EcCourseProgress> loadRecentCourseProgressMacro(Context context, Date fromDate, int page, int pageSize,
                                                                Token token, long accountId) throws EcException {
        Map<EcConstants.QueryParamKey, String> params = pageParams(accountId, page, pageSize);
        if (fromDate != null) {
            params.put(EcConstants.QueryParamKey.FROM_DATE, DateHelper.getInstance().formatApiDate(fromDate));
        }
        return persistCourseProgresses(ecBridgeService.getRecentCoursesProgress(context, params, token), accountId);
    }

    /**
     * The ids go to the server as one comma-separated string built by join; an empty list sends an
     * empty string.
     */
    public List<EcCourseProgress> loadCoursesProgress(List<Long> courseIds, Token token, long accountId)
            throws EcException {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        params.put(EcConstants.QueryParamKey.COURSE_IDS, join(courseIds));
        params.put(EcConstants.QueryParamKey.ACCOUNT_ID, String.valueOf(accountId));
        return persistCourseProgresses(ecBridgeService.getCoursesProgress(context, params, token), accountId);
    }

    public Map<Long, EcCourseProgress> loadCoursesProgressMap(List<Long> courseIds, Token token, long accountId)
            throws EcException {
        // Keyed by course id in server answer order; if two rows share a course id, the later
        // value wins but keeps the first one's position.
        Map<Long, EcCourseProgress> map = new LinkedHashMap<Long, EcCourseProgress>();
        for (EcCourseProgress progress : loadCoursesProgress(courseIds, token, accountId)) {
            map.put(progress.getCourseId(), progress);
        }
        return map;
    }

    public Map<Long, EcCourseProgress> loadCoursesProgressMapFromCache(List<Long> courseIds, long accountId) {
        // Courses with no stored progress are left out of the map rather than mapped to null.
        Map<Long, EcCourseProgress> map = new LinkedHashMap<Long, EcCourseProgress>();
        for (Long courseId : courseIds) {
            EcCourseProgress progress = ecProgressDb.loadCourseProgress(accountId, courseId);
            if (progress != null) {
                map.put(courseId, progress);
            }
        }
        return map;
    }

    /** Null when the server has no progress of the account in the course. */
    public EcCourseProgress loadCourseProgress(long courseId, Token token, long accountId) throws EcException {
        List<Long> ids = new ArrayList<Long>();
        ids.add(courseId);
        // A single-id request is made, and only the first returned row is used.
        List<EcCourseProgress> progresses = loadCoursesProgress(ids, token, accountId);
        return progresses.isEmpty() ? null : progresses.get(0);
    }

    public EcCourseProgress loadCourseProgressFromCache(long courseId, long accountId) {
        return ecProgressDb.loadCourseProgress(accountId, courseId);
    }

    public List<EcCourse> loadCoursesWithProgressFromCache(long accountId, EcConstants.ProgressStatus progressStatus,
                                                           int page, int pageSize) {
        // All stored courses ordered by id, then filtered by status and paged after filtering.
        return filter(ecContentDb.getDaoSession().getEcCourseDao().queryBuilder()
                .orderAsc(EcCourseDao.Properties.CourseId).list(), accountId, progressStatus, page, pageSize);
    }

    public List<EcCourse> loadCoursesWithProgress(long accountId, EcConstants.ProgressStatus progressStatus,
                                                  String siteLanguage, int page, int pageSize) throws EcException {
        Map<EcConstants.QueryParamKey, String> params = pageParams(accountId, page, pageSize);
        params.put(EcConstants.QueryParamKey.SITE_LANGUAGE, siteLanguage);
        if (progressStatus != null) {
            // The status goes to the server as its int value; unlike the class-courses method, the
            // answer is not filtered again locally.
            params.put(EcConstants.QueryParamKey.PROGRESS_STATUS, String.valueOf(progressStatus.getValue()));
        }
        return persistCourses(ecBridgeService.getCourses(context, params, token()), accountId, siteLanguage);
    }

    public List<EcCourse> loadClassCoursesWithProgressFromCache(long accountId, EcConstants.ProgressStatus progressStatus,
                                                                int page, int pageSize) {
        // Class courses are the stored ones with a non-null class id, which persistCourses sets
        // from the optional "classID" field.
        return filter(ecContentDb.getDaoSession().getEcCourseDao().queryBuilder()
                .where(EcCourseDao.Properties.ClassId.isNotNull())
                .orderAsc(EcCourseDao.Properties.CourseId).list(), accountId, progressStatus, page, pageSize);
    }

    public List<EcCourse> loadClassCoursesMetadataWithProgress(Context context, long accountId,
                                                               EcConstants.ProgressStatus progressStatus,
                                                               String siteLanguage, int page, int pageSize)
            throws EcException {
        Map<EcConstants.QueryParamKey, String> params = pageParams(accountId, page, pageSize);
        params.put(EcConstants.QueryParamKey.SITE_LANGUAGE, siteLanguage);
        // The page parameters go to the server, and the local status filter then runs over that
        // one page without further paging, so a page can hold fewer than pageSize courses.
        List<EcCourse> courses = persistCourses(ecBridgeService.getClassCourses(context, params, token()), accountId,
                siteLanguage);
        return filter(courses, accountId, progressStatus, 0, Integer.MAX_VALUE);
    }

    /** True when the stored course progress is as new as the server's. */
    public boolean hasUpdatedCacheForCourseProgress(long courseId, long accountId, Token token) throws EcException {
        EcCourseProgress stored = ecProgressDb.loadCourseProgress(accountId, courseId);
        // A stored row without a fetch timestamp counts as stale, and the server is not asked.
        if (stored == null || stored.getTimeFetchTimestamp() == null) {
            return false;
        }
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        params.put(EcConstants.QueryParamKey.COURSE_IDS, String.valueOf(courseId));
        params.put(EcConstants.QueryParamKey.ACCOUNT_ID, String.valueOf(accountId));
        JSONArray server = ecBridgeService.getCoursesProgress(context, params, token);
        // An empty server answer is treated as nothing newer on the server.
        if (server.length() == 0) {
            return true;
        }
        Long modified = JsonUtil.optLong(server.optJSONObject(0), "timeModified", null);
        // The server's timeModified is compared with the local fetch time, not the local
        // timeModified; a missing server time counts as up to date. With a fetch at 1000, a server
        // time of 900 gives true and 1100 gives false.
        return modified == null || modified <= stored.getTimeFetchTimestamp();
    }

    /** A page of the account's course progress changed after the date, newest first. */
    public List<EcCourseProgress> loadLaterCourseProgressMacroFromCache(Context context, Date date, int page,
                                                                        int pageSize, Token token, long accountId) {
        // The date must not be null, because getTime is called on it; gt excludes a row modified
        // exactly at that time, and the offset page * pageSize is computed in int.
        return ecProgressDb.getDaoSession().getEcCourseProgressDao().queryBuilder()
                .where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                        EcCourseProgressDao.Properties.TimeModified.gt(date.getTime()))
                .orderDesc(EcCourseProgressDao.Properties.TimeModified)
                .offset(page * pageSize).limit(pageSize).list();
    }

    public EcCourseProgress loadLaterCourseProgressMacroFromCache(Context context, Date date, long accountId) {
        // Ascending order with limit 1 picks the row modified soonest after the date, or null when
        // none is later.
        List<EcCourseProgress> found = ecProgressDb.getDaoSession().getEcCourseProgressDao().queryBuilder()
                .where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                        EcCourseProgressDao.Properties.TimeModified.gt(date.getTime()))
                .orderAsc(EcCourseProgressDao.Properties.TimeModified).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    public EcCourseProgress loadEarlierCourseProgressMacroFromCache(Context context, Date date, long accountId) {
        // Descending order with limit 1 picks the row modified latest before the date, or null.
        List<EcCourseProgress> found = ecProgressDb.getDaoSession().getEcCourseProgressDao().queryBuilder()
                .where(EcCourseProgressDao.Properties.AccountId.eq(accountId),
                        EcCourseProgressDao.Properties.TimeModified.lt(date.getTime()))
                .orderDesc(EcCourseProgressDao.Properties.TimeModified).limit(1).list();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Marks the course as just studied, so it comes first among the recent ones. */
    public void touchCourseProgress(final long courseId, final long accountId) throws EcException {
        // The read and the write run in one progress transaction. A new row starts at progress 0
        // with status STARTED, while an existing row keeps its progress and status and only gets a
        // new timeModified.
        ecProgressDb.callInTx(new Callable<EcCourseProgress>() {
            @Override
            public EcCourseProgress call() {
                EcCourseProgress progress = ecProgressDb.loadCourseProgress(accountId, courseId);
                if (progress == null) {
                    progress = new EcCourseProgress();
                    progress.setAccountId(accountId);
                    progress.setCourseId(courseId);
                    progress.setProgress(0.0);
                    progress.setProgressStatus(EcConstants.ProgressStatus.STARTED.getValue());
                }
                progress.setTimeModified(System.currentTimeMillis());
                return ecProgressDb.insertOrReplaceCourseProgress(progress);
            }
        });
    }

    private Token token() throws EcException {
        // The token is fetched from ecBaseManager on every call and is not kept.
        return ecBaseManager.getToken(context);
    }

    private List<EcCourse> filter(List<EcCourse> courses, long accountId, EcConstants.ProgressStatus progressStatus,
                                  int page, int pageSize) {
        List<EcCourse> matching = new ArrayList<EcCourse>();
        for (EcCourse course : courses) {
            EcCourseProgress progress = ecProgressDb.loadCourseProgress(accountId, course.getCourseId());
            // Same rule as the dialog filter: a missing row or a null status counts as
            // NOT_STARTED, and a null requested status keeps every course.
            int status = progress == null || progress.getProgressStatus() == null
                    ? EcConstants.ProgressStatus.NOT_STARTED.getValue() : progress.getProgressStatus();
            if (progressStatus == null || status == progressStatus.getValue()) {
                matching.add(course);
            }
        }
        // Clamped long arithmetic as in dialog paging: a page past the end returns an empty list,
        // not an exception.
        long from = Math.min((long) page * pageSize, matching.size());
        long to = Math.min(from + pageSize, matching.size());
        return new ArrayList<EcCourse>(matching.subList((int) from, (int) to));
    }

    /** Stores the courses of a courses answer with their dialogs and the account's progress. */
    private List<EcCourse> persistCourses(final JSONArray coursesJson, final long accountId, final String language)
            throws EcException {
        // Course rows and matches are written in one content transaction; progress is written
        // afterwards in a separate progress transaction, so if that step fails the courses are
        // already stored.
        List<EcCourse> courses = ecContentDb.callInTx(new Callable<List<EcCourse>>() {
            @Override
            public List<EcCourse> call() throws Exception {
                List<EcCourse> courses = new ArrayList<EcCourse>();
                for (int i = 0; i < coursesJson.length(); i++) {
                    JSONObject json = coursesJson.getJSONObject(i);
                    // A missing courseID, or later a missing dialogID, makes getLong throw, which
                    // fails the whole call.
                    long courseId = json.getLong("courseID");
                    EcCourse course = new EcCourse(courseId);
                    course.setTitle(JsonUtil.optString(json, "title", null));
                    course.setDescription(JsonUtil.optString(json, "description", null));
                    course.setThumbnailUrl(JsonUtil.optString(json, "thumbnailURL", null));
                    course.setLanguage(language);
                    // An absent classID stores null, which keeps the course out of the
                    // class-course queries.
                    course.setClassId(JsonUtil.optLong(json, "classID", null));
                    course.setTimeFetchTimestamp(System.currentTimeMillis());
                    List<EcCourseDialogMatch> matches = new ArrayList<EcCourseDialogMatch>();
                    JSONArray units = json.optJSONArray("units");
                    // Missing "units" or "dialogs" arrays are treated as empty, giving a course
                    // with zero matches.
                    for (int u = 0; units != null && u < units.length(); u++) {
                        JSONObject unit = units.getJSONObject(u);
                        JSONArray dialogs = unit.optJSONArray("dialogs");
                        for (int d = 0; dialogs != null && d < dialogs.length(); d++) {
                            JSONObject dialog = dialogs.getJSONObject(d);
                            EcCourseDialogMatch match = new EcCourseDialogMatch();
                            match.setCourseId(courseId);
                            match.setCourseUnitId(JsonUtil.optLong(unit, "courseUnitID", null));
                            match.setDialogId(dialog.getLong("dialogID"));
                            // The sequence runs across all units of the course, starting at 1, not
                            // per unit: a unit with two dialogs followed by a unit with one gives
                            // sequences 1, 2 and 3.
                            match.setSequence(matches.size() + 1);
                            // The watch, learn and speak flags default to true when absent.
                            match.setWatch(JsonUtil.optBoolean(dialog, "watch", true));
                            match.setLearn(JsonUtil.optBoolean(dialog, "learn", true));
                            match.setSpeak(JsonUtil.optBoolean(dialog, "speak", true));
                            matches.add(match);
                        }
                    }
                    // The dialog count is the total number of matches across all units.
                    course.setDialogCount(matches.size());
                    ecContentDb.insertOrReplaceCourse(course);
                    ecContentDb.replaceCourseDialogMatches(courseId, matches);
                    courses.add(course);
                }
                return courses;
            }
        });
        JSONArray progresses = new JSONArray();
        for (int i = 0; i < coursesJson.length(); i++) {
            // Only courses carrying a nested "progress" object contribute, and that object must
            // hold its own courseID; courses without one leave their stored progress untouched.
            JSONObject progress = coursesJson.optJSONObject(i).optJSONObject("progress");
            if (progress != null) {
                progresses.put(progress);
            }
        }
        // The stored progress rows are not returned; callers get the courses and read progress
        // separately.
        persistCourseProgresses(progresses, accountId);
        return courses;
    }

    private List<EcCourseProgress> persistCourseProgresses(final JSONArray progressJson, final long accountId)
            throws EcException {
        return ecProgressDb.callInTx(new Callable<List<EcCourseProgress>>() {
            @Override
            public List<EcCourseProgress> call() throws Exception {
                List<EcCourseProgress> progresses = new ArrayList<EcCourseProgress>();
                for (int i = 0; i < progressJson.length(); i++) {
                    JSONObject json = progressJson.getJSONObject(i);
                    long courseId = json.getLong("courseID");
                    // An existing row is updated in place, so its stored status and timeModified
                    // take part in the merge below.
                    EcCourseProgress progress = ecProgressDb.loadCourseProgress(accountId, courseId);
                    if (progress == null) {
                        progress = new EcCourseProgress();
                        progress.setAccountId(accountId);
                        progress.setCourseId(courseId);
                    }
                    progress.setProgress(JsonUtil.optDouble(json, "progress", 0.0));
                    // The stored status and the server status are combined through
                    // EcProgressStore.higher rather than overwritten.
                    progress.setProgressStatus(EcProgressStore.higher(progress.getProgressStatus(),
                            JsonUtil.optInt(json, "progressStatus", null)));
                    // Absent counts overwrite stored ones with null, and absent progress becomes
                    // 0.0.
                    progress.setCompletedDialogs(JsonUtil.optInt(json, "completedDialogs", null));
                    progress.setTotalDialogs(JsonUtil.optInt(json, "totalDialogs", null));
                    Long modified = JsonUtil.optLong(json, "timeModified", null);
                    // timeModified only moves forward: it is set when none is stored or when the
                    // server value is newer, and falls back to now when both are missing. With 500
                    // stored, a server value of 400 leaves 500, while 600 sets 600.
                    if (progress.getTimeModified() == null || (modified != null && modified > progress.getTimeModified())) {
                        progress.setTimeModified(modified != null ? modified : System.currentTimeMillis());
                    }
                    // The fetch timestamp is refreshed on every merge;
                    // hasUpdatedCacheForCourseProgress compares the server's timeModified against
                    // it.
                    progress.setTimeFetchTimestamp(System.currentTimeMillis());
                    // The row returned by insertOrReplaceCourseProgress is what gets collected.
                    progresses.add(ecProgressDb.insertOrReplaceCourseProgress(progress));
                }
                return progresses;
            }
        });
    }

    /**
     * Shared query parameters for paged server calls; callers add their own keys to the returned
     * mutable map.
     */
    private static Map<EcConstants.QueryParamKey, String> pageParams(long accountId, int page, int pageSize) {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        params.put(EcConstants.QueryParamKey.ACCOUNT_ID, String.valueOf(accountId));
        params.put(EcConstants.QueryParamKey.PAGE, String.valueOf(page));
        params.put(EcConstants.QueryParamKey.PAGE_SIZE, String.valueOf(pageSize));
        return params;
    }

    /**
     * Ids are joined with commas and no spaces, so [3, 7] gives "3,7", an empty list gives "", and
     * a null element is appended as "null".
     */
    static String join(List<Long> ids) {
        StringBuilder joined = new StringBuilder();
        for (Long id : ids) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(id);
        }
        return joined.toString();
    }
}
