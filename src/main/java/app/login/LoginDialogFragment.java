/*
 * Runs a two-step login screen. The account is checked locally, then its status is fetched from
 * the server, and only when that status allows does the password section slide open for the final
 * login. One shared click listener routes taps by view id, and inputWatcher keeps the buttons and
 * the visible step in line with field lengths. Other screens drive this one through not-exported
 * broadcasts, received only between onResume and onStop, which open follow-up dialogs or fill the
 * fields and press start-use. setFormEnabled(true) locks the form before each network call, and
 * the response, failure and login-result callbacks unlock it again.
 */
package app.login;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.bookfastpos.rhythmeast.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import analytics.AnalyticsEvent;
import analytics.Tracker;
import api.ApiClient;
import app.home.HomeFragment;
import app.register.RegisterCompleteFragment;
import app.register.SetAccountInfoDialogFragment;
import app.register.VerifyPhoneFragment;
import app.ui.forgetpassword.ForgetPasswordDialogFragment;
import app.ui.forgetpassword.PasswordStepFragment;
import base.BaseFragment;
import callback.ForgetPasswordCallback;
import config.AppConfig;
import dialog.CalendarExistDialog;
import dialog.DialogButton;
import request.VerifyEmailRequest;
import account.AccountStatusResponse;
import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.HashUtil;
import app.util.ResourceUtils;
import app.util.ViewStyler;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosted as a full-size dialog that reports itself as not cancelable, so it closes through the
 * dismiss calls in this class: the cancel button, a successful login, the close broadcast, the
 * forgot-password return and the account error dialog.
 */
