/*
 * Checks the "atten" JavaScript interface of WebViewMainActivity. signedIn logs on through SSO,
 * which leaves a token file and a server session, then sets auto-login and a saved id. It builds
 * the main screen and takes the interface object registered on its WebView. confirm calls logout
 * from a separate thread, as a page would through the bridge, and expects the confirmation dialog
 * on the main thread. Cancel must change nothing; OK must clear cookies, preferences, token and
 * sessions, set ssoType to SSO_TYPE_OTHER_B and open the login screen. setting must open
 * SettingActivity.
 */
package kr.co.melvinix.cau.attendance.task.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import kr.co.melvinix.cau.attendance.App;
import kr.co.melvinix.cau.attendance.R;
import kr.co.melvinix.cau.attendance.StandInTest;
import kr.co.melvinix.cau.attendance.ui.SettingActivity;
import kr.co.melvinix.cau.attendance.ui.WebViewLoginActivity;
import kr.co.melvinix.cau.attendance.ui.WebViewMainActivity;
import unnamed.CredentialType;
import unnamed.Prefs;
import unnamed.SsoConfig;
import unnamed.SsoLoginActivity;
import unnamed.SsoStatus;

public class CustomJavascriptInterfaceTest extends StandInTest {
    WebViewMainActivity main;
    CustomJavascriptInterface atten;
    File token;

    @Before
    public void signedIn() {
        SsoConfig.initialize(app, app.getFilesDir().getAbsolutePath());
        SsoLoginActivity sso = new SsoLoginActivity();
        // The logon must succeed, or there would be no session or token for logout to remove.
        assertEquals(SsoStatus.SSOSuccess, sso.logon(CredentialType.BASIC, "student1", "pass-1234"));
        // The token file path is kept so the test can later check that the file was deleted.
        token = new File(sso.getTokenPath());
        Prefs.init(app).setAutoLogin(true);
        Prefs.get().setId("student1");
        // Created before the main screen is built, since CookieSyncManager.getInstance fails until
        // createInstance has run.
        CookieSyncManager.createInstance(app); // as the login screen did before
        main = Robolectric.buildActivity(WebViewMainActivity.class).setup().get();
        // Runs what setup posted, so the WebView is fully set up before its interface is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up under the name the page uses to call it; the cast fails if another type is
        // registered.
        atten = (CustomJavascriptInterface) shadowOf(main.webView).getJavascriptInterface("atten");
    }

    /** The page's call arrives on the WebView's bridge thread. */
    Dialog confirm() throws InterruptedException {
        // join waits for the call to finish, and idle then runs the dialog work it posted to the
        // main thread.
        Thread bridge = new Thread(atten::logout);
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("로그 아웃 하시겠습니까?", ((TextView) d.findViewById(R.id.msg)).getText().toString());
        return d;
    }

    @Test
    public void logoutAsksThenSignsOut() throws Exception {
        Dialog d = confirm();
        // Cancel must leave auto-login, the token file and the server session as they were, and
        // stay on the main screen.
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing());
        assertTrue(Prefs.get().isAutoLogin() && token.exists() && !stubs.sso.sessions.isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // A cookie is set first, so that OK's clearing of cookies can be observed.
        CookieManager.getInstance().setCookie("http://portal.example/", "S=1");
        d = confirm();
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        assertNull(CookieManager.getInstance().getCookie("http://portal.example/"));
        assertFalse(Prefs.get().isAutoLogin());
        // The saved id becomes an empty string rather than null.
        assertEquals("", Prefs.get().getId());
        assertFalse(token.exists());
        assertTrue(stubs.sso.sessions.isEmpty());
        assertEquals(App.SSO_TYPE_OTHER_B, App.ssoType);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingOpensSettings() throws Exception {
        Thread bridge = new Thread(atten::setting);
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
