/*
 * Runs the login flow inside a WebView and hands off to WebViewMainActivity once the login page
 * reports success. onCreate clears cookies, reads the saved-id and auto-login flags from Prefs,
 * configures the WebView and calls handleSsoState, which picks the first page from App.ssoType and
 * the "result" intent extra. When the login page finishes loading, onPageFinished may fill in
 * stored credentials once, guarded by pendingAutoLogin. The page signals success by navigating to
 * a custom-scheme URL. shouldOverrideUrlLoading parses that URL into loginPrefs, may save Prefs
 * and run a web-token logon, then starts the main activity. Cookie syncing follows the activity
 * lifecycle through onPause and onResume.
 */
package kr.co.melvinix.cau.attendance.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import kr.co.melvinix.cau.attendance.App;
import kr.co.melvinix.cau.attendance.R;

import unnamed.ApiConfig;
import unnamed.AppConfig;
import unnamed.AppLog;
import unnamed.ErrorResult;
import unnamed.LogonResult;
import unnamed.Prefs;
import unnamed.SsoConfig;
import unnamed.SsoException;
import unnamed.SsoLoginActivity;
import unnamed.SsoStatus;

public class WebViewLoginActivity extends Activity {
	public static String pendingUrl = "";

	//message handler
	public Handler mainHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds the login choices taken from the page's callback URL, or seeded in onCreate from saved
	 * Prefs, until applyToPrefs writes them out.
	 */
	public class LoginPrefs {
		public boolean saveId = false;
		public boolean autoLogin = false;
		public String id;
		public String loginPw;
		public String idNo;

		/**
		 * Always writes both flags and idNo. With autoLogin on it stores the id and password. With
		 * only saveId on it stores the id and leaves the saved password as it was. With neither it
		 * blanks the id, so the next launch shows no remembered user.
		 */
		public void applyToPrefs() {
			Prefs.get().setSaveId(saveId);
			Prefs.get().setAutoLogin(autoLogin);
			Prefs.get().setIdNo(idNo);

			if( autoLogin ) {
				Prefs.get().setId(id);
				Prefs.get().setLoginPw(loginPw);
				Prefs.get().setIdNo(idNo);
			} else {
				if( saveId ) {
					Prefs.get().setId(id);
				}
				else{
					Prefs.get().setId("");
				}
			}
		}

		/**
		 * Resets only idNo and the save-id flag; the stored id, password and auto-login flag stay
		 * as they are.
		 */
		public void clearPrefs(){
			Prefs.get().setIdNo("");
			Prefs.get().setSaveId(false);
		}
	}
	public boolean autoRedirect = true;
	public LoginPrefs loginPrefs = new LoginPrefs();

	public final int loginMode = 1;
	//main layout
	public LinearLayout loginView, autoLoginView, topLayout, bottomLayout;
	public Button loginButton, retryButton, cancelButton;
	public EditText loginIdField, loginPwField;

	public static AlertDialog alertDialog;

	public RelativeLayout errorView;
	public WebView loginWebView;
	/**
	 * One-shot flag: set in onCreate when either saved flag is on, and cleared by onPageFinished
	 * the first time the login URL finishes loading.
	 */
	public boolean pendingAutoLogin = false;
	/**
	 * Replaced by the launching intent's extras in onCreate, which can be null when the intent
	 * carried none, so every read checks for null first.
	 */
	public Bundle intentExtras = new Bundle();
	public boolean ssoFlag = false;
	public boolean ssoBusy = false;

	public WebViewLoginActivity(){

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		AppLog.log("onConfigurationChanged > ");
	}

