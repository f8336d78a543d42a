/*
 * Robolectric tests that drive a course's page, its booking checkout, its appointment list and the
 * booking record through the running app, with member M001 logged in. Each test starts its own
 * `App` in the `app` field, and `tearDown` stops it afterwards. The helpers open pages, find views
 * by id name and tap, and each one waits with `settle` so the next step sees a finished screen.
 * Results are checked on screen and also through the stubbed service from
 * `BookingPresenter.service()`, which books seats and reads seat counts directly.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdetia.doraemon.command.API_command;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.CalendarEventHelperTest;
import booking.BookingPresenter;
import config.AppConfig;
import start.App;

/** A course's page, booking it, its appointments, and the booking record, as member M001 meets them. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private App app;

    @After
    public void tearDown() {
        app.stop();
    }

    /** The course page of a schedule, as a course row opens it. */
    private void open(String scheduleId) throws InterruptedException {
        // Opening goes straight through the activity with no course row, and the long settle
        // leaves the page time to load its details and button.
        app.activity.showCourseReserve(scheduleId);
        app.settle(5000);
    }

    private static String button() {
        return ((TextView) App.find("btn_booking")).getText().toString();
    }

    /** Taps the shown text; the course page takes one tap a second. */
    private void tapText(String text) throws InterruptedException {
        // Without this pause, two taps in a row could fall within the page's one-second window and
        // the second would be dropped.
        Thread.sleep(1000);
        app.tapText(text);
        app.settle(1000);
    }

    /** The page's view with this id name, scrolled into sight as a member scrolls to it. */
    private View onPage(String idName) {
        // The id is resolved from its name at run time against the app's own package, so callers
        // can pass layout id names as plain strings.
        View view = app.activity.findViewById(app.activity.getResources().getIdentifier(idName, "id", app.activity.getPackageName()));
        // The rectangle is the view's own bounds, so each scrolling parent moves just enough to
        // show it; `true` makes the scroll immediate instead of animated.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view;
    }

    private void tapOnPage(String idName) throws InterruptedException {
        onPage(idName).performClick();
        app.settle(3000);
    }

    private void tapRow(String list, int position) throws InterruptedException {
        ((RecyclerView) onPage(list)).getChildAt(position).performClick();
        app.settle(3000);
    }

    private String text(String idName) {
        return ((TextView) onPage(idName)).getText().toString();
    }

    private static API_command api() {
        return BookingPresenter.service();
    }

    private static int booked(String scheduleId) throws Exception {
        // The call runs synchronously against the stub, so the count already includes any booking
        // the UI just made.
        return api().getCourseAvailablePayWay(AppConfig.accessToken, scheduleId).execute().body().getBooked();
    }

    @Test
    public void aCourseOpensWithTheStubsDetailsAndTheButtonItsStateGives() throws Exception {
        app = App.startLoggedIn();
        open("P111");
        assertTrue(App.texts().contains("晨間流動瑜珈\n"));
        assertTrue(App.texts().contains("信義店"));
        assertEquals("立即預約", button());
        // Nine seats of P109 by package and one seat of P110 by points turn both of those pages to
        // 已預約 in the cases below.
        api().addBooking(AppConfig.accessToken, "P109", 9, "package").execute();
        api().addBooking(AppConfig.accessToken, "P110", 1, "point").execute();
        // Each pair is a schedule id and the button text its state should give; the id doubles as
        // the assertion message, so a failure names the schedule.
        String[][] cases = {{"P110", "已預約"}, {"P112", "課程暫停"}, {"P101", "預約已截止"}, {"P108", "我要空位通知"}, {"P109", "已預約"}};
        for (String[] course : cases) {
            // Going back first closes the previous course page, so the opened one is not stacked
            // over it.
            app.back();
            open(course[0]);
            assertEquals(course[0], course[1], button());
        }
    }

    @Test
    public void aVacancyNoticeIsSetAndCancelled() throws Exception {
        app = App.startLoggedIn();
        open("P108");
        tapText("我要空位通知");
        tapText("確定");
        assertEquals("已設定空位通知", ShadowToast.getTextOfLatestToast());
        assertEquals("取消空位通知", button());
        tapText("取消空位通知");
        assertEquals("已取消空位通知", ShadowToast.getTextOfLatestToast());
        assertEquals("我要空位通知", button());
    }

    @Test
    public void bookingWithPointsTakesASeatAndTheRecordShowsIt() throws Exception {
        app = App.startLoggedIn();
        open("P111");
        tapText("立即預約");
        tapText("點數 點數 1 點");
        tapText("確認付款");
        // After payment the checkout closes and the page reloads, so this waits beyond the tap's
        // own settle.
        app.settle(5000);
        assertEquals(1, booked("P111"));
        app.tab("我的");
        ((TabLayout) App.find("tab_account")).getTabAt(1).select();
        app.settle(2000);
        // The first row of the booking record tab is the booking just made.
        tapRow("recycler_account", 0);
        assertTrue(text("course_ticket").contains("點數 1"));

        // Too few points: another phone spends the rest of them while the checkout is open.
        app.back();
        // The course page that the booking closes stays when its back came while the page was loading.
        if (app.activity.getSupportFragmentManager().findFragmentById(com.bookfastpos.rhythmeast.R.id.main_root) instanceof app.home.CourseInfoFragment) {
            app.back();
        }
        // With the time card: an hour's course takes 60 of its 600 minutes.
        open("P109");
        // P109 runs an hour, so paying by time card takes 60 of C102's 600 minutes, leaving the
        // 540 checked below.
        tapText("立即預約");
        tapText("時數 時數 1 小時");
        tapText("確認付款");
        app.settle(5000);
        assertEquals(540, app.stub.balance("C102"));
        open("P110");
        tapText("立即預約");
        // Raising the earlier P111 booking to 12 seats uses up the remaining points while this
        // checkout is still open.
        api().changeBooking(AppConfig.accessToken, "P111", 12).execute();
        tapText("點數 點數 1 點");
        tapText("確認付款");
        assertTrue(App.texts(), App.texts().contains("可用的點數或票卡不足"));
        // The refused payment adds no seat to P110.
        assertEquals(2, booked("P110"));
    }

    @Test
    public void anAppointmentIsChangedAndCancelled() throws Exception {
        app = App.startLoggedIn();
        api().addBooking(AppConfig.accessToken, "P111", 1, "point").execute();
        open("P111");
        tapRow("recyclerView_appointment", 0);
        tapText("+");
        tapText("變更人數");
        // The + raises the one seat booked above to 2, and 變更人數 sends that change.
        assertEquals(2, booked("P111"));
        tapRow("recyclerView_appointment", 0);
        tapText("取消預約");
        assertEquals(0, booked("P111"));
        // With no seats left the page drops back to the bookable state.
        assertEquals("立即預約", button());
    }

    @Test
    public void theBookingRecordCancelsABookingAndTakesLeaveFromATermCoursesLesson() throws Exception {
        app = App.startLoggedIn();
        // The two booking ids are kept so the record page can be opened for each, and the stub's
        // status can be read for each afterwards.
        String id = api().addBooking(AppConfig.accessToken, "P111", 1, "point").execute().body().getBookingId();
        String lesson = api().addBooking(AppConfig.accessToken, "P115", 1, "point").execute().body().getBookingId();
        app.activity.showBookingRecord(id);
        app.settle(3000);
        assertEquals("晨間流動瑜珈", text("course_name"));
        assertEquals("請自備瑜珈墊。", text("course_notice"));
        tapOnPage("btn_booking_cancel");
        tapText("取消預約");
        // Status "3" is the stub's mark for a cancelled booking, and the term course lesson below
        // ends in the same status.
        assertEquals("3", app.stub.bookingStatus(id));
        assertEquals(0, booked("P111"));

        app.activity.showBookingRecord(lesson);
        app.settle(3000);
        assertEquals("期課", text("course_type"));
        tapOnPage("btn_booking_cancel");
        assertTrue(App.texts().contains("期課請假"));
        tapText("確定");
        assertEquals("3", app.stub.bookingStatus(lesson));
    }

    @Test
    public void theCheckInButtonLeadsToTheQrCheckInAndTheCourseIsAddedToTheCalendarOnce() throws Exception {
        app = App.startLoggedIn();
        String id = api().addBooking(AppConfig.accessToken, "P113", 1, "point").execute().body().getBookingId();
        // A test calendar provider is registered under the calendar authority, and both
        // permissions are granted, so the app can write the event.
        Robolectric.setupContentProvider(CalendarEventHelperTest.Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        app.activity.showBookingRecord(id);
        app.settle(3000);
        tapOnPage("course_time");
        tapText("確定");
        assertEquals("已加入行事曆", ShadowToast.getTextOfLatestToast());
        // The second tap must come more than a second after the first, and it must find the event
        // already there instead of adding it again.
        Thread.sleep(1000);
        tapOnPage("course_time");
        assertTrue(App.texts().contains("此課程已加入行事曆"));
        tapText("確認");

        tapOnPage("btn_scanner_qrcode");
        tapText("報到");
        assertTrue(App.texts().contains("課程報到"));
    }
}
