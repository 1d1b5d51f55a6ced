package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.processor.EcLoadDialogProcessor;
import com.galteren.android.core.util.Config;

import java.util.List;
import java.util.Locale;

/**
 * Dialog content: loads a dialog with its lines, words and activities from the content
 * database, or from the server when the stored one is missing or stale.
 */
public class EcContentManager extends EcBaseManager {

    private static EcContentManager instance;

    private EcContentManager() {
    }

    public static synchronized EcContentManager getInstance() {
        if (instance == null) {
            instance = new EcContentManager();
        }
        return instance;
    }

    /** A null or empty language means the app's site language, or the device's when that is unset. */
    public EcDialog loadDialog(Context context, long dialogId, String siteLanguage) throws EcException {
        checkConditions(context);
        String language = resolveLanguage(context, siteLanguage);
        return new EcLoadDialogProcessor(context, this).loadDialog(dialogId, language, getToken(context));
    }

    public EcDialog loadDialogMetadata(Context context, long dialogId, String siteLanguage) throws EcException {
        checkConditions(context);
        String language = resolveLanguage(context, siteLanguage);
        return new EcLoadDialogProcessor(context, this).loadDialogMetadata(dialogId, language, getToken(context));
    }

    public List<EcDialog> loadDialogsMetadata(Context context, List<Long> dialogIds, String siteLanguage)
            throws EcException {
        checkConditions(context);
        String language = resolveLanguage(context, siteLanguage);
        return new EcLoadDialogProcessor(context, this).loadDialogsMetadata(context, dialogIds, getToken(context),
                language);
    }

    /** Null when the dialog is not stored. */
    public EcDialog loadDialogFromCache(Context context, long dialogId) throws EcException {
        checkConditions(context);
        return new EcLoadDialogProcessor(context, this).loadDialogFromCache(dialogId);
    }

    public EcDialog loadDialogFromCacheUsingActivityId(Context context, long activityId) throws EcException {
        checkConditions(context);
        return new EcLoadDialogProcessor(context, this).loadDialogFromCacheUsingActivityId(activityId);
    }

    /** The language content is loaded in: the given one, else the app's site language, else the device's. */
    public static String resolveLanguage(Context context, String siteLanguage) {
        String language = siteLanguage;
        if (language == null || language.isEmpty()) {
            language = Config.getSiteLanguage(context);
        }
        if (language == null || language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }
}
