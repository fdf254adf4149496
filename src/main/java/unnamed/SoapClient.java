/*
 * call wraps the body in a SOAP 1.1 envelope and sends it as one fixed-length POST. It reads the
 * whole answer as UTF-8 text and disconnects in every case.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls the SSO web service: POSTs the body in a SOAP envelope and returns the answer's text.
 */
public class SoapClient {

    /**
     * @param timeout seconds to wait for the connection and for the answer
     */
    public static String call(String body, String action, String url, int timeout) throws Exception {
        // body goes in as it is, so it must already be well-formed XML with its text escaped.
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
        byte[] request = envelope.getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Seconds become milliseconds. A timeout of 0 means there is no limit.
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", action);
            // Uses the byte length, not the character count, because UTF-8 can take several bytes
            // for one character.
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            // getInputStream throws IOException on an HTTP error status, so an answer sent with
            // status 500 comes back as an exception, not as text.
            try (InputStream in = connection.getInputStream()) {
                return FileStore.readText(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
