/*
 * A confirm dialog with a CONFIRM and a CANCEL button whose texts and click actions callers set
 * through their own setters. A button left without a click action closes the dialog.
 */
package dialog;

import android.view.View;

/**
 * A message with a positive and a negative button.
 */
public class MessageDialog extends ConfirmDialogFragment {
    private final DialogButton positiveButton = new DialogButton(null);
    private final DialogButton negativeButton = new DialogButton(null);

    public MessageDialog() {
        // Under the fixed layout order, CANCEL appears to the left of CONFIRM.
        addButton("CONFIRM", positiveButton);
        addButton("CANCEL", negativeButton);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    public void setOnPositiveClick(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setOnNegativeClick(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }
}
