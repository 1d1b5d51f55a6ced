package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.util.EcConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * The queue of study events: kept in the progress database until the server has taken them,
 * then removed. Events go in batches, oldest first.
 */
public class EcEventProcessor extends EcBaseProcessor {

    static final int BATCH_SIZE = 50;

    public EcEventProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    public void queueEvent(EcEvent ecEvent) throws EcException {
        if (ecEvent.getStatus() == null) {
            ecEvent.setStatus(EcConstants.EventStatus.PENDING.getValue());
        }
        ecEvent.setTimeCreated(System.currentTimeMillis());
        ecProgressDb.insertEvent(ecEvent);
    }

    /** Sends one batch of the account's pending events; true when the queue is empty after. */
    public boolean sendEvents(Token token, long accountId) throws EcException {
        return sendEvents(token, accountId, false);
    }

    /** With all, batches go until the queue is empty; true when it is. */
    public boolean sendEvents(Token token, long accountId, boolean all) throws EcException {
        List<EcEvent> batch = ecProgressDb.loadPendingEvents(accountId, BATCH_SIZE);
        while (!batch.isEmpty()) {
            JSONArray payloads = new JSONArray();
            for (EcEvent event : batch) {
                try {
                    payloads.put(new JSONObject(event.getPayload()));
                } catch (JSONException | NullPointerException e) {
                    throw new EcException(EcException.Code.UNHANDLED, "Queued event with a broken payload.", e);
                }
            }
            Map<EcConstants.QueryParamKey, String> params = new HashMap<EcConstants.QueryParamKey, String>();
            params.put(EcConstants.QueryParamKey.ACCOUNT_ID, String.valueOf(accountId));
            params.put(EcConstants.QueryParamKey.EVENTS, payloads.toString());
            ecBridgeService.postEvents(context, params, token);
            ecProgressDb.deleteEvents(batch);
            if (!all) {
                break;
            }
            batch = ecProgressDb.loadPendingEvents(accountId, BATCH_SIZE);
        }
        return ecProgressDb.countPendingEvents(accountId) == 0;
    }
}
