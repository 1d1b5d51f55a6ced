/*
 * Part of the replacement server (see ReplacementServer): the core's API under /core/api, the
 * address that com.galteren.android.core.util.Config names. It serves the seed's dialogs (lines,
 * words, activities) and keeps the logins, accounts and purchases the app makes. Requests signed
 * by a login carry its token as "oauth_token". Store receipts are never paid here unless a test
 * marks an order paid (markPaid).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class CoreApi implements ReplacementServer.Api {

    static final String BASE = "/core/api/";

    private static volatile CoreApi last;

    private final JsonObject core;
    private final JsonObject shell;
    private final Map<Long, JsonObject> dialogs = new LinkedHashMap<>();
    private final Map<String, Long> otherWordIds = new HashMap<>();
    private final Map<String, Login> logins = new ConcurrentHashMap<>();
    private final Map<Long, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> roles = new ConcurrentHashMap<>();
    private final Map<Long, List<JsonObject>> purchases = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private final Map<Long, List<Long>> dialogLines = new HashMap<>();
    private final Map<Long, List<Long>> featuredWords = new HashMap<>();
    private final Map<Long, List<JsonObject>> events = new ConcurrentHashMap<>();
    private final Map<Long, Map<Long, ActivityState>> progress = new ConcurrentHashMap<>();
    private long nextAccountId = 100000;

    private static final class Login {
        final long accountId;
        final String identityId;
        volatile boolean expired;

        Login(long accountId, String identityId) {
            this.accountId = accountId;
            this.identityId = identityId;
        }
    }

    /** What an account did in one activity, as its events tell. */
    private static final class ActivityState {
        int status;
        long modified;
        final Set<Long> watchedLines = new LinkedHashSet<>();
        final Map<Long, JsonObject> learnedWords = new LinkedHashMap<>();
        final Map<Long, JsonObject> spokenLines = new LinkedHashMap<>();
    }

    CoreApi(JsonObject seed) {
        core = seed.getAsJsonObject("core");
        shell = seed.getAsJsonObject("shell");
        for (JsonElement element : core.getAsJsonArray("dialogs")) {
            JsonObject dialog = element.getAsJsonObject();
            long dialogId = dialog.get("dialogID").getAsLong();
            dialogs.put(dialogId, dialog);
            List<Long> lineIds = new ArrayList<>();
            for (JsonElement line : dialog.getAsJsonArray("lines")) {
                long lineId = lineId(dialogId, line.getAsJsonObject().get("sequence").getAsInt());
                lineIds.add(lineId);
                Set<String> featured = new HashSet<>();
                for (JsonElement word : line.getAsJsonObject().getAsJsonArray("featured")) {
                    featured.add(word.getAsString());
                }
                List<Long> featuredIds = new ArrayList<>();
                int sequence = 0;
                for (String word : words(line.getAsJsonObject().get("transcript").getAsString())) {
                    sequence++;
                    if (featured.contains(word.toLowerCase(Locale.ROOT))) {
                        featuredIds.add(lineId * 100 + sequence);
                    }
                }
                featuredWords.put(lineId, featuredIds);
            }
            dialogLines.put(dialogId, lineIds);
            for (JsonElement line : dialog.getAsJsonArray("lines")) {
                for (String word : words(line.getAsJsonObject().get("transcript").getAsString())) {
                    String key = word.toLowerCase(Locale.ROOT);
                    if (!core.getAsJsonObject("lexicon").has(key) && !otherWordIds.containsKey(key)) {
                        otherWordIds.put(key, 50000L + otherWordIds.size());
                    }
                }
            }
        }
        last = this;
    }

    /** The API of the server started last (tests reach it through here). */
    public static CoreApi last() {
        return last;
    }

    /** Store orders with this id are paid from now on. */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** Every token handed out so far is refused from now on, as when it expires. */
    public void expireTokens() {
        for (Login login : logins.values()) {
            login.expired = true;
        }
    }

    /** The events the account sent, in the order they came. */
    public List<JsonObject> events(long accountId) {
        List<JsonObject> list = events.getOrDefault(accountId, List.of());
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** How many requests came for this path (below /core/api/). */
    public int requests(String path) {
        AtomicInteger count = requests.get(path);
        return count == null ? 0 : count.get();
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if (!ex.path().startsWith(BASE)) {
            return false;
        }
        String path = ex.path().substring(BASE.length());
        requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        switch (path) {
            case "login/anonymous":
                loginAnonymous(ex);
                return true;
            case "login/account":
                loginAccount(ex);
                return true;
            case "open/dialog":
                if (open(ex)) {
                    dialog(ex);
                }
                return true;
            case "open/dialog/activities":
                if (open(ex)) {
                    ex.json(200, activities(ex.param("dialogIDs")).toString());
                }
                return true;
            default:
                break;
        }
        Login login = login(ex);
        if (login == null) {
            return true;
        }
        switch (path) {
            case "account":
                if ("POST".equals(ex.method())) {
                    register(ex);
                } else {
                    account(ex, login);
                }
                return true;
            case "license":
                ex.json(404, "{\"message\":\"No license key for this application\"}");
                return true;
            case "dialog":
                dialog(ex);
                return true;
            case "dialog/activities":
                ex.json(200, activities(ex.param("dialogIDs")).toString());
                return true;
            case "dialogs/metadata":
                metadata(ex);
                return true;
            case "purchase/validate":
                validate(ex, login);
                return true;
            case "purchases":
                ex.json(200, toArray(purchases.getOrDefault(login.accountId, List.of())).toString());
                return true;
            case "events":
                receiveEvents(ex, login);
                return true;
            case "progress/dialog":
            case "progress/dialogs":
            case "progress/dialogs/recent":
            case "progress/courses":
            case "progress/courses/recent":
            case "courses":
            case "classes/courses":
                Long accountId = progressAccount(ex, login);
                if (accountId != null) {
                    progressCall(ex, path, accountId);
                }
                return true;
            default:
                ex.json(404, "{\"message\":\"No such call: " + path + "\"}");
                return true;
        }
    }

    /* Logins and accounts */

    private void loginAnonymous(Exchange ex) throws IOException {
        String deviceId = ex.param("deviceID");
        if (deviceId == null || deviceId.isEmpty()) {
            ex.json(400, "{\"message\":\"deviceID is required\"}");
            return;
        }
        ex.json(200, newLogin(0, "device-" + deviceId).toString());
    }

    /** The core's account of a shell user has the user's id; it is made on its first login. */
    private void loginAccount(Exchange ex) throws IOException {
        long accountId = ex.longParam("accountID", 0);
        if (accountId <= 0 || ex.param("deviceID") == null) {
            ex.json(400, "{\"message\":\"accountID and deviceID are required\"}");
            return;
        }
        accounts.computeIfAbsent(accountId, this::accountOfShellUser);
        ex.json(200, newLogin(accountId, "account-" + accountId).toString());
    }

    private JsonObject newLogin(long accountId, String identityId) {
        String token = UUID.randomUUID().toString();
        logins.put(token, new Login(accountId, identityId));
        JsonObject json = new JsonObject();
        json.addProperty("accessToken", token);
        json.addProperty("accessSecret", UUID.randomUUID().toString());
        json.addProperty("identityID", identityId);
        json.add("account", accountId == 0 ? JsonNull.INSTANCE : accountJson(accountId));
        return json;
    }

    private JsonObject accountOfShellUser(long accountId) {
        JsonObject account = new JsonObject();
        account.addProperty("accountID", accountId);
        if (shell != null && shell.has("users")) {
            for (JsonElement element : shell.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("id").getAsLong() == accountId) {
                    account.add("email", user.get("email"));
                    account.add("name", user.get("nickName"));
                }
            }
        }
        account.addProperty("nativeLanguage", "zh");
        account.addProperty("isTeacher", false);
        account.addProperty("partnerID", 1);
        return account;
    }

    private JsonObject accountJson(long accountId) {
        JsonObject account = accounts.get(accountId).deepCopy();
        JsonArray roleTypeIds = new JsonArray();
        for (Long roleTypeId : roles.getOrDefault(accountId, Set.of())) {
            roleTypeIds.add(roleTypeId);
        }
        account.add("roleTypeIDs", roleTypeIds);
        return account;
    }

    private void account(Exchange ex, Login login) throws IOException {
        if (login.accountId == 0) {
            ex.json(404, "{\"message\":\"No Account found for this login\"}");
            return;
        }
        ex.json(200, accountJson(login.accountId).toString());
    }

    private synchronized void register(Exchange ex) throws IOException {
        String email = ex.param("email");
        if (email == null || ex.param("password") == null) {
            ex.json(400, "{\"message\":\"email and password are required\"}");
            return;
        }
        for (JsonObject account : accounts.values()) {
            if (account.has("email") && email.equalsIgnoreCase(account.get("email").getAsString())) {
                ex.json(405, "{\"message\":\"Account with Email already exists\"}");
                return;
            }
        }
        long accountId = nextAccountId++;
        JsonObject account = new JsonObject();
        account.addProperty("accountID", accountId);
        account.addProperty("email", email);
        account.addProperty("name", ex.param("name"));
        account.addProperty("nativeLanguage", ex.param("nativeLanguage"));
        account.addProperty("siteLanguage", ex.param("siteLanguage"));
        account.addProperty("isTeacher", Boolean.parseBoolean(ex.param("isTeacher")));
        account.addProperty("partnerID", ex.longParam("partnerID", 0));
        accounts.put(accountId, account);
        ex.json(200, accountJson(accountId).toString());
    }

    /** The login of the request's token; null after answering 401 when there is none. */
    private Login login(Exchange ex) throws IOException {
        String token = ex.param("oauth_token");
        if (token == null || token.isEmpty()) {
            ex.json(401, "{\"message\":\"Missing oauth_token\"}");
            return null;
        }
        Login login = logins.get(token);
        if (login == null || login.expired) {
            ex.json(401, "{\"message\":\"IDENTITY_INVALIDACCESSTOKEN\"}");
            return null;
        }
        return login;
    }

    private boolean open(Exchange ex) throws IOException {
        String partnerId = ex.param("partnerID");
        for (JsonElement partner : core.getAsJsonArray("partners")) {
            if (partner.getAsString().equals(partnerId) && ex.param("applicationID") != null) {
                return true;
            }
        }
        ex.json(403, "{\"message\":\"Unknown partner or application\"}");
        return false;
    }

    /* Dialogs */

    private void dialog(Exchange ex) throws IOException {
        long dialogId = ex.longParam("dialogID", -1);
        JsonObject dialog = dialogs.get(dialogId);
        if (dialog == null) {
            ex.json(404, "{\"message\":\"Dialog " + dialogId + " not found\"}");
            return;
        }
        ex.json(200, dialogJson(dialog, "true".equals(ex.param("complete"))).toString());
    }

    private JsonObject dialogJson(JsonObject dialog, boolean complete) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, JsonElement> field : dialog.entrySet()) {
            if (!field.getKey().equals("lines")) {
                json.add(field.getKey(), field.getValue());
            }
        }
        long now = System.currentTimeMillis();
        json.addProperty("timeFetchTimestamp", now);
        json.addProperty("timeToLiveTimestamp", now + core.get("ttlSeconds").getAsLong() * 1000);
        if (complete) {
            JsonArray lines = new JsonArray();
            long dialogId = dialog.get("dialogID").getAsLong();
            for (JsonElement element : dialog.getAsJsonArray("lines")) {
                lines.add(lineJson(dialogId, element.getAsJsonObject()));
            }
            json.add("dialogLines", lines);
        }
        return json;
    }

    /** A line of a dialog as the dialog's JSON gives it (words, pointsMax), or null. */
    JsonObject dialogLine(long dialogId, long lineId) {
        JsonObject dialog = dialogs.get(dialogId);
        for (JsonElement line : dialog == null ? new JsonArray() : dialog.getAsJsonArray("lines")) {
            if (lineId(dialogId, line.getAsJsonObject().get("sequence").getAsInt()) == lineId) {
                return lineJson(dialogId, line.getAsJsonObject());
            }
        }
        return null;
    }

    static long lineId(long dialogId, int sequence) {
        return dialogId * 100 + 10 + sequence;
    }

    private JsonObject lineJson(long dialogId, JsonObject line) {
        int sequence = line.get("sequence").getAsInt();
        long lineId = lineId(dialogId, sequence);
        JsonObject json = new JsonObject();
        json.addProperty("dialogLineID", lineId);
        json.addProperty("sequence", sequence);
        json.add("transcript", line.get("transcript"));
        json.add("translation", line.get("translation"));
        json.addProperty("videoURL", dialogs.get(dialogId).get("H264VideoURL").getAsString());
        json.add("cueStart", line.get("cueStart"));
        json.add("cueEnd", line.get("cueEnd"));
        json.add("slowSpeakStart", line.get("cueStart"));
        json.add("slowSpeakEnd", line.get("cueEnd"));
        Set<String> featured = new HashSet<>();
        for (JsonElement word : line.getAsJsonArray("featured")) {
            featured.add(word.getAsString());
        }
        JsonArray words = new JsonArray();
        int wordSequence = 0;
        for (String word : words(line.get("transcript").getAsString())) {
            wordSequence++;
            words.add(wordJson(lineId, wordSequence, word, featured));
        }
        json.addProperty("pointsMax", wordSequence * 10);
        json.add("words", words);
        return json;
    }

    /** A word of the lexicon has its ids and meanings there; any other gets ids of its spelling. */
    private JsonObject wordJson(long lineId, int sequence, String word, Set<String> featured) {
        String key = word.toLowerCase(Locale.ROOT);
        JsonObject json = new JsonObject();
        json.addProperty("sequence", sequence);
        json.addProperty("wordInstanceID", lineId * 100 + sequence);
        json.addProperty("orthography", word);
        json.addProperty("wordRootOrthography", key);
        json.addProperty("audioURL", "http://cdn.example/words/" + key + ".mp3");
        JsonObject entry = core.getAsJsonObject("lexicon").getAsJsonObject(key);
        if (entry != null) {
            long rootId = entry.get("wordRootID").getAsLong();
            json.addProperty("wordRootID", rootId);
            json.add("wordHeadID", entry.get("wordHeadID"));
            json.addProperty("wordRootDefinitionID", rootId * 10 + 1);
            json.add("pronunciation", entry.get("pronunciation"));
            json.add("definition", entry.get("definition"));
            json.add("localizedDefinition", entry.get("localizedDefinition"));
            json.add("partOfSpeech", entry.get("partOfSpeech"));
            json.add("cambridgeBand", entry.get("cambridgeBand"));
            json.addProperty("isStudiable", true);
        } else {
            long id = otherWordIds.get(key);
            json.addProperty("wordRootID", id);
            json.addProperty("wordHeadID", id + 10000);
            json.addProperty("isStudiable", false);
        }
        json.addProperty("featured", featured.contains(key));
        return json;
    }

    /** The words of a transcript, without the punctuation around them. */
    static List<String> words(String transcript) {
        List<String> words = new ArrayList<>();
        for (String token : transcript.split("\\s+")) {
            String word = token.replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    static final String[] ACTIVITY_NAMES = {"", "Watch", "Learn", "Speak"};

    static long activityId(long dialogId, int typeId) {
        return dialogId * 100 + typeId;
    }

    private JsonArray activities(String dialogIds) {
        JsonArray activities = new JsonArray();
        for (long dialogId : ids(dialogIds)) {
            if (!dialogs.containsKey(dialogId)) {
                continue;
            }
            for (int typeId = 1; typeId <= 3; typeId++) {
                JsonObject activity = new JsonObject();
                activity.addProperty("activityID", activityId(dialogId, typeId));
                activity.addProperty("activityTypeID", typeId);
                activity.addProperty("dialogID", dialogId);
                activity.addProperty("name", ACTIVITY_NAMES[typeId]);
                activities.add(activity);
            }
        }
        return activities;
    }

    private void metadata(Exchange ex) throws IOException {
        Set<String> fields = new LinkedHashSet<>();
        if (ex.param("fields") != null) {
            for (String field : ex.param("fields").split(",")) {
                fields.add(field.trim());
            }
        }
        JsonArray result = new JsonArray();
        for (long dialogId : ids(ex.param("dialogIDs"))) {
            JsonObject dialog = dialogs.get(dialogId);
            if (dialog == null) {
                continue;
            }
            JsonObject json = dialogJson(dialog, false);
            if (!fields.isEmpty()) {
                json.keySet().removeIf(key -> !key.equals("dialogID") && !fields.contains(key));
            }
            result.add(json);
        }
        ex.json(200, result.toString());
    }

    private static List<Long> ids(String csv) {
        List<Long> ids = new ArrayList<>();
        if (csv != null) {
            for (String id : csv.split(",")) {
                try {
                    ids.add(Long.parseLong(id.trim()));
                } catch (NumberFormatException e) {
                    // not an id: skipped
                }
            }
        }
        return ids;
    }

    /* Events and progress */

    /** The account a progress call is for: the login's own; another one is refused. */
    private Long progressAccount(Exchange ex, Login login) throws IOException {
        long accountId = ex.longParam("accountID", login.accountId);
        if (login.accountId == 0 || accountId != login.accountId) {
            ex.json(403, "{\"message\":\"Progress of account " + accountId + " is not this login's\"}");
            return null;
        }
        return accountId;
    }

    private void progressCall(Exchange ex, String path, long accountId) throws IOException {
        switch (path) {
            case "progress/dialog": {
                JsonObject json = dialogProgress(accountId, ex.longParam("dialogID", -1), true);
                if (json == null) {
                    ex.json(404, "{\"message\":\"No progress in this dialog\"}");
                } else {
                    ex.json(200, json.toString());
                }
                break;
            }
            case "progress/dialogs": {
                JsonArray result = new JsonArray();
                for (long dialogId : ids(ex.param("dialogIDs"))) {
                    JsonObject json = dialogProgress(accountId, dialogId, false);
                    if (json != null) {
                        result.add(json);
                    }
                }
                ex.json(200, result.toString());
                break;
            }
            case "progress/dialogs/recent": {
                List<JsonObject> recent = new ArrayList<>();
                for (long dialogId : dialogs.keySet()) {
                    JsonObject json = dialogProgress(accountId, dialogId, false);
                    if (json != null && json.get("timeModified").getAsLong() >= from(ex)) {
                        recent.add(json);
                    }
                }
                ex.json(200, page(recent, ex).toString());
                break;
            }
            case "progress/courses": {
                JsonArray result = new JsonArray();
                for (long courseId : ids(ex.param("courseIDs"))) {
                    JsonObject course = course(courseId);
                    if (course != null) {
                        result.add(courseProgress(accountId, course));
                    }
                }
                ex.json(200, result.toString());
                break;
            }
            case "progress/courses/recent": {
                List<JsonObject> recent = new ArrayList<>();
                for (JsonElement course : courses()) {
                    JsonObject json = courseProgress(accountId, course.getAsJsonObject());
                    if (json.get("timeModified").getAsLong() > 0 && json.get("timeModified").getAsLong() >= from(ex)) {
                        recent.add(json);
                    }
                }
                ex.json(200, page(recent, ex).toString());
                break;
            }
            default: {
                Long classId = path.equals("classes/courses") ? classOf(accountId) : null;
                List<JsonObject> result = new ArrayList<>();
                for (JsonElement element : courses()) {
                    JsonObject course = element.getAsJsonObject().deepCopy();
                    if (classId != null && !(course.has("classID") && course.get("classID").getAsLong() == classId)) {
                        continue;
                    }
                    if (path.equals("classes/courses") && classId == null) {
                        continue;
                    }
                    JsonObject courseProgress = courseProgress(accountId, course);
                    String status = ex.param("progressStatus");
                    if (status != null && !status.equals(courseProgress.get("progressStatus").getAsString())) {
                        continue;
                    }
                    course.add("progress", courseProgress);
                    result.add(course);
                }
                ex.json(200, page(result, ex).toString());
                break;
            }
        }
    }

    private void receiveEvents(Exchange ex, Login login) throws IOException {
        if (login.accountId == 0) {
            ex.json(403, "{\"message\":\"Events need an account\"}");
            return;
        }
        JsonArray received;
        try {
            received = JsonParser.parseString(ex.param("events")).getAsJsonArray();
        } catch (RuntimeException e) {
            ex.json(400, "{\"message\":\"events must be a JSON array\"}");
            return;
        }
        List<JsonObject> list = events.computeIfAbsent(login.accountId, id -> new ArrayList<>());
        for (JsonElement element : received) {
            JsonObject event = element.getAsJsonObject();
            synchronized (list) {
                list.add(event);
            }
            apply(login.accountId, event);
        }
        ex.json(200, "{\"received\":" + received.size() + "}");
    }

    /** Progress follows from the events: lines watched, words answered, lines spoken, activities begun and done. */
    private void apply(long accountId, JsonObject event) {
        String type = event.has("type") ? event.get("type").getAsString() : "";
        if (!event.has("activityID")) {
            return;
        }
        long activityId = event.get("activityID").getAsLong();
        if (!dialogs.containsKey(activityId / 100)) {
            return;
        }
        Map<Long, ActivityState> states = progress.computeIfAbsent(accountId, id -> new ConcurrentHashMap<>());
        ActivityState state = states.computeIfAbsent(activityId, id -> new ActivityState());
        synchronized (state) {
            state.modified = System.currentTimeMillis();
            if (type.startsWith("CompleteActivity")) {
                state.status = 2;
            } else {
                state.status = Math.max(state.status, 1);
            }
            if (type.equals("DialogLineWatch")) {
                state.watchedLines.add(event.get("dialogLineID").getAsLong());
            } else if ((type.equals("TypedWord") || type.equals("LearnedWord")) && event.has("word")) {
                JsonObject word = event.getAsJsonObject("word");
                if (!word.has("wordInstanceID")) {
                    return;
                }
                long instanceId = word.get("wordInstanceID").getAsLong();
                boolean correct = type.equals("LearnedWord") || event.get("correct").getAsBoolean();
                JsonObject learned = state.learnedWords.get(instanceId);
                if (learned != null && learned.get("state").getAsInt() == 1) {
                    return;
                }
                learned = word.deepCopy();
                learned.addProperty("state", correct ? 1 : 2);
                if (!correct && event.has("typedWord")) {
                    learned.add("incorrectAnswer", event.get("typedWord"));
                }
                state.learnedWords.put(instanceId, learned);
            } else if (type.equals("DialogLineSpeak") && event.get("rejectionCode").getAsInt() == 0
                    && event.get("errorCode").getAsInt() == 0) {
                long lineId = event.get("dialogLineID").getAsLong();
                JsonObject best = state.spokenLines.get(lineId);
                if (best == null || event.get("pointsLine").getAsInt() >= best.get("points").getAsInt()) {
                    JsonObject spoken = new JsonObject();
                    spoken.addProperty("dialogLineID", lineId);
                    spoken.addProperty("progressStatus", 2);
                    spoken.add("points", event.get("pointsLine"));
                    spoken.addProperty("maxPoints", maxPoints(lineId));
                    spoken.add("score", event.get("score"));
                    spoken.add("grade", event.get("grade"));
                    spoken.add("xmlURL", event.get("xmlURL"));
                    state.spokenLines.put(lineId, spoken);
                }
            }
        }
    }

    private int maxPoints(long lineId) {
        JsonObject dialog = dialogs.get(lineId / 100);
        for (JsonElement line : dialog.getAsJsonArray("lines")) {
            if (lineId(lineId / 100, line.getAsJsonObject().get("sequence").getAsInt()) == lineId) {
                return words(line.getAsJsonObject().get("transcript").getAsString()).size() * 10;
            }
        }
        return 0;
    }

    /** The account's progress in the dialog (lines too when asked), or null when it has none. */
    private JsonObject dialogProgress(long accountId, long dialogId, boolean withLines) {
        Map<Long, ActivityState> states = progress.getOrDefault(accountId, Map.of());
        List<Long> lines = dialogLines.get(dialogId);
        if (lines == null) {
            return null;
        }
        JsonArray activities = new JsonArray();
        double total = 0;
        boolean started = false;
        long modified = 0;
        for (int typeId = 1; typeId <= 3; typeId++) {
            ActivityState state = states.get(activityId(dialogId, typeId));
            if (state == null) {
                continue;
            }
            synchronized (state) {
                JsonObject activity = activityProgress(dialogId, typeId, state, lines, withLines);
                activities.add(activity);
                total += activity.get("progress").getAsDouble();
                started |= activity.get("progressStatus").getAsInt() > 0;
                modified = Math.max(modified, state.modified);
            }
        }
        if (activities.size() == 0) {
            return null;
        }
        double value = total / 3;
        JsonObject json = new JsonObject();
        json.addProperty("dialogID", dialogId);
        json.addProperty("progress", value);
        json.addProperty("progressStatus", value >= 1 ? 2 : started || value > 0 ? 1 : 0);
        json.addProperty("timeModified", modified);
        json.add("activities", activities);
        return json;
    }

    private JsonObject activityProgress(long dialogId, int typeId, ActivityState state, List<Long> lines,
                                        boolean withLines) {
        JsonArray lineList = new JsonArray();
        double value;
        if (typeId == 1) {
            int watched = 0;
            for (long lineId : lines) {
                if (state.watchedLines.contains(lineId)) {
                    watched++;
                    JsonObject line = new JsonObject();
                    line.addProperty("dialogLineID", lineId);
                    line.addProperty("progressStatus", 2);
                    lineList.add(line);
                }
            }
            value = (double) watched / lines.size();
        } else if (typeId == 2) {
            int featuredLines = 0;
            int learned = 0;
            for (long lineId : lines) {
                List<Long> featured = featuredWords.get(lineId);
                JsonArray answers = new JsonArray();
                boolean complete = !featured.isEmpty();
                for (long instanceId : featured) {
                    JsonObject answer = state.learnedWords.get(instanceId);
                    if (answer != null) {
                        answers.add(answer);
                    }
                    complete &= answer != null && answer.get("state").getAsInt() == 1;
                }
                if (!featured.isEmpty()) {
                    featuredLines++;
                }
                if (complete) {
                    learned++;
                }
                if (answers.size() > 0) {
                    JsonObject line = new JsonObject();
                    line.addProperty("dialogLineID", lineId);
                    line.addProperty("progressStatus", complete ? 2 : 1);
                    line.add("learnedWords", answers);
                    lineList.add(line);
                }
            }
            value = featuredLines == 0 ? 0 : (double) learned / featuredLines;
        } else {
            for (long lineId : lines) {
                if (state.spokenLines.containsKey(lineId)) {
                    lineList.add(state.spokenLines.get(lineId));
                }
            }
            value = (double) lineList.size() / lines.size();
        }
        JsonObject json = new JsonObject();
        json.addProperty("activityID", activityId(dialogId, typeId));
        json.addProperty("activityTypeID", typeId);
        json.addProperty("progress", value);
        json.addProperty("progressStatus", Math.max(state.status, value >= 1 ? 2 : value > 0 ? 1 : 0));
        if (withLines) {
            json.add(typeId == 1 ? "watchedLines" : typeId == 2 ? "learnedLines" : "spokenLines", lineList);
        }
        return json;
    }

    private JsonArray courses() {
        return core.has("courses") ? core.getAsJsonArray("courses") : new JsonArray();
    }

    private JsonObject course(long courseId) {
        for (JsonElement course : courses()) {
            if (course.getAsJsonObject().get("courseID").getAsLong() == courseId) {
                return course.getAsJsonObject();
            }
        }
        return null;
    }

    /** Dialogs done over the course's dialogs. */
    private JsonObject courseProgress(long accountId, JsonObject course) {
        int total = 0;
        int completed = 0;
        boolean started = false;
        long modified = 0;
        for (JsonElement unit : course.getAsJsonArray("units")) {
            for (JsonElement dialog : unit.getAsJsonObject().getAsJsonArray("dialogs")) {
                total++;
                JsonObject json = dialogProgress(accountId, dialog.getAsJsonObject().get("dialogID").getAsLong(), false);
                if (json != null) {
                    started = true;
                    completed += json.get("progressStatus").getAsInt() == 2 ? 1 : 0;
                    modified = Math.max(modified, json.get("timeModified").getAsLong());
                }
            }
        }
        JsonObject json = new JsonObject();
        json.add("courseID", course.get("courseID"));
        json.addProperty("progress", total == 0 ? 0 : (double) completed / total);
        json.addProperty("progressStatus", total > 0 && completed == total ? 2 : started ? 1 : 0);
        json.addProperty("completedDialogs", completed);
        json.addProperty("totalDialogs", total);
        json.addProperty("timeModified", modified);
        return json;
    }

    /** The class of the shell user with this id, or null. */
    private Long classOf(long accountId) {
        if (shell != null && shell.has("users")) {
            for (JsonElement element : shell.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("id").getAsLong() == accountId && user.has("classId")) {
                    return user.get("classId").getAsLong();
                }
            }
        }
        return null;
    }

    private static long from(Exchange ex) {
        String from = ex.param("fromDate");
        if (from == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(from).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** Newest first, the page the request asks for. */
    private static JsonArray page(List<JsonObject> items, Exchange ex) {
        items.sort((a, b) -> Long.compare(modifiedOf(b), modifiedOf(a)));
        long page = ex.longParam("page", 0);
        long size = ex.longParam("pageSize", Integer.MAX_VALUE);
        JsonArray result = new JsonArray();
        for (long i = page * size; i < items.size() && i < (page + 1) * size; i++) {
            result.add(items.get((int) i));
        }
        return result;
    }

    private static long modifiedOf(JsonObject item) {
        JsonObject progress = item.has("progress") && item.get("progress").isJsonObject()
                ? item.getAsJsonObject("progress") : item;
        return progress.has("timeModified") ? progress.get("timeModified").getAsLong() : 0;
    }

    /* Purchases */

    /**
     * Checks a store receipt: a paid order grants its product's role and is listed among the
     * account's purchases; an unpaid one is refused with 402.
     */
    private void validate(Exchange ex, Login login) throws IOException {
        if (login.accountId == 0) {
            ex.json(403, "{\"message\":\"Purchases need an account\"}");
            return;
        }
        JsonObject receipt;
        try {
            receipt = JsonParser.parseString(ex.param("receipt")).getAsJsonObject();
        } catch (RuntimeException e) {
            ex.json(400, "{\"message\":\"Unreadable receipt\"}");
            return;
        }
        if (!receipt.has("orderId") || !receipt.has("purchaseToken") || !receipt.has("productId")) {
            ex.json(500, "{\"message\":\"purchaseTokenNotFound\"}");
            return;
        }
        String orderId = receipt.get("orderId").getAsString();
        JsonObject product = product(receipt.get("productId").getAsString());
        if (product == null || !paidOrders.contains(orderId)) {
            ex.json(402, "{\"message\":\"Order " + orderId + " is not paid\"}");
            return;
        }
        long now = System.currentTimeMillis();
        JsonObject purchase = new JsonObject();
        purchase.add("productId", product.get("productID"));
        purchase.add("skuId", product.get("skuID"));
        purchase.add("roleTypeId", product.get("roleTypeID"));
        purchase.addProperty("orderId", orderId);
        purchase.add("purchaseToken", receipt.get("purchaseToken"));
        purchase.add("packageName", receipt.get("packageName"));
        purchase.add("purchaseTime", receipt.has("purchaseTime") ? receipt.get("purchaseTime") : null);
        purchase.addProperty("purchaseState", 0);
        purchase.addProperty("purchaseDate", apiDate(now));
        purchase.addProperty("expirationDate", apiDate(now + product.get("days").getAsLong() * 86400000L));
        purchase.addProperty("active", true);
        purchase.addProperty("subscriptionCurrent", true);
        purchase.addProperty("receipt", ex.param("receipt"));
        List<JsonObject> list = purchases.computeIfAbsent(login.accountId, id -> new ArrayList<>());
        synchronized (list) {
            list.removeIf(p -> p.get("orderId").getAsString().equals(orderId));
            list.add(purchase);
        }
        roles.computeIfAbsent(login.accountId, id -> ConcurrentHashMap.newKeySet())
                .add(product.get("roleTypeID").getAsLong());
        ex.json(200, purchase.toString());
    }

    private JsonObject product(String skuId) {
        for (JsonElement element : core.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("skuID").getAsString().equals(skuId)) {
                return product;
            }
        }
        return null;
    }

    static String apiDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static JsonArray toArray(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        synchronized (objects) {
            for (JsonObject object : objects) {
                array.add(object);
            }
        }
        return array;
    }
}
