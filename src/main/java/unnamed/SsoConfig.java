/*
 * Holds the app's single-sign-on settings and loads them in two stages. fetchPolicy first decrypts
 * a bundled config asset with the built-in default cipher and key. From it come the app ID,
 * provider domain, service URL, and the cipher and key used for policy traffic; it then loads or
 * creates an encrypted device ID. It next tries the policy file cached under basePath/appId, and
 * otherwise sends a SOAP RequestSSOPolicy call, decrypts the answer, applies it through
 * parseConfig and caches it. The one shared instance is built by initialize or getInstance and
 * dropped again if that first load throws.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SsoConfig extends SsoLoginActivity{

    //SSO LogonOption
    public enum LogonOption {
        /**
         * Each constant carries the code that parseConfig matches in the DuplicatedLogonCheck
         * option attribute, and toString returns that code instead of the constant name.
         */
        UnusedSession("1000"),
        FirstPriority("1001"),
        LastPriority("1002");

        public final String value;

        LogonOption(String s) {
            value = s;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    //SSO 정책파일 처리 관련 기본 변수
    public String trueValue = "T";
    /**
     * isSuccessStatus compares against trueValue ignoring case, and fetchPolicy treats a policy
     * reply whose first character equals falseValue as a failure.
     */
    public String falseValue = "F";
    public String delimiter = "|";

    /**
     * The encrypted policy is cached under this name in basePath/appId/, written after each
     * successful network fetch and read back by restorePolicy.
     */
    public String policyFileName = "nssopolicy.dat";
    public String deviceIdFileName = "deviceid.dat";
    /**
     * This cipher and defaultKey decrypt the bundled config asset and encrypt or decrypt the
     * device ID file; everything else uses cryptoType and cryptoKey read from that asset.
     */
    public CipherType defaultCryptoType = CipherType.TDES;
    public String defaultKey = "CONFIG_KEY_PLACEHOLDER";

    public ArrayList<String> userIdList = new ArrayList<>();
    public String appId;
    public String revision;
    public String basePath;
    public String providerDomain;

    /**
     * Cleared and refilled, in document order, with the name attribute of every UserInfo element
     * each time parseConfig gets that far.
     */
    public ArrayList<String> userInfos = new ArrayList<>();
    public String userInfoName;
    public CipherType userInfoEncType;
    public String userInfoEncKey;

    public String tokenName;
    public CipherType tokenEncType;
    public String tokenEncKey;

    /**
     * Any option code other than the UnusedSession or FirstPriority codes, including a missing
     * attribute, yields LastPriority.
     */
    public LogonOption logonOption;

    public boolean duplicatedLogonCheck;
    public int checkTimeOut;

    public int tokenTimeOut;
    public boolean tokenExpireEnabled;

    public boolean usingOffline;

    public int offlineTokenTimeOut;
    public boolean usingAcl;
    public boolean usingSso;


    //NSSO 정보
    public CipherType cryptoType;
    public CipherType hashType;
    public String appServiceUrl;
    public boolean usingSsl;
    public String cryptoKey;
    public int timeOut;
    public int idleTimeOut;

    //단말 정보
    public String deviceId;

    /**
     * fetchPolicy reads this through getInstance() when a policy request fails, to choose between
     * NetworkOffLine and SSOLIveCheckFail.
     */
    public Context context;

    //Modes
    public int modeNone = 0;
    public int modeFirst = 1;
    public int modeSecond = 2;
    public int modeThird = 3;

    /**
     * Assigned by getInstance or initialize before the first policy load, and reset to null by
     * fetchPolicyOrReset if that load throws.
     */
    public static SsoConfig instance = null;

    // Singleton Pattern
    public static SsoConfig create(){
        return new SsoConfig();
    }

    /**
     * Creates and loads the instance on first call without setting context or basePath, so those
     * stay null unless initialize ran first. Later calls return the existing object without
     * reloading.
     */
    @SneakyThrows
    public static SsoConfig getInstance() {
        if (instance == null){
            instance = SsoConfig.create();
            instance.fetchPolicyOrReset();
        }
        return instance;
    }

    /**
     * A false result sends fetchPolicy on to the network request. True means the cached file was
     * decrypted and applied through parseConfig. Any decrypt or parse failure, including a
     * provider or app ID mismatch from parseConfig, becomes DecryptError; errors outside that
     * block, such as from FileStore.readFile, become FailedToSaveToken.
     */
    private boolean restorePolicy() throws SsoException {
        String policyDir = basePath + "/" + getAppId() + "/";
        try{
            String content = FileStore.readFile(policyDir, policyFileName);
            if (content == "") return false;
            try {
                // cryptoType and cryptoKey must already hold the asset's values, which is why
                // fetchPolicy calls this only after parsing the config asset.
                String decryptedPolicy = CryptoUtil.getInstance().decrypt(cryptoType, cryptoKey, content);
                parseConfig(decryptedPolicy);
                return true;
            } catch (Exception e) {
                throw new SsoException(SsoErrorCode.DecryptError);
            }
        } catch (SsoException se) {
            throw se;
        } catch (Exception e) {
            throw new SsoException(SsoErrorCode.FailedToSaveToken);
        }
    }

    public int getOfflineTokenTimeOut() {
        return offlineTokenTimeOut;
    }

    public String getProviderDomain() {
        return providerDomain;
    }

    public int getTokenTimeOut() {
        return tokenTimeOut;
    }

    public boolean isUsingAcl() {
        return usingAcl;
    }

    public boolean isUsingOffline() {
        return usingOffline;
    }

    public Boolean isUsingSsl() {
        return usingSsl;
    }

    public boolean isTokenExpireEnabled() {
        return tokenExpireEnabled;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public boolean isDuplicatedLogonCheck() {
        return duplicatedLogonCheck;
    }

    public boolean isUsingSso() {
        return usingSso;
    }

    public void setContext(Context sc) {
        context = sc;
    }

    public void setIdleTimeOut(int itOut) {
        idleTimeOut = itOut;
    }

    public void setCryptoType(CipherType ct) {
        cryptoType = ct;
    }

    public void setHashType(CipherType ct) {
        hashType = ct;
    }

    public void setUsingSsl(boolean usl) {
        usingSsl = usl;
    }

    public void setUsingSso(boolean uso) {
        usingSso = uso;
    }

    public void setAppId(String aid) {
        appId = aid;
    }

    public void setAppServiceUrl(String url) {
        appServiceUrl = url;
    }

    public void setTokenEncKey(String key) {
        tokenEncKey = key;
    }

    public void setTokenName(String tn) {
        tokenName = tn;
    }

    public void setCryptoKey(String ck) {
        cryptoKey = ck;
    }

    public String getAppId() {
        return appId;
    }

    public void setBasePath(String bp) {
        basePath = bp;
    }

    public void setRevision(String rv) {
        revision = rv;
    }

    public void setDeviceId(String did) {
        deviceId = did;
    }

    public void setProviderDomain(String pd) {
        providerDomain = pd;
    }

    public ArrayList<String> getUserIdList() {
        return userIdList;
    }

    public CipherType getCryptoType() {
        return cryptoType;
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public CipherType getHashType() {
        return hashType;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getRevision() {
        return revision;
    }

    public Context getContext() {
        return context;
    }

    public String getSsoDeviceId() {
        return deviceId;
    }

    public LogonOption getLogonOption() {
        return logonOption;
    }

    public int getCheckTimeOut() {
        return checkTimeOut;
    }

    public int getIdleTimeOut() {
        return idleTimeOut;
    }

    /**
     * Applies a decrypted policy by reading the first SSOConfig, DuplicatedLogonCheck,
     * TokenExpire, AppConfig, Token and AppUserInfo elements and every UserInfo element. Fields
     * are assigned as read, so an error partway through leaves earlier fields updated. A missing
     * element, or an empty string reaching Integer.parseInt for a missing number, ends as
     * FailedToSSOPolicy; the two mismatch errors pass through unchanged.
     */
    private void parseConfig(String decryptedPolicy) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                    new InputSource(new StringReader(decryptedPolicy)));

            Element elm = (Element)doc.getElementsByTagName("SSOConfig").item(0);

            // The provider domain must match the one from the config asset, ignoring case, or
            // MismatchSSOProvider is thrown before any field changes.
            if (!elm.getAttribute("providerDomain").equalsIgnoreCase(getProviderDomain()))
                throw new SsoException(SsoErrorCode.MismatchSSOProvider);
            idleTimeOut = Integer.parseInt(elm.getAttribute("idleTimeOut"));

            revision = elm.getAttribute("revision");

            elm = (Element)doc.getElementsByTagName("DuplicatedLogonCheck").item(0);

            duplicatedLogonCheck = parseBoolean(elm.getAttribute("using"));

            if ("1000".equals(elm.getAttribute("option"))) {
                logonOption = LogonOption.UnusedSession;
            } else if ("1001".equals(elm.getAttribute("option"))) {
                logonOption = LogonOption.FirstPriority;
            } else {
                logonOption = LogonOption.LastPriority;
            }

            checkTimeOut = Integer.parseInt(elm.getAttribute("checkTimeOut"));

            elm = (Element)doc.getElementsByTagName("TokenExpire").item(0);
            tokenExpireEnabled = parseBoolean(elm.getAttribute("enabled"));
            tokenTimeOut = Integer.parseInt(elm.getAttribute("timeOut"));

            elm = (Element)doc.getElementsByTagName("AppConfig").item(0);
            usingOffline = parseBoolean(elm.getAttribute("usingOffLine"));
            offlineTokenTimeOut = Integer.parseInt(elm.getAttribute("offLineTokenTimeOut"));
            usingAcl = parseBoolean(elm.getAttribute("usingACL"));
            usingSso = parseBoolean(elm.getAttribute("usingSSO"));
            // This check runs after the four AppConfig values above are stored, so they change
            // even when MismatchAppID is thrown.
            if (!elm.getAttribute("appID").equalsIgnoreCase(getAppId()))
                throw new SsoException(SsoErrorCode.MismatchAppID);

            elm = (Element)doc.getElementsByTagName("Token").item(0);
            tokenName = elm.getAttribute("name");
            int encType = Integer.parseInt(elm.getAttribute("encType"));
            // Codes 1000 to 1011 each select one CipherType, for example 1003 gives AES128. Any
            // other number leaves tokenEncType as it was, which is null on a first load.
            switch (encType) {
                case 1000: tokenEncType = CipherType.Invalid; break;
                case 1001: tokenEncType = CipherType.DES; break;
                case 1002: tokenEncType = CipherType.TDES; break;
                case 1003: tokenEncType = CipherType.AES128; break;
                case 1004: tokenEncType = CipherType.AES192; break;
                case 1005: tokenEncType = CipherType.AES256; break;
                case 1006: tokenEncType = CipherType.SEED128; break;
                case 1007: tokenEncType = CipherType.MD5; break;
                case 1008: tokenEncType = CipherType.SHA256; break;
                case 1009: tokenEncType = CipherType.SHA384; break;
                case 1010: tokenEncType = CipherType.SHA512; break;
                case 1011: tokenEncType = CipherType.SHA1; break;
            }
            tokenEncKey = elm.getAttribute("encKey");

            elm = (Element)doc.getElementsByTagName("AppUserInfo").item(0);
            userInfoName = elm.getAttribute("name");
            encType = Integer.parseInt(elm.getAttribute("encType"));
            switch (encType) {
                case 1000: userInfoEncType = CipherType.Invalid; break;
                case 1001: userInfoEncType = CipherType.DES; break;
                case 1002: userInfoEncType = CipherType.TDES; break;
                case 1003: userInfoEncType = CipherType.AES128; break;
                case 1004: userInfoEncType = CipherType.AES192; break;
                case 1005: userInfoEncType = CipherType.AES256; break;
                case 1006: userInfoEncType = CipherType.SEED128; break;
                case 1007: userInfoEncType = CipherType.MD5; break;
                case 1008: userInfoEncType = CipherType.SHA256; break;
                case 1009: userInfoEncType = CipherType.SHA384; break;
                case 1010: userInfoEncType = CipherType.SHA512; break;
                case 1011: userInfoEncType = CipherType.SHA1; break;
            }
            userInfoEncKey = elm.getAttribute("encKey");

            NodeList nl = doc.getElementsByTagName("UserInfo");
            // Cleared first so a reload replaces the list rather than appending duplicates.
            userInfos.clear();
            for (int i = 0; i < nl.getLength(); i++) {
                elm = (Element) nl.item(i);
                userInfos.add(elm.getAttribute("name"));
            }
        } catch (SsoException se) {
            throw se;
        } catch (Exception e) {
            throw new SsoException(SsoErrorCode.FailedToSSOPolicy);
        }
    }

    public void setLogonOption(LogonOption lo){
        logonOption = lo;
    }

    public void setUsingAcl(boolean usingAcl) {
        this.usingAcl = usingAcl;
    }

    public void setDuplicatedLogonCheck(boolean duplicatedLogonCheck) {
        this.duplicatedLogonCheck = duplicatedLogonCheck;
    }

    public void setTokenTimeOut(int tokenTimeOut) {
        this.tokenTimeOut = tokenTimeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setUserInfoName(String uin) {
        userInfoName = uin;
    }

    public void setTokenExpireEnabled(boolean tokenExpireEnabled) {
        this.tokenExpireEnabled = tokenExpireEnabled;
    }

    public String getUserInfoEncKey() {
        return userInfoEncKey;
    }

    public CipherType getUserInfoEncType() {
        return userInfoEncType;
    }

    public String getUserInfoName() {
        return userInfoName;
    }

    public String getAppServiceUrl() {
        if (usingSsl) {
            return appServiceUrl.replace("http://", "https://");
        } else {
            return appServiceUrl;
        }
    }

    public CipherType getTokenEncType() {
        return tokenEncType;
    }

    public String getTokenEncKey() {
        return tokenEncKey;
    }

    public String getTokenName() {
        return tokenName;
    }

    public void setCheckTimeOut(int checkTimeOut) {
        this.checkTimeOut = checkTimeOut;
    }

    public void setTokenEncType(CipherType tokenEncType) {
        this.tokenEncType = tokenEncType;
    }

    public void setOfflineTokenTimeOut(int offlineTokenTimeOut) {
        this.offlineTokenTimeOut = offlineTokenTimeOut;
    }

    public void setUsingOffline(boolean usingOffline) {
        this.usingOffline = usingOffline;
    }

    public void setUserInfoEncKey(String userInfoEncKey) {
        this.userInfoEncKey = userInfoEncKey;
    }

    public void setUserInfoEncType(CipherType userInfoEncType) {
        this.userInfoEncType = userInfoEncType;
    }

    /**
     * Takes a cipher name or its numeric code, ignoring case, so "AES128" and "1003" both give
     * AES128. Anything unmatched, including "1002", "1000" or an empty string, falls through to
     * TDES, so unlike the encType switches in parseConfig this never yields Invalid.
     */
    public CipherType parseCipherType(String cryptoType) {
        CipherType ct = CipherType.Invalid;
        if (cryptoType.equalsIgnoreCase("DES") || cryptoType.equalsIgnoreCase("1001"))
            ct = CipherType.DES;
        else if (cryptoType.equalsIgnoreCase("SEED128") || cryptoType.equalsIgnoreCase("1006"))
            ct = CipherType.SEED128;
        else if (cryptoType.equalsIgnoreCase("AES128") || cryptoType.equalsIgnoreCase("1003"))
            ct = CipherType.AES128;
        else if (cryptoType.equalsIgnoreCase("AES192") || cryptoType.equalsIgnoreCase("1004"))
            ct = CipherType.AES192;
        else if (cryptoType.equalsIgnoreCase("AES256") || cryptoType.equalsIgnoreCase("1005"))
            ct = CipherType.AES256;
        else if (cryptoType.equalsIgnoreCase("MD5") || cryptoType.equalsIgnoreCase("1007"))
            ct = CipherType.MD5;
        else if (cryptoType.equalsIgnoreCase("SHA1") || cryptoType.equalsIgnoreCase("1011"))
            ct = CipherType.SHA1;
        else if (cryptoType.equalsIgnoreCase("SHA256") || cryptoType.equalsIgnoreCase("1008"))
            ct = CipherType.SHA256;
        else if (cryptoType.equalsIgnoreCase("SHA384") || cryptoType.equalsIgnoreCase("1009"))
            ct = CipherType.SHA384;
        else if (cryptoType.equalsIgnoreCase("SHA512") || cryptoType.equalsIgnoreCase("1010"))
            ct = CipherType.SHA512;
        else
            ct = CipherType.TDES;
        return ct;
    }

    /**
     * Matches trueValue ignoring case, so "t" counts as success; null gives false.
     */
    public boolean isSuccessStatus(String statusCode) {
        return trueValue.equalsIgnoreCase(statusCode);
    }

    /**
     * Only "true" in any letter case gives true; the empty string returned for a missing attribute
     * gives false.
     */
    public boolean parseBoolean(String usingString) {
        boolean bUsing = false;
        if (usingString.equalsIgnoreCase("true")) bUsing = true;
        return bUsing;
    }

    public void setUserIdList(ArrayList<String> userIdList) {
        this.userIdList = userIdList;
    }

    /**
     * Sets context and basePath on the new object before its first load, so the cached policy path
     * and the offline check use them. If an instance already exists, the arguments are ignored.
     */
    @SneakyThrows
    public static SsoConfig initialize(Context sc, String basePath) {
        if (instance == null) {
            instance = SsoConfig.create();
            instance.setContext(sc);
            instance.setBasePath(basePath);
            instance.fetchPolicyOrReset();
        }
        return instance;
    }

    // A policy that fails to load leaves no instance, so the next initialize starts afresh.
    private void fetchPolicyOrReset() {
        // The plain rethrow of Throwable compiles without a throws clause because the try block
        // calls only fetchPolicy, which declares no checked exceptions.
        try {
            fetchPolicy(true);
        } catch (Throwable t) {
            instance = null;
            throw t;
        }
    }

    /**
     * With useCachedPolicy true, a successfully restored cached policy ends the load before any
     * network call; false goes straight on to request the policy. Asset problems map to
     * MissingNSSOConfig or DecryptError, and request building maps to EncryptError.
     */
    @SneakyThrows
    public void fetchPolicy(boolean useCachedPolicy) {
        // readConfigAsset comes from SsoLoginActivity; a null result stops the load with
        // MissingNSSOConfig.
        String nssoConfigStr = super.readConfigAsset();
        if (nssoConfigStr == null) throw new SsoException(SsoErrorCode.MissingNSSOConfig);
        String decryptedNssoConfig;
        try {
            decryptedNssoConfig = CryptoUtil.getInstance().decrypt(defaultCryptoType, defaultKey, nssoConfigStr);
        } catch (Exception e) {
            throw new SsoException(SsoErrorCode.DecryptError);
        }
        Element elm;
        try {
            elm = (Element)DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                    new InputSource(new StringReader(decryptedNssoConfig))).getElementsByTagName("NSSOConfig").item(0);
            appId = elm.getAttribute("appID");
            // Only the exact lowercase "true" turns SSL on here, unlike parseBoolean, which
            // ignores case.
            if ("true".equals(elm.getAttribute("usingSSL"))) {
                usingSsl = true;
            } else {
                usingSsl = false;
            }

            // The first child node of NSSOConfig must itself be an element, so no whitespace or
            // text may come before it; otherwise the cast fails and the load ends with
            // DecryptError.
            elm = (Element)elm.getChildNodes().item(0);
            providerDomain = elm.getAttribute("providerDomain");
            appServiceUrl = elm.getAttribute("appServiceURL");
            timeOut = Integer.parseInt(elm.getAttribute("timeOut"));

            // The cipher settings sit in the first child of that element in turn, read by
            // position, not by tag name.
            elm = (Element)elm.getChildNodes().item(0);
            cryptoType = parseCipherType(elm.getAttribute("cryptoType"));
            cryptoKey = elm.getAttribute("cryptoKey");
            hashType = parseCipherType(elm.getAttribute("hashType"));

            // A non-empty device ID file at the external storage root is decrypted with the
            // default cipher and key. Otherwise a new key from FileStore.generateKey is stored
            // encrypted, so later loads reuse the same ID.
            String path = Environment.getExternalStorageDirectory().toString() + "/";
            deviceId = FileStore.readFile(path, deviceIdFileName);
            if (deviceId != null && !deviceId.equalsIgnoreCase("")) {
                deviceId = CryptoUtil.getInstance().decrypt(defaultCryptoType, defaultKey, deviceId);
            } else {
                deviceId = FileStore.generateKey();
                String encryptedDeviceID = CryptoUtil.getInstance().encrypt(defaultCryptoType, defaultKey, deviceId);
                FileStore.writeFile(path, deviceIdFileName, encryptedDeviceID);
            }
            // The cached policy is tried only after the device ID is settled; a true result skips
            // the network request.
            if (useCachedPolicy && restorePolicy()) return;
        } catch (SsoException se) {
            throw se;
        } catch (Exception e) {
            throw new SsoException(SsoErrorCode.DecryptError);
        }

        StringBuffer sb = new StringBuffer();
        try {
            sb.append("<RequestSSOPolicy xmlns='http://ws.sso.provider.example/'>")
                    .append("<appID>").append(CryptoUtil.getInstance().encrypt(cryptoType, cryptoKey, getAppId())).append("</appID>")
                    .append("<ssoProvider>").append(CryptoUtil.getInstance().encrypt(cryptoType, cryptoKey, getProviderDomain())).append("</ssoProvider>")
                    .append("</RequestSSOPolicy>");
        } catch (Exception e) {
            throw new SsoException(SsoErrorCode.EncryptError);
        }

        try {
            // When reached from initialize or getInstance, instance already points at this object,
            // so this object's URL and timeOut are used.
            String response = SoapClient.call(sb.toString(), "RequestSSOPolicy", getInstance().getAppServiceUrl(), getTimeOut());
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(response)));
            Element rootElm = (Element)doc.getElementsByTagName("RequestSSOPolicyResult").item(0);
            // On failure, characters 2 to 7 are the six-character result code; on success,
            // everything from index 2 on is the encrypted policy. A failure reply shorter than
            // eight characters throws StringIndexOutOfBoundsException, which the general catch
            // reports as NetworkOffLine or SSOLIveCheckFail.
            String policyCode = rootElm.getChildNodes().item(0).getNodeValue();

            // a leading failure flag is followed by the result code
            if (policyCode.substring(0, 1).equals(getInstance().falseValue))
                throw new SsoException(SsoErrorCode.FailedToSSOPolicy, ResultCode.fromCode(policyCode.substring(2, 8)));

            String policyString = policyCode.substring(2);

            String decryptedPolicy = CryptoUtil.getInstance().decrypt(cryptoType, cryptoKey, policyString);
            parseConfig(decryptedPolicy);
            // The policy is cached still encrypted and only after parseConfig accepted it, so a
            // rejected policy never replaces the cached file.
            FileStore.writeFile(basePath + "/" + getAppId() + "/", policyFileName, policyString);
        } catch (SsoException se) {
            throw se;
        } catch (Exception ex) {
            // Any other failure, such as a SOAP or XML error, is classed by connectivity:
            // NetworkOffLine when FileStore reports the device offline, SSOLIveCheckFail
            // otherwise.
            if (FileStore.isOffline(getInstance().getContext())) {
                throw new SsoException(SsoErrorCode.NetworkOffLine);
            } else {
                throw new SsoException(SsoErrorCode.SSOLIveCheckFail);
            }
        }
    }

}
