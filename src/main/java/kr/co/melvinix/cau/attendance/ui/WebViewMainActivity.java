/*
 * Hosts the attendance web app in a WebView and connects it to native Android features. onCreate
 * sets up the WebView with AppWebViewClient, FileChooserClient and DownloadStartListener, then
 * loads either the MAIN_URL extra or the main API address through loadUrl, which may rewrite the
 * path to the configured main path. AppWebViewClient sorts clicked URLs. Certain http addresses go
 * to messageHandler, which runs FileDownloadTask off the main thread and later shows a completion
 * or error dialog. Custom schemes launch other apps, dial, send mail or log out. File choosers
 * park the WebView's callback in filePathCallbacks or filePathCallback under request code 1001,
 * and onActivityResult answers and clears it, while App flags are shared with other screens.
 */
package kr.co.melvinix.cau.attendance.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.melvinix.cau.attendance.App;
import kr.co.melvinix.cau.attendance.R;
import kr.co.melvinix.cau.attendance.task.javascript.CustomJavascriptInterface;

import unnamed.AppConfig;
import unnamed.ApiConfig;
import unnamed.AppLifecycle;
import unnamed.AppLog;
import unnamed.ErrorResult;
import unnamed.FilePathResolver;
import unnamed.PermissionChecker;
import unnamed.Prefs;
import unnamed.SsoConfig;
import unnamed.SsoLoginActivity;
import unnamed.SsoStatus;
import unnamed.UiUtil;

/**
 * The listener and task classes below are inner, non-static classes, so they read and write this
 * activity's public fields directly. The only state carried from a link click to a background
 * download is pendingUrl and downloadType, set just before msgDownloadStart is sent.
 */
public class WebViewMainActivity extends Activity {
    public boolean firstLoad = true;
    /**
     * Extras of the launching intent, captured once in onCreate; null when the intent carried
     * none, in which case the main API address is loaded instead of MAIN_URL.
     */
    public Bundle intentExtras;
    public static AlertDialog alertDialog;

    public final int initialMode = 1;
    public RelativeLayout errorLayout;
    public LinearLayout loginLayout;
    public LinearLayout autoLoginLayout;
    public LinearLayout contentLayout;
    public LinearLayout nativeTitleLayout;
    public LinearLayout mainLayout;
    public LinearLayout footerLayout;
    public Button loginButton;
    public Button exitButton;
    public Button retryButton;

    public EditText idInput, passwordInput;
    public WebView webView;

    public boolean loading = false;
    public boolean destroyed = false;
    public boolean focused = false;

    /**
     * what codes for messageHandler. msgDownloadDone is also handed to FileDownloadTask as the
     * code it reports success with. msgDownloadError carries its text in obj, and msgRedirectPopup
     * carries the full URL in obj.
     */
    public final int msgDownloadStart = 5;
    public final int msgDownloadDone = 6;
    public final int msgReserved7 = 7;
    public final int msgReserved8 = 8;
    public final int msgDownloadError = 9;
    public final int msgRedirectPopup = 10;

    /**
     * Set by the scardlink branch of shouldOverrideUrlLoading when the launched package matches
     * the one named there.
     */
    public boolean slpckLaunched = false;
    public boolean exitPending = false;

    /**
     * Download URL kept while storage permission is being requested; onRequestPermissionsResult
     * reloads it into the WebView on grant, which makes the download listener fire again.
     */
    public String permissionRetryUrl;
    /**
     * Written by shouldOverrideUrlLoading just before msgDownloadStart is posted and read when the
     * handler runs, so a second matching click before then replaces the first address.
     */
    public String pendingUrl = "";

    public static final String IMAGE_MIME_TYPE = "image/*";
    /**
     * Pending upload callbacks: the single-Uri form stored by openFileChooser and the array form
     * stored by onShowFileChooser. onActivityResult delivers one value and then nulls the field,
     * so a stale callback is never answered twice.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallbacks;
    /**
     * file: URI of the temp image the camera was told to write. parseResultUri falls back to it
     * when the chooser result carries no data URI, which is how a camera capture comes back.
     */
    public String photoPath;
    /**
     * Set to 1 or 2 by shouldOverrideUrlLoading depending on which download address was clicked;
     * FileDownloadTask skips the file-name re-decoding only when it is 3.
     */
    public int downloadType = 0;
    public final int downloadTypeNone = 0;
    /**
     * DOWNLOAD_REQUEST_CODE starts DownLoadActivity; when that activity returns with result code
     * MAIN_REQUEST_CODE, onActivityResult reloads the main page.
     */
    public static final int MAIN_REQUEST_CODE = 102;
    public static final int DOWNLOAD_REQUEST_CODE = 101;
    public static final int CAPTURE_REQUEST_CODE = 1;
    /**
     * Requested together under request code 0 before a WebView download on Android M and later.
     */
    public final String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

