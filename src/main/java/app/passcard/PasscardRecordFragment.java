/*
 * Shows a passcard's purchase records in a RecyclerView that can be swipe-refreshed and grows as
 * it scrolls. loadUsageRecord always requests page 1 but asks for one more page of records on each
 * call, so every response holds the full list so far. showRecords turns that list into adapter
 * items, replacing the previous ones, and adds one summary item when invalid records exist.
 * Reloads come from the static refreshHandler (message -1, sent by swipe-to-refresh) and from the
 * endless scroll listener after a one-second delay. setParams must run before any load, because
 * the static passcardId and recordType are read by both the request and the item-building code.
 */
package app.passcard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import adapter.PurchaseRecordAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import app.util.AppLog;
import app.util.ResourceUtils;
import analytics.AnalyticsEvent;
import analytics.Tracker;
import config.AppConfig;
import api.ApiClient;
import model.PurchaseRecordResponse;
import base.BaseFragment;
import widget.EndlessScrollListener;

public class PasscardRecordFragment extends BaseFragment{
    private Context context;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private PurchaseRecordAdapter adapter;

    /**
     * Static, so every instance of this fragment shares the last values given to setParams;
     * recordType chooses the branch in showRecords and is also sent as a request parameter.
     */
    private static String passcardId;
    private static String recordType;
    private ArrayList<PurchaseRecordAdapter.PurchaseRecordItem> items;
    private int totalRecords = 0;
    private int pageCount = 0;

    /**
     * Running number of records to ask for; it only grows, by AppConfig.pageSize per load, and is
     * shared across instances because it is static.
     */
    public static int loadedCount = 0;
    /**
     * Rebuilt in each onCreate, replacing any earlier handler; message code -1 triggers a reload.
     */
    public static Handler refreshHandler;

