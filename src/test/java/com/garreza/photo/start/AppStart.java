/*
 * Starts a local Python server, drives the app's launcher activity under Robolectric and saves the
 * rendered screen as a PNG. main runs the server process around a JUnitCore run of this class's
 * single test, then exits with status 0 or 1. The test first waits for AppData.shopConfig to be
 * set, then reads the activity name from the manifest, lets the main looper run, and draws the
 * window.
 */
package com.garreza.photo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import core.photo.app.utils.AppData;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The app's start (no test: `mvn -B -q test-compile exec:exec@start`, see README): starts the server stand-in on
 * the port of the server_url setting, runs the app under Robolectric from the launcher activity of the manifest
 * and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) throws Exception {
        // The server must be up before the test starts. startServer returns only once its port
        // accepts a connection.
        Process server = startServer();
        Result result;
        try {
            result = JUnitCore.runClasses(AppStart.class);
        } finally {
            // In finally, so the Python process is killed even if the test run throws. waitFor
            // blocks until it has exited.
            server.destroy();
            server.waitFor();
        }
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static Process startServer() throws Exception {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings_issue4.xml")));
        Matcher m = Pattern.compile("name=\"server_url\"[^>]*>http://127\\.0\\.0\\.1:(\\d+)/<").matcher(strings);
        if (!m.find()) throw new IllegalStateException("no server_url setting");
        int port = Integer.parseInt(m.group(1));
        Process server = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 100 times, 50 ms apart (about 5 s). The first successful connect returns,
        // and try-with-resources closes the probe socket at once.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return server;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        // Destroys the process before throwing, so a server that never started listening is not
        // left running.
        server.destroy();
        throw new IllegalStateException("the server stand-in did not start");
    }

    /** The activity whose intent filter has MAIN and LAUNCHER. */
    private static String launcherActivity() throws Exception {
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        // Activities are scanned in document order and the first match wins. Its name is returned
        // exactly as written, so Class.forName below needs it fully qualified.
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
                    return activity.getAttribute("android:name");
                }
            }
        }
        throw new IllegalStateException("no launcher activity in the manifest");
    }

    @Test
    public void start() throws Exception {
        // Runs the main looper for up to 200 rounds of 25 ms, stopping early once shopConfig is
        // non-null. If it is still null at the end, the test continues anyway.
        for (int i = 0; i < 200 && AppData.shopConfig == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Class<? extends Activity> launcher = Class.forName(launcherActivity()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // A fixed 120 rounds (about 3 s) with no early exit.
        for (int i = 0; i < 120; i++) { // the house ad and the pictures come from the server
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size. createBitmap throws if the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + launcher.getName() + " written to " + png.getAbsolutePath());
    }
}
