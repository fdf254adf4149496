/*
 * Settings screen showing the auto-login state and the app version. initViews loads preferences
 * and paints the auto-login row from the stored flag. settingClick handles clicks by view id: the
 * auto-login image can only switch the flag from on to off, which also clears the saved user id,
 * while back closes the screen. updateAutoLoginView repaints the toggle image and both row
 * backgrounds.
 */
package kr.co.melvinix.cau.attendance.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.melvinix.cau.attendance.R;

import unnamed.Prefs;
import unnamed.UiUtil;

public class SettingActivity extends Activity {

    public ImageView autoLoginImage;
    public TextView versionText;


    private void initViews() {
        // Prefs must be initialised with a context before any getInstance call below.
        Prefs.init(this); // 설정 값 주입
        autoLoginImage = findViewById(R.id.autologinimg);
        versionText = findViewById(R.id.version);

        updateAutoLoginView(autoLoginImage, Prefs.getInstance().isAutoLogin(), R.id.autologin, R.id.autologin_info_txt);

        versionText.setText("버전 정보 Ver " + UiUtil.getAppVersion(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void settingClick(View v) {
        switch (v.getId()) {
            case R.id.autologinimg:
                boolean isAutoLogin = Prefs.getInstance().isAutoLogin();

                // When auto-login is already off, a popup is shown and nothing changes, so this
                // screen can only turn the setting off.
                if(!isAutoLogin){
                    UiUtil.showButtonPopup(this, "자동로그인 설정은 로그인 페이지에서만 가능합니다.", R.id.error_simple_text_one_btn);
                    return;
                }

                // This line is reached only when the flag is true, so the new value is always
                // false, and the check below therefore clears the user id.
                isAutoLogin = !isAutoLogin;


                Prefs.getInstance().setAutoLogin(isAutoLogin);

                // Reads back the stored flag instead of using the local variable.
                if (!Prefs.getInstance().isAutoLogin()) {
                    Prefs.getInstance().setUserId("");
                }

                updateAutoLoginView(autoLoginImage, isAutoLogin, R.id.autologin, R.id.autologin_info_txt);

                break;

            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * When isOn is true, the on image and a white background are used for both rows. When it is
     * false, the off image and the f4f4f4 background are used instead.
     */
    private void updateAutoLoginView(ImageView imageView, boolean isOn, int mainId, int infoId) {

        LinearLayout mainView = findViewById(mainId);
        TextView infoView = findViewById(infoId);

        if (isOn) {
            imageView.setImageResource(R.drawable.sel_btn_setting_on);
            mainView.setBackgroundColor(getResources().getColor(R.color.white_ffffff));
            infoView.setBackgroundColor(getResources().getColor(R.color.white_ffffff));
        } else {
            imageView.setImageResource(R.drawable.sel_btn_setting_off);
            mainView.setBackgroundColor(getResources().getColor(R.color.white_f4f4f4));
            infoView.setBackgroundColor(getResources().getColor(R.color.white_f4f4f4));
        }
    }


}