	/**
	 * Builds the screen in a fixed order: the loading view first, then Prefs, then cookies, then
	 * the WebView and its clients. handleSsoState runs last, because the page it loads depends on
	 * intentExtras and on the configured WebView.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AppLog.log("Login Activity onCreate");
		setContentView(R.layout.login);
		loginView = findViewById(R.id.loginview);
		autoLoginView = findViewById(R.id.autologinview);

		errorView = findViewById(R.id.errorwebview);

		// Keeps the loading view up until onPageFinished swaps in the login view.
		showAutoLoginView();

		// Prefs must be initialised before the Prefs.get() calls just below.
		Prefs.init(this);
		App.setIsLogin(false);


		if(Prefs.get().isSaveId()) {
			pendingAutoLogin = true;
			loginPrefs.saveId = true;
		}

		if(Prefs.get().isAutoLogin()) {
			pendingAutoLogin = true;
			loginPrefs.autoLogin = true;
		}

		// createInstance must run before any CookieSyncManager.getInstance() call. Clearing every
		// cookie here means each login screen starts with no leftover session.
		CookieSyncManager.createInstance(getApplicationContext());

		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeExpiredCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieManager.getInstance().setAcceptCookie(true);

		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().sync();
		
		Intent intent = getIntent();
		// getExtras() returns null when the intent has no extras, which replaces the empty default
		// Bundle.
		if(null != intent){
			intentExtras  = intent.getExtras();
		}

		int sdk = Build.VERSION.SDK_INT;
		AppLog.log("sdk ? " + sdk);

		Prefs.init(this);


		loginWebView = findViewById(R.id.loginwebview);
		loginWebView.clearCache(true);
		loginWebView.setWebViewClient(new LoginWebViewClient());
		loginWebView.setWebChromeClient(new LoginChromeClient());

		// Appends a fixed token directly to the default user agent, with no separator between
		// them.
		String userAgent = loginWebView.getSettings().getUserAgentString();
		String newUserAgent = userAgent + "cauatten1";
		loginWebView.getSettings().setUserAgentString(newUserAgent);

		loginWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		loginWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		loginWebView.getSettings().setJavaScriptEnabled(true);
		loginWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		loginWebView.getSettings().setBuiltInZoomControls(true);
		loginWebView.getSettings().setDisplayZoomControls(false);
		loginWebView.getSettings().setSupportZoom(true);
		loginWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		loginWebView.getSettings().setUseWideViewPort(true);
		loginWebView.getSettings().setLoadWithOverviewMode(true);
		loginWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		loginWebView.getSettings().setSavePassword(false);

		
		loginWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		loginWebView.setFocusable(true); 
		loginWebView.setFocusableInTouchMode(true); 
		// On a press or a release, gives the WebView focus if it lacks it, so fields in the page
		// can take keyboard input. Returning false lets the WebView still handle the touch itself.
		loginWebView.setOnTouchListener(new View.OnTouchListener() {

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

		handleSsoState();

	}

	/**
	 * Lets callers arm or cancel the one-time credential fill done in onPageFinished.
	 */
	public void setPendingAutoLogin(boolean state){
		pendingAutoLogin = state;
	}

