/*
 * Renders each btnBean as a TextView built in code, without a layout file. style sets the text,
 * colours, corner shape and elevation, and bind attaches a click that runs open. open dispatches
 * on the button's function string to a web dialog, CourseBookingManager's phone dialog or a
 * ListHelper link opener, passing the button's info along. Styles set by setStyle take effect on
 * the next bind. setData swaps the list without notifying, so refreshing the view is left to the
 * caller.
 */
package buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetia.doraemon.data.response.theme.ThemeInfoResponse.customBtnBean.btnBean;

import java.util.List;

import app.util.ListHelper;
import app.webdialog.WebDialogFragment;
import booking.CourseBookingManager;

/**
 * The theme's custom buttons in one list. Each button shows its name in its colours and does what
 * its function says (web, phone, email, fb, yt, ig, line) with its info.
 */
public class CustomButtonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final FragmentManager fragmentManager;
    private List<btnBean> buttons;
    private int btnStyle;
    private int shadowStyle;

    public CustomButtonListAdapter(Context context, FragmentManager fragmentManager, List<btnBean> buttons) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.buttons = buttons;
    }

    public void setStyle(int btnStyle, int ctrlStyle, int shadowStyle) {
        this.btnStyle = btnStyle;
        this.shadowStyle = shadowStyle;
    }

    public void setData(List<btnBean> buttons) {
        this.buttons = buttons;
    }

    /** A button: style 1 is a pill, 2 a square, anything else a rounded box; shadow style 1 lifts it. */
    private void style(TextView view, btnBean button) {
        view.setGravity(Gravity.CENTER);
        // Padding, stroke width, radii and elevation are raw pixel values.
        view.setPadding(16, 32, 16, 32);
        view.setText(button.getBtnName());
        view.setTextColor(color(button.getBtnColor(), Color.BLACK));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color(button.getBackgroundColor(), Color.WHITE));
        background.setStroke(2, color(button.getBtnFrameColor(), Color.TRANSPARENT));
        // For example, btnStyle 1 gives radius 100, which rounds the ends of a button up to 200 px
        // tall; 2 gives square corners; 0 or any other value gives 16.
        background.setCornerRadius(btnStyle == 1 ? 100 : btnStyle == 2 ? 0 : 16);
        view.setBackground(background);
        view.setElevation(shadowStyle == 1 ? 6 : 0);
    }

    private static int color(String value, int unset) {
        // Null or empty values fall back to the given colour. Anything else must be a format
        // Color.parseColor accepts, such as #RRGGBB, or it throws IllegalArgumentException.
        return TextUtils.isEmpty(value) ? unset : Color.parseColor(value);
    }

    private void open(btnBean button) {
        String info = button.getBtnInfo();
        ListHelper links = new ListHelper(context);
        // String.valueOf turns a null function into "null", which matches no case, so such a
        // button does nothing, as does any unknown function.
        switch (String.valueOf(button.getBtnFunc())) {
            case "web":
                WebDialogFragment fragment = new WebDialogFragment();
                fragment.setTitle(button.getBtnName());
                fragment.setUrl(info);
                fragment.setShareVisible(true);
                // Shown with sharing on, under the tag FragmentHome.
                fragment.show(fragmentManager, "FragmentHome");
                break;
            case "phone":
                // Dials the button's own info, not the studio number cached by
                // CourseBookingManager.
                CourseBookingManager.getInstance().showPhoneDialog(fragmentManager, info);
                break;
            case "email":
                links.sendEmail(info);
                break;
            case "fb":
                links.openFacebook(info);
                break;
            case "yt":
                links.openYoutube(info);
                break;
            case "ig":
                links.openInstagram(info);
                break;
            case "line":
                links.openLine(info);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind((TextView) holder.itemView, position);
    }

    /** Shows the button at position on view, which then does what the button says. */
    void bind(TextView view, int position) {
        // The click captures this button object, so after setData, views that have not been
        // rebound keep their old actions.
        btnBean button = buttons.get(position);
        style(view, button);
        view.setOnClickListener(v -> open(button));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return buttons == null ? 0 : buttons.size();
    }
}
