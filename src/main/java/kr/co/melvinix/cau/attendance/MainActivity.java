/*
 * Splash activity that decides how the user reaches WebViewLoginActivity. onCreate reads the
 * launch intent to set chMode, then either shows a permission explanation or checks storage
 * permission. Once the permission is settled, the handler runs a version check. The reply is
 * parsed into isVersionOk, and the next step is a forced login, an SSO session check or an update
 * popup. ssoCheck fills the shared loginInfo bundle and posts chMode as a message. The handler
 * then copies loginInfo into the intent, launches the login screen and finishes. runSsoLogin
 * repeats the SSO check and launches the login screen directly.
 */
package kr.co.melvinix.cau.attendance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import kr.co.melvinix.cau.attendance.ui.WebViewLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.AppLifecycle;
import unnamed.AppLog;
import unnamed.ErrorResult;
import unnamed.NoErrorResult;
import unnamed.PermissionHelper;
import unnamed.Prefs;
import unnamed.SessionData;
import unnamed.SsoConfig;
import unnamed.SsoLoginActivity;
import unnamed.SsoStatus;
import unnamed.TokenCipher;
import unnamed.TokenStore;
import unnamed.UiUtil;
import unnamed.VersionCheckTask;

public class MainActivity extends Activity {

	public ImageView logo;
	/**
	 * Collects values from the SSO and version steps; its whole content is copied into the intent
	 * that opens WebViewLoginActivity.
	 */
	public Bundle loginInfo = new Bundle();
	public PermissionHelper permissionHelper;
	public Intent startIntent;

	/**
	 * 0 by default. onCreate sets it to 2 for a VIEW action or for userID/userPWD extras. It is
	 * passed to ssoCheck and sent there as msg.what, so its values match MSG_LOGIN_NORMAL (1) and
	 * MSG_LOGIN_SSO (2). A value of 0 reaches the default case and launches nothing.
	 */
	public int chMode = 0;
	public final int MSG_LOGIN_NORMAL = 1;
	public final int MSG_LOGIN_SSO = 2;

	public final int MSG_CHECK_VERSION = 3;
	/**
	 * Starts false; parseVersionJson only ever sets it to true, so a reply without a usable
	 * newer-or-equal version keeps it false.
	 */
	public boolean isVersionOk;

	public final int MSG_SSO_TIMEOUT = 10;
	public AnimationDrawable aniSplash;
	public ProgressDialog pd;

	public Dialog popupDialog;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
				case MSG_CHECK_VERSION:
					VersionCheckTask versionCheckTask = new VersionCheckTask(ApiConfig.REQ_CHECK_VER, new Bundle(), handler);
					versionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					break;
				case MSG_LOGIN_NORMAL:
					intent = new Intent();
					intent.putExtras(loginInfo);
					intent.setClass(MainActivity.this, WebViewLoginActivity.class);
					startActivity(intent);
					finish();

					break;

				// Does the same as MSG_LOGIN_NORMAL; the difference in login mode is carried only
				// by the contents of loginInfo.
				case MSG_LOGIN_SSO:
					intent = new Intent();
					intent.putExtras(loginInfo);
					intent.setClass(MainActivity.this, WebViewLoginActivity.class);
					startActivity(intent);
					finish();

					break;

				case MSG_SSO_TIMEOUT:
					AppLog.log("SSO_GETINSTANCE_TIMEOUT");
					UiUtil.showButtonPopup(MainActivity.this,
							"SSO 오류 재 인증 하시겠습니까?",
							R.id.error_dialog_sso_timeout);
					break;

				case ApiConfig.REQ_CHECK_VER:
					parseVersionJson((String) msg.obj);
					AppLog.log("version_flag > " + isVersionOk);