	/**
	 * For ssoType SSO_TYPE_SSO, a "result" of "1" loads the SSO URL and any other case loads the home
	 * page. SSO_TYPE_OTHER_B loads the SSO page. Any other value loads no page from here.
	 */
	private void handleSsoState() {

		AppLog.log("ssoTypeAuth > " + App.ssoType);

		switch (App.ssoType) {
			case App.SSO_TYPE_SSO:
				try {
					if( intentExtras != null && intentExtras.containsKey("result") ) {
						if (intentExtras.getString("result").equals("1")) {
							AppLog.log("ssoTypeAuth 1");
							loadSsoUrl(ApiConfig.getUrl(ApiConfig.REQ_LOGIN_ALT));
						}
						else {
							AppLog.log("ssoTypeAuth 2");
							loadHomePage();
						}
					}
					else{
						AppLog.log("ssoTypeAuth 3");
						loadHomePage();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					AppLog.log("ssoTypeAuth 3");
					loadHomePage();
				}
				break;
			case App.SSO_TYPE_OTHER_B:
				loadSsoPage();
				break;
			default:
				break;
		}

	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and newlines are not
		// doubled again. For example, a\b'c becomes a\\b\'c.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}


	public class LoginWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			// Matches only the exact login URL, ignoring case. Any other page, or a second load
			// once the flag is cleared, skips the fill.
			if( pendingAutoLogin && url.equalsIgnoreCase(ApiConfig.getUrl(ApiConfig.REQ_LOGIN)) ) {

				String curSaveId = "N";
				String curAutoLogin = "N";

				if(Prefs.get().isSaveId()) curSaveId ="Y";
				if(Prefs.get().isAutoLogin()) curAutoLogin ="Y";

				AppLog.log("onPageFinished > " + curSaveId + ", " + curAutoLogin);
				if (TextUtils.equals(curSaveId,"Y") || TextUtils.equals(curAutoLogin,"Y")) {
					String curId = Prefs.get().getId();
					String curPw = Prefs.get().getLoginPw();

					AppLog.log("onPageFinished > " + curId + ", pw : " + (curPw == null ? null : "****"));

					// The fourth argument is "N" unless a password of at least one character is
					// stored; in that case it is the auto-login flag. Example: saveId Y, autoLogin
					// Y, stored password "x" gives key "Y". The same settings with an empty
					// password give "N".
					String key = "N";
					if(curPw != null && curPw.length() >=1){
						key = curAutoLogin;
					}

					// Calls the page's uln_chk function with id, save flag, password and key. The
					// id and password go through escapeJs because they sit inside single-quoted
					// literals.
					String url2 = "javascript:uln_chk('" + escapeJs(curId) + "','" + curSaveId + "','" + escapeJs(curPw)
							+ "','" + key + "')";
					AppLog.log("onPageFinished > javascript:uln_chk");
					loginWebView.loadUrl(url2);
				}

				// Cleared even when neither flag is "Y", so the fill is attempted at most once per
				// pendingAutoLogin arming.
				pendingAutoLogin = false;
			}
			CookieSyncManager.getInstance().sync();

			// Runs after every page load, so the loading view is replaced once any page finishes.
			showLoginView();
		}


		/**
		 * Returning false lets the WebView load the URL itself; returning true means the app
		 * handled it. Login-page URLs load in place. Custom-scheme URLs are always consumed, even
		 * when they are not "login?". tel: and mailto: are sent to other apps, and everything else
		 * goes to the default handling.
		 */
		@SuppressLint("InlinedApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppLog.log("Login_shouldOverrideUrlLoading > " + url);

			if( url.startsWith(ApiConfig.getUrl(ApiConfig.REQ_LOGIN)) ) {
				AppLog.debug("same url "+url);
				return false;
			}

			else if(url.startsWith("smartatten://")){

				String typeUrl = url.substring(13);
				AppLog.log("type smartatten:// ? " + typeUrl);

				if( typeUrl.startsWith("login?") ) {
					Bundle bun = new Bundle();
					// Drops "login?" (6 characters); "login?id=abc&idsave=Y" becomes
					// "id=abc&idsave=Y", which the split turns into "id=abc" and "idsave=Y".
					String urlValue = typeUrl.substring(6);

					String[] ar = urlValue.split("&");

					// Each pair is matched by key prefix, and unknown keys are ignored. Only the
					// prefix is cut, so "id=abc" gives "abc" and the rest is kept as-is, with no
					// URL decoding. Password and token values are masked in the log.
					for(int i=0; ar.length > i; i++){
						AppLog.log("loginvalue " + i + ", "
								+ (ar[i].startsWith("loginpw=") || ar[i].startsWith("webtoken=") ? "****" : ar[i]));
						if (ar[i].startsWith("id=")) {
							loginPrefs.id = ar[i].substring(3);
							bun.putString("id", loginPrefs.id);
						} else if (ar[i].startsWith("idno=")) {
							loginPrefs.idNo = ar[i].substring(5);
							bun.putString("idno", loginPrefs.idNo);
						} else if (ar[i].startsWith("idsave=")) {
							// "Y" or "y" sets saveId; any other value, including an empty one,
							// clears it.
							bun.putString("idsave", ar[i].substring(7));
							if( bun.getString("idsave").equalsIgnoreCase("Y") )
								loginPrefs.saveId = true;
							else
								loginPrefs.saveId = false;
						} else if (ar[i].startsWith("autologin=")) {
							bun.putString("autologin", ar[i].substring(10));
							// Only a case-insensitive "Y" sets autoLogin; any other value clears it.
							if( bun.getString("autologin").equalsIgnoreCase("Y") )
								loginPrefs.autoLogin = true;
							else
								loginPrefs.autoLogin = false;
						} else if (ar[i].startsWith("webtoken=")) {
							bun.putString("webtoken", ar[i].substring(9));
						} else if (ar[i].startsWith("loginpw=")) {
							loginPrefs.loginPw = ar[i].substring(8);
							bun.putString("loginpw", loginPrefs.loginPw);
						} else if (ar[i].startsWith("domain=")) {
							bun.putString("domain", ar[i].substring(7));
						}
					}
					
					AppLog.log("bundle ? " + bun.keySet());
					// Marks the user as logged in before any branch below runs; onCreate reset
					// this to false.
					App.setIsLogin(true);

					// A fixed domain string passed to both web-token logons below.
					String domain = "cau.ac.kr";
					String webToken = bun.getString("webtoken");

					// When the "result" extra is "2", prefs are saved and the web token is used
					// for a logon, then ssoType becomes SSO_TYPE_OTHER_A. When it is "1", only ssoType is set
					// and prefs are not saved. Any other value just saves prefs.
					if(intentExtras != null && intentExtras.containsKey("result")){
						AppLog.log("login result > "+intentExtras.getString("result"));
						if (intentExtras.getString("result").equals("2")) {

							AppLog.log(" app token create ");

							// Prefs are saved before the token logon, so they persist whatever the
							// logon result is.
							loginPrefs.applyToPrefs();
							SsoStatus ssoStatus;
							// WebAppToken 처리 메소드
							{
								try {
									// If initialisation throws SsoException, it is only printed,
									// and the logon below is still attempted.
									SsoConfig.initialize(getApplicationContext(), getFilesDir().getAbsolutePath());

								} catch (SsoException e) {
									e.printStackTrace();
								}

								//SsoLoginActivity 생성한다.
								SsoLoginActivity ssoActivity = new SsoLoginActivity();
								AppLog.log("domain > " + domain);
								AppLog.log("webtoken > " + (webToken == null ? null : "****"));
								ssoStatus = ssoActivity.logonFromWebAppToken(domain, webToken);

								//WebAppToken을 이용한 로그온 처리이 결과에 따른 handling
								if (ssoStatus == SsoStatus.SSOFail) {
									//로그온 처리 실패
									//SSO 로그온 결과를 얻는다.
									LogonResult result = (ErrorResult) ssoActivity.getResult();
									AppLog.log("1 SSOFail");

									AppLog.log("ssoResult > " + result.getErrorCode());
									AppLog.log("ssoResult > " + result.getErrorMessage());
									AppLog.log("ssoResult > " + result.getServerMessage());
									AppLog.log("ssoResult > " + result.getDetail());
									AppLog.log("ssoResult > " + result.getStatusText());
								} else if (ssoStatus == SsoStatus.SSOSuccess) {
									//로그온 처리 성공
									AppLog.log(" 1 SSOSuccess");
								}
								// Set after either outcome, success or failure.
								App.ssoType = App.SSO_TYPE_OTHER_A;
							}

						} else if (intentExtras.getString("result").equals("1")) {
							App.ssoType = App.SSO_TYPE_SSO;
						} else {
							loginPrefs.applyToPrefs();
						}
					}else if(App.ssoType == App.SSO_TYPE_OTHER_B){
						AppLog.log(" app token create 1");

						loginPrefs.applyToPrefs();

						// WebAppToken 처리 메소드
						SsoStatus ssoStatus;

						//SsoLoginActivity 생성한다.
						SsoLoginActivity ssoActivity = new SsoLoginActivity();
						AppLog.log("domain > " + domain);
						AppLog.log("webtoken > " + (webToken == null ? null : "****"));
						ssoStatus = ssoActivity.logonFromWebAppToken(domain, webToken);

						//WebAppToken을 이용한 로그온 처리이 결과에 따른 handling
						if (ssoStatus == SsoStatus.SSOFail) {
							//로그온 처리 실패
							AppLog.log(" 2 SSOFail");
						} else if (ssoStatus == SsoStatus.SSOSuccess) {
							//로그온 처리 성공
							AppLog.log(" 2 SSOSuccess");
						}
						App.ssoType = App.SSO_TYPE_OTHER_A;

					}

					// Cookies are flushed before the main activity starts. finish() then removes
					// the login screen from the back stack.
					CookieSyncManager.getInstance().sync();
					String cookieString = CookieManager.getInstance().getCookie(ApiConfig.getUrl(ApiConfig.counter));
					Intent intent = new Intent();
					intent.setClass(WebViewLoginActivity.this, WebViewMainActivity.class);
					startActivity(intent);
					finish();
				}
				return true;
			}

			else if( url.startsWith("tel:") ) {
				// ACTION_DIAL opens the dialer with the number filled in, but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity( intent );
				return true;
			}

			else if( url.startsWith("mailto:") ) {
				// "mailto:" is 7 characters, so "mailto:someone" yields the recipient "someone".
				String[] receiver = new String[1];
				receiver[0] = url.substring(7);

				Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
				intent.setType("application/octet-stream");
				intent.putExtra(Intent.EXTRA_EMAIL, receiver);
				startActivity( intent );
				return true;
			}

			else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			CookieSyncManager.getInstance().sync();
		}

		/**
		 * Any load error hides the WebView and shows the error view in its place.
		 */
		@Override
		public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
			AppLog.log("webview Error : " + errorCode + ", failingUrl : " + failingUrl +", description : " + description);

			errorView.setVisibility(View.VISIBLE);
			loginWebView.setVisibility(View.GONE);
			
			super.onReceivedError(v, errorCode, description, failingUrl);
		}

