/*
 * Parses a successful answer. After LogonResult.parse fills the common fields, it reads the first
 * Token element into a TokenCipher, using the SsoConfig token type and key, and copies each
 * UserInfo element's name and value into userInfo.
 */
package unnamed;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A successful logon or session check: the service's token
 * ({@code <Token>..</Token>}) and the user's information
 * ({@code <UserInfo name=".." value=".."/>}).
 */
public class NoErrorResult extends LogonResult {
    public TokenCipher token;
    public HashMap<String, String> userInfo = new HashMap<>();

    @Override
    public void parse(String xml) {
        super.parse(xml);
        // Parses the text a second time, because the base class keeps no reference to the parsed
        // root.
        Element root = parseRoot(xml);
        NodeList tokens = root.getElementsByTagName("Token");
        // Without a Token element, token stays null.
        if (tokens.getLength() > 0) {
            SsoConfig conf = SsoConfig.getInstance();
            token = new TokenCipher();
            token.init(tokens.item(0).getTextContent(), conf.getTokenEncType(), conf.getTokenEncKey());
        }
        NodeList infos = root.getElementsByTagName("UserInfo");
        for (int i = 0; i < infos.getLength(); i++) {
            Element info = (Element) infos.item(i);
            // A repeated name keeps the last value. A missing attribute becomes "" as the key or
            // the value.
            userInfo.put(info.getAttribute("name"), info.getAttribute("value"));
        }
    }

    public TokenCipher getToken() {
        return token;
    }

    public void setToken(TokenCipher token) {
        this.token = token;
    }

    public HashMap<String, String> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(HashMap<String, String> userInfo) {
        this.userInfo = userInfo;
    }
}
