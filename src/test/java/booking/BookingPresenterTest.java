package booking;

import static org.junit.Assert.assertEquals;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainApplication;
import com.galdetia.doraemon.command.API_command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import config.AppConfig;
import model.CoursePayWayResponse;
import stub.StubSession;
import stub.StudioStub;

// The manifest's application, named so that a test run that compiles only what it reaches has it.
@Config(application = MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class BookingPresenterTest {
    private StudioStub stub;
    private API_command api;
    private FragmentActivity activity;
    private final int[] confirmed = new int[1];

    @Before
    public void setUp() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        AppConfig.accessToken = StubSession.token(stub, "M001");
        api = BookingPresenter.service();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private BookingPresenter show(String source) throws InterruptedException {
        BookingRequest request = new BookingRequest("P111");
        request.setSource(source);
        request.setCount(1);
        BookingPresenter presenter = new BookingPresenter();
        presenter.setRequest(request);
        presenter.setCallback(new BookingCallback() {
            @Override
            public void onConfirm() {
                confirmed[0]++;
            }

            @Override
            public void onCancel() {
            }
        });
        presenter.show(activity.getSupportFragmentManager(), "test");
        StubSession.settle();
        return presenter;
    }

    /** The dialog's buttons in their order: close, cancel booking, change. */
    private static View button(BookingPresenter presenter, int index) {
        return ((ViewGroup) presenter.getDialog().findViewById(R.id.dialog_buttons)).getChildAt(index);
    }

    private int booked() throws Exception {
        CoursePayWayResponse seats = api.getCourseAvailablePayWay(AppConfig.accessToken, "P111").execute().body();
        return seats.getBooked();
    }

    @Test
    public void anAppointmentsHeadcountIsChangedAndThenCancelled() throws Exception {
        api.addBooking(AppConfig.accessToken, "P111", 1, "point").execute();
        assertEquals(1, booked());

        BookingPresenter presenter = show("GroupCourse");
        presenter.getDialog().findViewById(R.id.btn_count_plus).performClick();
        button(presenter, 2).performClick();
        StubSession.settle();
        assertEquals(2, booked());
        assertEquals(2, api.getCourseDetailInfo_userInfo(AppConfig.accessToken, "M001", "P111").execute().body().get(0).getCount());

        button(show("GroupCourse"), 1).performClick();
        StubSession.settle();
        assertEquals(0, booked());
        assertEquals(0, api.getCourseDetailInfo_userInfo(AppConfig.accessToken, "M001", "P111").execute().body().size());
        assertEquals(2, confirmed[0]);
    }
}
