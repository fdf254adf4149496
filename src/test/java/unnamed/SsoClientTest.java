package unnamed;

import static org.junit.Assert.*;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SsoClientTest {
    StubServer stubs;
    Application app;

    @Before
    public void setUp() throws Exception {
        stubs = StubServer.start("1.0", "N");
        app = RuntimeEnvironment.getApplication();
        SsoConfig.instance = null;
    }

    @After
    public void tearDown() {
        stubs.stop();
    }

    @Test
    public void smoke() {
        SsoConfig conf = SsoConfig.initialize(app, app.getFilesDir().getAbsolutePath());
        assertEquals(480, conf.getTokenTimeOut());
        SsoLoginActivity sso = new SsoLoginActivity();
        assertEquals(SsoStatus.SSOSuccess, sso.logon(CredentialType.BASIC, "student1", "pass-1234"));
        assertTrue(new File(sso.getTokenPath()).isFile());
        assertEquals(SsoStatus.SSOSuccess, sso.checkSession());
        NoErrorResult r = (NoErrorResult) sso.getResult();
        assertEquals("서울캠퍼스", r.getUserInfo().get("caunm"));
        assertEquals(SsoStatus.SSOSuccess, sso.ensureSession());
        assertEquals(SsoStatus.SSOSuccess, sso.logoff());
        assertEquals(SsoStatus.SSOFail, sso.checkSession());
        assertEquals(SsoStatus.SSOFail, sso.logon(CredentialType.BASIC, "student1", "bad"));
        System.out.println("RESULT " + ((ErrorResult) sso.getResult()).getResultCode());
    }
}