public class LoginDialogFragment extends BaseFragment {
    /**
     * Each action string here is added to the filter in registerVerifyReceiver and handled by one
     * branch of its receiver. A sender must use the exact value and supply the extras that branch
     * reads.
     */
    public static String ACTION_SHOW_RESET_PASSWORD = "newpos.starwars.actShowResetPassword";
    public static String ACTION_SHOW_VERIFY_CODE = "newpos.starwars.actShowVerifyCode";
    public static String ACTION_CLEAN_PASSWORD = "newpos.starwars.actCleanPassword";
    public static String ACTION_SHOW_NEW_MEMBER = "newpos.starwars.actShowNewMember";
    public static String ACTION_SHOW_USER_INFO = "newpos.starwars.actShowUserInfo";
    public static String ACTION_SHOW_COMPLETE_PAGE = "newpos.starwars.actshowCompletePage";
    public static String ACTION_LOGIN = "newpos.starwars.actLogin";
    public static String ACTION_LOGIN_CLOSE = "newpos.starwars.actLoginClose";
    private FloatingActionButton cancelButton;
    private TextInputEditText accountInput;
    private TextInputEditText passwordInput;
    private CheckBox rememberCheckBox;
    private ConstraintLayout passwordLayout;
    private Button nextStepButton;
    private Button startUseButton;
    private TextView accountErrorText;
    private TextView forgotPasswordText;
    /**
     * Static, so the value from the latest account status response is shared by every instance and
     * outlives this fragment. It starts as false until handleAccountStatus sets it, and it is
     * passed to the forget-password, verify-phone and verify-member dialogs.
     */
    private static boolean requireFieldDone = false;
    /**
     * Optional. Every use is null-checked, so results and close notices are simply dropped if
     * setLoginListener was never called.
     */
    private LoginListener loginListener;
    /**
     * Set when a receiver is registered and cleared after a successful unregister.
     * registerVerifyReceiver reads it as the guard against registering twice.
     */
    private BroadcastReceiver verifyReceiver;
    /**
     * Attached to both the account and password fields, so it runs after an edit to either one and
     * re-evaluates both lengths each time.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Ten characters unlock the next-step button. Fewer also send the screen back to the
            // account step by hiding the password section. For example, deleting one digit from a
            // ten-digit account hides the password area again, even after a successful status
            // check.
            if (accountInput.getText().length() >= 10) {
                nextStepButton.setEnabled(true);
            } else {
                nextStepButton.setEnabled(false);
                showPasswordStep(true);
            }

            // Start-use needs an account of at least ten characters and a password of at least
            // four: 10 and 3 leaves it disabled, 10 and 4 enables it. An empty password takes the
            // middle branch instead, which hides start-use by returning to the account step and
            // moves focus and the keyboard to the account field.
            if (accountInput.getText().length() >= 10 && passwordInput.getText().length() >= 4) {
                startUseButton.setEnabled(true);
            } else if (passwordInput.getText().length() == 0) {
                showPasswordStep(true);

                accountInput.requestFocus();
                showKeyboard(accountInput);
            } else {
                startUseButton.setEnabled(false);
            }

        }

    };
    /**
     * One listener is shared by the cancel button, the forgot-password text, and the next-step and
     * start-use buttons; it switches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Created once along with the listener, so every forgot-password click reuses this same
        // dialog instance and replaces its cancel callback.
        final ForgetPasswordDialogFragment forgetPasswordDialog = new ForgetPasswordDialogFragment();

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_forgot_password:
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.Login_ForgotPassword);

                    // The forgot-password flow requires exactly ten characters: nine or eleven
                    // shows a toast and opens nothing. Unlike next-step, the 09 prefix is not
                    // checked here.
                    if (TextUtils.isEmpty(accountInput.getText().toString()) || accountInput.getText().length() != 10) {
                        Toast.makeText(getContext(), getString(R.string.step_phone_input), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    forgetPasswordDialog.setCancelCallback(new ForgetPasswordCallback() {
                        @Override
                        public void onPasswordReset(String account, String password) {
                        }

                        @Override
                        public void onDismissed() {
                            // Acts only when the shared AppConfig.forgetPasswordReturn flag is
                            // true. Clearing it first means the next dismissal does nothing unless
                            // the flag is set again. The tab switch is nested inside the listener
                            // check, so without a listener the screen closes but no tab is
                            // selected.
                            if (AppConfig.forgetPasswordReturn) {
                                AppConfig.forgetPasswordReturn = false;

                                dismiss();
                                if (loginListener != null) {
                                    loginListener.onClose();
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    if (mainActivity != null) {
                                        mainActivity.selectTabAndScroll(MainActivity.TabType.INTRODUCTION, 2);
                                    }
                                }
                            }
                        }
                    });

                    // These setters are static and configure the dialog class rather than the
                    // instance, so they must run before show for the values to reach the dialog
                    // that opens.
                    ForgetPasswordDialogFragment.setFlowType("forget_password");
                    ForgetPasswordDialogFragment.setTitleText(getContext().getString(R.string.step_forget_password_title));
                    ForgetPasswordDialogFragment.setAccount(accountInput.getText().toString());
                    ForgetPasswordDialogFragment.setRequireFieldDone(requireFieldDone);
                    forgetPasswordDialog.show(getChildFragmentManager(), "ForgetPasswordDialogFragment");
                    break;
                case R.id.btn_next_step:
                    // Hidden first so a previous error message does not stay visible while the new
                    // request runs.
                    accountErrorText.setVisibility(View.INVISIBLE);

                    // validateAccountInput returns null on success, and TextUtils.isEmpty treats
                    // null as empty, so a valid account takes the request branch.
                    String error = validateAccountInput();
                    if (TextUtils.isEmpty(error)) {
                        // Locks the form before the status request; both request callbacks unlock
                        // it.
                        setFormEnabled(true);
                        requestAccountStatus(AppConfig.appKey, accountInput.getText().toString());
                    } else {
                        accountErrorText.setVisibility(View.VISIBLE);
                        accountErrorText.setText(error);
                    }
                    break;
                case R.id.btn_start_use:
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.Login_StartNow);
                    // Locks the form for the login attempt. onLoginFailed unlocks it at once,
                    // while onLoginSuccess unlocks it after a 200 ms delay, just before
                    // dismissing.
                    setFormEnabled(true);

                    new LoginProcess(getContext()) {
                        @Override
                        public void onLoginFailed() {
                            setFormEnabled(false);

                            if (loginListener != null) {
                                loginListener.onLoginResult(false);
                            }
                        }

                        @Override
                        public void onLoginSuccess() {
                            // new Handler() binds to the looper of the thread running this
                            // callback. Unlocking, reporting success and dismissing all happen
                            // together after the 200 ms delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setFormEnabled(false);

                                    if (loginListener != null) {
                                        loginListener.onLoginResult(true);
                                    }
                                    dismiss();
                                }
                            }, 200);
                        }

                        @Override
                        public void onLoginEvent() {

                        }
                    }.login(accountInput.getText().toString(), passwordInput.getText().toString(), rememberCheckBox.isChecked());
                    break;
                case R.id.img_cancel:
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.Login_Close);

                    // Dismisses before notifying the listener, so onClose runs after the dismiss
                    // request has been made.
                    dismiss();
                    if (loginListener != null) {
                        loginListener.onClose();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only records the analytics event. The checked value is not stored here: onResume reads the
     * saved remember_pwd value, and the login call receives isChecked directly.
     */
    private CompoundButton.OnCheckedChangeListener rememberCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Tracker.getInstance().getLogger().track(AnalyticsEvent.Login_RememberMe);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Paired with unregisterVerifyReceiver in onStop, so broadcasts are handled only between these two
        // callbacks.
        registerVerifyReceiver();

