package com.mivivo.buddy.webtv;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start command: starts the stand-in middleware server, boots the app in Robolectric as Android would and reads
 * commands on standard input, one a line, printing the screen after each (see README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * JUnit picks up the RunWith runner from the class, so Robolectric builds the app's
     * environment before run is called.
     */
    public static void main(String[] args) {
        JUnitCore.main(Start.class.getName());
    }

    @Test
    public void run() throws Exception {
        StandIns standIns = StandIns.start();
        AppHost host = new AppHost();
        host.launch();
        System.out.println(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // A null line means end of input and ends the session just as quit does. Blank lines and
        // lines starting with # are skipped without printing anything.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Only the first run of whitespace splits the line: "type user demo 123" gives the
            // command "type" and the rest "user demo 123". The type case then splits the rest once
            // more and passes "user" and "demo 123" to host.type.
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                switch (words[0]) {
                    case "quit":
                        return;
                    case "click":
                        host.click(rest);
                        break;
                    case "longclick":
                        host.longClick(rest);
                        break;
                    case "type": {
                        String[] parts = rest.split("\\s+", 2);
                        host.type(parts[0], parts.length > 1 ? parts[1] : "");
                        break;
                    }
                    case "key":
                        // A bare name gets the KEYCODE_ prefix, so "key DPAD_CENTER" and "key
                        // KEYCODE_DPAD_CENTER" give the same code.
                        host.key(KeyEvent.keyCodeFromString(rest.startsWith("KEYCODE_") ? rest : "KEYCODE_" + rest));
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.waitFor(Long.parseLong(rest));
                        break;
                    case "shot":
                        host.shot(rest);
                        System.out.println("(picture written to " + rest + ")");
                        // continue skips the screen print after the switch, and unknown commands
                        // skip it the same way.
                        continue;
                    case "push":
                        standIns.push(rest);
                        host.settle();
                        break;
                    case "token":
                        standIns.refreshToken();
                        host.settle();
                        break;
                    case "restart":
                        host.restart();
                        break;
                    case "boot":
                        host.boot();
                        break;
                    case "command":
                        standIns.command(rest);
                        host.settle();
                        break;
                    default:
                        System.out.println("unknown command: " + words[0]);
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
                e.printStackTrace();
            }
            System.out.println(host.screen());
        }
    }
}
