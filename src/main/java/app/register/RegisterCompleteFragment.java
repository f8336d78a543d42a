/*
 * Shows the closing screen of registration, full-size and cancelable, styled from
 * AppConfig.themeColor. onCreateView inflates the layout, then onViewCreated tints the cancel
 * icon, draws the email badge and complete button backgrounds, and fills the email hint text.
 */
package app.register;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bookfastpos.rhythmeast.R;

import base.BaseFragment;
import config.AppConfig;
import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.ResourceUtils;
import app.util.ViewStyler;

public class RegisterCompleteFragment extends BaseFragment {

    private ImageView cancelIcon;
    private FrameLayout emailIcon;
    private TextView descEmail;
    private Button btnComplete;

    /**
     * The cancel icon and the complete button share one path: both log and dismiss the fragment;
     * other ids are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cancel
                case R.id.img_cancel:
                case R.id.btn_step_complete:
                    AppLog.debug("RegisterCompleteDialogFragment", "[COMPLETE] Register Complete ~ ");
                    dismiss();
                    break;


                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set theme color
        final int color = Color.parseColor(AppConfig.themeColor);

        // Cancel icon
        cancelIcon = view.findViewById(R.id.img_cancel);
        cancelIcon.setOnClickListener(clickListener);
        ViewStyler.tintImage(cancelIcon, color);

        // set email icon
        emailIcon = (FrameLayout) view.findViewById(R.id.imgEmail);
        int mainColor = Color.parseColor(AppConfig.themeColor);
        // The badge keeps the theme RGB at alpha 102 of 255, about 40 percent; radius 500 is large
        // enough to round a small badge into a circle or pill.
        int strokeColor = ColorUtils.setAlphaComponent(mainColor, 102);
        ViewStyler.setBackground(emailIcon, ButtonStyles.rounded(500, strokeColor, strokeColor));

        // set desc email content
        String verifyVMail = ResourceUtils.getValue(getContext(), "verify_email", "string");
        // The text comes from ResourceUtils.getValue with key "verify_email" and type "string".
        descEmail = (TextView) view.findViewById(R.id.desc_email);
        descEmail.setText(verifyVMail);

        // complete button
        btnComplete = (Button) view.findViewById(R.id.btn_step_complete);
        btnComplete.setOnClickListener(clickListener);
        // Radius 0 gives the complete button square corners in the solid theme colour.
        ViewStyler.setBackground(btnComplete, ButtonStyles.rounded(0, color, color));
    }

    @Override
    public double getWidthRatio() {
        return 1.0;
    }

    @Override
    public double getHeightRatio() {
        return 1.0;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_step_complete_register, container, false);
    }


}
