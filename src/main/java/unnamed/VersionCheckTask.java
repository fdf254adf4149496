/*
 * Runs one HTTP GET off the main thread and posts the response text to a Handler. The constructor
 * fixes the request id, the parameter bundle and the target handler. doInBackground asks ApiConfig
 * for the URL and parameters of that id, then reads the whole body. onPostExecute runs on the main
 * thread and posts the body with reqId as the message's what field. Every failure becomes an empty
 * string instead of an exception, so the handler receives exactly one message either way.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.message.BasicNameValuePair;

/**
 * GETs ApiConfig's URL for the request and hands the body to the handler as message reqId.
 * With no answer the body is empty, and the caller goes on as it does for a bad answer.
 */
public class VersionCheckTask extends AsyncTask<String, Void, String> {
    public final int reqId;
    public final Bundle extras;
    public final Handler handler;

    public VersionCheckTask(int reqId, Bundle extras, Handler handler) {
        this.reqId = reqId;
        this.extras = extras;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            StringBuilder url = new StringBuilder(ApiConfig.getUrl(reqId));
            // The first pair opens the query with '?' and every later pair adds '&'. Pairs a=1,
            // b=2 give url?a=1&b=2, and with no pairs the URL is left as ApiConfig returned it.
            char separator = '?';
            for (BasicNameValuePair pair : ApiConfig.getParams(reqId, extras)) {
                url.append(separator).append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                separator = '&';
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // ApiConfig.timeout is taken as seconds; for example, 10 becomes 10000 ms for both the
            // connect and the read limit.
            connection.setConnectTimeout(ApiConfig.timeout * 1000);
            connection.setReadTimeout(ApiConfig.timeout * 1000);
            try (InputStream in = connection.getInputStream()) {
                return FileStore.readText(in);
            } finally {
                // Runs after the stream is closed, whether the read succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            AppLog.logWarn("version check failed : " + e);
            // Covers encoding, connection and read errors, and the IOException HttpURLConnection
            // throws for error statuses.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String body) {
        // obtainMessage(what, obj) carries the body as the message object, so the handler must
        // switch on reqId to know which request answered.
        handler.obtainMessage(reqId, body).sendToTarget();
    }
}
