/*
 * Fetches the licence key the server holds for this app, looked up by the app's package name and
 * sent with the caller's token. A not-found reply from the bridge becomes null, and any other
 * EcException goes back to the caller unchanged.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Asks the server for this app's store licence key.
 */
public class EcLicenseKeyProcessor extends EcBaseProcessor {

    public EcLicenseKeyProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /** Null when the server holds no key for this app. */
    public String loadApplicationLicenseKey(Token token) throws EcException {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        // The package name is the store app id that the server looks the key up by.
        params.put(EcConstants.QueryParamKey.MOBILE_STORE_APP_ID, context.getPackageName());
        try {
            JSONObject licenseJson = ecBridgeService.getApplicationLicenseKey(context, params, token);
            // A reply that has no "licenseKey" field also gives null, so callers cannot tell a
            // missing field from a not-found reply.
            return JsonUtil.optString(licenseJson, "licenseKey", null);
        } catch (EcException e) {
            // Only the not-found code is turned into null; every other code is rethrown below.
            if (e.getCode() == EcException.Code.HTTP_404_NOT_FOUND) {
                return null;
            }
            throw e;
        }
    }
}
