/*
 * Shows a bottom, full-screen instruction dialog whose content comes from the
 * dialog_fragment_warn_instruction layout; its only behaviour is closing when the cancel image is
 * tapped.
 */
package ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseFragment;
import com.bookfastpos.rhythmeast.R;
import config.AppConfig;

public class WarnInstructionDialogFragment extends BaseFragment {
    final int themeColor = Color.parseColor(AppConfig.themeColor);
    private TextView titleView;
    private ImageView cancelImage;

    /**
     * Placement hooks from BaseFragment: bottom gravity, width ratio 0.55, height ratio 1.0 and
     * full screen, the same values TimeCardDialogFragment returns.
     */
    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public double getWidthRatio() {
        return 0.55;
    }

    @Override
    public double getHeightRatio() {
        return 1.0;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_warn_instruction, container, false);
        return view;
    }

    /**
     * Views are looked up here, after onCreateView has returned the inflated layout, and the
     * cancel image is wired to the dismiss listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Color.parseColor(AppConfig.themeColor);
        titleView = view.findViewById(R.id.txt_title);
        cancelImage = view.findViewById(R.id.img_cancel);
        cancelImage.setOnClickListener(cancelClickListener);
    }


    /* ===================== click listener ===================== */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The id check limits dismissal to the cancel image, even if this listener is attached
            // to other views.
            if (id == R.id.img_cancel) {
                dismissDialog();
            }
        }

    };
}
