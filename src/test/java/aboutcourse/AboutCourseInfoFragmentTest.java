/*
 * Robolectric tests that start a StudioStub on port 0 and point AppConfig at its base URL. Each
 * test adds AboutCourseInfoFragment to a bare FragmentActivity and waits on StubSession.settle
 * before checking views. With no arguments, the page lists the stub's courses. With COURSE_ID it
 * shows that course's header and its schedule rows.
 */
package aboutcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import config.AppConfig;
import stub.StubSession;
import stub.StudioStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AboutCourseInfoFragmentTest {
    private StudioStub stub;

    @After
    public void tearDown() {
        // Every test calls show, which starts the stub, so stub is always set by the time this
        // runs.
        stub.stop();
    }

    private FragmentActivity show(Bundle arguments) throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AboutCourseInfoFragment page = new AboutCourseInfoFragment();
        page.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so its views exist before settle and the
        // assertions.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        StubSession.settle();
        return activity;
    }

    @Test
    public void theTabListsTheStudiosCourses() throws Exception {
        RecyclerView list = show(null).findViewById(R.id.about_list);
        // The row count, the first title and the AppConfig load flag all have to come from the
        // stub's answer.
        assertTrue(list.getAdapter().getItemCount() >= 4);
        assertEquals("晨間流動瑜珈", ((TextView) list.getChildAt(0).findViewById(R.id.txt_row_title)).getText().toString());
        assertTrue(AppConfig.aboutCourseLoaded);
    }

    @Test
    public void aCoursesPageShowsItAndItsSchedulesOfTheWeek() throws Exception {
        Bundle arguments = new Bundle();
        arguments.putString("COURSE_ID", "K002");
        FragmentActivity activity = show(arguments);
        // For a course id, the header is visible with the course name, and the first schedule row
        // repeats that name as its subtitle.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_about_header).getVisibility());
        assertEquals("燃脂飛輪", ((TextView) activity.findViewById(R.id.txt_about_name)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.about_list);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertEquals("燃脂飛輪", ((TextView) list.getChildAt(0).findViewById(R.id.txt_row_subtitle)).getText().toString());
    }
}
