/*
 * Sends each server call as one HTTP request and hands back the parsed JSON. Every public call
 * names a method and a path and goes through request, which checks connectivity, encodes the
 * parameters and any token with encode, sends them and reads the answer with read. A blank 2xx
 * answer or a status outside 2xx goes to failure, which picks the EcException code and may change
 * the session's token state, while an IOException is mapped to a code in request itself. toObject
 * or toArray then parse the body, turning malformed JSON into UNHANDLED.
 */
package com.galteren.android.core.service;

import android.content.Context;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;
import com.galteren.android.core.util.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * The core's link to its server: one method per call the processors make, each an HTTP request
 * to Config's API address. Requests signed by a login carry its token as "oauth_token".
 * A refused token turns the session's token state to EXPIRED (INVALID when none was sent).
 * Failures come out as EcException with the code the status and the server's text match.
 */
public class EcBridgeService {

    /**
     * Public, so other code can name the token parameter the same way encode does; encode adds it
     * after all other parameters.
     */
    public static final String TOKEN_PARAM = "oauth_token";

    /**
     * A connect or read timeout raises an IOException inside request, which maps it to a matching
     * code or CONNECTION_FAILED.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * One shared instance, tied to one application context; getInstance replaces it when a
     * different one comes in.
     */
    private static EcBridgeService instance;

    private final Context applicationContext;

    private EcBridgeService(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized EcBridgeService getInstance(Context context) {
        // The application context is kept rather than the caller's, so a short-lived caller is not
        // held by the shared instance; a context without one is used as given.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        // Contexts are compared by identity, so any other application context gets a new instance.
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new EcBridgeService(applicationContext);
        }
        return instance;
    }

    /* Logins and accounts */

    public JSONObject loginAnonymous(Context context, Map<EcConstants.QueryParamKey, String> params) throws EcException {
        // Login and open calls pass a null token, so no oauth_token is sent and a 401 from them
        // never marks the token EXPIRED.
        return toObject(request(context, "POST", "login/anonymous", params, null));
    }

    public JSONObject loginAccount(Context context, Map<EcConstants.QueryParamKey, String> params) throws EcException {
        return toObject(request(context, "POST", "login/account", params, null));
    }

    public JSONObject getAccount(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toObject(request(context, "GET", "account", params, token));
    }

    public JSONObject postAccount(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toObject(request(context, "POST", "account", params, token));
    }

    public JSONObject getApplicationLicenseKey(Context context, Map<EcConstants.QueryParamKey, String> params,
                                               Token token) throws EcException {
        return toObject(request(context, "GET", "license", params, token));
    }

    /* Dialogs */

    public JSONObject getDialog(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toObject(request(context, "GET", "dialog", params, token));
    }

    public JSONObject getDialogOpen(Context context, Map<EcConstants.QueryParamKey, String> params) throws EcException {
        return toObject(request(context, "GET", "open/dialog", params, null));
    }

    public JSONArray getDialogActivities(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toArray(request(context, "GET", "dialog/activities", params, token));
    }

    public JSONArray getDialogActivitiesOpen(Context context, Map<EcConstants.QueryParamKey, String> params)
            throws EcException {
        return toArray(request(context, "GET", "open/dialog/activities", params, null));
    }

    public JSONArray getDialogsMetadata(Map<EcConstants.QueryParamKey, String> params, Token token) throws EcException {
        // No context is taken here, so the connectivity check and the base address use the stored
        // application context.
        return toArray(request(applicationContext, "GET", "dialogs/metadata", params, token));
    }

    /* Purchases */

    public JSONObject validateInAppPurchase(Context context, Map<EcConstants.QueryParamKey, String> params,
                                            String receipt, Token token) throws EcException {
        // The form is a copy, so the caller's map stays unchanged; the receipt follows the
        // caller's parameters, or replaces an existing RECEIPT value in its place.
        Map<EcConstants.QueryParamKey, String> form = new LinkedHashMap<EcConstants.QueryParamKey, String>(params);
        form.put(EcConstants.QueryParamKey.RECEIPT, receipt);
        return toObject(request(context, "POST", "purchase/validate", form, token));
    }

    public JSONArray loadInAppPurchases(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toArray(request(context, "GET", "purchases", params, token));
    }

    /* Progress and events */

    public JSONObject getDialogProgress(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toObject(request(context, "GET", "progress/dialog", params, token));
    }

    public JSONArray getDialogsProgress(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toArray(request(context, "GET", "progress/dialogs", params, token));
    }

    public JSONArray getRecentDialogsProgress(Context context, Map<EcConstants.QueryParamKey, String> params,
                                              Token token) throws EcException {
        return toArray(request(context, "GET", "progress/dialogs/recent", params, token));
    }

    public JSONArray getCourses(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toArray(request(context, "GET", "courses", params, token));
    }

    public JSONArray getCoursesProgress(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toArray(request(context, "GET", "progress/courses", params, token));
    }