					if (isVersionOk) {
                        // When a login is required, the SSO check is skipped: result "3" is stored
                        // and the login screen opens after 1.5 s.
                        if (Prefs.getInstance().isLoginRequired()) {
                            loginInfo.putString("result", "3");
                            handler.sendEmptyMessageDelayed(MSG_LOGIN_NORMAL, 1500);
							App.ssoType = App.SSO_TYPE_SSO;
                        } else {
							// Uses the chMode and intent saved in onCreate, because the version
							// reply arrives later as a message.
							ssoCheck(chMode, startIntent);
                        }
					} else {
						UiUtil.showButtonPopup(MainActivity.this,
								"e-출석부앱이 새로운 버전이 나왔으니,\n업데이트 후 이용하시기 바랍니다.\n구글플레이로 이동합니다.",
								R.id.error_dialog_market_eattendance);
					}
					break;
				default:
					break;
			}
		}
	};

	public PermissionHelper.DenyListener denyListener = new PermissionHelper.DenyListener() {
		@Override
		public void onDenied(Activity activity) {
			AppLog.log("mDenyListener onclick");
			UiUtil.showOkPopup(MainActivity.this, App.getResourceString(R.string.error_dialog_permission_denine_storage));
		}
	};

	@SuppressLint("ResourceType")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The App flags are static and outlive this activity within the process, so they are reset
		// on every start.
		App.isLogin = false;
		App.isSplashDone = false;

		logo = findViewById(R.id.main);
		// The animation frames come from the background drawable; onWindowFocusChanged starts it
		// and onPause stops it.
		logo.setBackgroundResource(R.anim.intro_logo_anim);
		aniSplash = (AnimationDrawable) logo.getBackground();

		startIntent = getIntent();
		Prefs.getPrefs(this);

		Intent intent = getIntent();
		AppLog.log("isTablet > " + UiUtil.isTabletDensity(this));
		if (intent != null) {
			AppLog.log("intent != null");
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			AppLog.log("action > " + action);

			// Either a VIEW action or both credential extras select mode 2, which ssoCheck handles
			// by reading the intent instead of the session.
			if ((null != action) && Intent.ACTION_VIEW.equals(action)) {
				chMode = 2;
			}
			if (null != bundle) {
				if (bundle.containsKey("userID") && bundle.containsKey("userPWD")) {
					chMode = 2;
				}
			}
			startIntent = intent;
		}


		// Only a stored "y" skips the explanation popup; any other stored value shows it first.
		// recheckPermission is the public way to run the check again.
		boolean permissionCheckFlag = Prefs.getPrefs(this).getString("permission_info").equals("y");

		// 권한 체크 팝업 후 권한 체크
		if (permissionCheckFlag) {
			checkStoragePermission();
		} else {
			UiUtil.showPermissionPopup(this);
		}
	}

	public void recheckPermission() {
		checkStoragePermission();
	}
	
	/**
	 * If the permission is already granted, the version check runs after 500 ms. Otherwise a
	 * request is made: results -1 or 2 continue at once, and any other result waits for
	 * onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
		PermissionHelper.Builder builder = new PermissionHelper.Builder(this);

		// 이미 허용한 경우 앱 실행 .
		if (builder.isAlreadyGranted()) {
			// 버전 체크
			handler.sendEmptyMessageDelayed(MSG_CHECK_VERSION, 500);
		} else {
			permissionHelper = builder.build();
			builder.setDenyListener(denyListener);
			int result = permissionHelper.requestCheck(builder.getRequestCode());
			Log.d("comm", "result :" + result);

			if (result == -1 || result == 2) {
				handler.sendEmptyMessageDelayed(MSG_CHECK_VERSION, 500);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AppLog.log("onRequestPermissionsResult requestcode > " +requestCode );
		// Only the WRITE_EXTERNAL_STORAGE entry decides. For example, permissions [CAMERA,
		// WRITE_EXTERNAL_STORAGE] with grants [0, -1] give 3, and the denial popup blocks startup.
		// If that permission is not in the array, the flag stays 0 and the version check proceeds.
		int permitFlag = 0; // 0=init, 2=grant, 3=deny
		if (requestCode == PermissionHelper.REQUEST_CODE) { // android storage request code
			for (int i= 0 ; i < permissions.length ; i++) {
				String permission = permissions[i];
				int grantResult = grantResults[i];

				if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					permitFlag = (grantResult == PackageManager.PERMISSION_DENIED) ? 3 : 2;
				}
			}

			if (permitFlag == 3) { // 막음
				UiUtil.showOkPopup(this, App.getResourceString(R.string.error_dialog_permission_denine_storage));
			} else {
				handler.sendEmptyMessageDelayed(MSG_CHECK_VERSION, 500);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		aniSplash.stop();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Compares only the first two numeric parts of the versions, and only when the server sets
	 * flag "Y". Device "1.10" against server "1.9" passes (10 >= 9); "2.0" against "1.5" passes;
	 * "1.2" against "1.3" leaves the flag false, which leads to the update popup. "1.2.5" against
	 * "1.2.9" passes, because the third part is ignored. A non-"0" result, a malformed JSON reply
	 * or a non-numeric part all allow the app to run.
	 */
	private void parseVersionJson(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			AppLog.log("json : " + json);
			String result = jsonObj.isNull("result") ? "" : jsonObj.getString("result");
			
			// 결과가 성공(0)일때만 기기버전과 서버버전을 비교
			if (result.equals("0")) {
				JSONObject data = null;
				String server_ver = "";
				String flag = "";
				if (!jsonObj.isNull("data")) {
					// The getString value is parsed again as JSON. This works whether data is a
					// nested object or a string that holds JSON.
					data = new JSONObject(jsonObj.getString("data"));
					server_ver = data.isNull("ver") ? "" : data.getString("ver");
					flag = data.isNull("flag") ? "" : data.getString("flag");
				}
				AppLog.log("server_ver > " + server_ver);

				if (flag.equalsIgnoreCase("Y")){
					// The dot is escaped because split takes a regex. A version with no dot yields
					// one part, and the minor version then defaults to 0.
					String[] deviceVersion = (UiUtil.getAppVersion(this)).split("\\.");
					String[] serverVersion = server_ver.split("\\.");

					int deviceMajor = Integer.valueOf(deviceVersion[0]);
					int deviceMinor = deviceVersion.length > 1 ? Integer.valueOf(deviceVersion[1]) : 0;
					int serverMajor = Integer.valueOf(serverVersion[0]);
					int serverMinor = serverVersion.length > 1 ? Integer.valueOf(serverVersion[1]) : 0;

					if (deviceMajor > serverMajor || (deviceMajor == serverMajor && deviceMinor >= serverMinor)) {
						//서버내 최신버전을 사용중
						isVersionOk = true;
					}

				} else {
					// 버전 상관없이 사용가능
					isVersionOk = true;
				}
			} else {
				// 통신이 실패되거나 비정상일 경우에도 사용가능
				isVersionOk = true;
			}
		} catch (JSONException e) {
			isVersionOk = true;
			e.printStackTrace();
		} catch (NumberFormatException e) {
			isVersionOk = true;
			e.printStackTrace();
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AppLog.log("mainActivity anim start");
		aniSplash.start();
	}

	/**
	 * A null message falls back to the default login-failure text. The dialog is kept in
	 * popupDialog so that the OK listener can dismiss it.
	 */
	public void showLoginFailDialog(String msg) {
		popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup);
		popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		((TextView) popupDialog.findViewById(R.id.msg))
				.setText(msg == null ? "로그인에 실패 하였습니다.": msg);

		popupDialog.findViewById(R.id.ok)
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupDialog.dismiss();
						
					}
				});
		
		popupDialog.setCancelable(true);
		popupDialog.show();	
	}

	/**
	 * The chMode parameter shadows the field, so the assignments below change only the value sent
	 * as msg.what, not the field.
	 */
	private void ssoCheck(int chMode, Intent intent) {
		AppLog.log("ssoCheck > " + chMode);
		SsoLoginActivity ssoLogin = new SsoLoginActivity();
		SsoStatus result = SsoStatus.SSOFail;

		String packageName = getPackageName();
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		try {
			// Must run before any session call. A failure here, or in any later step, ends in the
			// catch block's retry popup and launches nothing.
			SsoConfig.initialize(getApplicationContext(), getFilesDir().getAbsolutePath());

			if (chMode == 2) {
				Bundle intentBundle = intent.getExtras();

				String action = intent.getAction();
				// A VIEW intent without data makes getQueryParameter throw, which is caught below.
				// If credential extras are also present, the next block runs afterwards and
				// overwrites sso_type with SSO_TYPE_LOGIN.
				if (Intent.ACTION_VIEW.equals(action)) {
					AppLog.log("ACTION_VIEW");
					chMode = 2;
					Uri uri = intent.getData();
					String domain = uri.getQueryParameter("domain");
					String token = uri.getQueryParameter("token");

					loginInfo.putString("domain", domain);
					loginInfo.putString("webtoken", token);
					loginInfo.putInt("sso_type",App.SSO_TYPE_VIEW);
					App.ssoType = App.SSO_TYPE_VIEW;
				}

				// Both extras must be present and not equal to an empty string; they are read as
				// Object and converted with toString.
				if( null != intentBundle && intentBundle.containsKey("userID") && intentBundle.containsKey("userPWD") && !intentBundle.get("userID").equals("") && !intentBundle.get("userPWD").equals("")) {
					AppLog.log("intent.getExtras() != null");

					String uid = intentBundle.get("userID").toString();
					String pwd = intentBundle.get("userPWD").toString();
					chMode = 2;
					loginInfo.putString("userID", uid);
					loginInfo.putString("userPWD", pwd);
					loginInfo.putInt("sso_type",App.SSO_TYPE_LOGIN);
					App.ssoType = App.SSO_TYPE_LOGIN;
				}
			} else {
				// Searches the running processes for this package. The first match chooses
				// ensureSession when an activity is visible, and checkSession otherwise. With no
				// match, result stays SSOFail.
				List<ActivityManager.RunningAppProcessInfo> procList = manager
						.getRunningAppProcesses();

				for (int i = 0; i < procList.size(); i++) {

					if (packageName.equalsIgnoreCase(procList.get(i).processName)) {

						if (AppLifecycle.isActivityVisible()) {
							AppLog.log("getisActivityVisible() == true");
							result = ssoLogin.ensureSession();
						} else {
							AppLog.log("getisActivityVisible() == false");
							result = ssoLogin.checkSession();
						}
						break;
					}
				}
				loginInfo.putInt("sso_type",App.SSO_TYPE_SSO);
				App.ssoType = App.SSO_TYPE_SSO;
				// On failure the result is "2", the error details are logged and the login screen
				// opens as mode 1.
				if (result == SsoStatus.SSOFail) {
					AppLog.logWarn("SSOFail");
					loginInfo.putString("result", "2");
					logSsoResult((ErrorResult) ssoLogin.getResult());
					chMode = 1;
				}
				if (result == SsoStatus.SSOSuccess) {
					AppLog.logWarn("SSOSuccess");
					// 성공
					chMode = 1;
					String app_id = "";
					String app_token = "";
					String uid = "";
					String idno = "";

					// After SSOSuccess, getResult is cast to NoErrorResult; after SSOFail, it is
					// cast to ErrorResult.
					NoErrorResult noerror = (NoErrorResult) ssoLogin.getResult();
					SsoConfig config = SsoConfig.getInstance();
					SessionData session = TokenStore.loadToken(getFilesDir().getAbsolutePath());
					// The offline token is the default; a non-null live token takes its place.
					TokenCipher acctoken = session.getOfflineToken();

					if(session.getLiveToken() != null){
						acctoken = session.getLiveToken();
					}
					app_token = acctoken.getValue();
					app_id = config.getAppId();

					HashMap<String, String> userInfo = noerror.getUserInfo();

					uid = userInfo.get("uid");
					// The value stored under the "default" key of the user info map becomes idno.
					idno = userInfo.get("default");

					AppLog.log("hash camcd > " + userInfo.get("camcd"));
					AppLog.log("hash caukd > " + userInfo.get("caukd"));
					AppLog.log("hash caunm > " + userInfo.get("caunm"));
					AppLog.log("hash default > " + userInfo.get("default"));
					AppLog.log("hash name > " + userInfo.get("name"));
					AppLog.log("hash uid > " + userInfo.get("uid"));

					loginInfo.putString("result", "1");
					loginInfo.putString("Url", "https://sso2.univ.example/sso/authweb/logon.aspx");
					loginInfo.putString("appid", app_id);
					loginInfo.putString("apptoken", app_token);
					loginInfo.putString("credType", "APPToken");
					loginInfo.putString("ssosite", "att.univ.example");
					loginInfo.putString("id", uid);
					loginInfo.putString("idno", idno);
				}
			}

			Message msg = Message.obtain();
			msg.what = chMode;
			// Removes any pending timeout message, so that its retry popup cannot appear after a
			// result has been posted.
			handler.removeMessages(MSG_SSO_TIMEOUT);
			handler.sendMessageDelayed(msg, 1500);

		} catch (Exception e) {
			e.printStackTrace();
			handler.removeMessages(MSG_SSO_TIMEOUT);
			UiUtil.showButtonPopup(this,
					"SSO 오류 재 인증 하시겠습니까?",
					R.id.error_dialog_sso_timeout);
		}
	}

	/**
	 * Runs the same session check as the non-mode-2 branch of ssoCheck, then opens the login
	 * screen directly instead of through the handler.
	 */
	public void runSsoLogin() {
		AppLog.log("ssoCheck");
		SsoLoginActivity ssoLogin = new SsoLoginActivity();
		SsoStatus result = SsoStatus.SSOFail;

		String packageName = getPackageName();
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		try {
			SsoConfig.initialize(getApplicationContext(), getFilesDir().getAbsolutePath());

			List<ActivityManager.RunningAppProcessInfo> procList = manager
					.getRunningAppProcesses();

			for (int i = 0; i < procList.size(); i++) {

				if (packageName.equalsIgnoreCase(procList.get(i).processName)) {

					if (AppLifecycle.isActivityVisible()) {
						AppLog.log("getisActivityVisible() == true");
						result = ssoLogin.ensureSession();
					} else {
						AppLog.log("getisActivityVisible() == false");
						result = ssoLogin.checkSession();
					}
					break;
				}
			}
			loginInfo.putInt("sso_type",App.SSO_TYPE_SSO);
			App.ssoType = App.SSO_TYPE_SSO;
			if (result == SsoStatus.SSOFail) {
				AppLog.log("SSOFail");
				loginInfo.putString("result", "2");
				// Unlike ssoCheck, the failure case falls through and still opens the login
				// screen, with result "2".
				logSsoResult((ErrorResult) ssoLogin.getResult());
			}
			if (result == SsoStatus.SSOSuccess) {
				AppLog.log("SSOSuccess");
				// 성공
				String app_id = "";
				String app_token = "";
				String uid = "";
				String idno = "";

				NoErrorResult noerror = (NoErrorResult) ssoLogin.getResult();
				SsoConfig config = SsoConfig.getInstance();
				SessionData session = TokenStore.loadToken(getFilesDir().getAbsolutePath());
				TokenCipher acctoken = session.getOfflineToken();

				if(session.getLiveToken() != null){
					acctoken = session.getLiveToken();
				}
				app_token = acctoken.getValue();
				app_id = config.getAppId();

				HashMap<String, String> userInfo = noerror.getUserInfo();

				uid = userInfo.get("uid");
				idno = userInfo.get("default");

				AppLog.log("hash camcd > " + userInfo.get("camcd"));
				AppLog.log("hash caukd > " + userInfo.get("caukd"));
				AppLog.log("hash caunm > " + userInfo.get("caunm"));
				AppLog.log("hash default > " + userInfo.get("default"));
				AppLog.log("hash name > " + userInfo.get("name"));
				AppLog.log("hash uid > " + userInfo.get("uid"));

				loginInfo.putString("result", "1");
				loginInfo.putString("Url", "https://sso2.univ.example/sso/authweb/logon.aspx");
				loginInfo.putString("appid", app_id);
				loginInfo.putString("apptoken", app_token);
				loginInfo.putString("credType", "APPToken");
				loginInfo.putString("ssosite", "univ.example");
				loginInfo.putString("id", uid);
				loginInfo.putString("idno", idno);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.removeMessages(MSG_SSO_TIMEOUT);
			UiUtil.showButtonPopup(this,
					"SSO 오류 재 인증 하시겠습니까?",
					R.id.error_dialog_sso_timeout);
			// Returning here keeps the activity on screen with the retry popup, instead of
			// launching with a partly filled loginInfo.
			return;
		}

		// Reached after both success and failure; only an exception stops the launch.
		Intent intent = new Intent();
		intent.putExtras(loginInfo);
		intent.setClass(MainActivity.this, WebViewLoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Logs five fields of the error result, one per line, each with the same prefix.
	 */
	public void logSsoResult(ErrorResult ssoError) {
		AppLog.log("ssoResult > " + ssoError.getResultCode());
		AppLog.log("ssoResult > " + ssoError.getErrorCode());
		AppLog.log("ssoResult > " + ssoError.getErrorMessage());
		AppLog.log("ssoResult > " + ssoError.getDetail());
		AppLog.log("ssoResult > " + ssoError.getType());
	}
}
