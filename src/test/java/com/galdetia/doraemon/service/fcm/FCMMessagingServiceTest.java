/*
 * Feeds FCMMessagingService RemoteMessages built in the test and checks its two kinds of reaction.
 * A push with a title, content and booking id posts one notification on channel my_channel_01,
 * whose tap intent opens MainActivity with the whole message attached. A gate entry push instead
 * sends broadcasts to home: the entry result first, then the time card update.
 */
package com.galdetia.doraemon.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.galdetia.doraemon.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FCMMessagingServiceTest {
    @Test
    public void aPushWithDataPostsANotificationThatOpensTheAppWithIt() {
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("studio").addData("title", "預約成功")
                .addData("content", "明天 09:00 晨間流動瑜珈").addData("bookingOrderId", "B1001").build());

        List<Notification> posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("預約成功", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("my_channel_01", posted.get(0).getChannelId());
        // The pending intent's saved intent is what a tap would start, and the message travels in
        // it under the key "MainActivity".
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        RemoteMessage carried = tap.getParcelableExtra("MainActivity");
        assertEquals("B1001", carried.getData().get("bookingOrderId"));
    }

    @Test
    public void anEntryPushShowsItsResultOnHome() {
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("studio").addData("accessGateType", "time")
                .addData("accessDirection", "entry").addData("entryTime", "2026-12-16 10:30")
                .addData("countingAmount", "120").addData("content", "入場").build());

        List<Intent> sent = shadowOf(service.getApplication()).getBroadcastIntents();
        assertEquals(HomeFragment.ACTION_SHOW_ENTRY_RESULT, sent.get(0).getAction());
        assertEquals("入場成功", sent.get(0).getStringExtra("title"));
        // The content is built from countingAmount, here 120 minutes left, plus entryTime with its
        // dashes turned into slashes, on a second line.
        assertEquals("計時卡剩餘 120 分鐘\n入場時間：2026/12/16 10:30", sent.get(0).getStringExtra("content"));
        // Order matters: index 0 is the entry result and index 1 the time card info.
        assertEquals(HomeFragment.ACTION_SET_TIME_CARD_INFO, sent.get(1).getAction());
    }
}
