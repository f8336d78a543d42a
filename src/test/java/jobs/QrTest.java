/*
 * Drives the app through App against the stub server to check three QR paths: checking in from a
 * recent booking by scanning the studio's code, entering and later leaving with a time card at the
 * gate, and showing a passive QR code whose token the stub issued and renews. Each test starts a
 * logged-in App and keeps it in app so that stop can end the stub afterwards. Decoded codes go
 * straight into the scanner fragments through BarcodeCallbackForwarder and ListenerBridge, which
 * are found by fragment's recursive search. The results are checked against the stub's recorded
 * state and the texts shown on screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

import app.ui.BarcodeCallbackForwarder;
import app.ui.ListenerBridge;
import app.ui.PassCardScanFragment;
import app.ui.QrScannerFragment;
import booking.BookingPresenter;
import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.App;

// The start's width on a tall phone: Home's shortcuts and recent bookings show without scrolling.
@Config(qualifiers = "w360dp-h1400dp")
@RunWith(RobolectricTestRunner.class)
public class QrTest {
    /**
     * Set by each test; it stays null if a test fails before the app starts, so stop checks it
     * first.
     */
    private App app;

    @After
    public void stop() {
        // Stops the stub server so that the next test can start its own.
        if (app != null) app.stop();
    }

    /** The shown fragment of this class, searched through every fragment manager. */
    private <T extends Fragment> T fragment(Class<T> type) {
        // Starts at the activity's top-level manager; the overload below descends into the child
        // managers.
        return fragment(app.activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth-first search: a visible fragment of the type at one level is returned before its
     * children are searched, and null comes back when nothing matches.
     */
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
            T found = fragment(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /** What the camera decodes from a code it is held to. */
    private static BarcodeResult code(String text) {
        // Only the text and the QR_CODE format are filled in; the raw bytes, the result points and
        // the source image are null.
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    /** Opens entry from Home's shortcut, confirming the store's admission notice on the way. */
    private void enter() throws InterruptedException {
        app.tapText("進場條碼");
        // The notice shows only while it is unconfirmed, and then it takes the first tap, so the
        // shortcut is tapped again; real time, not the looper's clock, passes before that second
        // tap.
        if (App.texts().contains("我已閱讀並同意")) {
            app.tapText("我已閱讀並同意");
            Thread.sleep(1100);
            app.tapText("進場條碼");
        }
    }

    @Test
    public void scanningTheStudiosCodeFromABookingChecksIn() throws Exception {
        app = App.startLoggedIn();
        // Books directly through the service, so the booking exists on the stub before Home
        // reloads; its id is kept for reading the stub's status later.
        String order = BookingPresenter.service().addBooking(AppConfig.accessToken, "P113", 1, null).execute().body().getBookingId();
        app.refresh();
        ((ViewGroup) app.until("recycler_recent")).getChildAt(0).performClick();
        // The first row of recent bookings is taken to be the booking made above, which the
        // refresh brought in.
        app.until("btn_scanner_qrcode").performClick();
        app.settle(2000);
        app.tapText("報到");
        BarcodeCallbackForwarder camera = new BarcodeCallbackForwarder(fragment(QrScannerFragment.class));
        // The same code is delivered twice, as a camera reports it on consecutive frames; the
        // asserts below need a single success and no "此預約已完成報到" message.
        camera.barcodeResult(code("G-XY-1"));
        camera.barcodeResult(code("G-XY-1"));
        app.settle(3000);
        // The stub's status for the booking must read "2" after the scan.
        assertEquals("2", app.stub.bookingStatus(order));
        assertTrue(App.texts().contains("報到成功"));
        assertFalse(App.texts().contains("此預約已完成報到"));
    }

    /** Swipes the card list to the time card and taps it. */
    private void choose(String name) throws InterruptedException {
        ((RecyclerView) App.find("recycler_card_banner")).smoothScrollToPosition(2);
        // settle ends the animated scroll, and tapText finds only text with a visible rect, so the
        // card must be on screen first.
        app.settle(2000);
        app.tapText(name);
    }

    @Test
    public void choosingATimeCardAndScanningTheGateEntersAndLaterLeaves() throws Exception {
        app = App.startLoggedIn();
        app.refresh();
        enter();
        choose("計時卡 20 小時");
        // The fragment is looked up fresh, since entry has just been opened.
        new ListenerBridge(fragment(PassCardScanFragment.class)).barcodeResult(code("G-XY-1"));
        app.settle(3000);
        // After the first scan the stub holds one visit, "M001 C102 open 0".
        assertEquals(List.of("M001 C102 open 0"), app.stub.visits());
        // Dismisses the result before entry is opened again.
        app.tapText("確定");
        enter();
        choose("計時卡 20 小時");
        new ListenerBridge(fragment(PassCardScanFragment.class)).barcodeResult(code("G-XY-1"));
        app.settle(3000);
        // Still a single visit: the second scan changes the open visit instead of adding another,
        // and card C102's balance then reads 599.
        assertEquals(List.of("M001 C102 left 1"), app.stub.visits());
        assertEquals(599, app.stub.balance("C102"));
    }

    /** The text of the QR code the screen shows. */
    private static String shownQr() throws Exception {
        // Assumes that the drawable is a BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) App.find("img_qr")).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the ARGB pixels row by row (stride = width) for RGBLuminanceSource; if decode
        // finds no code it throws, and the test fails.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    @Test
    public void thePassiveQrShowsTheIssuedTokenAndRenewsIt() throws Exception {
        app = App.startLoggedIn();
        // Set before the refresh so that Home loads passive mode.
        app.stub.setSetting("usePasscardQRPassive", true);
        app.refresh();
        enter();
        String first = shownQr();
        assertTrue(app.stub.passiveTokens().containsKey(first));
        // Eleven seconds of the app's clock must bring a renewal: the new text must differ from
        // the first and still be a token the stub issued.
        app.settle(11000);
        String second = shownQr();
        assertTrue(app.stub.passiveTokens().containsKey(second));
        assertFalse(first.equals(second));
    }
}
