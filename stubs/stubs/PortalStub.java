/*
 * Stand-in, not the real thing: the attendance portal's back end as the app uses it. The version
 * check answers the version and flag it was started with; the download links serve a file from a
 * folder, named by the link's "file" query parameter, else 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class PortalStub implements HttpHandler {
    public static final String VERSION_PATH = "/api/model/Mobile_CheckVer";
    public static final String DOWNLOAD_PATH = "/fileDownload";
    public static final String OTHFN_PATH = "/common_function/othfn.asp";

    public String ver;
    public String flag;
    public final Path files;

    public PortalStub(String ver, String flag, Path files) {
        this.ver = ver;
        this.flag = flag;
        this.files = files;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(VERSION_PATH)) {
            send(exchange, 200, ("{\"result\":\"0\",\"data\":{\"ver\":\"" + ver + "\",\"flag\":\"" + flag + "\"}}")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = queryParameter(exchange.getRequestURI().getRawQuery(), "file");
        Path file = name == null ? null : files.resolve(name).normalize();
        if (file == null || !file.startsWith(files) || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    static String queryParameter(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