    /**
     * A null response is ignored; otherwise a new item list is built and handed to the adapter,
     * replacing what was shown, since each response already contains every record requested so
     * far.
     */
    private void showRecords(PurchaseRecordResponse response){

        if(response!=null){
            totalRecords = response.getTotalRecords();
            pageCount = response.getPageCount();
            // Pattern keeps at most one decimal digit and drops a trailing zero, e.g. 3.0 becomes
            // "3" and 1.5 stays "1.5".
            DecimalFormat df = new DecimalFormat("#.#");

            items = new ArrayList<>();
            for(int i = 0; i < response.getRecords().size(); i ++) {
                PurchaseRecordResponse.PurchaseRecord record = response.getRecords().get(i);
                PurchaseRecordAdapter.PurchaseRecordItem item = new PurchaseRecordAdapter.PurchaseRecordItem();
                boolean isGiveTime = false;

                String subtitle = "", detailtitle = "";

                // "time" and "count" share one branch and "unlimited" has its own; for any other
                // type the item's type, id, subtitle and detail stay unset.
                switch (recordType){
                    case "time":
                    case "count":
                        subtitle = record.getName();
                        // A custom-point record that is not a gift gets its amount appended to the
                        // name; a gift, whether custom-point or not, gets the give label instead
                        // and is flagged as a gift on the item.
                        if(record.isCustomPoint()) {
                            if(!record.isGift()) {
                                subtitle = subtitle + " " + String.format(context.getString(R.string.txt_custom_point), df.format(record.getAmount()).toString());
                            }
                            else{
                                isGiveTime = true;
                                subtitle = subtitle+" "+context.getString(R.string.timecount_purchase_time_give);
                            }
                        } else {
                            if (record.isGift()) {
                                isGiveTime = true;
                                subtitle = subtitle+" "+context.getString(R.string.timecount_purchase_time_give);
                            }
                        }

                        // Detail reads as the original amount, a slash, then the remaining amount,
                        // both formatted with df.
                        detailtitle = String.format(context.getString(R.string.timecount_purchase_time_amountorigin), df.format(record.getAmount()).toString())
                                + "/" + String.format(context.getString(R.string.timecount_purchase_time_remainamount), df.format(record.getRemainAmount()).toString());

                        item.setType(recordType);
                        item.setId(record.getRecordId());
                        item.setSubtitle(subtitle);
                        item.setDetailTitle(detailtitle);
                        item.setGift(isGiveTime);
                        break;
                    case "unlimited":
                        subtitle = record.getName();

                        // 可使用營業點
                        String accept_store = "";
                        List<String> storeList = record.getAcceptStores();
                        // Accepted stores become one comma-separated string, e.g. ["A","B"] gives
                        // "A,B".
                        accept_store = joinStrings(storeList);

                        detailtitle = String.format(context.getString(R.string.timecount_purchase_unlimited_accept_store), accept_store);

                        item.setType(recordType);
                        // Unlimited records are identified by their unlimited id, not by the
                        // record id used for time and count records.
                        item.setId(record.getUnlimitedId());
                        item.setSubtitle(subtitle);
                        item.setDetailTitle(detailtitle);
                        item.setGift(isGiveTime);
                        break;
                }


                // Duration text depends first on status and then on start type; a status other
                // than using, inactive, cancel or expire leaves it empty.
                String duration= "";
                boolean isForever = record.isForever();

                if(record.getStatus().equals("using")) {
                    //使用中
                    if (record.getDurationType() == 5) {
                        //permanent 永久有效
                        duration = formatPeriod(record.getStartDate(), record.getEndDate(), isForever);
                        duration = String.format(context.getString(R.string.timecount_purchase_period_of_use), duration);
                    } else {

                        if(isForever){
                            duration = formatPeriod(record.getStartDate(), record.getEndDate(), isForever);
                            duration = String.format(context.getString(R.string.timecount_purchase_period_of_use), duration);

                        }else {
                            duration = formatPeriod(record.getStartDate(), record.getEndDate(), isForever);
                            duration = String.format(context.getString(R.string.timecount_purchase_period_of_use), duration);
                        }
                    }
                } else if(record.getStatus().equals("inactive") || record.getStatus().equals("cancel") || record.getStatus().equals("expire")){
                    // BOOKING and ATTEND records show the start-type label and a validity length
                    // instead of dates, e.g. a valid period of 30 with unit "D" gives the label,
                    // the formatted count and "日".
                    if (record.getStartType().equals("BOOKING")) {
                        String period = context.getString(R.string.timecount_purchase_starttype_booking);

                        if (record.getDurationType() == 5) {
                            //permanent 永久有效
                            duration = period + "，" +  context.getString(R.string.tag_subscribe_passcard_duration);
                        }else {
                            if(isForever == false) {
                                String count = String.format(context.getString(R.string.timecount_purchase_project_invalid_period_of_use2), record.getValidPeriod());
                                duration = period + "，" + count + getPeriodUnit(record.getValidPeriodUnit());
                            }else{
                                duration = period +"，"+context.getString(R.string.timecount_purchase_time_eternal_active);

                            }
                        }

                    }else if(record.getStartType().equals("ATTEND")) {
                        String period = context.getString(R.string.timecount_purchase_starttype_attend);

                        if (record.getDurationType() == 5) {
                            //permanent 永久有效
                            duration = period + "，" +  context.getString(R.string.tag_subscribe_passcard_duration);
                        }else {
                            if(isForever == false) {
                                String count = String.format(context.getString(R.string.timecount_purchase_project_invalid_period_of_use2), record.getValidPeriod());
                                duration = period + "，" + count + getPeriodUnit(record.getValidPeriodUnit());
                            }else{
                                duration = period +"，"+context.getString(R.string.timecount_purchase_time_eternal_active);

                            }
                        }
                    }else{
                        // Other start types show dates: permanent records show only the start date
                        // in the permanent format, the rest a start-to-end range.
                        if (record.getDurationType() == 5) {
                            //permanent 永久有效
                            duration = formatDate(record.getStartDate());
                            duration = String.format(context.getString(R.string.tag_subscribe_passcard_duration_with_date), duration);

                        }else {
                            duration = formatPeriod(record.getStartDate(), record.getEndDate(), isForever);
                            duration = String.format(context.getString(R.string.timecount_purchase_period_of_use), duration);

                        }
                    }
                }

                item.setDuration(duration);
                // Only duration type 5 sets the permanent flag; other records keep the item's
                // default.
                if(record.getDurationType() == 5){
                    item.setPermanent(true);
                }

                // Defaults are set first; cancel, expire and inactive map to their own labels,
                // other statuses show text only when payment status is "paymentFail" or "fail",
                // and every other case, including an empty status, hides the status.
                item.setStatusText("");
                item.setStatus(record.getStatus());
                item.setShowStatus(true);
                if(!TextUtils.isEmpty(record.getStatus())){
                    if(record.getStatus().equals("cancel")){
                        item.setStatusText(context.getString(R.string.timecount_purchase_project_status_revoke));
                    } else if(record.getStatus().equals("expire")){
                        item.setStatusText(context.getString(R.string.timecount_purchase_project_status_expire));
                    } else if(record.getStatus().equals("inactive")){
                        item.setStatusText(context.getString(R.string.timecount_purchase_project_status_inactive));
                    } else{
                        if(!TextUtils.isEmpty(record.getPaymentStatus())){
                            if(record.getPaymentStatus().equals("paymentFail") || record.getPaymentStatus().equals("fail")) {
                                item.setStatusText(context.getString(R.string.timecount_purchase_project_status_deduct_fail));
                            }else{
                                item.setStatusText("");
                                item.setShowStatus(false);
                            }
                        }else{
                            item.setStatusText("");
                            item.setShowStatus(false);
                        }
                    }
                }else{
                    item.setStatusText("");
                    item.setShowStatus(false);
                }

                // getHighlight returns a Boolean, so null is checked first and treated like false;
                // only true sets the highlight.
                if(record.getHighlight()!=null){
                    if(record.getHighlight()){
                        item.setHighlight(true);
                    }
                }

                items.add(item);
            }

            // All invalid records are collapsed into one trailing item with empty type and id that
            // carries the whole invalid list for the adapter.
            if(response.getInvalidRecords().size() > 0){
                PurchaseRecordAdapter.PurchaseRecordItem item = new PurchaseRecordAdapter.PurchaseRecordItem();

                String placeholder = context.getString(R.string.timecount_purchase_invalid_project);
                String description = context.getString(R.string.timecount_purchase_invalid_project_note);

                item.setType("");
                item.setId("");
                item.setSubtitle(placeholder);
                item.setDetailTitle(description);
                item.setDuration("");
                item.setInvalidRecords(response.getInvalidRecords());

                items.add(item);
            }

            adapter.setItems(items);
            // A stored "fcmToPage" value of "invalidPage" is cleared before the delayed call, so
            // the invalid records are passed to the adapter once and not again on later loads.
            String fcmHintPage = ResourceUtils.getValue(context, "fcmToPage", "string");

            if(!TextUtils.isEmpty((fcmHintPage))&&(fcmHintPage.equals("invalidPage"))){
                ResourceUtils.setValue(context, "fcmToPage", "", "string");
                new Handler().postDelayed(() -> {
                    //load invalid list
                    adapter.showInvalidRecords(response.getInvalidRecords());
                }, 1000);
            }
        }
    }

