package com.galteren.android.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galteren.android.core.data.db.EcContentDb;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.processor.EcLicenseKeyProcessor;

import java.util.List;

import org.scribe.model.Token;

/**
 * Base of the core's managers: holds the application context and gives the managers the active
 * login and the token that signs their requests.
 */
public abstract class EcBaseManager {

    /** The shell's preferences file and key that hold the signed-in user's id (0 for none). */
    static final String SHELL_USER_FILE = "userinfo";
    static final String SHELL_USER_ID = "userId";

    private Context context;

    /** Keeps the application context; the session manager is set up with it too. */
    public void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
        EcSessionManager.getInstance().init(this.context);
    }

    public Context getContext() {
        return context;
    }

    /** The store licence key of this app as the core's server holds it; null when it has none. */
    public String loadApplicationLicenseKey(Context context) throws EcException {
        checkConditions(context);
        return new EcLicenseKeyProcessor(context, this).loadApplicationLicenseKey(getToken(context));
    }

    /** A manager not yet set up (or set up for another application) is set up with this context. */
    protected void checkConditions(Context context) throws EcException {
        if (context == null) {
            throw new EcException(EcException.Code.ASSERT, "A context is required.");
        }
        Context applicationContext = context.getApplicationContext();
        if (this.context == null || (applicationContext != null && this.context != applicationContext)) {
            init(context);
        }
    }

    protected void checkConditions(Context context, EcDialog ecDialog) throws EcException {
        checkConditions(context);
        if (ecDialog == null) {
            throw new EcException(EcException.Code.ASSERT, "A dialog is required.");
        }
    }

    protected void checkConditions(Context context, List<EcDialog> ecDialogs) throws EcException {
        checkConditions(context);
        if (ecDialogs == null) {
            throw new EcException(EcException.Code.ASSERT, "A list of dialogs is required.");
        }
    }

    /** The login requests are signed with, or null when this device has none yet. */
    public EcLogin loadActiveLogin(Context context) {
        return EcContentDb.getInstance(context).loadActiveLogin();
    }

    /**
     * The token of the active login. A new login is made first when there is none, when the
     * server refused the last token, or when the shell's signed-in user is not the login's
     * account: an account login for a signed-in user, an anonymous one otherwise.
     */
    public Token getToken(Context context) throws EcException {
        checkConditions(context);
        EcLogin login = loadActiveLogin(context);
        long userId = loadShellUserId(context);
        EcSessionManager.TOKEN_STATE tokenState = EcSessionManager.getInstance().getTokenState();
        if (login == null || login.getAccessToken() == null || login.getAccountId() != userId
                || tokenState == EcSessionManager.TOKEN_STATE.EXPIRED
                || tokenState == EcSessionManager.TOKEN_STATE.INVALID) {
            login = EcAccountManager.getInstance().login(context, userId);
        }
        return new Token(login.getAccessToken(), login.getAccessSecret());
    }

    /** The id of the user signed in to the app's shell, 0 when nobody is. */
    static long loadShellUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHELL_USER_FILE, Context.MODE_PRIVATE);
        return sp.getLong(SHELL_USER_ID, 0);
    }
}
