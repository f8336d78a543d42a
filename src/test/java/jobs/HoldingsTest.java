/*
 * Robolectric tests of the member's holdings: ticket records, voided tickets, pass cards with
 * their QR code, and each card's usage and purchase history. Each test starts a logged-in `App`
 * and reaches a page through the MY tab or the activity. It then reads the screen text and the
 * stub's state. The helpers do the screen work. `shown` searches the open windows from the top
 * down for a visible view by id name, `pickTab` clicks a `TabLayout` tab, and `drag` and
 * `swipeCards` send finger gestures that scroll lists and the card banner. The usage test adds
 * visits through the API before opening the page, so the lists load with that data.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdetia.doraemon.command.API_command;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiClient;
import app.request.ScanRequest;
import start.App;

/** The member's holdings on the MY tab: ticket records, voided tickets, pass cards and their usage history. */
@RunWith(RobolectricTestRunner.class)
public class HoldingsTest {
    private App app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void ticketRecordShowsIncreasesDecreasesARecordsDetailAndTheCachedCopyOffline() throws Exception {
        app = App.startLoggedIn();
        app.tab("我的");
        app.tap("txt_ticket_record");
        assertTrue(App.texts().contains("購買點數 +20 點"));
        // Tab 1 lists decreases; the offline check below expects the page to come back on this
        // tab.
        pickTab(1);
        assertTrue(App.texts().contains("核心肌力 -1 點"));
        ((RecyclerView) shown("ticket_decrease_list")).getChildAt(0).performClick();
        app.settle(2000);
        assertTrue(App.texts().contains("餘額 18 點"));
        app.back();
        app.back();

        // Offline, the page shows the copy of the last answer, on the tab it was left on.
        shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.tap("txt_ticket_record");
        assertTrue(App.texts().contains("核心肌力 -1 點"));
    }

    @Test
    public void voidedTicketsShowUnderTheDayTheyEnded() throws Exception {
        app = App.startLoggedIn();
        app.tab("我的");
        app.tap("txt_ticket_invalid");
        String texts = App.texts();
        // The voided cards ended 61 days before today, in the same yyyy/MM/dd form the page uses
        // as its heading.
        String ended = LocalDate.now().minusDays(61).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        assertTrue(texts, texts.contains(ended + "\n計時卡 10 小時\n計時卡 20 小時\n已過期"));
    }

