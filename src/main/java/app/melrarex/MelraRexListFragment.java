/*
 * Shows the list of stores for AppConfig.companyId, fetched through Retrofit and cached as JSON in
 * prefs under "infoStoreList". When the device is offline, the server answers with an error, or
 * the call fails, the cached list is shown instead. Swipe-to-refresh, a BookingNotifier event with
 * code 500 and the infoUpdateAction broadcast all post message -1 to refreshHandler, which reloads
 * with the activity's loading indicator. Each shown list also writes the joined store ids, phones
 * and course-enabled ids through ResourceUtils. The receiver and the observer are added in
 * onResume and removed in onPause, so they only act while the fragment is resumed.
 */
package app.melrarex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.data.response.about.InfoStoreResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import analytics.AnalyticsEvent;
import analytics.Tracker;
import app.util.AppLog;
import app.util.NetworkUtil;
import app.util.PrefsUtil;
import app.util.ResourceUtils;
import config.AppConfig;
import config.CourseStatusEvent;
import observer.BookingNotifier;
import observer.DataObserver;
import api.ApiClient;
import store.StoreAdapter;
import store.StoreItem;
import base.BaseFragment;

public class MelraRexListFragment extends BaseFragment {
    private static final String TAG = "FragmentMelraRexList";
    /**
     * Static and rebuilt in each onCreate; every reload path funnels through it with what == -1,
     * so loads run on the thread where onCreate built the Handler.
     */
    public static Handler refreshHandler;
    /**
     * These two actions are the only ones the receiver's filter accepts.
     */
    public static String pageHeightAction = "newpos.starwars.actUpdatePageHeight_MelraRexList";
    public static String infoUpdateAction = "newpos.starwars.actUpdateInfo_About_StoreList";
    private LinearLayout tabSpace;
    private BroadcastReceiver storeReceiver;

    private StoreAdapter adapter;

