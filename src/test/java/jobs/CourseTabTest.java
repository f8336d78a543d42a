package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.ApiClient;
import app.home.CourseAllFragment;
import config.AppConfig;
import start.App;

/** The Course tab: the week's days of courses per store, the booked days, and the course search. */
@RunWith(RobolectricTestRunner.class)
// A phone's height: Robolectric stacks the week strip's days in the tab host, which takes the room of a day's empty row.
@Config(qualifiers = "h640dp")
public class CourseTabTest {
    private App app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** The week strip's day, 0 for today: the one of the tab host's indicators holding the day's mark. */
    private View day(int day) {
        for (Fragment tab : app.activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof CourseAllFragment) return (View) marks(tab.getView().findViewById(android.R.id.tabhost), new ArrayList<View>()).get(day).getParent();
        }
        throw new AssertionError("no Course tab");
    }

    private static List<View> marks(View view, List<View> marks) {
        if (view.getId() == R.id.img_reserved) marks.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) marks(((ViewGroup) view).getChildAt(i), marks);
        return marks;
    }

    private void pickDay(int day) throws InterruptedException {
        day(day).performClick();
        app.settle(2000);
    }

    /** The day's date as the strip and the search show it. */
    private static String date(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, day);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(calendar.getTime());
    }

    /** The tab and the search drop a tap that comes within a second of the last one. */
    private void tapLater(String idName) throws InterruptedException {
        Thread.sleep(1100);
        app.tap(idName);
    }

    /** Turns the picker's wheel to text. */
    private static void turn(String idName, String text) {
        NumberPicker picker = (NumberPicker) App.find(idName);
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(text));
    }

    private void pick(String text) throws InterruptedException {
        turn("picker_option", text);
        app.tap("btn_confirm");
    }

    /** Taps the shown row that holds text. */
    private void tapRow(String text) throws InterruptedException {
        View view = shownText(top(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        app.settle(3000);
    }

    private static View shownText(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The top window: the dialog last opened. */
    private static View top() {
        return App.windows().get(App.windows().size() - 1);
    }

    /** The texts of the top window, one a line. */
    private static String topTexts() {
        StringBuilder texts = new StringBuilder();
        App.texts(top(), texts);
        return texts.toString();
    }

    /** The member pulls the day's list down and lets go. */
    private void pullToRefresh() throws Exception {
        View layout = App.find("refreshLayout");
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1000; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
        // The spinner's animation ends in a drawn frame, which Robolectric doesn't draw: end it as that frame would.
        View spinner = ((ViewGroup) layout).getChildAt(0) instanceof ImageView ? ((ViewGroup) layout).getChildAt(0) : ((ViewGroup) layout).getChildAt(1);
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        app.settle(3000);
    }

    @Test
    public void showsTheDaysCoursesOfTheChosenStoreAndMarksTheBookedDays() throws Exception {
        app = App.startLoggedIn();
        app.tab("課程");
        // Today: the core class that starts in twenty minutes (信義店), nothing booked yet.
        assertTrue(App.texts(), App.texts().contains("核心肌力"));
        assertTrue(App.texts().contains(date(0)));
        assertEquals(View.INVISIBLE, day(2).findViewById(R.id.img_reserved).getVisibility());

        // Booked elsewhere; pulling the list down shows it on the strip.
        ApiClient.init();
        assertTrue(ApiClient.retrofit.create(API_command.class).addBooking(AppConfig.accessToken, "P110", 1, null).execute().isSuccessful());
        pullToRefresh();
        assertEquals(View.VISIBLE, day(2).findViewById(R.id.img_reserved).getVisibility());
        assertEquals(View.INVISIBLE, day(1).findViewById(R.id.img_reserved).getVisibility());

        // In two days: the booked core class at 18:30, marked booked.
        pickDay(2);
        String texts = App.texts();
        assertTrue(texts, texts.contains("18:30\n核心肌力\n王美玲\n已預約"));
        assertTrue(texts.contains(date(2)));

        // 大安店 has no course that day.
        tapLater("txt_choose_store");
        pick("大安店");
        app.settle(3000);
        texts = App.texts();
        assertTrue(texts, texts.contains("這天沒有可預約的課程"));
        assertFalse(texts.contains("核心肌力"));
        assertEquals("大安店", ((TextView) App.find("txt_choose_store")).getText().toString());
    }

    @Test
    public void aCourseRowOpensItsCoursePageAndAnEcRowItsWebPage() throws Exception {
        app = App.start();
        app.tab("課程");
        pickDay(4);
        tapRow("伸展放鬆（商城販售）");
        assertTrue(App.texts().contains("線上商城"));
        assertTrue(shadowOf((WebView) top().findViewById(R.id.web)).getLastLoadedUrl().endsWith("ec/B001/product?id=E501&from=app"));
        app.tap("img_cancel");

        pickDay(2);
        tapRow("核心肌力");
        assertEquals("核心肌力", ((TextView) App.find("textView_fragment_course_info_name")).getText().toString());
        assertTrue(((TextView) App.find("textview_schedule_date")).getText().toString().startsWith(date(2).replace('/', '-')));
    }

    @Test
    public void theSearchFindsByCourseTeacherAndTimeAndOpensTheChosenCourse() throws Exception {
        app = App.start();
        app.tab("課程");
        tapLater("img_search");

        // By course: the spinning class at 19:00, today or tomorrow.
        tapLater("txt_course_choose_item");
        pick("燃脂飛輪");
        tapLater("btn_search");
        String texts = topTexts();
        assertTrue(texts, texts.contains("燃脂飛輪\n19:00\n60 分鐘\n陳志豪\n大安店"));
        assertFalse(texts.contains("林雅婷") || texts.contains("王美玲"));
        app.tap("img_cancel");

        // By teacher: 王美玲 teaches the core class and the personal training.
        App.find("rbtn_Teacher").performClick();
        tapLater("txt_course_choose_item");
        pick("王美玲");
        tapLater("btn_search");
        texts = topTexts();
        assertTrue(texts, texts.contains("60 分鐘\n王美玲\n信義店"));
        assertFalse(texts.contains("林雅婷") || texts.contains("陳志豪"));
        app.tap("img_cancel");

        // By time, in hours with no course (the one starting in twenty minutes aside): none.
        App.find("rbtn_Time").performClick();
        boolean night = LocalTime.now().plusMinutes(20).getHour() < 6;
        tapLater("txt_course_choose_item");
        turn("picker_start", night ? "21:30" : "00:00");
        turn("picker_end", night ? "23:59" : "05:00");
        app.tap("btn_confirm");
        tapLater("btn_search");
        assertTrue(topTexts().contains("查無符合條件的課程"));
        app.tap("img_cancel");

        // Early mornings: the morning yoga, whose page opens.
        tapLater("txt_course_choose_item");
        turn("picker_start", "06:00");
        turn("picker_end", "08:00");
        app.tap("btn_confirm");
        tapLater("btn_search");
        tapRow("晨間流動瑜珈");
        assertEquals("晨間流動瑜珈", ((TextView) App.find("textView_fragment_course_info_name")).getText().toString());
    }
}
