/*
 * Requests an anonymous login for this device, sending only the device UUID and the partner id. It
 * stores the returned login typed ANONYMOUS inside a content-database transaction call and returns
 * the stored row.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.DeviceInfoHelper;
import com.galteren.android.core.util.EcConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs this device in without an account: the server gives the device's identity a token, and
 * the login (account 0) becomes the active one.
 */
public class EcLoginAnonymousProcessor extends EcBaseProcessor {

    public EcLoginAnonymousProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    public EcLogin loginAnonymous() throws EcException {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        // No ACCOUNT_ID is sent, which is what separates this request from the account login.
        params.put(EcConstants.QueryParamKey.DEVICE_ID, new DeviceInfoHelper().getDeviceUUID(context));
        params.put(EcConstants.QueryParamKey.PARTNER_ID, String.valueOf(Config.getPartnerID(context)));
        // An EcException from the bridge propagates from here, and then nothing is written.
        final JSONObject loginJson = ecBridgeService.loginAnonymous(context, params);
        return ecContentDb.callInTx(new ContentPersistTx<EcLogin>() {
            @Override
            public EcLogin call() throws Exception {
                // Unlike the account login, no account row is persisted; only the login is stored.
                return persistLogin(createLogin(loginJson, EcConstants.LoginType.ANONYMOUS));
            }
        });
    }
}
