package action;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;

import java.util.List;

import app.util.Callback2;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;

/**
 * A dialog described by the server or a screen: a title, a content text and its buttons. A button
 * hands this dialog and itself to the callback, unless the caller sets its own click action.
 */
public class ActionData {
    public TextView cancelButton;
    public TextView confirmButton;
    private Dialog dialog;

    /** With two button texts the first is cancel and the second confirm; one text gives confirm alone. */
    public void show(Context context, Callback2 callback, String title, String content, List<String> buttons) {
        boolean twoButtons = buttons != null && buttons.size() > 1;
        String confirmText = buttons == null || buttons.isEmpty()
                ? context.getString(R.string.default_text_confirm) : buttons.get(buttons.size() - 1);
        View.OnClickListener click = v -> {
            if (callback != null) {
                callback.onResult(this, v);
            } else {
                dismiss();
            }
        };
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        ConfirmDialogFragment.showText(dialog.findViewById(R.id.dialog_title), title);
        ConfirmDialogFragment.showText(dialog.findViewById(R.id.dialog_content), content);
        cancelButton = new DialogButton(twoButtons ? buttons.get(0) : null).createView(context, click);
        confirmButton = new DialogButton(confirmText).createView(context, click);
        LinearLayout buttonRow = dialog.findViewById(R.id.dialog_buttons);
        if (twoButtons) {
            buttonRow.addView(cancelButton);
        }
        buttonRow.addView(confirmButton);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
