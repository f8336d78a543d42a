package app.register;

import android.os.Bundle;
import android.view.View;

import com.bookfastpos.rhythmeast.R;

import config.AppConfig;
import request.MemberInfoRequest;

/**
 * The "set your account" form the Home tab forces on a logged-in member whose name, e-mail or
 * birthday is missing: it cannot be closed until they are saved to the member's data.
 */
public class AccountDialog extends SetAccountInfoDialogFragment {
    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    protected boolean askProfile() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(R.string.txt_set_account_info);
        view.findViewById(R.id.img_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.layout_password).setVisibility(View.GONE);
    }

    @Override
    protected String checkInput() {
        return checkProfile();
    }

    @Override
    protected void submit() {
        send(api().setMemberInfo(AppConfig.token, new MemberInfoRequest(text(nameInput), text(emailInput), text(birthdayInput), null)),
                "SetMemberInfoAPI");
    }

    @Override
    protected void onSent() {
        AppConfig.accountChecked = true;
        dismiss();
    }
}
