package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import booking.BookingPresenter;
import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import start.App;

// The start's width on a tall phone: Home's shortcuts and recent bookings show without scrolling.
@Config(qualifiers = "w360dp-h1400dp")
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private App app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** A finger's tap: down and up in place. */
    private void press(View view) throws InterruptedException {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        app.settle(2000);
    }

    /** The tag with this text, held to the phone: the intent the NFC radio hands the activity. */
    private void nfc(String text) throws Exception {
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("zh", text));
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 1024);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{6}, new Bundle[]{ndef}, 0L);
        tap(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message}));
    }

    /** The phone hands the app the tag it touched. */
    private void tap(Intent intent) throws Exception {
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(app.activity, intent);
        app.settle(3000);
    }

    /** A phone with NFC on, the member logged in and the Home tab refreshed, NFC turned on from its card. */
    private void startWithNfc() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        app = App.startLoggedIn();
        app.refresh();
        shadowOf(NfcAdapter.getDefaultAdapter(app.activity)).setEnabled(true);
        app.tap("llNFC");
        app.tap("btn_nfc_close");
    }

    @Test
    public void entryOpensTheQrScreenWithTheMembersCards() throws Exception {
        app = App.startLoggedIn();
        book("P113");
        app.refresh();
        app.tapText("進場條碼");
        app.tapText("我已閱讀並同意");
        Thread.sleep(1100);
        app.tapText("進場條碼");
        RecyclerView cards = (RecyclerView) App.find("recycler_card_banner");
        // The member's header, today's course first, then the three pass cards.
        assertEquals(5, cards.getAdapter().getItemCount());
        assertTrue(App.texts().contains("核心肌力") && App.texts().contains("張小明 M001"));
        // Turned, the phone makes the activity again: it starts at Home.
        app.recreate();
        assertTrue(App.texts().contains("進場條碼"));
        assertFalse(App.texts().contains("張小明 M001"));
    }

    /** Chooses the card at this place of the card sheet. */
    private void choose(int position, String name) throws InterruptedException {
        ((RecyclerView) App.find("recycler_sheet")).scrollToPosition(position);
        app.settle(500);
        app.tapText(name);
    }

    @Test
    public void nfcEntryThenExitTagsCheckTheMemberInAndOut() throws Exception {
        startWithNfc();
        // A card without NDEF, such as a transit card, is passed over.
        tap(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
                Tag.createMockTag(new byte[]{5, 6, 7, 8}, new int[]{1}, new Bundle[]{new Bundle()}, 0L)));
        assertTrue(app.stub.visits().isEmpty());
        nfc("entry_G-XY-1");
        choose(0, "月卡無限暢遊");
        assertEquals(List.of("M001 C101 open 0"), app.stub.visits());
        assertTrue(App.texts().contains("入場成功"));
        app.tapText("確定");
        // Entering again before leaving: the server's code gives its message.
        nfc("entry_G-XY-1");
        choose(0, "月卡無限暢遊");
        assertTrue(App.texts().contains("您已入場，請先離場後再入場"));
        app.tapText("確定");
        // The time card button shows the card in use.
        press(App.find("fab"));
        assertTrue(App.texts().contains("月卡無限暢遊"));
        app.back();
        nfc("exit_G-XY-1");
        choose(0, "月卡無限暢遊");
        assertEquals(List.of("M001 C101 left 0"), app.stub.visits());
        app.tapText("確定");
        // A time card with no minutes left: the overdraft message and its page.
        app.stub.setBalance("C102", 0);
        nfc("entry_G-XY-1");
        choose(1, "計時卡 20 小時");
        assertTrue(App.texts().contains("計時卡餘額不足，請先補足時數再入場"));
        app.tapText("補時查詢");
        assertTrue(App.texts().contains("計時卡使用紀錄"));
    }

    @Test
    public void nfcCheckInTagChecksInToTodaysBooking() throws Exception {
        startWithNfc();
        nfc("checkin_S001");
        assertEquals("今日沒有已預約的課程", ShadowToast.getTextOfLatestToast());
        String order = book("P113");
        app.refresh();
        app.until("recycler_recent");
        nfc("checkin_S001");
        assertTrue(App.texts().contains("報到成功"));
        assertEquals("2", app.stub.bookingStatus(order));
        app.tapText("確定");
        book("P106");
        book("P107");
        app.refresh();
        app.until("recycler_recent");
        nfc("checkin_S001");
        String sheet = App.texts();
        assertTrue(sheet.contains("選擇要報到的課程") && sheet.contains("燃脂飛輪") && sheet.contains("一對一私人教練"));
    }

    @Test
    public void theStudiosBeaconOpensTheCardChoice() throws Exception {
        app = App.startLoggedIn();
        // The app binds the phone's Bluetooth scanner when the member is back on Home from the gift box.
        app.tap("img_gift_box");
        app.back();
        UUID uuid = UUID.fromString("0549e9f7-6548-4185-a3fa-c3cac0399265");
        byte[] frame = ByteBuffer.allocate(23).put((byte) 0x02).put((byte) 0x15).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).putShort((short) 8069).putShort((short) 6831).put((byte) -59).array();
        app.scanner.onAdvertisement("AA:BB:CC:DD:EE:FF", -70, frame);
        app.settle(2000);
        String sheet = App.texts();
        assertTrue(sheet, sheet.contains("選擇入場票卡") && sheet.contains("月卡無限暢遊"));
        ((RecyclerView) App.find("recycler_sheet")).smoothScrollToPosition(1);
        app.settle(1000);
        app.tapText("計時卡 20 小時");
        assertEquals(List.of("M001 C102 open 0"), app.stub.visits());
    }

    /** Books a seat of the schedule for the logged-in member, as the Course tab would; returns the order. */
    private String book(String scheduleId) throws Exception {
        return BookingPresenter.service().addBooking(AppConfig.accessToken, scheduleId, 1, null).execute().body().getBookingId();
    }
}
