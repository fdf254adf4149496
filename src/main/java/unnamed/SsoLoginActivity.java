/*
 * Runs SSO logon, session checks and logoff as SOAP calls, and keeps the outcome of the latest
 * call in the public result field that getResult returns. Each request method encrypts every value
 * with the configured crypto type and key, builds an XML body and posts it through SoapClient. It
 * then decrypts the text of the single result element and hands that AuthResult XML to
 * parseLogonResult or parseLogoffResult, which choose the LogonResult subclass to store. Request
 * methods record failures as an ErrorResult and report SSOFail instead of throwing exceptions. The
 * public flows then persist, refresh or delete the local token through TokenStore according to
 * that status.
 */
package unnamed;

import android.app.Activity;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * @brief SSO 로그인을 수행하기 위한 Activity
 * @details SSO 로그인을 수행하는 방법은 2가지가 있다.
 *          1.id/pwd 를 사용: logon(CredentialType, id, pwd)
 *          2.pwd 없이 사용: logonFromWebAppToken(mdc,token);
 */
public class SsoLoginActivity extends Activity {
	/**
	 * deviceIp is captured once here and sent with every logon request. result starts as null, so
	 * getResult returns null until a request has run.
	 */
	public SsoLoginActivity() {
		deviceIp = FileStore.getDeviceIp();
		result = null;
	}

	/**
	 * @brief SSO 로그인을 수행한다. 로그인 결과는 getResult() 결과로 확인할 수 있다.
	 * @param typ
	 *            : 로그인 방식
	 * @param id
	 *            : id
	 * @param pwd
	 *            : 암호
	 * @return 성공 또는 실패
	 */
	public SsoStatus logon(CredentialType typ, String id, String pwd) {
		// logonWithCredentials sets result, and on success that same result object is saved
		// together with id and pwd.
		SsoStatus rc = logonWithCredentials(typ, id, pwd);
		if (rc == SsoStatus.SSOSuccess) {
			try {
				SsoConfig conf = SsoConfig.getInstance();
				TokenStore.saveCredentials(result, id, pwd,
						conf.getBasePath());
			} catch (Exception e) {
				// A save failure turns a server-side success into SSOFail and replaces result, so
				// callers never see success without a saved token.
				rc = SsoStatus.SSOFail;
				result = new ErrorResult(SsoErrorCode.FailedToSaveToken);
			}
		} else
			rc = SsoStatus.SSOFail;
		return rc;
	}

	/**
	 * @brief WEB APP에서 SSO 로그인을 수행하였을 경우 WEB APP으로 부터 반환받은 WEB APP MDC와 TOKEN을
	 *        ID/PWD 없이 로그인 할때 사용하는 함수다.
	 * @param mdc
	 *            : SSO 도메인
	 * @param token
	 *            : WEB APP 토큰
	 * @return 성공 또는 실패
	 */
	public SsoStatus logonFromWebAppToken(String mdc, String token) {
		// Same shape as logon, but only the token result is persisted, since no id or password is
		// known here.
		SsoStatus rc = requestWebAppLogon(mdc, token);
		if (rc == SsoStatus.SSOSuccess) {
			try {
				SsoConfig conf = SsoConfig.getInstance();
				TokenStore.persistToken(result,
						conf.getBasePath());
			} catch (Exception e) {
				rc = SsoStatus.SSOFail;
				result = new ErrorResult(SsoErrorCode.FailedToSaveToken);
			}
		} else
			rc = SsoStatus.SSOFail;
		return rc;
	}