    /**
     * Maps the unit codes D, W, M and Y to their display characters; any other code gives an empty
     * string, so only the count is shown.
     */
    private String getPeriodUnit(String unit){
        String timeUnit = "";
        switch(unit){
            case "D":
                timeUnit = "日";
                break;
            case "W":
                timeUnit = "週";
                break;
            case "M":
                timeUnit = "月";
                break;
            case "Y":
                timeUnit = "年";
                break;
        }

        return timeUnit;
    }

    /**
     * Keeps the text before the first space and swaps dashes for slashes, so "yyyy-MM-dd HH:mm:ss"
     * becomes "yyyy/MM/dd"; endDate is split even when isForever is set, so both arguments must be
     * non-null.
     */
    private String formatPeriod(String startDate, String endDate, boolean isForever){
        String start = startDate.split(" ")[0].replace("-", "/") ;
        String end =  endDate.split(" ")[0].replace("-", "/") ;

        if(isForever){
            return start + " - " + context.getString(R.string.timecount_purchase_time_eternal_active);
        }else{
            return start + " - " + end;
        }
    }

    /**
     * Same trimming as formatPeriod applied to a single date.
     */
    private String formatDate(String startDate){
        return startDate.split(" ")[0].replace("-", "/") ;

    }

    /**
     * Must be called before the fragment loads, since both values are static and read later by
     * loadUsageRecord and showRecords.
     */
    public static void setParams(String id, String type){
        passcardId = id;
        recordType = type;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Kept for the string lookups in showRecords; onCreateView overwrites it with
        // getContext().
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the looper of the thread running onCreate, so reloads
        // run there; codes other than -1 are ignored.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        // loadUsageRecord also adds a page to loadedCount, so a refresh reloads
                        // the list one page larger.
                        loadUsageRecord(passcardId); // refresh

                        break;
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passcard_purchase_record, container, false);

