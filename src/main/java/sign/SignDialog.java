/*
 * Builds the sign-in dialog from a SignRequest. setRequest stores the request and the starting
 * seat count, and must run before the view is created. onCreateView adds a checked box for each
 * member and, when the booking has several seats, a counter row. Confirm collects the checked
 * member ids and calls the listener's onSign with the count. The listener must be set before a
 * button is pressed.
 */
package sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.data.response.course.BookingOrderInfoResponse;

import java.util.ArrayList;
import java.util.List;

import dialog.ConfirmDialogFragment;
import dialog.DialogButton;

/**
 * Chooses who signs in to a booking: how many of its seats, and which of its members (all checked
 * at first). The choice goes to the listener's onSign.
 */
public class SignDialog extends ConfirmDialogFragment {
    private SignRequest request;
    private SignDialogListener listener;
    private int count;

    public void setRequest(SignRequest request) {
        this.request = request;
        // The count starts at all seats, never below 1. For example, 3 seats gives 3 and 0 seats
        // gives 1.
        this.count = Math.max(1, request.getSeats());
    }

    public void setListener(SignDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.sign_dialog_title));
        setMessage(request.getCourseName() + "\n" + request.getDate() + " " + request.getTime());
        final List<CheckBox> boxes = new ArrayList<>();
        // Both buttons are added before super.onCreateView builds the layout. The confirm handler
        // reads the box list, which is filled later in this method.
        addButton("CANCEL", new DialogButton(getString(R.string.default_text_cancel), 0, v -> listener.onCancel()));
        addButton("CONFIRM", new DialogButton(getString(R.string.sign_dialog_sign), 0, v -> {
            ArrayList<String> chosen = new ArrayList<>();
            for (CheckBox box : boxes) {
                if (box.isChecked()) {
                    chosen.add(box.getText().toString());
                }
            }
            listener.onSign(count, chosen);
        }));
        LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        // New rows are inserted at the buttons' index, so the member boxes and the counter always
        // appear above the buttons.
        int at = view.indexOfChild(view.findViewById(R.id.dialog_buttons));
        if (request.getMembers() != null) {
            for (BookingOrderInfoResponse.Member member : request.getMembers()) {
                CheckBox box = new CheckBox(inflater.getContext());
                // The box's text is the member id, and confirm sends these texts as the chosen
                // members.
                box.setText(member.getMemberId());
                box.setChecked(true);
                boxes.add(box);
                // Incrementing at after each insert keeps the members in request order. The
                // counter row then lands after the last member.
                view.addView(box, at++);
            }
        }
        // With one seat or none there is no counter, so onSign receives 1.
        if (request.getSeats() > 1) {
            View row = inflater.inflate(R.layout.dialog_booking_count, view, false);
            TextView countText = row.findViewById(R.id.txt_booking_count);
            countText.setText(getString(R.string.booking_dialog_count, count));
            // The minus button stops at 1 and the plus button stops at the seat total. For
            // example, with 3 seats, minus twice from 3 gives 1, and pressing plus at 3 stays at
            // 3.
            row.findViewById(R.id.btn_count_minus).setOnClickListener(v -> countText.setText(getString(R.string.booking_dialog_count, count = Math.max(1, count - 1))));
            row.findViewById(R.id.btn_count_plus).setOnClickListener(v -> countText.setText(getString(R.string.booking_dialog_count, count = Math.min(request.getSeats(), count + 1))));
            view.addView(row, at);
        }
        return view;
    }
}
