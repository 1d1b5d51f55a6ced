package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.processor.EcAccountProcessor;
import com.galteren.android.core.data.processor.EcLoginAccountProcessor;
import com.galteren.android.core.data.processor.EcLoginAnonymousProcessor;

/**
 * The core's logins and its account: the active login, signing in (anonymously, or for the
 * user signed in to the shell) and refreshing the account with the roles it holds.
 */
public class EcAccountManager extends EcBaseManager {

    private static EcAccountManager instance;

    private EcAccountManager() {
    }

    public static synchronized EcAccountManager getInstance() {
        if (instance == null) {
            instance = new EcAccountManager();
        }
        return instance;
    }

    /** The active login, or null when this device has not signed in yet. */
    public EcLogin getActiveLogin(Context context) {
        return loadActiveLogin(context);
    }

    /**
     * Signs in anew: for the account when accountId is not 0, anonymously otherwise. The token
     * state is VALIDATING meanwhile and VALID after; a failure leaves the state as it was, or
     * EXPIRED when the server refused the login.
     */
    synchronized EcLogin login(Context context, long accountId) throws EcException {
        checkConditions(context);
        EcSessionManager sessionManager = EcSessionManager.getInstance();
        EcSessionManager.TOKEN_STATE before = sessionManager.getTokenState();
        EcLogin active = loadActiveLogin(context);
        if (before == EcSessionManager.TOKEN_STATE.VALID && active != null && active.getAccessToken() != null
                && active.getAccountId() == accountId) {
            // Another thread signed in meanwhile.
            return active;
        }
        sessionManager.setTokenState(EcSessionManager.TOKEN_STATE.VALIDATING);
        try {
            EcLogin login;
            if (accountId != 0) {
                login = new EcLoginAccountProcessor(context, this).loginAccount(accountId);
            } else {
                login = new EcLoginAnonymousProcessor(context, this).loginAnonymous();
            }
            sessionManager.setTokenState(EcSessionManager.TOKEN_STATE.VALID);
            return login;
        } catch (EcException e) {
            EcException.Code code = e.getCode();
            boolean refused = code == EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN
                    || code == EcException.Code.HTTP_401_NO_TOKEN;
            sessionManager.setTokenState(refused ? EcSessionManager.TOKEN_STATE.EXPIRED : before);
            throw e;
        }
    }

    /** Reloads the active login's account and its roles from the server; null for an anonymous login. */
    public EcAccount updateAccountInfo(Context context) throws EcException {
        checkConditions(context);
        EcLogin login = loadActiveLogin(context);
        if (login == null || login.getAccountId() == 0) {
            return null;
        }
        return new EcAccountProcessor(context, this).updateAccountInfo(login.getAccountId(), getToken(context));
    }
}
