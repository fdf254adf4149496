/*
 * Downloads one file handed over from a WebView through the system DownloadManager, then returns
 * to the main web screen. onCreate reads the file details from intent extras and enqueues a
 * request that carries the WebView's cookies and user agent, showing a spinner meanwhile. A
 * receiver registered in onResume and removed in onPause waits for the download-complete
 * broadcast. It then hides the spinner and reopens WebViewMainActivity with the saved MAIN_URL.
 */
package kr.co.melvinix.cau.attendance.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.Toast;

import kr.co.melvinix.cau.attendance.R;

public class DownLoadActivity  extends Activity {
    public String url;
    public String userAgent;
    public String contentDisposition;
    public String mimeType;
    public String contentLength;
    public String mainUrl;

    public ProgressDialog progressDialog;

    //다운로드 완료후 브로드캐스트 리시버
    public BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProgress(false);

            Intent it = new Intent(DownLoadActivity.this, WebViewMainActivity.class);
            it.putExtra("MAIN_URL",mainUrl);
            // With CLEAR_TOP, an existing WebViewMainActivity in the task is brought forward and
            // activities above it, including this one, are removed.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);

            //상태바 메시지를 클릭하지 않고 브로드캐스트로 다운로드 완료 토스트 표시
            Toast.makeText(context, "다운로드 완료했습니다.", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields are ready for startDownload; the
        // keys must match the sender's spelling exactly, including "URER_AGENT", and all fields
        // stay null when the intent has no extras.
        loadExtras();
        super.onCreate(savedInstanceState);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //SDK 26일때만 background grey 적용
        if(Build.VERSION.SDK_INT!=26) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }else{
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        }
        setContentView(R.layout.activity_download);

        startDownload(url,userAgent,contentDisposition,mimeType);
    }

    @Override
    public void onPause() {
        super.onPause();
        //브로드캐스트 리시버 해체. 리시버 등록에 대한 메서드가 호출될 때 일반적으로 해제를 해줌
        unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        //다운로드 완료하면 날라오는 액션 등록
        IntentFilter   filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Pairs with the unregister in onPause, so the receiver is active only while this activity
        // is resumed.
        registerReceiver(downloadCompleteReceiver, filter);
    }


    /**
     * 번들 데이터 설정
     */
    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("URL");
            userAgent  = extras.getString("URER_AGENT");
            contentDisposition  = extras.getString("CONTENT_DISPOSITION");
            mimeType =  extras.getString("MIME_TYPE");
            contentLength  = extras.getString("CONTENT_LENGTH");
            mainUrl  = extras.getString("MAIN_URL");
        }
    }


    /**
     * 다운로드 처리
     *
     * @param url 파일 URL
     * @param userAgent User-Agent
     * @param contentDisposition Content-Disposition
     * @param mimeType MIME 타입
     */
    private void startDownload(String url
            , String userAgent
            , String contentDisposition
            , String mimeType)  {

        showProgress(true);

        // 웹뷰의 쿠키정보 취득
        CookieManager cookiemanager = CookieManager.getInstance();
        // Copies the WebView's cookies for this URL into the request header so the server sees the
        // same logged-in session the page used.
        String cookie = cookiemanager.getCookie(url);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.addRequestHeader("cookie", cookie);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Downloading file...");
        // guessFileName takes the name from Content-Disposition if present, otherwise from the URL
        // path, using the MIME type to choose an extension; the same name is used for the
        // notification title and the file in the public Downloads folder.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));

        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // The returned download id is discarded; the transfer runs in the system service
        // independently of this activity.
        dm.enqueue(request);
        Toast.makeText(this, "다운로드 중입니다.", Toast.LENGTH_SHORT).show();
    }


    private void showProgress(boolean visible) {
        if(visible){
            // The dialog is created and shown only while the field is null; once it exists, later
            // calls with true do nothing, even after it has been dismissed.
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
        }else if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }


}
