/*
 * Part of the replacement server (see ReplacementServer): the shell's REST API under
 * /fanxixuexi/rest, /eduapp/rest and /fanxixuexi/uploadImage, and the mall status.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

final class ShellApi implements ReplacementServer.Api {

    private final JsonObject data;

    ShellApi(JsonObject seed) {
        data = seed.getAsJsonObject("shell");
    }

    @Override
    public boolean handle(Exchange ex) throws IOException {
        return false;
    }
}
