/*
 * Boots the app once against the stub server through Host, checks that the launcher path ends on
 * MainActivity, then prints the main screen's visible texts and draws it to a PNG.
 */
package com.ixvenor;

import android.app.Activity;

import com.ixvenor.ckc.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start: the server replacement on a loopback port, then the app from its LAUNCHER activity
 * until the main screen shows; prints what it shows and saves target/main-screen.png.
 * `main` runs it outside the test suite (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    public static void main(String[] args) {
        JUnitCore.main(StartTest.class.getName());
    }

    @Test
    public void startsAtTheMainScreenFilledFromTheServer() throws Exception {
        // A new Host starts its own server and points the app at it before anything launches.
        Host host = new Host();
        try {
            Activity main = host.launch();
            assertTrue(main instanceof MainActivity);
            // One more settle after launch lets answers that arrived late fill the screen before
            // it is read.
            host.settle();
            List<String> shown = Host.texts(main.getWindow().getDecorView());
            System.out.println("Main screen (" + host.server.url() + "): " + shown);
            // Drawing real pixels relies on the NATIVE graphics mode set on the class; the
            // relative path resolves against the working directory.
            Host.screenshot(main, new File("target/main-screen.png"));
        } finally {
            // stop runs even after a failed assertion, so neither the server nor the windows
            // outlive the test.
            host.stop();
        }
    }
}