	/**
	 * @brief SSO 로그아웃을 수행한다. 로그아웃 결과는 getResult() 결과로 확인할 수 있다.
	 * @return 성공 또는 실패
	 */
	public SsoStatus logoff() {
		SsoStatus rc = SsoStatus.SSOFail;
		try {
			SsoConfig conf = SsoConfig.getInstance();
			StringBuffer strParams = new StringBuffer();
			// Any exception while loading the token or encrypting a field lands in the outer
			// catches, which record the error and delete the stored token.
			SessionData data = TokenStore
					.loadToken(conf.getBasePath());
			strParams.append("<LogoffUser xmlns='http://ws.sso.quamera.co.kr/'>")
					.append("<appID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getAppId()))
					.append("</appID>")
					.append("<deviceID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getSsoDeviceId()))
					.append("</deviceID>")
					.append("<ssoProvider>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getProviderDomain()))
					.append("</ssoProvider>")
					.append("<token>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									data.getToken().getValue()))
					.append("</token>").append("</LogoffUser>");
			try {
				String resValue = "";
				// SSO 로그아웃 수행
				resValue = SoapClient
						.call(strParams.toString(), "RequestSSOLogoff",
								SsoConfig.getInstance()
										.getAppServiceUrl(),
								conf.getTimeOut());
				String returnVal = null;
				// XML DOC을 생성한다.
				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(
						new StringReader(resValue)));
				// XML을 파싱한다.
				NodeList list = doc.getElementsByTagName("LogoffUserResult");
				// Only the first LogoffUserResult element and its first child node are read. A
				// missing element or empty text makes these calls throw, and the general catch
				// below handles it.
				Element node = (Element) list.item(0);
				returnVal = node.getChildNodes().item(0).getNodeValue();
				// 응답을 복호화한다.
				returnVal = CryptoUtil
						.getInstance()
						.decrypt(conf.getCryptoType(),
								conf.getCryptoKey(), returnVal);
				// parseLogoffResult replaces result. A parse failure surfaces as an SsoException
				// with InternalError and is caught by the handler just below.
				parseLogoffResult(returnVal);
				// The stored token is deleted whichever way the server answered; only the returned
				// status differs.
				if (result.isSuccess()) {
					TokenStore.deleteToken(conf.getBasePath());
				} else {
					TokenStore.deleteToken(conf.getBasePath());
				}
				rc = result.isSuccess() ? SsoStatus.SSOSuccess : SsoStatus.SSOFail;
			} catch (SsoException ssoEx) {
				// On this path the token file is kept and rc stays SSOFail, while every other
				// failure path of logoff deletes it.
				result = new ErrorResult();
				result.errorCode = ssoEx.getErrorCode();
				result.resultCode = ssoEx.getResultCode();
				result.success = false;
			} catch (Exception e) {
				// Other exceptions from the SOAP call or the XML parsing are classified by
				// connectivity: NetworkOffLine when the device is offline, SSOLIveCheckFail
				// otherwise. Both branches delete the token.
				boolean isOffline = FileStore
						.isNetworkOffline(conf.getContext());
				if (isOffline) {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.NetworkOffLine;
					result.resultCode = ResultCode.NoError;
					result.success = false;
					TokenStore.deleteToken(conf.getBasePath());
					rc = SsoStatus.SSOFail;
				} else {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.SSOLIveCheckFail;
					result.resultCode = ResultCode.NoError;
					result.success = false;
					TokenStore.deleteToken(conf.getBasePath());
					rc = SsoStatus.SSOFail;
				}
			}
		} catch (SsoException ssoEx) {
			// Failures before the request is sent, such as token loading or encryption, end here.
			// conf is fetched again because the one inside the try block is out of scope.
			SsoConfig conf = SsoConfig.getInstance();
			result = new ErrorResult();
			result.errorCode = ssoEx.getErrorCode();
			result.resultCode = ssoEx.getResultCode();
			result.success = false;
			TokenStore.deleteToken(conf.getBasePath());
			rc = SsoStatus.SSOFail;
		} catch (Exception e) {
			SsoConfig conf = SsoConfig.getInstance();
			result = new ErrorResult();
			result.errorCode = SsoErrorCode.InternalError;
			result.resultCode = ResultCode.NoError;
			result.success = false;
			TokenStore.deleteToken(conf.getBasePath());
			rc = SsoStatus.SSOFail;
		}
		return rc;
	}

	/**
	 * @brief 웹 애플리케이션 토큰으로 SSO 로그온을 요청한다.
	 * @details 1.SSO 서버에 웹 애플리케이션 로그온 요청을 보낸다.
	 *          2.SSO 서버 응답에서 에러 코드를 판단하여 해당 Result 클래스로 결과를 설정한다.
	 *          3.SSO 로그온이 성공하지 못하였을 경우 SSO_FAIL을 리턴한다.
	 * @param ssoDomain
	 *            :sso 도메인
	 * @param token
	 *            : 웹 애플리케이션 토큰
	 * @return : 성공 -SSO_SUCCESS , 실패 - SSO_FAIL
	 */
	private SsoStatus requestWebAppLogon(String ssoDomain, String token) {
		// rc changes only after a fully parsed response, so every catch path returns SSOFail.
		SsoStatus rc = SsoStatus.SSOFail;

		try {
			StringBuffer strParams = new StringBuffer();
			SsoConfig conf = SsoConfig.getInstance();
			// The ssoDomain parameter, not the field of the same name, is what gets encrypted into
			// the body.
			strParams
					.append("<LogonUserFromWebAppToken xmlns='http://ws.sso.quamera.co.kr/'>")
					.append("<appID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getAppId()))
					.append("</appID>")
					.append("<deviceID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getSsoDeviceId()))
					.append("</deviceID>")
					.append("<ssoDomain>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(), ssoDomain))
					.append("</ssoDomain>")
					.append("<deviceIP>")
					.append(CryptoUtil
							.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									deviceIp)).append("</deviceIP>")
					.append("<webAppToken>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(), token))
					.append("</webAppToken>")
					.append("</LogonUserFromWebAppToken>");
			try {
				String resValue = "";
				// SSO 로그온 수행 -웹 애플리케이션 토큰 사용
				resValue = SoapClient
						.call(strParams.toString(), "RequestSSOLogon",
								SsoConfig.getInstance()
										.getAppServiceUrl(),
								conf.getTimeOut());
				String returnVal = null;

				// XML DOC을 생성한다.
				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(
						new StringReader(resValue)));
				// XML을 파싱한다.
				NodeList list = doc
						.getElementsByTagName("LogonUserFromWebAppTokenResult");
				Element node = (Element) list.item(0);
				returnVal = node.getChildNodes().item(0).getNodeValue();
				// 응답을 복호화한다.
				returnVal = CryptoUtil.getInstance()
						.decrypt(conf.getCryptoType(),
								conf.getCryptoKey(), returnVal);
				// Shares parseLogonResult with the other logon and session calls, so result may
				// become any of the logon result subclasses.
				parseLogonResult(returnVal);
				rc = result.isSuccess() ? SsoStatus.SSOSuccess
						: SsoStatus.SSOFail;
			} catch (SsoException ssoEx) {
				result = new ErrorResult();
				result.errorCode = ssoEx.getErrorCode();
				result.resultCode = ssoEx.getResultCode();
				result.success = false;
			} catch (Exception e) {
				// Same offline versus live-check classification as logoff, but this method never
				// touches the token file; persisting is left to logonFromWebAppToken.
				boolean isOffline = FileStore
						.isNetworkOffline(conf.getContext());
				if (isOffline) {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.NetworkOffLine;
					result.resultCode = ResultCode.NoError;
					result.success = false;
				} else {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.SSOLIveCheckFail;
					result.resultCode = ResultCode.NoError;
					result.success = false;
				}
			}
		} catch (SsoException ssoEx) {
			result = new ErrorResult();
			result.errorCode = ssoEx.getErrorCode();
			result.resultCode = ssoEx.getResultCode();
			result.success = false;
		} catch (Exception e) {
			// Exceptions raised while preparing the body, such as from encryption or the
			// configuration lookup, are recorded as EncryptError.
			result = new ErrorResult();
			result.errorCode = SsoErrorCode.EncryptError;
			result.resultCode = ResultCode.NoError;
			result.success = false;
		}
		return rc;
	}

	/**
	 * @brief 로그인 수행 - id/pwd 사용
	 * @details 1.SSO 서버에 로그온 요청을 보낸다.(LogonUser) 2.SSO 서버 응답에서 에러 코드를
	 *          판단하여 해당 Result 클래스로 결과를 설정한다.
	 * @param type
	 *            :로그인 방식
	 * @param userid
	 *            : 계정
	 * @param pwd
	 *            : 암호
	 * @return SSO_SUCCESS ,SSO_FAIL
	 */
	public SsoStatus logonWithCredentials(CredentialType type, String userid,
			String pwd) {
		// Public, unlike requestWebAppLogon, so a caller can authenticate without the token save
		// that logon adds.
		SsoStatus rc = SsoStatus.SSOFail;
		try {
			StringBuffer strParams = new StringBuffer();
			SsoConfig conf = SsoConfig.getInstance();
			// The credential type is sent as its toString() text and encrypted like every other
			// field.
			String ssoType = type.toString();
			strParams
					.append("<LogonUser xmlns='http://ws.sso.quamera.co.kr/'>")
					.append("<appID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getAppId()))
					.append("</appID>")
					.append("<deviceID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getSsoDeviceId()))
					.append("</deviceID>")
					.append("<ssoProvider>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getProviderDomain()))
					.append("</ssoProvider>")
					.append("<deviceIP>")
					.append(CryptoUtil
							.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									deviceIp))
					.append("</deviceIP>")
					.append("<credType>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(), ssoType))
					.append("</credType>")
					.append("<userID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(), userid))
					.append("</userID>")
					.append("<pwd>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(), pwd))
					.append("</pwd>").append("</LogonUser>");
			try {
				String resValue = "";
				// SSO 로그온 수행 -id/pwd사용
				resValue = SoapClient
						.call(strParams.toString(), "RequestSSOLogon",
								SsoConfig.getInstance()
										.getAppServiceUrl(),
								conf.getTimeOut());
				String returnVal = null;

				// XML DOC을 생성한다.
				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(
						new StringReader(resValue)));
				// XML을 파싱한다.
				NodeList list = doc
						.getElementsByTagName("LogonUserResult");
				Element node = (Element) list.item(0);
				returnVal = node.getChildNodes().item(0).getNodeValue();
				// 응답을 복호화한다.
				returnVal = CryptoUtil.getInstance()
						.decrypt(conf.getCryptoType(),
								conf.getCryptoKey(), returnVal);
				parseLogonResult(returnVal);
				rc = result.success ? SsoStatus.SSOSuccess
						: SsoStatus.SSOFail;
			} catch (SsoException ssoEx) {
				result = new ErrorResult();
				result.errorCode = ssoEx.getErrorCode();
				result.resultCode = ssoEx.getResultCode();
				result.success = false;
			} catch (Exception e) {
				boolean isOffline = FileStore
						.isNetworkOffline(conf.getContext());
				if (isOffline) {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.NetworkOffLine;
					result.resultCode = ResultCode.NoError;
					result.success = false;
				} else {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.SSOLIveCheckFail;
					result.resultCode = ResultCode.NoError;
					result.success = false;
				}
			}
		} catch (SsoException ssoEx) {
			result = new ErrorResult();
			result.errorCode = ssoEx.getErrorCode();
			result.resultCode = ssoEx.getResultCode();
			result.success = false;
		} catch (Exception e) {
			result = new ErrorResult();
			result.errorCode = SsoErrorCode.EncryptError;
			result.resultCode = ResultCode.NoError;
			result.success = false;
		}
		return rc;
	}

	/**
	 * @brief checkSession
	 * @details SSO 세션을 체크(CheckLogon, UpdateToken)한다. 정상적인 경우 성공
	 *          -SSO_SUCCESS, SSO_FAIL.
	 * @return SsoStatus
	 */
	public SsoStatus checkSession() {
		SsoStatus rc = SsoStatus.SSOFail;
		try {
			SsoConfig conf = SsoConfig.getInstance();
			// 로컬 LiveTOKEN값을 확인한다.
			rc = checkLogon();
			// checkLogon always asks the server, unlike ensureSession, which first looks at the
			// stored token. Its result is persisted next, so this must run before updateToken
			// overwrites result.
			if (rc == SsoStatus.SSOFail)
				return rc;

			// CheckLogon 호출 성공시 TOKEN을 저장한다.
			TokenStore.persistToken(result,
					conf.getBasePath());
			// 1.파일로부터 TOKEN값을 로드한다.
			SessionData data = TokenStore.loadToken(conf
					.getBasePath());
			// The reloaded SessionData is the object that is later timestamped and written back,
			// and its token is what the expiry and time-sync checks inspect.
			TokenCipher tk = data.getToken();
			// 세션 업데이트를 수행한다.
			rc = updateToken(tk.getValue());
			// A failed refresh deletes the local token; result already holds the error set by
			// updateToken.
			if (rc == SsoStatus.SSOFail) {
				// 로그아웃을 수행한다.
				TokenStore.deleteToken(conf.getBasePath());
				return rc;
			}

			// 파일에 Live토큰정보를 업데이트 한다.
			// 데이터 시간정보를 업데이트한다.
			data.updateTime();
			// The timestamp is stored before the expiry and time-sync checks, which may then
			// delete the file anyway.
			TokenStore.writeToken(data, conf.getBasePath());

			// 토큰만료 timeout을 확인한다.
			if (tk.isExpired(conf.getTokenTimeOut())) {
				// 로그아웃을 수행한다.
				TokenStore.deleteToken(conf.getBasePath());
				// The token file is deleted and result becomes an ExpiredLiveToken error, even
				// though updateToken has just succeeded.
				result = new ErrorResult(SsoErrorCode.ExpiredLiveToken);
				return SsoStatus.SSOFail;
			}

			// 시간동기화 에러를 확인한다.
			if (tk.hasTimeSyncError()) {
				// 로그아웃을 수행한다.
				TokenStore.deleteToken(conf.getBasePath());
				result = new ErrorResult(SsoErrorCode.TimeSyncError);
				return SsoStatus.SSOFail;
			}
			// On success, result is rebuilt from the stored token and user info rather than from
			// the server reply.
			result = buildSession(data);
			rc = SsoStatus.SSOSuccess;
		} catch (Throwable t) {
			// 발생한 예외를 그대로 다시 던진다.
			throw sneakyThrow(t);
		}
		return rc;
	}

	/**
	 * @brief ensureSession
	 * @details SSO 세션을 갱신한다. 성공-SSO_SUCCESS 실패-SSO_FAIL.
	 * @return SsoStatus
	 */
	public SsoStatus ensureSession() {
		SsoStatus rc = SsoStatus.SSOFail;
		try {
			SsoConfig conf = SsoConfig.getInstance();
			// 1.파일로부터 TOKEN값을 로드한다.
			SessionData data = TokenStore.loadToken(conf
					.getBasePath());
			// The server is contacted for CheckLogon only when no local token is found; otherwise
			// the stored token is used without a server call at this step.
			if (data == null || data.getToken() == null) {
				// 로컬 LiveTOKEN값을 확인한다.
				rc = checkLogon();
				if (rc == SsoStatus.SSOFail)
					return rc;

				// CheckLogon 호출 성공시 TOKEN을 저장한다.
				TokenStore.persistToken(result,
						conf.getBasePath());
				data = TokenStore.loadToken(conf
						.getBasePath());
			}
			// After the branch above, tk is the token as persisted. A refresh follows only when
			// the idle timeout has passed, or when duplicate-logon checking is on and the check
			// interval has passed. For example, with the check off and the idle timeout not
			// reached, no server call is made.
			TokenCipher tk = data.getToken();
			// 토큰만료 timeout을 확인한다.
			if (tk.isExpired(conf.getTokenTimeOut())) {
				// 로그아웃을 수행한다.
				TokenStore.deleteToken(conf.getBasePath());
				result = new ErrorResult(SsoErrorCode.ExpiredLiveToken);
				return SsoStatus.SSOFail;
			}

			// 세션 업데이트를 수행한다.(isDuplicatedLogonCheck=true-체크, CheckTimeout)
			if (tk.isIdleTimedOut(conf.getIdleTimeOut())
					|| (conf.isDuplicatedLogonCheck() && tk
							.isCheckTimedOut(conf.getCheckTimeOut()))) {
				// 세션 업데이트를 수행한다.
				rc = updateToken(tk.getValue());
				// A failed refresh deletes the token and returns with updateToken's error in
				// result.
				if (rc == SsoStatus.SSOFail) {
					// 로그아웃을 수행한다.
					TokenStore.deleteToken(conf.getBasePath());
					return rc;
				}

				// 파일에 Live토큰정보를 업데이트 한다.
				// 데이터 시간정보를 업데이트한다.
				data.updateTime();
				TokenStore.writeToken(data, conf.getBasePath());
			}

			// 시간동기화 에러를 확인한다.
			if (tk.hasTimeSyncError()) {
				// 로그아웃을 수행한다.
				TokenStore.deleteToken(conf.getBasePath());
				// The time-sync check runs after the expiry check, whether or not a refresh
				// happened.
				result = new ErrorResult(SsoErrorCode.TimeSyncError);
				return SsoStatus.SSOFail;
			}
			// The success result reflects the stored data, even when no refresh was needed.
			result = buildSession(data);
			rc = SsoStatus.SSOSuccess;
			return rc;
		} catch (Exception e) {
			// Exceptions are rethrown unchanged; unlike the request methods, this flow does not
			// turn failures into a result.
			throw e;
		}
	}

	/**
	 * @brief getTokenPath
	 * @details 로컬 TOKEN 파일경로를 리턴한다.
	 * @return string
	 */
	public String getTokenPath() {
		// The path is basePath/appId/ plus the file name, resolved by FileStore.getFilePath. Any
		// exception makes the method return null.
		String result = null;
		try {
			SsoConfig conf = SsoConfig.getInstance();
			result = FileStore.getFilePath(conf.getBasePath() + "/"
					+ conf.getAppId() + "/", "nssotoken.dat");
		} catch (Exception e) {
			e.getMessage();
		}
		return result;
	}

	/**
	 * @brief readConfigAsset
	 * @details 설정 리소스를 asset의 nssoconfig.dat에서 가져온다.
	 * @return string
	 */
	public String readConfigAsset() {
		String result = null;
		try {
			SsoConfig conf = SsoConfig.getInstance();
			try (InputStream in = conf.getContext().getResources()
					.getAssets().open("nssoconfig.dat")) {
				// available() is taken as the full asset size and read with a single call. An
				// empty asset or any failure returns null, and the bytes are decoded with the
				// platform default charset.
				int size = in.available();
				if (size > 0) {
					byte[] buffer = new byte[size];
					in.read(buffer);
					result = new String(buffer);
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return result;
	}

	/**
	 * @brief 마지막 요청의 결과를 리턴한다.
	 * @return LogonResult
	 */
	public LogonResult getResult() {
		return result;
	}

	/**
	 * @brief 로컬 LiveTOKEN값을 확인한다.(CheckLogon) & getResult로 결과값을 구한다.
	 * @details SSO 서버에 CheckLogon을 호출한다. 에러 발생시 result에 에러 결과를 설정한다.
	 *          CheckLogon으로 로그인 성공시 -SSO_SUCCESS, SSO_FAIL.
	 * @return SsoStatus
	 */
	private SsoStatus checkLogon() {
		// The request carries only app, device and provider identifiers, with no credentials or
		// token. The reply goes through the same logon parsing as an interactive logon.
		SsoStatus rc = SsoStatus.SSOFail;
		try {
			StringBuffer strParams = new StringBuffer();
			SsoConfig conf = SsoConfig.getInstance();
			strParams
					.append("<CheckLogon xmlns='http://ws.sso.quamera.co.kr/'>")
					.append("<appID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getAppId()))
					.append("</appID>")
					.append("<deviceID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getSsoDeviceId()))
					.append("</deviceID>")
					.append("<ssoProvider>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getProviderDomain()))
					.append("</ssoProvider>").append("</CheckLogon>");
			try {
				String resValue = "";
				// CheckLogon 요청
				resValue = SoapClient
						.call(strParams.toString(),
								"RequestSSOCheckLogon",
								SsoConfig.getInstance()
										.getAppServiceUrl(),
								conf.getTimeOut());
				String returnVal = null;

				// XML DOC을 생성한다.
				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(
						new StringReader(resValue)));
				// XML을 파싱한다.
				NodeList list = doc
						.getElementsByTagName("CheckLogonResult");
				Element node = (Element) list.item(0);
				returnVal = node.getChildNodes().item(0).getNodeValue();
				// 응답을 복호화한다.
				returnVal = CryptoUtil.getInstance()
						.decrypt(conf.getCryptoType(),
								conf.getCryptoKey(), returnVal);
				parseLogonResult(returnVal);
				rc = result.isSuccess() ? SsoStatus.SSOSuccess
						: SsoStatus.SSOFail;
			} catch (SsoException ssoEx) {
				result = new ErrorResult();
				result.errorCode = ssoEx.getErrorCode();
				result.resultCode = ssoEx.getResultCode();
				result.success = false;
			} catch (Exception e) {
				boolean isOffline = FileStore
						.isNetworkOffline(conf.getContext());
				if (isOffline) {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.NetworkOffLine;
					result.resultCode = ResultCode.NoError;
					result.success = false;
				} else {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.SSOLIveCheckFail;
					result.resultCode = ResultCode.NoError;
					result.success = false;
				}
			}
		} catch (SsoException ssoEx) {
			result = new ErrorResult();
			result.errorCode = ssoEx.getErrorCode();
			result.resultCode = ssoEx.getResultCode();
			result.success = false;
		} catch (Exception e) {
			result = new ErrorResult();
			result.errorCode = SsoErrorCode.EncryptError;
			result.resultCode = ResultCode.NoError;
			result.success = false;
		}
		return rc;
	}

	// 세션 업데이트를 수행한다.
	private SsoStatus updateToken(String token) {
		// Unlike the other calls, this one sends the given token and uses UpdateToken as the SOAP
		// action. result is replaced, so a caller that needs the earlier result must save it
		// first.
		SsoStatus rc = SsoStatus.SSOFail;
		try {
			SsoConfig conf = SsoConfig.getInstance();
			StringBuffer strParams = new StringBuffer();
			strParams
					.append("<UpdateToken xmlns='http://ws.sso.quamera.co.kr/'>")
					.append("<appID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getAppId()))
					.append("</appID>")
					.append("<deviceID>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getSsoDeviceId()))
					.append("</deviceID>")
					.append("<ssoProvider>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(),
									conf.getProviderDomain()))
					.append("</ssoProvider>")
					.append("<token>")
					.append(CryptoUtil.getInstance()
							.encrypt(conf.getCryptoType(),
									conf.getCryptoKey(), token))
					.append("</token>").append("</UpdateToken>");

			try {
				String resValue = "";
				// UpdateToken 요청
				resValue = SoapClient
						.call(strParams.toString(), "UpdateToken",
								SsoConfig.getInstance()
										.getAppServiceUrl(),
								conf.getTimeOut());
				String returnVal = null;

				// XML DOC을 생성한다.
				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(
						new StringReader(resValue)));
				// XML을 파싱한다.
				NodeList list = doc
						.getElementsByTagName("UpdateTokenResult");
				Element node = (Element) list.item(0);
				returnVal = node.getChildNodes().item(0).getNodeValue();
				// 응답을 복호화한다.
				returnVal = CryptoUtil.getInstance()
						.decrypt(conf.getCryptoType(),
								conf.getCryptoKey(), returnVal);
				parseLogonResult(returnVal);
				rc = result.isSuccess() ? SsoStatus.SSOSuccess
						: SsoStatus.SSOFail;
			} catch (SsoException ssoEx) {
				result = new ErrorResult();
				result.errorCode = ssoEx.getErrorCode();
				result.resultCode = ssoEx.getResultCode();
				result.success = false;
			} catch (Exception e) {
				boolean isOffline = FileStore
						.isNetworkOffline(conf.getContext());
				if (isOffline) {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.NetworkOffLine;
					result.resultCode = ResultCode.NoError;
					result.success = false;
				} else {
					result = new ErrorResult();
					result.errorCode = SsoErrorCode.SSOLIveCheckFail;
					result.resultCode = ResultCode.NoError;
					result.success = false;
				}
			}
		} catch (SsoException ssoEx) {
			result = new ErrorResult();
			result.errorCode = ssoEx.getErrorCode();
			result.resultCode = ssoEx.getResultCode();
			result.success = false;
		} catch (Exception e) {
			result = new ErrorResult();
			result.errorCode = SsoErrorCode.EncryptError;
			result.resultCode = ResultCode.NoError;
			result.success = false;
		}
		return rc;
	}

	/**
	 * Builds the success result handed to callers from the stored SessionData, copying only its
	 * token and user info.
	 */
	private NoErrorResult buildSession(SessionData data) {
		NoErrorResult session = new NoErrorResult();
		session.setToken(data.getToken());
		session.setUserInfo(data.getUserInfo());
		return session;
	}

	/**
	 * @brief parseLogoffResult
	 * @details 로그아웃 결과를 파싱한다. 성공시 LogonResult를 생성한다. 에러시 에러결과를
	 *          생성한다.
	 */
	private void parseLogoffResult(String xmlResult) {
		try {
			// XML DOC을 생성한다.
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(
					new StringReader(xmlResult)));
			ResultCode code = ResultCode.NoError;
			// XML을 파싱한다.
			NodeList list = doc.getElementsByTagName("AuthResult");
			// Only the first AuthResult element is read. If it is absent, getAttribute throws, and
			// the catch turns that into InternalError.
			Element node = (Element) list.item(0);
			SsoConfig conf = SsoConfig.getInstance();
			boolean rc = conf.isSuccessStatus(node
					.getAttribute("statusCode"));
			// serverErrorCode is matched against each ResultCode's toString(). A missing attribute
			// reads as an empty string, so it, like any unmatched value, leaves code as NoError.
			for (ResultCode tmp : ResultCode.values()) {
				if (node.getAttribute("serverErrorCode").equals(
						tmp.toString())) {
					code = tmp;
					break;
				}
			}
			// A success status always yields a plain LogonResult here, whatever serverErrorCode
			// says; only failures consult code.
			if (rc)
				handleLogonSuccess(xmlResult);
			else
				dispatchError(code, xmlResult);
		} catch (Exception e) {
			// Every failure, including one thrown while a result subclass parses the XML, is
			// replaced by an SsoException with InternalError, thrown without a throws clause.
			throw sneakyThrow(new SsoException(SsoErrorCode.InternalError));
		}
	}

	/**
	 * @brief AuthResult를 파싱한다. statusCode와 serverErrorCode에 따라
	 *        결과 클래스를 생성한다.
	 */
	public void parseLogonResult(String xmlResult) {
		try {
			// XML DOC을 생성한다.
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(
					new StringReader(xmlResult)));
			ResultCode code = ResultCode.NoError;
			// XML을 파싱한다.
			NodeList list = doc.getElementsByTagName("AuthResult");
			Element node = (Element) list.item(0);
			SsoConfig conf = SsoConfig.getInstance();
			// statusCode alone decides success, through the configuration's rule; serverErrorCode
			// then only selects which subclass represents that outcome.
			boolean rc = conf.isSuccessStatus(node
					.getAttribute("statusCode"));
			for (ResultCode tmp : ResultCode.values()) {
				if (node.getAttribute("serverErrorCode").equals(
						tmp.toString())) {
					code = tmp;
					break;
				}
			}
			if (rc)
				dispatchLogonResult(code, xmlResult);
			else
				dispatchError(code, xmlResult);
		} catch (Exception e) {
			throw sneakyThrow(new SsoException(SsoErrorCode.InternalError));
		}
	}

	/**
	 * Only three codes get a dedicated class. Every other failure, including NoError with a
	 * failing status, becomes an ErrorResult that parses the XML itself.
	 */
	private void dispatchError(ResultCode code, String xmlResult) {
		if (code.equals(ResultCode.UserLocked)) {
			handleUserLocked(xmlResult);
		} else if (code.equals(ResultCode.UserPwdExpired)) {
			handlePwdExpired(xmlResult);
		} else if (code.equals(ResultCode.AlreadyLogonSession)) {
			handleAlreadyLogon(xmlResult);
		} else {
			handleDefaultError(xmlResult);
		}
	}

	/**
	 * UserPwdExpired maps here to PwdExpiredNotifyResult under a success status, but to
	 * PwdExpiredResult under a failing status in dispatchError. Unknown codes fall back to
	 * NoErrorResult.
	 */
	private void dispatchLogonResult(ResultCode code, String xmlResult) {
		if (code.equals(ResultCode.NoError)) {
			handleNoError(xmlResult);
		} else if (code.equals(ResultCode.UserPwdExpiredNotify)
				|| code.equals(ResultCode.UserPwdExpired)) {
			handlePwdExpiredNotify(xmlResult);
		} else if (code.equals(ResultCode.NotifyLogonSession)) {
			handleNotifyLogonSession(xmlResult);
		} else {
			handleNoError(xmlResult);
		}
	}

	/**
	 * Each handler replaces result with a fresh subclass instance before parsing, so no data from
	 * an earlier call carries over.
	 */
	private void handleNoError(String xmlResult) {
		result = new NoErrorResult();
		result.parse(xmlResult);
	}

	private void handleAlreadyLogon(String xmlResult) {
		result = new AlreadyLogonResult();
		result.parse(xmlResult);
	}

	private void handleDefaultError(String xmlResult) {
		result = new ErrorResult();
		result.parse(xmlResult);
	}

	private void handleLogonSuccess(String xmlResult) {
		result = new LogonResult();
		result.parse(xmlResult);
	}

	private void handlePwdExpired(String xmlResult) {
		result = new PwdExpiredResult();
		result.parse(xmlResult);
	}

	private void handlePwdExpiredNotify(String xmlResult) {
		result = new PwdExpiredNotifyResult();
		result.parse(xmlResult);
	}

	private void handleUserLocked(String xmlResult) {
		result = new UserLockedResult();
		result.parse(xmlResult);
	}

	private void handleNotifyLogonSession(String xmlResult) {
		result = new NotifyLogonResult();
		result.parse(xmlResult);
	}

	public String getSsoDomain() {
		return ssoDomain;
	}

	public void setSsoDomain(String ssoDomain) {
		this.ssoDomain = ssoDomain;
	}

	// 선언되지 않은 checked 예외를 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable, checked or not, propagates without
		// being wrapped. The RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

	/**
	 * The constructor replaces this empty value, since its body runs after field initializers.
	 */
	public String deviceIp = "";
	public String ssoDomain = "";
	/**
	 * Holds the outcome of the most recent call. Every request method and handler assigns it, so
	 * concurrent calls on one instance overwrite each other's outcome.
	 */
	public LogonResult result = null;
}
