package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.App;

/** Login, registration, verification and a forgotten password, as a member goes through them from the MY tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private App app;

    @After
    public void stop() {
        app.stop();
    }

    private static String text(String idName) {
        return ((TextView) App.find(idName)).getText().toString();
    }

    /** Logs out from the MY tab's settings; the confirmation's button has no id, and its title has the same text. */
    private void logout() throws InterruptedException {
        app.tap("txt_settings");
        app.tap("txt_logout");
        String logout = app.activity.getString(R.string.txt_logout);
        List<View> roots = App.windows();
        ArrayList<View> found = new ArrayList<>();
        roots.get(roots.size() - 1).findViewsWithText(found, logout, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.hasOnClickListeners()) view.performClick();
        }
        app.settle(2000);
    }

    @Test
    public void aMemberLogsInWithTheRightPasswordAndIsRemembered() throws Exception {
        app = App.start();
        app.tab("我的");
        app.type("edittext_account", "0812345678");
        app.tap("btn_next_step");
        assertEquals(app.activity.getString(R.string.txt_account_erro_format), text("txt_account_error"));

        app.type("edittext_account", "0912345678");
        app.tap("btn_next_step");
        // The password step opens with the start button off until a password is typed.
        assertFalse(App.find("btn_start_use").isEnabled());
        app.type("edittext_password", "1234abce");
        app.tap("btn_start_use");
        assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());
        assertTrue(App.find("btn_start_use").isShown());

        app.type("edittext_password", "1234abcd");
        ((CheckBox) App.find("chk_remember_pwd")).setChecked(true);
        app.tap("btn_start_use");
        assertEquals("張小明", text("txt_member_name"));

        // Opened again, the app keeps the member logged in.
        app = app.reopen();
        app.tab("我的");
        assertEquals("張小明", text("txt_member_name"));

        // After logging out, the login form comes back filled in.
        logout();
        app.tab("我的");
        assertEquals("0912345678", text("edittext_account"));
        assertEquals("1234abcd", text("edittext_password"));
    }

    /** The code the stub's SMS stand-in sent, typed into the verification page; a wrong one first. */
    private void typeCode(String account) throws InterruptedException {
        app.type("editText_verify", "000000");
        app.tap("btn_step_next");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("驗證碼錯誤"));
        Thread.sleep(1000); // the page ignores a second tap within a second
        app.type("editText_verify", app.stub.sentCode(account));
        app.tap("btn_step_next");
    }

    private void typePassword(String password) throws InterruptedException {
        app.type("edittext_password", password);
        app.type("edittext_password_confirm", password);
        app.tap("btn_step_complete");
    }

    @Test
    public void anUnknownPhoneRegistersThroughTheSentCodeAndIsLoggedIn() throws Exception {
        app = App.start();
        app.tab("我的");
        app.type("edittext_account", "0911222333");
        app.tap("btn_next_step");
        app.tap("btn_send");
        typeCode("0911222333");

        app.type("edittext_name", "王小華");
        app.type("edittext_email", "hua@example.com");
        app.type("edittext_birthday", "1992/03/04");
        typePassword("abc12");
        assertEquals(app.activity.getString(R.string.txt_password_format_error), text("txt_error"));
        typePassword("abc123");
        assertEquals("hua@example.com", text("desc_email"));
        app.tap("btn_step_complete");
        assertEquals("王小華", text("txt_member_name"));
    }

    @Test
    public void anUnverifiedMemberVerifiesThroughTheSentCode() throws Exception {
        app = App.start();
        app.tab("我的");
        app.type("edittext_account", "0987654321");
        app.tap("btn_next_step");
        typeCode("0987654321");
        typePassword("mei12345");
        assertEquals("李小美", text("txt_member_name"));

        // Verified: the next login asks for the password at once.
        logout();
        app.tab("我的");
        app.type("edittext_account", "0987654321");
        app.tap("btn_next_step");
        assertTrue(App.find("edittext_password").isShown());
    }

    @Test
    public void aForgottenPasswordIsResetAndTheMemberLogsInWithTheNewOne() throws Exception {
        app = App.start();
        app.tab("我的");
        app.type("edittext_account", "0912345678");
        app.tap("btn_next_step");
        app.tap("txt_forgot_password");
        typeCode("0912345678");
        typePassword("newpw99");
        assertEquals("張小明", text("txt_member_name"));
    }
}