    /**
     * Only code 500 triggers a reload; other codes are just logged. The cast assumes the notifier
     * always passes a CourseStatusEvent.
     */
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void update(Observable o, Object arg) {
            super.update(o, arg);
            CourseStatusEvent event = (CourseStatusEvent) arg;
            Log.i(TAG, "mData---->>" + event.getCode());
            if (event.getCode() == 500) {
                refreshHandler.sendEmptyMessage(-1);
            }
        }
    };

    public MelraRexListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Inside MainActivity, the no-network cancel icon is pointed at reloadNetwork, and any
        // exception from it is printed rather than thrown. Any other context is only logged.
        if (context != null) {
            if (context instanceof MainActivity) {
                MainActivity activity = (MainActivity) context;
                activity.noNetworkCancelIcon.setOnClickListener(view -> {
                    try {
                        activity.reloadNetwork();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else
                AppLog.warn(TAG, "context not MainActivity");
        } else
            AppLog.warn(TAG, "context null");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages other than -1 are ignored; true makes loadStoreInfo show the activity's
                // loading indicator.
                if (msg.what == -1) {
                    loadStoreInfo(true);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_about_store_list, container, false);

        SwipeRefreshLayout swipeLayout = rootView.findViewById(R.id.layout_refresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // AnalyticsEvent
                Tracker.getInstance().getLogger().track(AnalyticsEvent.StoreInfo_Reload);

                refreshHandler.sendEmptyMessage(-1);
                // The swipe spinner stops at once, and progress is shown by MainActivity's loading
                // indicator instead.
                swipeLayout.setRefreshing(false);
            }
        });


        // The adapter starts empty and is filled by showStoreList. A tap opens that store's info
        // by id and does nothing once the fragment is detached.
        adapter = new StoreAdapter(new ArrayList<>()) {
            @Override
            public void onItemClick(StoreItem item) {
                // AnalyticsEvent
                Tracker.getInstance().getLogger().track(AnalyticsEvent.StoreInfo_StoreInfoCard);

                if (getActivity() != null)
                    ((MainActivity) getActivity()).showStoreInfo(item.getStore().getStoreId());
            }
        };

        RecyclerView recyclerView = rootView.findViewById(R.id.about_store_list);
        recyclerView.setAdapter(adapter);


        tabSpace = rootView.findViewById(R.id.tab_space);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppConfig.screenHeight / 1);
        tabSpace.setLayoutParams(layoutParams);

        // The first load passes false, so no activity loading indicator is shown on initial
        // display.
        loadStoreInfo(false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause. A new receiver instance is built
        // on each call.
        registerStoreReceiver();
        BookingNotifier.getInstance().addObserver(dataObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterStoreReceiver();
        BookingNotifier.getInstance().deleteObserver(dataObserver);
    }

    /**
     * Picks the source of the list. Offline, it parses the cached JSON and returns without a
     * request. Online, a successful body is cached and then shown, while an HTTP error or a failed
     * call falls back to the cache. showStoreList treats a null list as empty.
     */
    private void loadStoreInfo(boolean isLoading) {
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            String storeListJson = PrefsUtil.getString(getContext(), "infoStoreList");
            ArrayList<InfoStoreResponse> infoStoreResponseArrayList = new Gson().fromJson(storeListJson, new TypeToken<ArrayList<InfoStoreResponse>>() {
            }.getType());
            showStoreList(infoStoreResponseArrayList);
            return;
        }

        if (isLoading) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showLoading();
        }

        // init runs before ApiClient.retrofit is read to create the service.
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);

        ApiClient.logRequest("FragmentMelraRexList", "InfoStoreAPI");
        Call<ArrayList<InfoStoreResponse>> storeListRequest = apiService.StoreListInformation(AppConfig.companyId);


        Callback<ArrayList<InfoStoreResponse>> callback = new Callback<ArrayList<InfoStoreResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<InfoStoreResponse>> call, Response<ArrayList<InfoStoreResponse>> response) {
                if (response.isSuccessful()) {
                    // A successful response that still carries an errorBody is only logged; the
                    // list and the cache stay as they were.
                    if (response.errorBody() != null) {

                        String errorBody = null;
                        try {
                            errorBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse(TAG, "Response", "InfoStoreAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                errorBody != null ? errorBody : "");
                        AppLog.info(TAG, errorBody != null ? errorBody : "");
                    } else {
                        String body = null;
                        if (response.body() != null) {
                            try {
                                body = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse(TAG, "Response", "InfoStoreAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                body != null ? body : "");


                        // The body is saved before it is shown, so a later offline or failed load
                        // can replay this last good list.
                        PrefsUtil.putString(getContext(), "infoStoreList", new Gson().toJson(response.body()));
                        showStoreList(response.body());
                    }
                } else if (!response.isSuccessful()) {

                    String errorBody = null;
                    if (response.errorBody() != null) {
                        try {
                            errorBody = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse(TAG, "Response", "InfoStoreAPI",
                            response.raw().request().url().toString(),
                            String.valueOf(response.code()),
                            errorBody != null ? errorBody : "");

                    // An HTTP error shows the cached list so the screen is not left empty.
                    String storeListJson = PrefsUtil.getString(getContext(), "infoStoreList");
                    ArrayList<InfoStoreResponse> infoStoreResponseArrayList = new Gson().fromJson(storeListJson, new TypeToken<ArrayList<InfoStoreResponse>>() {
                    }.getType());
                    showStoreList(infoStoreResponseArrayList);
                }

                // Runs after every response branch, even when isLoading was false and nothing was
                // shown.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).hideLoading();
            }

            @Override
            public void onFailure(Call<ArrayList<InfoStoreResponse>> call, Throwable t) {
                // A transport failure has no response, so the URL and code are logged as empty
                // strings.
                ApiClient.logResponse(TAG, "Response", "InfoStoreAPI", "",
                        "", t.getMessage());
                AppLog.info(TAG, "onFailure " + t.getMessage());

                String storeListJson = PrefsUtil.getString(getContext(), "infoStoreList");
                ArrayList<InfoStoreResponse> infoStoreResponseArrayList = new Gson().fromJson(storeListJson, new TypeToken<ArrayList<InfoStoreResponse>>() {
                }.getType());
                showStoreList(infoStoreResponseArrayList);

                if (getActivity() != null)
                    ((MainActivity) getActivity()).hideLoading();
            }
        };
        storeListRequest.enqueue(callback);
    }

    private void showStoreList(ArrayList<InfoStoreResponse> infoStoreResponses) {
        List<StoreItem> items = new ArrayList<>();
        // A null list only clears the adapter; the stored id, phone and course values keep their
        // previous contents.
        if (infoStoreResponses != null) {
            String storeIds = "";
            String storePhones = "";
            for (int i = 0; i < infoStoreResponses.size(); i++) {
                // Ids and phones are joined with "_". Stores 3, 7 and 9 give "3_7_9", and one store
                // gives just "3".
                storeIds += infoStoreResponses.get(i).getStoreId();
                storePhones += infoStoreResponses.get(i).getPhone().getText();
                if (i != infoStoreResponses.size() - 1) {
                    storeIds += "_";
                    storePhones += "_";
                }
            }
            ResourceUtils.setValue(getContext(), "pStoreID", storeIds, "string");
            ResourceUtils.setValue(getContext(), "pStorePhone", storePhones, "string");

            for (InfoStoreResponse infoStoreResponse : infoStoreResponses) {
                // defaultStoreName is static and set only while empty, so the first store of the
                // first list shown keeps it from then on.
                if (TextUtils.isEmpty(AppConfig.defaultStoreName))
                    AppConfig.defaultStoreName = infoStoreResponse.getNameView().getText();

                items.add(new StoreItem(infoStoreResponse));
            }
            // 啟用預約課程功能, 記住預約課程啟用的分會
            String courseAccessEnabledStoreIds = "";
            // Unlike ids and phones, these ids are joined with ",", and only stores with course
            // access count. If stores 3, 7 and 9 come back and only 3 and 9 are enabled, the value
            // is "3,9"; with none enabled it is "".
            for (int i = 0; i < infoStoreResponses.size(); i++) {
                if (infoStoreResponses.get(i).isCourseAccessEnabled()) {
                    if (!TextUtils.isEmpty(courseAccessEnabledStoreIds)) {
                        courseAccessEnabledStoreIds += ",";
                    }
                    courseAccessEnabledStoreIds += infoStoreResponses.get(i).getStoreId();
                }
            }
            ResourceUtils.setValue(getContext(), "pEnableCourseAccessStoreIDs", courseAccessEnabledStoreIds, "string");
        }

        // Runs in every case, so a null input empties the list.
        adapter.updateItems(items);
    }

    /**
     * Builds a new receiver on each call. pageHeightAction resets the tab space height only in
     * screen modes 1 and 2. infoUpdateAction posts a reload and sets
     * AppConfig.pendingStoreRefresh. RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
     * inside the app.
     */
    private void registerStoreReceiver() {
        storeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.info(TAG, "[Receive MSG] : " + intent.getAction());
                if (intent.getAction().equals(pageHeightAction)) {
                    if (AppConfig.screenMode == 1 || AppConfig.screenMode == 2) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppConfig.screenHeight / 1);
                        tabSpace.setLayoutParams(layoutParams);
                    }
                } else if (intent.getAction().equals(infoUpdateAction)) {
                    refreshHandler.sendEmptyMessage(-1);
                    AppConfig.pendingStoreRefresh = true;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(pageHeightAction);
        filter.addAction(infoUpdateAction);
        ContextCompat.registerReceiver(getContext(), storeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * An unregister that throws, for example a repeat call, is logged instead of crashing the
     * pause. storeReceiver is not cleared afterwards.
     */
    private void unregisterStoreReceiver() {
        if (storeReceiver != null) {
            try {
                getContext().unregisterReceiver(storeReceiver);
            } catch (Exception e) {
                AppLog.error(TAG, "[EXCEPTION] e : " + e.getMessage());
            }
        }
    }
}
