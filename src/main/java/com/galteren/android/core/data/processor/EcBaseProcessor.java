/*
 * Holds what every processor needs, the context, its manager, the content and progress databases
 * and the bridge service to the server, and the building blocks processors combine: a subclass
 * fetches JSON through ecBridgeService, then runs a ContentPersistTx or ProgressPersistTx through
 * the matching database's callInTx so its writes commit together. The create builders in
 * ContentPersistTx load the stored row by id and overwrite it, so fetching the same item again
 * updates it instead of adding a row. ManyPersistTx and OneToManyPersistTx are templates: they fix
 * the loop over a JSON array or a list of related items, and subclasses supply the reading,
 * building and storing.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.EcContentDb;
import com.galteren.android.core.data.db.EcProgressDb;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogActivityMatch;
import com.galteren.android.core.data.db.content.EcInAppPurchase;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.service.EcBridgeService;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.DateHelper;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.JsonUtil;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Base of the processors: one job of a manager, made of requests to the core's server (through
 * the bridge service) and reads and writes of the databases. The inner transaction classes turn
 * server JSON into stored entities.
 */
public abstract class EcBaseProcessor {

    protected Context context;
    protected EcBaseManager ecBaseManager;
    protected EcContentDb ecContentDb;
    protected EcProgressDb ecProgressDb;
    protected EcBridgeService ecBridgeService;

    /**
     * All five fields are set here, the databases and the bridge through their
     * getInstance(context) calls; subclasses read them directly.
     */
    protected EcBaseProcessor(Context context, EcBaseManager ecBaseManager) {
        this.context = context;
        this.ecBaseManager = ecBaseManager;
        this.ecContentDb = EcContentDb.getInstance(context);
        this.ecProgressDb = EcProgressDb.getInstance(context);
        this.ecBridgeService = EcBridgeService.getInstance(context);
    }

    /** The token that signs requests made for this login. */
    protected Token getToken(EcLogin ecLogin) throws EcException {
        // A missing login and a login without an access token fail alike with NO_ACTIVE_LOGIN; the
        // secret is passed as stored and is not checked.
        if (ecLogin == null || ecLogin.getAccessToken() == null) {
            throw new EcException(EcException.Code.NO_ACTIVE_LOGIN, "The login holds no token.");
        }
        return new Token(ecLogin.getAccessToken(), ecLogin.getAccessSecret());
    }

    /** The open endpoints take no token; they want the partner and the application instead. */
    protected Map<EcConstants.QueryParamKey, String> addOpenEndpointRequiredParameters(
            Map<EcConstants.QueryParamKey, String> params) {
        // Works on a copy, so the caller's map is left unchanged; a PARTNER_ID or APPLICATION_ID
        // the caller put in is overwritten, the application id being the package name.
        Map<EcConstants.QueryParamKey, String> openParams = new HashMap<EcConstants.QueryParamKey, String>(params);
        openParams.put(EcConstants.QueryParamKey.PARTNER_ID, String.valueOf(Config.getPartnerID(context)));
        openParams.put(EcConstants.QueryParamKey.APPLICATION_ID, context.getPackageName());
        return openParams;
    }

