/*
 * Validates in-app purchase receipts with the remote bridge service and stores the outcome
 * locally. It also reconciles stored purchases with the server's purchase list. Each network call
 * gets a parameter map holding the package name and an app version name. Results are written
 * through a transaction object whose prepare() must run before ecContentDb.callInTx invokes its
 * call(). Validation writes a PASSED or FAILED record and may grant the account a role type. Sync
 * rewrites the last stored subscription purchase from the matching server entry.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatch;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.data.db.content.EcRoleType;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

public class EcPurchaseProcessor extends EcBaseProcessor {

	public EcPurchaseProcessor(Context context,
			EcBaseManager ecBaseManager) {
		super(context, ecBaseManager);
	}

	/**
	 * Tags a new purchase with the installed app's version name, whereas retries and syncs reuse
	 * the version name stored with the earlier purchase.
	 */
	public EcInAppPurchase validateInAppPurchase(EcAccount ecAccount, String receipt, EcConstants.PurchaseType type, Token token) throws EcException {
		String versionName = Config.getApplicationVersionName(context);	
		return validateInAppPurchase(ecAccount, receipt, versionName, type, token);
	}

	/**
	 * Re-sends the receipt of the most recent failed subscription purchase, using its stored
	 * version name and type. Returns null when no failed purchase is stored, and makes no network
	 * call in that case.
	 */
	public EcInAppPurchase validateLastFailedInAppPurchase(EcAccount ecAccount, Token token) throws EcException {
		EcInAppPurchase ecInAppPurchase =
			ecContentDb.loadLastFailedInAppSubscriptionPurchase(ecAccount.getAccountId());
		if(ecInAppPurchase != null) {
			String receipt = ecInAppPurchase.getReceipt();
			String versionName = ecInAppPurchase.getVersionName();
			EcConstants.PurchaseType type = EcConstants.PurchaseType.toEnum(ecInAppPurchase.getType());
			ecInAppPurchase = validateInAppPurchase(ecAccount, receipt, versionName, type, token);
		}

		return ecInAppPurchase;
	}

	/**
	 * Reconciles the most recent stored subscription purchase against the server list, querying
	 * with that purchase's own version name. Returns null when nothing is stored.
	 */
	public EcInAppPurchase syncLastInAppPurchase(EcAccount ecAccount, Token token) throws EcException {
		EcInAppPurchase ecInAppPurchase =
			ecContentDb.loadLastInAppSubscriptionPurchase(ecAccount.getAccountId());
		if(ecInAppPurchase != null) {
			String versionName = ecInAppPurchase.getVersionName();
			Map<EcConstants.QueryParamKey, String> keyValuePairs =
				createLoadInAppPurchaseParameters(versionName);
			ecInAppPurchase =
				syncLastInAppPurchase(token, keyValuePairs, ecInAppPurchase);
		}

		return ecInAppPurchase;
	}

	public List<EcInAppPurchase> loadInAppSubscriptionPurchases(long accountId) {
		return ecContentDb.loadInAppSubscriptionPurchases(accountId);
	}

	/* Private Methods */
	private void removeInAppPurchase(long accountId, String orderId) throws EcException {
		ecContentDb.removeInAppPurchase(accountId, orderId);
	}

	/**
	 * Builds one purchase record from a validation result and writes it, plus any role type grant,
	 * in a single transaction. prepare() must be called first, because call() dereferences
	 * ecInAppPurchase, which only prepare() sets.
	 */
	private class EcInAppPurchasePersistTx extends ContentPersistTx<EcInAppPurchase> {
		private EcAccount ecAccount;
		private String receipt;
		private String versionName;
		private EcConstants.PurchaseType type;
		private JSONObject validateInAppPurchaseJson;
		private EcConstants.ValidationStatus validationStatus;
		private EcInAppPurchase ecInAppPurchase;
		private Long roleTypeId;

		EcInAppPurchasePersistTx(EcAccount ecAccount, String receipt, String versionName,
			                     EcConstants.PurchaseType type, JSONObject validateInAppPurchaseJson,
			                     EcConstants.ValidationStatus validationStatus) {
			this.ecAccount = ecAccount;
			this.receipt = receipt;
			this.versionName = versionName;
			this.type = type;
			this.validateInAppPurchaseJson = validateInAppPurchaseJson;
			this.validationStatus = validationStatus;
		}

		/**
		 * Runs before the transaction starts, so a role type id that cannot be parsed fails before
		 * any row is written.
		 */
		public void prepare() throws EcException {
			createInAppPurchase();
			createRoleTypeId();
		}

		@Override
		public EcInAppPurchase call() throws Exception {
			// Whether the record has an id decides between inserting a new row and updating the
			// existing one.
			if(ecInAppPurchase.getInAppPurchaseId() == null)
				ecInAppPurchase = insertInAppPurchase();
			else
				ecInAppPurchase = updateInAppPurchase();
			updateAccount();

			return ecInAppPurchase;
		}

		/* Private Methods */
		private void createInAppPurchase() throws EcException {
			ecInAppPurchase = createInAppPurchase(ecAccount.getAccountId(), receipt, versionName,
					                              type, validateInAppPurchaseJson, validationStatus);
		}

		private void createRoleTypeId() throws EcException {
			try {
				// The FAILED path passes null JSON, so roleTypeId stays null and updateAccount
				// grants nothing.
				if(validateInAppPurchaseJson != null)
					roleTypeId = validateInAppPurchaseJson.getLong("roleTypeId");
			} catch(JSONException e) {
				throw new EcException(EcException.Code.UNHANDLED,
			                          "Failed parsing role type id from validate in app purchase json.", e);
			}
		}

		private EcInAppPurchase insertInAppPurchase() throws EcException {
			return insertInAppPurchase(ecInAppPurchase);
		}

		private EcInAppPurchase updateInAppPurchase() throws EcException {
			return updateInAppPurchase(ecInAppPurchase);
		}

		/**
		 * Grants the parsed role type to the account unless one of its matches already carries it.
		 * An unknown role type is inserted first so the match row can refer to it.
		 */
		private void updateAccount() throws EcException {
			if(roleTypeId != null) {
				boolean found = false;
				List<EcAccountRoleTypeMatch> matches = ecAccount.getAccountRoleTypeMatches();
				for(EcAccountRoleTypeMatch match : matches) {
					if(roleTypeId == match.getRoleTypeId()) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					EcRoleType ecRoleType = ecContentDb.loadRoleType(roleTypeId);
					if(ecRoleType == null) {
						ecRoleType = new EcRoleType(roleTypeId);
						ecContentDb.insertRoleType(ecRoleType);
					}
					
					EcAccountRoleTypeMatch match = new EcAccountRoleTypeMatch();
					match.setRoleTypeId(ecRoleType.getRoleTypeId());
					match.setAccountId(ecAccount.getAccountId());
					match = ecContentDb.insertAccountRoleTypeMatch(match);
					// Appending the inserted match keeps the caller's in-memory account in step
					// with the database, so a repeat call finds it and inserts nothing.
					ecAccount.getAccountRoleTypeMatches().add(match);
				}
			}
		}
	}

	/**
	 * Transaction that overwrites a stored purchase with the server's record for it. It writes
	 * only if prepare() found a matching entry, which is signalled by roleTypeId being set.
	 */
	private class EcSyncInAppPurchasePersistTx extends ContentPersistTx<EcInAppPurchase> {
		private JSONArray loadInAppPurchaseJson;
		private EcInAppPurchase ecInAppPurchase;
		private Long roleTypeId;

		EcSyncInAppPurchasePersistTx(JSONArray loadInAppPurchaseJson, EcInAppPurchase ecInAppPurchase) {
			this.loadInAppPurchaseJson = loadInAppPurchaseJson;
			this.ecInAppPurchase = ecInAppPurchase;
		}

		public void prepare() throws EcException {
			findAndCreateInAppPurchaseMatch();
		}

		@Override
		public EcInAppPurchase call() throws Exception {
			// With no matching server entry, the stored purchase is returned unchanged and nothing
			// is written.
			if(roleTypeId != null)
				ecInAppPurchase = updateInAppPurchase();
			return ecInAppPurchase;
		}

		/* Private Methods */
		private void findAndCreateInAppPurchaseMatch() throws EcException {
			try {
				// Takes the first entry whose productId equals the stored product id and whose
				// receipt string contains the stored SKU id. For example, with entries for product
				// 5 and product 7, a stored purchase of product 7 skips the first entry, checks
				// the SKU in the second, and stops there on a match.
				for(int counter = 0; counter < loadInAppPurchaseJson.length(); ++counter) {
					JSONObject inAppPurchaseJson =
						loadInAppPurchaseJson.getJSONObject(counter);
					long productId = inAppPurchaseJson.getLong("productId");
					if(productId == ecInAppPurchase.getProductd()) {
						String receipt = inAppPurchaseJson.getString("receipt");
						if(receipt.contains(ecInAppPurchase.getSkuId())) {
							roleTypeId = inAppPurchaseJson.getLong("roleTypeId");
							ecInAppPurchase = createInAppPurchaseByJson(inAppPurchaseJson);
							break;
						}
					}
				}
			} catch(JSONException e) {
				throw new EcException(EcException.Code.UNHANDLED,
			                          "Failed parsing loadInAppPurchasejson.", e);
			}
		}

		/**
		 * Keeps the stored account id, receipt, version, type and validation status, and takes
		 * every other field from the server entry.
		 */
		private EcInAppPurchase createInAppPurchaseByJson(JSONObject inAppPurchaseJson) throws EcException {
			long accountId = ecInAppPurchase.getAccountId();
			String receipt = ecInAppPurchase.getReceipt();
			String versionName = ecInAppPurchase.getVersionName();
			EcConstants.PurchaseType type =
				EcConstants.PurchaseType.toEnum(ecInAppPurchase.getType());
			EcConstants.ValidationStatus validationStatus =
				EcConstants.ValidationStatus.toEnum(ecInAppPurchase.getValidationStatus());
			ecInAppPurchase = createInAppPurchase(accountId, receipt, versionName, type,
			                                      inAppPurchaseJson, validationStatus);
			return ecInAppPurchase;
		}

		private EcInAppPurchase updateInAppPurchase() throws EcException {
			return updateInAppPurchase(ecInAppPurchase);
		}
	}

	/**
	 * On HTTP_500_PURCHASE_TOKEN_NOT_FOUND, deletes the local purchase whose orderId is read from
	 * the receipt JSON. The original error is then rethrown for every code, so callers always see
	 * the failure.
	 */
	private EcInAppPurchase validateInAppPurchase(EcAccount ecAccount, String receipt, String versionName,
	                                              EcConstants.PurchaseType type, Token token) throws EcException {
		Map<EcConstants.QueryParamKey, String> keyValuePairs =
			createValidateInAppPurchaseParameters(versionName);

		EcInAppPurchase ecInAppPurchase = null;
		try {
			ecInAppPurchase =
				validateInAppPurchase(ecAccount, receipt, versionName, type, token, keyValuePairs);
		} catch(EcException e) {
			if(e.getCode() == EcException.Code.HTTP_500_PURCHASE_TOKEN_NOT_FOUND) {
				try {
					JSONObject receiptJson = new JSONObject(receipt);
					String orderId = receiptJson.getString("orderId");
					// The receipt must also contain purchaseToken. If it is missing, the
					// JSONException becomes an UNHANDLED error that replaces the original one.
					receiptJson.getString("purchaseToken");
					removeInAppPurchase(ecAccount.getAccountId(), orderId);
				} catch(JSONException jsonException) {
					throw new EcException(EcException.Code.UNHANDLED,
                                          "Failed parsing json.", jsonException);
				}
			}
			throw e;
		}

		return ecInAppPurchase;
	}

	private EcInAppPurchase validateInAppPurchase(EcAccount ecAccount, String receipt, String versionName,
	                                              EcConstants.PurchaseType type, Token token,
	                                              Map<EcConstants.QueryParamKey, String> keyValuePairs) throws EcException {
		boolean validationSuccessful = false;

		EcInAppPurchase ecInAppPurchase = null;
		JSONObject validateInAppPurchaseJson = null;
		try {
			validateInAppPurchaseJson =
				validateInAppPurchaseFromNetwork(keyValuePairs, receipt, token);
			// A null response counts as a failed validation.
			validationSuccessful = validateInAppPurchaseJson != null;
		} catch(EcException e) {
			throw e;
		} catch(Exception e) {
			throw new EcException(EcException.Code.UNHANDLED,
			                      "Failed validating in app purchase.", e);
		} finally {
			// Because this runs in finally, a record is written whether the network call returned
			// or threw. A response gives PASSED with the response JSON, and anything else gives
			// FAILED with no JSON. Any exception then propagates after the write.
			if(validationSuccessful) {
				EcPurchaseProcessor.EcInAppPurchasePersistTx ecInAppPurchasePersistTx =
					new EcPurchaseProcessor.EcInAppPurchasePersistTx(ecAccount, receipt,
							versionName, type, validateInAppPurchaseJson,
							EcConstants.ValidationStatus.PASSED);
				ecInAppPurchasePersistTx.prepare();
				ecInAppPurchase = ecContentDb.callInTx(ecInAppPurchasePersistTx);
			} else {
				EcPurchaseProcessor.EcInAppPurchasePersistTx ecInAppPurchasePersistTx =
					new EcPurchaseProcessor.EcInAppPurchasePersistTx(ecAccount, receipt,
							versionName, type, null,
							EcConstants.ValidationStatus.FAILED);
				ecInAppPurchasePersistTx.prepare();
				ecInAppPurchase = ecContentDb.callInTx(ecInAppPurchasePersistTx);
			}
		}

		return ecInAppPurchase;
	}

	/**
	 * OFFLINE errors are swallowed and the stored purchase is returned as it was, while other
	 * codes propagate. A null server list also leaves it unchanged.
	 */
	private EcInAppPurchase syncLastInAppPurchase(Token token,
		                                          Map<EcConstants.QueryParamKey, String> keyValuePairs,
	                                              EcInAppPurchase ecInAppPurchase) throws EcException {
		try {
			JSONArray loadInAppPurchaseJson =
				loadInAppPurchaseFromNetwork(keyValuePairs, token);
			if(loadInAppPurchaseJson != null) {
				EcPurchaseProcessor.EcSyncInAppPurchasePersistTx ecInAppPurchasePersistTx =
					new EcPurchaseProcessor.EcSyncInAppPurchasePersistTx(loadInAppPurchaseJson,
					                                                     ecInAppPurchase);
				ecInAppPurchasePersistTx.prepare();
				ecInAppPurchase = ecContentDb.callInTx(ecInAppPurchasePersistTx);
			}
		} catch(EcException e) {
			if(e.getCode() != EcException.Code.OFFLINE)
				throw e;
		}

		return ecInAppPurchase;
	}

	/**
	 * Builds the same two entries as the validate parameters: the package name and the version
	 * name passed in.
	 */
	private Map<EcConstants.QueryParamKey, String> createLoadInAppPurchaseParameters(String verisonName) {
		Map<EcConstants.QueryParamKey, String> keyValuePairs =
			new HashMap<EcConstants.QueryParamKey, String>();

		keyValuePairs.put(EcConstants.QueryParamKey.MOBILE_STORE_APP_ID, context.getPackageName());
		keyValuePairs.put(EcConstants.QueryParamKey.MOBILE_STORE_APP_VERSION, verisonName);

		return keyValuePairs;
	}

	private Map<EcConstants.QueryParamKey, String> createValidateInAppPurchaseParameters(String versionName) {
		Map<EcConstants.QueryParamKey, String> keyValuePairs =
			new HashMap<EcConstants.QueryParamKey, String>();

		keyValuePairs.put(EcConstants.QueryParamKey.MOBILE_STORE_APP_ID, context.getPackageName());
		keyValuePairs.put(EcConstants.QueryParamKey.MOBILE_STORE_APP_VERSION, versionName);

		return keyValuePairs;
	}

	private JSONArray loadInAppPurchaseFromNetwork(Map<EcConstants.QueryParamKey, String> keyValuePairs,
	                                               Token token) throws EcException {
		return ecBridgeService.loadInAppPurchases(context, keyValuePairs, token);
	}

	private JSONObject validateInAppPurchaseFromNetwork(Map<EcConstants.QueryParamKey, String> keyValuePairs,
	                                                    String receipt, Token token) throws EcException {
		return ecBridgeService.validateInAppPurchase(context, keyValuePairs, receipt, token);
	}
}
