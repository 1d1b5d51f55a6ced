/*
 * Part of the replacement server (see ReplacementServer): the account requests of the shell's REST
 * server under /fanxixuexi/rest (SMS codes, register, reset and change of password and phone,
 * profile edits, schools and classes, feedback, orders) and the avatar upload /fanxixuexi/uploadImage,
 * on the users of Accounts and the schools and classes of seed.json ("account").
 * SMS codes are not sent anywhere: they are written to the server's log (and kept for lastCode).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AccountApi implements ReplacementServer.Api {

    private static final String F = "/fanxixuexi/rest";
    private static final String ICONS = "/fanxixuexi/userIcon/";
    private static final String HOST = "http://203.0.113.10:9080";
    /** The package whose name the feedback protocol's key is derived from. */
    private static final String APP_PACKAGE = "com.dalvoto.fanxi";
    private static final long RESEND_MS = 60_000;
    private static final long CODE_LIFE_MS = 10 * 60_000;

    /** The last code sent to each number, for tests in the same process (the log says the same). */
    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
    /** The feedback received, decrypted, for tests in the same process. */
    private static final List<JsonObject> ADVICE = new ArrayList<>();

    private final JsonObject data;
    private final Accounts accounts;
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Long> verified = new HashMap<>();
    private final Map<Long, byte[]> icons = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private KeyPair orderKey;

    private static final class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    AccountApi(JsonObject seed, Accounts accounts) {
        data = seed.getAsJsonObject("account");
        this.accounts = accounts;
    }

    /** The last SMS code that the server sent to this number, or null. */
    public static String lastCode(String cellphone) {
        return LAST_CODES.get(cellphone);
    }

    /** The feedback received so far: content, contact, contactType, each decrypted. */
    public static List<JsonObject> advice() {
        synchronized (ADVICE) {
            return new ArrayList<>(ADVICE);
        }
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        String path = ex.path();
        if (path.equals("/fanxixuexi/uploadImage")) {
            uploadImage(ex);
            return true;
        }
        if (path.startsWith(ICONS)) {
            icon(ex, path.substring(ICONS.length()));
            return true;
        }
        if (!path.startsWith(F)) {
            return false;
        }
        switch (path.substring(F.length())) {
            case "/register/sendCode":
                sendCode(ex);
                return true;
            case "/checkUserName":
                checkUserName(ex);
                return true;
            case "/validateCode":
                validateCode(ex);
                return true;
            case "/register":
                register(ex);
                return true;
            case "/resetPassword":
                resetPassword(ex);
                return true;
            case "/user/modifyPassword":
                modifyPassword(ex);
                return true;
            case "/user/resetuserInfo":
                resetUserInfo(ex);
                return true;
            case "/user/getSchool":
                ex.json(200, matching(data.getAsJsonArray("schools"), "name", ex.param("name"), 0).toString());
                return true;
            case "/user/classInfo":
                ex.json(200, matching(data.getAsJsonArray("classes"), "className", ex.param("className"),
                        ex.longParam("schoolId", 0)).toString());
                return true;
            case "/validateCodeResetCellphone":
                resetCellphone(ex);
                return true;
            case "/user/advice":
                advice(ex);
                return true;
            case "/order/submitOrder":
                submitOrder(ex);
                return true;
            default:
                return false;
        }
    }

    private static String result(Object code) {
        JsonObject answer = new JsonObject();
        if (code instanceof Number) {
            answer.addProperty("result", (Number) code);
        } else {
            answer.addProperty("result", String.valueOf(code));
        }
        return answer.toString();
    }

    private static boolean isPhone(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    /** 1 asked again too soon, 2 sent, 3 not a mobile number. */
    private synchronized void sendCode(Exchange ex) throws IOException {
        String phone = ex.param("cellphone");
        long now = System.currentTimeMillis();
        Code last = codes.get(phone);
        int answer;
        if (!isPhone(phone)) {
            answer = 3;
        } else if (last != null && now - last.sentAt < RESEND_MS) {
            answer = 1;
        } else {
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(phone, new Code(code, now));
            LAST_CODES.put(phone, code);
            ReplacementServer.LOG.info("SMS to " + phone + ": code " + code);
            answer = 2;
        }
        ex.json(200, result(answer));
    }

    /** 1 the code was sent and is wrong (or none was sent), 2 expired, 3 right. */
    private synchronized int checkCode(String phone, String code) {
        Code sent = codes.get(phone);
        if (sent == null || code == null || !sent.code.equals(code.trim())) {
            return 1;
        }
        if (System.currentTimeMillis() - sent.sentAt > CODE_LIFE_MS) {
            return 2;
        }
        return 3;
    }

    /** 1 both free, 2 the user name is taken, 3 the number is taken. */
    private void checkUserName(Exchange ex) throws IOException {
        int answer = 1;
        if (accounts.byName(ex.param("userName")) != null) {
            answer = 2;
        } else if (accounts.byPhone(ex.param("cellphone")) != null) {
            answer = 3;
        }
        ex.json(200, result(answer));
    }

    private synchronized void validateCode(Exchange ex) throws IOException {
        String phone = ex.param("cellphone");
        int answer = checkCode(phone, ex.param("code"));
        if (answer == 3) {
            verified.put(phone, System.currentTimeMillis());
        }
        ex.json(200, result(answer));
    }

    /** "1" a field is missing, "2" name taken, "3" number taken, "4" registered (userId), "5" number not verified. */
    private void register(Exchange ex) throws IOException {
        String phone = ex.param("cellphone");
        String name = ex.param("userName");
        String password = ex.param("password");
        JsonObject answer = new JsonObject();
        String code;
        synchronized (this) {
            Long at = verified.get(phone);
            if (name == null || name.isEmpty() || password == null || password.isEmpty() || phone == null) {
                code = "1";
            } else if (accounts.byName(name) != null) {
                code = "2";
            } else if (accounts.byPhone(phone) != null) {
                code = "3";
            } else if (at == null || System.currentTimeMillis() - at > CODE_LIFE_MS) {
                code = "5";
            } else {
                JsonObject fields = new JsonObject();
                fields.addProperty("cellphone", phone);
                fields.addProperty("email", "");
                fields.addProperty("userName", name);
                fields.addProperty("nickName", ex.param("nickname"));
                fields.addProperty("studentNum", ex.param("studentNum"));
                fields.addProperty("coin", 0.0);
                fields.addProperty("secondName", "");
                fields.addProperty("userIcon", "");
                setSchool(fields, ex.longParam("schoolId", 0));
                setClass(fields, 0);
                JsonObject user = accounts.add(fields, password);
                verified.remove(phone);
                codes.remove(phone);
                answer.addProperty("userId", user.get("id").getAsString());
                code = "4";
            }
        }
        answer.addProperty("result", code);
        ReplacementServer.LOG.info("register " + name + ": " + answer);
        ex.json(200, answer.toString());
    }

    /** 1 wrong code, 2 no user has this number, 3 changed. */
    private void resetPassword(Exchange ex) throws IOException {
        String phone = ex.param("cellphone");
        int answer;
        synchronized (this) {
            JsonObject user = accounts.byPhone(phone);
            if (checkCode(phone, ex.param("code")) != 3) {
                answer = 1;
            } else if (user == null) {
                answer = 2;
            } else {
                synchronized (accounts) {
                    user.addProperty("passwordMd5", ex.param("password"));
                }
                codes.remove(phone);
                answer = 3;
            }
        }
        ex.json(200, result(answer));
    }

    private JsonObject user(Exchange ex) {
        return accounts.byId(ex.longParam("userId", 0));
    }

    /** "1" wrong old password, "2" changed; 404 for an unknown user. */
    private void modifyPassword(Exchange ex) throws IOException {
        JsonObject user = user(ex);
        if (user == null) {
            ex.status(404);
            return;
        }
        String answer = "1";
        synchronized (accounts) {
            if (Accounts.passwordMatches(user, ex.param("oldPassword"))) {
                user.addProperty("passwordMd5", ex.param("newPassword"));
                answer = "2";
            }
        }
        ex.json(200, result(answer));
    }

    /** Changes the fields sent: nickname, secondName, schoolId, classId. */
    private void resetUserInfo(Exchange ex) throws IOException {
        JsonObject user = user(ex);
        if (user == null) {
            ex.status(404);
            return;
        }
        synchronized (accounts) {
            if (ex.param("nickname") != null) {
                user.addProperty("nickName", ex.param("nickname"));
            }
            if (ex.param("secondName") != null) {
                user.addProperty("secondName", ex.param("secondName"));
            }
            if (ex.param("schoolId") != null) {
                setSchool(user, ex.longParam("schoolId", 0));
            }
            if (ex.param("classId") != null) {
                setClass(user, ex.longParam("classId", 0));
            }
        }
        ex.json(200, result("1"));
    }

    private void setSchool(JsonObject user, long schoolId) {
        JsonObject school = byId(data.getAsJsonArray("schools"), schoolId);
        user.addProperty("schoolId", school == null ? 0 : schoolId);
        user.addProperty("schoolName", school == null ? "" : school.get("name").getAsString());
    }

    private void setClass(JsonObject user, long classId) {
        JsonObject classes = byId(data.getAsJsonArray("classes"), classId);
        user.addProperty("classId", classes == null ? 0 : classId);
        user.addProperty("className", classes == null ? "" : classes.get("className").getAsString());
    }

    private static JsonObject byId(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The entries whose field contains the text (all for an empty text), of the school if one is given. */
    private static JsonArray matching(JsonArray list, String field, String text, long schoolId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            boolean ofSchool = schoolId == 0 || !o.has("schoolId") || o.get("schoolId").getAsLong() == schoolId;
            if (ofSchool && (text == null || o.get(field).getAsString().contains(text.trim()))) {
                JsonObject copy = o.deepCopy();
                copy.remove("schoolId");
                result.add(copy);
            }
        }
        return result;
    }

    /** Keeps the picture and points the user's userIcon at it: "2" stored, "1" unknown user. */
    private void uploadImage(Exchange ex) throws IOException {
        JsonObject user = user(ex);
        byte[] image = ex.file("image");
        if (image == null || image.length == 0) {
            ex.status(400);
            return;
        }
        if (user == null) {
            ex.json(200, result("1"));
            return;
        }
        long id = user.get("id").getAsLong();
        synchronized (this) {
            icons.put(id, image);
        }
        synchronized (accounts) {
            user.addProperty("userIcon", HOST + ICONS + id + ".jpg?v=" + System.currentTimeMillis());
        }
        ex.json(200, result("2"));
    }

    private void icon(Exchange ex, String file) throws IOException {
        byte[] image = null;
        if (file.matches("\\d+\\.jpg")) {
            synchronized (this) {
                image = icons.get(Long.parseLong(file.substring(0, file.length() - 4)));
            }
        }
        if (image == null) {
            ex.status(404);
        } else {
            ex.send(200, "image/jpeg", image);
        }
    }

    /** "1" the number is another user's, "2" wrong code, "3" expired, "4" changed; 404 for an unknown user. */
    private void resetCellphone(Exchange ex) throws IOException {
        JsonObject user = user(ex);
        if (user == null) {
            ex.status(404);
            return;
        }
        String phone = ex.param("cellphone");
        String answer;
        synchronized (this) {
            JsonObject owner = accounts.byPhone(phone);
            int code = checkCode(phone, ex.param("code"));
            if (owner != null && owner != user) {
                answer = "1";
            } else if (code == 1) {
                answer = "2";
            } else if (code == 2) {
                answer = "3";
            } else {
                synchronized (accounts) {
                    user.addProperty("cellphone", phone);
                }
                codes.remove(phone);
                answer = "4";
            }
        }
        ex.json(200, result(answer));
    }

    /**
     * content = enc(text) "_" hex(iv) "_" hex(keyIv) "_" ekey, where ekey is the AES data key
     * encrypted under the app's key with keyIv, and enc is AES/CBC/PKCS5Padding (hex) with the data
     * key and iv; contactMessage = enc(contact). 400 for an empty or undecryptable message.
     */
    private void advice(Exchange ex) throws IOException {
        String[] parts = String.valueOf(ex.param("content")).split("_");
        JsonObject advice = new JsonObject();
        try {
            if (parts.length != 4) {
                throw new GeneralSecurityException("content has " + parts.length + " parts");
            }
            byte[] iv = fromHex(parts[1]);
            byte[] key = decrypt(appKey(), fromHex(parts[2]), fromHex(parts[3]));
            advice.addProperty("content", new String(decrypt(key, iv, fromHex(parts[0])), StandardCharsets.UTF_8));
            advice.addProperty("contact", new String(decrypt(key, iv, fromHex(String.valueOf(
                    ex.param("contactMessage")))), StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            ReplacementServer.LOG.warning("advice not readable: " + e);
            ex.status(400);
            return;
        }
        if (advice.get("content").getAsString().trim().isEmpty()) {
            ex.status(400);
            return;
        }
        advice.addProperty("contactType", ex.param("contactType"));
        synchronized (ADVICE) {
            ADVICE.add(advice);
        }
        ReplacementServer.LOG.info("advice: " + advice);
        ex.status(204);
    }

    private static byte[] appKey() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(APP_PACKAGE.getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, 16);
    }

    private static byte[] decrypt(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Keeps an unpaid order of coins (10 a yuan) and answers it signed (RSA, SHA1withRSA, Base64). */
    private void submitOrder(Exchange ex) throws IOException {
        JsonObject user = user(ex);
        double price;
        try {
            price = Double.parseDouble(String.valueOf(ex.param("price")));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (user == null || !(price > 0)) {
            ex.status(400);
            return;
        }
        JsonObject order = new JsonObject();
        JsonObject answer = new JsonObject();
        synchronized (this) {
            String orderNo = "FX" + System.currentTimeMillis() + orders.size();
            order.addProperty("orderNo", orderNo);
            order.addProperty("userId", user.get("id").getAsLong());
            order.addProperty("price", price);
            order.addProperty("coin", Math.round(price * 10));
            order.addProperty("payType", ex.param("payType"));
            order.addProperty("status", "unpaid");
            orders.add(order);
            String info = "out_trade_no=\"" + orderNo + "\"&subject=\"" + Math.round(price * 10) + "金币\""
                    + "&total_fee=\"" + price + "\"&notify_url=\""
                    + URLEncoder.encode(HOST + F + "/order/notify", StandardCharsets.UTF_8) + "\"";
            answer.addProperty("orderInfo", info);
            answer.addProperty("sign", sign(info));
        }
        ex.json(200, answer.toString());
    }

    private String sign(String text) {
        try {
            if (orderKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                orderKey = generator.generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(orderKey.getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
