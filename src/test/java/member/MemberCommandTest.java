/*
 * Runs MemberCommand against a running StudioStub: it saves the member's info, reads it back, then
 * reads again with a token the server rejects. command builds subclasses that append each
 * callback's argument to one shared list in call order, so index 0 is the update's answer, 1 the
 * first fetch's and 2 the failing fetch's. StubSession.settle follows each request so that its
 * callback has arrived before the next step.
 */
package member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.galdetia.doraemon.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import request.MemberInfoRequest;
import stub.StubSession;
import stub.StudioStub;

@Config(application = MainApplication.class)
@RunWith(RobolectricTestRunner.class)
public class MemberCommandTest {
    /**
     * Assigned inside the test and stopped by tearDown.
     */
    private StudioStub stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    /** A command that keeps what it is handed, "failed" for a failure. */
    private static MemberCommand command(FragmentActivity activity, List<Object> answers) {
        return new MemberCommand(activity) {
            @Override
            public void onResponseSuccess(Object resp) {
                answers.add(resp);
            }

            @Override
            public void onRequestFailed() {
                answers.add("failed");
            }
        };
    }

    @Test
    public void savedMemberInfoComesBackAndAnUnknownSessionFailsWithTheServersCode() throws Exception {
        stub = StudioStub.start(0);
        AppConfig.setServer(stub.baseUrl());
        AppConfig.memberId = "M001";
        // A token the stub issued for M001, so that the requests are accepted.
        AppConfig.token = StubSession.token(stub, "M001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Object> answers = new ArrayList<>();
        command(activity, answers).updateMemberInfo(new MemberInfoRequest("張明", "ming.chang@example.com", "1991/06/01", "/XYZ7890"));
        StubSession.settle();
        command(activity, answers).fetchMemberInfo();
        StubSession.settle();
        // Index 1, because the update's callback was added first.
        MemberInfoResponse info = (MemberInfoResponse) answers.get(1);
        assertEquals("張明", info.getName());
        assertEquals("ming.chang@example.com", info.getEmail());
        assertEquals("1991/06/01", info.getBirthday());
        assertEquals("/XYZ7890", info.getCarrier());

        // A token the stub does not know: onRequestFailed is called, and the latest toast starts
        // with the server's code -10001.
        AppConfig.token = "expired";
        command(activity, answers).fetchMemberInfo();
        StubSession.settle();
        assertEquals("failed", answers.get(2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("-10001"));
    }
}
