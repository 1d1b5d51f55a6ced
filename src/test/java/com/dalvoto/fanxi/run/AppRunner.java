package com.dalvoto.fanxi.run;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import stubserver.ReplacementServer;

/**
 * The app's start: the launcher activity under Robolectric, against the replacement server, driven
 * by commands on standard input, one a line: screen, click ID, touch ID, drag ID DX DY, type ID TEXT,
 * item LIST-ID POSITION, hold LIST-ID POSITION, back, wait, play SECONDS, page WEBVIEW-ID VALUE,
 * mic FILE.wav, picture FILE, shot FILE.png, quit. An ID may be NAME#N (the N-th shown view with that id), a view
 * class for views without an id (WebView#2), or, for click, text:TEXT.
 */
public class AppRunner {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session itself, run by JUnit so that Robolectric hosts it. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = AppDriver.PHONE)
    public static class Session {

        @Test
        public void run() throws Exception {
            ReplacementServer server = AppDriver.startServer();
            AppDriver app = new AppDriver().launch();
            app.waitIdle();
            System.out.println("started: " + app.current().getClass().getName());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                String[] cmd = line.trim().split("\\s+", 3);
                try {
                    switch (cmd[0]) {
                        case "screen":
                            System.out.print(app.screen());
                            break;
                        case "click":
                            app.click(cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd[1]);
                            break;
                        case "touch":
                            app.touch(cmd[1]);
                            break;
                        case "drag":
                            String[] by = cmd[2].split("\\s+");
                            app.drag(cmd[1], Float.parseFloat(by[0]), Float.parseFloat(by[1]));
                            app.waitIdle();
                            break;
                        case "play":
                            app.play(Double.parseDouble(cmd[1]));
                            break;
                        case "page":
                            app.page(cmd[1], cmd.length > 2 ? cmd[2] : "");
                            break;
                        case "mic":
                            app.mic(cmd[1]);
                            break;
                        case "picture":
                            app.picture(cmd[1]);
                            break;
                        case "type":
                            app.type(cmd[1], cmd.length > 2 ? cmd[2] : "");
                            break;
                        case "item":
                            app.item(cmd[1], Integer.parseInt(cmd[2]));
                            break;
                        case "hold":
                            app.hold(cmd[1], Integer.parseInt(cmd[2]));
                            break;
                        case "back":
                            app.back();
                            break;
                        case "wait":
                            app.waitIdle();
                            break;
                        case "shot":
                            app.shot(cmd[1]);
                            break;
                        case "quit":
                            app.close();
                            server.stop();
                            return;
                        case "":
                            continue;
                        default:
                            System.out.println("unknown command: " + cmd[0]);
                            continue;
                    }
                    System.out.println("ok " + cmd[0] + (app.current() == null ? "" : " (" + app.current().getClass().getSimpleName() + ")"));
                } catch (Exception | AssertionError e) {
                    System.out.println("error " + e);
                }
                System.out.flush();
            }
            app.close();
            server.stop();
        }
    }
}
