package kr.co.melvinix.cau.attendance;

import android.app.Application;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import unnamed.AppLifecycle;
import unnamed.Prefs;
import unnamed.SsoConfig;

/**
 * Runs each test with the portal and SSO stand-ins (portal version 1.0, flag N) and the app's
 * statics as a fresh start leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected StubServer stubs;
    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        stubs = StubServer.start("1.0", "N");
        app = RuntimeEnvironment.getApplication();
        // Nulling the singletons forces them to be rebuilt for this test's application, so no
        // state carries over from an earlier test.
        SsoConfig.instance = null;
        Prefs.instance = null;
        AppLifecycle.activityVisible = false;
        App.ssoType = 0;
        // Makes sure the parent directory of App.baseDir exists before any code writes under it.
        new File(App.baseDir).getParentFile().mkdirs();
    }

    @After
    public void stopStandIns() {
        // Stops whatever server stubs holds at the end, including one a test restarted into the
        // field.
        stubs.stop();
    }
}
