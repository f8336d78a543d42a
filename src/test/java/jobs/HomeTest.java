/*
 * Robolectric tests that drive MainActivity's home page through the App helper against its stub
 * server and check what the page shows and what each tapped item opens. Each test starts an App
 * (themed, default or logged in), and the @After method stops it along with any extra activity
 * kept in a field. Taps go through click(), which climbs to the nearest clickable ancestor and
 * then lets the app settle. Assertions read shown views through shownTexts and withText, or search
 * the whole fragment tree through fragment and all. dismiss closes every open dialog fragment
 * before the next item is tried.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.service.fcm.FCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import app.register.AccountDialog;
import app.webdialog.WebDialogFragment;
import config.AppConfig;
import dialog.CoverRemindDialog;
import filter.DateRangePickerDialogFragment;
import introduction.IntroductionFragment;
import logo.LogoFragment;
import start.App;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private App app;
    private ActivityController<MainActivity> reopened;

    @After
    public void stop() {
        // Tears down the extra activity before the app, calling pause, stop and destroy in
        // lifecycle order; both null checks cover tests that never set these fields or failed
        // before doing so.
        if (reopened != null) reopened.pause().stop().destroy();
        if (app != null) app.stop();
    }

    /** Each of the four layouts shows the stub's banner, shortcuts or custom buttons, ad, promotions and head count. */
    @Test
    public void homeShowsTheStubsDataInEachTheme() throws Exception {
        // Themes 1, 2 and 3 come first and 0 last, so the app left running after the loop, which
        // the reopening step below uses, is the theme-0 one.
        for (int theme : new int[] {1, 2, 3, 0}) {
            if (app != null) app.stop();
            app = App.start(theme);
            // Looked up by resource id on the activity itself; a positive height shows the home
            // layout was actually measured in this theme.
            View home = app.activity.findViewById(com.bookfastpos.rhythmeast.R.id.refreshLayout);
            List<String> texts = shownTexts(home);
            assertTrue("theme " + theme, home.getHeight() > 0);
            // The banner count comes from the adapter, so it does not depend on how many rows are
            // laid out.
            assertEquals(2, ((RecyclerView) app.activity.findViewById(com.bookfastpos.rhythmeast.R.id.recycler_banner)).getAdapter().getItemCount());
            // The failure message carries the gathered texts, so a failure shows what the page
            // displayed instead.
            assertTrue("theme " + theme + ": " + texts, texts.containsAll(List.of("官方網站", "客服專線", "熱門課程", "明星教練", "課程卡", "計次卡")));
            assertFalse(texts.contains("票券"));
            // Theme 0 has its own fixed shortcut labels and the head-count link; the other themes
            // show the brand title, and the custom button checked below.
            if (theme == 0) {
                assertTrue(texts.containsAll(List.of("教練", "課程", "門市", "客服電話", "查看各門市人數")));
            } else {
                assertTrue(texts.contains("律動東方健身"));
                // Theme 2 titles the ad with the theme's ADTitle.
                assertEquals(theme == 2, texts.contains("聯絡客服"));
                // The theme's custom button opens its web page.
                click(withText(home, "官方網站"));
                // Searched through the whole fragment tree because the dialog may sit under a
                // child fragment manager; dismiss closes it before the loop stops this app.
                assertNotNull(fragment(app.activity.getSupportFragmentManager(), WebDialogFragment.class));
                dismiss(app.activity);
            }
        }
        // Opened again and left before the theme has come, the app ends the logo page when the member comes back.
        app.answersAfter(() -> reopened = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().saveInstanceState(new Bundle()));
        // Lets the held-back answers arrive while the second activity is stopped, so the theme
        // reaches it only in the background.
        app.settle(10000);
        // Bringing it back to the front is when the logo page must end; the second settle lets
        // that fragment transaction run before the container is inspected.
        reopened.start().resume();
        app.settle(10000);
        // Checks the main root container of the reopened activity, not that of the App's own
        // activity.
        assertFalse(reopened.get().getSupportFragmentManager().findFragmentById(com.bookfastpos.rhythmeast.R.id.main_root) instanceof LogoFragment);
    }

    /** The banner opens its link, a shortcut its tab, each custom shortcut, the ad and a promotion their page. */
    @Test
    public void eachItemDoesWhatItsTypeSays() throws Exception {
        app = App.start();
        View home = App.find("refreshLayout");
        // Clicks the first laid-out banner item; its link leaves the app as an ACTION_VIEW intent,
        // read back from the shadow's record of started activities.
        click(((RecyclerView) App.find("recycler_banner")).getChildAt(0));
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the loopback prefix is checked, so any promotion id under it passes.
        assertTrue(view.getDataString().startsWith("http://127.0.0.1/promo/"));

        // Each item is identified by a text its dialog or page shows, and dismiss closes that
        // before the next click, so App.texts only sees the newest one.
        click(withText(home, "官方網站"));
        assertNotNull(fragment(app.activity.getSupportFragmentManager(), WebDialogFragment.class));
        dismiss(app.activity);
        click(withText(home, "客服電話"));
        assertTrue(App.texts().contains("電話預約"));
        dismiss(app.activity);
        click(withText(home, "客服專線"));
        assertTrue(App.texts().contains("02-2345-6789"));
        dismiss(app.activity);
        click(withText(home, "課程卡"));
        assertTrue(App.texts().contains("線上商城"));
        dismiss(app.activity);
        // A course promotion lists its course's schedules of the week.
        click(withText(home, "熱門課程"));
        assertNotNull(fragment(app.activity.getSupportFragmentManager(), DateRangePickerDialogFragment.class));
        assertTrue(App.texts().contains("晨間流動瑜珈"));
        // The date picker is closed through its own cancel icon rather than dismiss().
        app.tap("img_cancel");

        // The head count card shows the store the member flags on the population page.
        click(withText(home, "查看各門市人數"));
        app.tap("chk");
        app.back();
        // shownTexts is read again from the same home view after coming back, so the card must
        // have been refreshed with the flagged store's name and both counts.
        assertTrue(shownTexts(home).containsAll(List.of("信義店", "23", "80")));

        click(withText(home, "門市"));
        // The stores shortcut switches to the introduction tab instead of opening a dialog; that
        // tab must be visible with its third tab (index 2) selected.
        IntroductionFragment intro = fragment(app.activity.getSupportFragmentManager(), IntroductionFragment.class);
        assertTrue(intro.isVisible());
        assertEquals(2, intro.getTabLayout().getSelectedTabPosition());
    }

    /** A booking made elsewhere shows after a pull to refresh; an account the server says is not set forces its dialog. */
    @Test
    public void pullToRefreshReloadsBookingsAndAccountStatus() throws Exception {
        // accountChecked is static, so it is reset before starting to make the app run its account
        // check in this test instead of keeping a value left by another test.
        AppConfig.accountChecked = false;
        app = App.startLoggedIn();
        View home = App.find("refreshLayout");
        assertFalse(shownTexts(home).contains("燃脂飛輪"));
        // Changes the server's state as another device would: a booking for schedule P109, then an
        // emptied email on the member record; each call must return 200.
        assertEquals(200, call("POST", "api/booking", "{\"scheduleId\":\"P109\"}"));
        assertEquals(200, call("PUT", "api/member", "{\"email\":\"\"}"));
        // Neither change shows before the refresh, which proves the pull to refresh is what loads
        // them.
        assertNull(fragment(app.activity.getSupportFragmentManager(), AccountDialog.class));
        app.refresh(home);
        assertTrue(shownTexts(home).contains("燃脂飛輪"));
        assertNotNull(fragment(app.activity.getSupportFragmentManager(), AccountDialog.class));
        assertTrue(App.texts().contains("設定帳戶資料"));
    }

    /** Back from the gift box the member's gifts pop up once; closed, they are read and do not pop up again. */
    @Test
    public void giftPopupShowsTheGiftsAndMarksThemRead() throws Exception {
        app = App.startLoggedIn();
        app.tap("img_gift_box");
        app.back();
        assertTrue(App.texts().contains("入會禮：運動毛巾"));
        // Tapping the popup closes it; the second round through the gift box then proves it was
        // marked read, as it neither returns nor leaves the box icon activated.
        app.tap("popup_layout");
        assertFalse(App.texts().contains("入會禮：運動毛巾"));
        app.tap("img_gift_box");
        app.back();
        assertFalse(App.texts().contains("入會禮：運動毛巾"));
        assertFalse(App.find("img_gift_box").isActivated());
    }

    /** Opened again, the app asks the member without a photo to set one, once. */
    @Test
    public void coverReminderShowsWhenTheServerAsks() throws Exception {
        app = App.startLoggedIn();
        // Builds a second MainActivity in the same process while the App's one is still running;
        // the reminder is looked up in the new activity's fragments.
        MainActivity activity = reopen();
        assertNotNull(fragment(activity.getSupportFragmentManager(), CoverRemindDialog.class));
        assertTrue(App.texts().contains("設定會員照片"));
        dismiss(activity);
        // The second reopen destroys the first extra activity before building another, and its
        // fragments must hold no reminder.
        activity = reopen();
        assertNull(fragment(activity.getSupportFragmentManager(), CoverRemindDialog.class));
    }

    /** A push turns the message badge on (201); opening the message centre turns it off (200). */
    @Test
    public void messageBadgeFollowsPushAndMessageCentre() throws Exception {
        app = App.startLoggedIn();
        assertFalse(App.find("img_message_center").isActivated());
        // Hands a push straight to a fresh messaging service as the platform would; settle lets
        // the badge update reach the home view.
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("studio@fcm").addData("title", "新訊息").build());
        app.settle(1000);
        assertTrue(App.find("img_message_center").isActivated());
        app.tap("img_message_center");
        // Opening and then leaving the message centre is what must clear the badge.
        app.back();
        assertFalse(App.find("img_message_center").isActivated());
    }

    /** Opens the app again in the same process. */
    private MainActivity reopen() throws InterruptedException {
        // Takes down any activity from an earlier reopen first, so at most one extra activity runs
        // alongside the App's.
        if (reopened != null) reopened.pause().stop().destroy();
        reopened = Robolectric.buildActivity(MainActivity.class).setup();
        app.settle(10000);
        return reopened.get();
    }

    /** Another device of the member's changes the server's state. */
    private int call(String method, String path, String json) throws Exception {
        // The path is appended directly to the stub's base URL, and the logged-in member's access
        // token is sent, so the server applies the change to the same member.
        HttpRequest request = HttpRequest.newBuilder(URI.create(app.stub.baseUrl() + path))
                .header("Authorization", "Bearer " + AppConfig.accessToken).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(json)).build();
        // Only the status code is returned; the body is read as a string and dropped. The JDK
        // client is used, outside the app's own networking, so the app learns of the change only
        // when it reloads.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    /**
     * Walks up from the found view, often a TextView inside a clickable item, to the first
     * clickable ancestor, stopping at the root; performClick then runs on whatever view the walk
     * ended on.
     */
    private void click(View view) throws InterruptedException {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        app.settle(2000);
    }

    private void dismiss(MainActivity activity) throws InterruptedException {
        // Covers nested dialogs as well, since all() descends into child fragment managers; only
        // dialog fragments that currently hold a dialog are dismissed, then settle lets the
        // removals finish.
        for (Fragment f : all(activity.getSupportFragmentManager(), new ArrayList<>())) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) ((DialogFragment) f).dismiss();
        }
        app.settle(1000);
    }

    /**
     * Returns the first added fragment of the type in depth-first order, or null; fragments that
     * are listed but not added are skipped.
     */
    private static <T> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : all(fm, new ArrayList<>())) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        }
        return null;
    }

    /**
     * Appends fragments depth-first into the given list and returns that same list; every fragment
     * is listed, but only added ones are descended into.
     */
    private static List<Fragment> all(FragmentManager fm, List<Fragment> list) {
        for (Fragment f : fm.getFragments()) {
            list.add(f);
            if (f.isAdded()) all(f.getChildFragmentManager(), list);
        }
        return list;
    }

    /** Texts of the shown views under root, scrolled into view or not. */
    private static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree, since isShown needs the view and
        // every ancestor to be visible; nothing checks screen bounds, so views scrolled off-screen
        // still count.
        if (!view.isShown()) return;
        // The text is turned into a plain String, so styled text is compared by its characters
        // only.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) return null;
        // contentEquals compares characters, so styled text still matches; the first match in
        // depth-first order wins, and null means no shown view has exactly that text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
