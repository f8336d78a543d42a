/*
 * A confirm dialog with one CONFIRM button and a fixed title and message about setting a member
 * photo. The button has no click action, so tapping it only closes the dialog.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bookfastpos.rhythmeast.R;

import model.CoverRemindResponse;

/**
 * Reminds the member, when the server asks, to set a member photo.
 */
public class CoverRemindDialog extends ConfirmDialogFragment {
    public static final String TAG = "CoverRemindDialog";
    private final DialogButton confirmButton = new DialogButton(null);

    public CoverRemindDialog(CoverRemindResponse response) {
        // The button is registered now and given its text later, because getString needs a
        // fragment that is attached.
        addButton("CONFIRM", confirmButton);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These must be set before the super call, which reads them while building the view.
        setTitle(getString(R.string.cover_remind_title));
        setMessage(getString(R.string.cover_remind_content));
        confirmButton.setText(getString(R.string.default_text_confirm));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