        // Restores the saved state. The checkbox comes from remember_pwd; Boolean.valueOf yields
        // false for null or any text other than true. The account and password are restored only
        // when the box is checked, otherwise both fields are cleared. Each setText runs
        // inputWatcher, so cleared fields land on the account step with focus on the account
        // input.
        rememberCheckBox.setChecked(Boolean.valueOf(ResourceUtils.getValue(getContext(), "remember_pwd", "boolean")));
        accountInput.setText(rememberCheckBox.isChecked() ? ResourceUtils.getValue(getContext(), "member_account", "string") : "");
        passwordInput.setText(rememberCheckBox.isChecked() ? ResourceUtils.getValue(getContext(), "member_password", "string") : "");
        // After the fields are filled: filling the account while the password is still empty
        // makes inputWatcher return to the account step.
        showPasswordStep(!Boolean.valueOf(ResourceUtils.getValue(getContext(), "remember_pwd", "boolean")));
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterVerifyReceiver();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Color.parseColor throws IllegalArgumentException for a value it cannot parse, which
        // would stop all view setup below.
        int accentColor = Color.parseColor(AppConfig.themeColor);

        cancelButton = view.findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(clickListener);
        ViewStyler.tintImage(cancelButton, accentColor);

        // Both inputs share inputWatcher, which reads the two fields directly instead of the
        // Editable it is given.
        accountInput = view.findViewById(R.id.edittext_account);
        accountInput.addTextChangedListener(inputWatcher);
        accountErrorText = view.findViewById(R.id.txt_account_error);
        // INVISIBLE rather than GONE keeps the error line's space reserved, so showing an error
        // later does not shift the layout.
        accountErrorText.setVisibility(View.INVISIBLE);

