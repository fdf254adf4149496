/*
 * Starts DownLoadActivity with the extras the main screen sends for a file link. It checks the
 * DownloadManager request the activity enqueues: URL, cookie from CookieManager, user agent, and a
 * title taken from the Content-Disposition or else from the URL path. It also checks the progress
 * dialog and start toast. Finally it checks that a completion broadcast closes the dialog and
 * returns to WebViewMainActivity with the same MAIN_URL.
 */
package kr.co.melvinix.cau.attendance.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.webkit.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.melvinix.cau.attendance.StandInTest;

public class DownLoadActivityTest extends StandInTest {
    static final String MAIN = "http://portal.example/main";

    DownLoadActivity start(String url, String disposition, String mime) {
        Intent it = new Intent(app, DownLoadActivity.class);
        it.putExtra("URL", url);
        it.putExtra("URER_AGENT", "AttendUA/1.0");
        it.putExtra("CONTENT_DISPOSITION", disposition);
        it.putExtra("MIME_TYPE", mime);
        it.putExtra("MAIN_URL", MAIN);
        return Robolectric.buildActivity(DownLoadActivity.class, it).setup().get();
    }

    ShadowRequest request(int id) {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Requiring exactly id + 1 requests proves each start enqueued one download: id 0 after
        // the first start, id 1 after the second.
        assertEquals(id + 1, shadowOf(dm).getRequestCount());
        return shadowOf(shadowOf(dm).getRequest(id));
    }

    @Test
    public void enqueuesAndReturnsToMainWhenComplete() {
        // The query's fileName=x differs from the disposition's filename, so the title assertion
        // shows that the disposition wins.
        String url = "http://attend.campus.example/fileDownload?file=report.txt&fileName=x";
        CookieManager.getInstance().setCookie(url, "SID=abc123");
        DownLoadActivity a = start(url, "attachment; filename=\"report.txt\"", "text/plain");
        ShadowRequest r = request(0);
        assertEquals(url, r.getUri().toString());
        // The cookie stored for this URL is copied into a request header named in lower case.
        assertTrue(r.getRequestHeaders().contains(Pair.create("cookie", "SID=abc123")));
        assertTrue(r.getRequestHeaders().contains(Pair.create("User-Agent", "AttendUA/1.0")));
        assertEquals("report.txt", r.getTitle().toString());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("다운로드 중입니다.", ShadowToast.getTextOfLatestToast());

        // Without a disposition the title comes from the last path segment, here grades.pdf.
        start("http://attend.campus.example/files/grades.pdf", null, "application/pdf");
        assertEquals("grades.pdf", request(1).getTitle().toString());

        // A single completion broadcast with no download id is enough for the first activity to
        // react.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Broadcasts are delivered on the main looper, so it must run before the effects are
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MAIN, next.getStringExtra("MAIN_URL"));
        assertEquals("다운로드 완료했습니다.", ShadowToast.getTextOfLatestToast());
    }
}
