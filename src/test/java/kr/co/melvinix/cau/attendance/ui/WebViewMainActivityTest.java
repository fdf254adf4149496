/*
 * Drives WebViewMainActivity under Robolectric and checks several of its behaviours: how its
 * WebViewClient routes URLs to popups, external intents, SSO logoff and file downloads; how its
 * chrome client answers file choosers; how back presses walk history; and how it asks for storage
 * permission and SSL consent. Each test first calls start, which creates the CookieSyncManager and
 * builds the activity through its full lifecycle. route then feeds a URL straight to the client
 * and drains the main looper, so dialogs and started intents become visible. download builds on
 * route and polls until the background transfer has ended and its result dialog is up.
 */
package kr.co.melvinix.cau.attendance.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import kr.co.melvinix.cau.attendance.App;
import kr.co.melvinix.cau.attendance.R;
import kr.co.melvinix.cau.attendance.StandInTest;
import unnamed.CredentialType;
import unnamed.SsoConfig;
import unnamed.SsoLoginActivity;

public class WebViewMainActivityTest extends StandInTest {
    /**
     * Both storage permissions in the order the activity is expected to request them; the
     * permission tests compare whole arrays, so the order matters.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Default main page: start(null) leaves the MAIN_URL extra out, so the activity must fall back
     * to this address, and several back-press and routing checks compare against it.
     */
    static final String MAIN = "http://portal.example/";
    /**
     * Set by start and read by route and next, so those helpers only work after start has run.
     */
    WebViewMainActivity main;

    /** Opens the main screen as the login screen does (which has made the CookieSyncManager). */
    WebViewMainActivity start(String mainUrl) {
        // Must run before buildActivity, because the activity is set up expecting the sync manager
        // to exist already.
        CookieSyncManager.createInstance(app);
        Intent it = new Intent(app, WebViewMainActivity.class);
        if (mainUrl != null) it.putExtra("MAIN_URL", mainUrl);
        // setup() takes the activity through create, start, resume and visible, so the first page
        // load has been requested when this returns.
        return main = Robolectric.buildActivity(WebViewMainActivity.class, it).setup().get();
    }

    /**
     * Calls the activity's shouldOverrideUrlLoading directly; true means the activity took the URL
     * itself instead of letting the WebView load it.
     */
    boolean route(String url) {
        boolean handled = shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, url);
        // Runs posted work such as dialogs and startActivity calls before the caller inspects
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * Pops the next started intent; each call consumes one, so tests read them in the order the
     * links were routed.
     */
    Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads the app's custom dialog layout, whose message view has id msg; AlertDialogs are read
     * through their shadow instead.
     */
    static String msg(Dialog d) {
        return ((TextView) d.findViewById(R.id.msg)).getText().toString();
    }

    /** Follows a download link; runs the looper until the progress dialog is gone and another dialog shows. */
    Dialog download(String url) throws Exception {
        // Snapshot before the link: the progress dialog this download opens is expected at index
        // shown, the first dialog shown after it.
        Dialog before = ShadowDialog.getLatestDialog();
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(route(url));
        // Up to 100 rounds of 100 ms looper time plus 20 ms real sleep, so the background transfer
        // can post its result; about 2 seconds of wall time before giving up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog d = ShadowDialog.getLatestDialog();
            Dialog progress = ShadowDialog.getShownDialogs().get(shown);
            assertTrue(progress instanceof ProgressDialog);
            // Finished only when a new dialog exists that is neither the earlier one nor the
            // progress dialog, and the progress dialog has been dismissed, e.g. the completion
            // AlertDialog or a failure message.
            if (d != before && d != progress && !progress.isShowing()) return d;
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog, or progress left showing, after " + url);
    }