		/**
		 * Shows a custom popup with no title and a transparent window background, instead of
		 * deciding at once. The SSL check stays pending until a button is tapped: OK calls
		 * proceed, and Cancel calls cancel. Each button dismisses the dialog first.
		 */
		@SuppressLint({ "NewApi", "InflateParams" })
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			int errorType   = error.getPrimaryError();


			StringBuilder sb = new StringBuilder();
			final Dialog overlayDialog = new Dialog(WebViewLoginActivity.this);
			overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			overlayDialog.setContentView(R.layout.popup);
			overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			TextView txt= overlayDialog.findViewById(R.id.msg);
			Button okBtn = overlayDialog.findViewById(R.id.ok);
			Button cancelBtn = overlayDialog.findViewById(R.id.cancel);

			// Expired, name-mismatch, not-yet-valid and untrusted certificates all get the same
			// message. Date-invalid, invalid and any unlisted type fall through to the second
			// message.
			switch (errorType) {
				case SslError.SSL_EXPIRED:
					//인증서가 만료됨
					sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n계속 진행하시겠습니까?");
					break;

				case SslError.SSL_IDMISMATCH:
					//주소에이름이 인증서에 있는 이름과 일치하지 않음
					sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n계속 진행하시겠습니까?");
					break;
				case SslError.SSL_NOTYETVALID:
					//인증서가 아직 유효하지 않은 상태
					sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n계속 진행하시겠습니까?");
					break;
				case SslError.SSL_UNTRUSTED:
					sb.append("이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n계속 진행하시겠습니까?");

					break;
				case SslError.SSL_DATE_INVALID:
				case SslError.SSL_INVALID:
				default:
					sb.append("보안 인증서에 오류가 있습니다.\n계속 진행하시겠습니까?");
					break;
			}
			txt.setText(sb.toString());

			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					overlayDialog.dismiss();
					handler.proceed();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					overlayDialog.dismiss();
					handler.cancel();
				}
			});
			overlayDialog.show();

		}

	}


	/**
	 * Shows the loading view and hides the login form; showLoginView does the reverse.
	 */
	public void showAutoLoginView(){
		AppLog.log("loadStartview");

		autoLoginView.setVisibility(View.VISIBLE);
		loginView.setVisibility(View.GONE);
	}

	public void showLoginView(){
		AppLog.log("loadStopview");

		autoLoginView.setVisibility(View.GONE);
		loginView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears cookies on a back press and then still returns the default result, so back
		// handling continues on to onBackPressed.
		switch (keyCode){
			case ( KeyEvent.KEYCODE_BACK) :
				CookieManager.getInstance().removeAllCookie();
				CookieSyncManager.getInstance().sync();

				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with startSync in onResume, so cookies sync only while the activity is in the
		// foreground.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();

		AppLog.log("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onBackPressed() {
		AppLog.log("onBackPressed");
		goBackOrFinish();
	}

	/**
	 * Has three outcomes. No URL yet gives the default back behaviour. The login page, with or
	 * without a trailing "#", finishes the activity. Any other page steps back in the WebView
	 * history, or falls back to the default when there is none.
	 */
	public void goBackOrFinish(){

		AppLog.log("webviewBack loginwebview.getUrl > "+loginWebView.getUrl());

		if( loginWebView.getUrl() == null ) {
			super.onBackPressed();
			return;
		}

		if( loginWebView.getUrl().equals(ApiConfig.getUrl(ApiConfig.REQ_LOGIN)) || loginWebView.getUrl().equals(ApiConfig.getUrl(ApiConfig.REQ_LOGIN)+"#") ) {
			finish();
		} else {
			if( loginWebView.canGoBack() )
				loginWebView.goBack();
			else
				super.onBackPressed();
		}
	}

	/**
	 * The dialog cannot be cancelled; its only button finishes the activity.
	 */
	public void showUpdateRequiredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("로그인").setMessage("업데이트 버전이 존재합니다.\n업데이트 받으신후 실행하여 주십시오.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						WebViewLoginActivity.this.finish();
					}
				}).setCancelable(false).show();
	}

	public void loadHomePage(){
		// Posting to the main looper runs the load on the UI thread. When called from onCreate,
		// the load happens only after onCreate returns.
		new Handler(getMainLooper()).post(new Runnable(){
			@Override
			public void run(){
				loginWebView.loadUrl(ApiConfig.getUrl(ApiConfig.REQ_LOGIN));
			}
		});
	}

	public void loadSsoPage(){
		// Same posting as loadHomePage, but it loads the REQ_LOGIN_EXT page.
		new Handler(getMainLooper()).post(new Runnable(){
			@Override
			public void run(){

				String ssoPageUrl = ApiConfig.getUrl(ApiConfig.REQ_LOGIN_EXT);
				
				loginWebView.loadUrl(ssoPageUrl);
			}
		});
	}

	/**
	 * Sends the SSO fields as a POST body built from the intent extras. The body is encoded with
	 * getBytes() in the default charset. It then clears the cache, history and form data.
	 */
	private void postSsoLoginForm(){
		String url = intentExtras.getString("Url");
		String appId = intentExtras.getString("appid").toString();
		String appToken = intentExtras.getString("apptoken").toString();
		String credType = intentExtras.getString("credType").toString();
		String returnURL = intentExtras.getString("returnURL").toString();
		String ssosite = intentExtras.getString("ssosite").toString();
		String postData = "appid=" + appId
				+ "&apptoken=" + appToken
				+ "&credType=" + credType
				+ "&returnURL=" + returnURL
				+ "&ssosite=" + ssosite;

		loginWebView.postUrl(url, postData.getBytes());
		loginWebView.clearCache(true);
		loginWebView.clearHistory();
		loginWebView.clearFormData();
	}

	/**
	 * Builds a GET query from the intent extras and sends ssoUrl as "retURL"; postSsoLoginForm
	 * uses "returnURL" for the extra's value instead. The extras appid, apptoken, credType and
	 * ssosite must be present, since toString() is called on each lookup. The lookups happen
	 * inside the posted Runnable, so they run after handleSsoState has returned.
	 */
	private void loadSsoUrl(final String ssoUrl){
		{

			AppLog.debug("main loadssoUrl > " + AppConfig.getInstance().getServerUrl());

			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {

					String url = intentExtras.getString("Url");
					String appId = intentExtras.getString("appid").toString();
					String appToken = intentExtras.getString("apptoken").toString();
					String credType = intentExtras.getString("credType").toString();
					String returnURL = ssoUrl;
					String ssosite = intentExtras.getString("ssosite").toString();
					String postData = "appid=" + appId
							+ "&apptoken=" + appToken
							+ "&credType=" + credType
							+ "&retURL=" + returnURL
							+ "&ssosite=" + ssosite;
					AppLog.debug("url > " + url);
					AppLog.debug("postData > " + postData);

					// Values are joined into the query without encoding. For example, appid=A and
					// apptoken=T give Url?appid=A&apptoken=T&... .
					loginWebView.loadUrl(url+"?"+postData);
				}
			});
		}
	}

	public class LoginChromeClient extends WebChromeClient {

		// File chooser callbacks; uploads are not handled on the login page.
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		}

		/**
		 * The overloads with more parameters ignore the extra ones and delegate to the
		 * one-argument form.
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg);
		}

		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}

		/**
		 * A page closing its own window through script is treated like a back press.
		 */
		@Override
		public void onCloseWindow(WebView window) {
			AppLog.log("onCloseWindow > ");

			goBackOrFinish();
			super.onCloseWindow(window);
		}

	}
}
