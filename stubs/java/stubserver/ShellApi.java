/*
 * Part of the replacement server (see ReplacementServer): what the shell's start and its three
 * tabs ask of the REST server under /fanxixuexi/rest and /eduapp/rest (log in, books and courses,
 * tasks, the home sections, user info, version), and the mall status.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

final class ShellApi implements ReplacementServer.Api {

    private static final String F = "/fanxixuexi/rest";
    private static final String E = "/eduapp/rest";

    private final JsonObject data;
    private final Accounts accounts;
    /** What clientVersion answers instead of the version, when set. */
    volatile String versionBody;

    ShellApi(JsonObject seed, Accounts accounts) {
        data = seed.getAsJsonObject("shell");
        this.accounts = accounts;
    }

    /** The app version that clientVersion announces from now on. */
    synchronized void publishVersion(JsonObject version) {
        data.add("version", version);
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String path = ex.path();
        if (path.startsWith(F)) {
            path = path.substring(F.length());
        } else if (path.startsWith(E)) {
            path = path.substring(E.length());
        } else if (path.equals("/app/redirect.json")) {
            ex.json(200, data.get("mall").toString());
            return true;
        } else if (path.endsWith(".apk")) {
            appFile(ex);
            return true;
        } else {
            return false;
        }
        switch (path) {
            case "/login":
                login(ex);
                return true;
            case "/user/userInfo":
                userInfo(ex);
                return true;
            case "/resource/book":
                ex.json(200, books(ex.longParam("userId", 0)).toString());
                return true;
            case "/book/getBookCollection":
                ex.json(200, collection(ex.longParam("userId", 0)).toString());
                return true;
            case "/task/getTaskList":
                taskList(ex);
                return true;
            case "/clientVersion":
                if (versionBody != null) {
                    ex.send(200, "text/html; charset=utf-8", versionBody.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                } else {
                    ex.json(200, version());
                }
                return true;
            case "/ad":
                list(ex, "ads");
                return true;
            case "/book/bookface":
                list(ex, "bookfaces");
                return true;
            case "/resource/getTypeByParentId":
                ex.json(200, filter("types", "parentId", ex.param("parentTypeId")).toString());
                return true;
            case "/resource/type":
                videosOfTypes(ex);
                return true;
            case "/resource/ourLike":
                ex.json(200, filter("videos", "ourLike", "true").toString());
                return true;
            case "/subject/getSubjectInfo":
                subjects(ex);
                return true;
            case "/game/gamelist":
                list(ex, "games");
                return true;
            default:
                return false;
        }
    }

    /** result "1" unknown user, "2" wrong password, "3" logged in (with userId, fid, token). */
    private void login(Exchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject user = accounts.byName(ex.param("userName"));
        if (user == null) {
            answer.addProperty("result", "1");
        } else if (!Accounts.passwordMatches(user, ex.param("password"))) {
            answer.addProperty("result", "2");
        } else {
            answer.addProperty("result", "3");
            answer.addProperty("userId", user.get("id").getAsString());
            answer.addProperty("fid", "f" + user.get("id").getAsString());
            answer.addProperty("token", Accounts.md5(user.get("userName").getAsString() + System.nanoTime()));
        }
        ex.json(200, answer.toString());
    }

    private void userInfo(Exchange ex) throws IOException {
        JsonObject user = accounts.byId(ex.longParam("userId", 0));
        if (user == null) {
            ex.status(204);
        } else {
            ex.json(200, accounts.toJson(user));
        }
    }

    /** All books; those in the user's collection are marked added. */
    synchronized JsonArray books(long userId) {
        JsonArray mine = myBookIds(userId);
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject().deepCopy();
            book.addProperty("add", mine.contains(book.get("id")));
            result.add(book);
        }
        return result;
    }

    synchronized JsonArray collection(long userId) {
        JsonArray mine = myBookIds(userId);
        JsonArray result = new JsonArray();
        for (JsonElement e : books(userId)) {
            if (mine.contains(e.getAsJsonObject().get("id"))) {
                result.add(e);
            }
        }
        return result;
    }

    /** The ids of the books in the user's collection (a live list: changing it changes the collection). */
    synchronized JsonArray myBookIds(long userId) {
        JsonObject collections = data.getAsJsonObject("collections");
        String key = String.valueOf(userId);
        if (!collections.has(key)) {
            collections.add(key, new JsonArray());
        }
        return collections.getAsJsonArray(key);
    }

    /** status 0: all tasks; status 3: the tasks the user has taken. */
    private synchronized void taskList(Exchange ex) throws IOException {
        JsonArray tasks = data.getAsJsonArray("tasks");
        if (!"3".equals(ex.param("status"))) {
            ex.json(200, tasks.toString());
            return;
        }
        JsonElement mine = data.getAsJsonObject("userTasks").get(String.valueOf(ex.longParam("userId", 0)));
        JsonArray result = new JsonArray();
        for (JsonElement task : tasks) {
            if (mine != null && mine.getAsJsonArray().contains(task.getAsJsonObject().get("taskId"))) {
                result.add(task);
            }
        }
        ex.json(200, result.toString());
    }

    /** The package of the announced version, at the path of its fileUrl; any other .apk is unknown. */
    private synchronized void appFile(Exchange ex) throws IOException {
        JsonObject version = data.getAsJsonObject("version");
        if (!java.net.URI.create(version.get("fileUrl").getAsString()).getPath().equals(ex.path())) {
            ex.status(404);
            return;
        }
        ex.send(200, "application/vnd.android.package-archive",
                ("fanxi " + version.get("versionCode").getAsString() + "\n" + version.get("content").getAsString())
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private synchronized String version() {
        return data.get("version").toString();
    }

    private synchronized void list(Exchange ex, String key) throws IOException {
        JsonArray list = data.getAsJsonArray(key);
        if (list.size() == 0) {
            ex.status(204);
        } else {
            ex.json(200, list.toString());
        }
    }

    private synchronized JsonArray filter(String key, String field, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) {
                result.add(e);
            }
        }
        return result;
    }

    /** The videos of every typeId asked for, in the order of the videos. */
    private synchronized void videosOfTypes(Exchange ex) throws IOException {
        List<String> typeIds = ex.params("typeId");
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            if (typeIds.contains(e.getAsJsonObject().get("typeId").getAsString())) {
                result.add(e);
            }
        }
        if (result.size() == 0) {
            ex.status(204);
        } else {
            ex.json(200, result.toString());
        }
    }

    /** Subjects of a typecode (0: all), paged by pageSize/pageNum when given; 204 past the end. */
    private synchronized void subjects(Exchange ex) throws IOException {
        String typecode = ex.param("typecode");
        JsonArray all = "0".equals(typecode) ? data.getAsJsonArray("subjects") : filter("subjects", "typecode", typecode);
        int size = (int) ex.longParam("pageSize", all.size());
        int from = (int) (ex.longParam("pageNum", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        if (page.size() == 0) {
            ex.status(204);
        } else {
            ex.json(200, page.toString());
        }
    }
}
