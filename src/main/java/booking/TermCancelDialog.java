/*
 * Builds a two-button confirm dialog from a TermCancelRequest. On confirm, it deletes the booking
 * order named by the request's id through BookingPresenter's shared service and enqueue. Both
 * setters must run before the view is made; otherwise the dialog dismisses itself and builds no
 * view. A failed call shows ErrorDialog2 and leaves the dialog open; success shows a toast, closes
 * the dialog and calls onConfirm.
 */
package booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bookfastpos.rhythmeast.R;

import config.AppConfig;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;

/**
 * Asks before taking leave from a term course's lesson, with the request's title and content; the
 * leave that the server takes calls the callback's onConfirm.
 */
public class TermCancelDialog extends ConfirmDialogFragment {
    private TermCancelRequest request;
    private BookingCallback callback;

    public void setRequest(TermCancelRequest request) {
        this.request = request;
    }

    public void setCallback(BookingCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The check runs before any button is added, so a dialog missing either part never reaches
        // the server.
        if (request == null || callback == null) {
            dismiss();
            return null;
        }
        setTitle(request.getTitle());
        setMessage(request.getContent());
        addButton("CANCEL", new DialogButton(getString(R.string.default_text_cancel), 0, v -> {
            dismiss();
            callback.onCancel();
        }));
        addButton("CONFIRM", new DialogButton(getString(R.string.default_text_determine), 0, v ->
                BookingPresenter.enqueue(this, BookingPresenter.service().cancelBookingOrder(AppConfig.accessToken, request.getId()), order -> {
                    Toast.makeText(getContext(), R.string.booking_dialog_done, Toast.LENGTH_SHORT).show();
                    dismiss();
                    callback.onConfirm();
                })));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
