package app.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bookfastpos.rhythmeast.R;

import app.login.LoginDialogFragment;
import app.ui.forgetpassword.PasswordStepFragment;
import app.util.ResourceUtils;
import config.AppConfig;
import member.FormValidator;

/**
 * The account's password, and its name, e-mail and birthday unless they are done already, once
 * the code sent to it is confirmed. A new member then sees the completion page and is logged in;
 * a member being verified is logged in at once.
 */
public class SetAccountInfoDialogFragment extends PasswordStepFragment {
    protected EditText nameInput;
    protected EditText emailInput;
    protected EditText birthdayInput;

    /** A new member has no profile yet, whatever the last account status said. */
    @Override
    protected boolean askProfile() {
        return "new_member".equals(from) || !requireFieldDone;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = view.findViewById(R.id.edittext_name);
        emailInput = view.findViewById(R.id.edittext_email);
        birthdayInput = view.findViewById(R.id.edittext_birthday);
    }

    @Override
    protected String checkInput() {
        String error = askProfile() ? checkProfile() : null;
        return error != null ? error : super.checkInput();
    }

    /** The name (20 bytes at most), the e-mail and the birthday (yyyy/MM/dd) are all required. */
    protected String checkProfile() {
        String name = text(nameInput);
        if (TextUtils.isEmpty(name.trim()) || !validator.validate(name, FormValidator.ValidationType.OVER_20Bytes)) {
            return getString(R.string.txt_name_format_error);
        }
        if (text(emailInput).isEmpty() || !validator.validate(text(emailInput), FormValidator.ValidationType.EMAIL)) {
            return getString(R.string.txt_email_format_error);
        }
        if (text(birthdayInput).isEmpty() || !validator.validate(text(birthdayInput), FormValidator.ValidationType.BIRTHDAY)) {
            return getString(R.string.txt_birthday_format_error);
        }
        return null;
    }

    @Override
    protected void submit() {
        send(api().register(AppConfig.apiKey, account, confirmCode, text(passwordInput), text(nameInput),
                text(emailInput), text(birthdayInput)), "RegisterAPI");
    }

    @Override
    protected void onSent() {
        Intent intent;
        if ("new_member".equals(from)) {
            // The completion page shows the e-mail, and the login dialog sends the verification
            // mail to it.
            ResourceUtils.setValue(getContext(), "verify_email", text(emailInput), "string");
            ResourceUtils.setValue(getContext(), "verify_phone", account, "string");
            intent = new Intent(LoginDialogFragment.ACTION_SHOW_COMPLETE_PAGE);
            intent.putExtra("needVerifyEmail", String.valueOf(!text(emailInput).isEmpty()));
        } else {
            intent = new Intent(LoginDialogFragment.ACTION_LOGIN);
        }
        intent.putExtra("account", account);
        intent.putExtra("psw", text(passwordInput));
        broadcast(intent);
    }
}
