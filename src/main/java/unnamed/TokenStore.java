/*
 * Persists a login session to the single file nssotoken.dat under appDataDir/appId/ and reads it
 * back into SessionData. The three writers build the same record,
 * OfflineToken=…;LiveToken=…;UserInfo=…;CryptoInfo=…;CredHash=…. Each user-info value is encrypted
 * on its own, and the whole string is encrypted again with the config crypto type before FileStore
 * writes it. loadToken reverses this: it decrypts, splits on ';', splits each item at its first
 * '=', and rebuilds the TokenCipher objects and the user-info map. persistToken relies on
 * loadToken to keep the stored offline token and credential hash, so key names and separators must
 * match on both sides.
 */
package unnamed;

import java.util.HashMap;

public class TokenStore extends SsoLoginActivity {
    /**
     * These names and separators are static but not final, so changing one at runtime changes both
     * the written format and how loadToken parses files already on disk.
     */
    public static String tokenFileName = "nssotoken.dat";
    public static String offlineTokenKey = "OfflineToken";
    public static String liveTokenKey = "LiveToken";
    public static String userInfoKey = "UserInfo";
    public static String cryptoInfoKey = "CryptoInfo";
    public static String credHashKey = "CredHash";
    /**
     * Values put into the record must not contain these separators, because loadToken splits on
     * them without any unescaping.
     */
    public static String itemSeparator = ";";
    public static String keyValueSeparator = "=";
    public static String valueSeparator = ",";

    /**
     * Writes a fresh record after a login. res must be a NoErrorResult or the cast throws
     * ClassCastException, and both token fields take the same result token value.
     */
    public static void saveCredentials(LogonResult res, String userId, String password, String appDataDir) {
        SsoConfig config = SsoConfig.getInstance();
        String tokenDir = appDataDir + "/" + config.getAppId() + "/";

        // Joins tokenEncType, tokenEncKey and hashType with ',' so that loadToken can restore them
        // into the session as val[0], val[1] and val[2].
        String cryptoInfo = config.getTokenEncType() + valueSeparator + config.getTokenEncKey() + valueSeparator + config.getHashType();

        NoErrorResult result = (NoErrorResult) res;
        String offlineToken = result.getToken().getValue();
        String liveToken = result.getToken().getValue();
        String userInfo = "";

        CryptoUtil util = CryptoUtil.getInstance();
        // Builds key=encryptedValue pairs joined by ',' in keySet order, e.g. {name: A, role: B}
        // gives name=E(A),role=E(B). The substring drops the trailing comma, and an empty map
        // leaves the field empty.
        if (!result.getUserInfo().isEmpty()){
            Object[] keys = result.getUserInfo().keySet().toArray();
            for (int i = 0; i < keys.length; i++)
                userInfo += keys[i] + keyValueSeparator + util.encrypt(config.getTokenEncType(), config.getTokenEncKey(), result.getUserInfo().get(keys[i])) + valueSeparator;
            userInfo = userInfo.substring(0, userInfo.length() - 1);
        }

        // the credential hash is taken over user id and password
        String hash = util.encrypt(config.getHashType(), "", userId + password);

        String tokenStr = offlineTokenKey + keyValueSeparator + offlineToken + itemSeparator +
                liveTokenKey + keyValueSeparator + liveToken + itemSeparator +
                userInfoKey + keyValueSeparator + userInfo + itemSeparator +
                cryptoInfoKey + keyValueSeparator + cryptoInfo + itemSeparator +
                credHashKey + keyValueSeparator + hash;

        // The whole record is encrypted with the config crypto type and key, so loadToken must
        // decrypt it with the same config before parsing.
        tokenStr = util.encrypt(config.getCryptoType(), config.getCryptoKey(), tokenStr);
        FileStore.writeFile(tokenDir, tokenFileName, tokenStr);
    }

