/*
 * Builds the MY tab's page around one RecyclerView whose adapter follows the selected inner tab.
 * Ticket rows come from one member call and booking rows from another, each filled by its own
 * asynchronous Retrofit callback. A receiver registered in onCreateView and unregistered in
 * onDestroyView reloads both lists on the update broadcast and pads the list on the page-height
 * broadcast. Ticket taps are routed by type, and booking taps open the booking record through the
 * id kept at the same index as the row.
 */
package account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import api.ApiClient;
import app.account.ui.MyAccountInfoFragment;
import app.list.RecordDetailAdapter;
import app.list.TicketInfoAdapter;
import base.BaseFragment;
import config.AppConfig;
import errorhandler.ApiErrorHandler;
import model.SessionStore;
import passcarddialog.PasscardDetailDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import subscribe.SubscribeDetailDialog;

/**
 * The MY tab: the member's head (MyAccountInfoFragment) over two inner tabs, the member's tickets
 * and passes (0) and bookings (1). A ticket row opens its detail, a booking row its booking record.
 */
public class MyAccountPageFragment extends BaseFragment {
    // Ticket types of the rows: pass cards, points and subscriptions.
    private static final int TYPE_PASSCARD = 1, TYPE_SUBSCRIPTION = 5;

    private TabLayout tabLayout;
    private RecyclerView list;
    private TicketInfoAdapter ticketAdapter;
    private RecordDetailAdapter bookingAdapter;
    /**
     * bookings and bookingIds are parallel lists: index i of each describes the same booking, and
     * a booking row's adapter position is that index.
     */
    private final ArrayList<RecordDetailAdapter.DetailItem> bookings = new ArrayList<>();
    private final ArrayList<String> bookingIds = new ArrayList<>();

    /**
     * Only the two actions in the filter reach this receiver, so anything other than the account
     * update is the page-height broadcast.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyAccountActions.ACTION_UPDATE_ACCOUNT.equals(intent.getAction())) {
                load();
            } else if (AppConfig.displayMode >= 1 && AppConfig.displayMode <= 3) {
                // These display modes draw the tab bar over the page, so the list ends above it.
                list.setPadding(0, 0, 0, AppConfig.bottomBarHeight);
            }
        }
    };

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account_page, container, false);
        getChildFragmentManager().beginTransaction().replace(R.id.layout_account_info, new MyAccountInfoFragment()).commit();
        list = view.findViewById(R.id.recycler_account);
        // Starts with no items; the ticket call's reply sets them. Of the tap's arguments, only
        // the ticket id and type decide what opens.
        ticketAdapter = new TicketInfoAdapter(null) {
            @Override
            public void onItemClick(int position, String ticketId, boolean pending, int type, int state) {
                openTicket(ticketId, type);
            }
        };
        bookingAdapter = new RecordDetailAdapter(bookings) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // The listener is set on every bind, so a recycled row view opens the booking now
                // at its position.
                holder.itemView.setOnClickListener(v -> ((MainActivity) requireActivity()).showBookingRecord(bookingIds.get(position)));
            }
        };
        // The ticket adapter goes in first to match the first tab, which TabLayout selects when it
        // is added to an empty bar.
        list.setAdapter(ticketAdapter);
        tabLayout = view.findViewById(R.id.tab_account);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.txt_account_tab_ticket));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.txt_account_tab_booking));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows tickets; any other position, here only 1, shows bookings. Both
                // adapters keep their data, so switching back shows what was last loaded.
                list.setAdapter(tab.getPosition() == 0 ? ticketAdapter : bookingAdapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        IntentFilter filter = new IntentFilter(MyAccountActions.ACTION_UPDATE_ACCOUNT);
        filter.addAction(MyAccountActions.ACTION_UPDATE_ACCOUNT_PAGE);
        // Not exported, so only this app's broadcasts reach it. It is registered once per view and
        // unregistered in onDestroyView, which keeps the pair balanced when the view is rebuilt.
        ContextCompat.registerReceiver(requireContext(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // With no member yet, both lists stay empty until an update broadcast calls load.
        if (AppConfig.memberId != null) {
            load();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(updateReceiver);
    }

    private void openTicket(String ticketId, int type) {
        // Type 5 opens the subscription dialog and type 1 the pass-card dialog; every other type
        // goes to the points record, without the ticket id.
        if (type == TYPE_SUBSCRIPTION) {
            SubscribeDetailDialog dialog = new SubscribeDetailDialog();
            dialog.setTitle(getString(R.string.txt_subscribe_title));
            dialog.setTicketId(ticketId);
            dialog.show(getParentFragmentManager(), "MyAccountPageFragment");
        } else if (type == TYPE_PASSCARD) {
            PasscardDetailDialog dialog = new PasscardDetailDialog();
            dialog.setTitle(getString(R.string.fragment_program_passcard_title));
            dialog.setPasscardId(ticketId);
            dialog.show(getParentFragmentManager(), "MyAccountPageFragment");
        } else {
            // Points: their increases and decreases.
            ((MainActivity) requireActivity()).showTicketRecord();
        }
    }

    private void load() {
        if (AppConfig.token == null) {
            return; // Not logged in: the MY tab asks for the login first.
        }
        ApiClient.init();
        API_command service = ApiClient.retrofit.create(API_command.class);
        // The two calls run independently: either can finish first or fail alone, and each fills
        // only its own adapter.
        service.getMemberTickets(AppConfig.token).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // A reply that arrives after the fragment is detached is dropped. A failed or
                // empty reply leaves the previous tickets and the passcardLoaded flag unchanged.
                if (isAdded() && response.isSuccessful() && response.body() != null) {
                    ticketAdapter.setItems(new Gson().fromJson(response.body(),
                            new TypeToken<ArrayList<TicketInfoAdapter.TicketInfo>>() { }.getType()));
                    AppConfig.passcardLoaded = true;
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                showLoadError("getMemberTickets", t);
            }
        });
        service.getMemberBookings(AppConfig.token).enqueue(new Callback<ArrayList<SessionStore.Record>>() {
            @Override
            public void onResponse(Call<ArrayList<SessionStore.Record>> call, Response<ArrayList<SessionStore.Record>> response) {
                if (!isAdded() || !response.isSuccessful() || response.body() == null) {
                    return;
                }
                // Clearing both lists first makes a reload replace the rows and ids rather than
                // append to them, and keeps the two lists aligned.
                bookings.clear();
                bookingIds.clear();
                for (SessionStore.Record record : response.body()) {
                    RecordDetailAdapter.DetailItem item = new RecordDetailAdapter.DetailItem();
                    item.setName(record.getCourseName());
                    item.setTime(record.getDate() + " " + record.getTime());
                    item.setStore(record.getLocation());
                    item.setDescription(record.getStatus());
                    bookings.add(item);
                    bookingIds.add(record.getId());
                }
                bookingAdapter.updateItems(bookings);
            }

            @Override
            public void onFailure(Call<ArrayList<SessionStore.Record>> call, Throwable t) {
                showLoadError("getMemberBookings", t);
            }
        });
    }

    /**
     * Reports only while the fragment is attached; onResult is empty, so handleFailure does all
     * the reporting.
     */
    private void showLoadError(String method, Throwable t) {
        if (isAdded()) {
            new ApiErrorHandler(getContext(), getActivity()) {
                @Override
                public void onResult(String key, String message) {
                }
            }.handleFailure(method, t);
        }
    }
}
