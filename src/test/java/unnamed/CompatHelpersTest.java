/*
 * Checks a set of small compatibility helpers against Robolectric's framework shadows: URL tables,
 * alarm scheduling, MIME matching, ICU script lookup, list scrolling and view lookup, cursor
 * windows, and a media browser service bridge. The tests share no state. Each one builds its own
 * activity, in-memory database, alarm manager shadow or media service, and asserts only on what
 * the framework recorded or returned.
 */
package unnamed;

import static android.app.AlarmManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaDescription;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.os.Parcel;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CompatHelpersTest {

    @Test
    public void apiConfigUrls() {
        // 10001 maps to an http API path and the three login ids to one https URL. 10012 maps to
        // the portal root; an id with no entry gives the empty string rather than null.
        assertEquals("http://portal.example/api/model/Mobile_CheckVer", ApiConfig.getUrl(10001));
        for (int id : new int[]{10002, 10016, 10017}) assertEquals("https://portal.example/login", ApiConfig.getUrl(id));
        assertEquals("http://portal.example/", ApiConfig.getUrl(10012));
        assertEquals("", ApiConfig.getUrl(10003));
        // getParams for 10001 adds nothing to the bundle it is given.
        assertTrue(ApiConfig.getParams(10001, new Bundle()).isEmpty());
    }

    @Test
    public void alarmScheduler() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        AlarmManager am = c.getSystemService(AlarmManager.class);
        ShadowAlarmManager s = shadowOf(am);
        PendingIntent op = PendingIntent.getBroadcast(c, 0, new Intent("op"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent show = PendingIntent.getActivity(c, 1, new Intent("show"), PendingIntent.FLAG_IMMUTABLE);
        // The alarm-clock variant must record RTC_WAKEUP with the trigger time and show intent in
        // its AlarmClockInfo, and op as the operation fired.
        AlarmScheduler.setAlarmClockCompat(am, 1000, show, op);
        ScheduledAlarm a = s.getNextScheduledAlarm();
        assertEquals(RTC_WAKEUP, a.type);
        assertEquals(1000, a.getAlarmClockInfo().getTriggerTime());
        assertSame(show, a.getAlarmClockInfo().getShowIntent());
        assertSame(op, a.operation);
        // Each wrapper must keep the given type and trigger time. The two exact variants request a
        // zero-length window and differ only in allowWhileIdle, while setAndAllowWhileIdle keeps
        // the heuristic window.
        AlarmScheduler.setExactCompat(am, ELAPSED_REALTIME, 2000, op);
        a = s.getNextScheduledAlarm();
        assertEquals(ELAPSED_REALTIME, a.type);
        assertEquals(2000, a.triggerAtTime);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, a.getWindowLengthMs());
        assertFalse(a.allowWhileIdle);
        AlarmScheduler.setExactAllowWhileIdleCompat(am, RTC, 3000, op);
        a = s.getNextScheduledAlarm();
        assertEquals(RTC, a.type);
        assertEquals(3000, a.triggerAtTime);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, a.getWindowLengthMs());
        assertTrue(a.allowWhileIdle);
        AlarmScheduler.setAndAllowWhileIdleCompat(am, ELAPSED_REALTIME_WAKEUP, 4000, op);
        a = s.getNextScheduledAlarm();
        assertEquals(ELAPSED_REALTIME_WAKEUP, a.type);
        assertEquals(4000, a.triggerAtTime);
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, a.getWindowLengthMs());
        assertTrue(a.allowWhileIdle);
        // getNextScheduledAlarm removes what it returns, so the empty queue shows that each
        // wrapper scheduled exactly one alarm.
        assertNull(s.getNextScheduledAlarm());
    }

    /**
     * Varargs shortcut for building split MIME arrays and lists of types.
     */
    String[] m(String... p) {
        return p;
    }

    @Test
    public void mimeTypeMatcher() {
        // Data and filter are compared as [type, subtype] arrays, and * in the filter accepts any
        // value in that place. A data array of any length but two simply fails to match.
        assertTrue(MimeTypeMatcher.matchesMimeType(m("image", "png"), m("image", "*")));
        assertTrue(MimeTypeMatcher.matchesMimeType(m("image", "png"), m("*", "*")));
        assertTrue(MimeTypeMatcher.matchesMimeType(m("image", "png"), m("image", "png")));
        assertFalse(MimeTypeMatcher.matchesMimeType(m("text", "png"), m("image", "*")));
        assertFalse(MimeTypeMatcher.matchesMimeType(m("image", "gif"), m("*", "png")));
        assertFalse(MimeTypeMatcher.matchesMimeType(m("image"), m("image", "*")));
        assertFalse(MimeTypeMatcher.matchesMimeType(m("image", "png", "x"), m("*", "*")));
        // A filter with one part or an empty subtype is rejected with IllegalArgumentException,
        // unlike ill-formed data, which only fails to match.
        for (String[] bad : new String[][]{m("image"), m("image", "")}) {
            try {
                MimeTypeMatcher.matchesMimeType(m("image", "png"), bad);
                fail();
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().startsWith("Ill-formatted MIME type filter."));
            }
        }
        String[] types = m("text/plain", "image/png", "image/gif");
        // filterMimeTypes keeps the input order and gives an empty array, not null, for null
        // input; matchesMimePath on a null type is false.
        assertArrayEquals(m("image/png", "image/gif"), MimeTypeMatcher.filterMimeTypes(types, "image/*"));
        assertEquals(0, MimeTypeMatcher.filterMimeTypes(null, "*/*").length);
        assertTrue(MimeTypeMatcher.matchesMimePath("image/png", "image/*"));
        assertFalse(MimeTypeMatcher.matchesMimePath("text/plain", "image/*"));
        assertFalse(MimeTypeMatcher.matchesMimePath(null, "*/*"));
        assertEquals("image/*", MimeTypeMatcher.findMatchingMime("image/png", m("text/*", "image/*", "*/*")));
        assertNull(MimeTypeMatcher.findMatchingMime("audio/mp3", m("text/*", "image/*")));
        assertNull(MimeTypeMatcher.findMatchingMime(null, types));
        // findFirstMatchingMime scans the types instead, returning the first type the filter
        // accepts, or null on no match or null input.
        assertEquals("image/png", MimeTypeMatcher.findFirstMatchingMime(types, "image/*"));
        assertNull(MimeTypeMatcher.findFirstMatchingMime(types, "audio/*"));
        assertNull(MimeTypeMatcher.findFirstMatchingMime(null, "*/*"));
    }

    @Test
    public void icuLikelyScript() {
        // The likely script comes from the locale's language and region alone.
        assertEquals("Kore", ICUCompat.getScript2(Locale.KOREA));
        assertEquals("Latn", ICUCompat.getScript2(Locale.US));
    }

    @Test
    public void listViewAndWindowLookup() {
        // A 100-row list laid out at 480x800 overflows. At the top it can scroll down but not up;
        // after scrolling by 400 pixels, the first visible row is past 0 and upward scrolling
        // becomes possible.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(a);
        lv.setId(View.generateViewId());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 100; i++) rows.add("row " + i);
        lv.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, rows));
        a.setContentView(lv);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        assertTrue(ListViewCompat.canScrollVertically(lv, 1));
        assertFalse(ListViewCompat.canScrollVertically(lv, -1));
        ListViewCompat.scrollListBy(lv, 400);
        assertTrue(lv.getFirstVisiblePosition() > 0);
        assertTrue(ListViewCompat.canScrollVertically(lv, -1));

        // The lookup returns the view for an id present in the window and throws
        // IllegalArgumentException for an absent one.
        assertSame(lv, WindowViewCompat.findRequiredView(a.getWindow(), lv.getId()));
        try {
            WindowViewCompat.findRequiredView(a.getWindow(), lv.getId() + 1000);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cursorFillWindowForwardOnly() {
        // In-memory database; the three-row union sums to 1+2+3 = 6, which shows that forward-only
        // window filling still visits every row and keeps the count at 3.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        SQLiteCursor c = (SQLiteCursor) db.rawQuery("SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3", null);
        CursorCompat.setFillWindowForwardOnly(c, true);
        int sum = 0;
        while (c.moveToNext()) sum += c.getInt(0);
        assertEquals(6, sum);
        assertEquals(3, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void mediaItemLoadReachesCallback() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Wires MediaBrowserApi23's service implementation to a real MediaBrowser through
        // Robolectric's bind shadow, then checks that getItem reaches loadChildren with the media
        // id and that the item comes back intact.
        MediaBrowser.MediaItem song = new MediaBrowser.MediaItem(
                new MediaDescription.Builder().setMediaId("song-1").setTitle("Song").build(),
                MediaBrowser.MediaItem.FLAG_PLAYABLE);
        String[] asked = new String[1];
        MediaBrowserService svc = (MediaBrowserService) MediaBrowserApi23.createImpl(c, new MediaBrowserApi23.LoadCallback() {
            public MediaBrowserService.BrowserRoot onGetRoot(String pkg, int uid, Bundle hints) {
                return new MediaBrowserService.BrowserRoot("root", null);
            }

            public void onLoadChildren(String id, MediaBrowserService.Result<List<MediaBrowser.MediaItem>> r) {
                r.sendResult(null);
            }

            // Answers with the item written into a Parcel; the bridge must read it back from there
            // before the browser's callback sees it.
            public void loadChildren(String id, MediaBrowserApi21.ResultCallback<Parcel> r) {
                asked[0] = id;
                Parcel p = Parcel.obtain();
                song.writeToParcel(p, 0);
                r.sendResult(p);
            }
        });
        // A session token is set before connecting so the service can hand it to the browser.
        svc.setSessionToken(new android.media.session.MediaSession(c, "t").getSessionToken());
        ComponentName cn = new ComponentName(c, "unnamed.MediaService");
        // Binding to cn yields the binder the service itself returns for the browser service
        // interface.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                cn, svc.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        MediaBrowser browser = new MediaBrowser(c, cn, new MediaBrowser.ConnectionCallback() {}, null);
        browser.connect();
        // Connection and the getItem reply arrive as posted messages, hence the looper is idled
        // after each step.
        ShadowLooper.idleMainLooper();
        assertTrue(browser.isConnected());
        MediaBrowser.MediaItem[] got = new MediaBrowser.MediaItem[1];
        browser.getItem("song-1", new MediaBrowser.ItemCallback() {
            public void onItemLoaded(MediaBrowser.MediaItem item) {
                got[0] = item;
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("song-1", asked[0]);
        assertEquals("song-1", got[0].getMediaId());
        assertEquals("Song", got[0].getDescription().getTitle().toString());
        assertTrue(got[0].isPlayable());
        java.lang.ref.Reference.reachabilityFence(svc); // its binder holds it weakly
    }
}
