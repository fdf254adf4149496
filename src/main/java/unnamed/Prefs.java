/*
 * Wraps one private SharedPreferences file with typed getters and setters for login settings and
 * for the stored id, number and password. Strings default to "" and flags to false when they were
 * never set, and every setter writes with apply, which saves asynchronously. The static accessors
 * keep one shared instance: those that take a Context replace it on every call, while those
 * without one create it from App's context only when none exists.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.melvinix.cau.attendance.App;

/**
 * The app's stored settings (SharedPreferences): login choices and the first-run notice flag.
 */
public class Prefs {
    public static final String NAME = "attendance";
    public static final String KEY_AUTO_LOGIN = "autologin";
    public static final String KEY_SAVE_ID = "idsave";
    public static final String KEY_ID_NO = "idno";
    public static final String KEY_LOGIN_PW = "loginpw";
    public static final String KEY_ID = "id";

    public static Prefs instance;
    public SharedPreferences preferences;

    public Prefs(Context context) {
        // Uses the application context, so the stored instance does not keep an Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Prefs init(Context context) {
        // Replaces any earlier instance. Both read the same file, so no stored data is lost.
        instance = new Prefs(context);
        return instance;
    }

    public static Prefs getInstance(Context context) {
        return init(context);
    }

    public static Prefs getPrefs(Context context) {
        return init(context);
    }

    public static Prefs getInstance() {
        // Falls back to App.getContext() when no init with a context ran first.
        if (instance == null) init(App.getContext());
        return instance;
    }

    public static Prefs get() {
        return getInstance();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Without auto-login the user signs in on the login page, so the start skips the SSO check. */
    public boolean isLoginRequired() {
        // The inverse of isAutoLogin, so a flag that was never set means login is required.
        return !isAutoLogin();
    }

    public boolean isAutoLogin() {
        return preferences.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        preferences.edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    public boolean isSaveId() {
        return preferences.getBoolean(KEY_SAVE_ID, false);
    }

    public void setSaveId(boolean saveId) {
        preferences.edit().putBoolean(KEY_SAVE_ID, saveId).apply();
    }

    public String getIdNo() {
        return getString(KEY_ID_NO);
    }

    public void setIdNo(String idNo) {
        putString(KEY_ID_NO, idNo);
    }

    public String getLoginPw() {
        return getString(KEY_LOGIN_PW);
    }

    public void setLoginPw(String loginPw) {
        putString(KEY_LOGIN_PW, loginPw);
    }

    public String getId() {
        return getString(KEY_ID);
    }

    public void setId(String id) {
        putString(KEY_ID, id);
    }

    public void setUserId(String id) {
        // Same as setId: both write the id key.
        setId(id);
    }
}
