/*
 * A plain holder with getters and setters. getToken prefers the live token, and updateTime
 * refreshes that token's check time. The token cipher type and key are kept beside the tokens so
 * all of them are stored together.
 */
package unnamed;

import java.util.HashMap;

/**
 * What the token file holds: the offline and live tokens, the user's information, how the token
 * is encrypted and the hash of the credentials.
 */
public class SessionData {
    public TokenCipher offlineToken;
    public TokenCipher liveToken;
    public HashMap<String, String> userInfo = new HashMap<>();
    public CipherType tokenEncType;
    public String tokenEncKey;
    public CipherType hashType;
    /**
     * It is "" rather than null until set.
     */
    public String credHash = "";

    /** The live token, else the offline one. */
    public TokenCipher getToken() {
        // Null only when neither token is set.
        return liveToken != null ? liveToken : offlineToken;
    }

    /** The session was just checked with the service. */
    public void updateTime() {
        // Needs a token, because with both null this throws NullPointerException. It also rewrites
        // that token's encrypted value.
        getToken().touch();
    }

    public TokenCipher getOfflineToken() {
        return offlineToken;
    }

    public void setOfflineToken(TokenCipher offlineToken) {
        this.offlineToken = offlineToken;
    }

    public TokenCipher getLiveToken() {
        return liveToken;
    }

    public void setLiveToken(TokenCipher liveToken) {
        this.liveToken = liveToken;
    }

    public HashMap<String, String> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(HashMap<String, String> userInfo) {
        this.userInfo = userInfo;
    }

    public CipherType getTokenEncType() {
        return tokenEncType;
    }

    public void setTokenEncType(CipherType tokenEncType) {
        this.tokenEncType = tokenEncType;
    }

    public String getTokenEncKey() {
        return tokenEncKey;
    }

    public void setTokenEncKey(String tokenEncKey) {
        this.tokenEncKey = tokenEncKey;
    }

    public CipherType getHashType() {
        return hashType;
    }

    public void setHashType(CipherType hashType) {
        this.hashType = hashType;
    }

    public String getCredHash() {
        return credHash;
    }

    public void setCredHash(String credHash) {
        this.credHash = credHash;
    }
}
