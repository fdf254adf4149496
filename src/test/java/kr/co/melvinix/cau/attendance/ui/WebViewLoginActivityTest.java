package kr.co.melvinix.cau.attendance.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import kr.co.melvinix.cau.attendance.App;
import kr.co.melvinix.cau.attendance.R;
import kr.co.melvinix.cau.attendance.StandInTest;
import unnamed.Prefs;
import unnamed.SsoConfig;

public class WebViewLoginActivityTest extends StandInTest {
    static final String HOME = "https://portal.example/login";
    /**
     * The page's login call; tests append the web token to the trailing webtoken parameter.
     */
    static final String LOGIN = "smartatten://login?id=student1&idno=20231234&idsave=Y&autologin=Y&loginpw=pass-1234&webtoken=";

    WebViewLoginActivity start(int ssoType, String... extras) {
        App.ssoType = ssoType;
        Intent i = new Intent(app, WebViewLoginActivity.class);
        // Extras are given as name/value pairs, so their count must be even.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        WebViewLoginActivity a = Robolectric.buildActivity(WebViewLoginActivity.class, i).setup().get();
        // Runs the load posted during setup, so loaded reflects the first page.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static WebViewClient client(WebViewLoginActivity a) {
        return shadowOf(a.loginWebView).getWebViewClient();
    }

    static String loaded(WebViewLoginActivity a) {
        return shadowOf(a.loginWebView).getLastLoadedUrl();
    }