    /**
     * Rewrites the file after a token refresh. If a stored file loads, its offline token and
     * credential hash are kept, and only the live token and user info come from res. Without one,
     * the result token also becomes the offline token and the hash stays empty.
     */
    public static void persistToken(LogonResult res, String appDataDir) {
        SsoConfig config = SsoConfig.getInstance();

        String offlineToken = "";
        String liveToken = "";
        String userInfo = "";
        String cryptoInfo = "";
        String hash = "";

        // loadToken returns null for a missing, empty or unparseable file, which selects the else
        // branch below.
        SessionData session = loadToken(appDataDir);

        NoErrorResult result = (NoErrorResult) res;

        if (session != null) {
            offlineToken = session.getOfflineToken().getValue();
            hash = session.getCredHash();
        } else
            offlineToken = result.getToken().getValue();

        liveToken = result.getToken().getValue();

        // CryptoInfo always comes from the current config, not from the loaded session, so a
        // config change takes effect on the next write.
        cryptoInfo = config.getTokenEncType() + valueSeparator + config.getTokenEncKey() + valueSeparator + config.getHashType();

        Object[] keys;
        CryptoUtil util = CryptoUtil.getInstance();
        if (!result.getUserInfo().isEmpty()){
            keys = result.getUserInfo().keySet().toArray();
            for (int i = 0; i < keys.length; i++)
                userInfo += keys[i] + keyValueSeparator + util.encrypt(config.getTokenEncType(), config.getTokenEncKey(), result.getUserInfo().get(keys[i])) + valueSeparator;
            userInfo = userInfo.substring(0, userInfo.length() - 1);
        }

        String tokenStr = offlineTokenKey + keyValueSeparator + offlineToken + itemSeparator +
                liveTokenKey + keyValueSeparator + liveToken + itemSeparator +
                userInfoKey + keyValueSeparator + userInfo + itemSeparator +
                cryptoInfoKey + keyValueSeparator + cryptoInfo + itemSeparator +
                credHashKey + keyValueSeparator + hash;

        tokenStr = util.encrypt(config.getCryptoType(), config.getCryptoKey(), tokenStr);

        String tokenDir = appDataDir + "/" + config.getAppId() + "/";
        FileStore.writeFile(tokenDir, tokenFileName, tokenStr);
    }

    /**
     * Serialises an existing SessionData as it is. Unlike the other writers, it accepts a null
     * user-info map, and it turns any failure, including a null live token, into SsoException with
     * FailedToSaveToken.
     */
    public static void writeToken(SessionData session, String appDataDir) {
        try {
            SsoConfig config = SsoConfig.getInstance();
            String tokenDir = appDataDir + "/" + config.getAppId() + "/";

            String cryptoInfo = config.getTokenEncType() + valueSeparator + config.getTokenEncKey() + valueSeparator + config.getHashType();
            String offlineToken = session.getOfflineToken().getValue();
            String liveToken = session.getLiveToken().getValue();
            String userInfo = "";

            CryptoUtil util = CryptoUtil.getInstance();
            if (session.getUserInfo() != null && !session.getUserInfo().isEmpty()) {
                Object[] keys = session.getUserInfo().keySet().toArray();
                for (int i = 0; i < keys.length; i++)
                    userInfo += keys[i] + keyValueSeparator + util.encrypt(config.getTokenEncType(), config.getTokenEncKey(), session.getUserInfo().get(keys[i])) + valueSeparator;
                userInfo = userInfo.substring(0, userInfo.length() - 1);
            }

            String tokenStr = offlineTokenKey + keyValueSeparator + offlineToken + itemSeparator +
                    liveTokenKey + keyValueSeparator + liveToken + itemSeparator +
                    userInfoKey + keyValueSeparator + userInfo + itemSeparator +
                    cryptoInfoKey + keyValueSeparator + cryptoInfo + itemSeparator +
                    credHashKey + keyValueSeparator + session.getCredHash();

            tokenStr = util.encrypt(config.getCryptoType(), config.getCryptoKey(), tokenStr);
            FileStore.writeFile(tokenDir, tokenFileName, tokenStr);
        }
        catch(Exception ex) {
            throw new SsoException(SsoErrorCode.FailedToSaveToken);
        }
    }

