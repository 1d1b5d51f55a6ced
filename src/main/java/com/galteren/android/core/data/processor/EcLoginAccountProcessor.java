/*
 * Logs this device in to one account by sending the account id, the device UUID and the partner id
 * to the bridge. In a single content-database transaction call it then stores the account object
 * of the reply, when there is one, and the login typed ACCOUNT. The stored login is returned. A
 * bridge failure throws EcException before any database work starts.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.DeviceInfoHelper;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs this device in for the account of the user signed in to the app's shell: the core's
 * account has the shell user's id. The login and its account become the active ones.
 */
public class EcLoginAccountProcessor extends EcBaseProcessor {

    public EcLoginAccountProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    public EcLogin loginAccount(long accountId) throws EcException {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        params.put(EcConstants.QueryParamKey.ACCOUNT_ID, String.valueOf(accountId));
        // The device UUID and partner id are the same parameters the anonymous login sends; only
        // ACCOUNT_ID is added here.
        params.put(EcConstants.QueryParamKey.DEVICE_ID, new DeviceInfoHelper().getDeviceUUID(context));
        params.put(EcConstants.QueryParamKey.PARTNER_ID, String.valueOf(Config.getPartnerID(context)));
        // The request finishes before the transaction opens, so no database work waits on the
        // network; the local is final so the anonymous transaction body can read it.
        final JSONObject loginJson = ecBridgeService.loginAccount(context, params);
        return ecContentDb.callInTx(new ContentPersistTx<EcLogin>() {
            @Override
            public EcLogin call() throws Exception {
                // The "account" object is optional in the reply; without it only the login row is
                // written.
                JSONObject accountJson = JsonUtil.optJsonObject(loginJson, "account", null);
                if (accountJson != null) {
                    persistAccount(createAccount(accountJson, null, System.currentTimeMillis()));
                }
                // The persisted login is the value callInTx hands back to the caller.
                return persistLogin(createLogin(loginJson, EcConstants.LoginType.ACCOUNT));
            }
        });
    }
}