    public JSONArray getRecentCoursesProgress(Context context, Map<EcConstants.QueryParamKey, String> params,
                                              Token token) throws EcException {
        return toArray(request(context, "GET", "progress/courses/recent", params, token));
    }

    public JSONArray getClassCourses(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toArray(request(context, "GET", "classes/courses", params, token));
    }

    /** Sends queued events ("events": a JSON array of their payloads). */
    public JSONObject postEvents(Context context, Map<EcConstants.QueryParamKey, String> params, Token token)
            throws EcException {
        return toObject(request(context, "POST", "events", params, token));
    }

    /* Transport */

    protected JSONObject toObject(String body) throws EcException {
        // A caller expecting an object gets UNHANDLED when the server sends an array or other
        // text; request has already rejected a blank body.
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new EcException(EcException.Code.UNHANDLED, "Malformed JSON object from the server.", e);
        }
    }

    protected JSONArray toArray(String body) throws EcException {
        try {
            return new JSONArray(body);
        } catch (JSONException e) {
            throw new EcException(EcException.Code.UNHANDLED, "Malformed JSON array from the server.", e);
        }
    }

    /**
     * Sends one request and returns the body of a 2xx answer. GET puts the parameters in the
     * query, POST in a form body.
     */
    protected String request(Context context, String method, String path,
                             Map<EcConstants.QueryParamKey, String> params, Token token) throws EcException {
        // Checked before any connection is opened, so an offline call fails at once with OFFLINE
        // and nothing is sent.
        if (!NetworkHelper.verifyConnection(context)) {
            throw new EcException(EcException.Code.OFFLINE, "No network connection.");
        }
        String query = encode(params, token);
        String address = Config.getApiBaseUrl(context) + path;
        boolean get = "GET".equals(method);
        // An empty query adds no '?', so a GET with no parameters and no token goes to the bare
        // path.
        if (get && !query.isEmpty()) {
            address += "?" + query;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (!get) {
                // Fixed-length streaming needs the byte count before writing, and setDoOutput must
                // be set before getOutputStream is called.
                byte[] form = query.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    // Closing in finally also covers a failed write, before the status is read.
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // For a status of 400 or more getInputStream would throw, so the error stream is read;
            // it may be null, which read turns into an empty body.
            String body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            // A 2xx status with only whitespace counts as a failure, as does any status outside
            // 200 to 299.
            if (status >= 200 && status < 300 && !body.trim().isEmpty()) {
                return body;
            }
            // failure builds the exception rather than throwing it, so it is thrown here.
            throw failure(status, body, token != null);
        } catch (IOException e) {
            // The IOException itself picks the code when one matches; otherwise CONNECTION_FAILED,
            // with method and path in the message.
            EcException.Code code = EcException.Code.getMatchingCode(e);
            throw new EcException(code != null ? code : EcException.Code.CONNECTION_FAILED,
                    method + " " + path + ": " + e.getMessage(), e);
        } finally {
            // Runs on every exit, success or exception, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private EcException failure(int status, String body, boolean tokenSent) {
        EcException.Code code;
        // A 2xx status here means the body was blank, so it is replaced by the fixed
        // empty-response text.
        if (status >= 200 && status < 300) {
            code = EcException.Code.HTTP_200_BUT_EMPTY;
            body = EcException.HTTP_200_BUT_EMPTY_RESPONSE;
        } else {
            // The code is chosen from the status together with the server's text, passed as an
            // exception message; a status no code matches becomes UNHANDLED.
            code = EcException.Code.getMatchingCode(status, new Exception(body));
            if (code == null) {
                code = EcException.Code.UNHANDLED;
            }
        }
        // An invalid-token 401 for a request that sent no token leaves the token state as it is,
        // and so does every other code.
        if (code == EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN && tokenSent) {
            EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.EXPIRED);
        } else if (code == EcException.Code.HTTP_401_NO_TOKEN) {
            EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.INVALID);
        }
        EcLogger.debug(EcBridgeService.class, "HTTP " + status + " -> " + code + ": " + body);
        return new EcException(code, body);
    }

    /**
     * Parameters keep the map's iteration order, entries with a null value are skipped and the
     * token goes last; a null map with no token gives an empty string.
     */
    private static String encode(Map<EcConstants.QueryParamKey, String> params, Token token) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<EcConstants.QueryParamKey, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    append(query, entry.getKey().getWireName(), entry.getValue());
                }
            }
        }
        if (token != null && token.getToken() != null) {
            append(query, TOKEN_PARAM, token.getToken());
        }
        return query.toString();
    }

    private static void append(StringBuilder query, String name, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        try {
            // Names and values are form-encoded: a value "a b&c" becomes "a+b%26c".
            query.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only rewraps a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // A null stream, as getErrorStream gives when there is no body, reads as empty.
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end; with a 4096-byte buffer it never yields 0, so the loop
            // stops only there.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
            // reads stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