    /**
     * The password as stored on the device: PBKDF2 (HMAC-SHA1, 10000 rounds, 256 bits) with a
     * random 16-byte salt, as "salt:hash" in lower-case hex.
     */
    protected String encryptPassword(String password) {
        try {
            byte[] salt = new byte[16];
            // A fresh salt on each call means the same password gives a different string each
            // time; checking a password needs the salt read back from the part before ':'.
            new SecureRandom().nextBytes(salt);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // 10000 iterations and a 256-bit key length yield 32 bytes of hash.
            byte[] hash = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            StringBuilder hex = new StringBuilder();
            for (byte b : salt) {
                // Masking gives the unsigned value, so every byte becomes exactly two digits, e.g.
                // byte -1 gives "ff"; the result is 32 hex digits of salt, ':' and 64 of hash, 97
                // characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            hex.append(':');
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Turned into an unchecked exception, so callers declare nothing; it is thrown when
            // the key factory cannot be found or cannot build the key.
            throw new IllegalStateException("PBKDF2 is missing", e);
        }
    }

    /**
     * A unit of work on the content database, run through ecContentDb.callInTx, with the
     * builders that turn server JSON into content entities and the writes that store them.
     */
    protected abstract class ContentPersistTx<T> implements Callable<T> {

        /**
         * Builds the purchase from the server's answer when there is one, from the store receipt
         * otherwise. An earlier row for the same order is reused, so a retried validation updates
         * it.
         */
        protected EcInAppPurchase createInAppPurchase(long accountId, String receipt, String versionName,
                                                      EcConstants.PurchaseType type, JSONObject json,
                                                      EcConstants.ValidationStatus validationStatus)
                throws EcException {
            JSONObject receiptJson;
            try {
                // A null receipt is read as an empty object, so every receipt fallback below is
                // null; text that is not JSON fails with UNHANDLED before anything else is read.
                receiptJson = receipt == null ? new JSONObject() : new JSONObject(receipt);
            } catch (JSONException e) {
                throw new EcException(EcException.Code.UNHANDLED, "Failed parsing the store receipt.", e);
            }
            // Each field comes from the server's answer when there is one and falls back to the
            // same field of the receipt; without an answer both lookups read the receipt, so the
            // fallback changes nothing.
            JSONObject source = json != null ? json : receiptJson;
            String orderId = JsonUtil.optString(source, "orderId", JsonUtil.optString(receiptJson, "orderId", null));
            // The stored row is found by account and order id, so validating the same order twice
            // fills the same entity and keeps its key.
            EcInAppPurchase purchase = ecContentDb.loadInAppPurchase(accountId, orderId);
            if (purchase == null) {
                purchase = new EcInAppPurchase();
            }
            purchase.setAccountId(accountId);
            purchase.setOrderId(orderId);
            // The product id comes only from the server answer; built from the receipt alone, the
            // purchase keeps whatever product id it already had.
            purchase.setProductd(json != null ? JsonUtil.optLong(json, "productId", null) : purchase.getProductd());
            purchase.setPackageName(JsonUtil.optString(source, "packageName", JsonUtil.optString(receiptJson, "packageName", null)));
            purchase.setVersionName(versionName);
            // The receipt's "productId" is the fallback for skuId, not for the product id above.
            purchase.setSkuId(JsonUtil.optString(source, "skuId", JsonUtil.optString(receiptJson, "productId", null)));
            purchase.setPurchaseTime(JsonUtil.optLong(source, "purchaseTime", JsonUtil.optLong(receiptJson, "purchaseTime", null)));
            purchase.setPurchaseState(JsonUtil.optInt(source, "purchaseState", JsonUtil.optInt(receiptJson, "purchaseState", null)));
            purchase.setDeveloperPayload(JsonUtil.optString(source, "developerPayload", JsonUtil.optString(receiptJson, "developerPayload", null)));
            purchase.setPurchaseToken(JsonUtil.optString(source, "purchaseToken", JsonUtil.optString(receiptJson, "purchaseToken", null)));
            purchase.setReceipt(receipt);
            Long purchaseTime = purchase.getPurchaseTime();
            Date purchaseDate = DateHelper.getInstance().parseApiDate(JsonUtil.optString(source, "purchaseDate", null));
            // The parsed "purchaseDate" wins; otherwise the date is made from purchaseTime in
            // milliseconds, and it stays null when neither is present.
            purchase.setPurchaseDate(purchaseDate != null ? purchaseDate : purchaseTime == null ? null : new Date(purchaseTime));
            purchase.setExpirationDate(DateHelper.getInstance().parseApiDate(JsonUtil.optString(source, "expirationDate", null)));
            // With no value in the JSON, active and subscriptionCurrent are true when the server
            // answered and false when the purchase was built from the receipt alone.
            purchase.setActive(JsonUtil.optBoolean(source, "active", json != null));
            purchase.setSubscriptionCurrent(JsonUtil.optBoolean(source, "subscriptionCurrent", json != null));
            // A null type or status is stored as null rather than calling getValue on it.
            purchase.setType(type == null ? null : type.getValue());
            purchase.setValidationStatus(validationStatus == null ? null : validationStatus.getValue());
            return purchase;
        }

        /**
         * createInAppPurchase writes nothing itself; its result is stored through this method or
         * updateInAppPurchase.
         */
        protected EcInAppPurchase insertInAppPurchase(EcInAppPurchase ecInAppPurchase) throws EcException {
            return ecContentDb.insertInAppPurchase(ecInAppPurchase);
        }

        protected EcInAppPurchase updateInAppPurchase(EcInAppPurchase ecInAppPurchase) throws EcException {
            return ecContentDb.updateInAppPurchase(ecInAppPurchase);
        }

        /** The account from its JSON ("accountID" required); a stored one is updated in place. */
        protected EcAccount createAccount(JSONObject accountJson, String hashedPassword, long timeFetchTimestamp)
                throws JSONException {
            // getLong throws JSONException when "accountID" is missing or not a number, so no
            // account is built.
            long accountId = accountJson.getLong("accountID");
            EcAccount account = ecContentDb.loadAccount(accountId);
            if (account == null) {
                account = new EcAccount(accountId);
            }
            // Every field below falls back to the stored value, so a key absent from the JSON
            // keeps what the account had; for a new account the fallback is what a new EcAccount
            // holds.
            account.setEmail(JsonUtil.optString(accountJson, "email", account.getEmail()));
            account.setName(JsonUtil.optString(accountJson, "name", account.getName()));
            // A null hash keeps the stored password, which lets a refresh without a password leave
            // it alone.
            if (hashedPassword != null) {
                account.setPassword(hashedPassword);
            }
            account.setNativeLanguage(JsonUtil.optString(accountJson, "nativeLanguage", account.getNativeLanguage()));
            account.setSiteLanguage(JsonUtil.optString(accountJson, "siteLanguage", account.getSiteLanguage()));
            // A stored null for isTeacher counts as false when the JSON has no value.
            account.setIsTeacher(JsonUtil.optBoolean(accountJson, "isTeacher", Boolean.TRUE.equals(account.getIsTeacher())));
            account.setPartnerId(JsonUtil.optInt(accountJson, "partnerID", account.getPartnerId()));
            // The fetch time is always overwritten, even when no other field changed.
            account.setTimeFetchTimestamp(timeFetchTimestamp);
            return account;
        }

        protected EcAccount persistAccount(EcAccount ecAccount) {
            // insertOrReplace writes the row whether or not it already exists, keyed by the
            // account id.
            ecContentDb.insertOrReplaceAccount(ecAccount);
            return ecAccount;
        }

        /**
         * The login of a login answer: "accessToken" is required; "account", when present, names
         * the account (its "accountID"), otherwise the login is for account 0.
         */
        protected EcLogin createLogin(JSONObject loginJson, EcConstants.LoginType type) throws JSONException {
            EcLogin login = new EcLogin();
            // getString throws when "accessToken" is absent, so a login answer without it builds
            // nothing; a missing secret becomes the empty string.
            login.setAccessToken(loginJson.getString("accessToken"));
            login.setAccessSecret(JsonUtil.optString(loginJson, "accessSecret", ""));
            login.setIdentityId(JsonUtil.optString(loginJson, "identityID", null));
            JSONObject accountJson = JsonUtil.optJsonObject(loginJson, "account", null);
            // An "account" object without "accountID" throws rather than falling back to 0.
            login.setAccountId(accountJson == null ? 0 : accountJson.getLong("accountID"));
            login.setType(type.getValue());
            // The login time is the device clock at the moment of parsing, not a server value.
            login.setTimeLoggedIn(System.currentTimeMillis());
            return login;
        }

        /** Stores the login as the only active one. */
        protected EcLogin persistLogin(EcLogin ecLogin) {
            return ecContentDb.activateLogin(ecLogin);
        }

        /** The dialog's metadata from its JSON; a stored dialog is updated in place. */
        protected EcDialog createDialog(JSONObject dialogJson, String language, long timeToLiveTimestamp,
                                        long timeFetchTimestamp) throws JSONException {
            // Unlike createAccount, absent keys here become null instead of keeping stored values,
            // so a fetch clears the fields its JSON lacks.
            long dialogId = dialogJson.getLong("dialogID");
            EcDialog dialog = ecContentDb.loadDialog(dialogId);
            if (dialog == null) {
                dialog = new EcDialog(dialogId);
            }
            dialog.setTitle(JsonUtil.optString(dialogJson, "title", null));
            dialog.setDescription(JsonUtil.optString(dialogJson, "description", null));
            dialog.setDifficulty(JsonUtil.optInt(dialogJson, "difficulty", null));
            dialog.setGoalId(JsonUtil.optInt(dialogJson, "goalID", null));
            dialog.setDuration(JsonUtil.optString(dialogJson, "duration", null));
            dialog.setViewCountsMonthly(JsonUtil.optInt(dialogJson, "viewCountsMonthly", null));
            dialog.setViewCountsTotal(JsonUtil.optInt(dialogJson, "viewCountsTotal", null));
            dialog.setThumbnailUrl(JsonUtil.optString(dialogJson, "thumbnailURL", null));
            dialog.setDemoPictureUrl(JsonUtil.optString(dialogJson, "demoPictureURL", null));
            dialog.setVideoUrl(JsonUtil.optString(dialogJson, "H264VideoURL", null));
            dialog.setSlowSpeakAudioUrl(JsonUtil.optString(dialogJson, "slowSpeakAudioURL", null));
            // Language and both timestamps come from the caller, not from the JSON.
            dialog.setLanguage(language);
            dialog.setTimeToLiveTimestamp(timeToLiveTimestamp);
            dialog.setTimeFetchTimestamp(timeFetchTimestamp);
            return dialog;
        }

        protected EcDialog persistDialog(EcDialog ecDialog) {
            ecContentDb.insertDialog(ecDialog);
            return ecDialog;
        }

        /** The line from its JSON ("dialogLineID" required); a stored line is updated in place. */
        protected EcLine createLine(JSONObject lineJson, Long dialogId) throws JSONException {
            // The line is tied to the given dialogId, which may be null; other absent keys become
            // null, as in createDialog.
            long lineId = lineJson.getLong("dialogLineID");
            EcLine line = ecContentDb.loadLine(lineId);
            if (line == null) {
                line = new EcLine(lineId);
            }
            line.setDialogId(dialogId);
            line.setSequence(JsonUtil.optInt(lineJson, "sequence", null));
            line.setTranscript(JsonUtil.optString(lineJson, "transcript", null));
            line.setTranslation(JsonUtil.optString(lineJson, "translation", null));
            line.setVideoUrl(JsonUtil.optString(lineJson, "videoURL", null));
            line.setThumbnailUrl(JsonUtil.optString(lineJson, "thumbnailURL", null));
            line.setCueStart(JsonUtil.optInt(lineJson, "cueStart", null));
            line.setCueEnd(JsonUtil.optInt(lineJson, "cueEnd", null));
            line.setSlowSpeakStart(JsonUtil.optInt(lineJson, "slowSpeakStart", null));
            line.setSlowSpeakEnd(JsonUtil.optInt(lineJson, "slowSpeakEnd", null));
            line.setPointsMax(JsonUtil.optInt(lineJson, "pointsMax", null));
            return line;
        }

        protected EcLine persistLine(EcLine ecLine) {
            ecContentDb.insertOrReplaceLine(ecLine);
            return ecLine;
        }

        /** The word from its JSON; the stored word with the same instance id is updated in place. */
        protected EcWord createWord(JSONObject wordJson) throws JSONException {
            EcWord stored = ecContentDb.loadWordByInstanceId(JsonUtil.optLong(wordJson, "wordInstanceID", null));
            return EcWord.create(stored, wordJson);
        }

        protected EcWord persistWord(EcWord ecWord) {
            ecContentDb.insertOrReplaceWord(ecWord);
            return ecWord;
        }

        /** The activity from its JSON; "activityID" and "activityTypeID" are required. */
        protected EcActivity createActivity(JSONObject activityJson) throws EcException {
            // Both keys are checked before any lookup, so a broken activity fails with EcException
            // rather than a JSONException; name and dialogID may be absent and then become null.
            Long activityId = JsonUtil.optLong(activityJson, "activityID", null);
            Integer typeId = JsonUtil.optInt(activityJson, "activityTypeID", null);
            if (activityId == null || typeId == null) {
                throw new EcException(EcException.Code.UNHANDLED, "Activity without id or type: " + activityJson);
            }
            EcActivity activity = ecContentDb.loadActivity(activityId);
            if (activity == null) {
                activity = new EcActivity(activityId);
            }
            activity.setTypeId(typeId);
            activity.setDialogId(JsonUtil.optLong(activityJson, "dialogID", null));
            activity.setName(JsonUtil.optString(activityJson, "name", null));
            return activity;
        }

        protected EcActivity persistActivity(EcActivity ecActivity) {
            ecContentDb.insertOrReplaceActivity(ecActivity);
            return ecActivity;
        }

        /** Points the given match (or a new one) at the dialog and the activity. */
        protected EcDialogActivityMatch createDialogActivityMatch(EcDialogActivityMatch match, EcDialog ecDialog,
                                                                  EcActivity ecActivity) {
            // Reusing the given match keeps its row id, so OneToManyPersistTx can rewrite stored
            // matches in place; only the dialog and activity ids change.
            if (match == null) {
                match = new EcDialogActivityMatch();
            }
            match.setDialogId(ecDialog.getDialogId());
            match.setActivityId(ecActivity.getActivityId());
            return match;
        }

        protected List<EcDialogActivityMatch> persistDialogActivityMatchesInTx(List<EcDialogActivityMatch> matches) {
            // The whole list is written as one batch rather than one call per match.
            ecContentDb.insertOrReplaceDialogActivityMatchesInTx(matches);
            return matches;
        }

        protected EcLineWordMatch createLineWordMatch(EcLineWordMatch match, EcLine ecLine, EcWord ecWord, int sequence) {
            // As with dialog-activity matches, a passed match is overwritten in place and keeps
            // its row id.
            if (match == null) {
                match = new EcLineWordMatch();
            }
            match.setLineId(ecLine.getLineId());
            match.setWordId(ecWord.getWordId());
            match.setSequence(sequence);
            return match;
        }

        protected List<EcLineWordMatch> persistLineWordMatchesInTx(List<EcLineWordMatch> matches) {
            ecContentDb.insertOrReplaceLineWordMatchesInTx(matches);
            return matches;
        }

        protected EcLineFeaturedWordMatch createLineFeaturedWordMatch(EcLineFeaturedWordMatch match, EcLine ecLine,
                                                                      EcWord ecWord, int sequence) {
            if (match == null) {
                match = new EcLineFeaturedWordMatch();
            }
            match.setLineId(ecLine.getLineId());
            match.setWordId(ecWord.getWordId());
            match.setSequence(sequence);
            return match;
        }

        protected List<EcLineFeaturedWordMatch> persistLineFeaturedWordMatchesInTx(List<EcLineFeaturedWordMatch> matches) {
            ecContentDb.insertOrReplaceLineFeaturedWordMatchesInTx(matches);
            return matches;
        }
    }

    /**
     * A unit of work on the progress database, run through ecProgressDb.callInTx. Each write
     * stamps the row's modification time.
     */
    protected abstract class ProgressPersistTx<T> implements Callable<T> {

        protected EcDialogProgress persistDialogProgress(EcDialogProgress ecDialogProgress) {
            // Each persist method here stamps the current device time just before its write, so
            // every insert or replace done through this class refreshes TIME_MODIFIED.
            ecDialogProgress.setTimeModified(System.currentTimeMillis());
            return ecProgressDb.insertOrReplaceDialogProgress(ecDialogProgress);
        }

        protected EcActivityProgress persistActivityProgress(EcActivityProgress ecActivityProgress) {
            ecActivityProgress.setTimeModified(System.currentTimeMillis());
            return ecProgressDb.insertOrReplaceActivityProgress(ecActivityProgress);
        }

        protected EcWatchedLine persistWatchedLine(EcWatchedLine ecWatchedLine) {
            ecWatchedLine.setTimeModified(System.currentTimeMillis());
            return ecProgressDb.insertOrReplaceWatchedLine(ecWatchedLine);
        }

        protected EcLearnedLine persistLearnedLine(EcLearnedLine ecLearnedLine) {
            ecLearnedLine.setTimeModified(System.currentTimeMillis());
            return ecProgressDb.insertOrReplaceLearnedLine(ecLearnedLine);
        }

        protected EcSpokenLine persistSpokenLine(EcSpokenLine ecSpokenLine) {
            ecSpokenLine.setTimeModified(System.currentTimeMillis());
            return ecProgressDb.insertOrReplaceSpokenLine(ecSpokenLine);
        }
    }

    /**
     * Builds and stores the entities of a JSON array, skipping an entity already listed unless
     * duplicates are allowed. Returns the stored entities in array order.
     */
    protected abstract class ManyPersistTx<T> {

        public List<T> createAndPersistEntityFromJson() throws JSONException, EcException {
            // Passes a null object, for subclasses whose getElementsFromJson finds the array
            // without one.
            return createAndPersistEntityFromJson(null);
        }

        public List<T> createAndPersistEntityFromJson(JSONObject json) throws JSONException, EcException {
            List<T> entities = new ArrayList<T>();
            JSONArray elements = getElementsFromJson(json);
            // No array means nothing is built and an empty list is returned.
            if (elements == null) {
                return entities;
            }
            for (int i = 0; i < elements.length(); i++) {
                // Every element is built, duplicates included, since create can load and change a
                // stored entity; only the persist is skipped for a duplicate.
                T entity = create(elements.getJSONObject(i));
                // isListed compares against the entities already stored by this call, so the first
                // copy wins, e.g. elements A, B, A store A and B once each.
                if (allowDuplicates() || !isListed(entities, entity)) {
                    // The list holds what persist returns, not the entity built above.
                    entities.add(persist(entity));
                }
            }
            return entities;
        }

        protected abstract JSONArray getElementsFromJson(JSONObject json) throws JSONException;

        protected abstract T create(JSONObject jsonObject) throws EcException;

        protected abstract T persist(T entity);

        protected abstract boolean isListed(List<T> entities, T entity);

        protected abstract boolean allowDuplicates();
    }

    /**
     * Replaces the matches of one entity to many: the stored matches are reused in order, so
     * their ids stay; matches left over are deleted.
     */
    protected abstract class OneToManyPersistTx<O, M, X> {

        public List<X> createAndPersistMatches(O one, List<M> many) {
            // Each item of the list is one element, passed to createMatches as is.
            return persistMatches(one, new ArrayList<Object>(many));
        }

        /** The map's entries go in key order; each match is built from its Map.Entry. */
        public List<X> createAndPersistMatches(O one, Map<Integer, M> many) {
            List<Map.Entry<Integer, M>> entries = new ArrayList<Map.Entry<Integer, M>>(many.entrySet());
            // Entries are sorted by ascending key, e.g. keys 3 and 1 give the entry for 1 first;
            // the whole Map.Entry is passed on, so createMatches sees the key too.
            Collections.sort(entries, new Comparator<Map.Entry<Integer, M>>() {
                @Override
                public int compare(Map.Entry<Integer, M> left, Map.Entry<Integer, M> right) {
                    return left.getKey().compareTo(right.getKey());
                }
            });
            return persistMatches(one, new ArrayList<Object>(entries));
        }

        private List<X> persistMatches(O one, List<Object> many) {
            // A copy, so later changes to what getMatches returned do not affect the walk and
            // deletions below.
            List<X> existing = new ArrayList<X>(getMatches(one));
            List<X> matches = new ArrayList<X>();
            int reused = 0;
            for (Object oneOfMany : many) {
                // The i-th item reuses the i-th stored match, or gets null when stored matches run
                // out, e.g. 3 stored and 2 items reuse two and delete the third; 1 stored and 3
                // items reuse one and build two new ones.
                X match = reused < existing.size() ? existing.get(reused) : null;
                reused++;
                // createMatches may return several matches for one item; all are kept, in order.
                matches.addAll(createMatches(match, one, oneOfMany));
            }
            // reused equals the number of items, so only stored matches beyond that count are
            // deleted; with more items than stored matches this loop does nothing.
            for (int i = reused; i < existing.size(); i++) {
                deleteMatch(existing.get(i));
            }
            // Deletions happen before the write, and the write covers all matches, reused and new.
            return persistMatchesInTx(matches);
        }

        protected abstract List<X> getMatches(O one);

        /**
         * existing is null when no stored match is left to reuse for this item.
         */
        protected abstract List<X> createMatches(X existing, O one, Object oneOfMany);

        protected abstract void deleteMatch(X match);

        protected abstract List<X> persistMatchesInTx(List<X> matches);
    }
}
