package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bookfastpos.rhythmeast.R;

/**
 * A notice dialog: a confirm dialog that may show an icon and whose buttons may also be set up
 * key by key.
 */
public class CalendarExistDialog extends ConfirmDialogFragment {
    private static final String[] STYLE_KEYS = {"CONFIRM", "CANCEL", "OTHER"};
    private int iconType;
    private Context context;

    /** 0 shows no icon; any other type shows the alert icon above the title. */
    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    /** The context whose theme the dialog's views are made with. */
    public void setContext(Context context) {
        this.context = context;
    }

    /** Which buttons the dialog has, as flags: 1 CONFIRM, 2 CANCEL, 4 OTHER. */
    public void setButtonStyle(int style) {
        for (int i = 0; i < STYLE_KEYS.length; i++) {
            if ((style & (1 << i)) != 0) {
                button(STYLE_KEYS[i]);
            }
        }
    }

    public void setButtonText(String key, String text) {
        button(key).setText(text);
    }

    public void setButtonListener(String key, View.OnClickListener listener) {
        button(key).setOnClickListener(listener);
    }

    private DialogButton button(String key) {
        return buttons.computeIfAbsent(key, k -> new DialogButton(null));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context != null ? LayoutInflater.from(context) : inflater, container, savedInstanceState);
        if (iconType != 0) {
            ImageView icon = view.findViewById(R.id.dialog_icon);
            icon.setImageResource(android.R.drawable.ic_dialog_alert);
            icon.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /** The buttons serve one showing: a dialog that is shown again gets its buttons anew. */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        buttons.clear();
    }
}
