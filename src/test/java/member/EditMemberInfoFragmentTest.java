package member;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import stub.StubSession;
import stub.StudioStub;

@Config(application = MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class EditMemberInfoFragmentTest {
    private StudioStub stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void theFormShowsTheMemberAndRefusesABadValueWithItsReasonSavingNothing() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        AppConfig.memberId = AppConfig.userId = "M001";
        AppConfig.token = AppConfig.accessToken = StubSession.token(stub, "M001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EditMemberInfoFragment()).commitNow();
        StubSession.settle();
        assertEquals("張小明", ((EditText) activity.findViewById(R.id.edt_member_name)).getText().toString());
        assertEquals("1990/05/20", ((EditText) activity.findViewById(R.id.edt_member_birthday)).getText().toString());

        TextView error = activity.findViewById(R.id.txt_member_error);
        ((EditText) activity.findViewById(R.id.edt_member_email)).setText("ming@");
        activity.findViewById(R.id.btn_member_save).performClick();
        StubSession.settle();
        assertEquals(activity.getString(R.string.txt_member_err_email), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        ApiClient.init();
        assertEquals("ming@example.com", ApiClient.retrofit.create(API_command.class).getMemberInfo("M001", AppConfig.token)
                .execute().body().getEmail());
    }
}
