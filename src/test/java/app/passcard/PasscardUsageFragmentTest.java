/*
 * Records a visit with card C103 by posting an entry scan and an exit scan through the Retrofit
 * API to a stub. It then opens PasscardUsageFragment and checks that the pair shows as one row
 * titled with today's date. The row's text must start with the branch name and entry time, carry
 * the exit time after a full-width space, and end with one class deducted.
 */
package app.passcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.ApiClient;
import app.request.ScanRequest;
import config.AppConfig;
import stub.StubSession;
import stub.StudioStub;

@RunWith(RobolectricTestRunner.class)
public class PasscardUsageFragmentTest {
    private StudioStub stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Every argument but the direction is fixed, so the entry and exit scans differ only there and
     * refer to the same card.
     */
    private static ScanRequest scan(String direction) {
        return new ScanRequest("android", "count", "C103", direction, "NFC", "", "", "G-XY-1", "S001", "", "0912345678", "",
                "count", "", "", true);
    }

    @Test
    public void aVisitWithTheCardShowsUnderItsDayWithWhatItTook() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        AppConfig.authToken = StubSession.token(stub, "M001");
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        // Both scans must succeed, otherwise there would be no visit for the fragment to show.
        assertTrue(api.scanQRCodeInNOut(stub.baseUrl(), scan("entry")).execute().isSuccessful());
        assertTrue(api.scanQRCodeInNOut(stub.baseUrl(), scan("exit")).execute().isSuccessful());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PasscardUsageFragment()).commitNow();
        // The card, its count type and a zeroed loadedCount are set on static members before the
        // refresh message is sent, so the load that message starts uses them.
        PasscardUsageFragment.setParams("C103", "count");
        PasscardUsageFragment.loadedCount = 0;
        PasscardUsageFragment.refreshHandler.sendEmptyMessage(-1);
        StubSession.settle();

        RecyclerView list = activity.findViewById(R.id.recyclerview_passcard_usage_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // LocalDate.toString gives yyyy-MM-dd, so the row title must use that form of the day the
        // scans were made.
        assertEquals(LocalDate.now().toString(), ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        String content = ((TextView) list.getChildAt(0).findViewById(R.id.item_content)).getText().toString();
        // The times themselves are not compared because they come from the clock at scan time; the
        // assertion message prints the whole text on failure.
        assertTrue(content, content.startsWith("信義店\n入場 ") && content.contains("　離場 ") && content.endsWith("\n扣除 1 堂"));
    }
}
