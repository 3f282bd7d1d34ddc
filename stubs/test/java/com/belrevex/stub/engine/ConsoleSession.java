package com.belrevex.stub.engine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.belrevex.stub.StubServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The engine stand-in's session, started by ConsoleMain (not a surefire test): the stub server,
 * the game, then one command a line from standard input: a handler's name and its arguments
 * (words, or "quoted text"), `tap <id>`, `type <id> <text>`, `back`, `show` (each shown view of the
 * dialog or screen on top with an id name or a text: the name, then the text), `quit`.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleSession {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void session() throws Exception {
        StubServer server = StubServer.get();
        // the product's login view, where the player picks how to log in, unless -DloginView=off
        // (then the login is automatic, the saved account or a guest, and the account manager the new one)
        server.products.get("1001").addProperty("showLoginView", !"off".equals(System.getProperty("loginView")));
        // the player grants the manifest's permissions, on a device with its shared storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("storage");
        Engine engine = new Engine(System.out);
        engine.start();
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = new ArrayList<>();
            for (Matcher m = WORD.matcher(line); m.find(); ) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            if (words.isEmpty()) {
                continue;
            }
            String command = words.get(0);
            if (command.equals("quit")) {
                break;
            }
            try {
                if (command.equals("tap")) {
                    engine.tap(words.get(1));
                } else if (command.equals("type")) {
                    engine.type(words.get(1), words.get(2));
                } else if (command.equals("back")) {
                    engine.back();
                } else if (command.equals("show")) {
                    engine.show();
                } else {
                    engine.call(command, words.subList(1, words.size()).toArray(new String[0]));
                }
            } catch (RuntimeException e) {
                System.out.println("error " + e);
            }
            if (engine.screens.isEmpty()) {
                // the game has closed: the process ends
                break;
            }
        }
    }
}