        passwordLayout = view.findViewById(R.id.csPassword);
        passwordInput = view.findViewById(R.id.edittext_password);
        passwordInput.addTextChangedListener(inputWatcher);
        rememberCheckBox = view.findViewById(R.id.chk_remember_pwd);
        rememberCheckBox.setOnCheckedChangeListener(rememberCheckedListener);
        // The checked state and the empty state array both map to the accent color, so the tint is
        // the same whether the box is checked or not. The empty array matches any state, which is
        // why it has to come last.
        CompoundButtonCompat.setButtonTintList(rememberCheckBox, new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},  // checked
                        new int[]{} // unchecked
                },
                new int[]{
                        accentColor,
                        accentColor
                }));
        forgotPasswordText = view.findViewById(R.id.txt_forgot_password);
        forgotPasswordText.setOnClickListener(clickListener);
        forgotPasswordText.setTextColor(accentColor);

        nextStepButton = view.findViewById(R.id.btn_next_step);
        nextStepButton.setOnClickListener(clickListener);
        nextStepButton.setTextColor(ButtonStyles.createStates(
                getContext().getResources().getColor(R.color.color_button_disable),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content))
        );
        ViewStyler.setBackground(nextStepButton, ButtonStyles.rounded(
                10,
                accentColor,
                getContext().getResources().getColor(R.color.color_disable_background)));

        // Styled the same way as nextStepButton, using the same colors and corner radius.
        startUseButton = view.findViewById(R.id.btn_start_use);
        startUseButton.setOnClickListener(clickListener);
        startUseButton.setTextColor(ButtonStyles.createStates(
                getContext().getResources().getColor(R.color.color_button_disable),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content))
        );
        ViewStyler.setBackground(startUseButton, ButtonStyles.rounded(
                10,
                accentColor,
                getContext().getResources().getColor(R.color.color_disable_background)));
    }

    /**
     * Both ratios are 1.0, so the dialog host sizes this screen to the full width and height.
     */
    @Override
    public double getWidthRatio() {
        return 1.0;
    }

    @Override
    public double getHeightRatio() {
        return 1.0;
    }

    /**
     * Reports the dialog as not cancelable; the close paths are the explicit dismiss calls in this
     * class.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tracks the Login event every time the view is created, including when it is recreated.
        Tracker.getInstance().getLogger().track(AnalyticsEvent.Login);

        return inflater.inflate(R.layout.dialog_fragment_login, container, false);
    }

    /**
     * Returns the format message when the account lacks the 09 prefix, and null when it passes:
     * 0912345678 returns null, 1912345678 returns the error. Length is left to inputWatcher. The
     * local variable shadows the field of the same name.
     */
    public String validateAccountInput() {
        String accountInput = this.accountInput.getText().toString();

        if (!accountInput.startsWith("09")) {
            return getContext().getString(R.string.txt_account_erro_format);
        }

        return null;
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    /**
     * Any exception from unregisterReceiver is logged and swallowed. In that case the clearing
     * line is skipped, so the field keeps its value.
     */
    private void unregisterVerifyReceiver() {
        if (verifyReceiver != null) {
            try {
                getContext().unregisterReceiver(verifyReceiver);
                // Cleared so that the next registerVerifyReceiver call creates and registers a fresh
                // receiver.
                verifyReceiver = null;

                AppLog.info("LoginDialogFragment", "unregisterBroadcastReceiver()");
            } catch (Exception e) {
                AppLog.error("LoginDialogFragment", "[EXCEPTION] e : " + e.getMessage());
            }
        }
    }

    private void registerVerifyReceiver() {
        // Prevents a second receiver from being registered when onResume runs again before onStop has
        // cleared the field.
        if (verifyReceiver != null) return;

        AppLog.info("LoginDialogFragment", "registerBroadcastReceiver()");
        // Each branch matches one action from the filter below. The filter only delivers intents
        // that carry one of these actions, so getAction is not null here.
        verifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.info("LoginDialogFragment", "[Receive MSG] : " + intent.getAction());

                if (intent.getAction().equals(ACTION_SHOW_RESET_PASSWORD)) {
                    // Extras are read by these exact keys. A missing string extra comes back as
                    // null, and a missing boolean falls back to false.
                    String from = intent.getStringExtra("From");
                    String title = intent.getStringExtra("Title");
                    String account = intent.getStringExtra("Account");
                    String confirmCode = intent.getStringExtra("ConfirmCode");
                    boolean isRequireFieldDone = intent.getBooleanExtra("IsRequireFieldDone", false);

                    // Static setters configure the next PasswordStepFragment before show, the same
                    // pattern used for the forgot-password dialog.
                    PasswordStepFragment passwordStepDialogFragment = new PasswordStepFragment();

                    PasswordStepFragment.setFrom(from);
                    PasswordStepFragment.setTitle(title);
                    PasswordStepFragment.setAccount(account);
                    PasswordStepFragment.setConfirmCode(confirmCode);
                    PasswordStepFragment.setRequireFieldDone(isRequireFieldDone);

                    passwordStepDialogFragment.show(getChildFragmentManager(), "PasswordStepFragment");
                } else if (intent.getAction().equals(ACTION_SHOW_VERIFY_CODE)) {
                    String from = intent.getStringExtra("From");
                    String title = intent.getStringExtra("Title");
                    String account = intent.getStringExtra("Account");
                    boolean isRequireFieldDone = intent.getBooleanExtra("IsRequireFieldDone", false);

                    ForgetPasswordDialogFragment forgetPasswordDialogFragment = new ForgetPasswordDialogFragment();

                    ForgetPasswordDialogFragment.setFlowType(from);
                    ForgetPasswordDialogFragment.setTitleText(title);
                    ForgetPasswordDialogFragment.setAccount(account);
                    ForgetPasswordDialogFragment.setRequireFieldDone(isRequireFieldDone);

                    forgetPasswordDialogFragment.show(getChildFragmentManager(), "ForgetPasswordDialogFragment");
                } else if (intent.getAction().equals(ACTION_CLEAN_PASSWORD)) {
                    // performClick runs clickListener's start-use branch, so the login uses this
                    // broadcast password together with whatever account is already in the field.
                    String password = intent.getStringExtra("Password");

                    passwordInput.setText(password);
                    startUseButton.performClick();
                } else if (intent.getAction().equals(ACTION_SHOW_NEW_MEMBER)) {
                    // Uses the typed account and the static requireFieldDone instead of extras,
                    // the same setup as the 400/401/403 branch in requestAccountStatus.
                    VerifyPhoneFragment dialogFragment = new VerifyPhoneFragment();

                    VerifyPhoneFragment.setFrom("new_member");
                    VerifyPhoneFragment.setTitle(getContext().getString(R.string.txt_register_complete));
                    VerifyPhoneFragment.setAccount(accountInput.getText().toString());
                    VerifyPhoneFragment.setRequireFieldsDone(requireFieldDone);

                    dialogFragment.show(getChildFragmentManager(), "RegisterNewAccountDialogFragment");
                } else if (intent.getAction().equals(ACTION_SHOW_USER_INFO)) {
                    String from = intent.getStringExtra("From");
                    String title = intent.getStringExtra("Title");
                    String account = intent.getStringExtra("Account");
                    String confirmCode = intent.getStringExtra("ConfirmCode");
                    boolean isRequireFieldDone = intent.getBooleanExtra("IsRequireFieldDone", false);

                    SetAccountInfoDialogFragment setAccountInfoDialogFragment = new SetAccountInfoDialogFragment();
                    SetAccountInfoDialogFragment.setFrom(from);
                    SetAccountInfoDialogFragment.setTitle(title);
                    SetAccountInfoDialogFragment.setAccount(account);
                    SetAccountInfoDialogFragment.setConfirmCode(confirmCode);
                    SetAccountInfoDialogFragment.setRequireFieldDone(isRequireFieldDone);

                    setAccountInfoDialogFragment.show(getChildFragmentManager(), "SetAccountInfoDialogFragment");
                } else if (intent.getAction().equals(ACTION_SHOW_COMPLETE_PAGE)) {
                    // These keys are lower-case, unlike the other branches. needVerifyEmail
                    // arrives as a string extra, so only a value equal to true, ignoring case,
                    // sends the mail; a missing extra gives false.
                    String account = intent.getStringExtra("account");
                    String password = intent.getStringExtra("psw");
                    Boolean needVerifyEmail = Boolean.valueOf(intent.getStringExtra("needVerifyEmail"));

                    if (needVerifyEmail) {
                        //需要發驗證信
                        sendVerifyEmail();
                    }

                    //開始自動登入
                    showAutoLoginDialog(account, password);

                } else if (intent.getAction().equals(ACTION_LOGIN)) {
                    // Setting the texts runs inputWatcher, which can re-enable the buttons
                    // according to field lengths. performClick then enters the start-use branch,
                    // which locks the form again before logging in.
                    setFormEnabled(true);

                    String accountValue = intent.getStringExtra("account");
                    String passwordValue = intent.getStringExtra("psw");

                    accountInput.setText(accountValue);
                    passwordInput.setText(passwordValue);
                    startUseButton.performClick();
                } else if (intent.getAction().equals(ACTION_LOGIN_CLOSE)) {
                    // Dismisses this screen, then broadcasts HomeFragment's account-status action
                    // so that screen can re-check the account.
                    dismiss();

                    Intent checkStatus = new Intent(HomeFragment.ACTION_CHECK_ACCOUNT_STATUS);
                    getContext().sendBroadcast(checkStatus);
                }
            }
        };

        // The eight actions here must match the branches above. An action left out of the filter
        // never reaches its branch.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SHOW_RESET_PASSWORD);
        intentFilter.addAction(ACTION_SHOW_VERIFY_CODE);
        intentFilter.addAction(ACTION_CLEAN_PASSWORD);

        intentFilter.addAction(ACTION_SHOW_NEW_MEMBER);
        intentFilter.addAction(ACTION_SHOW_USER_INFO);

        intentFilter.addAction(ACTION_SHOW_COMPLETE_PAGE);

        intentFilter.addAction(ACTION_LOGIN);
        intentFilter.addAction(ACTION_LOGIN_CLOSE);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getContext(), verifyReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void sendVerifyEmail() {
        AppLog.info("LoginDialogFragment", "Send Verify Email ~ ");
        // call api
        String verifyEmail = ResourceUtils.getValue(MainActivity.appContext, "verify_email", "string");
        // Prefixes 886 to characters 2 to 10 of the saved phone: 0912345678 becomes 886912345678.
        // substring(1, 10) throws StringIndexOutOfBoundsException for fewer than ten characters,
        // and any eleventh character is cut off.
        String verifyPhone = "886" + ResourceUtils.getValue(MainActivity.appContext, "verify_phone", "string").substring(1, 10);
        String hashMD5 = HashUtil.hash(AppConfig.appKey + "_" + verifyPhone + "_" + verifyEmail);
        VerifyEmailRequest verifyEmailRequest = new VerifyEmailRequest(hashMD5, verifyPhone);

        requestEmailVerify(verifyEmailRequest);
    }

    /**
     * The call is enqueued and both callbacks only log, so the auto-login dialog opened right
     * after sendVerifyEmail does not wait for this request.
     */
    private void requestEmailVerify(VerifyEmailRequest verifyEmailRequest) {
        ApiClient.init();
        final API_command API = ApiClient.retrofit.create(API_command.class);

        // Log Request
        ApiClient.logRequest("LoginDialogFragment", "emailVerifyAPI");

        Call<Object> call = API.sendEmailToVerify(AppConfig.appKey, verifyEmailRequest);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    String logMsg = "";

                    // On a successful response the error body is checked first, and the body is
                    // serialized with Gson only when there is no error body; either way the result
                    // is only logged.
                    if (response.errorBody() != null) {
                        try {
                            logMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        AppLog.info("LoginDialogFragment", logMsg);
                    } else if (response.body() != null) {
                        try {
                            logMsg = new Gson().toJson(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("LoginDialogFragment", "Response", "emailVerifyAPI", response.raw().request().url().toString(), String.valueOf(response.code()), logMsg);
                } else if (!response.isSuccessful()) {
                    String logMsg = "";

                    if (response.errorBody() != null) {
                        try {
                            logMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("LoginDialogFragment", "Response", "emailVerifyAPI", response.raw().request().url().toString(), String.valueOf(response.code()), logMsg);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                ApiClient.logResponse("LoginDialogFragment", "Response", "emailVerifyAPI", "", "", t.getMessage());
                AppLog.info("LoginDialogFragment", "onFailure " + t.getMessage());
            }
        });
    }

    /**
     * Shows MainActivity's loading indicator and asks the server for the account's status. A
     * success body goes to handleAccountStatus; 400, 401 and 403 start registration or show an
     * error; other codes and network failures are only logged. Both callbacks hide the indicator
     * and unlock the form first. The casts assume the host activity is MainActivity.
     */
    private void requestAccountStatus(String appkey, String account) {
        MainActivity mainIno = (MainActivity) getActivity();

        if (mainIno != null) {
            mainIno.showLoading();
        }

        ApiClient.init();
        final API_command API = ApiClient.retrofit.create(API_command.class);

        // Log Request
        ApiClient.logRequest("LoginDialogFragment", "getAccountStatus_API");

        Call<AccountStatusResponse> call = API.getAccountStatus(appkey, account);
        call.enqueue(new Callback<AccountStatusResponse>() {
            @Override
            public void onResponse(Call<AccountStatusResponse> call, Response<AccountStatusResponse> response) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }

                setFormEnabled(false);

                if (response.isSuccessful()) {
                    String logMsg = "";

                    // When an error body is present on a successful response, nothing is passed to
                    // handleAccountStatus, so the screen stays on the account step.
                    if (response.errorBody() != null) {
                        try {
                            logMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ApiClient.logResponse("LoginDialogFragment", "Response", "getAccountStatus_API", response.raw().request().url().toString(), String.valueOf(response.code()), logMsg);

                        AppLog.info("LoginDialogFragment", logMsg);
                    } else {
                        if (response.body() != null) {
                            try {
                                logMsg = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ApiClient.logResponse("LoginDialogFragment", "Response", "getAccountStatus_API", response.raw().request().url().toString(), String.valueOf(response.code()), logMsg);
                        // handleAccountStatus does nothing for a null body, so an empty success
                        // response leaves the screen on the account step.
                        handleAccountStatus(response.body());
                    }
                } else if (!response.isSuccessful()) {
                    String logMsg = "";

                    if (response.errorBody() != null) {
                        try {
                            logMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("LoginDialogFragment", "Response", "getAccountStatus_API", response.raw().request().url().toString(), String.valueOf(response.code()), logMsg);

                    // 400, 401 and 403 are handled alike. With registration enabled, the
                    // verify-phone dialog opens for the typed account; otherwise the account error
                    // text is shown. A 404 or 500, for example, goes to the final else and is only
                    // logged.
                    if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                        AppLog.warn("LoginDialogFragment", "新會員");

                        if (AppConfig.registerEnabled) {
                            BaseFragment dialogFragment = new VerifyPhoneFragment();

                            VerifyPhoneFragment.setFrom("new_member");
                            VerifyPhoneFragment.setTitle(getContext().getString(R.string.txt_register_complete));
                            VerifyPhoneFragment.setAccount(accountInput.getText().toString());
                            VerifyPhoneFragment.setRequireFieldsDone(requireFieldDone);

                            dialogFragment.show(getChildFragmentManager(), "RegisterNewAccountDialogFragment");
                        } else {
                            accountErrorText.setText(getContext().getString(R.string.txt_login_account_error));
                            accountErrorText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AppLog.warn("LoginDialogFragment", "onFailure code = " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountStatusResponse> call, Throwable t) {
                ApiClient.logResponse("LoginDialogFragment", "Response", "getAccountStatus_API", "", "", t.getMessage());
                AppLog.warn("LoginDialogFragment", "onFailure " + t.getMessage());

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }

                setFormEnabled(false);
            }
        });
    }

    /**
     * Grows the password section from 0 to its target height over 700 ms by rewriting its layout
     * height on each frame. A measured height of 0 falls back to the dropdown_height dimension;
     * otherwise the current height is reused, so a 300 px section animates from 0 to 300 again.
     */
    private void animatePasswordLayout(boolean bOpen) {
        int currentHeight = passwordLayout.getHeight();
        int targetHeight = (currentHeight == 0) ? getDropdownHeight() : currentHeight;

        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.setDuration(700);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedHeight = (Integer) valueAnimator.getAnimatedValue();

                // The cast requires passwordLayout to sit directly inside a ConstraintLayout. The
                // height written on the last frame stays in place after the animation ends.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) passwordLayout.getLayoutParams();
                params.height = animatedHeight;
                passwordLayout.setLayoutParams(params);
            }
        });

        animator.start();
    }

    private int getDropdownHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dropdown_height);
    }

    /**
     * Opens the forgot-password dialog class in its verify_member flow. The title depends on
     * AppConfig.registerEnabled.
     */
    private void showVerifyMemberDialog() {
        BaseFragment fragment = new ForgetPasswordDialogFragment();

        ForgetPasswordDialogFragment.setFlowType("verify_member");
        ForgetPasswordDialogFragment.setTitleText(AppConfig.registerEnabled ? getContext().getString(R.string.txt_register_complete) : getContext().getString(R.string.txt_login_account));
        ForgetPasswordDialogFragment.setAccount(accountInput.getText().toString());
        ForgetPasswordDialogFragment.setRequireFieldDone(requireFieldDone);

        fragment.show(getChildFragmentManager(), "ForgetPasswordDialogFragment");
    }

    /**
     * The parameter means busy: true disables every control and false enables them. When
     * unlocking, start-use is enabled only if the 10-and-4 length rule also passes, so false with
     * a three-character password leaves it disabled. nextStepButton is enabled regardless of
     * account length.
     */
    private void setFormEnabled(boolean b) {
        cancelButton.setEnabled(!b);
        forgotPasswordText.setEnabled(!b);
        rememberCheckBox.setEnabled(!b);

        accountInput.setEnabled(!b);
        passwordInput.setEnabled(!b);

        nextStepButton.setEnabled(!b);
        startUseButton.setEnabled(!b && accountInput.getText().length() >= 10 && passwordInput.getText().length() >= 4);
    }

    /**
     * Stores isRequireFieldsDone in the static requireFieldDone before branching, so the dialogs
     * opened here and later see the new value. Codes -1 to -4 open the verify-member flow, 0 and
     * -5 open the password step, -6 shows the account error dialog, and any other code does
     * nothing. A null response changes nothing.
     */
    private void handleAccountStatus(AccountStatusResponse response) {
        if (response != null) {
            int accountErrorCode = response.getErrorCode();
            boolean isRequireFieldsDone = response.isRequireFieldsDone();

            requireFieldDone = isRequireFieldsDone;

            switch (accountErrorCode) {
                case -1:
                case -2:
                case -3:
                case -4:
                    showVerifyMemberDialog();
                    break;
                case 0:
                case -5:
                    showPasswordStep(false);

                    // The 700 ms delay equals the animation length in animatePasswordLayout, so
                    // focus and the keyboard reach the password field once the section has
                    // finished opening.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passwordInput.requestFocus();
                            showKeyboard(passwordInput);
                        }
                    }, 700);
                    break;
                case -6:
                    showAccountErrorDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * true shows the account step: next-step visible, password section and start-use invisible.
     * false removes next-step with GONE, which also frees its layout space, shows the section and
     * start-use, and replays the opening animation on every call.
     */
    private void showPasswordStep(boolean isShowDropDown) {
        if (isShowDropDown) {
            nextStepButton.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.INVISIBLE);
        } else {
            nextStepButton.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            animatePasswordLayout(true);
        }

        startUseButton.setVisibility(isShowDropDown ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Builds a two-button dialog. Confirm only closes the dialog. The other button closes it,
     * dismisses the login screen, notifies the listener, goes back, and selects the introduction
     * tab with argument 2.
     */
    private void showAccountErrorDialog() {
        final CalendarExistDialog dialog = new CalendarExistDialog();

        dialog.setTitle(getContext().getResources().getString(R.string.del_register_err_notice_title));
        dialog.setMessage(getContext().getResources().getString(R.string.del_login_err_notice_content));
        dialog.setIconType(0);

        String tagConfirm = getContext().getResources().getString(R.string.default_text_confirm);

        DialogButton confirm = new DialogButton(tagConfirm);
        confirm.setTextColor(Color.parseColor(AppConfig.accentColor));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("CONFIRM", confirm);

        String tagOtherAction = getContext().getResources().getString(R.string.del_register_err_notice_act1);

        DialogButton other = new DialogButton(tagOtherAction);
        other.setTextColor(Color.parseColor(AppConfig.accentColor));
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dismiss();

                if (loginListener != null) {
                    loginListener.onClose();
                }

                //回首頁
                getActivity().onBackPressed();
                // Read again after onBackPressed and null-checked before the tab is selected.
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.selectTabAndScroll(MainActivity.TabType.INTRODUCTION, 2);
                }
            }
        });
        dialog.addButton("OTHER", other);

        // Shown on the parent fragment manager, unlike the other dialogs here, which use the child
        // manager.
        dialog.show(getParentFragmentManager(), "LoginDialogFragment");
    }

    /**
     * The credentials are applied only when the registration-complete dialog is dismissed, so
     * login starts after the user closes it. At that point the form is locked, the fields are
     * filled (running inputWatcher), and start-use is pressed to run the normal login branch.
     */
    public void showAutoLoginDialog(String account, String password) {
        RegisterCompleteFragment fragment = new RegisterCompleteFragment();

        fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setFormEnabled(true);

                accountInput.setText(account);
                passwordInput.setText(password);
                startUseButton.performClick();
            }
        });
        fragment.show(getChildFragmentManager(), "LoginDialogFragment");
    }
}
