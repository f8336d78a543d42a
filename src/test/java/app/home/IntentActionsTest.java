/*
 * Runs a checkout against a local StudioStub server. `pay` points AppConfig at the stub, signs in
 * a member through StubSession and seeds the stored payment JSON with one pay way. It then adds
 * IntentActions with schedule and course arguments, picks the first pay method and taps pay. The
 * tests then ask the stub, through the booking service, what changed. `StubSession.settle` follows
 * each step that reaches the network, so that responses land before the next view lookup or check.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainApplication;
import com.galdetia.doraemon.command.API_command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.util.ResourceUtils;
import booking.BookingPresenter;
import config.AppConfig;
import stub.StubSession;
import stub.StudioStub;
import user.UserPayments;

// The manifest's application, named so that a test run that compiles only what it reaches has it.
@Config(application = MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class IntentActionsTest {
    /**
     * Set by `pay`, which each test here calls, so `tearDown` has a server to stop.
     */
    private StudioStub stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    /** The checkout page for P111, with the one pay way CourseInfoFragment would have stored, chosen and paid. */
    private FragmentActivity pay(String member, String payWayId) throws Exception {
        // The base URL is read back from the stub rather than fixed.
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        // The token the stub issues for this member is used on every request the page and the
        // checks make.
        AppConfig.accessToken = StubSession.token(stub, member);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Seeds the value the page reads: a booking limit of 5 and, for a count of 1, a single
        // custom point whose id is the pay way under test.
        ResourceUtils.setValue(activity, "recAvailablePayment", "{\"maxBooking\":5,\"bookingCountToPointList\":[{\"bookingCount\":1,"
                + "\"customPointList\":[{\"custPointId\":\"" + payWayId + "\",\"pointName\":\"點數\",\"pointCost\":\"1 點\"}]}]}", "string");
        IntentActions page = new IntentActions();
        Bundle args = new Bundle();
        args.putString("SCHEDULE_ID", "P111");
        args.putString("COURSE_NAME", "晨間流動瑜珈");
        page.setArguments(args);
        // `commitNow` makes the fragment's views exist for the lookups below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Lets the page's load requests finish so that the pay method list has its rows.
        StubSession.settle();
        RecyclerView methods = activity.findViewById(R.id.recycler_pay_method);
        // Child 0 is the only pay way that was seeded.
        methods.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_checkout_pay).performClick();
        // Lets the booking request and its response complete before the tests check the server.
        StubSession.settle();
        return activity;
    }

    @Test
    public void payingWithPointsTakesASeatAndAPointAndClosesTheCoursePages() throws Exception {
        FragmentActivity activity = pay("M001", "point");
        API_command api = BookingPresenter.service();
        // One seat is booked for P111 after paying.
        assertEquals(1, api.getCourseAvailablePayWay(AppConfig.accessToken, "P111").execute().body().getBooked());
        UserPayments payments = api.getUserAvailablePayments(AppConfig.accessToken, "P111", "M001", 1).execute().body();
        // The third group's count is checked after the payment.
        assertEquals(11, payments.getGroups().get(2).getCount());
        // The page stores the order id it got back, and the server's order info for that id must
        // name the course.
        String order = ResourceUtils.getValue(activity, "mBookingOrderID", "string");
        assertEquals("晨間流動瑜珈", api.BookingOrderInfo(AppConfig.apiKey, order).execute().body().getCourseName());
        assertTrue(AppConfig.closeCourseInfo);
    }

    @Test
    public void aPayWayTheMemberCantPayWithSaysSoAndBooksNothing() throws Exception {
        // M002 cannot pay with "hour", so an error dialog shows and the booked count stays at 0.
        pay("M002", "hour");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, BookingPresenter.service().getCourseAvailablePayWay(AppConfig.accessToken, "P111").execute().body().getBooked());
    }
}
