/*
 * Maps numeric request IDs to endpoint URLs and supplies parameter lists for them, logging each
 * result through AppLog. The public static fields are mutable state shared by all callers in the
 * process.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/***
 * 요청 ID와 요청 URL, 파라메터 리스트.. 를 제작
 */
public class ApiConfig {

    public static boolean enabled = true;

    public static final int FLAG_DEFAULT = 1;
    public static final int REQ_MAIN = 10012;
    public static final int REQ_CHECK_VER = 10001;
    public static final int REQ_LOGIN = 10002;

    /**
     * Both IDs fall into the same case as REQ_LOGIN below, so all three resolve to the identical
     * login URL.
     */
    public static final int REQ_LOGIN_ALT = 10016;
    public static final int REQ_LOGIN_EXT = 10017;

    public static int counter;
    public static int level = 2;
    public static int retryCount = 3;
    public static int timeout = 4;

    /**
     * 요청 id에 맞게 URL 제공
     *
     * @param reqId : 요청 아이디
     * @return : http 요청 URL, 알 수 없는 요청이면 빈 문자열
     */
    public static String getUrl(int reqId) {
        // Stays empty for any ID without a case; for example FLAG_DEFAULT (1) or 10099 returns "",
        // so callers must check for an empty result.
        String url = "";
        switch (reqId) {
            case REQ_CHECK_VER:
                url = "http://portal.example/" + "api/model/Mobile_CheckVer";
                break;
            case REQ_LOGIN:
            case REQ_LOGIN_ALT:
            case REQ_LOGIN_EXT:
                url = "https://portal.example/" + "login";
                break;

            case REQ_MAIN:
                url = "http://portal.example/";

                break;
            default:
                break;
        }

        // Logged on every call, including unknown IDs, where the empty string is printed.
        AppLog.log("url : " + url);

        return url;
    }

    /**
     * 요청 ID에 대한 URL 파라미터 리스트를 제공 (현재는 항상 빈 리스트)
     *
     * @param reqId : 요청 아이디
     * @param extras : 요청 데이터
     * @return : 파라미터 리스트
     */
    public static List<BasicNameValuePair> getParams(int reqId, Bundle extras) {

        // A new list is made on every call, so a caller can add to it without affecting other
        // calls.
        List<BasicNameValuePair> params = new ArrayList<>();

        AppLog.log("params : " + params.toString());
        return params;
    }

}
