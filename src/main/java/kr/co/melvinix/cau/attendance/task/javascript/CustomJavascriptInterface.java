/*
 * Exposes two methods to the JavaScript running in the main WebView page. logout asks for
 * confirmation in a popup; on confirm it clears the session cookies, the auto-login and user-id
 * preferences and the app's login flags, tries an SSO logoff, and then replaces the main screen
 * with the login screen. setting opens SettingActivity. Both methods post their UI work through a
 * Handler owned by this object, and the static dialog field holds the popup most recently built by
 * logout.
 */
package kr.co.melvinix.cau.attendance.task.javascript;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import kr.co.melvinix.cau.attendance.App;
import kr.co.melvinix.cau.attendance.R;
import kr.co.melvinix.cau.attendance.ui.SettingActivity;
import kr.co.melvinix.cau.attendance.ui.WebViewLoginActivity;
import kr.co.melvinix.cau.attendance.ui.WebViewMainActivity;

import unnamed.AppLog;
import unnamed.ErrorResult;
import unnamed.Prefs;
import unnamed.SsoConfig;
import unnamed.SsoLoginActivity;
import unnamed.SsoResult;
import unnamed.SsoStatus;

public class CustomJavascriptInterface {

    public WebViewMainActivity mainActivity;
    /**
     * The Handler binds to the Looper of the thread that constructs this object, so construction
     * must happen on a thread with a Looper, normally the activity's UI thread; posted work then
     * runs there.
     */
    public Handler handler = new Handler();

    public CustomJavascriptInterface(WebViewMainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Static and shared by all instances; the button listeners read this field at click time, so
     * they always act on the dialog built most recently.
     */
    public static Dialog dialog;

    @JavascriptInterface
    public void logout() {
        AppLog.info("logout click");
        // Runs on a WebView bridge thread: the dialog is built and shown on the thread that created
        // this object, as setting() does.
        handler.post(new Runnable() {
            public void run() {
                dialog = new Dialog(mainActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 레이아웃 배경 투명하게
                TextView msg = dialog.findViewById(R.id.msg);
                msg.setText("로그 아웃 하시겠습니까?");
                Button bt_ok = dialog.findViewById(R.id.ok);
                Button bt_cancel = dialog.findViewById(R.id.cancel);

                // 확인버튼이벤트
                bt_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();

                        // 세션 비워주기
                        CookieManager.getInstance().removeSessionCookie();
                        // Flushes the cookie removal so the cleared session is persisted before
                        // the login screen starts loading pages.
                        CookieSyncManager.getInstance().sync();

                        // 메인 등록 정보 초기화
                        Prefs.getInstance().setAutoLogin(false); // 자동 로그인 해제
                        Prefs.getInstance().setUserId(""); // 아이디 삭제
                        App.isLogin = false; // 로그인중인 아닌 값 세팅
                        App.isSplashDone = false; //logout 상태 값 초기 화

                        App.ssoType = App.SSO_TYPE_OTHER_B; //sso default 세팅


                        //sso logout
                        try {
                            // SSO setup is repeated on every logout using the application context
                            // and the files directory; any exception in these steps is only
                            // printed, so the move to the login screen below still happens.
                            SsoConfig.initialize(mainActivity.getApplicationContext(), mainActivity.getFilesDir().getAbsolutePath());

                            SsoLoginActivity ssoLogin = new SsoLoginActivity();
                            SsoStatus ssoStatus = ssoLogin.logoff();

                            // A failed logoff casts the result to ErrorResult and only logs its
                            // code, message and details; local logout state has already been
                            // cleared, so the flow continues the same way on failure or success.
                            if (ssoStatus == SsoStatus.SSOFail) {
                                SsoResult ssoFail = (ErrorResult) ssoLogin.getResult();

                                AppLog.debug("1 SSOFail");
                                AppLog.debug("ssoResult > " + ssoFail.getCode());
                                AppLog.debug("ssoResult > " + ssoFail.getMessage());
                                AppLog.debug("ssoResult > " + ssoFail.getDetailCode());
                                AppLog.debug("ssoResult > " + ssoFail.getDetailMessage());
                                AppLog.debug("ssoResult > " + ssoFail.getDescription());
                            }
                            if (ssoStatus == SsoStatus.SSOSuccess) {
                                AppLog.debug(" 1 SSOSuccess");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        //로그인화면으로 이동
                        mainActivity.startActivity(new Intent(mainActivity, WebViewLoginActivity.class));
                        // Finishing the main activity keeps the back key from returning to the
                        // logged-in page after logout.
                        mainActivity.finish();

                    }
                });

                // 취소버튼이벤트
                bt_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                // Back key and outside touches do not close the popup, so only the OK or Cancel
                // button can dismiss it.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    @JavascriptInterface
    public void setting() {
        AppLog.info("setting click");
        // Posted through the same Handler as logout, so the activity is started from the handler's
        // thread rather than the bridge thread.
        handler.post(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(mainActivity, SettingActivity.class);
                mainActivity.startActivity(intent);
            }
        });
    }
}
