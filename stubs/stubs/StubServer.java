/*
 * Stand-in, not the real thing: one local HTTP server that plays the servers the app talks to,
 * the portal (PortalStub) and the SSO sign-in service (SsoServiceStub). It listens on 127.0.0.1
 * and becomes the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the host names in the code
 * and in nssoconfig.dat stay as written; requests are routed by path.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;

public class StubServer {
    public static final String SSO_PATH = "/nsso/AppService.asmx";

    public final HttpServer server;
    public final PortalStub portal;
    public final SsoServiceStub sso;

    public StubServer(PortalStub portal, SsoServiceStub sso) throws IOException {
        this.portal = portal;
        this.sso = sso;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PortalStub.VERSION_PATH, portal);
        server.createContext(PortalStub.DOWNLOAD_PATH, portal);
        server.createContext(PortalStub.OTHFN_PATH, portal);
        server.createContext(SSO_PATH, sso);
    }

    /** Starts the portal (version ver, flag) and the SSO service with the files under stubs/data. */
    public static StubServer start(String ver, String flag) throws IOException {
        Path data = Path.of("stubs", "data");
        StubServer stubs = new StubServer(new PortalStub(ver, flag, data.resolve("files")),
                new SsoServiceStub(data.resolve("sso-service.properties"), data.resolve("sso-policy.xml"),
                        data.resolve("sso-accounts.txt")));
        stubs.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stubs.server.getAddress().getPort()));
        return stubs;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
