/*
 * Finds the writing script of a Locale by calling methods of libcore.icu.ICU through reflection,
 * picking method signatures by API level. The static block resolves the Method handles once, when
 * the class loads. getScript2 then uses the Locale-based addLikelySubtags on API 21 and above, and
 * the String-based addLikelySubtags plus getScript below that. Failures during calls are logged
 * and become a fallback value or null, never an exception.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class ICUCompat {
    public static final String TAG = "ICUCompat";

    public static Method addLikelySubtagsMethod;
    public static Method getScriptMethod;

    static {
        // On API 21+ a failed lookup throws from class initialization, so every later use of
        // ICUCompat fails too; below 21 a failure is only logged and leaves both handles null.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Class<?> clsICU = Class.forName("libcore.icu.ICU");
                if (clsICU != null) {
                    addLikelySubtagsMethod = clsICU.getMethod("addLikelySubtags", Locale.class);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else {
            try {
                Class<?> clsICU = Class.forName("libcore.icu.ICU");
                if (clsICU != null) {
                    getScriptMethod = clsICU.getMethod("getScript", String.class);
                    addLikelySubtagsMethod = clsICU.getMethod("addLikelySubtags", String.class);
                }
            } catch (Exception e) {
                getScriptMethod = null;
                addLikelySubtagsMethod = null;

                Log.w(TAG, e);
            }
        }
    }

    @Nullable
    public static String getScript2(Locale locale) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                final Locale localeWithSubtags =
                        (Locale) addLikelySubtagsMethod.invoke(null, locale);
                return localeWithSubtags.getScript();
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            }

            // Reached only when the reflective call threw; falls back to the script the Locale
            // itself carries, without likely subtags added.
            return locale.getScript();
        } else {
            String scriptSubtag = addLikelySubtags(locale);
            if (scriptSubtag != null) {
                return getScriptLegacy(scriptSubtag);
            } else {
                return null;
            }
        }
    }

    public static String getScriptLegacy(String scriptSubtag) {
        try {
            if (getScriptMethod != null) {
                return (String) getScriptMethod.invoke(null, scriptSubtag);
            }
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (InvocationTargetException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    public static String addLikelySubtags(Locale locale) {
        final String localeStr = locale.toString();
        try {
            if (addLikelySubtagsMethod != null) {
                return (String) addLikelySubtagsMethod.invoke(null, localeStr);
            }
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (InvocationTargetException e) {
            Log.w(TAG, e);
        }
        // With no handle or a failed call, returns plain Locale.toString(), so getScript2 always
        // gets a non-null string to pass on.
        return localeStr;
    }
}
