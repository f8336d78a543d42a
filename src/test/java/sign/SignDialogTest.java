/*
 * Opens SignDialog for booking BK1 with two seats and two members, M001 and R001, then drives it
 * as a member would. One member's checkbox is unchecked, the count's plus button is pressed, and
 * the dialog is confirmed. The listener must then receive a count of 2 and a list with M001 alone.
 */
package sign;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.data.response.course.BookingOrderInfoResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class SignDialogTest {
    @Test
    public void signsTheCheckedMembersForAtMostTheBookedSeats() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SignRequest request = new SignRequest("BK1");
        // Two seats are booked, which gives the count its upper bound.
        request.setSeats(2);
        request.setMembers(Arrays.asList(new Gson().fromJson("[{\"memberId\":\"M001\"},{\"memberId\":\"R001\"}]",
                BookingOrderInfoResponse.Member[].class)));
        // Holds onSign's arguments, since the anonymous listener cannot assign the test's locals.
        Object[] signed = new Object[2];
        SignDialog dialog = new SignDialog();
        dialog.setRequest(request);
        dialog.setListener(new SignDialogListener() {
            @Override
            public void onSign(int choose, ArrayList<String> memberList) {
                signed[0] = choose;
                signed[1] = memberList;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.showNow(activity.getSupportFragmentManager(), "test");
        // The parent that holds both the buttons row and the content, where the member checkboxes
        // sit.
        ViewGroup root = (ViewGroup) dialog.getDialog().findViewById(R.id.dialog_buttons).getParent();
        ((CheckBox) root.getChildAt(root.indexOfChild(dialog.getDialog().findViewById(R.id.dialog_content)) + 2)).setChecked(false);
        dialog.getDialog().findViewById(R.id.btn_count_plus).performClick();
        ((ViewGroup) dialog.getDialog().findViewById(R.id.dialog_buttons)).getChildAt(1).performClick();
        // After plus, the count reported is 2, the booked seats.
        assertEquals(2, signed[0]);
        assertEquals(Arrays.asList("M001"), signed[1]);
    }
}
