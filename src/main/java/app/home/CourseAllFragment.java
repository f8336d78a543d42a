/*
 * Shows a week of course bookings for one store, fetching one day at a time from a remote API and
 * caching each day's list by date. A date-tab change goes to onDateSelected, which turns the tab
 * id into a yyyy-M-d key. It fetches that day only when the key is not cached and
 * AppConfig.courseUpdated is set. handleCourseSchedule drops bookings whose start time has passed,
 * caches the rest and pushes the presenter's pages to the pager adapter. A second request loads
 * the user's reserved slots; their distinct dates go to the presenter and the list is saved as
 * JSON. A search-filter request fills the store picker, and reloads come from store changes,
 * pull-to-refresh, a broadcast or messages to the static refreshHandler.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.view.rebound.ReboundScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

import analytics.AnalyticsEvent;
import analytics.Tracker;
import api.ApiClient;
import base.BaseFragment;
import config.AppConfig;
import config.CourseStatusEvent;
import filter.SearchFilterDialogFragment;
import model.CourseBookingList;
import model.CourseSchedule;
import model.SearchFilterResponse;
import observer.BookingNotifier;
import observer.DataObserver;
import pickerdialog.OptionPicker;
import app.util.AppLog;
import app.util.Callback2;
import util.CoursePagerAdapter;
import app.util.ErrorDialog2;
import app.util.NetworkUtil;
import app.util.ResourceUtils;
import app.util.TimeUtils;
import app.util.ViewStyler;
import week.WeekPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseAllFragment extends BaseFragment {
    private static final String TAG = "FragmentCourseAll";

    /**
     * Broadcast action that makes the receiver resize tabSpace. It is public and static so other
     * components can send it.
     */
    public static String updatePageHeightAction = "newpos.starwars.actUpdatePageHeight_CourseAll";
    /**
     * Broadcast action that posts message -1 to refreshHandler for a full reload, and sets
     * AppConfig.courseUpdated.
     */
    public static String updateInfoAction = "newpos.starwars.actUpdateInfo_CourseAll";

    private BroadcastReceiver updateReceiver;

    /**
     * Time in milliseconds of the last click the listener accepted. Clicks within 1000 ms of it
     * are dropped and do not move it.
     */
    private long lastClickTime = 0;

    private CoursePagerAdapter pagerAdapter;
    private WeekPresenter coursePresenter;

    /**
     * Store filter for the schedule request. It is null after onCreateView and for the all-stores
     * entry at key 0. It is replaced by a picker choice or by message 911001.
     */
    private String storeId;
    /**
     * Sent as both the from and to date of the schedule request, so each request covers exactly
     * one day. It also supplies the day part of the expiry check.
     */
    private String selectedDate; // yyyy-M-d
    /**
     * Set to the presenter's end date in onCreateView and sent as the memberId of the
     * reserved-info request.
     */
    private String userInfo;

    private TextView chooseDateText;
    private static TextView chooseStoreText;
    /**
     * Picker whose items are the storeNames values in insertion order. A picked index i therefore
     * matches key i in storeIds.
     */
    private OptionPicker storePicker = new OptionPicker();

    private static ImageView searchImage;
    private static TextView todayText;

    /**
     * Kept parallel with storeNames: both are cleared and refilled together, so one key gives the
     * id and the name of the same store.
     */
    private LinkedHashMap<Integer, String> storeIds = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> storeNames = new LinkedHashMap<>();
    /**
     * Bookings per day, keyed yyyy-M-d with "-" separators. A key that is present counts as
     * loaded, even with an empty list, and changing store clears everything.
     */
    private HashMap<String, List<CourseBookingList.CourseBooking>> coursesByDate = new HashMap<>();
    /**
     * Static, so shared by every instance. Holds the distinct dates of the user's reserved slots,
     * in order of first appearance.
     */
    private static List<String> reservedDates;
    /**
     * Static. Holds the reserved slots from the last handled response. It stays null until the
     * first one arrives.
     */
    private static ArrayList<CourseSchedule.CourseSlot> userReservedInfos;

    private LinearLayout tabSpace;
    private Context context;

    /**
     * Static handler created in onCreate. Other code posts message codes 911001, 911002 and -1 to
     * it; the cases in onCreate explain each.
     */
    public static Handler refreshHandler;

    /**
     * Added to BookingNotifier in onResume and removed in onPause. It only logs the event code.
     * arg is cast to CourseStatusEvent, so an argument of any other type throws
     * ClassCastException.
     */
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void update(Observable observable, Object arg) {
            super.update(observable, arg);
            CourseStatusEvent mData = (CourseStatusEvent) arg;
            Log.i(TAG, "mData---->>" + mData.getCode());
            mData.getCode();
        }
    };

    /**
     * Fetches the store list for the picker and hands a successful body to populateStores. A 400,
     * 401 or 403 shows ErrorDialog2 with the server's text. Any other HTTP error or a transport
     * failure shows the generic dialog.
     */
    private void loadSearchFilter() {
        ApiClient.init();
        final API_command apiService = ApiClient.retrofit.create(API_command.class);
        final String dummy = "";

        ApiClient.logRequest(TAG, "GetSearchFilterAPI");

        Call<SearchFilterResponse> serviceCall = apiService.getSearchFilter(AppConfig.accessToken);

        serviceCall.enqueue(new Callback<SearchFilterResponse>() {
            // Callback shared by every ErrorDialog2 this request opens. Both of its hooks are
            // empty.
            private Callback2 callback = new Callback2() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onResult(Object arg1, Object arg2) {
                }
            };

            @Override
            public void onResponse(Call<SearchFilterResponse> call, Response<SearchFilterResponse> response) {
                String msg = dummy;

                if (response.isSuccessful()) {
                    // A successful status that still carries an error body is only logged, and the
                    // store maps keep their old contents.
                    if (response.errorBody() != null) {
                        try {
                            msg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse(TAG, "Response", "GetSearchFilterAPI", response.raw().request().url().toString(), String.valueOf(response.code()), msg);
                        AppLog.info(TAG, msg);
                    } else {
                        if (response.errorBody() == null) {
                            if (response.body() != null) {
                                try {
                                    // The body is turned back into JSON only for the log. If that
                                    // fails, msg stays empty and the stores are still filled.
                                    msg = new Gson().toJson(response.body());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            ApiClient.logResponse(TAG, "Response", "GetSearchFilterAPI", response.raw().request().url().toString(), String.valueOf(response.code()), msg);
                            // Runs even with a null body. In that case the picker ends up holding
                            // only the all-stores entry, if storeSelectable is set.
                            populateStores(response.body());
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                msg = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse(TAG, "Response", "GetSearchFilterAPI", response.raw().request().url().toString(), String.valueOf(response.code()), msg);
                        // Only these three codes pass the server message and flag 1 to the dialog.
                        // Every other code gets a dialog with no message.
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            new ErrorDialog2(getContext(), callback, true, response.isSuccessful(), msg, 1);
                        } else {
                            new ErrorDialog2(getContext(), callback, false, false, null, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchFilterResponse> call, Throwable t) {
                // A transport failure has no URL or status code, so empty strings are logged in
                // their place.
                ApiClient.logResponse(TAG, "Response", "GetSearchFilterAPI", dummy, dummy, t.getMessage());
                AppLog.info(TAG, "onFailure " + t.getMessage());
                new ErrorDialog2(getContext(), callback, false, false, null, 0);
            }
        });
    }

    /**
     * Rebuilds both maps, using the current size as the next key so keys run 0, 1, 2 with no gaps.
     * Example: with storeSelectable set and stores A and B, the maps become 0→null/all-stores,
     * 1→A's id/A and 2→B's id/B. Without it, A takes key 0.
     */
    private void populateStores(SearchFilterResponse resp) {
        storeIds.clear();
        storeNames.clear();

        if (AppConfig.storeSelectable) {
            storeIds.put(0, null);
            storeNames.put(0, context.getString(R.string.fragment_all_store));
        }
        if (resp != null) {
            // When resp is non-null, getStores() must return a non-null list. An empty list adds
            // nothing.
            if (!resp.getStores().isEmpty()) {
                for (SearchFilterResponse.StoreItem store : resp.getStores()) {
                    storeIds.put(storeIds.size(), store.getId());
                    storeNames.put(storeNames.size(), store.getName());
                }
            }
        }

        // LinkedHashMap.values() keeps insertion order, which keeps picker positions equal to map
        // keys.
        String[] checked = storeNames.values().toArray(new String[storeNames.values().size()]);
        storePicker.setItems(checked);
    }

    /**
     * Creates a new receiver on every call and registers it on the attached context. onPause
     * removes it through unregisterReceiver.
     */
    private void registerReceiver() {
        // create the receiver
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.info(TAG, "[Receive MSG] : " + intent.getAction());
                if (intent.getAction().equals(updatePageHeightAction)) {
                    // Only display modes 1, 2 and 3 resize the spacer, setting its height to
                    // AppConfig.bottomBarHeight. Other modes ignore this broadcast.
                    if (AppConfig.displayMode == 1 || AppConfig.displayMode == 2 || AppConfig.displayMode == 3) {
                        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                AppConfig.bottomBarHeight / 1);
                        tabSpace.setLayoutParams(lps);
                    }
                } else if (intent.getAction().equals(updateInfoAction)) {
                    // Message -1 restores the store label and reloads stores, reservations and
                    // schedule, as handled in onCreate. Setting courseUpdated lets later date
                    // changes fetch days that are not yet cached.
                    refreshHandler.sendEmptyMessage(-1);
                    AppConfig.courseUpdated = true;
                }
            }
        };

        // register the receiver

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(updatePageHeightAction);
        intentfilter.addAction(updateInfoAction);

        context.registerReceiver(updateReceiver, intentfilter);
    }

    /**
     * The tab id EMPTY is ignored by the tab-change listener, so that tab never triggers a date
     * selection.
     */
    enum EmptyMarker {EMPTY}

    /**
     * One listener serves the store label, the search icon and the today label, and all three
     * share the one-second click debounce.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long time = System.currentTimeMillis();
            // Example: clicks at 0, 800 and 1200 ms. The click at 800 is dropped because 800 - 0 ≤
            // 1000. The click at 1200 is accepted because 1200 - 0 > 1000.
            if (time - lastClickTime > 1000) {
                lastClickTime = time;
            } else {
                return;
            }
            switch (v.getId()) {
                case R.id.txt_choose_store:
                    storePicker.setOnOptionSelectedListener(new OptionPicker.OptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int index, String checked) {
                            // The picked name is kept in AppConfig.storeName so that message -1
                            // can restore the label from it.
                            AppConfig.storeName = checked;
                            ((TextView) v).setText(checked);
                            if (storeIds != null) {
                                if (storeIds.size() > 0) {
                                    // The picker index is also a key of storeIds. The day cache is
                                    // cleared because the cached bookings belong to the previous
                                    // store.
                                    storeId = storeIds.get(index);
                                    coursesByDate.clear();
                                }
                            }
                            // Store changes reload in the same order as message -1: stores and
                            // reservations right away, then the schedule 500 ms later.
                            loadSearchFilter();
                            loadUserCourseSchedule();

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    loadCourseSchedule();
                                }
                            }, 500);
                        }
                    });
                    storePicker.show(getChildFragmentManager(), "PickerDialogFragment");
                    break;

                case R.id.img_search:
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseList_Search);

                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        // The search icon stays disabled while the picker is open. Message 911002
                        // re-enables it after 500 ms through enableSearchButton.
                        searchImage.setEnabled(false);
                    }
                    ((MainActivity) getActivity()).showPicker();
                    break;
                case R.id.txt_book_group_today:
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseList_Today);

                    // Asks the presenter to move to today's date.
                    coursePresenter.selectToday();
                    break;
            }
        }
    };

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a thread with
     * a looper, such as refreshHandler's thread.
     */
    private void enableSearchButton() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                searchImage.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Returns without any feedback when offline. Otherwise it shows the activity's loading view
     * and requests bookings for selectedDate and storeId, with the other filters null. A
     * successful body goes to handleCourseSchedule, and both the response and failure paths hide
     * the loading view.
     */
    public void loadCourseSchedule() {
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            return;
        }

        {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.showLoading();
            }
        }

        ApiClient.init();
        final API_command apiService = ApiClient.retrofit.create(API_command.class);
        String from = selectedDate;
        String to = from;
        String staffId = null;
        String groupId = null;
        String courseId = null;

        ApiClient.logRequest(TAG, "GetCourseScheduleByDateAPI");

        Call<ArrayList<CourseBookingList>> serviceCall = apiService.getCourseScheduleByDate(AppConfig.accessToken, from, to, storeId, staffId, groupId, courseId, null);

        serviceCall.enqueue(new Callback<ArrayList<CourseBookingList>>() {

            @Override
            public void onResponse(Call<ArrayList<CourseBookingList>> call, Response<ArrayList<CourseBookingList>> response) {
                String msg = "";

                if (response.isSuccessful()) {
                    // A success status carrying an error body is only logged, so the cache and the
                    // pages stay as they were.
                    if (response.errorBody() != null) {
                        try {
                            msg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse(TAG, "Response", "GetCourseScheduleByDateAPI", response.raw().request().url().toString(), String.valueOf(response.code()), msg);
                        AppLog.info(TAG, msg);
                    } else {
                        if (response.errorBody() == null) {
                            if (response.body() != null) {
                                try {
                                    msg = new Gson().toJson(response.body());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            ApiClient.logResponse(TAG, "Response", "GetCourseScheduleByDateAPI", response.raw().request().url().toString(), String.valueOf(response.code()), msg);
                            // Called even with a null body, which only refreshes the pager pages
                            // from the presenter.
                            handleCourseSchedule(response.body());
                        }
                    }
                } else {
                    // HTTP errors here are logged only. Unlike loadSearchFilter, no dialog is
                    // shown.
                    if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                msg = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse(TAG, "Response", "GetCourseScheduleByDateAPI", response.raw().request().url().toString(), String.valueOf(response.code()), msg);
                    }
                }

                {
                    // getActivity() is checked so that hideLoading runs only while the fragment is
                    // attached.
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        ((MainActivity) context).hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CourseBookingList>> call, Throwable t) {
                final String dummy = "";

                ApiClient.logResponse(TAG, "Response", "GetCourseScheduleByDateAPI", dummy, dummy, t.getMessage());
                AppLog.info(TAG, "onFailure " + t.getMessage());

                {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        ((MainActivity) getActivity()).hideLoading();
                    }
                }
            }
        });
    }

    /**
     * Uses only the first element of the response. Its date, with "/" replaced by "-", becomes the
     * cache key, and any entry already under that key is replaced. Example: a date Y/M/D becomes
     * key Y-M-D.
     */
    private void handleCourseSchedule(ArrayList<CourseBookingList> response) {
        String date;

        if (response != null) {
            if (response.size() > 0) {
                date = response.get(0).getDate().replace("/", "-");
                if (coursesByDate.containsKey(date)) {
                    AppLog.debug(TAG, "UPDATE : " + date);
                    coursesByDate.remove(date);
                } else {
                    AppLog.debug(TAG, "ADD : " + date);
                }

                // courses whose start time has already passed are left out
                ArrayList<CourseBookingList.CourseBooking> bookings = new ArrayList<>();
                // The expiry string joins selectedDate (with "-" turned back into "/"), the
                // booking time and ":00". Example: time 09:30 gives "<day> 09:30:00".
                for (int y = 0; y < response.get(0).getBookings().size(); y++) {
                    if (TimeUtils.isExpired(selectedDate.replace("-", "/") + " " + response.get(0).getBookings().get(y).getTime() + ":00")) {
                        AppLog.debug(TAG, "超過課程時間 .... [" + response.get(0).getBookings().get(y).getTime() + "] " + response.get(0).getBookings().get(y).getCourseName());
                    } else {
                        bookings.add(response.get(0).getBookings().get(y));
                    }
                }
                // Stored even when the list is empty, so onDateSelected treats this day as loaded
                // and does not fetch it again.
                coursesByDate.put(date, bookings);
            }
        }
        // The pages are refreshed on every call, even when the response is null or empty.
        pagerAdapter.update(coursePresenter.getPages());
    }

    /**
     * With no AppConfig.selectedDate, it clears the saved selectedCourseDate and the reserved
     * slots and gives the presenter an empty date list, without any network call. Otherwise it
     * needs a connection and requests the slots for the presenter's start date, AppConfig.userId
     * and userInfo.
     */
    public void loadUserCourseSchedule() {
        if (TextUtils.isEmpty(AppConfig.selectedDate)) {
            ResourceUtils.setValue(getContext(), "selectedCourseDate", "", "string");

            // The list is null until the first response is handled, hence the check before
            // clearing.
            if (userReservedInfos != null) {
                userReservedInfos.clear();
            }
            reservedDates = new ArrayList<>();
            coursePresenter.setReservedDates(reservedDates);
            return;
        }
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            return;
        }

        {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.showLoading();
            }
        }

        ApiClient.init();
        final API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest(TAG, "GetCourseScheduleByDate_userInfo");

        String date = coursePresenter.getStartDate();
        String memberId = userInfo;

        Call<CourseSchedule> serviceCall = apiService.getCourseScheduleByDate_userInfo(AppConfig.accessToken, AppConfig.userId, date, memberId);

        serviceCall.enqueue(new Callback<CourseSchedule>() {

            @Override
            public void onResponse(Call<CourseSchedule> call, Response<CourseSchedule> response) {
                String msg = "";

                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            msg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse(TAG, "Response", "GetCourseScheduleByDate_userInfo", response.raw().request().url().toString(), String.valueOf(response.code()), msg);
                        AppLog.info(TAG, msg);
                    } else {
                        if (response.errorBody() == null) {
                            if (response.body() != null) {
                                try {
                                    msg = new Gson().toJson(response.body());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            ApiClient.logResponse(TAG, "Response", "GetCourseScheduleByDate_userInfo", response.raw().request().url().toString(), String.valueOf(response.code()), msg);
                            // On success the slots replace reservedDates and userReservedInfos.
                            handleUserReservedInfo(response.body());
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                msg = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Errors are only logged, and the previous reservations stay in place.
                        ApiClient.logResponse(TAG, "Response", "GetCourseScheduleByDate_userInfo", response.raw().request().url().toString(), String.valueOf(response.code()), msg);
                    }
                }

                {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        ((MainActivity) context).hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseSchedule> call, Throwable t) {
                final String dummy = "";

                ApiClient.logResponse(TAG, "Response", "GetCourseScheduleByDate_userInfo", dummy, dummy, t.getMessage());
                AppLog.info(TAG, "onFailure " + t.getMessage());

                {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        ((MainActivity) getActivity()).hideLoading();
                    }
                }
            }
        });
    }

    private void handleUserReservedInfo(CourseSchedule response) {
        // reservedDates and userReservedInfos are rebuilt on every call, so an empty or null slot
        // list saves an empty list. The response itself must be non-null.
        reservedDates = new ArrayList<>();
        userReservedInfos = new ArrayList<>();
        if (response.getSlots() != null && response.getSlots().size() > 0) {
            for (int i = 0; i < response.getSlots().size(); i++) {
                userReservedInfos.add(response.getSlots().get(i));
            }

            // Duplicate dates are skipped. Example: slots dated A, A and B give reservedDates [A,
            // B].
            if (userReservedInfos != null && userReservedInfos.size() > 0) {
                for (int i = 0; i < userReservedInfos.size(); i++) {
                    if (!reservedDates.contains(userReservedInfos.get(i).getDate())) {
                        reservedDates.add(userReservedInfos.get(i).getDate());
                    }
                }
            }
        }
        // The presenter gets the new list even when it is empty, which clears dates it had marked
        // before.
        coursePresenter.setReservedDates(reservedDates);

        Gson gson = new Gson();
        // With no slots this serializes to "[]", so the stored value is overwritten rather than
        // left stale.
        String json = gson.toJson(userReservedInfos);
        // Writes the list as JSON under "pUserReservedInfos".
        ResourceUtils.setValue(getContext(), "pUserReservedInfos", json, "string");
    }

    private void onDateSelected(String day) {
        // day must contain at least two "/" separators; with fewer, the yMd[2] access throws
        // ArrayIndexOutOfBoundsException.
        String[] yMd = day.split("/");
        // Builds the cache key with "-" separators so it matches the keys handleCourseSchedule
        // makes by replacing "/" with "-". Only the leading digits of the third part are
        // kept, which drops whatever follows the day in the tab id.
        selectedDate = yMd[0] + "-" + yMd[1] + "-" + yMd[2].replaceFirst("\\D.*$", "");
        // Published globally. loadUserCourseSchedule skips its request while this value is empty.
        AppConfig.selectedDate = selectedDate;

        AppLog.info(TAG, "-> Select : " + selectedDate);
        if (coursesByDate.containsKey(selectedDate)) {
            AppLog.debug(TAG, "PASS : " + selectedDate);
        } else {
            // While courseUpdated is false, days that are not cached are not fetched. In this
            // class only the updateInfoAction broadcast sets it to true.
            if (!AppConfig.courseUpdated) return;
            loadCourseSchedule();
        }
    }

    /**
     * Returns the cached list itself, or a new empty list when the day is missing. The key must
     * use the yyyy-M-d form with "-" separators.
     */
    public List<CourseBookingList.CourseBooking> getCoursesForDate(String date) {
        if (coursesByDate.containsKey(date)) {
            return coursesByDate.get(date);
        }

        return new ArrayList<>();
    }

    /**
     * Null until the first reserved-info response is handled.
     */
    public ArrayList<CourseSchedule.CourseSlot> getUserReservedInfos() {
        return userReservedInfos;
    }

    /**
     * Static and acting on static views, so onCreateView must have run first. Passing true
     * disables all three controls and passing false enables them.
     */
    public static void setControlsEnabled(boolean disabled) {
        chooseStoreText.setEnabled(!disabled);
        searchImage.setEnabled(!disabled);
        todayText.setEnabled(!disabled);
    }

    /**
     * Unregistering a receiver that is not registered throws. Such exceptions are logged and
     * ignored.
     */
    private void unregisterReceiver() {
        if (updateReceiver != null) {
            try {
                // unregister the receiver
                context.unregisterReceiver(updateReceiver);
            } catch (Exception e) {
                AppLog.debug(TAG, "[EXCEPTION] e : " + e.getMessage());
            }
        }
    }

    /**
     * Keeps the context for receiver registration, string lookups and hiding the loading view.
     * When it is MainActivity, its no-network cancel icon is set to call reloadNetwork, and any
     * exception from that call is printed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context != null) {
            if (context instanceof MainActivity) {
                final MainActivity contentActivity = ((MainActivity) context);
                contentActivity.noNetworkCancelIcon.setOnClickListener(v -> {
                    try {
                        contentActivity.reloadNetwork();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } else {
                AppLog.error(TAG, "context not MainActivity");
            }
        } else {
            AppLog.error(TAG, "context null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it normally runs on the main looper. Messages other than 911001,
        // 911002 and -1 are ignored.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 911001 drops every cached day and takes the store id from
                    // SearchFilterDialogFragment.getCurrentStoreId().
                    case 911001:
                        coursesByDate.clear();
                        storeId = SearchFilterDialogFragment.getCurrentStoreId();
                        break;
                    // 911002 re-enables the search icon after a 500 ms delay.
                    case 911002:
                        enableSearchButton();
                        break;
                    case -1:
                        // If AppConfig.storeName differs from the picker's current text, the
                        // picker is moved to that name's position in storeNames. indexOf returns
                        // -1 when the name is absent, and that value is passed to setSelectedIndex
                        // as is.
                        chooseStoreText.setText(AppConfig.storeName);
                        if (!TextUtils.isEmpty(chooseStoreText.getText().toString())) {
                            if (!storePicker.getSelectedText().equals(chooseStoreText.getText().toString())) {
                                ArrayList<String> foo = new ArrayList<>(storeNames.values());

                                int index = foo.indexOf(chooseStoreText.getText().toString());
                                storePicker.setSelectedIndex(index);
                            }
                        }
                        // The same reload order as a store change: stores and reservations first,
                        // then the schedule 500 ms later.
                        loadSearchFilter();
                        loadUserCourseSchedule();

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadCourseSchedule();
                            }
                        }, 500);
                        break;
                }
            }
        };
    }

    /**
     * Binds the views into the static fields and applies the theme color. Color.parseColor throws
     * IllegalArgumentException if AppConfig.themeColor is malformed. The tab host and pager must
     * exist before the presenter is built, and setupTabs must run before its start and end dates
     * are read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course_all, container, false);

        chooseStoreText = (TextView) root.findViewById(R.id.txt_choose_store);
        chooseStoreText.setVisibility(AppConfig.storeSelectable ? View.VISIBLE : View.GONE);
        chooseStoreText.setOnClickListener(clickListener);

        searchImage = (ImageView) root.findViewById(R.id.img_search);
        searchImage.setOnClickListener(clickListener);
        ViewStyler.tintImage(searchImage, Color.parseColor(AppConfig.themeColor));

        chooseDateText = (TextView) root.findViewById(R.id.txt_book_group_choose_date);
        todayText = (TextView) root.findViewById(R.id.txt_book_group_today);
        todayText.setTextColor(Color.parseColor(AppConfig.themeColor));
        todayText.setOnClickListener(clickListener);

        ReboundScrollView weekScroller = (ReboundScrollView) root.findViewById(R.id.scroller);

        FragmentTabHost tabhost = (FragmentTabHost) root.findViewById(android.R.id.tabhost);
        tabhost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The EMPTY tab returns early, so it is neither tracked nor selected.
                if (tabId.equals(CourseAllFragment.EmptyMarker.EMPTY.name())) {
                    return;
                }

                Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseList_DateSelector);

                // The raw tab id is shown as the date label, and onDateSelected then normalises it
                // into a cache key.
                chooseDateText.setText(tabId);

                onDateSelected(tabId);
            }
        });

        pagerAdapter = new CoursePagerAdapter(getChildFragmentManager());
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        // ViewPager keeps up to seven pages on each side of the current one alive.
        pager.setOffscreenPageLimit(7);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        // The presenter drives the week tabs, the scroller and the pager pages;
        // handleCourseSchedule reads its pages back.
        coursePresenter = new WeekPresenter(getContext(), weekScroller, tabhost, pager);
        coursePresenter.setMultiPick(AppConfig.multiPick);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseList_Reload);

                // The swipe spinner is stopped right away, and the reload requests are started
                // afterwards.
                refreshLayout.setRefreshing(false);

                loadUserCourseSchedule();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadCourseSchedule();
                    }
                }, 500);
            }
        });

        coursePresenter.setupTabs();
        // Date state is seeded from the presenter only after setupTabs. storeId is reset, so each
        // new view starts unfiltered.
        selectedDate = coursePresenter.getStartDate();
        userInfo = coursePresenter.getEndDate();
        storeId = null;

        // Display modes 0 to 2 pad the pager's bottom by the bar height. The spacer is always that
        // tall and gets a background color in every mode except 0.
        if (AppConfig.displayMode == 0 || AppConfig.displayMode == 1 || AppConfig.displayMode == 2) {
            pager.setPadding(0, 0, 0, AppConfig.bottomBarHeight);
        }

        tabSpace = (LinearLayout) root.findViewById(R.id.tab_space);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppConfig.bottomBarHeight);
        tabSpace.setLayoutParams(lps);
        if (AppConfig.displayMode != 0) {
            tabSpace.setBackgroundColor(getContext().getResources().getColor(R.color.color_tag_pending_layout_background));
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here and removal in onPause must stay paired; the receiver and the observer are
        // both added fresh each time.
        registerReceiver();
        BookingNotifier.getInstance().addObserver(dataObserver);
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the receiver and the observer are removed here so that the next
        // onResume can add them again.
        super.onPause();
        unregisterReceiver();
        BookingNotifier.getInstance().deleteObserver(dataObserver);
    }
}
