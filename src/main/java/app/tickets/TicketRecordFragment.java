/*
 * Ticket wallet history screen with two tabs, increase and decrease. loadWalletHistory uses the
 * API when connected and caches the response JSON in prefs under "myWalletHistory". With no
 * network, a failed call or a non-success response, it falls back to that cache. applyHistory
 * flattens the grouped history into the two RecordItem lists that the child tabs hold by
 * reference, then notifies the pager. A DataObserver registered with BookingNotifier from onResume
 * to onPause reloads on event code 500, and the child tabs call loadWalletHistory on
 * pull-to-refresh.
 */
package app.tickets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import action.ActionData;

import adapter.FragmentTabAdapter;

import analytics.AnalyticsEvent;
import analytics.Tracker;

import api.ApiClient;

import app.list.RecordListAdapter;

import base.BaseFragment;

import config.AppConfig;
import config.CourseStatusEvent;

import observer.BookingNotifier;
import observer.DataObserver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppLog;
import app.util.Callback2;
import app.util.ErrorDialog;
import app.util.ErrorDialog2;
import app.util.NetworkUtil;
import app.util.PrefsUtil;
import app.util.ViewStyler;

import wallet.WalletHistoryGroup;
import wallet.WalletHistoryResponse;

public class TicketRecordFragment extends BaseFragment {
    private TabLayout tabLayout;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Created once and never reassigned, only cleared and refilled, so the references handed to
     * the child tabs stay current.
     */
    private ArrayList<RecordListAdapter.RecordItem> increaseRecords = new ArrayList<>();
    private ArrayList<RecordListAdapter.RecordItem> decreaseRecords = new ArrayList<>();
    /**
     * Registered in onResume and removed in onPause, so notifications sent while the fragment is
     * paused cause no reload.
     */
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void update(Observable observable, Object data) {
            super.update(observable, data);
            // Any non-CourseStatusEvent payload throws ClassCastException here.
            CourseStatusEvent courseStatusEvent = (CourseStatusEvent)data;
            Log.i("TicketRecordFragment", "mData---->>" + courseStatusEvent.getCode());
            // Only code 500 triggers a reload; other codes are just logged.
            if (courseStatusEvent.getCode() == 500)
                loadWalletHistory();
        }
    };

    /**
     * Both lists are cleared first, so a null or unsuccessful response leaves both tabs empty, not
     * stale. Gson returns null for a missing cache string or the text "null", which lands here.
     */
    private void applyHistory(WalletHistoryResponse historyResponse) {
        this.increaseRecords.clear();
        this.decreaseRecords.clear();
        if ((historyResponse!=null)&&(historyResponse.isSuccess())) {
            buildIncreaseList(historyResponse.getIncreaseGroups());
            buildDecreaseList(historyResponse.getDecreaseGroups());
        }
        // pagerAdapter is assigned in onCreateView, so this method must not run before that point.
        this.pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Flattens the groups into one list. Example: groups A{x,y} and B{z} give [A: x], [y], [A→B:
     * z], meaning only x and z carry titles. The title is compared with the previous record's
     * title, so two adjacent groups with equal titles share one header.
     */
    private void buildDecreaseList(List<WalletHistoryGroup> groups) {
        String str = "";
        Iterator groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            WalletHistoryGroup group = (WalletHistoryGroup)groupIterator.next();
            Iterator itemIterator = group.getItems().iterator();
            while (itemIterator.hasNext()) {
                WalletHistoryGroup.WalletHistoryItem item = (WalletHistoryGroup.WalletHistoryItem)itemIterator.next();
                RecordListAdapter.RecordItem record = new RecordListAdapter.RecordItem();
                // Only the first record of each group carries the group title.
                if (!str.equals(group.getTitle())) {
                    str = group.getTitle();
                    record.setTitle(str);
                }
                record.setContent(item.getContent());
                record.setRemark(item.getRemark());
                record.setFooter(item.getFooter());
                this.decreaseRecords.add(record);
            }
        }
    }

    /**
     * Mirrors buildDecreaseList with the same title rule, filling increaseRecords.
     */
    private void buildIncreaseList(List<WalletHistoryGroup> groups) {
        String str = "";
        Iterator groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            WalletHistoryGroup group = (WalletHistoryGroup)groupIterator.next();
            Iterator itemIterator = group.getItems().iterator();
            while (itemIterator.hasNext()) {
                WalletHistoryGroup.WalletHistoryItem item = (WalletHistoryGroup.WalletHistoryItem)itemIterator.next();
                RecordListAdapter.RecordItem record = new RecordListAdapter.RecordItem();
                if (!str.equals(group.getTitle())) {
                    str = group.getTitle();
                    record.setTitle(str);
                }
                record.setContent(item.getContent());
                record.setRemark(item.getRemark());
                record.setFooter(item.getFooter());
                this.increaseRecords.add(record);
            }
        }
    }

    public void loadWalletHistory() {
        // Offline, the cached history is applied directly; no loading indicator is shown and no
        // request is made.
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            applyHistory((WalletHistoryResponse) new Gson().fromJson(PrefsUtil.getString(getContext(), "myWalletHistory"), new TypeToken<WalletHistoryResponse>() {
            }.getType()));
            return;
        }
        if ((MainActivity)getActivity() != null)
            ((MainActivity)getActivity()).showLoading();
        // ApiClient.retrofit is created by init, so init must run before create.
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        // Passed to each ErrorDialog2 here. onResult expects an ActionData and a TextView whose
        // two tags feed a follow-up ErrorDialog.
        final Callback2 callback = new Callback2() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onResult(Object first, Object second) {
                ActionData actionData = (ActionData) first;
                TextView textView = (TextView) second;
                new ErrorDialog(TicketRecordFragment.this.getContext(), actionData, textView.getTag(R.id.tag_first), textView.getTag(R.id.tag_second));
            }
        };

        ApiClient.logRequest("TicketRecordFragment", "MyWalletHistoryAPI");
        // The request is keyed by the configured brand id and the current user token.
        api.MyWalletHistory(AppConfig.brandId, AppConfig.userToken)
                .enqueue(new Callback<WalletHistoryResponse>() {
                    @Override
                    public void onFailure(Call<WalletHistoryResponse> call, Throwable t) {
                        ApiClient.logResponse("TicketRecordFragment", "Response", "MyWalletHistoryAPI", "", "", t.getMessage());
                        AppLog.info("TicketRecordFragment", "onFailure " + t.getMessage());
                        // When the fragment is detached, this returns before the dialog, the cache
                        // fallback and hideLoading.
                        if (getContext() == null)
                            return;
                        new ErrorDialog2(getContext(), callback, false, false, null,0);

                        // The error dialog is shown first, then the cached history fills the tabs
                        // behind it.
                        applyHistory( (WalletHistoryResponse) new Gson().fromJson(PrefsUtil.getString(getContext(), "myWalletHistory"), new TypeToken<WalletHistoryResponse>() {
                        }.getType()));
                        if ((MainActivity)getActivity() != null)
                            ((MainActivity)getActivity()).hideLoading();
                    }

                    @Override
                    public void onResponse(Call<WalletHistoryResponse> call, Response<WalletHistoryResponse> response) {
                        // Detached fragments are skipped, because getContext() feeds the prefs,
                        // the dialogs and applyHistory below.
                        if (getContext() == null)
                            return;

                        String error;
                        boolean isSuccess=response.isSuccessful();
                        if (isSuccess) {
                            // A successful response with an error body is only logged; the cache
                            // and the lists keep their previous content.
                            if (response.errorBody() != null) {
                                try {
                                    error = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    error = "";
                                }
                                ApiClient.logResponse("TicketRecordFragment", "Response", "MyWalletHistoryAPI", response.raw().request().url().toString(), String.valueOf(response.code()), error);
                                AppLog.info("TicketRecordFragment", error);
                            } else {
                                error = "";
                                if (response.body() != null) {
                                    try {
                                        // Serialized only for the log; an exception leaves the
                                        // logged text "".
                                        error = new Gson().toJson(response.body());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                ApiClient.logResponse("TicketRecordFragment", "Response", "MyWalletHistoryAPI", response.raw().request().url().toString(), String.valueOf(response.code()), error);
                                // The cache is written before applying. A null body is stored as
                                // "null", which later parses back to null and empties the lists.
                                PrefsUtil.putString(getContext(), "myWalletHistory",
                                        new Gson().toJson(response.body()));
                                applyHistory(response.body());
                            }
                        }else if (!response.isSuccessful()) {
                            if (response.errorBody() != null) {
                                try {
                                    error= response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    error = "";
                                }
                            } else {
                                error = "";
                            }
                            ApiClient.logResponse("TicketRecordFragment", "Response", "MyWalletHistoryAPI", response.raw().request().url().toString(), String.valueOf(response.code()), error);
                            // For 400, 401 and 403 the error body goes into the dialog;
                            // isSuccessful() is always false in this branch, so the dialog's
                            // second flag is false.
                            if ((response.code() == 400) || (response.code() == 401) || (response.code() == 403)) {
                                new ErrorDialog2(getContext(), callback, true, response.isSuccessful(), error,0);
                            }else{
                                new ErrorDialog2(getContext(), callback, false, false, null,0);
                            }
                            // Fall back to the last cached history.
                            applyHistory( (WalletHistoryResponse) new Gson().fromJson(PrefsUtil.getString(getContext(), "myWalletHistory"), new TypeToken<WalletHistoryResponse>() {
                            }.getType()));
                        }
                        // Reached by both the success and the non-success branch, so the loading
                        // indicator shown earlier is always hidden on a response while attached.
                        if ((MainActivity)getActivity() != null)
                            ((MainActivity)getActivity()).hideLoading();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with deleteObserver in onPause; registering in onResume keeps one registration
        // per visible period.
        BookingNotifier.getInstance().addObserver(this.dataObserver);
    }

    public ArrayList<RecordListAdapter.RecordItem> getDecreaseRecords() {
        return this.decreaseRecords;
    }

    public ArrayList<RecordListAdapter.RecordItem> getIncreaseRecords() {
        return this.increaseRecords;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String error;
        if (context != null) {
            if (!(context instanceof MainActivity)) {
                error="context not MainActivity";
                AppLog.warn("TicketRecordFragment", error);
                return;
            }
            MainActivity mainActivity=((MainActivity) context);
            mainActivity.noNetworkCancelIcon.setOnClickListener(view -> {
                try {
                    mainActivity.reloadNetwork();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            error="context null";
            AppLog.warn("TicketRecordFragment", error);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ticket_record, container, false);
        ImageView cancelButton = v.findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon acts as the system back button.
                TicketRecordFragment.this.getActivity().onBackPressed();
            }
        });
        int colorCancelButton = Color.parseColor(AppConfig.themeColor) ;
        ViewStyler.tintImage(cancelButton, colorCancelButton);
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                // The titles come from a string array indexed by page, so the array needs at least
                // two entries, in the same order as the fragments added below.
                return TicketRecordFragment.this.getContext().getResources().getStringArray(R.array.fragment_ticket_record_tabs)[position];
            }
        };

        // Page 0 is increase and page 1 is decrease; the title array and the tab tracking both
        // rely on this order.
        pagerAdapter.addFragment(new TicketIncreaseFragment());
        pagerAdapter.addFragment(new TicketDecreaseFragment());

        ViewPager pager = v.findViewById(R.id.layout_pager);
        // A limit of 2 keeps both tab pages alive, so both lists stay bound while the user
        // switches tabs.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);

        tabLayout = v.findViewById(R.id.layout_tab);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppConfig.themeColor));
        // Unselected tabs use the content text color and the selected tab uses the theme color.
        tabLayout.setTabTextColors(getContext().getResources().getColor(R.color.color_tab_textView_content), Color.parseColor(AppConfig.themeColor));
        // setupWithViewPager builds the tabs from getPageTitle, so the tab text equals the array
        // entries that track() compares against.
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Tabs are matched by their displayed text, so the title array must equal these two
            // strings or nothing is logged. onTabReselected passes true and logs the _NoC event; onTabSelected passes
            // false and logs two events.
            private void track(TabLayout.Tab tab, boolean isChosen) {
                if (tab.getText().toString().equals(TicketRecordFragment.this.getString(R.string.fragment_ticket_record_increase_title))) {
                    if (!isChosen) {
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.ActivityLog_Tab_Increase);
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.ActivityLogIncrease);
                    } else {
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.ActivityLog_Tab_Increase_NoC);
                    }
                } else if (tab.getText().toString().equals(TicketRecordFragment.this.getString(R.string.fragment_ticket_record_decrease_title))) {
                    if (!isChosen) {
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.ActivityLog_Tab_Decrease);
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.ActivityLogDecrease);
                    } else {
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.ActivityLog_Tab_Decrease_NoC);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                track(tab, true);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                track(tab, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        });
        // The first load runs only after pagerAdapter is set, because applyHistory notifies it.
        loadWalletHistory();
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the observer here stops event-driven reloads while the fragment is not in the
        // foreground.
        BookingNotifier.getInstance().deleteObserver(this.dataObserver);
    }
}
