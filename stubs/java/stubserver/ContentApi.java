/*
 * Part of the replacement server (see ReplacementServer): what the shell's browsing screens ask of
 * /fanxixuexi/rest beyond the lists ShellApi serves: a book's units and each unit's videos (from
 * the seed's "content" section, the videos being the shell's), adding a book to the user's
 * collection (the one ShellApi lists), buying a book, the user's progress in a book, a subject's
 * videos, the education types, and the plays the app reports (user/action). Buying never sells:
 * it answers "not enough coins", or "already bought" for a book the user has.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContentApi implements ReplacementServer.Api {

    private static final String F = "/fanxixuexi/rest";

    private static volatile ContentApi last;

    private final JsonObject content;
    private final JsonObject shellData;
    private final ShellApi shell;
    /** "userId" to the resources the user has come back from (book/updateMyBook). */
    private final Map<String, Set<Long>> played = new HashMap<>();
    private final List<JsonObject> actions = new ArrayList<>();

    ContentApi(JsonObject seed, ShellApi shell) {
        content = seed.getAsJsonObject("content");
        shellData = seed.getAsJsonObject("shell");
        this.shell = shell;
        last = this;
    }

    /** The API of the server started last (tests reach it through here). */
    public static ContentApi last() {
        return last;
    }

    /** Plays reported through user/action so far, each with userId and videoId. */
    public synchronized List<JsonObject> actions() {
        return new ArrayList<>(actions);
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        if (!ex.path().startsWith(F)) {
            return false;
        }
        switch (ex.path().substring(F.length())) {
            case "/resource/bookUnitInfo":
                units(ex);
                return true;
            case "/resource/book/bookunit":
                unitVideos(ex);
                return true;
            case "/book/postCollection":
                collect(ex);
                return true;
            case "/order/buyBook":
                buy(ex);
                return true;
            case "/book/updateMyBook":
                updateMyBook(ex);
                return true;
            case "/subject/getSubjectResource":
                subjectVideos(ex);
                return true;
            case "/resource/edutype":
                eduTypes(ex);
                return true;
            case "/user/action":
                action(ex);
                return true;
            default:
                return false;
        }
    }

    /** The book's units; a unit whose videos the user has all come back from has unitStatus 1. */
    private synchronized void units(Exchange ex) throws IOException {
        JsonArray units = content.getAsJsonObject("units").getAsJsonArray(ex.param("bookId"));
        if (units == null) {
            ex.status(204);
            return;
        }
        Set<Long> mine = playedBy(ex.longParam("userId", 0));
        JsonArray result = new JsonArray();
        for (JsonElement e : units) {
            JsonObject unit = e.getAsJsonObject();
            boolean done = true;
            for (JsonElement id : unit.getAsJsonArray("resources")) {
                done &= mine.contains(id.getAsLong());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("bookId", Integer.parseInt(ex.param("bookId")));
            answer.addProperty("unitLevel", unit.get("unitLevel").getAsInt());
            answer.addProperty("unitDescription", unit.get("unitDescription").getAsString());
            answer.addProperty("unitStatus", done ? 1 : 0);
            result.add(answer);
        }
        ex.json(200, result.toString());
    }

    /** The videos of one unit, resourceStatus 1 for those the user has come back from. */
    private synchronized void unitVideos(Exchange ex) throws IOException {
        JsonObject unit = unit(ex.param("bookId"), ex.longParam("unitLevel", 0));
        if (unit == null) {
            ex.status(204);
            return;
        }
        Set<Long> mine = playedBy(ex.longParam("userId", 0));
        JsonArray result = new JsonArray();
        for (JsonElement id : unit.getAsJsonArray("resources")) {
            JsonObject video = video(id.getAsLong());
            video.addProperty("resourceStatus", mine.contains(id.getAsLong()) ? 1 : 0);
            result.add(video);
        }
        ex.json(200, result.toString());
    }

    /** action 1 adds the book to the user's collection, any other action takes it out. */
    private void collect(Exchange ex) throws IOException {
        JsonPrimitive bookId = book(ex.param("bookId"));
        long userId = ex.longParam("userId", 0);
        if (bookId == null || userId == 0) {
            ex.status(404);
            return;
        }
        synchronized (shell) {
            JsonArray mine = shell.myBookIds(userId);
            mine.remove(bookId);
            if ("1".equals(ex.param("action"))) {
                mine.add(bookId);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        ex.json(200, answer.toString());
    }

    /** result 2 not enough coins, 3 already the user's (1, bought, is never answered). */
    private void buy(Exchange ex) throws IOException {
        JsonPrimitive bookId = book(ex.param("bookId"));
        long userId = ex.longParam("userId", 0);
        if (bookId == null || userId == 0) {
            ex.status(404);
            return;
        }
        boolean owned;
        synchronized (shell) {
            owned = shell.myBookIds(userId).contains(bookId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", owned ? 3 : 2);
        ex.json(200, answer.toString());
    }

    private synchronized void updateMyBook(Exchange ex) throws IOException {
        long userId = ex.longParam("userId", 0);
        long resourceId = ex.longParam("resourceId", 0);
        if (userId == 0 || resourceId == 0 || unit(ex.param("bookId"), ex.longParam("unitLevel", 0)) == null) {
            ex.status(400);
            return;
        }
        playedBy(userId).add(resourceId);
        ex.status(200);
    }

    private synchronized void subjectVideos(Exchange ex) throws IOException {
        JsonArray ids = content.getAsJsonObject("subjectResources").getAsJsonArray(ex.param("subjectId"));
        if (ids == null) {
            ex.status(204);
            return;
        }
        JsonArray result = new JsonArray();
        for (JsonElement id : ids) {
            result.add(video(id.getAsLong()));
        }
        ex.json(200, result.toString());
    }

    /** The top types of the seed's "content" section and the shell's types below them. */
    private synchronized void eduTypes(Exchange ex) throws IOException {
        JsonArray result = content.getAsJsonArray("eduTypes").deepCopy();
        for (JsonElement e : shellData.getAsJsonArray("types")) {
            JsonObject type = e.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.add("id", type.get("id"));
            group.add("parentId", type.get("parentId"));
            group.add("typeName", type.get("typeName"));
            result.add(group);
        }
        ex.json(200, result.toString());
    }

    private synchronized void action(Exchange ex) throws IOException {
        long userId = ex.longParam("userId", -1);
        long videoId = ex.longParam("videoId", 0);
        if (userId < 0 || videoId == 0) {
            ex.status(400);
            return;
        }
        JsonObject action = new JsonObject();
        action.addProperty("userId", userId);
        action.addProperty("videoId", videoId);
        actions.add(action);
        ex.status(200);
    }

    private JsonObject unit(String bookId, long unitLevel) {
        JsonArray units = content.getAsJsonObject("units").getAsJsonArray(bookId);
        if (units != null) {
            for (JsonElement e : units) {
                if (e.getAsJsonObject().get("unitLevel").getAsLong() == unitLevel) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A copy of the shell's video with this id. */
    private JsonObject video(long id) {
        for (JsonElement e : shellData.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        throw new IllegalStateException("no video " + id);
    }

    /** The id of the seed's book, as the collections hold it, or null. */
    private JsonPrimitive book(String bookId) {
        for (JsonElement e : shellData.getAsJsonArray("books")) {
            JsonElement id = e.getAsJsonObject().get("id");
            if (id.getAsString().equals(bookId)) {
                return id.getAsJsonPrimitive();
            }
        }
        return null;
    }

    private Set<Long> playedBy(long userId) {
        return played.computeIfAbsent(String.valueOf(userId), k -> new HashSet<>());
    }
}
