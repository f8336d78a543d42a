/*
 * Shows the step that sends a phone verification code during registration, then hands off by
 * broadcast. Its setup state is static: setTitle, setAccount, setFrom and setRequireFieldsDone
 * must run before the view is created, because onViewCreated reads the title and masked number and
 * the send step reads the rest. Tapping send, at most once per second, broadcasts
 * ACTION_SHOW_VERIFY_CODE within this app's package and closes the fragment. The back key, back
 * icon and cancel icon all open a confirm dialog that either resumes the flow or stops it.
 */
package app.register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;

import base.BaseFragment;
import callback.ForgetPasswordCallback;
import config.AppConfig;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;
import app.login.LoginDialogFragment;
import app.util.ButtonStyles;
import app.util.ViewStyler;

public class VerifyPhoneFragment extends BaseFragment {
    /**
     * Static, so values set for one flow stay in place for every later instance until overwritten.
     */
    private static String title;

    private TextView titleView;
    private ImageView cancelIcon;
    private ImageView backIcon;
    private TextView hintView;
    private Button sendButton;

    private static String fromSource;
    private static String account;
    private static String maskedAccount;
    private static boolean requireFieldsDone;
    private ForgetPasswordCallback controller;

    private long lastClickTime = 0;
    /**
     * Only the key-up of BACK is consumed and replayed as a cancel-icon tap, so back opens the
     * same confirm dialog instead of closing the fragment.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                cancelIcon.performClick();
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long currentClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.img_back:
                case R.id.img_cancel:
                    showCancelDialog();
                    break;

                case R.id.btn_send:
                    // A tap within 1000 ms of the last accepted tap is dropped; only accepted taps
                    // advance lastClickTime.
                    if (currentClickTime-lastClickTime >1000) {
                        lastClickTime = currentClickTime;
                        onSendClicked();
                    }
                    break;
            }
        }
    };

    /**
     * The masked form is computed here once, so the hint shown later always matches the last
     * account set.
     */
    public static void setAccount(String account) {
        VerifyPhoneFragment.account = account;
        maskedAccount = maskPhoneNumber(account);
    }

    // keeps only the digits and groups them as first 4, middle, last 3
    private static String maskPhoneNumber(String phone) {
        // Digits only: "0912-345-678" becomes "0912345678", lastIndex is 7, and the result is
        // "0912 345 678".
        phone = phone.replaceAll("[^0-9]", "");
        // At exactly 7 digits the middle group is empty, so "1234567" becomes "1234  567" with two
        // spaces.
        if (phone.length() < 7) {
            return phone; // too short to split into three groups
        }

        int lastIndex = phone.length() - 3;
        String visibleStart = phone.substring(0, 4);
        String visibleEnd = phone.substring(lastIndex);

        return visibleStart + " " + phone.substring(4, lastIndex) + " " + visibleEnd;
    }

    public static void setFrom(String value) {
        fromSource = value;
    }

    public static void setRequireFieldsDone(boolean requireFieldsDone) {
        VerifyPhoneFragment.requireFieldsDone = requireFieldsDone;
    }

    private void onSendClicked() {
        sendRegisterBroadcast();
    }

    private void sendRegisterBroadcast() {
        Intent intent = new Intent(LoginDialogFragment.ACTION_SHOW_VERIFY_CODE);
        // Setting the package keeps the broadcast inside this app; the extras carry the flow's
        // source, a fixed register-complete title, the raw account and the required-fields flag.
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("From", fromSource);
        intent.putExtra("Title", getContext().getString(R.string.txt_register_complete));
        intent.putExtra("Account", account);
        intent.putExtra("IsRequireFieldDone", requireFieldsDone);

        getContext().sendBroadcast(intent);
        dismiss();
    }

    public static void setTitle(String title) {
        VerifyPhoneFragment.title = title;
    }

    private void showCancelDialog() {
        // Confirms leaving the flow; it is shown through the child fragment manager so it belongs
        // to this fragment.
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setMessage(getString(R.string.text_forget_password_cancel_flow));

        // Continue button
        DialogButton negativeBtn = new DialogButton(getContext().getString(R.string.text_forget_password_flow＿continue), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.dismiss();
            }
        });
        negativeBtn.setTextColor(Color.parseColor(AppConfig.themeColor));
        // The continue button, stored under "CONFIRM", only closes the confirm dialog and leaves
        // the flow running.
        fragment.addButton("CONFIRM", negativeBtn);

        // Stop button
        DialogButton positiveBtn = new DialogButton(getContext().getString(R.string.text_forget_password_flow＿stop), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.dismiss();

                if (controller != null) {
                    controller.onCancel();
                }

                dismiss();
            }
        });
        positiveBtn.setTextColor(Color.parseColor(AppConfig.themeColor));
        // The stop button, stored under "CANCEL", closes the dialog, calls onCancel on the
        // controller when one is set, then dismisses this fragment.
        fragment.addButton("CANCEL", positiveBtn);

        // Show the dialog
        fragment.show(getChildFragmentManager(), "RegisterNewAccountDialogFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_register_new_user, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(keyListener);

        // get view
        cancelIcon = (ImageView) view.findViewById(R.id.img_cancel);
        cancelIcon.setOnClickListener(clickListener);
        ViewStyler.tintImage(cancelIcon, Color.parseColor(AppConfig.themeColor));

        backIcon = (ImageView) view.findViewById(R.id.img_back);
        backIcon.setOnClickListener(clickListener);
        ViewStyler.tintImage(backIcon, Color.parseColor(AppConfig.themeColor));

        titleView = view.findViewById(R.id.title);
        titleView.setText(title);

        hintView = view.findViewById(R.id.hint);
        // The masked number from setAccount is inserted into the localized hint; if setAccount has
        // not run yet, the static field is still unset.
        hintView.setText(String.format(getContext().getString(R.string.txt_send_verify_to_this_phone), maskedAccount));

        sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(clickListener);


        // Set button text color state
        sendButton.setTextColor(ButtonStyles.createStates(getContext().getResources().getColor(R.color.color_button_disable),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content)
        ));
        // Set button background color state
        ViewStyler.setBackground(sendButton,
                ButtonStyles.rounded(10,
                        Color.parseColor(AppConfig.themeColor),
                        getContext().getResources().getColor(R.color.color_disable_background)));
        // Enabled colours are used from the start: the theme background and content text colour,
        // with the disabled colours only in the state lists.
        sendButton.setEnabled(true);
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
    public void dismiss() {
        super.dismiss();
    }

}
