/*
 * Shows the member's voided tickets in a pull-to-refresh list. The view sets up a tinted close
 * button and an adapter that starts empty. loadInvalidTickets then fetches the brand's voided
 * tickets for the login token and hands the parsed list to the adapter. Server refusals and
 * network failures go to an ApiErrorHandler whose result callback does nothing.
 */
package account;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import api.ApiClient;
import app.list.TicketInvalidAdapter;
import app.util.ViewStyler;
import base.BaseFragment;
import config.AppConfig;
import errorhandler.ApiErrorHandler;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's voided tickets: a row with the date each ended on, then the tickets of that date, as
 * the server lists them.
 */
public class TicketInvalidFragment extends BaseFragment {
    /**
     * Name under which the request log line is written.
     */
    private static final String TAG = "TicketInvalidFragment";
    private TicketInvalidAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_invalid, container, false);
        ImageView cancelButton = view.findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(v -> close());
        ViewStyler.tintImage(cancelButton, Color.parseColor(AppConfig.themeColor));
        // Starts with an empty list, so the view can show before the reply arrives.
        adapter = new TicketInvalidAdapter(getChildFragmentManager(), new ArrayList<>());
        RecyclerView recyclerView = view.findViewById(R.id.ticket_invalid_list);
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        // The spinner is stopped at once rather than when the reply comes, so a pull only starts a
        // fresh request.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(false);
            loadInvalidTickets();
        });
        loadInvalidTickets();
        return view;
    }

    private void loadInvalidTickets() {
        ApiClient.init();
        ApiClient.logRequest(TAG, "getInvalidTickets");
        ApiClient.retrofit.create(API_command.class).getInvalidTickets(AppConfig.brandId, AppConfig.token)
                .enqueue(new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        // A reply that arrives after the fragment has left its activity is dropped
                        // before it reaches the adapter or the error handler.
                        if (!isAdded()) {
                            return;
                        }
                        // A reply that is not successful, or has no body, goes to handleResponse
                        // and leaves the current list as it is.
                        if (response.isSuccessful() && response.body() != null) {
                            adapter.setItems(new Gson().fromJson(response.body(),
                                    new TypeToken<ArrayList<TicketInvalidAdapter.InvalidTicket>>() {
                                    }.getType()));
                        } else {
                            errorHandler().handleResponse(response, "getInvalidTickets");
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        if (isAdded()) {
                            errorHandler().handleFailure("getInvalidTickets", t);
                        }
                    }
                });
    }

    /**
     * Builds a new handler for each error; its onResult does nothing, so only the handler's own
     * handling runs.
     */
    private ApiErrorHandler errorHandler() {
        return new ApiErrorHandler(getContext(), getActivity()) {
            @Override
            public void onResult(String key, String message) {
            }
        };
    }
}
