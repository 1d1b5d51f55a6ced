/*
 * Gathers the dialogs linked to the account's class courses, either from the local databases or
 * after refreshing the courses and dialog metadata from the server, and returns one page of them.
 * Both public methods share the same pipeline: collect class courses through
 * EcCourseProgressProcessor, turn their stored course-dialog matches into unique dialog ids, load
 * the dialogs, keep those whose stored dialog progress has the requested status, then cut the page
 * in memory. Paging is applied only after status filtering, so page numbers count matching
 * dialogs, not courses.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcCourseDialogMatch;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The dialogs of the courses the account's class set, narrowed to a progress status.
 */
public class EcClassDialogsProgressProcessor extends EcBaseProcessor {

    public EcClassDialogsProgressProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /** The stored class dialogs with the status, a page of them; dialogs not stored are left out. */
    public List<EcDialog> loadClassDialogsFromCache(long accountId, EcConstants.ProgressStatus progressStatus, int page,
                                                    int pageSize) {
        // All class courses are taken unfiltered and unpaged (null status, page 0,
        // Integer.MAX_VALUE), because the status and paging here apply to dialogs rather than
        // courses.
        List<EcCourse> courses = new EcCourseProgressProcessor(context, ecBaseManager)
                .loadClassCoursesWithProgressFromCache(accountId, null, 0, Integer.MAX_VALUE);
        List<EcDialog> dialogs = new ArrayList<EcDialog>();
        for (Long dialogId : dialogIds(courses)) {
            EcDialog dialog = ecContentDb.loadDialog(dialogId);
            if (dialog != null) {
                dialogs.add(dialog);
            }
        }
        return page(filter(dialogs, accountId, progressStatus), page, pageSize);
    }

    /** The class courses and the metadata of their dialogs from the server, then as from the cache. */
    public List<EcDialog> loadClassDialogs(long accountId, EcConstants.ProgressStatus progressStatus, String siteLanguage,
                                           int page, int pageSize) throws EcException {
        // This call also stores the returned courses and their dialog matches in ecContentDb,
        // which dialogIds then reads back.
        List<EcCourse> courses = new EcCourseProgressProcessor(context, ecBaseManager)
                .loadClassCoursesMetadataWithProgress(context, accountId, null, siteLanguage, 0, Integer.MAX_VALUE);
        List<Long> ids = new ArrayList<Long>(dialogIds(courses));
        // An empty id list skips the metadata request entirely and yields an empty page.
        List<EcDialog> dialogs = ids.isEmpty() ? new ArrayList<EcDialog>()
                : new EcLoadDialogProcessor(context, ecBaseManager)
                .loadDialogsMetadata(context, ids, ecBaseManager.getToken(context), siteLanguage);
        return page(filter(dialogs, accountId, progressStatus), page, pageSize);
    }

    /**
     * Reads the stored matches of each course in the given order; the LinkedHashSet drops a dialog
     * shared by several courses while keeping first-seen order.
     */
    private Set<Long> dialogIds(List<EcCourse> courses) {
        Set<Long> ids = new LinkedHashSet<Long>();
        for (EcCourse course : courses) {
            for (EcCourseDialogMatch match : ecContentDb.loadCourseDialogMatches(course.getCourseId())) {
                ids.add(match.getDialogId());
            }
        }
        return ids;
    }

    private List<EcDialog> filter(List<EcDialog> dialogs, long accountId, EcConstants.ProgressStatus progressStatus) {
        // A null status means no filtering, and the same list instance is returned.
        if (progressStatus == null) {
            return dialogs;
        }
        List<EcDialog> matching = new ArrayList<EcDialog>();
        for (EcDialog dialog : dialogs) {
            EcDialogProgress progress = ecProgressDb.loadDialogProgress(accountId, dialog.getDialogId());
            // A missing progress row or a null status counts as NOT_STARTED, so dialogs never
            // opened match a NOT_STARTED filter.
            int status = progress == null || progress.getProgressStatus() == null
                    ? EcConstants.ProgressStatus.NOT_STARTED.getValue() : progress.getProgressStatus();
            if (status == progressStatus.getValue()) {
                matching.add(dialog);
            }
        }
        return matching;
    }

    private static List<EcDialog> page(List<EcDialog> dialogs, int page, int pageSize) {
        // The arithmetic is done in long so page * pageSize cannot overflow int, and both ends are
        // clamped to the size; with 5 dialogs and pageSize 3, page 1 gives from 3, to 5 (two
        // items), and page 2 gives from 5, to 5 (empty).
        long from = Math.min((long) page * pageSize, dialogs.size());
        long to = Math.min(from + pageSize, dialogs.size());
        // The copy returns an independent list rather than a subList view of the filtered list.
        return new ArrayList<EcDialog>(dialogs.subList((int) from, (int) to));
    }
}
