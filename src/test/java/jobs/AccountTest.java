/*
 * Runs whole-app journeys through the App harness against the stub. The journeys open the MY tab
 * on its bookings, edit member info with validation, open the partner list, open a pending
 * subscription twice and then cancel it, view the gift box, and log out. Views are found by id
 * name or shown text and taps go through the harness. Each step settles before the next, so
 * assertions see the screen after the work a tap started.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiClient;
import config.AppConfig;
import start.App;
import stub.StubSession;

/** The MY tab's account page and what it opens: member info, partners, a subscription, the gift box, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private App app;

    @After
    public void stop() {
        // Stops the app a test started; every test must assign app first.
        app.stop();
    }

    private static String text(String idName) {
        return ((TextView) App.find(idName)).getText().toString();
    }

    /** Taps the dialog's button with this text (a dialog's title may say the same). */
    private void tapButton(String text) throws InterruptedException {
        List<View> roots = App.windows();
        ArrayList<View> found = new ArrayList<>();
        // Only the topmost window is searched, so a dialog's buttons are found ahead of anything
        // under it.
        roots.get(roots.size() - 1).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // FIND_VIEWS_WITH_TEXT matches any text containing the words, ignoring case, so the
            // exact-text and click-listener checks pick the button out from a title with the same
            // words.
            if (view.isShown() && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                app.settle(2000);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void theAccountOpensAtTheAskedTabWithBookingsAndTickets() throws Exception {
        app = App.start();
        // The member booked tomorrow's spinning earlier.
        ApiClient.init();
        // The booking is made straight through the API with a stub-issued token before the app
        // logs in, so the account screens must load it from the server.
        assertTrue(ApiClient.retrofit.create(API_command.class)
                .addBooking(StubSession.token(app.stub, "M001"), "P109", 1, null).execute().isSuccessful());
        app.login("0912345678", "1234abcd");
        app.tab("首頁");

        // Home's "see all" and its booking shortcut ask for the MY tab's bookings.
        app.activity.selectTabAndScroll(MainActivity.TabType.MY, 1);
        app.settle(2000);
        String shown = App.texts();
        assertTrue(shown, shown.contains("燃脂飛輪"));
        // Only the bookings page is showing, so the card that belongs to tickets must not appear
        // yet.
        assertFalse(shown, shown.contains("月卡無限暢遊"));

        app.tapText("票券與票卡");
        assertTrue(App.texts(), App.texts().contains("月卡無限暢遊"));

        app.tapText("預約紀錄");
        app.tapText("燃脂飛輪");
        // Tapping a booking puts the page used to cancel it into main_root.
        assertEquals("CourseCancelFragment", app.activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_root).getClass().getSimpleName());
    }

    @Test
    public void theMemberEditsInfoAndBadValuesAreRefused() throws Exception {
        app = App.startLoggedIn();
        app.tab("我的");
        app.tap("txt_edit_member_info");
        assertEquals("張小明", text("edt_member_name"));

        app.type("edt_member_email", "ming@");
        app.tap("btn_member_save");
        // An address with nothing after the @ is refused with the email error text.
        assertEquals(app.activity.getString(R.string.txt_member_err_email), text("txt_member_error"));

        app.type("edt_member_name", "張大明");
        app.type("edt_member_email", "daming@example.com");
        app.type("edt_member_birthday", "1991/06/21");
        app.type("edt_member_carrier", "/XYZ9876");
        app.tap("btn_member_save");
        // isShown is false once the error view or any parent is hidden, which means this save
        // passed.
        assertFalse(app.activity.findViewById(R.id.txt_member_error).isShown());
        app.tap("img_cancel");
        assertEquals("張大明", text("txt_member_name"));

        // Reopened, the page shows what the stub now holds.
        app.tap("txt_edit_member_info");
        assertEquals("張大明", text("edt_member_name"));
        assertEquals("daming@example.com", text("edt_member_email"));
        assertEquals("1991/06/21", text("edt_member_birthday"));
        assertEquals("/XYZ9876", text("edt_member_carrier"));
    }

    @Test
    public void thePartnerListShowsAndClosesBackToTheInfo() throws Exception {
        app = App.startLoggedIn();
        app.tab("我的");
        app.tap("txt_edit_member_info");
        app.tap("txt_member_partner");
        assertEquals(1, ((RecyclerView) App.find("recycler_partner")).getAdapter().getItemCount());
        assertTrue(App.texts().contains("張大華"));

        app.tap("img_cancel");
        assertEquals("張小明", text("edt_member_name"));
    }

    @Test
    public void aPendingSubscriptionShowsItsStateAndIsCancelled() throws Exception {
        app = App.startLoggedIn();
        app.tab("我的");
        ((RecyclerView) App.find("recycler_account")).scrollToPosition(5);
        app.settle(500);
        // A quick double tap opens the subscription twice; the member closes the one on top.
        ArrayList<View> found = new ArrayList<>();
        App.windows().get(0).findViewsWithText(found, "飛輪月訂閱", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        row.performClick();
        app.settle(2000);
        app.tap("img_cancel");
        // The one left opens its pay page.
        app.tap("tv_pay");
        assertTrue(App.texts().contains("線上商城"));
        app.tap("img_cancel");
        assertTrue(App.texts().contains("待付款"));

        RecyclerView rows = (RecyclerView) App.find("ticket_record_detail_data_list");
        // Scrolling near the end lays out the row holding the cancel button.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 2);
        app.settle(500);
        app.tap("btn_cancel_subscribe");
        tapButton(app.activity.getString(R.string.default_text_confirm));
        String shown = App.texts();
        assertTrue(shown, shown.contains("已取消"));
        assertFalse(shown, shown.contains("待付款"));
    }

    @Test
    public void theGiftBoxListsTheGifts() throws Exception {
        app = App.startLoggedIn();
        app.tab("我的");
        app.tap("txt_gift_box");
        String shown = App.texts();
        assertTrue(shown, shown.contains("入會禮：運動毛巾") && shown.contains("體驗課一堂"));
    }

    @Test
    public void settingsLogTheMemberOut() throws Exception {
        app = App.startLoggedIn();
        app.tab("我的");
        app.tap("txt_settings");
        String token = AppConfig.token;
        app.tap("txt_logout");
        // Cancelling the question must leave the session untouched.
        tapButton(app.activity.getString(R.string.default_text_cancel));
        assertEquals(token, AppConfig.token);

        app.tap("txt_logout");
        tapButton("登出");
        assertNull(AppConfig.token);
        // The server ended the session, and the MY tab asks for a login again.
        assertFalse(ApiClient.retrofit.create(API_command.class).getMemberGifts(token).execute().isSuccessful());
        app.tab("我的");
        assertTrue(App.find("edittext_account").isShown());
    }
}