        context = getContext();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerview_passcard_purchase_list);

        ((MainActivity) getActivity()).restoreStatusBar(true);

        // Starts empty; showRecords fills it once the first response arrives.
        adapter = new PurchaseRecordAdapter(getContext(), getChildFragmentManager(), new ArrayList<PurchaseRecordAdapter.PurchaseRecordItem>()){

        };

        recyclerView.setAdapter(adapter);

        // Same view as refreshLayout, looked up again so the listener can capture it.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout)view.findViewById(R.id.refreshLayout);
        // Reload the records when the user swipes to refresh.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Tracker.getInstance().getLogger().track(AnalyticsEvent.MyBooking_Reload);

                // Routed through refreshHandler so swipe refresh and other senders of -1 share one
                // reload path.
                refreshHandler.sendEmptyMessage(-1);
                // The spinner is stopped at once; the request is asynchronous and its result is
                // not awaited here.
                refresh.setRefreshing(false);
            }
        });

        // The page and item counts passed to onLoadMore are not used; the request size comes from
        // loadedCount.
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onLoadMore(int page, int totalItemsCount) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.debug("FragmentUsage_PurchaseRecord", "Load More ... "+loadedCount);
                        loadUsageRecord(passcardId);
                    }
                }, 1000);

            }
        });

        return view;
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    /**
     * Loads the purchase records of the passcard, growing the requested amount by one page on each call.
     */
    private void loadUsageRecord(String passcardId){

        // Grows before the request, so the first call asks for one page; with a page size of 20,
        // successive calls would ask for 20, 40 and 60 records.
        loadedCount = loadedCount + AppConfig.pageSize;
        ApiClient.init();
        // A new service proxy is created on each call from the shared ApiClient.retrofit instance.
        API_command apiCommand           = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentUsage_PurchaseRecord", "getUsageRecord");
        // Page is fixed at 1 and the size is loadedCount, so each response covers every record
        // requested so far rather than only the next page.
        apiCommand.getPasscardPurchaseRecord(AppConfig.authToken,
                AppConfig.brandId,
                passcardId,
                recordType,
                1,
                loadedCount).enqueue(new retrofit2.Callback<PurchaseRecordResponse>() {
            @Override
            public void onResponse(Call<PurchaseRecordResponse> call, retrofit2.Response<PurchaseRecordResponse> response) {

                // A 2xx response with an error body is only logged; a 2xx response without one is
                // logged and shown; non-2xx responses are logged and leave the list unchanged.
                if(response.isSuccessful()){
                    if(response.errorBody() != null){
                        String responseError = "";
                        try {
                            if(response.errorBody() != null){
                                responseError = response.errorBody().string();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentUsage_PurchaseRecord", "Response", "getUsageRecord", response.raw().request().url().toString(), String.valueOf(response.code()), responseError);
                        AppLog.debug("FragmentUsage_PurchaseRecord", responseError);
                    }else{

                        String responseBody = "";
                        if(response.body()!=null){
                            try{
                                // The body is serialized back to JSON only for the log entry; a
                                // failure there leaves the logged text empty but still shows the
                                // records.
                                responseBody = new Gson().toJson(response.body());
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentUsage_PurchaseRecord", "Response", "getUsageRecord", response.raw().request().url().toString(), String.valueOf(response.code()), responseBody);

                        showRecords(response.body());
                    }

                }else{
                    if(!response.isSuccessful()){
                        String responseError = "";
                        try{
                            if(response.errorBody() != null){
                                responseError = response.errorBody().string();
                            }
                        }catch (IOException e) {
                            e.printStackTrace();
                        }

                        ApiClient.logResponse("FragmentUsage_PurchaseRecord", "Response", "getUsageRecord", response.raw().request().url().toString(), String.valueOf(response.code()), responseError);

                    }

                }
            }

            @Override
            public void onFailure(Call<PurchaseRecordResponse> call, Throwable t) {
                // Network failures are only logged; loadedCount has already grown, so the next
                // load still asks for the larger size.
                ApiClient.logResponse("FragmentUsage_PurchaseRecord", "Response", "getUsageRecord", "", "", t.getMessage());
                AppLog.debug("FragmentUsage_PurchaseRecord", "onFailure "+t.getMessage());
            }
        });
    }

    /**
     * Joins with commas and no spaces, e.g. ["A","B","C"] gives "A,B,C"; an empty list gives "".
     */
    private String joinStrings(List<String> list){
        String value = "";

        for(int i = 0; i < list.size(); i++){
            value += list.get(i);

            if(i != list.size()-1){
                value += ",";
            }
        }

        return value;
    }
}
