/*
 * Robolectric tests of the introduction tab and the pages around it: instructors, courses and
 * their schedules, and the stores' map, phone, site and opening hours. They also cover the
 * head-count page's colours and flagged store, and the entry notice on home. Each test starts an
 * App against its stub and moves through it with App's tab and tap helpers. It then checks the
 * newline-joined text App.texts returns, passing that same text as the failure message.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.ResourceUtils;
import start.App;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {
    private App app;

    @After
    public void stop() {
        // Stops only an app that was started, so a test failing before it starts one does not also
        // fail here.
        if (app != null) app.stop();
    }

    @Test
    public void theTabShowsInstructorsCoursesAndStoresAndEachOpens() throws Exception {
        app = App.start();
        app.tab("介紹");
        // Matching adjacent names in the joined text checks their order as well as their presence.
        assertTrue(App.texts(), App.texts().contains("林雅婷\n瑜珈老師\n陳志豪"));
        app.tapText("林雅婷");
        assertTrue(App.texts(), App.texts().contains("十年瑜珈教學經驗。"));
        app.back();

        app.tapText("課程介紹");
        app.tapText("晨間流動瑜珈");
        assertTrue(App.texts(), App.texts().contains("請自備瑜珈墊。"));
        // Tomorrow's class is full.
        app.tapText(LocalDate.now().plusDays(1) + " 07:00 - 08:00");
        // The slot's label is built from the current date at run time, so which class is full
        // depends on the day the test runs.
        assertTrue(App.texts(), App.texts().contains("林雅婷・信義店 A 教室\n剩餘名額 0"));
    }

    @Test
    public void aStoreDialsGoesToItsAddressOpensItsSiteAndFoldsItsHours() throws Exception {
        app = App.start();
        app.tab("介紹");
        app.tapText("門市資訊");
        assertTrue(App.texts(), App.texts().contains("信義店\n台北市信義區松高路 1 號 3 樓\n大安店"));
        // The stores' phones are kept in list order.
        assertEquals("02-2345-6789_02-2700-1234", ResourceUtils.getValue(app.activity, "pStorePhone", "string"));
        // The rest of the test works on this second store: its address, hours, phone and site.
        app.tapText("大安店");

        app.tap("txt_address");
        // The address leaves the app as a geo URI with 0,0 coordinates and the URL-encoded address
        // as its query, read from the application's record of started activities.
        Intent map = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertEquals("geo:0,0?q=" + android.net.Uri.encode("台北市大安區忠孝東路四段 100 號 2 樓"), map.getDataString());

        // The member scrolls down to the opening hours.
        View clock = App.find("txt_address").getRootView().findViewById(R.id.txt_clock);
        // Requesting the view's own bounds makes its scrolling parents bring it into view before
        // it is tapped.
        clock.requestRectangleOnScreen(new Rect(0, 0, clock.getWidth(), clock.getHeight()));
        app.settle(500);
        View clocks = clock.getRootView().findViewById(R.id.layout_clocks);
        // The hours list starts folded, and each tap on the clock toggles it.
        assertEquals(View.GONE, clocks.getVisibility());
        app.tap("txt_clock");
        assertEquals(View.VISIBLE, clocks.getVisibility());
        app.tap("txt_clock");
        assertEquals(View.GONE, clocks.getVisibility());

        app.tap("txt_phone");
        app.tapText("撥打電話");
        // Tapping the phone only offers a choice; the dial option starts a tel: intent with the
        // number as shown.
        assertEquals("tel:02-2700-1234", shadowOf(app.activity.getApplication()).getNextStartedActivity().getDataString());

        app.tap("img_link");
        WebView web = App.find("img_goBack").getRootView().findViewById(R.id.web);
        // The site loads in the in-app web view, found from the root of the window that holds the
        // back icon.
        assertEquals("http://127.0.0.1/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void thePopulationPageColoursTheCountsAndKeepsTheFlaggedStore() throws Exception {
        app = App.start();
        app.tapText("查看各門市人數");
        ListView rows = (ListView) App.find("list_population");
        assertTrue(App.texts(), App.texts().contains("信義店\n23\n / \n80\n大安店\n31\n / \n40"));
        // 23 of 80 is below 信義店's caution limit (60); 31 of 40 is past 大安店's (28), not its full limit (36).
        assertEquals(app.activity.getColor(R.color.color_textView_content), count(rows, 0).getCurrentTextColor());
        assertEquals(app.activity.getColor(R.color.color_FFFF9100), count(rows, 1).getCurrentTextColor());

        // Flags the second row's store by clicking its checkbox directly; back then shows the home
        // card with that store.
        rows.getChildAt(1).findViewById(R.id.chk).performClick();
        app.settle(2000);
        app.back();
        // On home the counts are split by an unspaced slash, unlike the spaced one in the list.
        assertTrue(App.texts(), App.texts().contains("大安店\n31\n/\n40"));
    }

    private static TextView count(ListView rows, int row) {
        // ListView children are only the laid-out rows, so the index counts from the first visible
        // row.
        return rows.getChildAt(row).findViewById(R.id.txtCountNow);
    }

    @Test
    public void theEntryNoticeShowsOnceADayUntilConfirmed() throws Exception {
        // A member logged in before opens the app, whose Home (theme 1) has an entry button.
        app = App.start(1);
        app.login("0912345678", "1234abcd");
        // Built after login, this second activity opens as it would for a member logged in before,
        // and the notice is looked up in it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.settle(10000);
        app.tapText("確認");

        app.tap("item_entry");
        // Cancelling leaves the notice to show again on the next entry; only confirming stops it,
        // so after that the notice view is absent.
        assertEquals("請攜帶毛巾，入場請先感應。", notice(again).getText().toString());
        app.tap("img_cancel");
        entry();
        assertEquals("請攜帶毛巾，入場請先感應。", notice(again).getText().toString());
        app.tap("btn_notice_confirm");
        entry();
        assertNull(notice(again));
    }

    /** Home's entry button takes one tap a second. */
    private void entry() throws InterruptedException {
        // Waits a full second, so the tap is not ignored as a repeat of the previous one.
        Thread.sleep(1000);
        app.tap("item_entry");
    }

    private static TextView notice(MainActivity activity) {
        // Null when the notice's layout is not among the activity's views.
        return activity.findViewById(R.id.txt_notice_content);
    }
}
