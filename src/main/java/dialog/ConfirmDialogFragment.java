/*
 * A dialog built from a title, a message and the buttons stored under fixed keys. Callers and
 * subclasses fill the settings and the button map before the view is created. onCreateView then
 * adds the buttons in a fixed order. A button with no listener of its own gets one that dismisses
 * the dialog. The touch-outside setting takes effect in onStart.
 */
package dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bookfastpos.rhythmeast.R;

import java.util.HashMap;
import java.util.Map;

import common.BaseDialogFragment;

/**
 * A title, a message and up to three buttons under the keys CANCEL, OTHER and CONFIRM, laid out in
 * that order. A button without its own click action closes the dialog.
 */
public class ConfirmDialogFragment extends BaseDialogFragment {
    /**
     * Buttons are added left to right in this order, whatever order they were added to the map in;
     * keys outside this list are never shown.
     */
    private static final String[] BUTTON_ORDER = {"CANCEL", "OTHER", "CONFIRM"};
    /**
     * Protected so that subclasses can add, replace or clear buttons directly.
     */
    protected final Map<String, DialogButton> buttons = new HashMap<>();
    private String title;
    private String message;
    /**
     * Null leaves the dialog's own default in place; only an explicit call changes it.
     */
    private Boolean canceledOnTouchOutside;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** A later button under the same key replaces the earlier one. */
    public void addButton(String key, DialogButton button) {
        buttons.put(key, button);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message, container, false);
        showText(view.findViewById(R.id.dialog_title), title);
        showText(view.findViewById(R.id.dialog_content), message);
        LinearLayout buttonRow = view.findViewById(R.id.dialog_buttons);
        for (String key : BUTTON_ORDER) {
            DialogButton button = buttons.get(key);
            if (button != null) {
                // The inflater's context, not the fragment's, styles the buttons, so a themed
                // inflater from a subclass reaches them too.
                buttonRow.addView(button.createView(inflater.getContext(), v -> dismiss()));
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked in onStart, after the dialog has been created.
        if (getDialog() != null && canceledOnTouchOutside != null) {
            getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /**
     * A null or empty text hides the view so that it takes no space.
     */
    public static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
