/*
 * Builds every popup with createPopup, which loads the popup layout on a transparent window, sets
 * the message and makes cancel dismiss. showButtonPopup and showPermissionPopup then hide cancel
 * where they need to and give OK its action. Button popups are not cancelable, so the user must
 * press a button. The other methods are small package and screen lookups, and resetSession clears
 * the login fields that App holds.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import kr.co.melvinix.cau.attendance.App;
import kr.co.melvinix.cau.attendance.MainActivity;
import kr.co.melvinix.cau.attendance.R;

/**
 * The app's popups (the popup layout as a Dialog) and small device queries.
 */
public class UiUtil {

    /**
     * Shows msg with an OK button whose action the id picks; only the exit popup keeps its cancel
     * button.
     */
    public static Dialog showButtonPopup(final Activity activity, String msg, final int id) {
        final Dialog dialog = createPopup(activity, msg);
        View cancel = dialog.findViewById(R.id.cancel);
        // Every id except the exit one hides cancel. The exit popup keeps it, and its cancel only
        // dismisses.
        if (id != R.id.error_dialog_app_exit) {
            cancel.setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before acting, so the popup is gone before finish runs or a new login
                // starts.
                dialog.dismiss();
                // Retries the SSO login. The activity must be a MainActivity here, or the cast
                // throws ClassCastException.
                if (id == R.id.error_dialog_sso_timeout) {
                    ((MainActivity) activity).runSsoLogin();
                } else if (id == R.id.error_dialog_market_eattendance) {
                    // Opens this app's store page by package name, then closes the activity.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                    activity.finish();
                } else if (id == R.id.error_dialog_app_exit) {
                    activity.finish();
                }
            }
        });
        // Back and touches outside the popup cannot close it; only a button can.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static Dialog showOkPopup(Activity activity, String msg) {
        // This id matches no branch in the OK handler, so OK only dismisses.
        return showButtonPopup(activity, msg, R.id.error_simple_text_one_btn);
    }

    /** The first-run notice: OK stores that it was shown and goes on to the permission check. */
    public static Dialog showPermissionPopup(final MainActivity activity) {
        final Dialog dialog = createPopup(activity,
                "앱 사용을 위해 다음 권한이 필요합니다.\n\n저장공간(필수): 파일 다운로드 및 첨부\n카메라(선택): 사진 첨부");
        dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stores "y" to record that the notice was shown, before the permission check runs
                // again.
                Prefs.getPrefs(activity).putString("permission_info", "y");
                activity.recheckPermission();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Shows the page at url in a WebView inside a popup. */
    public static Dialog showWebPopup(Activity activity, String url) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(activity);
        // JavaScript is on for the page. The plain WebViewClient keeps link navigation inside this
        // WebView instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        dialog.setContentView(webView);
        webView.loadUrl(url);
        // Unlike the button popups, this one closes with back.
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    public static Dialog createPopup(Activity activity, String msg) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must contain the msg, ok and cancel views, which the popup methods look up.
        dialog.setContentView(R.layout.popup);
        // The transparent window background lets the layout's own shape show in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.msg)).setText(msg == null ? "" : msg);
        final Dialog target = dialog;
        // Cancel only dismisses. Callers that need more hide the button or set their own listener.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.dismiss();
            }
        });
        return dialog;
    }

    /** The app's versionName, "major.minor". */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives "".
            return "";
        }
    }

    public static boolean isTabletDensity(Context context) {
        // Keeps only the screen-size bits, so LARGE and XLARGE count as a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException means the package is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Forgets the login kept in App for this run. */
    public static void resetSession() {
        // Clears only the fields App keeps for this run. Stored Prefs are untouched, so the
        // auto-login settings stay.
        App.isLogin = false;
        App.userId = "";
        App.webToken = "";
    }
}