    @Test
    public void mainScreenLoadsMainPageAndRoutesLinks() {
        start(null);
        assertEquals(MAIN, shadowOf(main.webView).getLastLoadedUrl());

        // A redirectPopup URL opens a dialog holding its own WebView instead of navigating, so the
        // main WebView's last URL stays MAIN.
        assertTrue(route("http://attend.campus.example/redirectPopup?x=1"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup WebView is the first child of the dialog's content view.
        WebView pageView = (WebView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://attend.campus.example/redirectPopup?x=1", shadowOf(pageView).getLastLoadedUrl());
        assertEquals(MAIN, shadowOf(main.webView).getLastLoadedUrl());

        assertTrue(route("link://url=http://www.campus.example/notice"));
        Intent it = next();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("http://www.campus.example/notice", it.getDataString());

        // tel: becomes ACTION_DIAL with the full tel: URI as data.
        assertTrue(route("tel:0212345678"));
        it = next();
        assertEquals(Intent.ACTION_DIAL, it.getAction());
        assertEquals("tel:0212345678", it.getDataString());

        // mailto: becomes ACTION_SEND with the address, without its scheme, in EXTRA_EMAIL.
        assertTrue(route("mailto:office@campus.example"));
        it = next();
        assertEquals(Intent.ACTION_SEND, it.getAction());
        assertArrayEquals(new String[]{"office@campus.example"}, it.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertTrue(route("intent://scan/#Intent;scheme=zxing;package=com.campus.scan;component=com.campus.scan/.Admin;end"));
        it = next();
        assertEquals("com.campus.scan", it.getPackage());
        assertEquals("zxing://scan/", it.getDataString());
        assertNull(it.getComponent());
        assertTrue(it.hasCategory(Intent.CATEGORY_BROWSABLE));

        // startActivityIfNeeded goes past what Robolectric records: only "handled" can be seen
        assertTrue(route("market://details?id=com.campus.app"));
    }

    @Test
    public void logoutLinkLogsOffSsoAndOpensLogin() {
        // A real SSO logon first, so that both a token file and a server session exist; the logout
        // link must remove both, start the login screen and finish this activity.
        SsoConfig.initialize(app, app.getFilesDir().getAbsolutePath());
        SsoLoginActivity sso = new SsoLoginActivity();
        sso.logon(CredentialType.BASIC, "student1", "pass-1234");
        File token = new File(sso.getTokenPath());
        assertTrue(token.isFile());
        start(null);

        assertTrue(route("smartatten://logout"));
        assertFalse(token.exists());
        assertTrue(stubs.sso.sessions.isEmpty());
        assertEquals(new ComponentName(app, WebViewLoginActivity.class), next().getComponent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void scardLinkStartsInstalledAppElseStorePage() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.campus.scard";
        // Only com.campus.scard is installed. Its link resolves to an explicit MAIN intent whose
        // class is the package plus the activity name (Main becomes com.campus.scard.Main); an
        // absent package falls back to its store details page.
        shadowOf(app.getPackageManager()).installPackage(pi);
        start(null);

        assertTrue(route("scardlink://?package=com.campus.scard&activity=Main"));
        Intent it = next();
        assertEquals(Intent.ACTION_MAIN, it.getAction());
        assertEquals(new ComponentName("com.campus.scard", "com.campus.scard.Main"), it.getComponent());

        assertTrue(route("scardlink://?package=com.campus.other&activity=Main"));
        it = next();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("market://details?id=com.campus.other", it.getDataString());
    }

    @Test
    public void fileChooserDeliversPickedUriOrNothing() {
        start(null);
        List<Uri[]> got = new ArrayList<>();
        // Collects every delivery, so the list grows by one Uri[] per completed pick and by null
        // per cancel.
        ValueCallback<Uri[]> callback = got::add;
        Uri picked = Uri.parse("content://media/external/images/7");

        // Returning true means the activity keeps the callback and owes it exactly one answer;
        // request code 1001 ties the later result back to it.
        assertTrue(shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result goes through onActivityResult; the picked data URI arrives wrapped in a
        // one-element array.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, got.size());
        assertArrayEquals(new Uri[]{picked}, got.get(0));

        shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, callback, null);
        chooser = shadowOf(main).getNextStartedActivityForResult();
        // A cancel still answers the callback, with null, so the WebView is not left waiting.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));
    }

    @Test
    public void backStepsBackOrLoadsMainAndOnMainAsksToExit() {
        CookieSyncManager.createInstance(app);
        // Built with create() only and no extra, so no page has loaded yet; back then loads MAIN
        // instead of offering to exit.
        main = Robolectric.buildActivity(WebViewMainActivity.class).create().get();
        main.onBackPressed(); // before the first page has loaded
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MAIN, shadowOf(main.webView).getLastLoadedUrl());

        // Started on a non-main page with empty history: back loads MAIN rather than stepping
        // back.
        start("http://portal.example/notice");
        assertEquals("http://portal.example/notice", shadowOf(main.webView).getLastLoadedUrl());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MAIN, shadowOf(main.webView).getLastLoadedUrl());

        // the WebView's own history of the pages the page opened
        shadowOf(main.webView).pushEntryToHistory(MAIN);
        // An ordinary portal link returns false, leaving the WebView to load it itself.
        assertFalse(route("http://portal.example/timetable"));
        shadowOf(main.webView).pushEntryToHistory("http://portal.example/timetable");
        // With two history entries, back calls goBack once and stays in the app.
        main.onBackPressed();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
        assertEquals(MAIN, main.webView.getUrl());

        // On MAIN, back asks to exit; the activity finishes only after OK is clicked in the custom
        // dialog.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("e-전자출석부 앱을 종료하시겠습니까?", msg(exit));
        assertFalse(main.isFinishing());
        exit.findViewById(R.id.ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void webViewDownloadGoesToDownLoadActivity() {
        // With storage granted, the listener starts DownLoadActivity for a result and passes the
        // URL, the headers, the MIME type and MAIN_URL as extras.
        shadowOf(app).grantPermissions(STORAGE);
        start(null);
        shadowOf(main.webView).getDownloadListener().onDownloadStart("http://attend.campus.example/files/a.pdf",
                "UA-1", "attachment; filename=a.pdf", "application/pdf", 10);
        Intent it = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(app, DownLoadActivity.class), it.getComponent());
        assertEquals("http://attend.campus.example/files/a.pdf", it.getStringExtra("URL"));
        assertEquals("UA-1", it.getStringExtra("URER_AGENT"));
        assertEquals("attachment; filename=a.pdf", it.getStringExtra("CONTENT_DISPOSITION"));
        assertEquals("application/pdf", it.getStringExtra("MIME_TYPE"));
        assertEquals(MAIN, it.getStringExtra("MAIN_URL"));

        // SDK_INT is lowered to 22 for the second download. Below Android 6 the activity must
        // start DownLoadActivity even though the shadow reports the permissions denied. The
        // finally block restores the real value so later tests see the normal SDK.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            shadowOf(app).denyPermissions(STORAGE); // granted at install time below Android 6
            shadowOf(main.webView).getDownloadListener().onDownloadStart("http://attend.campus.example/files/b.pdf",
                    "UA-1", "attachment; filename=b.pdf", "application/pdf", 10);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("http://attend.campus.example/files/b.pdf", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("URL"));
    }

    /**
     * Records proceed() so the test can see whether the dialog's OK reached the SSL handler.
     */
    static class Handler extends SslErrorHandler {
        boolean proceeded;
        @Override public void proceed() { proceeded = true; }
    }

    @Test
    public void sslErrorAsksBeforeProceeding() {
        start(null);
        Handler h = new Handler();
        // An untrusted-certificate error must show a confirm dialog and proceed only once OK is
        // clicked.
        shadowOf(main.webView).getWebViewClient().onReceivedSslError(main.webView, h,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=a", "CN=b", new Date(), new Date()), MAIN));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n계속 진행하시겠습니까?", msg(d));
        d.findViewById(R.id.ok).performClick();
        assertTrue(h.proceeded);
    }

    @Test
    public void downloadWithoutStorageAsksAndRetriesOnGrant() {
        start(null);
        // No permissions are granted here, so the download requests both storage permissions
        // instead of starting.
        shadowOf(main.webView).getDownloadListener().onDownloadStart("http://attend.campus.example/files/a.pdf",
                "UA-1", "attachment; filename=a.pdf", "application/pdf", 10);
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Both results are 0 (PERMISSION_GRANTED), so the activity retries by loading the download
        // URL in the WebView.
        main.onRequestPermissionsResult(0, STORAGE, new int[]{0, 0});
        assertEquals("http://attend.campus.example/files/a.pdf", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void fileDownloadLinkSavesFileAndOffersViewer() throws Exception {
        start(null);
        // A non-ASCII name with a space tests URL decoding of fileName; the file must be saved
        // under the decoded name in App.baseDir.
        String name = "출석 보고서.txt";
        Dialog done = download("http://attend.campus.example/fileDownload?file=report.txt&fileName="
                + URLEncoder.encode(name, "UTF-8"));
        File saved = new File(App.baseDir, name);
        assertEquals("attendance report\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertTrue(done instanceof AlertDialog);
        assertEquals("다운로드 완료", shadowOf((AlertDialog) done).getTitle().toString());
        // The completion message names the saved path inside the e-출석부 folder.
        assertTrue(shadowOf((AlertDialog) done).getMessage().toString().contains("/e-출석부/" + name));

        ((AlertDialog) done).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void fileDownloadFailsOnServerErrorAndRefusesNamesOutsideFolder() throws Exception {
        start(null);
        // A file the server does not have yields a failure dialog and leaves no partial file
        // behind.
        Dialog fail = download("http://attend.campus.example/fileDownload?file=missing.txt&fileName=missing.txt");
        assertTrue(msg(fail).startsWith("download fail"));
        assertFalse(new File(App.baseDir, "missing.txt").exists());

        // Canonical path two levels above baseDir: an encoded ../ in fileName must be refused, so
        // nothing may appear there.
        File outside = new File(App.baseDir, "../../evil.txt").getCanonicalFile();
        fail = download("http://attend.campus.example/fileDownload?file=report.txt&fileName=..%2F..%2Fevil.txt");
        assertTrue(msg(fail).startsWith("download fail"));
        assertFalse(outside.exists());

        // The othfn.asp path on another host gets the same save-and-report handling.
        Dialog done = download("http://id.campus.example/common_function/othfn.asp?file=report.txt&fileName=a.txt");
        assertTrue(done instanceof AlertDialog);
        assertTrue(new File(App.baseDir, "a.txt").isFile());
    }
}
