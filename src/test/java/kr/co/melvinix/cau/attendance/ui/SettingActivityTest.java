/*
 * Checks that SettingActivity's auto-login switch can only be turned off. With auto-login on, the
 * first tap clears auto-login and the saved id and greys the row. A second tap shows a popup and
 * leaves auto-login off. The back button finishes the screen. assertShown checks the switch image
 * and the background colour of both rows.
 */
package kr.co.melvinix.cau.attendance.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import kr.co.melvinix.cau.attendance.R;
import kr.co.melvinix.cau.attendance.StandInTest;
import unnamed.Prefs;

public class SettingActivityTest extends StandInTest {

    void assertShown(SettingActivity a, int image, int color) {
        ImageView img = a.findViewById(R.id.autologinimg);
        // getCreatedFromResId tells which drawable resource the switch image was loaded from.
        assertEquals(image, shadowOf(img.getDrawable()).getCreatedFromResId());
        // Opaque white marks the on state and 0xfff4f4f4 the off state; both rows must agree.
        assertEquals(color, ((ColorDrawable) a.findViewById(R.id.autologin).getBackground()).getColor());
        assertEquals(color, ((ColorDrawable) a.findViewById(R.id.autologin_info_txt).getBackground()).getColor());
    }

    @Test
    public void turnsAutoLoginOffOnlyAndGoesBack() {
        Prefs.getPrefs(app).setAutoLogin(true);
        Prefs.getPrefs(app).setId("student1");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertShown(a, R.drawable.sel_btn_setting_on, 0xffffffff);
        assertEquals("버전 정보 Ver 1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());

        a.findViewById(R.id.autologinimg).performClick();
        assertFalse(Prefs.getPrefs(app).isAutoLogin());
        // Turning auto-login off also clears the saved id to an empty string.
        assertEquals("", Prefs.getPrefs(app).getId());
        assertShown(a, R.drawable.sel_btn_setting_off, 0xfff4f4f4);
        // Turning off shows no dialog; only the attempt to turn on shows one.
        assertNull(ShadowDialog.getLatestDialog());

        // Tapping while off does not turn auto-login back on; it only shows the popup.
        a.findViewById(R.id.autologinimg).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("자동로그인 설정은 로그인 페이지에서만 가능합니다.",
                ((TextView) d.findViewById(R.id.msg)).getText().toString());
        assertFalse(Prefs.getPrefs(app).isAutoLogin());
        assertShown(a, R.drawable.sel_btn_setting_off, 0xfff4f4f4);

        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
