package dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bookfastpos.rhythmeast.R;

/**
 * One button of a dialog: its text, an optional start icon, a text colour and a click action.
 */
public class DialogButton {
    private String text;
    private final int icon;
    private View.OnClickListener listener;
    private Integer textColor;

    public DialogButton(String text) {
        this(text, 0, null);
    }

    public DialogButton(String text, int icon, View.OnClickListener listener) {
        this.text = text;
        this.icon = icon;
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /** The button's view; a button with no click action of its own runs defaultAction. */
    public TextView createView(Context context, View.OnClickListener defaultAction) {
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(textColor != null ? textColor : ContextCompat.getColor(context, R.color.color_app));
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
        view.setOnClickListener(listener != null ? listener : defaultAction);
        return view;
    }
}