    /**
     * Returns null when the file is absent or empty, when no offline token was stored, or when any
     * step throws, since the catch swallows every exception.
     */
    public static SessionData loadToken(String appDataDir) {
        try {
            SessionData session = null;
            SsoConfig config = SsoConfig.getInstance();

            String tokenDir = appDataDir + "/" + config.getAppId() + "/";
            String tokenStr = FileStore.readFile(tokenDir, tokenFileName);

            if (tokenStr == null || tokenStr.equalsIgnoreCase("")) return session;

            CryptoUtil util = CryptoUtil.getInstance();
            tokenStr = util.decrypt(config.getCryptoType(), config.getCryptoKey(), tokenStr);
            // A limit of 0 drops trailing empty strings. An item with no '=' gives indexOf -1, so
            // substring throws and the catch turns the whole load into null.
            String[] parsedTokenStr = tokenStr.split(itemSeparator, 0);

            session = new SessionData();

            String offlineToken = "", liveToken = "", userInfo = "";
            for (int i =0; i < parsedTokenStr.length; i++) {
                int idx = parsedTokenStr[i].indexOf(keyValueSeparator);
                String key = parsedTokenStr[i].substring(0, idx);
                String value = parsedTokenStr[i].substring(idx + 1);

                if (key == offlineTokenKey || key.equalsIgnoreCase(offlineTokenKey))
                    offlineToken = value;

                else if (key == liveTokenKey || key.equalsIgnoreCase(liveTokenKey))
                    liveToken = value;

                else if (key == userInfoKey || key.equalsIgnoreCase(userInfoKey))
                    userInfo = value;

                else if (key == cryptoInfoKey || key.equalsIgnoreCase(cryptoInfoKey)) {
                    // Expects three comma-separated parts; with fewer, val[2] throws and the load
                    // returns null.
                    String[] val = value.split(valueSeparator, 0);
                    session.setTokenEncType(config.parseCipherType(val[0]));
                    session.setTokenEncKey(val[1]);
                    session.setHashType(config.parseCipherType(val[2]));
                }

                else if (key == credHashKey || key.equalsIgnoreCase(credHashKey))
                    session.setCredHash(value);
            }

            // The ciphers are built only after the loop, so item order in the file does not
            // matter, but they use the enc type and key that were read from CryptoInfo.
            TokenCipher offlineTokenCipher = new TokenCipher();
            if (!offlineToken.equalsIgnoreCase("") && offlineToken != null) {
                offlineTokenCipher.init(offlineToken, session.getTokenEncType(), session.getTokenEncKey());
                session.setOfflineToken(offlineTokenCipher);

                if (!liveToken.equalsIgnoreCase("") || liveToken == null) {
                    TokenCipher liveTokenCipher = new TokenCipher();
                    liveTokenCipher.init(liveToken, session.getTokenEncType(), session.getTokenEncKey());
                    session.setLiveToken(liveTokenCipher);
                }
                if (!userInfo.equalsIgnoreCase("") || userInfo == null) {
                    // Reverses the writers' user-info encoding: each k=E(v) item is split at its
                    // first '=' and its value is decrypted with the session's token enc type and
                    // key.
                    String[] userInfoSplit = userInfo.split(valueSeparator, 0);
                    HashMap<String, String> userInfoMap = new HashMap<String, String>();
                    for (int i = 0; i < userInfoSplit.length; i++) {
                        int idx = userInfoSplit[i].indexOf(keyValueSeparator);
                        String k = userInfoSplit[i].substring(0, idx);
                        String v = userInfoSplit[i].substring(idx + 1);

                        userInfoMap.put(k, util.decrypt(session.getTokenEncType(), session.getTokenEncKey(), v));
                    }
                    session.setUserInfo(userInfoMap);
                }
            } else
                return null;

            return session;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes the file the writers create; afterwards loadToken returns null, and persistToken
     * falls back to the result token.
     */
    public static void deleteToken(String appDataDir) {
        SsoConfig config = SsoConfig.getInstance();

        String tokenDir = appDataDir + "/" + config.getAppId() + "/";
        FileStore.deleteFile(tokenDir, tokenFileName);
    }
}
