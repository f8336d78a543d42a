package passcardinfo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.AppConfig;
import stub.StubSession;
import stub.StudioStub;

@RunWith(RobolectricTestRunner.class)
public class PasscardInfosFragmentTest {
    private StudioStub stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void listsTheMembersCardsAndARowOpensTheCardsDetailAndQr() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        AppConfig.memberId = "M001";
        AppConfig.token = StubSession.token(stub, "M001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PasscardInfosFragment()).commitNow();
        StubSession.settle();
        RecyclerView list = activity.findViewById(R.id.passcard_list);
        assertEquals(3, list.getAdapter().getItemCount());

        list.getChildAt(1).performClick();
        StubSession.settle();
        assertEquals("計時卡 20 小時", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        RecyclerView detail = activity.findViewById(R.id.passcard_detail_list);
        TextView description = detail.getChildAt(0).findViewById(R.id.item_description);
        assertEquals("剩餘 600 / 1200 分鐘\n依停留時間扣除", description.getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("C102", new QRCodeReader().decode(bitmap).getText());
    }
}