    @Override
    @SuppressLint({"ClickableViewAccessibility", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.debug("WebView Main Activity onCreate");

        // The screen starts on the auto-login view; AppWebViewClient.onPageFinished switches to
        // the login view once any page has loaded.
        setContentView(R.layout.login);
        mainLayout = findViewById(R.id.main);
        loginLayout = findViewById(R.id.loginview);
        autoLoginLayout = findViewById(R.id.autologinview);
        errorLayout = findViewById(R.id.errorwebview);
        nativeTitleLayout = findViewById(R.id.native_title);
        showAutoLoginView();

        webView = findViewById(R.id.loginwebview);
        // The cache is cleared here and LOAD_NO_CACHE is set below, so every page is fetched from
        // the network rather than from disk.
        webView.clearCache(true);
        webView.setWebViewClient(new AppWebViewClient());
        webView.setWebChromeClient(new FileChooserClient());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The marker is appended with no separator to the stock user agent, so every request from
        // this WebView carries it for the server to match on.
        String userAgent = (webView.getSettings().getUserAgentString()) + "cauatten_login1";
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Lets page script call window.open without a user gesture; when a page closes a window,
        // FileChooserClient.onCloseWindow runs navigateBack.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Page scripts reach CustomJavascriptInterface through the global object atten. The
        // interface is handed this activity, so it can reach public members such as logoutToLogin,
        // loadUrl or runUloCheck.
        webView.addJavascriptInterface(new CustomJavascriptInterface(this), "atten");
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setDownloadListener(new DownloadStartListener());
        // Requests focus on every press and release, so form fields inside the page can take input
        // focus. Returning false leaves the event to the WebView, so scrolling and clicks still
        // work.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            intentExtras = intent.getExtras();
        }

        // A MAIN_URL extra takes precedence over the main API address. startDownloadActivity hands
        // the page's original URL to DownLoadActivity under the same key.
        String mainUrl = null;
        if (intentExtras != null) {
            mainUrl = intentExtras.getString("MAIN_URL");
        }

        AppLog.info("login idno > " + Prefs.getInstance(this).getIdNo());

        if (mainUrl != null) {
            loadUrl(mainUrl);
        } else {
            loadUrl(ApiConfig.getUrl(ApiConfig.REQ_MAIN));
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgDownloadStart:
                    // Reads pendingUrl at the moment the message is handled and tells the task to
                    // report success with msgDownloadDone; the task's constructor shows its
                    // progress dialog right away.
                    new FileDownloadTask(WebViewMainActivity.this, pendingUrl, msgDownloadDone).execute();
                    break;
                case msgDownloadDone:
                    // Both keys come from the Bundle that FileDownloadTask fills on success.
                    // mimetype is an empty string when getMimeType does not know the extension.
                    String fileName = msg.getData().getString("filename");
                    String mimeType = msg.getData().getString("mimetype");
                    AppLog.debug("ETC_DOWNLOAD_COMPLETE > " + fileName + ", " + mimeType);
                    String message = " 경로 : /e-출석부/" + fileName + "\n\n" + "'확인'버튼을 누르면 해당 파일 뷰어로 \n연결 됩니다.";
                    showDownloadDialog(fileName, mimeType, "다운로드 완료", message, msgDownloadDone);
                    break;
                case msgDownloadError: {
                    // obj is the text built in one of doInBackground's catch blocks.
                    UiUtil.showButtonPopup(WebViewMainActivity.this, (String) msg.obj, R.id.error_simple_text_one_btn);
                }
                break;
                case msgRedirectPopup: {
                    // obj is the whole redirectPopup URL as clicked, passed unchanged to
                    // UiUtil.showWebPopup.
                    String pUrl = (String) msg.obj;
                    UiUtil.showWebPopup(WebViewMainActivity.this, pUrl);
                }
                break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; navigateBack chooses between an exit prompt,
        // WebView history, or reloading the main page.
        AppLog.debug("onBackPressed : " + webView.getUrl());
        navigateBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLifecycle.resume();
        // Cookie syncing runs only while the activity is in the foreground; AppWebViewClient also
        // forces a sync at every page start and finish.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLifecycle.pause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onStop() {
        super.onStop();
        // App.isEnabled mirrors window focus through onWindowFocusChanged. Stopping while the
        // window is unfocused clears App.isSplashDone.
        if (!App.isEnabled) {
            App.isSplashDone = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtil.resetSession();

        // Sets isSplashDone back to true only when the window is unfocused and onStop had cleared
        // the flag.
        if (!App.isEnabled && !App.isSplashDone) {
            AppLog.info("onDestroy");
            App.isSplashDone = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Updated on every focus change; onStop and onDestroy read it.
        App.isEnabled = hasFocus;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("comm", "requestCode :" + requestCode);
        Log.d("comm", "resultCode :" + resultCode);
        // Both choosers in FileChooserClient start with request code 1001. On RESULT_OK the Uri
        // from parseResultUri goes to the callback that matches the platform level. On any other
        // result both callbacks receive null, so the page's file input is released, and both
        // fields are cleared.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallbacks == null) {
                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                    // Only one Uri is ever returned, even when the page allows multiple files. A
                    // camera capture comes back with no data, so this is photoPath, for example
                    // file:/storage/.../Pictures/JPEG_..._123.jpg.
                    Uri uri = parseResultUri(intent);
                    Uri[] result = new Uri[1];
                    result[0] = uri;
                    filePathCallbacks.onReceiveValue(result);
                    filePathCallbacks = null;
                } else {
                    if (filePathCallback == null) {
                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                    Uri uri = parseResultUri(intent);
                    Log.d(WebViewMainActivity.class.getName(), "openFileChooser : " + uri);
                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                }
            } else {
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallbacks = null;
                filePathCallback = null;
                super.onActivityResult(requestCode, resultCode, intent);
            }
            if (requestCode == CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallbacks == null) {
                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                    Uri uri = parseResultUri(intent);
                    Uri[] result = new Uri[1];
                    result[0] = uri;
                    filePathCallbacks.onReceiveValue(result);
                    filePathCallbacks = null;
                } else {
                    if (filePathCallback == null) {
                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                    Uri uri = parseResultUri(intent);
                    filePathCallback.onReceiveValue(uri);
                    filePathCallback = null;
                }
            } else {
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallbacks = null;
                filePathCallback = null;
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else if (requestCode == DOWNLOAD_REQUEST_CODE && resultCode == MAIN_REQUEST_CODE) {
            Log.d("comm", "ServiceAddress.APP_MAIN_WEB");
            loadUrl(ApiConfig.getUrl(ApiConfig.REQ_MAIN));
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * showLoginView and showAutoLoginView work as a toggle: after either call, exactly one of the
     * two layouts is visible.
     */
    public void showLoginView() {
        AppLog.debug("loadStopview");
        autoLoginLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    public void showAutoLoginView() {
        AppLog.debug("loadStartview");
        autoLoginLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Drops session cookies and flushes the store before the SSO logoff, so the next WebView load
     * starts without the old session. The App flags are reset first. SSO failures and exceptions
     * are only logged, so WebViewLoginActivity is always started and this activity always
     * finished.
     */
    public void logoutToLogin() {
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        App.isLogin = false;
        App.isSplashDone = false;
        App.ssoType = App.SSO_TYPE_OTHER_C;

        try {
            // SsoConfig is initialised with the app files directory before every logoff call.
            SsoConfig.initialize(getApplicationContext(), getFilesDir().getAbsolutePath());
            SsoLoginActivity ssoLogin = new SsoLoginActivity();
            SsoStatus ssoStatus = ssoLogin.logoff();

            if (ssoStatus == SsoStatus.SSOFail) {
                ErrorResult result = (ErrorResult) ssoLogin.getResult();
                AppLog.debug("1 SSOFail");
                AppLog.debug("ssoResult > " + result.getErrorCode());
                AppLog.debug("ssoResult > " + result.getErrorMessage());
                AppLog.debug("ssoResult > " + result.getErrorDetail());
                AppLog.debug("ssoResult > " + result.getErrorReason());
                AppLog.debug("ssoResult > " + result.getErrorType());
            }
            if (ssoStatus == SsoStatus.SSOSuccess) {
                AppLog.debug(" 1 SSOSuccess");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, WebViewLoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * The check is an exact string match, so a main URL with an extra query or a trailing slash
     * counts as another page. On main the exit prompt appears. On a sub-page with history the
     * WebView goes back. Without history the main address is loaded through loadUrl, which may
     * rewrite its path.
     */
    public void navigateBack() {
        String currUrl = webView.getUrl();

        if (ApiConfig.getUrl(ApiConfig.REQ_MAIN).equals(currUrl)) {  // main
            UiUtil.showButtonPopup(WebViewMainActivity.this,
                    "e-전자출석부 앱을 종료하시겠습니까?",
                    R.id.error_dialog_app_exit);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            loadUrl(ApiConfig.getUrl(ApiConfig.REQ_MAIN));
        }
    }

    /**
     * Routes navigation for the main WebView, toggles the login views and the error layout, and
     * asks the user about certificate errors.
     */
    public class AppWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieSyncManager.getInstance().sync();
            // Runs after every load, error pages included, so the auto-login view is gone once
            // anything has rendered.
            showLoginView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Hides the WebView and shows errorLayout; nothing in this file makes the WebView
            // visible again afterwards.
            AppLog.debug("webview Error : " + errorCode + ", failingUrl : " + failingUrl + ", description : " + description);

            // error in webview
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            boolean displayHandled = false;
            StringBuilder sslErrorMsg = new StringBuilder();
            // Every primary error leads to the same popup, with one of two texts. The load stays
            // paused until the user decides: OK calls handler.proceed and cancel calls
            // handler.cancel.
            final Dialog dialog = new Dialog(WebViewMainActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView msgTextView = dialog.findViewById(R.id.msg);
            Button okButton = dialog.findViewById(R.id.ok);
            Button cancelButton = dialog.findViewById(R.id.cancel);
            int error_code = error.getPrimaryError();
            switch (error_code) {
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_EXPIRED:
                case SslError.SSL_IDMISMATCH:
                case SslError.SSL_UNTRUSTED:
                    sslErrorMsg.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n계속 진행하시겠습니까?");
                    displayHandled = true;
                    break;
                default:
                    sslErrorMsg.append("보안 인증서에 오류가 있습니다.\n계속 진행하시겠습니까?");
                    displayHandled = true;
                    break;
            }
            if (displayHandled) {
                msgTextView.setText(sslErrorMsg.toString());
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        handler.proceed();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        handler.cancel();
                    }
                });
                dialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            AppLog.debug("main_shouldOverrideUrlLoading > " + url);
            Log.d("comm", "url " + url);
            // Everything after the last dot. Without a dot, lastIndexOf gives -1 and the whole URL
            // is compared. For example, .../form.pdf gives pdf, and the URL is loaded again in the
            // WebView before the scheme checks below run.
            String extension = url.substring(url.lastIndexOf(".") + 1);
            if (extension.equals("pdf") || extension.equals("doc") || extension.equals("xls") || extension.equals("hwp")) {
                Uri source = Uri.parse(url);
                webView.loadUrl(String.valueOf(source));
            }
            // Order matters: http prefixes are tested before the custom schemes, and within http
            // the three server addresses are tested before the generic reload.
            if (url.startsWith("http://")) {          // http 스키마로 시작하는 경우
                if (url.startsWith("http://id.campus.example/common_function/othfn.asp")) {
                    // pendingUrl and downloadType are set before the message is sent so the
                    // handler's task sees them. Returning true keeps the WebView from navigating
                    // to the download address.
                    pendingUrl = url;
                    downloadType = 1;
                    messageHandler.sendEmptyMessage(msgDownloadStart);
                    return true;
                } else if (url.startsWith("http://attend.campus.example/fileDownload?")) {
                    pendingUrl = url;
                    downloadType = 2;
                    messageHandler.sendEmptyMessage(msgDownloadStart);
                    return true;
                } else if (url.startsWith("http://attend.campus.example/redirectPopup?")) {
                    Message msg = Message.obtain();
                    msg.what = msgRedirectPopup;
                    msg.obj = url;
                    messageHandler.sendMessage(msg);
                    return true;
                } else {
                    view.loadUrl(url);
                    return false;
                }
            } else if (url.startsWith("smartatten://")) {
                String str = url.substring(13);
                AppLog.debug("smartatten:// ? " + str);

                if (str.startsWith("logout")) {
                    AppLog.info("session fail logout");
                    logoutToLogin();
                }
                return true;

            } else if (url.startsWith("scardlink://")) { // smart card launch
                String str = url.substring(13);
                AppLog.debug("scardlink:// ? " + str);

                // The remainder is split on &. The first part, minus its first 8 characters, is
                // the package. The second part, minus 9, is the class, which is appended to the
                // package with a dot to form the component. A missing second part leaves the class
                // name empty.
                String[] scSplit = str.split("&");
                String pckgName = (scSplit.length >= 0) ? scSplit[0].substring(8) : "";
                String clssName = (scSplit.length > 1) ? scSplit[1].substring(9) : "";

                // 해당 앱이 설치되어있으면 실행한다.
                if (UiUtil.isAppInstalled(WebViewMainActivity.this, pckgName)) {
                    ComponentName cpt = new ComponentName(pckgName, pckgName + "." + clssName);
                    Intent it = new Intent(Intent.ACTION_MAIN);
                    it.addCategory(Intent.CATEGORY_LAUNCHER);
                    it.setComponent(cpt);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (pckgName.equalsIgnoreCase("mmm.slpck.cau")) {
                        slpckLaunched = true;
                    }
                    startActivity(it);
                } else {    // 해당 앱이 설치되어있지 않으면 구글마켓으로 이동한다.
                    String promptInstall = "market://details?id=" + pckgName;
                    AppLog.debug("market link : " + promptInstall);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promptInstall)));
                }
                return true;
            } else if (url.startsWith("link://")) {
                String str = url.substring(7);
                AppLog.debug("link:// ? " + str);
                String linkUrl = str.substring(4);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(linkUrl));
                startActivity(intent);
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if ((url.startsWith("mailto:"))) {
                // The address is everything after mailto:, including any ?subject part. It goes
                // out as EXTRA_EMAIL on an ACTION_SEND with a generic binary type.
                String address = url.substring(7);
                Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
                intent.setType("application/octet-stream");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                startActivity(intent);
                return true;
            } else if (url.startsWith("intent:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // a page may open only what a browser may: no named component or selector
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.contains("market://")) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                try {
                    if (startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return false;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    /**
     * Supplies the file chooser for page uploads and handles window closing. Every chooser it
     * starts uses request code 1001, and onActivityResult answers whichever callback it stored.
     */
    public class FileChooserClient extends WebChromeClient {
        public Dialog popupDialog;

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");
            // A still-pending array callback is answered with null first, so the previous request
            // is closed before the new one replaces it. Returning true tells the WebView the
            // callback will be answered later, from onActivityResult.
            if (getFileCallbacks() != null) {
                getFileCallbacks().onReceiveValue(null);
            }
            setFileCallbacks(filePathCallback);
            openImageChooser();
            return true;
        }


        @Override
        public void onCloseWindow(WebView window) {
            // A page's window.close goes through the same back logic as the Back key.
            super.onCloseWindow(window);
            navigateBack();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The callback is stored first. On 4.4.4 the chooser opens only after the notice is
            // confirmed (mode 1); on 4.4.2 only the notice is shown (mode 2).
            setFilePathCallback(uploadMsg);

            if (Build.VERSION.RELEASE.equals("4.4.4")) {
                showPopup("해당 버전은 파일명이 한글로 된 파일은 첨부할 수 없습니다. 웹페이지에서 해주세요.", 1);
            } else if (Build.VERSION.RELEASE.equals("4.4.2")) {
                showPopup("해당 버전은 파일첨부가 되지 않습니다.\n웹페이지에서 해주세요.", 2);
            } else {
                openImageChooser();
            }
        }

        public void showPopup(String msg, int mode) {
            // popupDialog is replaced on each call. Only the OK button is visible, and only mode 1
            // continues to the chooser; any other mode just closes the popup.
            popupDialog = new Dialog(WebViewMainActivity.this);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setContentView(R.layout.popup);
            popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textview = popupDialog.findViewById(R.id.msg);
            textview.setText(msg == null ? "" : msg);
            Button okButton = popupDialog.findViewById(R.id.ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popupDialog.dismiss();
                    // mode 1: 안내 후 파일 선택 화면을 연다.
                    if (mode == 1) {
                        openImageChooser();
                    }
                }
            });
            Button cancelButton = popupDialog.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.GONE);
            popupDialog.setCancelable(true);
            popupDialog.show();
        }

        /**
         * An image-only GET_CONTENT picker under the same request code 1001, so onActivityResult
         * handles its result like the chooser's. A null callback opens nothing.
         */
        public void openContentPicker(ValueCallback<Uri> uploadMsg) {
            if (uploadMsg != null) {
                setFilePathCallback(uploadMsg);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(IMAGE_MIME_TYPE);
                startActivityForResult(i, 1001);
            }
        }

        private void openImageChooser() {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", getPhotoPath());
                } catch (IOException ex) {
                    Log.e(FileChooserClient.class.getName(), "Unable to create Image File", ex);
                }
                if (photoFile != null) {
                    // photoPath becomes the file: URI of this capture's temp file, for example
                    // /storage/.../Pictures/JPEG_..._123.jpg turns into
                    // file:/storage/.../Pictures/JPEG_..._123.jpg; parseResultUri returns it when
                    // the camera result carries no data.
                    setPhotoPath("file:" + photoFile.getAbsolutePath());
                    Uri fileNameForCamera = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileNameForCamera);
                } else {
                    takePictureIntent = null;
                }
            }
            Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getImageIntent.setType("*/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, getImageIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, 1001);
        }
    }

    /**
     * Receives downloads the WebView itself starts, as opposed to the server addresses
     * shouldOverrideUrlLoading catches. On M and later without storage permission, the URL is kept
     * in permissionRetryUrl and permission is requested with code 0. Otherwise DownLoadActivity
     * takes over with the header values the WebView supplied.
     */
    public class DownloadStartListener implements DownloadListener {

        public DownloadStartListener() { }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasPermissions(WebViewMainActivity.this, getStoragePermissions())) {
                    permissionRetryUrl = url;
                    requestPermissions(getStoragePermissions(), 0);
                } else {
                    startDownloadActivity(url, userAgent, contentDisposition, mimetype);
                }
            } else {
                startDownloadActivity(url, userAgent, contentDisposition, mimetype);
            }
        }
    }