    @Test
    public void passcardListShowsEachCardAndACardsDetailAndQr() throws Exception {
        app = App.startLoggedIn();
        app.activity.showPasscardInfos();
        app.settle(2000);
        String texts = App.texts();
        assertTrue(texts, texts.contains("月卡無限暢遊") && texts.contains("計時卡 20 小時") && texts.contains("10 堂課程卡"));

        ((RecyclerView) App.find("passcard_list")).getChildAt(1).performClick();
        app.settle(2000);
        assertTrue(App.texts().contains("剩餘 600 / 1200 分鐘\n依停留時間扣除"));
        pickTab(1);
        // The QR image is read back pixel by pixel and decoded with ZXing, so the check is on the
        // encoded content (the card id C102) rather than on the look of the image.
        Bitmap qr = ((BitmapDrawable) ((ImageView) App.find("img_qrcode")).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("C102", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void usageHistorySwitchesCardsAndShowsUsagePagedAndPurchasesWithInvalidOnesSummedUp() throws Exception {
        // A phone's height: on Robolectric's 470dp the record lists under the cards get one row's height.
        RuntimeEnvironment.setQualifiers("+h740dp");
        app = App.startLoggedIn();
        // Eleven visits with the time card at a store's gate: one page and one more.
        API_command api = ApiClient.retrofit.create(API_command.class);
        // Eleven passes, each an entry and an exit, make eleven visits on C102; a page of usage
        // holds ten, so an eleventh row needs a second page.
        for (int i = 0; i < 11; i++) {
            for (String direction : new String[] {"entry", "exit"}) {
                assertTrue(api.scanQRCodeInNOut(app.stub.baseUrl(), new ScanRequest("android", "time", "C102", direction, "NFC",
                        "", "", "G-XY-1", "S001", "", "0912345678", "", "time", "", "", true)).execute().isSuccessful());
            }
        }
        app.tab("我的");
        app.tap("txt_usage_history");
        app.settle(2000);
        assertTrue(App.texts().contains("月卡無限暢遊\nU0000101"));
        assertTrue(App.texts().contains("目前沒有使用紀錄"));

        swipeCards();
        assertTrue(App.texts().contains("計時卡 20 小時\nH0000102"));
        RecyclerView usage = (RecyclerView) shown("recyclerview_passcard_usage_list");
        assertEquals(10, usage.getAdapter().getItemCount());
        // Dragging up by the list's full height scrolls to its end, which asks for the next page.
        drag(usage, 0, -usage.getHeight());
        app.settle(3000);
        assertEquals(11, usage.getAdapter().getItemCount());

        pickTab(1);
        // Each visit took a minute of the card.
        assertTrue(App.texts().contains("計時卡 20 小時\n購買數量 1200/剩餘 589"));
        ((RecyclerView) shown("recyclerview_passcard_purchase_list")).getChildAt(1).performClick();
        app.settle(2000);
        assertTrue(App.texts().contains("計時卡 10 小時\n已過期"));

        // The member pulls the usage down and leaves before it has come again.
        pickTab(0);
        app.answersAfter(() -> {
            app.refresh((View) usage.getParent());
            app.back();
        });
        // The usage list kept from before must be off screen once the page is left, even though
        // its refresh was still pending.
        assertFalse(usage.isShown());
    }

    @Test
    public void notesDialogOpensForATimeCard() throws Exception {
        app = App.startLoggedIn();
        app.tab("我的");
        app.tap("txt_usage_history");
        app.settle(2000);
        // The first card is unlimited: it has no notes.
        assertFalse(App.texts().contains("計時卡扣除說明"));
        swipeCards();
        app.tap("txt_description");
        assertTrue(App.texts().contains("計時卡依入場至離場的停留時間扣除時數，離場時結算。"));
    }

    /** Swipes the card banner of the usage history on from the first card to the second. */
    private void swipeCards() throws InterruptedException {
        View cards = shown("recycler_card_banner");
        // Three quarters of the banner's width to the left is enough to move it on by one card.
        drag(cards, -cards.getWidth() * 3 / 4, 0);
        app.settle(3000);
    }

    /** A finger drawn across the view by dx, dy. */
    private static void drag(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // The start point is the centre minus half the move, so the gesture is centred on the
        // view. For a 400-wide view and dx of -300, x starts at 350 and ends at 50.
        float x = view.getWidth() / 2f - dx / 2f, y = view.getHeight() / 2f - dy / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves spaced 20 ms apart make a 200 ms gesture that ends where the final up lands.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private void pickTab(int position) throws InterruptedException {
        ((TabLayout) shown("layout_tab")).getTabAt(position).view.performClick();
        app.settle(2000);
    }

    /** The view with this id name that shows on the screen now, from the top window down. */
    private static View shown(String idName) {
        // Windows are searched from the last opened, so a view in a dialog wins over one with the
        // same id beneath it.
        for (int i = App.windows().size() - 1; i >= 0; i--) {
            View view = shown(App.windows().get(i), idName);
            if (view != null) return view;
        }
        throw new AssertionError("no view on the screen " + idName);
    }

    private static View shown(View view, String idName) {
        // A view that is hidden, or that has no visible area on screen, is skipped along with its
        // whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return null;
        if (view.getId() != View.NO_ID && view.getId() == view.getResources().getIdentifier(idName, "id", view.getContext().getPackageName())) {
            return view;
        }
        // The search is depth first, and the first matching view in child order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), idName);
            if (found != null) return found;
        }
        return null;
    }
}
