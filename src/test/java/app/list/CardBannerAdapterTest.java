/*
 * Checks that tapping a card makes the app ask the stub server for a QR token, which arrives
 * through a broadcast. Once the token is passed to `setToken`, the card shows a QR image that
 * encodes exactly that token, which is checked by decoding the bitmap with ZXing. An adapter in
 * history mode shows no QR image even when it holds a token. `bind` makes a fresh holder each
 * time, so each bind reflects the adapter's current state.
 */
package app.list;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util.ResourceUtils;
import config.AppConfig;
import stub.StubSession;
import stub.StudioStub;

@Config(application = com.galdetia.doraemon.MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CardBannerAdapterTest {
    /**
     * Started inside the test and stopped in `tearDown`.
     */
    private StudioStub stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The parent RecyclerView gets a layout manager, and a holder for view type 0 is bound at
     * position 0, the only card.
     */
    private static View bind(CardBannerAdapter adapter) {
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        CardBannerAdapter.CardViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    @Test
    public void theChosenCardShowsTheQrOfTheTokenTheServerIssuedAndTheHistoryShowsNone() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // The member id and the token the stub issues for it are both set before the tap that
        // sends the request.
        AppConfig.memberId = "M001";
        AppConfig.token = StubSession.token(stub, "M001");
        // The stored pass card id and type match the card built below.
        ResourceUtils.setValue(context, "passcard_id", "C102", "string");
        ResourceUtils.setValue(context, "passcard_type", "time", "string");
        // A one-element array so the anonymous receiver can write the token that the test reads
        // afterwards.
        String[] token = new String[1];
        // The receiver is not exported and listens only for the QR update action, keeping the
        // `mToken` extra.
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                token[0] = intent.getStringExtra("mToken");
            }
        }, new IntentFilter("newpos.starwars.actUpdatePassiveQRUI"), ContextCompat.RECEIVER_NOT_EXPORTED);
        CardBannerAdapter.CardItem card = new CardBannerAdapter.CardItem();
        card.setType(CardBannerAdapter.CardItem.CardType.time);
        card.setId("C102");
        ArrayList<CardBannerAdapter.CardItem> cards = new ArrayList<>();
        cards.add(card);
        // The card list holds the single time card, and the last list is empty.
        CardBannerAdapter adapter = new CardBannerAdapter(context, null, cards, new ArrayList<>());

        bind(adapter).findViewById(R.id.layout_ticket).performClick();
        // Lets the token request finish and its broadcast reach the receiver.
        StubSession.settle();
        // The received token is passed into the adapter before rebinding.
        adapter.setToken(token[0]);
        // A new bind picks up the token.
        ImageView qr = bind(adapter).findViewById(R.id.img_qr);

        assertEquals(View.VISIBLE, qr.getVisibility());
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the bitmap into packed ARGB ints, row by row, the form RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing throws if it finds no QR code, which the test's `throws Exception` lets fail the
        // test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(token[0], read);

        // Same card and token, but `isHistoryMode` is forced to true.
        CardBannerAdapter history = new CardBannerAdapter(context, null, cards, new ArrayList<>()) {
            @Override
            public boolean isHistoryMode() {
                return true;
            }
        };
        history.setToken(token[0]);
        // In history mode the QR view is hidden.
        assertEquals(View.GONE, bind(history).findViewById(R.id.img_qr).getVisibility());
    }
}
