/*
 * Shows a confirm dialog for one BookingRequest and sends the member's choice to the server.
 * setRequest must run before the view is built, because onCreateView reads the course name, date
 * and time from the request, and the headcount that the plus and minus buttons edit starts from
 * the request's count. Cancelling and changing both go through send, which picks changeBooking or
 * cancelBookingOrder by the request's source. send then hands off to the static enqueue, which
 * TermCancelDialog reuses along with service. The close button and each successful call report to
 * the callback.
 */
package booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.data.response.course.BookingOrderInfoResponse;

import java.io.IOException;
import java.util.function.Consumer;

import api.ApiClient;
import app.util.ErrorDialog2;
import config.AppConfig;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dialog that changes or cancels a booking. A request from the course page (source
 * "GroupCourse") is the member's appointment: its headcount can be changed, and cancelling sets
 * it to 0. Any other request is a booking order, which is cancelled whole. A change that the
 * server takes calls the callback's onConfirm.
 */
public class BookingPresenter extends ConfirmDialogFragment {
    /**
     * Set by setRequest before the dialog is shown; onCreateView and send use it without a null
     * check.
     */
    protected BookingRequest request;
    /**
     * Called right after dismiss, both on close and on a successful call; it is not null-checked,
     * so it must be set before any button is tapped.
     */
    protected BookingCallback callback;
    /**
     * The headcount being edited. It starts as the request's count, minus lowers it to no less
     * than 1, and plus adds one. The change button sends whatever it holds at tap time.
     */
    private int count;

    /**
     * Also resets the edited headcount, so a dialog given a new request starts from that request's
     * number rather than the old edits.
     */
    public void setRequest(BookingRequest request) {
        this.request = request;
        this.count = request.getCount();
    }

    public void setCallback(BookingCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the exact source "GroupCourse" counts as an appointment; a null or any other source is
     * a booking order. Both the buttons offered and the server call depend on this.
     */
    private boolean isAppointment() {
        return "GroupCourse".equals(request.getSource());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(request.getCourseName());
        setMessage(request.getDate() + " " + request.getTime());
        // Closing makes no server call; it only dismisses and reports onCancel.
        DialogButton close = new DialogButton(getString(R.string.default_text_cancel), 0, v -> {
            dismiss();
            callback.onCancel();
        });
        addButton("CANCEL", close);
        // The cancel-booking button always passes 0. For a booking order, send ignores the number
        // and deletes the whole order by id.
        addButton("OTHER", new DialogButton(getString(R.string.booking_dialog_cancel_booking), 0, v -> send(0)));
        if (isAppointment()) {
            // The lambda reads the count field when tapped, not a copy, so edits made after the
            // view was built are sent.
            addButton("CONFIRM", new DialogButton(getString(R.string.booking_dialog_change), 0, v -> send(count)));
        }
        // The count row is inserted into the view that the base dialog returns, so it can only be
        // added after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (isAppointment()) {
            View row = inflater.inflate(R.layout.dialog_booking_count, (ViewGroup) view, false);
            TextView countText = row.findViewById(R.id.txt_booking_count);
            countText.setText(getString(R.string.booking_dialog_count, count));
            // The assignment inside the call updates the field and the text together and clamps at
            // 1. For example, 2 becomes 1, and 1 stays 1. A starting count of 0 shows 0 until the
            // first tap, which makes it 1.
            row.findViewById(R.id.btn_count_minus).setOnClickListener(v -> countText.setText(getString(R.string.booking_dialog_count, count = Math.max(1, count - 1))));
            row.findViewById(R.id.btn_count_plus).setOnClickListener(v -> countText.setText(getString(R.string.booking_dialog_count, ++count)));
            LinearLayout root = (LinearLayout) view;
            // The row takes the index of the buttons container, which pushes the buttons down so
            // the row sits just above them. If that container is not found, indexOfChild gives -1
            // and the row is appended at the end. The cast assumes the base dialog's root is a
            // LinearLayout.
            root.addView(row, root.indexOfChild(view.findViewById(R.id.dialog_buttons)));
        }
        return view;
    }

    /** Sends the new headcount, or cancels with 0. */
    private void send(int newCount) {
        API_command service = service();
        // Appointments send newCount to changeBooking, where 0 cancels. Other requests drop
        // newCount and delete the order named by the request's id.
        Call<BookingOrderInfoResponse> call = isAppointment()
                ? service.changeBooking(AppConfig.accessToken, request.getId(), newCount)
                : service.cancelBookingOrder(AppConfig.accessToken, request.getId());
        // The toast, dismiss and onConfirm run only on success. On failure the dialog stays open
        // while enqueue shows ErrorDialog2.
        enqueue(this, call, order -> {
            Toast.makeText(getContext(), R.string.booking_dialog_done, Toast.LENGTH_SHORT).show();
            dismiss();
            callback.onConfirm();
        });
    }

    /**
     * Calls ApiClient.init and then builds a new API_command proxy each time it is called;
     * TermCancelDialog uses it too.
     */
    public static API_command service() {
        ApiClient.init();
        return ApiClient.retrofit.create(API_command.class);
    }

    /**
     * Runs done when the server takes the call; otherwise shows its error, or the generic one when
     * it can't be reached.
     */
    public static <T> void enqueue(final Fragment host, Call<T> call, final Consumer<T> done) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // If the host has lost its context by the time the answer arrives, nothing
                // happens: no done and no error dialog.
                if (host.getContext() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    done.accept(response.body());
                    return;
                }
                // Holds the raw error body text, or null when there is no body or reading it
                // throws; ErrorDialog2 receives it unchanged.
                String error = null;
                try {
                    error = response.errorBody() != null ? response.errorBody().string() : null;
                } catch (IOException ignored) {
                }
                new ErrorDialog2(host.getContext(), null, true, false, error, 0);
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                // A network failure passes a null message, and false where the server-error path
                // passes true.
                if (host.getContext() != null) {
                    new ErrorDialog2(host.getContext(), null, false, false, null, 0);
                }
            }
        });
    }
}
