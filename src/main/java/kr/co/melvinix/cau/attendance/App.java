/*
 * Holds process-wide static state for the attendance app and sets up logging when the process
 * starts. The constructor runs before any activity, captures the application context and sets the
 * AppLog flags. Activities then read and write the public static fields directly: login and splash
 * flags, the chosen SSO type and the request and result codes. Every static helper uses the
 * context stored by the constructor.
 */
package kr.co.melvinix.cau.attendance;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import unnamed.AppLog;

public class App extends Application {
    /**
     * Set only in the constructor, so getContext returns null and getResourceString throws a
     * NullPointerException until the Application object exists.
     */
    public static Context mContext;
    public static final String appPackage = "kr.co.melvinix.cau.attendance";

    // logfile
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/e-출석부/";
    public static File logFile;

    public static boolean isEnabled = true;
    public static int retryCount = 0;

    public static String userId = "";
    public static String webToken = "";
    public static boolean isReady = false;

    public static boolean isLogin = false;
    public static boolean isSplashDone = false;

    public static final int REQUEST_STORAGE = 1001;
    public static final int REQUEST_PHONE = 1002;
    public static final int REQUEST_CAMERA = 1003;
    public static final int RESULT_SSO_LOGIN = 21000;

    // login type
    // SSOView = 링크로 들어왔을때
    // SSOLogin = 로그인 정보로 들어왔을때
    // SSOSSO = 최초 시작 sso로 들어왔을때
    public static final int SSO_TYPE_VIEW = 20000;
    public static final int SSO_TYPE_LOGIN = 20001;
    public static final int SSO_TYPE_SSO = 20002;
    public static final int SSO_TYPE_OTHER_A = 20003;
    public static final int SSO_TYPE_OTHER_B = 20004;
    public static final int SSO_TYPE_OTHER_C = 20005;

    /**
     * Starts at 0, which matches none of the SSO_TYPE_* codes. MainActivity later sets it to VIEW,
     * LOGIN or SSO, depending on how the app was launched.
     */
    public static int ssoType = 0;

    /**
     * Fixed at level 7, which reaches the case that turns all four AppLog flags off. Level 5, or
     * any value outside the cases, leaves the flags unchanged.
     */
    public App() {
        Log.i("e-출석부","App Start");
        mContext = this;
        AppLog.logLevel = 7;
        switch (AppLog.logLevel) {
            case 1 : AppLog.traceEnabled = true; break;
            case 2 : AppLog.debugEnabled = true; break;
            case 3 : AppLog.infoEnabled = true; break;
            case 4 : AppLog.warnEnabled = true; break;
            case 6 :
                AppLog.traceEnabled = true;
                AppLog.debugEnabled = true;
                AppLog.infoEnabled = true;
                AppLog.warnEnabled = true;
                break;
            case 7 :
                AppLog.traceEnabled = false;
                AppLog.debugEnabled = false;
                AppLog.infoEnabled = false;
                AppLog.warnEnabled = false;
                break;
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Logs the new value before storing it, so the log shows every change of login state.
     */
    public static void setIsLogin(boolean isLogin) {
        AppLog.log("setIsLogin > " + isLogin);
        App.isLogin = isLogin;
    }

    public static String getResourceString(int id) {
        return mContext.getString(id);
    }
}
