package subscribe;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainApplication;
import com.galdetia.doraemon.command.API_command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.ApiClient;
import config.AppConfig;
import dialog.ConfirmDialogFragment;
import stub.StubSession;
import stub.StudioStub;

@Config(application = MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class SubscribeDetailDialogTest {
    private StudioStub stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    /** The shown row view of this id that is visible, laid out first. */
    private static View visible(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void anUnpaidSubscriptionShowsItsDueAndStateAndCancellingReachesTheServer() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        AppConfig.token = StubSession.token(stub, "M001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubscribeDetailDialog dialog = new SubscribeDetailDialog();
        dialog.setTitle("訂閱方案");
        dialog.setTicketId("SB02");
        dialog.show(activity.getSupportFragmentManager(), "test");
        StubSession.settle();
        RecyclerView list = dialog.getView().findViewById(R.id.ticket_record_detail_data_list);
        TextView due = (TextView) visible(list, R.id.tv_pay_due_time_text);
        assertEquals(true, due.getText().toString().startsWith("本期款項請於"));
        assertEquals("待付款", ((TextView) visible(list, R.id.second_item_content)).getText().toString());

        visible(list, R.id.btn_cancel_subscribe).performClick();
        StubSession.settle();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) dialog.getChildFragmentManager().findFragmentByTag("SubscribeDetailDialog");
        ViewGroup buttons = confirm.getView().findViewById(R.id.dialog_buttons);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        StubSession.settle();

        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        assertEquals("已取消", api.getSubscription(AppConfig.token, "SB02").execute().body().get(0).getAsJsonObject().get("secondContent").getAsString());
        assertEquals("已取消", ((TextView) visible(list, R.id.second_item_content)).getText().toString());
        assertEquals(null, visible(list, R.id.btn_cancel_subscribe));
    }
}