    /** The page's login call stores the choices, logs on to SSO with the web token, opens the main screen. */
    @Test
    public void loginCallLogsOnAndOpensMain() {
        WebViewLoginActivity a = start(App.SSO_TYPE_SSO, "result", "2");
        assertEquals(HOME, loaded(a));
        // True means the activity handled the URL itself instead of letting the WebView load it.
        assertTrue(client(a).shouldOverrideUrlLoading(a.loginWebView, LOGIN + "WEBTOKEN-S1"));
        Prefs p = Prefs.get();
        assertTrue(p.isSaveId() && p.isAutoLogin());
        // The id, password and idno are joined to be compared in one assertion.
        assertEquals("student1|pass-1234|20231234", p.getId() + "|" + p.getLoginPw() + "|" + p.getIdNo());
        assertFalse(stubs.sso.sessions.isEmpty());
        // A successful logon switches ssoType to SSO_TYPE_OTHER_A.
        assertEquals(App.SSO_TYPE_OTHER_A, App.ssoType);
        assertEquals(WebViewMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageChosenBySsoTypeAndResult() {
        // SSO_TYPE_SSO with no result extra loads the home page.
        assertEquals(HOME, loaded(start(App.SSO_TYPE_SSO)));
        // Result "1" builds the SSO URL from the Url extra plus appid, apptoken, credType, retURL
        // (the home page) and ssosite, in that order.
        assertEquals("http://sso2.univ.example/sso/authweb/logon.aspx?appid=APP&apptoken=TOK1&credType=APPToken&retURL="
                + HOME + "&ssosite=att.univ.example", loaded(start(App.SSO_TYPE_SSO, "result", "1",
                "Url", "http://sso2.univ.example/sso/authweb/logon.aspx", "appid", "APP", "apptoken", "TOK1",
                "credType", "APPToken", "ssosite", "att.univ.example")));
        assertEquals(HOME, loaded(start(App.SSO_TYPE_OTHER_B)));
        // With ssoType 0 nothing is loaded at all.
        assertNull(loaded(start(0)));
    }

    @Test
    public void homePageFillsSavedLoginOnce() {
        // The quote and backslash test escaping: o'neil becomes o\'neil, and p\w'1 becomes p\\w\'1
        // inside the uln_chk call. The second argument is Y for a saved id, and the last is the
        // auto-login flag, N here and Y below.
        Prefs.init(app).setSaveId(true);
        Prefs.get().setId("o'neil");
        Prefs.get().setLoginPw("p\\w'1");
        WebViewLoginActivity a = start(App.SSO_TYPE_SSO, "result", "3");
        client(a).onPageFinished(a.loginWebView, HOME);
        assertEquals("javascript:uln_chk('o\\'neil','Y','p\\\\w\\'1','N')", loaded(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginview).getVisibility());
        Prefs.get().setAutoLogin(true);
        a = start(App.SSO_TYPE_SSO, "result", "3");
        // HOME with a trailing # does not count as the home page, so nothing is filled and HOME
        // stays the last load.
        client(a).onPageFinished(a.loginWebView, HOME + "#");
        assertEquals(HOME, loaded(a));
        client(a).onPageFinished(a.loginWebView, HOME);
        assertEquals("javascript:uln_chk('o\\'neil','Y','p\\\\w\\'1','Y')", loaded(a));
        // After a manual load, another finish on HOME fills nothing, which shows the fill runs
        // only once per activity.
        a.loginWebView.loadUrl("about:blank");
        client(a).onPageFinished(a.loginWebView, HOME);
        assertEquals("about:blank", loaded(a));
    }

    @Test
    public void loginCallRulesByResult() {
        // result 1: prefs untouched, no logon
        WebViewLoginActivity a = start(App.SSO_TYPE_SSO, "result", "1", "Url", "u", "appid", "a", "apptoken", "t", "credType", "c", "ssosite", "s");
        client(a).shouldOverrideUrlLoading(a.loginWebView, LOGIN + "WEBTOKEN-S1");
        assertFalse(Prefs.get().isSaveId() || Prefs.get().isAutoLogin());
        assertEquals("", Prefs.get().getId());
        assertTrue(stubs.sso.sessions.isEmpty());
        assertEquals(App.SSO_TYPE_SSO, App.ssoType);
        // Even without a logon, the call still starts a next screen.
        assertNotNull(shadowOf(a).getNextStartedActivity());
        // result 3, auto-login turned off, id saved: the stored password stays
        Prefs.get().setLoginPw("old");
        Prefs.get().setAutoLogin(true);
        a = start(App.SSO_TYPE_SSO, "result", "3");
        client(a).shouldOverrideUrlLoading(a.loginWebView, "smartatten://login?id=prof2&idno=P0002&idsave=Y&autologin=N&loginpw=new");
        // Traced: the id and idno take the new values prof2 and P0002, while the password stays
        // old because autologin=N.
        assertEquals("prof2|old|P0002", Prefs.get().getId() + "|" + Prefs.get().getLoginPw() + "|" + Prefs.get().getIdNo());
        assertFalse(Prefs.get().isAutoLogin());
        // after a logout (SSO configured, ssoType SSO_TYPE_OTHER_B): logon with the token
        SsoConfig.initialize(app, app.getFilesDir().getAbsolutePath());
        // SSO is configured before this SSO_TYPE_OTHER_B start, which stands for the state after a
        // logout.
        a = start(App.SSO_TYPE_OTHER_B);
        client(a).shouldOverrideUrlLoading(a.loginWebView, LOGIN + "WEBTOKEN-S1");
        assertTrue(Prefs.get().isAutoLogin());
        // Exactly one session exists, since the earlier calls in this test made none.
        assertEquals(1, stubs.sso.sessions.size());
        assertEquals(App.SSO_TYPE_OTHER_A, App.ssoType);
        assertEquals(WebViewMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Records which decision the activity makes; concatenation would show both if both ran.
     */
    static class Handler extends SslErrorHandler {
        String done = "";
        @Override public void proceed() { done += "proceed"; }
        @Override public void cancel() { done += "cancel"; }
    }

    @Test
    public void linksSslErrorsLoadErrorAndBack() {
        WebViewLoginActivity a = start(App.SSO_TYPE_SSO, "result", "3");
        WebViewClient c = client(a);
        // tel: links open the dialer with ACTION_DIAL and the same data.
        assertTrue(c.shouldOverrideUrlLoading(a.loginWebView, "tel:0212345678"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:0212345678", i.getDataString());
        // mailto: links become an ACTION_SEND intent with the address in EXTRA_EMAIL.
        assertTrue(c.shouldOverrideUrlLoading(a.loginWebView, "mailto:help@univ.example"));
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertArrayEquals(new String[]{"help@univ.example"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // An ordinary portal URL returns false, so the WebView loads it itself.
        assertFalse(c.shouldOverrideUrlLoading(a.loginWebView, HOME + "?x=1"));

        // Only the error type chooses the message; the certificate's contents play no part.
        SslCertificate cert = new SslCertificate("CN=a", "CN=b", new Date(), new Date());
        String[] msgs = {"이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n계속 진행하시겠습니까?", "보안 인증서에 오류가 있습니다.\n계속 진행하시겠습니까?"};
        int[] errors = {SslError.SSL_UNTRUSTED, SslError.SSL_DATE_INVALID};
        int[] buttons = {R.id.ok, R.id.cancel};
        // Round 0 pairs an untrusted certificate with OK and expects proceed; round 1 pairs an
        // invalid date with cancel and expects cancel.
        for (int k = 0; k < 2; k++) {
            Handler h = new Handler();
            c.onReceivedSslError(a.loginWebView, h, new SslError(errors[k], cert, HOME));
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(msgs[k], ((TextView) d.findViewById(R.id.msg)).getText().toString());
            d.findViewById(buttons[k]).performClick();
            assertFalse(d.isShowing());
            assertEquals(k == 0 ? "proceed" : "cancel", h.done);
        }

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; any load error swaps the WebView for the error
        // view.
        c.onReceivedError(a.loginWebView, -2, "host lookup", HOME);
        assertEquals(View.VISIBLE, a.findViewById(R.id.errorwebview).getVisibility());
        assertEquals(View.GONE, a.loginWebView.getVisibility());
        // From the error state, back finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
