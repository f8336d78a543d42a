/*
 * Lists the visit records of one pass card, fetched through a static Handler. setParams stores the
 * card id and record type in static fields, which must be set before any load. onCreate creates
 * refreshHandler, and both the pull-down and the endless scroll listener post message -1 to it,
 * which runs loadUsageRecord. Each load raises the static loadedCount by AppConfig.pageSize and
 * asks for page 1 with that many rows, so the whole list is fetched again at a larger size.
 * showRecords then rebuilds the rows from the response.
 */
package app.passcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;

import java.text.DecimalFormat;
import java.util.ArrayList;

import api.ApiClient;
import app.list.RecordListAdapter;
import app.util.AppLog;
import base.BaseFragment;
import config.AppConfig;
import model.UsageRecordResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import widget.EndlessScrollListener;

/**
 * The usage tab beside PasscardRecordFragment: the visits made with the card in view, one heading a
 * day. Like its sibling it loads only when asked through refreshHandler, and each load asks for one
 * page more than the last.
 */
public class PasscardUsageFragment extends BaseFragment {
    private static final String TAG = "FragmentUsage_UsageRecord";
    /**
     * Static, so they are shared by every instance and outlive a re-created fragment; setParams is
     * their only writer here.
     */
    private static String passcardId;
    private static String recordType;

    /**
     * Only ever increased here, by pageSize per load: with a pageSize of 10, the third load asks
     * for 30 rows.
     */
    public static int loadedCount = 0;
    /**
     * Public and static so other code can start a load by posting -1; replaced each time onCreate
     * runs.
     */
    public static Handler refreshHandler;

    private final ArrayList<RecordListAdapter.RecordItem> records = new ArrayList<>();
    private RecordListAdapter adapter;

    public static void setParams(String id, String type) {
        passcardId = id;
        recordType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so loadUsageRecord starts on the UI thread whoever posts the
        // message.
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only -1 starts a load; any other message is ignored.
                if (msg.what == -1) {
                    loadUsageRecord();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passcard_usage, container, false);
        // Tapping a row does nothing.
        adapter = new RecordListAdapter(records) {
            @Override
            public void onItemClick(RecordItem item) {
            }
        };
        // The adapter's empty-state picture and text.
        adapter.setEmptyImage(getResources().getDrawable(R.drawable.img_empty));
        adapter.setEmptyText(getString(R.string.timecount_usage_no_data));
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_passcard_usage_list);
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            // The load goes through the handler like every other trigger, and the spinner is
            // hidden without waiting for it.
            refreshHandler.sendEmptyMessage(-1);
            refreshLayout.setRefreshing(false);
        });
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onLoadMore(int page, int totalItemsCount) {
                // page and totalItemsCount are not used: each trigger just asks for a larger first
                // page.
                refreshHandler.sendEmptyMessage(-1);
            }
        });
        return view;
    }

    private void loadUsageRecord() {
        // Raised before the request is sent, so a failed call still counts toward the next size.
        loadedCount = loadedCount + AppConfig.pageSize;
        ApiClient.init();
        ApiClient.logRequest(TAG, "getPasscardUsageRecord");
        ApiClient.retrofit.create(API_command.class)
                .getPasscardUsageRecord(AppConfig.authToken, AppConfig.brandId, passcardId, recordType, 1, loadedCount)
                .enqueue(new Callback<UsageRecordResponse>() {
                    @Override
                    public void onResponse(Call<UsageRecordResponse> call, Response<UsageRecordResponse> response) {
                        ApiClient.logResponse(TAG, "Response", "getPasscardUsageRecord", response.raw().request().url().toString(), String.valueOf(response.code()), "");
                        // The adapter and isAdded checks drop results that arrive after the view
                        // or fragment is gone, since showRecords needs getString and the adapter.
                        if (response.isSuccessful() && response.body() != null && adapter != null && isAdded()) {
                            showRecords(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<UsageRecordResponse> call, Throwable t) {
                        AppLog.debug(TAG, "onFailure " + t.getMessage());
                    }
                });
    }

    /** Rebuilds the list: the day of the first visit of each day heads it, times are "HH:mm". */
    private void showRecords(UsageRecordResponse response) {
        // Rebuilt from scratch because each response holds every row up to loadedCount.
        records.clear();
        String day = "";
        // "#.#" prints at most one decimal and drops a zero fraction: 1.5 stays "1.5" and 2.0
        // becomes "2".
        DecimalFormat df = new DecimalFormat("#.#");
        for (UsageRecordResponse.UsageRecord record : response.getRecords()) {
            RecordListAdapter.RecordItem item = new RecordListAdapter.RecordItem();
            String[] entry = record.getEntryAt().split(" ");
            // entryAt is split at the space into date and time; a heading is set only when the
            // date differs from the previous record's, so consecutive records of one day share one
            // heading.
            if (!day.equals(entry[0])) {
                day = entry[0];
                item.setTitle(day);
            }
            // substring(0, 5) keeps hours and minutes of the time part, so 14:30:00 becomes 14:30;
            // entryAt must hold a date, a space and a time of at least five characters.
            String content = record.getStoreName() + "\n" + getString(R.string.timecount_usage_entry, entry[1].substring(0, 5));
            // The exit time is added only once the visit has one, after a full-width space on the
            // same line.
            if (record.getExitAt() != null) {
                content += "　" + getString(R.string.timecount_usage_exit, record.getExitAt().split(" ")[1].substring(0, 5));
            }
            // Usage is shown, with its unit, only when it is above zero.
            if (record.getUsed() > 0) {
                content += "\n" + getString(R.string.timecount_usage_used, df.format(record.getUsed()), record.getUnit());
            }
            item.setContent(content);
            records.add(item);
        }
        // The whole list is redrawn, to match the full rebuild above.
        adapter.notifyDataSetChanged();
    }
}
