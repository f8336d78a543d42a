/*
 * Shows a list of BrandItem messages, fetched once when the view is created and again on each
 * pull-down. onCreateView wires the refresh gesture and the adapter. loadMessages then builds the
 * API through ApiClient, asks request() for the call and enqueues it. A successful response with a
 * body replaces the contents of the shared messages list and hands it to the adapter. A subclass
 * changes only request(), so the same screen serves other message sources.
 */
package app.notification.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;

import java.util.ArrayList;

import api.ApiClient;
import base.BaseFragment;
import config.AppConfig;
import list.BrandAdapter;
import model.BrandItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The message centre's personal tab: the member's own messages, reloaded by pulling down.
 */
public class MessagePersonalFragment extends BaseFragment {
    /**
     * Owned here and given to the adapter; each successful load clears and refills this same list
     * instead of replacing it.
     */
    private final ArrayList<BrandItem> messages = new ArrayList<>();
    private BrandAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_brand, container, false);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            // The spinner is hidden at once, not when the load ends, so it never waits on the
            // network.
            refreshLayout.setRefreshing(false);
            loadMessages();
        });
        adapter = new BrandAdapter(messages);
        RecyclerView list = view.findViewById(R.id.brand_notification_list);
        list.setAdapter(adapter);
        loadMessages();
        return view;
    }

    /**
     * The one call the tabs differ by; this one sends the member id and token.
     */
    protected Call<ArrayList<BrandItem>> request(API_command api) {
        return api.getPersonalMessages(AppConfig.memberId, AppConfig.token);
    }

    private void loadMessages() {
        // ApiClient.retrofit is read right after, so the client is set up first on every load.
        ApiClient.init();
        ApiClient.logRequest(getClass().getSimpleName(), "NotificationAPI");
        request(ApiClient.retrofit.create(API_command.class)).enqueue(new Callback<ArrayList<BrandItem>>() {
            @Override
            public void onResponse(Call<ArrayList<BrandItem>> call, Response<ArrayList<BrandItem>> response) {
                ApiClient.logResponse(getClass().getSimpleName(), "Response", "NotificationAPI",
                        response.raw().request().url().toString(), String.valueOf(response.code()), "");
                // An error status or a null body leaves the list as it was; failures are only
                // logged.
                if (response.isSuccessful() && response.body() != null) {
                    messages.clear();
                    messages.addAll(response.body());
                    adapter.setItems(messages);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BrandItem>> call, Throwable t) {
                ApiClient.logResponse(getClass().getSimpleName(), "Response", "NotificationAPI", "", "", t.getMessage());
            }
        });
    }
}
