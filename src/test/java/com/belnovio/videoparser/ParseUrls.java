/*
 * Runs the registry and parsers from the command line. main passes its arguments through a system
 * property to a JUnit class that runs under Robolectric, so the Android Uri and Build classes work
 * off a device. For each url the nested test prints the url, then one of three things: a no-parser
 * line, the sorted result and extra info, or the ParserException code and message.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the player's part for each url argument, under Robolectric. It asks the
 * registry for the parser, parses, and prints each definition with its url and the extra info
 * left for the url.
 * mvn -q test-compile exec:java -Dexec.args="URL ..."
 */
public final class ParseUrls {
    public static void main(String[] args) {
        // A system property carries the urls because JUnitCore creates the test class itself and
        // passes it no arguments.
        System.setProperty("parseurls.urls", String.join(" ", args));
        Result result = JUnitCore.runClasses(Player.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's main thread does not end by itself
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Player {
        @Test
        public void parseUrls() {
            for (String url : System.getProperty("parseurls.urls").trim().split("\\s+")) {
                System.out.println(url);
                Uri uri = Uri.parse(url);
                VideoParser parser = new DefaultVideoParser().getParserByUrl(uri);
                if (parser == null) {
                    System.out.println("  no parser for URL");
                    continue;
                }
                try {
                    print("", parser.parse(uri));
                    // Extra info is looked up by the exact argument string, so it is found only
                    // under a key that matches that string character for character.
                    print("extra ", VideoParser.getExtraInfo(url));
                } catch (ParserException e) {
                    // A ParserException ends only the current url. Other exceptions fail the test,
                    // and main prints their trace.
                    System.out.println("  error " + e.getCode() + ": " + e.getMessage());
                }
            }
        }

        private static void print(String label, Map map) {
            if (map != null) {
                // A TreeMap sorts the keys, so definitions always print in the same order, such as
                // HD, HD2, SD.
                for (Object entry : new TreeMap(map).entrySet()) {
                    System.out.println("  " + label + ((Map.Entry) entry).getKey() + ": " + ((Map.Entry) entry).getValue());
                }
            }
        }
    }
}
