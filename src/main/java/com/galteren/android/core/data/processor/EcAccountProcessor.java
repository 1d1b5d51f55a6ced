/*
 * Fetches one account from the server and, in one content-database transaction, stores it and
 * brings its role-type matches in line with the server's "roleTypeIDs" list. Stored matches for
 * ids still listed are kept, the others deleted, and missing ones inserted, first creating the
 * role type row when it is not stored.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountRoleTypeMatch;
import com.galteren.android.core.data.db.content.EcRoleType;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Reloads an account from the server with the role types it holds; roles the server no longer
 * lists are taken away.
 */
public class EcAccountProcessor extends EcBaseProcessor {

    public EcAccountProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    public EcAccount updateAccountInfo(long accountId, Token token) throws EcException {
        Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
        params.put(EcConstants.QueryParamKey.ACCOUNT_ID, String.valueOf(accountId));
        // The network request runs before the transaction opens, so the database is written only
        // once the whole answer is in hand.
        final JSONObject accountJson = ecBridgeService.getAccount(context, params, token);
        return ecContentDb.callInTx(new ContentPersistTx<EcAccount>() {
            @Override
            public EcAccount call() throws Exception {
                // No password is passed, so a stored account keeps its password; the fetch time is
                // the current device time.
                EcAccount account = persistAccount(createAccount(accountJson, null, System.currentTimeMillis()));
                JSONArray roleTypeIds = accountJson.optJSONArray("roleTypeIDs");
                List<Long> granted = new ArrayList<Long>();
                // A missing or null "roleTypeIDs" leaves granted empty, which deletes every stored
                // match below.
                for (int i = 0; roleTypeIds != null && i < roleTypeIds.length(); i++) {
                    granted.add(roleTypeIds.getLong(i));
                }
                List<Long> held = new ArrayList<Long>();
                for (EcAccountRoleTypeMatch match : ecContentDb.loadAccountRoleTypeMatches(account.getAccountId())) {
                    // Example: stored matches for roles 1 and 2, server lists [2, 3]: the match
                    // for 1 is deleted, 2 is kept, and 3 is inserted in the next loop.
                    if (granted.contains(match.getRoleTypeId())) {
                        held.add(match.getRoleTypeId());
                    } else {
                        ecContentDb.deleteAccountRoleTypeMatch(match);
                    }
                }
                for (Long roleTypeId : granted) {
                    if (!held.contains(roleTypeId)) {
                        if (ecContentDb.loadRoleType(roleTypeId) == null) {
                            ecContentDb.insertRoleType(new EcRoleType(roleTypeId));
                        }
                        EcAccountRoleTypeMatch match = new EcAccountRoleTypeMatch();
                        match.setAccountId(account.getAccountId());
                        match.setRoleTypeId(roleTypeId);
                        ecContentDb.insertAccountRoleTypeMatch(match);
                        // Adding to held makes an id the server lists twice produce only one
                        // match.
                        held.add(roleTypeId);
                    }
                }
                // Clears the account's cached list of matches so the next read sees the rows
                // changed above.
                account.resetAccountRoleTypeMatches();
                return account;
            }
        });
    }
}
