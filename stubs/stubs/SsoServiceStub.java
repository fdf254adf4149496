/*
 * Stand-in, not the real thing: a plain SSO sign-in service for the SSO client in package unnamed.
 * It answers the SOAP calls the client makes (RequestSSOPolicy, LogonUser,
 * LogonUserFromWebAppToken, CheckLogon, UpdateToken, LogoffUser) from a small accounts file,
 * keeping one session per device id. Request fields arrive encrypted with the transport cipher of
 * nssoconfig.dat and answers go back the same way; tokens are encrypted with the policy's token
 * type and key and carry "uid|issued|checked".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unnamed.CipherType;
import unnamed.CryptoUtil;
import unnamed.ResultCode;
import unnamed.SsoConfig;

public class SsoServiceStub implements HttpHandler {
    public static final String[] USER_INFO = {"uid", "name", "default", "camcd", "caukd", "caunm"};

    public final CipherType cryptoType;
    public final String cryptoKey;
    public volatile String appId;
    public final String providerDomain;
    public volatile String policyXml;
    public final CipherType tokenType;
    public final String tokenKey;
    /** uid -> uid, password, web-app token, name, default, camcd, caukd, caunm */
    public final Map<String, String[]> accounts = new HashMap<>();
    /** device id -> [uid, token] */
    public final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** Added to this service's clock when it issues a token. */
    public volatile long clockOffsetMillis;

    public SsoServiceStub(Path settings, Path policy, Path accountsFile) throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(settings)) {
            p.load(in);
        }
        SsoConfig codes = SsoConfig.create();
        cryptoType = codes.parseCipherType(p.getProperty("cryptoType"));
        cryptoKey = p.getProperty("cryptoKey");
        appId = p.getProperty("appID");
        providerDomain = p.getProperty("providerDomain");
        policyXml = Files.readString(policy).trim();
        Element token = (Element) parse(policyXml).getElementsByTagName("Token").item(0);
        tokenType = codes.parseCipherType(token.getAttribute("encType"));
        tokenKey = token.getAttribute("encKey");
        for (String line : Files.readAllLines(accountsFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] a = line.split("\\|", -1);
            accounts.put(a[0], a);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        String op = "Unknown";
        try {
            Element body = (Element) parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getElementsByTagName("soap:Body").item(0);
            Element request = firstElement(body);
            op = request.getTagName();
            Map<String, String> f = new HashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) f.put(n.getNodeName(), crypto().decrypt(cryptoType, cryptoKey, n.getTextContent()));
            }
            answer = answer(op, f);
        } catch (Exception e) {
            answer = crypto().encrypt(cryptoType, cryptoKey, error(ResultCode.InvalidRequest, "bad request: " + e));
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + op + "Response><" + op + "Result>" + answer + "</" + op + "Result></" + op
                + "Response></soap:Body></soap:Envelope>";
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        PortalStub.send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8));
    }

    String answer(String op, Map<String, String> f) {
        if (op.equals("RequestSSOPolicy")) {
            if (!appId.equals(f.get("appID")) || !providerDomain.equals(f.get("ssoProvider"))) return "F|" + ResultCode.InvalidRequest;
            return "T|" + crypto().encrypt(cryptoType, cryptoKey, policyXml);
        }
        String device = f.get("deviceID");
        String[] session = device == null ? null : sessions.get(device);
        String result;
        switch (op) {
            case "LogonUser": {
                String[] account = accounts.get(f.get("userID"));
                if (account == null) result = error(ResultCode.UserNotFound, "unknown user");
                else if (!account[1].equals(f.get("pwd"))) result = error(ResultCode.InvalidPassword, "wrong password");
                else result = logon(device, account);
                break;
            }
            case "LogonUserFromWebAppToken": {
                String[] account = null;
                for (String[] a : accounts.values()) {
                    if (!a[2].isEmpty() && a[2].equals(f.get("webAppToken"))) account = a;
                }
                result = account == null ? error(ResultCode.InvalidWebAppToken, "unknown web-app token") : logon(device, account);
                break;
            }
            case "CheckLogon":
                result = session == null ? error(ResultCode.NoLogonSession, "no session") : success(session);
                break;
            case "UpdateToken":
                result = session == null || !session[0].equals(tokenUser(f.get("token")))
                        ? error(ResultCode.NoLogonSession, "no session") : success(session);
                break;
            case "LogoffUser":
                result = session == null ? error(ResultCode.NoLogonSession, "no session") : success(sessions.remove(device));
                break;
            default:
                result = error(ResultCode.InvalidRequest, "unknown request " + op);
        }
        return crypto().encrypt(cryptoType, cryptoKey, result);
    }

    String logon(String device, String[] account) {
        long now = System.currentTimeMillis() + clockOffsetMillis;
        String[] session = {account[0], crypto().encrypt(tokenType, tokenKey, account[0] + "|" + now + "|" + now)};
        sessions.put(device, session);
        return success(session);
    }

    String success(String[] session) {
        String[] account = accounts.get(session[0]);
        StringBuilder sb = new StringBuilder("<AuthResult statusCode=\"T\" serverErrorCode=\"" + ResultCode.NoError + "\"><Token>")
                .append(session[1]).append("</Token>");
        for (int i = 0; i < USER_INFO.length; i++) {
            sb.append("<UserInfo name=\"").append(USER_INFO[i]).append("\" value=\"")
                    .append(i == 0 ? account[0] : account[i + 2]).append("\"/>");
        }
        return sb.append("</AuthResult>").toString();
    }

    String tokenUser(String token) {
        try {
            return crypto().decrypt(tokenType, tokenKey, token).split("\\|")[0];
        } catch (Exception e) {
            return null;
        }
    }

    static String error(ResultCode code, String message) {
        return "<AuthResult statusCode=\"F\" serverErrorCode=\"" + code + "\"><Message>" + message + "</Message></AuthResult>";
    }

    static Element parse(String xml) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static Element firstElement(Element parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) return (Element) children.item(i);
        }
        throw new IllegalArgumentException("empty body");
    }

    static CryptoUtil crypto() {
        return CryptoUtil.getInstance();
    }
}
