/*
 * Shows brand notifications in a paged RecyclerView hosted by MainActivity. loadBrands fetches the
 * first page, or reads the JSON cached under "notificationBrand" when offline or when the request
 * fails, and replaces the list through showBrands(true, ...). When scrolling stops on the last
 * item, the scroll listener calls loadMoreBrands with that item's id, and the page it returns is
 * appended through showBrands(false, ...). The loading flag gates paging: it is cleared while a
 * page request is in flight and set again by each callback. Pull-to-refresh and BookingNotifier
 * events with code 500, received only while the fragment is resumed, both reload the first page.
 */
package app.notification.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;

import api.ApiClient;
import base.BaseFragment;
import config.AppConfig;
import config.CourseStatusEvent;
import list.BrandAdapter;
import model.BrandItem;
import observer.BookingNotifier;
import observer.DataObserver;
import app.util.AppLog;
import app.util.NetworkUtil;
import app.util.PrefsUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageBrandFragment extends BaseFragment {
    private BrandAdapter adapter;
    /**
     * The same list object is handed to BrandAdapter in onCreateView and showBrands changes it in
     * place, so it must not be replaced by a new list after that.
     */
    private ArrayList<BrandItem> notifications;

    /**
     * True means another page may be requested. It stays false after an empty page until
     * loadBrands resets it when the list is reloaded.
     */
    private boolean loading = true;

    /**
     * Expects the payload to be a CourseStatusEvent; only code 500 reloads the first page, and
     * every other code is ignored.
     */
    private DataObserver brandObserver = new DataObserver() {
        @Override
        public void update(Observable paramObservable, Object data) {
            super.update(paramObservable, data);
            CourseStatusEvent event = (CourseStatusEvent) data;
            Log.i("MessageBrandFragment", "mData---->>" + event.getCode());
            switch (event.getCode()) {
                case 500:
                    loadBrands();
                    break;
                default:
                    break;
            }
        }
    };

    // Loads the next page once scrolling stops on the last item
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set only on the first scroll-state change and never reset, so it keeps the last fully
        // visible position of the first layout. Example: if all 4 items fit on screen it stays 3,
        // and 3 + 1 < 4 is false, so a list that fits on one screen never requests another page.
        int lastCompletelyVisiblePosition = -1;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Stays 0 when the layout manager is not a LinearLayoutManager.
            int lastVisiblePosition = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (lastCompletelyVisiblePosition == -1) {
                    lastCompletelyVisiblePosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                }
            }
            if (adapter != null) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 20 items and item 19 visible when scrolling stops, 19 + 1 ==
                    // 20, so the next page is requested if loading is still true.
                    if (lastCompletelyVisiblePosition + 1 < adapter.getItemCount() && lastVisiblePosition + 1 == adapter.getItemCount() && loading){
                        // Cleared before the request so that further idle events cannot send
                        // duplicate requests until a callback sets it again.
                        loading = false;
                        // The id of the last shown item is the cursor for the next page; this
                        // relies on adapter positions matching indexes in notifications.
                        loadMoreBrands(notifications.get(lastVisiblePosition).getId());
                    }
                }
            }
        }
    };

    @Override public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_message_brand, container, false);

        final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // The swipe spinner is stopped at once; progress is shown by
                // MainActivity.showLoading inside loadBrands instead.
                refreshLayout.setRefreshing(false);
                loadBrands();
            }
        });

        // Must be created before loadBrands runs, because showBrands writes into it.
        notifications = new ArrayList<>();
        adapter = new BrandAdapter(notifications);
        RecyclerView brandRecycleView = view.findViewById(R.id.brand_notification_list);
        brandRecycleView.setAdapter(adapter);
        brandRecycleView.addOnScrollListener(scrollListener);
        loadBrands();
        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // Paired with the removal in onPause. Keep both so BookingNotifier stops calling update after
        // onPause.
        BookingNotifier.getInstance().addObserver(brandObserver);
    }

    @Override public void onPause() {
        super.onPause();
        BookingNotifier.getInstance().deleteObserver(brandObserver);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity gets its no-network icon wired to reloadNetwork; any other context
        // is only logged.
        if (context != null) {
            if (context instanceof MainActivity) {
                final MainActivity activity = (MainActivity) context;
                activity.noNetworkCancelIcon.setOnClickListener(v -> {
                    try {
                        activity.reloadNetwork();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                AppLog.error("MessageBrandFragment", "context not MainActivity");
            }
        } else {
            AppLog.error("MessageBrandFragment", "context null");
        }
    }

    /**
     * loading the top of the brand
     */
    private void loadBrands() {
        // Re-enables paging, even after an earlier empty page had turned it off.
        loading = true;
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            // If nothing is cached, Gson returns null for a null string, and showBrands(true,
            // null) then leaves the list empty.
            ArrayList<BrandItem> brandItems = new Gson().fromJson(PrefsUtil.getString(getContext(), "notificationBrand"), new TypeToken<ArrayList<BrandItem>>() {
            }.getType());
            showBrands(true, brandItems);
            return;
        }
        // The offline path returns before this call, so only the network path needs the
        // hideLoading calls in both callbacks.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoading();
        }
        // ApiClient is initialised before its retrofit instance is used to build the API proxy.
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("MessageBrandFragment", "NotificationBrandAPI");
        Call<ArrayList<BrandItem>> BrandHistoryApi = api_command.PullToRefreshBrand(AppConfig.brandId);
        BrandHistoryApi.enqueue(new Callback<ArrayList<BrandItem>>() {
            @Override
            public void onResponse(
                    Call<ArrayList<BrandItem>> call, Response<ArrayList<BrandItem>> response) {
                if (response.isSuccessful()) {
                    // A null body becomes an empty list, so showBrands clears the screen. The body
                    // is cached as JSON under the key read by the offline and error paths.
                    if (response.errorBody() == null) {
                        String errorString = "";
                        ArrayList<BrandItem> brandItems = new ArrayList<>();
                        if (response.body() != null) {
                            try {
                                brandItems = response.body();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("MessageBrandFragment", "Response", "NotificationBrandAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorString);
                        PrefsUtil.putString(getContext(), "notificationBrand", new Gson().toJson(response.body()));
                        showBrands(true, brandItems);
                    } else {
                        String errorString = "";
                        try {
                            errorString = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("MessageBrandFragment", "Response", "NotificationBrandAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorString);
                        AppLog.debug("MessageBrandFragment", errorString);
                    }
                } else {
                    // A non-2xx reply falls back to the cached first page, the same way a failed
                    // call does.
                    if (!response.isSuccessful()) {
                        String errorString = "";
                        if (response.errorBody() != null) {
                            try {
                                errorString = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("MessageBrandFragment", "Response", "NotificationBrandAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorString);
                        ArrayList<BrandItem> brandItems = new Gson().fromJson(PrefsUtil.getString(getContext(), "notificationBrand"), new TypeToken<ArrayList<BrandItem>>() {
                        }.getType());
                        showBrands(true, brandItems);
                    }
                }
                // Runs after every branch of onResponse, pairing the showLoading call made before
                // the request.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BrandItem>> call, Throwable throwable) {
                String errorString = "";
                // With no response, the URL and code fields are logged as empty strings and only
                // the throwable's message is recorded.
                ApiClient.logResponse("MessageBrandFragment", "Response", "NotificationBrandAPI", errorString, errorString, throwable.getMessage());
                AppLog.debug("MessageBrandFragment", "onFailure " + throwable.getMessage());
                ArrayList<BrandItem> brandItems = new Gson().fromJson(PrefsUtil.getString(getContext(), "notificationBrand"), new TypeToken<ArrayList<BrandItem>>() {
                }.getType());
                showBrands(true, brandItems);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });
    }

    /**
     * load more brands
     */
    private void loadMoreBrands(int idx) {
        // Offline, loading is restored so a later scroll can retry this page.
        if (!NetworkUtil.isConnected(getContext(), 1)) {
            loading = true;
            return;
        }
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("MessageBrandFragment", "NotificationBrandAPI");
        // Requests the page that follows the item with id idx for AppConfig.brandId.
        Call<ArrayList<BrandItem>> BrandHistoryApi = api_command.LoadMoreBrand(AppConfig.brandId, idx);
        BrandHistoryApi.enqueue(new Callback<ArrayList<BrandItem>>() {
            @Override
            public void onResponse(
                    Call<ArrayList<BrandItem>> call, final Response<ArrayList<BrandItem>> response) {

                if (response.isSuccessful()) {
                    if (response.errorBody() == null) {
                        String errorString = "";
                        if (response.errorBody() == null) {
                            ArrayList<BrandItem> brandItems;
                            if (response.body() != null) {
                                try {
                                    brandItems = response.body();
                                    // A non-empty page keeps paging on; an empty page shows a
                                    // no-more toast and stops paging.
                                    if (response.body().size() != 0) {
                                        loading = true;
                                    } else {
                                        Toast.makeText(getContext(),getString(R.string.fragment_course_message_center_no_more), Toast.LENGTH_SHORT).show();
                                        loading = false;
                                    }
                                    // Appends without clearing; an empty page adds nothing,
                                    // because containsAll of an empty list is true.
                                    showBrands(false, brandItems);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getContext(),getString(R.string.fragment_course_message_center_no_more), Toast.LENGTH_SHORT).show();
                                loading = false;
                            }
                            ApiClient.logResponse("MessageBrandFragment", "Response", "NotificationBrandAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorString);
                            // Stored under a separate key, so the first-page cache that loadBrands
                            // reads is not overwritten.
                            PrefsUtil.putString(getContext(), "notificationBrandMore", new Gson().toJson(response.body()));
                        }
                    } else {
                        String errorString = "";
                        try {
                            errorString = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("MessageBrandFragment", "Response", "NotificationBrandAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorString);
                        AppLog.debug("MessageBrandFragment", errorString);
                        // Error replies restore loading so that a later scroll retries the same
                        // page.
                        loading = true;
                    }
                } else {
                    if(response.isSuccessful()){
                        return;
                    }
                    String errorString = "";
                    if (response.errorBody() != null) {
                        try {
                            errorString = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("MessageBrandFragment", "Response", "NotificationBrandAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorString);
                    loading = true;
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BrandItem>> call, Throwable throwable) {
                String errorString = "";
                ApiClient.logResponse("MessageBrandFragment", "Response", "NotificationBrandAPI", errorString, errorString, throwable.getMessage());
                AppLog.debug("MessageBrandFragment", "onFailure " + throwable.getMessage());
                // A failed call also restores loading, so the same page can be requested again.
                loading = true;
            }
        });
    }

    /**
     * showing Brands
     */
    private void showBrands(boolean first, ArrayList<BrandItem> brandsItemsList) {
        // Only the first-page path clears, so a reload replaces the list while paging appends to
        // it.
        if (first) {
            notifications.clear();
        }
        // The whole batch is skipped only if every item is already present by BrandItem.equals;
        // otherwise all of it is added. Example: [A, B] plus [B, C] gives [A, B, B, C].
        if (brandsItemsList != null && !notifications.containsAll(brandsItemsList))
            notifications.addAll(brandsItemsList);
        // Passes the same list instance back to the adapter after each change.
        adapter.setItems(notifications);
    }
}
