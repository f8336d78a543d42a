/*
 * Edits the member's info form. onCreateView wires the fields and a MemberCommand whose single
 * callback serves both requests: a MemberInfoResponse fills the fields, and any other reply is
 * taken as a successful save. save checks the four values in order and shows the first broken
 * rule, or hides the error. Only when every value passes does it disable the button and send the
 * update; a reply or a failure enables the button again. Partner units are fetched once on create
 * into a list that the partner page receives when it opens.
 */
package member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import app.account.ui.MyAccountInfoFragment;
import app.list.PartnerListAdapter;
import app.util.ViewStyler;
import base.BaseFragment;
import config.AppConfig;
import request.MemberInfoRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import user.Partner;

/**
 * The member's info form: name, e-mail, birthday and mobile carrier, read and saved with
 * MemberCommand and checked with FormValidator first; a refused value shows the rule it breaks.
 * It also opens the member's partner units.
 */
public class EditMemberInfoFragment extends BaseFragment {
    private EditText nameEdit, emailEdit, birthdayEdit, carrierEdit;
    private TextView errorText;
    private Button saveButton;
    private MemberCommand command;
    private final FormValidator validator = new FormValidator();
    /**
     * Filled by loadPartners after its reply. If the partner page opens before that reply arrives,
     * it gets this list while it is still empty.
     */
    private final List<PartnerListAdapter.Partner> partners = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_member_info, container, false);
        ImageView back = view.findViewById(R.id.img_cancel);
        ViewStyler.tintImage(back, Color.parseColor(AppConfig.themeColor));
        back.setOnClickListener(v -> goBack());
        nameEdit = view.findViewById(R.id.edt_member_name);
        emailEdit = view.findViewById(R.id.edt_member_email);
        birthdayEdit = view.findViewById(R.id.edt_member_birthday);
        carrierEdit = view.findViewById(R.id.edt_member_carrier);
        // A hidden carrier field is still read and sent on save; its text is then normally empty,
        // which check allows.
        carrierEdit.setVisibility(AppConfig.carrierEnabled ? View.VISIBLE : View.GONE);
        errorText = view.findViewById(R.id.txt_member_error);
        saveButton = view.findViewById(R.id.btn_member_save);
        saveButton.setOnClickListener(v -> save());
        view.findViewById(R.id.txt_member_partner).setOnClickListener(v -> showPartners());

        // A fetched MemberInfoResponse fills the form; any other answer is the save's, after
        // which the saved values are fetched back.
        command = new MemberCommand(getContext()) {
            @Override
            public void onResponseSuccess(Object resp) {
                // isAdded guards requireContext below, which throws once the fragment is detached.
                if (!isAdded()) {
                    return;
                }
                if (resp instanceof MemberInfoResponse) {
                    show((MemberInfoResponse) resp);
                } else {
                    saveButton.setEnabled(true);
                    Toast.makeText(getContext(), R.string.txt_member_saved, Toast.LENGTH_SHORT).show();
                    // The MY tab's header shows the saved name.
                    requireContext().sendBroadcast(new Intent(MyAccountInfoFragment.ACTION_UPDATE_INFO)
                            .setPackage(requireContext().getPackageName()));
                    // This calls the command's own fetchMemberInfo. Its reply comes back as a
                    // MemberInfoResponse and refills the form with what the server stored.
                    fetchMemberInfo();
                }
            }

            @Override
            public void onRequestFailed() {
                // Nothing is shown on failure; enabling the button again lets the member retry.
                if (isAdded()) {
                    saveButton.setEnabled(true);
                }
            }
        };
        // The first fetch; its reply fills the form through the same callback as a save's
        // follow-up fetch.
        command.fetchMemberInfo();
        loadPartners();
        return view;
    }

    private void show(MemberInfoResponse info) {
        nameEdit.setText(info.getName());
        emailEdit.setText(info.getEmail());
        birthdayEdit.setText(info.getBirthday());
        carrierEdit.setText(info.getCarrier());
    }

    /** The reason the form's first bad value breaks, or null when every value passes. */
    private String check(String name, String email, String birthday, String carrier) {
        // A name fails when it is empty, when the OVER_30Bytes check does not pass, or when the
        // SPACE check does pass.
        if (name.isEmpty() || !validator.validate(name, FormValidator.ValidationType.OVER_30Bytes)
                || validator.validate(name, FormValidator.ValidationType.SPACE)) {
            return getString(R.string.txt_member_err_name);
        }
        // Checks run in order and stop at the first failure. For example, a bad name and a bad
        // e-mail together show only the name error until the name is fixed.
        if (!validator.validate(email, FormValidator.ValidationType.EMAIL)) {
            return getString(R.string.txt_member_err_email);
        }
        if (!validator.validate(birthday, FormValidator.ValidationType.BIRTHDAY)) {
            return getString(R.string.txt_member_err_birthday);
        }
        // The carrier is optional: only a given one must be a valid mobile barcode.
        if (!carrier.isEmpty() && !validator.validate(carrier, FormValidator.ValidationType.MobileCarrier)) {
            return getString(R.string.txt_member_err_carrier);
        }
        return null;
    }

    private void save() {
        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String birthday = birthdayEdit.getText().toString();
        String carrier = carrierEdit.getText().toString();
        // A null result means every value passed; setText(null) then clears the old message before
        // the view is hidden.
        String error = check(name, email, birthday, carrier);
        errorText.setText(error);
        errorText.setVisibility(error == null ? View.GONE : View.VISIBLE);
        if (error == null) {
            // Disabling the button stops a second save while one is pending; both callbacks enable
            // it again.
            saveButton.setEnabled(false);
            command.updateMemberInfo(new MemberInfoRequest(name, email, birthday, carrier));
        }
    }

    private void loadPartners() {
        ApiClient.init();
        ApiClient.retrofit.create(API_command.class).getUserPartnerList(AppConfig.accessToken, AppConfig.userId)
                .enqueue(new Callback<ArrayList<Partner>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Partner>> call, Response<ArrayList<Partner>> response) {
                        // A failed reply keeps the partners from before, while a successful one
                        // replaces all of them.
                        if (response.isSuccessful() && response.body() != null) {
                            partners.clear();
                            for (Partner partner : response.body()) {
                                // Only each partner's name is carried into the partner page's
                                // list.
                                partners.add(new PartnerListAdapter.Partner(partner.getName()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Partner>> call, Throwable t) {
                    }
                });
    }

    private void showPartners() {
        EditMemberPartnerFragment partnerFragment = new EditMemberPartnerFragment();
        partnerFragment.setPartners(partners);
        // The partner page replaces this one in main_root, and the back stack entry lets back
        // return to the form.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.main_root, partnerFragment)
                .addToBackStack("EditMemberPartnerFragment")
                .commit();
    }
}
