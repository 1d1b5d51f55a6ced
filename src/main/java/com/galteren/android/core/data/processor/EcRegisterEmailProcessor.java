/*
 * Registers an account by email. It first makes sure an anonymous login exists, whose token
 * authorizes the registration post to the bridge service. The account JSON returned by the server
 * is then stored, together with the hashed password, inside one content database transaction.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.DateHelper;
import com.galteren.android.core.util.DeviceInfoHelper;
import com.galteren.android.core.util.EcConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EcRegisterEmailProcessor extends EcBaseProcessor {
	public EcRegisterEmailProcessor(Context context,
			EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}

	/**
	 * Reuses the stored anonymous login unless none exists or hasSameIdentityId reports true. In
	 * either of those cases it performs a fresh anonymous login first.
	 */
	public EcAccount registerByEmail(String email, String password, String name,
	                                 String nativeLangauge, boolean teacher) throws EcException {
        EcLogin ecLogin = ecContentDb.loadLoginTypeAnonymous();
        if(ecLogin == null || ecContentDb.hasSameIdentityId(ecLogin)) {
    		EcLoginAnonymousProcessor ecLoginProcessor =
    			new EcLoginAnonymousProcessor(context, ecBaseManager);
    		ecLogin = ecLoginProcessor.loginAnonymous();
        }
		EcAccount ecAccount =
			registerByEmailFromNetwork(ecLogin, email, password, name, nativeLangauge, teacher);

		return ecAccount;
	}

	/* Private Methods */
	private EcAccount registerByEmailFromNetwork(EcLogin ecLogin, String email, String password,
	                                             String name, String nativeLangauge, boolean teacher)
	                                             throws EcException {
		Map<EcConstants.QueryParamKey, String> keyValuePairs =
			createRegisterByEmailParameters(email, password, name, nativeLangauge, teacher);
		// The server's account JSON is the only source for the stored account; registration fields
		// are not copied locally.
		JSONObject accountJson = ecBridgeService.postAccount(context, keyValuePairs, getToken(ecLogin));

		EcAccountPersistTx ecAccountPersistTx =
			new EcAccountPersistTx(accountJson, password);
		EcAccount ecAccount = ecContentDb.callInTx(ecAccountPersistTx);

		return ecAccount;
	}

	private Map<EcConstants.QueryParamKey, String> createRegisterByEmailParameters(String email, String password,
	                                                                               String name, String nativeLangauge,
	                                                                               boolean teacher) {
		Map<EcConstants.QueryParamKey, String> keyValuePairs =
			new HashMap<EcConstants.QueryParamKey, String>();

		// teacher is sent as the text "true" or "false", and the partner id is converted to its
		// string form.
		keyValuePairs.put(EcConstants.QueryParamKey.EMAIL, email);
		keyValuePairs.put(EcConstants.QueryParamKey.PASSWORD, password);
		keyValuePairs.put(EcConstants.QueryParamKey.NAME, name);
		keyValuePairs.put(EcConstants.QueryParamKey.NATIVE_LANGUAGE, nativeLangauge);
		keyValuePairs.put(EcConstants.QueryParamKey.IS_TEACHER, String.valueOf(teacher));
		keyValuePairs.put(EcConstants.QueryParamKey.PARTNER_ID, String.valueOf(Config.getPartnerID(context)));

		return putOtherRegisterByEmailParameters(keyValuePairs);
	}

	private Map<EcConstants.QueryParamKey, String> putOtherRegisterByEmailParameters(Map<EcConstants.QueryParamKey, String> keyValuePairs) {
		keyValuePairs.put(EcConstants.QueryParamKey.SITE_LANGUAGE, Config.getSiteLanguage(context));
		// PERMISSIONS is always sent as the fixed value "1".
		keyValuePairs.put(EcConstants.QueryParamKey.PERMISSIONS, "1");
		keyValuePairs.put(EcConstants.QueryParamKey.TIMEZONE, DateHelper.getInstance().getTimeZoneId());

		/* This injects device info into the register api */
		DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper();
		String uuid = deviceInfoHelper.getDeviceUUID(context);
		String simNumber = deviceInfoHelper.getSimNumber(context);
		// The device id is added only when non-empty, and the phone only when non-null. uuid must
		// not be null, since length() is called on it.
		if(uuid.length() > 0) {
			keyValuePairs.put(EcConstants.QueryParamKey.DEVICE_ID, uuid);
		}
		if(simNumber != null) {
			keyValuePairs.put(EcConstants.QueryParamKey.PHONE, simNumber);
		}

		return keyValuePairs;
	}

	/**
	 * Transaction that hashes the password, builds the account from the server JSON with 0L as the
	 * third argument, and persists it. The whole sequence runs inside callInTx.
	 */
	private class EcAccountPersistTx extends ContentPersistTx<EcAccount> {
		private String password;
		private JSONObject accountJson;

		EcAccountPersistTx(JSONObject accountJson, String password) {
			this.accountJson = accountJson;
			this.password = password;
		}

		@Override
		public EcAccount call() throws Exception {
			EcAccount ecAccount = createAndPersistAccount();
			return ecAccount;
		}

		/* Private Methods */
		private EcAccount createAndPersistAccount() throws JSONException, EcException {
			// Only the hash produced by the outer processor's encryptPassword reaches
			// createAccount; the plain password is not passed to it.
			String hashPassword = EcRegisterEmailProcessor.this.encryptPassword(password);
			EcAccount ecAccount = createAccount(accountJson, hashPassword, 0L);
			return persistAccount(ecAccount);
		}
	}
}
