/*
 * Part of the replacement server (see ReplacementServer): the users of the shell's REST server,
 * seeded from seed.json ("shell" → "users", with plain "password"s) and changed by what the app sends.
 * A user is kept as the JSON object that user/userInfo answers (MobileUserBo's fields) plus
 * "passwordMd5", which never leaves the server.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class Accounts {

    private final List<JsonObject> users = new ArrayList<>();
    private long nextId = 1;

    Accounts(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonObject("shell").getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            user.addProperty("passwordMd5", md5(user.remove("password").getAsString()));
            users.add(user);
            nextId = Math.max(nextId, user.get("id").getAsLong() + 1);
        }
    }

    /** Lower-case hex MD5, the form in which the app sends passwords. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JsonObject byName(String userName) {
        return find("userName", userName);
    }

    public synchronized JsonObject byPhone(String cellphone) {
        return find("cellphone", cellphone);
    }

    public synchronized JsonObject byId(long id) {
        for (JsonObject user : users) {
            if (user.get("id").getAsLong() == id) {
                return user;
            }
        }
        return null;
    }

    /** Adds a user with the given fields and password (md5 as sent); returns it with its new id. */
    public synchronized JsonObject add(JsonObject fields, String passwordMd5) {
        JsonObject user = fields.deepCopy();
        user.addProperty("id", nextId++);
        user.addProperty("passwordMd5", passwordMd5);
        users.add(user);
        return user;
    }

    /** Whether the password (md5 as sent) is this user's. */
    public static boolean passwordMatches(JsonObject user, String passwordMd5) {
        return user.get("passwordMd5").getAsString().equalsIgnoreCase(String.valueOf(passwordMd5));
    }

    /** The user as user/userInfo answers it. */
    public synchronized String toJson(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("passwordMd5");
        return copy.toString();
    }

    private JsonObject find(String field, String value) {
        for (JsonObject user : users) {
            JsonElement v = user.get(field);
            if (value != null && v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }
}