    /**
     * Created and executed from messageHandler on the main thread, where the constructor shows a
     * non-cancelable progress dialog. doInBackground streams the file into App.baseDir and reports
     * back through messageHandler with what set to messageWhat, or to msgDownloadError on failure.
     */
    @SuppressLint("StaticFieldLeak")
    public class FileDownloadTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;
        public Context context;

        public String downloadUrl = "";
        public String fileName = "";
        public int messageWhat = 0;

        public FileDownloadTask(Context context, String downloadUrl, int what) {
            this.context = context;
            this.downloadUrl = downloadUrl;
            this.messageWhat = what;
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage("Downloading file..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            Message msg = Message.obtain();
            Bundle b = new Bundle();
            InputStream input = null;
            OutputStream output = null;
            try {
                String[] parts = downloadUrl.split("&fileName=");
                fileName = parts[1];
                downloadUrl = parts[0];
                URL url = new URL(downloadUrl);
                AppLog.debug("downloadurl : " + downloadUrl);
                AppLog.debug("getpath : " + url.getFile());
                AppLog.debug("filename : " + fileName);
                if (downloadType != 3) {
                    if (fileName != null) {
                        if (fileName.startsWith("fileName=")) {
                            fileName = fileName.replace("fileName=", "");
                        }
                        // The name's characters are taken back as ISO-8859-1 bytes, read as UTF-8,
                        // and then percent-decoded, so both raw UTF-8 bytes and %XX escapes become
                        // readable characters. For example, a%20b.pdf becomes a b.pdf.
                        byte[] nameBytes = fileName.getBytes("ISO-8859-1");
                        fileName = new String(nameBytes, "UTF-8");
                        fileName = URLDecoder.decode(fileName, "UTF-8");
                    }
                }
                String outFileName = App.baseDir + fileName;
                File outDir = new File(App.baseDir);
                // Both paths are canonicalised, so a name such as ../x that resolves outside
                // App.baseDir is rejected. The IOException takes the msgDownloadError path before
                // any connection is opened.
                if (!isInsideDirectory(outDir, new File(outFileName))) {
                    throw new IOException("invalid file name : " + fileName);
                }
                URLConnection connection = url.openConnection();
                connection.connect();
                // getContentLength is -1 when the server gives no length, and progress then stays
                // at 0. With a known length the percentage is total*100/length; for example, 2048
                // of 8192 bytes gives 25.
                int length = connection.getContentLength();
                input = new BufferedInputStream(url.openStream());
                if (!outDir.isDirectory()) {
                    AppLog.debug("mkdir");
                    outDir.mkdir();
                }
                output = new FileOutputStream(outFileName);
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                String mimeType = getMimeType(fileNameMap, fileName);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    updateProgress("" + (length > 0 ? (int) (total * 100 / length) : 0));

                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The success message carries filename and mimetype in its data Bundle; the
                // handler's msgDownloadDone case reads both keys.
                msg.what = messageWhat;
                b.putString("filename", fileName);
                b.putString("mimetype", mimeType);
                msg.setData(b);
                messageHandler.sendMessage(msg);
                AppLog.debug("download complet");
            } catch (MalformedURLException e) {
                AppLog.debug("MalformedURLException download fail");
                // Every failure sends the same generic text as obj; only the log shows which
                // exception happened.
                msg.what = msgDownloadError;
                msg.obj = "download fail\n" + "";
                messageHandler.sendMessage(msg);
                e.printStackTrace();
            } catch (IOException e) {
                AppLog.debug("IOException download fail");
                msg.what = msgDownloadError;
                msg.obj = "download fail\n" + "";
                messageHandler.sendMessage(msg);
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                AppLog.debug("ArrayIndexOutOfBoundsException download fail");
                msg.what = msgDownloadError;
                msg.obj = "download fail\n" + "";
                messageHandler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // Closes the streams again in case an exception skipped the closes above; a second
                // close on these streams does nothing. The progress dialog is dismissed on every
                // outcome.
                if (output != null) try { output.close(); } catch (IOException e) { e.printStackTrace(); }
                if (input != null) try { input.close(); } catch (IOException e) { e.printStackTrace(); }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return null;
        }

        /**
         * Takes the percentage as a string and parses it back to an int; the copy loop passes 0
         * when the length is unknown.
         */
        public void updateProgress(String... progress) {
            AppLog.debug(progress[0]);
            progressDialog.setProgress(Integer.parseInt(progress[0]));

        }
    }

    /**
     * Posts to the main looper, so callers on any thread can use it. The first 21 characters are
     * kept as host. When the configured main path is non-empty and differs, case-insensitively,
     * from the rest of the URL, it replaces that rest. For a 40-character URL, the 19-character
     * tail is compared with getMainPath and kept only if it matches. A URL shorter than 21
     * characters makes substring throw inside the posted runnable.
     */
    public void loadUrl(final String url) {
        AppLog.info("main loadUrl > " + AppConfig.getInstance().getMainPath());
        // 메인 스레드에서 새로운 주소로 이동한다.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // 앞 21자는 서버 주소, 나머지는 경로
                String urlHost = url.substring(0, 21);
                String urlPath = url.substring(21);
                AppLog.info("main urlHost > " + urlHost);
                Log.d("comm", "main urlHost :" + urlHost);
                String targetUrl = url;
                if (!urlPath.equalsIgnoreCase(AppConfig.getInstance().getMainPath()) && !AppConfig.getInstance().getMainPath().isEmpty()) {
                    targetUrl = urlHost + AppConfig.getInstance().getMainPath();
                }
                AppLog.info("main targetUrl >> " + targetUrl);
                Log.d("comm", "targetUrl :" + targetUrl);
                webView.loadUrl(targetUrl);
            }
        });
    }

    private void loadSsoUrl(final String url) {
        AppLog.info("main loadssoUrl > " + AppConfig.getInstance().getMainPath());
        // 메인 스레드에서 새로운 주소로 이동한다.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // 앞 33자는 기준 주소, 나머지는 경로
                String urlHost = url.substring(0, 33);
                String urlPath = url.substring(33);
                AppLog.info("main urlHost > " + urlHost);
                String returnUrl = url;
                if (!urlPath.equalsIgnoreCase(AppConfig.getInstance().getMainPath()) && !AppConfig.getInstance().getMainPath().isEmpty()) {
                    returnUrl = urlHost + AppConfig.getInstance().getMainPath();
                }
                AppLog.info("main returnUrl >> " + returnUrl);
                String appId = intentExtras.getString("appid").toString();
                String credType = intentExtras.getString("credType").toString();
                String appToken = intentExtras.getString("apptoken").toString();
                String ssosite = intentExtras.getString("ssosite").toString();
                String ssoUrl = intentExtras.getString("Url");

                String postData = "appid=" + appId
                        + "&apptoken=" + appToken
                        + "&credType=" + credType
                        + "&returnURL=" + returnUrl
                        + "&ssosite=" + ssosite;

                AppLog.info("url > " + url);

                webView.postUrl(ssoUrl, postData.getBytes());
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
            }
        });
    }

    /**
     * Appending the separator keeps a sibling directory such as base2 from passing a prefix test
     * against base. Canonical paths resolve .. and symbolic links before the comparison, so
     * /data/x/../y becomes /data/y and fails against /data/x/.
     */
    private boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Passes on the WebView's download headers, plus the page's original URL as MAIN_URL. The
     * result comes back to onActivityResult under DOWNLOAD_REQUEST_CODE.
     */
    private void startDownloadActivity(String url, String useragent, String contentDisposition, String mimetype) {
        Intent it = new Intent(this, DownLoadActivity.class);
        it.putExtra("URL", url);
        it.putExtra("URER_AGENT", useragent);
        it.putExtra("CONTENT_DISPOSITION", contentDisposition);
        it.putExtra("MIME_TYPE", mimetype);
        Log.d("comm", "mMainWebView.getOriginalUrl() :" + webView.getOriginalUrl());
        it.putExtra("MAIN_URL", webView.getOriginalUrl());
        startActivityForResult(it, DOWNLOAD_REQUEST_CODE);
    }

    /**
     * Maps the file's extension to a type through the JDK file-name map, with .hwp given a fixed
     * type instead of a lookup. An unknown extension returns an empty string, and a lookup the map
     * cannot answer returns null. For example, report.pdf looks up .pdf.
     */
    public String getMimeType(FileNameMap fileNameMap, String filename) {
        String extStr = "";

        if (filename == null) {
            return "";
        } else {
            if (filename.endsWith(".xlsx")) {
                extStr = fileNameMap.getContentTypeFor(".xlsx");
            } else if (filename.endsWith(".xls")) {
                extStr = fileNameMap.getContentTypeFor(".xls");
            } else if (filename.endsWith(".pdf")) {
                extStr = fileNameMap.getContentTypeFor(".pdf");
            } else if (filename.endsWith(".hwp")) {
                extStr = "application/x-hwp";
            } else if (filename.endsWith(".txt")) {
                extStr = fileNameMap.getContentTypeFor(".txt");
            } else if (filename.endsWith(".text")) {
                extStr = fileNameMap.getContentTypeFor(".text");
            } else if (filename.endsWith(".doc")) {
                extStr = fileNameMap.getContentTypeFor(".doc");
            } else if (filename.endsWith(".docx")) {
                extStr = fileNameMap.getContentTypeFor(".docx");
            } else if (filename.endsWith(".ppt")) {
                extStr = fileNameMap.getContentTypeFor(".ppt");
            } else if (filename.endsWith(".zip")) {
                extStr = fileNameMap.getContentTypeFor(".zip");
            } else if (filename.endsWith(".png")) {
                extStr = fileNameMap.getContentTypeFor(".png");
            } else if (filename.endsWith(".jpg")) {
                extStr = fileNameMap.getContentTypeFor(".jpg");
            } else if (filename.endsWith(".jpeg")) {
                extStr = fileNameMap.getContentTypeFor(".jpeg");
            }
        }
        return extStr;
    }

    /**
     * The dialog cannot be dismissed without pressing OK. OK opens App.baseDir/fileName through
     * ACTION_VIEW with the given type; if no installed app can handle it, a toast is shown
     * instead.
     */
    private void showDownloadDialog(final String fileName, final String mimeType, String title, String msg, int confirmType) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AppLog.debug("mimeType : " + mimeType);

        builder.setTitle(title).setMessage(msg);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    File newFile = new File(App.baseDir, fileName);
                    Uri selectedUri = Uri.fromFile(newFile);
                    it.setDataAndType(selectedUri, mimeType);
                    startActivity(it);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WebViewMainActivity.this, "연결할 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }).setCancelable(false).show();
    }

    /**
     * Returns false as soon as a permission is found not granted. Below M, or with a null context
     * or array, it reports true without checking.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_DENIED) {
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                Map<String, Integer> permissionresults = new HashMap<>();
                permissionresults.put(permissions[0], 0);
                for (int i = 0; i < permissions.length; i++) {
                    permissionresults.put(permissions[i], grantResults[i]);
                }
                if (permissionresults.get(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    webView.loadUrl(permissionRetryUrl);
                }
        }
    }

    private ValueCallback<Uri[]> getFileCallbacks() {
        return filePathCallbacks;
    }

    private ValueCallback<Uri[]> setFileCallbacks(ValueCallback<Uri[]> callback) {
        this.filePathCallbacks = callback;
        return callback;
    }

    private ValueCallback<Uri> setFilePathCallback(ValueCallback<Uri> callback) {
        this.filePathCallback = callback;
        return callback;
    }

    private String setPhotoPath(String filePath) {
        this.photoPath = filePath;
        return filePath;
    }

    private String getPhotoPath() {
        return this.photoPath;
    }

    private File createImageFile() throws IOException {
        // The name is JPEG_ followed by a yyyyMMdd_HHmmss timestamp and an underscore.
        // createTempFile adds a unique part and the .jpg suffix, and places the file in the shared
        // Pictures directory.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private String[] getStoragePermissions() {
        return storagePermissions;
    }

    /**
     * A missing intent or empty data string means the camera wrote to the pre-created file, so
     * photoPath is returned, or null if none was set. Otherwise Lollipop and later use the data
     * string as is, while older versions resolve a filesystem path through FilePathResolver and
     * prefix it with file:.
     */
    private Uri parseResultUri(Intent intent) {
        Uri result = null;
        if (intent == null || TextUtils.isEmpty(intent.getDataString())) {
            if (photoPath != null)
                result = Uri.parse(photoPath);
        } else {
            result = Uri.parse(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? intent.getDataString() : "file:" + FilePathResolver.getPath(this, intent.getData()));
        }
        return result;
    }

    private boolean checkSsoSuccess() {
        boolean result = false;
        try {
            SsoLoginActivity ssoLogin = new SsoLoginActivity();
            SsoStatus ssoStatus = ssoLogin.checkSession();

            if (ssoStatus == SsoStatus.SSOFail) {
                Log.i("ssocheck", "onResume ssocheck SSOFail");
            }
            if (ssoStatus == SsoStatus.SSOSuccess) {
                Log.i("ssocheck", "onResume ssocheck SSOSuccess");
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }

    /**
     * Calls the page function ulo_chk through a javascript: URL. It touches the WebView directly,
     * so it has to run on the UI thread.
     */
    public void runUloCheck() {
        webView.loadUrl("javascript:ulo_chk()");
    }

}
