/*
 * Drives LoginProcess against a local studio stub and checks what a login leaves behind: the
 * callback outcome, the session and member fields in AppConfig, and the stored preferences. Each
 * test goes through login(). It runs one login with an anonymous subclass that records the outcome
 * in result, then calls StubSession.settle before any assertion reads anything.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.ResourceUtils;
import config.AppConfig;
import stub.StubSession;
import stub.StudioStub;

@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class LoginProcessTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A one-slot holder the anonymous callbacks can write to from inside the inner class. A later
     * login overwrites the earlier outcome, and it starts null in each test's new instance.
     */
    private final String[] result = new String[1];
    private StudioStub stub;

    @Before
    public void setUp() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        // AppConfig's fields are static and outlive a test, so a session left by an earlier
        // success would make the null checks in the wrong-password test fail.
        AppConfig.sessionId = AppConfig.memberId = null;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void login(String account, String password, boolean remember) throws InterruptedException {
        new LoginProcess(context) {
            @Override
            public void onLoginFailed() {
                result[0] = "failed";
            }

            @Override
            public void onLoginSuccess() {
                result[0] = "success";
            }

            @Override
            public void onLoginEvent() {
            }
        }.login(account, password, remember);
        // Callers read result and AppConfig as soon as this returns, so settle has to come after
        // login and before the return.
        StubSession.settle();
    }

    private String pref(String key) {
        return ResourceUtils.getValue(context, key, "string");
    }

    @Test
    public void theRightPasswordWritesTheSessionAndTheRememberedLogin() throws Exception {
        login("0912345678", "1234abcd", true);

        assertEquals("success", result[0]);
        assertNotNull(AppConfig.sessionId);
        assertEquals(AppConfig.sessionId, AppConfig.accessToken);
        assertEquals(AppConfig.sessionId, pref("sessionId"));
        assertEquals("M001", AppConfig.memberId);
        assertEquals("A000123", AppConfig.memberNo);
        assertEquals("0912345678", pref("member_account"));
        assertEquals("1234abcd", pref("member_password"));
        assertEquals("true", pref("remember_pwd"));
    }

    @Test
    public void aWrongPasswordLeavesTheSessionUnsetAndNoPasswordIsKeptWithoutRemember() throws Exception {
        login("0912345678", "1234abce", false);

        assertEquals("failed", result[0]);
        assertNull(AppConfig.sessionId);
        assertNull(pref("sessionId"));

        // The same account logs in with the right password but with remember off. It must still
        // succeed while storing no password and recording remember_pwd as false.
        login("0912345678", "1234abcd", false);
        assertEquals("success", result[0]);
        assertNull(pref("member_password"));
        assertEquals("false", pref("remember_pwd"));
    }
}
