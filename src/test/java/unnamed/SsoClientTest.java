/*
 * Exercises the SSO client against the service the test base class provides. It covers policy
 * fetching and caching in SsoConfig, logon by password or web-app token, session checks and
 * logoff, the token file that TokenStore writes, and CryptoUtil ciphers and hashes. SsoConfig is a
 * singleton: init() must run before any SsoLoginActivity call, and a test that needs a fresh start
 * sets SsoConfig.instance back to null. Most tests assert the returned status, the result left in
 * getResult, and whether the token file under eattendance exists.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;

import kr.co.melvinix.cau.attendance.StandInTest;

public class SsoClientTest extends StandInTest {
    /**
     * One minute in milliseconds, used to shift the service's clock.
     */
    static final long MIN = 60_000L;

    SsoConfig init() {
        // Policy and token files land in an eattendance subfolder of this directory.
        return SsoConfig.initialize(app, app.getFilesDir().getAbsolutePath());
    }

    File policyFile() {
        return new File(app.getFilesDir(), "eattendance/nssopolicy.dat");
    }

    /**
     * User-info map a session is expected to carry, with the six keys the server returns.
     */
    static Map<String, String> info(String uid, String name, String def, String camcd, String caukd, String caunm) {
        Map<String, String> m = new HashMap<>();
        m.put("uid", uid);
        m.put("name", name);
        m.put("default", def);
        m.put("camcd", camcd);
        m.put("caukd", caukd);
        m.put("caunm", caunm);
        return m;
    }

    @Test
    public void initializeFetchesPolicyAndALaterStartRestoresIt() {
        // The first init fetches the policy and caches it in the policy file.
        assertFalse(policyFile().exists());
        assertEquals(480, init().getTokenTimeOut());
        assertTrue(policyFile().isFile());

        // After resetting the singleton and stopping the stubs, init must restore the same
        // timeouts from the cached file alone.
        SsoConfig.instance = null;
        stubs.stop();
        SsoConfig conf = init();
        assertEquals(480, conf.getTokenTimeOut());
        assertEquals(30, conf.getIdleTimeOut());
        assertEquals(10, conf.getCheckTimeOut());
    }

    @Test
    public void initializeWithServiceDownAndNoCachedPolicyThrows() {
        // With the stubs stopped and no cached file, init fails with the live-check code and
        // writes nothing.
        stubs.stop();
        try {
            init();
            fail("no policy");
        } catch (SsoException e) {
            assertEquals(SsoErrorCode.SSOLIveCheckFail, e.getErrorCode());
        }
        assertFalse(policyFile().exists());
    }

    @Test
    public void policyThatFailsToLoadLeavesNoConfigAndKeepsItsCode() {
        // getInstance before any initialize throws MissingNSSOConfig rather than returning null.
        try {
            SsoConfig.getInstance();
            fail("no context yet");
        } catch (SsoException e) {
            assertEquals(SsoErrorCode.MissingNSSOConfig, e.getErrorCode());
        }
        // The server refuses an unknown app id; the exception keeps both the policy failure code
        // and the server's InvalidRequest result code.
        stubs.sso.appId = "other-app";
        SsoException refused = assertThrows(SsoException.class, this::init);
        assertEquals(SsoErrorCode.FailedToSSOPolicy, refused.getErrorCode());
        assertEquals(ResultCode.InvalidRequest, refused.getResultCode());

        stubs.sso.appId = "eattendance";
        String policy = stubs.sso.policyXml;
        // A policy naming another provider domain, or a non-numeric timeOut such as 8h, must fail
        // and leave no cached policy behind, so a later good policy loads cleanly.
        stubs.sso.policyXml = policy.replace("providerDomain=\"univ.example\"", "providerDomain=\"other.example\"");
        assertEquals(SsoErrorCode.MismatchSSOProvider, assertThrows(SsoException.class, this::init).getErrorCode());
        stubs.sso.policyXml = policy.replace("timeOut=\"480\"", "timeOut=\"8h\"");
        assertEquals(SsoErrorCode.FailedToSSOPolicy, assertThrows(SsoException.class, this::init).getErrorCode());
        assertFalse(policyFile().exists());

        stubs.sso.policyXml = policy;
        assertEquals(480, init().getTokenTimeOut());
    }

    @Test
    public void logonWithPasswordSavesTokenFileAndWrongPasswordFails() {
        init();
        SsoLoginActivity sso = new SsoLoginActivity();
        // A wrong password gives SSOFail and an ErrorResult with InvalidPassword, and writes no
        // token file.
        assertEquals(SsoStatus.SSOFail, sso.logon(CredentialType.BASIC, "prof2", "pass-1234"));
        ErrorResult err = (ErrorResult) sso.getResult();
        assertEquals(ResultCode.InvalidPassword, err.getResultCode());
        assertFalse(err.isSuccess());
        assertFalse(new File(sso.getTokenPath()).exists());

        assertEquals(SsoStatus.SSOSuccess, sso.logon(CredentialType.BASIC, "student1", "pass-1234"));
        // The token file sits beside the policy file under eattendance.
        assertEquals(new File(app.getFilesDir(), "eattendance/nssotoken.dat").getAbsolutePath(), sso.getTokenPath());
        assertTrue(new File(sso.getTokenPath()).isFile());
    }

    @Test
    public void logonFromWebAppTokenSucceedsOnlyForAKnownToken() {
        init();
        SsoLoginActivity sso = new SsoLoginActivity();
        // An unknown token and the empty string both fail with InvalidWebAppToken; each token is
        // the assertion message, to show which one failed.
        for (String token : new String[]{"WEBTOKEN-XX", ""}) {
            assertEquals(token, SsoStatus.SSOFail, sso.logonFromWebAppToken("univ.example", token));
            assertEquals(token, ResultCode.InvalidWebAppToken, sso.getResult().getResultCode());
        }
        assertFalse(new File(sso.getTokenPath()).exists());

        assertEquals(SsoStatus.SSOSuccess, sso.logonFromWebAppToken("univ.example", "WEBTOKEN-P2"));
        assertTrue(new File(sso.getTokenPath()).isFile());
        // The web-app token logs on as its owner, whose uid is stored in the token file.
        assertEquals("prof2", TokenStore.loadToken(app.getFilesDir().getAbsolutePath()).getUserInfo().get("uid"));
    }

    @Test
    public void checkAndEnsureSessionGiveTokenAndUserInfo() {
        init();
        SsoLoginActivity sso = new SsoLoginActivity();
        assertEquals(SsoStatus.SSOSuccess, sso.logon(CredentialType.BASIC, "prof2", "secret-99"));
        Map<String, String> prof = info("prof2", "이교수", "P0002", "ANSEONG", "PRO", "안성캠퍼스");
        // checkSession and ensureSession must agree: both return the stored user info and a token
        // for the logged-on user, and neither removes the token file.
        for (Supplier<SsoStatus> call : List.<Supplier<SsoStatus>>of(sso::checkSession, sso::ensureSession)) {
            assertEquals(SsoStatus.SSOSuccess, call.get());
            NoErrorResult r = (NoErrorResult) sso.getResult();
            assertEquals(prof, r.getUserInfo());
            assertEquals("prof2", r.getToken().userId);
        }
        assertTrue(new File(sso.getTokenPath()).isFile());
    }

    @Test
    public void sessionFailsWithoutSessionOrWhenExpiredOrAheadOfClock() {
        init();
        SsoLoginActivity sso = new SsoLoginActivity();
        assertEquals(SsoStatus.SSOFail, sso.checkSession());
        assertEquals(ResultCode.NoLogonSession, sso.getResult().getResultCode());
        assertEquals(SsoStatus.SSOFail, sso.ensureSession());
        assertEquals(ResultCode.NoLogonSession, sso.getResult().getResultCode());

        // A shift of -481 minutes is one past the 480-minute token timeout, so the token reads as
        // expired; +60 minutes puts the server ahead of the local clock. Either failure deletes
        // the token file, so every round logs on again.
        long[] offsets = {-481 * MIN, 60 * MIN};
        SsoErrorCode[] codes = {SsoErrorCode.ExpiredLiveToken, SsoErrorCode.TimeSyncError};
        for (int i = 0; i < offsets.length; i++) {
            for (Supplier<SsoStatus> call : List.<Supplier<SsoStatus>>of(sso::checkSession, sso::ensureSession)) {
                stubs.sso.clockOffsetMillis = offsets[i];
                assertEquals(SsoStatus.SSOSuccess, sso.logon(CredentialType.BASIC, "student1", "pass-1234"));
                assertEquals(SsoStatus.SSOFail, call.get());
                assertEquals(codes[i], ((ErrorResult) sso.getResult()).getErrorCode());
                assertFalse(new File(sso.getTokenPath()).exists());
            }
        }
    }

    @Test
    public void logoffEndsSessionAndDeletesTokenFile() {
        init();
        SsoLoginActivity sso = new SsoLoginActivity();
        assertEquals(SsoStatus.SSOSuccess, sso.logon(CredentialType.BASIC, "student1", "pass-1234"));
        // logoff ends the server session and deletes the file, so a later checkSession finds
        // nothing.
        assertEquals(SsoStatus.SSOSuccess, sso.logoff());
        assertFalse(new File(sso.getTokenPath()).exists());
        assertTrue(stubs.sso.sessions.isEmpty());
        assertEquals(SsoStatus.SSOFail, sso.checkSession());
    }

    @Test
    public void loadTokenGivesSessionTokenAndDecryptedUserInfo() {
        init();
        SsoLoginActivity sso = new SsoLoginActivity();
        assertEquals(SsoStatus.SSOSuccess, sso.logon(CredentialType.BASIC, "student1", "pass-1234"));
        NoErrorResult logon = (NoErrorResult) sso.getResult();
        SessionData data = TokenStore.loadToken(app.getFilesDir().getAbsolutePath());
        // loadToken reads the file back with its decrypted user info, and the token value matches
        // what logon returned.
        assertEquals(logon.getToken().getValue(), data.getToken().getValue());
        assertEquals("student1", data.getToken().userId);
        assertEquals(info("student1", "김학생", "20231234", "SEOUL", "STU", "서울캠퍼스"), data.getUserInfo());
    }

    @Test
    public void writtenTokenFileKeepsOfflineAndLiveTokensApartWithOrWithoutUserInfo() {
        SsoConfig conf = init();
        // The offline and live tokens are written as separate entries and must not swap; null user
        // info is read back as an empty map.
        String dir = app.getFilesDir().getAbsolutePath();
        SessionData data = new SessionData();
        data.setOfflineToken(new TokenCipher());
        data.getOfflineToken().init("offline-1", conf.getTokenEncType(), conf.getTokenEncKey());
        data.setLiveToken(new TokenCipher());
        data.getLiveToken().init("live-2", conf.getTokenEncType(), conf.getTokenEncKey());
        data.setUserInfo(null);
        TokenStore.writeToken(data, dir);

        SessionData read = TokenStore.loadToken(dir);
        assertEquals("offline-1", read.getOfflineToken().getValue());
        assertEquals("live-2", read.getLiveToken().getValue());
        assertTrue(read.getUserInfo().isEmpty());
    }

    @Test
    public void cryptoUtilRoundTripsEveryCipherAndHashesWithTheRequestedSha() throws Exception {
        CryptoUtil util = CryptoUtil.getInstance();
        String text = "출석부 e-attendance 2024 서울캠퍼스";
        for (CipherType t : new CipherType[]{CipherType.DES, CipherType.TDES, CipherType.AES128,
                CipherType.AES192, CipherType.AES256, CipherType.SEED128}) {
            // Each block cipher must give lowercase hex that does not show the plaintext, and must
            // decrypt back to it under the same key.
            String enc = util.encrypt(t, "attend-key", text);
            assertTrue(t + " " + enc, enc.matches("[0-9a-f]+") && !enc.contains("attendance"));
            assertEquals(t.name(), text, util.decrypt(t, "attend-key", enc));
        }
        // a block-long text that ends in a control character keeps it
        String line = "attendance 2024\n";
        // This line is 16 bytes, one AES block, so padding removal must not take its trailing
        // newline.
        assertEquals(line, util.decrypt(CipherType.AES128, "attend-key", util.encrypt(CipherType.AES128, "attend-key", line)));
        // For SHA256 and SHA1 the key is ignored, whether empty or null, and the result is the hex
        // digest of abc.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", util.encrypt(CipherType.SHA256, "", "abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", util.encrypt(CipherType.SHA1, null, "abc"));
    }
}
