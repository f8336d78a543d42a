/*
 * Shows the member's name and number at the head of the MY tab, and opens the member's pages
 * through MainActivity. onCreateView wires the six links and registers a receiver for
 * ACTION_UPDATE_INFO. It loads at once only if AppConfig.memberId is already set. onDestroyView
 * unregisters that receiver, so registration and removal pair up over each view's life. loadInfo
 * asks MemberCommand for the member info only while AppConfig.token is set, writes the reply into
 * the two text views and then sets AppConfig.accountLoaded.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;

import base.BaseFragment;
import config.AppConfig;
import member.MemberCommand;
import member.MemberInfoResponse;

/**
 * The head of the MY tab: the member's name and number, and the pages the member opens from
 * there. ACTION_UPDATE_INFO (the tab chosen before it loaded, or a card changed) reloads it.
 */
public class MyAccountInfoFragment extends BaseFragment {
    public static final String ACTION_UPDATE_INFO = "newpos.starwars.actUpdateInfo_MyAccount";
    public static final String ACTION_UPDATE_PAGE_HEIGHT = "newpos.starwars.actUpdatePageHeight_MyAccount";

    private TextView nameView, memberNoView;

    /**
     * Any ACTION_UPDATE_INFO broadcast reloads the info; the intent's extras are not read, so
     * every sender gets the same full reload.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadInfo();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account_info, container, false);
        nameView = view.findViewById(R.id.txt_member_name);
        memberNoView = view.findViewById(R.id.txt_member_no);
        view.findViewById(R.id.txt_edit_member_info).setOnClickListener(v -> main().showEditMemberInfo());
        view.findViewById(R.id.txt_gift_box).setOnClickListener(v -> main().showGiftBox());
        view.findViewById(R.id.txt_ticket_record).setOnClickListener(v -> main().showTicketRecord());
        view.findViewById(R.id.txt_ticket_invalid).setOnClickListener(v -> main().showTicketInvalid());
        view.findViewById(R.id.txt_usage_history).setOnClickListener(v -> main().showPasscardUsageHistory());
        view.findViewById(R.id.txt_settings).setOnClickListener(v -> main().showSettings());
        // Registered as not exported, so only broadcasts sent from inside the app reach it. It
        // stays registered from here until onDestroyView, so it only reloads while this view
        // exists.
        ContextCompat.registerReceiver(requireContext(), updateReceiver, new IntentFilter(ACTION_UPDATE_INFO),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // With no member id yet nothing is loaded here; a later ACTION_UPDATE_INFO broadcast does
        // the first load instead.
        if (AppConfig.memberId != null) {
            loadInfo();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(updateReceiver);
    }

    /**
     * The fragment must be hosted by MainActivity: any other host makes every link tap fail on
     * this cast.
     */
    private MainActivity main() {
        return (MainActivity) requireActivity();
    }

    private void loadInfo() {
        if (AppConfig.token == null) {
            return; // Not logged in: the MY tab asks for the login first.
        }
        new MemberCommand(getContext()) {
            @Override
            public void onResponseSuccess(Object resp) {
                // The reply can arrive after the fragment has left its activity, so isAdded guards
                // getString and the views. A reply of any other type is ignored and leaves
                // accountLoaded unchanged.
                if (isAdded() && resp instanceof MemberInfoResponse) {
                    MemberInfoResponse info = (MemberInfoResponse) resp;
                    nameView.setText(info.getName());
                    memberNoView.setText(getString(R.string.txt_member_no, info.getMemberNo()));
                    AppConfig.accountLoaded = true;
                }
            }

            // A failed request leaves the shown name, the number and AppConfig.accountLoaded as
            // they were.
            @Override
            public void onRequestFailed() {
            }
        }.fetchMemberInfo();
    }
}
