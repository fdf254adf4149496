package kr.co.melvinix.cau.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * Starts the app as its host would: the stand-ins on this machine, then MainActivity under
 * Robolectric; prints what the screen shows, taps OK on the first-run notice and follows the start
 * to the next screen. Run: mvn -q test-compile exec:java -Dexec.mainClass=kr.co.melvinix.cau.attendance.StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Going through JUnitCore is what applies the Robolectric runner; calling start() directly
        // would have no Android framework behind it.
        boolean ok = JUnitCore.runClasses(StartApp.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer stubs = StubServer.start("1.0", "N");
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // No notice flag is preset here, so the first-run notice is expected to be the latest
            // dialog.
            Dialog notice = ShadowDialog.getLatestDialog();
            System.out.println("screen: " + main.getClass().getSimpleName());
            System.out.println("popup: " + ((TextView) notice.findViewById(R.id.msg)).getText());

            notice.findViewById(R.id.ok).performClick();
            Intent next = null;
            // Same polling as LaunchTest.pump: up to 100 rounds of 100 ms looper time, each
            // followed by a 20 ms real sleep.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(main).getNextStartedActivity();
            }
            // Returns instead of failing, so this outcome still exits with 0 after printing the
            // message.
            if (next == null) {
                System.out.println("the start did not leave the splash screen");
                return;
            }
            // The class is resolved from the intent's component, so whichever screen comes next is
            // built with the extras it was given.
            Activity login = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs the work posted during setup, so the page load has been recorded before it is
            // printed.
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = login.findViewById(R.id.loginwebview);
            System.out.println("screen: " + login.getClass().getSimpleName() + " " + next.getExtras());
            System.out.println("loaded: " + shadowOf(web).getLastLoadedUrl());
        } finally {
            stubs.stop();
        }
    }
}
