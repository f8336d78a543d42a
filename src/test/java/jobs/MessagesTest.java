/*
 * Robolectric tests of push messages and the in-app web page. Pushes are handed straight to the
 * messaging service, and posted notifications are found by title and their saved intents fed to
 * the running activity. The results are checked in the message centre, on the pages a push names
 * and in the entry results shown on home. The web dialog is driven through its shadow's history
 * and chrome client, and through the bridge object page script would call.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.service.fcm.FCMMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import api.ApiClient;
import app.request.ScanRequest;
import app.util.ResourceUtils;
import start.App;

// The start's width.
@Config(qualifiers = "w360dp")
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private App app;

    @After
    public void stop() {
        // Stops only an app that was started, so a test failing before it starts one does not also
        // fail here.
        if (app != null) app.stop();
    }

    /** The push service hands the app a message with this data: "key", "value", ... */
    private void push(String... data) throws InterruptedException {
        RemoteMessage.Builder message = new RemoteMessage.Builder("studio@fcm.googleapis.com");
        // Keys and values are read in pairs, so an odd number of arguments throws on the last key.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        // A fresh service instance takes each push, and settle lets the notification and any home
        // update finish.
        Robolectric.setupService(FCMMessagingService.class).onMessageReceived(message.build());
        app.settle(1000);
    }

    /** The member taps the notification with this title. */
    private void tapNotification(String title) throws Exception {
        Intent intent = null;
        // If several notifications share the title, the last one listed wins; its content
        // PendingIntent's saved intent is what tapping it would deliver.
        for (Notification posted : shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(posted.extras.getString(Notification.EXTRA_TITLE))) intent = shadowOf(posted.contentIntent).getSavedIntent();
        }
        assertNotNull("no notification " + title, intent);
        // MainActivity is single-top: the running one receives the tapped intent.
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        // onNewIntent is protected in Activity, so it is called by reflection with access forced.
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(app.activity, intent);
        app.settle(3000);
    }

    @Test
    public void theMessageCentreShowsTheBrandsMessagesPagesAndClearsTheBadge() throws Exception {
        app = App.startLoggedIn();
        push("title", "本週課表", "content", "新課表已上線。");
        assertTrue(App.find("img_message_center").isActivated());

        app.tap("img_message_center");
        app.tapText("公告");
        assertTrue(App.texts(), App.texts().contains("本週課表"));
        RecyclerView list = (RecyclerView) App.find("brand_notification_list");
        // The first page holds 10 messages; scrolling to the last loads a second page of 2, and
        // scrolling to that page's end finds none.
        assertEquals(10, list.getAdapter().getItemCount());
        // The member scrolls to the bottom: the next page comes; again: there is none.
        list.smoothScrollToPosition(9);
        app.settle(3000);
        assertEquals(12, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(11);
        app.settle(3000);
        assertEquals("沒有更多訊息了", ShadowToast.getTextOfLatestToast());

        // Back takes a second; meanwhile the member taps the close icon too.
        app.activity.onBackPressed();
        // 900 ms stays inside that second, so the close tap overlaps the back still in progress;
        // the badge must end off all the same.
        app.settle(900);
        app.tap("img_cancel");
        assertFalse(App.find("img_message_center").isActivated());
    }

    @Test
    public void aPushPostsANotificationThatOpensThePageItsDataNames() throws Exception {
        app = App.startLoggedIn();
        // A scheduleId with no page named opens that schedule's course page.
        push("title", "課程提醒", "content", "核心肌力即將開始", "scheduleId", "P113");
        tapNotification("課程提醒");
        assertTrue(App.texts(), App.texts().contains("核心肌力\n"));
        app.back();

        // toPage picks the page and passcardId the card whose records it lists.
        push("title", "購買紀錄", "content", "已購買", "toPage", "purchaseRecord", "passcardId", "C103");
        tapNotification("購買紀錄");
        // The pushed card's own purchases.
        assertTrue(App.texts(), App.texts().contains("使用紀錄\n購買紀錄\n10 堂課程卡\n"));
        app.back();

        // The member entered with the count card at a store's gate.
        assertTrue(ApiClient.retrofit.create(API_command.class).scanQRCodeInNOut(app.stub.baseUrl(), new ScanRequest("android", "count",
                "C103", "entry", "NFC", "", "", "G-XY-1", "S001", "", "0912345678", "", "count", "", "", true)).execute().isSuccessful());
        // Sent after the stub has recorded the gate entry above, so the usage list has a row dated
        // today.
        push("title", "使用紀錄", "content", "扣 1 堂", "toPage", "countingUseRecord", "passcardId", "C103");
        tapNotification("使用紀錄");
        assertTrue(App.texts(), App.texts().contains("使用紀錄\n10 堂課程卡\nN0000103"));
        // The pushed card's own usage: today's entry.
        assertTrue(App.texts(), App.texts().contains("使用紀錄\n購買紀錄\n" + LocalDate.now()));
        app.back();

        // A message page with no card opens the message centre with its three tabs.
        push("title", "公告", "content", "新公告", "toPage", "message");
        tapNotification("公告");
        assertTrue(App.texts(), App.texts().contains("個人\n公告\n系統"));
        app.back();

        // A passcardId with no page named opens the card itself.
        push("title", "課程卡", "content", "已入帳", "passcardId", "C101");
        tapNotification("課程卡");
        assertTrue(App.texts(), App.texts().contains("票卡\nU0000101\n月卡無限暢遊"));
    }

    @Test
    public void anEntryExitOrArrearsPushShowsItsResultOnHome() throws Exception {
        app = App.startLoggedIn();
        push("accessGateType", "unlimited", "accessDirection", "entry", "passcardName", "月卡無限暢遊",
                "entryTime", "2026-12-16 10:30:15", "endTime", "2027-01-15", "content", "");
        // The shown result rewrites the dates with slashes and drops the entry time's seconds.
        assertTrue(App.texts(), App.texts().contains("入場成功\n使用 月卡無限暢遊，有效至 2027/01/15\n入場時間：2026/12/16 10:30"));
        app.tapText("確定");
        push("accessGateType", "unlimited", "accessDirection", "exit", "duration", "1 小時 5 分", "content", "");
        assertTrue(App.texts(), App.texts().contains("離場成功\n停留時間：1 小時 5 分"));
        app.tapText("確定");
        // No gate type but an arrears amount gives the overdraft message in place of an entry
        // result.
        push("accessDirection", "entry", "arrearsAmount", "30");
        assertTrue(App.texts(), App.texts().contains("計時卡已透支\n計時卡已透支 30 分鐘，請先補足時數再入場"));
    }

    private static WebView web() {
        // The web view is found from the root of the window that holds the dialog's back icon.
        return App.find("img_goBack").getRootView().findViewById(com.bookfastpos.rhythmeast.R.id.web);
    }

    /** The page calls the app through its bridge. */
    private void bridge(String method, String value) throws Exception {
        // Fetches the object registered under the name the page uses and invokes its one-string
        // method by reflection, as page script would; setAccessible covers a class that is not
        // public.
        Object bridge = shadowOf(web()).getJavascriptInterface("JSBridge");
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, value);
        app.settle(1000);
    }

    @Test
    public void theWebDialogOpensGoesBackAndForthAsksOnAPayPageHandsOnTheBookingAndShares() throws Exception {
        app = App.start();
        app.tap("layout_tab_center");
        WebView web = web();
        ShadowWebView page = shadowOf(web);
        // Removes one trailing slash from the base URL before adding the page path, so the
        // expected address has a single slash.
        String url = app.stub.baseUrl().replaceAll("/$", "") + "/ec?from=app";
        assertEquals(url, page.getLastLoadedUrl());
        // With no history yet, back starts disabled.
        assertFalse(App.find("img_goBack").isEnabled());

        // The member follows a link on the page, then goes back and forward.
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(url + "&page=2");
        // Full progress is reported before each tap so the dialog reads the history again; the
        // shadow's invocation counts show each button reached the web view once.
        page.getWebChromeClient().onProgressChanged(web, 100);
        app.tap("img_goBack");
        assertEquals(1, page.getGoBackInvocations());
        page.getWebChromeClient().onProgressChanged(web, 100);
        app.tap("img_goForward");
        assertEquals(1, page.getGoForwardInvocations());

        app.tap("img_share");
        // Sharing starts a chooser for a result; the text in its wrapped intent must be the loaded
        // address.
        Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Once the page reports a pay page, closing asks first; confirming closes the dialog.
        bridge("receiveValueFromJs", "payPage");
        app.tap("img_cancel");
        assertTrue(App.texts(), App.texts().contains("確定離開付款頁？"));
        app.tapText("確認");
        assertFalse(App.texts(), App.texts().contains("線上商城"));

        app.tap("layout_tab_center");
        // A booking order id from the page is stored in the app's string values and closes the
        // dialog.
        bridge("receivebookingOrderIDFromJs", "B1001");
        assertEquals("B1001", ResourceUtils.getValue(app.activity, "mBookingOrderID", "string"));
        assertFalse(App.texts(), App.texts().contains("線上商城"));
    }
}
