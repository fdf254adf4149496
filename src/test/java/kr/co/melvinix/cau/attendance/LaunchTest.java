package kr.co.melvinix.cau.attendance;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Browser;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import kr.co.melvinix.cau.attendance.ui.WebViewLoginActivity;
import stubs.StubServer;
import unnamed.CredentialType;
import unnamed.Prefs;
import unnamed.SsoConfig;
import unnamed.SsoLoginActivity;

public class LaunchTest extends StandInTest {
    /**
     * Expected text of the popup shown when the SSO server cannot be reached during an auto-login
     * start.
     */
    static final String POPUP_SSO = "SSO 오류 재 인증 하시겠습니까?";

    /**
     * Gives up after 100 rounds, about 10 s of looper time, without failing; callers assert
     * afterwards. The real sleep lets work on other threads finish and post back.
     */
    static void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static Dialog popup(String text) throws InterruptedException {
        // Waits until the newest dialog exists and is showing, then requires its msg view to hold
        // exactly the given text.
        pump(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertEquals(text, ((TextView) d.findViewById(R.id.msg)).getText().toString());
        return d;
    }

    /** Waits for the login screen MainActivity starts and returns the intent. */
    static Intent next(MainActivity main) throws InterruptedException {
        Intent[] got = new Intent[1];
        // The array is needed because a lambda can only capture effectively final locals.
        // getNextStartedActivity consumes the intent, so the one it returned must be kept.
        pump(() -> (got[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertNotNull("no next screen", got[0]);
        assertEquals(WebViewLoginActivity.class.getName(), got[0].getComponent().getClassName());
        assertTrue(main.isFinishing());
        return got[0];
    }

    /** Later runs: notice already shown, storage granted. */
    MainActivity start(Intent intent) {
        // A value of "y" marks the first-run notice as seen;
        // firstRunShowsSplashAndNoticeThenLoginScreen shows that tapping OK writes it.
        Prefs.getPrefs(app).putString("permission_info", "y");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts the login screen with the intent MainActivity gave it; returns the URL it loads. */
    static String loginUrl(Intent intent) throws InterruptedException {
        WebViewLoginActivity login = Robolectric.buildActivity(WebViewLoginActivity.class, intent).setup().get();
        WebView web = login.findViewById(R.id.loginwebview);
        // The page load can be posted after setup, so this waits until the WebView has recorded
        // any URL.
        pump(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void firstRunShowsSplashAndNoticeThenLoginScreen() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView logo = main.findViewById(R.id.main);
        assertTrue(logo.getBackground() instanceof AnimationDrawable);
        // The splash logo animates through exactly two frames.
        assertEquals(2, ((AnimationDrawable) logo.getBackground()).getNumberOfFrames());
        Dialog notice = popup("앱 사용을 위해 다음 권한이 필요합니다.\n\n저장공간(필수): 파일 다운로드 및 첨부\n카메라(선택): 사진 첨부");
        notice.findViewById(R.id.ok).performClick();
        assertEquals("y", Prefs.getPrefs(app).getString("permission_info"));
        Intent login = next(main);
        // Result "3" is what a start without auto-login passes to the login screen, which then
        // loads the portal home page.
        assertEquals("3", login.getStringExtra("result"));
        assertEquals("https://portal.example/login", loginUrl(login));
    }

    @Test
    public void refusedStorageShowsErrorAndSecondRunSkipsNotice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Storage is not granted here, so tapping OK on the notice makes MainActivity request
        // WRITE_EXTERNAL_STORAGE.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Discarded so that the later null check sees only screens MainActivity itself starts.
        shadowOf(main).getNextStartedActivity(); // the permission request
        // Delivers a refusal directly with request code 1000, as the system would after the
        // permission dialog.
        main.onRequestPermissionsResult(1000, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        popup(app.getString(R.string.error_dialog_permission_denine_storage));
        // Runs all 100 rounds, so a delayed start of the login screen would surface before the
        // null check.
        pump(() -> false);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Reset so that the null check below sees only dialogs from this second run.
        ShadowDialog.reset();
        MainActivity again = start(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        next(again);
    }

    @Test
    public void newerVersionShowsUpdatePopupWhoseOkOpensStore() throws Exception {
        stubs.portal.flag = "Y";
        // Both values are newer than the app's own 1.0, and with flag "Y" each must produce the
        // update popup.
        for (String ver : new String[] {"1.1", "2"}) { // "2": a bare major number
            stubs.portal.ver = ver;
            // Clears the previous round's dialog so that popup waits for this round's one.
            ShadowDialog.reset();
            MainActivity main = start(new Intent());
            popup("e-출석부앱이 새로운 버전이 나왔으니,\n업데이트 후 이용하시기 바랍니다.\n구글플레이로 이동합니다.")
                    .findViewById(R.id.ok).performClick();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=kr.co.melvinix.cau.attendance"), store.getData());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void sameOrOlderVersionOrPortalDownGoesOn() throws Exception {
        stubs.portal.flag = "Y";
        // A null version means the portal is down; the check then yields an empty body and the
        // launch still reaches the login screen without a popup.
        for (String ver : new String[] {"1.0", "0.9", null}) {
            if (ver == null) stubs.stop();
            else stubs.portal.ver = ver;
            ShadowDialog.reset();
            MainActivity main = start(new Intent());
            // The version serves as the assertion message, so a failure names its round.
            assertEquals(ver, "3", next(main).getStringExtra("result"));
            assertNull(ver, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void autoLoginWithSessionSendsAppTokenToLoginScreen() throws Exception {
        // Logs on once to leave an SSO session behind, then clears SsoConfig.instance so
        // MainActivity must set it up again, as a fresh start would.
        SsoConfig.initialize(app, app.getFilesDir().getAbsolutePath());
        new SsoLoginActivity().logon(CredentialType.BASIC, "student1", "pass-1234");
        SsoConfig.instance = null;
        Prefs.getPrefs(app).setAutoLogin(true);
        Intent login = next(start(new Intent()));
        Bundle x = login.getExtras();
        assertEquals("1", x.getString("result"));
        assertEquals("student1", x.getString("id"));
        assertEquals("20231234", x.getString("idno"));
        assertEquals("APPToken", x.getString("credType"));
        assertEquals("att.univ.example", x.getString("ssosite"));
        assertEquals("https://sso2.univ.example/sso/authweb/logon.aspx", x.getString("Url"));
        assertEquals(SsoConfig.getInstance().getAppId(), x.getString("appid"));
        assertFalse(x.getString("apptoken").isEmpty());
        assertEquals(App.SSO_TYPE_SSO, x.getInt("sso_type"));
        // The login screen appends appid, apptoken, credType, retURL (the portal home page) and
        // ssosite to the SSO URL, in that order.
        assertEquals(x.getString("Url") + "?appid=" + x.getString("appid") + "&apptoken=" + x.getString("apptoken")
                + "&credType=APPToken&retURL=https://portal.example/login&ssosite=att.univ.example", loginUrl(login));
    }

    @Test
    public void autoLoginWithoutSessionLoadsHomePage() throws Exception {
        // Auto-login without a stored SSO session gives result "2" and the plain home page.
        Prefs.getPrefs(app).setAutoLogin(true);
        Intent login = next(start(new Intent()));
        assertEquals("2", login.getStringExtra("result"));
        assertEquals("https://portal.example/login", loginUrl(login));
    }

    @Test
    public void ssoErrorPopupOkRetriesSso() throws Exception {
        Prefs.getPrefs(app).setAutoLogin(true);
        stubs.stop();
        MainActivity main = start(new Intent());
        Dialog d = popup(POPUP_SSO);
        stubs = StubServer.start("1.0", "N");
        d.findViewById(R.id.ok).performClick();
        assertEquals("2", next(main).getStringExtra("result"));
    }

    @Test
    public void linkStartPassesDomainAndTokenToLoginScreen() throws Exception {
        Prefs.getPrefs(app).setAutoLogin(true);
        // The domain and token query values of the link reach the login screen as the domain and
        // webtoken extras, with SSO_TYPE_VIEW.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("smartatten://sso?domain=univ.example&token=WEBTOKEN-S1"))
                .putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome"); // as a browser sends a link
        Intent login = next(start(view));
        assertEquals("univ.example", login.getStringExtra("domain"));
        assertEquals("WEBTOKEN-S1", login.getStringExtra("webtoken"));
        assertEquals(App.SSO_TYPE_VIEW, login.getIntExtra("sso_type", 0));
    }

    @Test
    public void otherAppStartPassesIdAndPasswordToLoginScreen() throws Exception {
        Prefs.getPrefs(app).setAutoLogin(true);
        // The userID and userPWD extras pass through unchanged, and the start is marked
        // SSO_TYPE_LOGIN.
        Intent login = next(start(new Intent().putExtra("userID", "student1").putExtra("userPWD", "pass-1234")));
        assertEquals("student1", login.getStringExtra("userID"));
        assertEquals("pass-1234", login.getStringExtra("userPWD"));
        assertEquals(App.SSO_TYPE_LOGIN, login.getIntExtra("sso_type", 0));
    }
}
