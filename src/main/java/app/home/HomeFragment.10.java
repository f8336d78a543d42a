package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import java.io.IOException;
import java.util.ArrayList;

import api.ApiClient;
import base.BaseFragment;
import bean.BannerItem;
import config.AppConfig;
import dialog.CoverRemindDialog;
import model.CoverRemindResponse;
import observer.DataObservable;
import retrofit2.Call;
import retrofit2.Response;
import app.util.AppLog;
import app.util.ResourceUtils;

/**
 * Fragment driven by in-app broadcasts for NFC entry, exit and check-in, result dialogs and page
 * switches. It registers the receiver and starts polling while resumed.
 */
public class HomeFragment extends BaseFragment{

    /**
     * Senders must use these exact strings. The receiver is registered as not exported, so only
     * broadcasts from this app arrive.
     */
    public static String ACTION_PASS_CARD_INFOS = "newpos.starwars.actPassCardInfos";
    public static String ACTION_REFRESH_MAIN_PAGE_POPULATION_DATA = "newpos.starwars.actRefreshMainPagePopulationData";
    public static String ACTION_UPDATE_PAGE_HEIGHT = "newpos.starwars.actUpdatePageHeight_Home";

    public static String ACTION_CHANGE_PAGE_TO_COURSE_INFO = "newpos.starwars.actChangePageToCourseInfo";
    public static String ACTION_ENTRY_COURSE_INFO = "newpos.starwars.actEntryCourseInfo";
    public static String ACTION_ENTRY_BARCODE = "newpos.starwars.actEntryBarcode";
    public static String ACTION_SET_TIME_CARD_INFO = "newpos.starwars.actSetTimeCardInfo";
    public static String ACTION_ENTRY_BY_NFC = "newpos.starwars.actEntryByNFC";
    public static String ACTION_EXIT_BY_NFC = "newpos.starwars.actExitByNFC";
    public static String ACTION_SEARCH_USER_INFO_BY_NFC = "newpos.starwars.actSearchUserInfoByNFC";
    public static String ACTION_CHECK_IN_BY_NFC = "newpos.starwars.actCheckInByNFC";
    public static String ACTION_CHECK_IN = "newpos.starwars.actCheckIn";
    public static String ACTION_ENTRY_CHECK_IN_BY_NFC = "newpos.starwars.actEntryCheckInByNFC";

    public static String ACTION_CLOSE_NFC = "newpos.starwars.actCloseNFC";
    public static String ACTION_CHECK_ACCOUNT_STATUS = "newpos.starwars.actCheckAccountStatus";

    public static String ACTION_SHOW_ENTRY_RESULT = "newpos.starwars.actShowEntryResult";
    public static String ACTION_SHOW_EXIT_RESULT = "newpos.starwars.actShowExitResult";
    public static String ACTION_SHOW_ARREARS_RESULT = "newpos.starwars.actShowArrearsResult";

    /**
     * These fields are static, so they are shared by every instance and outlive the fragment. The
     * NFC branches overwrite them before starting a load.
     */
    public static ArrayList<BannerItem> bannerList3;

    public static boolean isLoading = false;
    public static String nfcMode = "";
    public static String accountNo = "";
    public static String bookingId = "";

    /**
     * Default key, replaced by the gate ID from any NFC entry, exit or entry check-in broadcast.
     */
    public static String BEACON_KEY = "dObRplRKm1";

    TextView headerText;

    private TextView badgeText1;
    private TextView badgeText2;
    private TextView titleText;
    private TextView titleText2;
    private TextView entryText;
    private ImageView activeDaysImage;
    private ImageView avatarImage;


    private TextView arrearsText;

    private RecyclerView bannerList;

    private LinearLayout bottomBarFull;
    private LinearLayout bottomBarSingle;
    private LinearLayout bottomBarCenter;
    private LinearLayout bottomBarAlt;

    private LinearLayout bottomBarLeft;
    private LinearLayout arrearsLayout;
    private LinearLayout barcodeLayout;
    private LinearLayout adLayout;

    private TextView shortcutStoreText;

    private long lastClickTime = 0;

    private Context context;
    private BroadcastReceiver actionReceiver;

    private void registerActionReceiver() {
        // Returns early when a receiver already exists, so calling this again (D0 calls it on
        // every resume) does not register a second receiver with the same filter.
        if (actionReceiver != null) return;

        AppLog.debug("FragmentHome", "registerBroadcastReceiver()");
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.debug("FragmentHome", "[Receive MSG] : " + intent.getAction());

                // The filter delivers only the actions listed below, so getAction() always matches
                // one of these constants.
                if (intent.getAction().equals(ACTION_PASS_CARD_INFOS)) {
                    // Handler() with no looper posts to the current thread's looper. onReceive
                    // runs on the main thread, so the reload runs there 600 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadCourseAccessList();
                        }
                    }, 600);

                } else if (intent.getAction().equals(ACTION_REFRESH_MAIN_PAGE_POPULATION_DATA)) {
                    updateEntryPopulationView();

                } else if (intent.getAction().equals(ACTION_UPDATE_PAGE_HEIGHT)) {
                    int mode = AppConfig.screenMode;
                    if (mode == 1 || mode == 2 || mode == 3) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, AppConfig.screenHeight / 1);
                        adLayout.setLayoutParams(layoutParams);
                    }

                } else if (intent.getAction().equals(ACTION_CHANGE_PAGE_TO_COURSE_INFO)) {
                    ((MainActivity) j()).showCourseTab();

                } else if (intent.getAction().equals(ACTION_ENTRY_COURSE_INFO)) {
                    AppConfig.bookingFlag = false;
                    // bookingFlag is cleared before the booking record is opened for the stored
                    // order ID.
                    String orderID = ResourceUtils.getValue(q(), "mBookingOrderID", "string");
                    ((MainActivity) j()).showBookingRecord(orderID);

                } else if (intent.getAction().equals(ACTION_ENTRY_BARCODE)) {
                    // The scroll target is saved before onHomeClick runs.
                    saveScrollTarget();
                    onHomeClick();

                } else if (intent.getAction().equals(ACTION_SET_TIME_CARD_INFO)) {
                    fetchPasscardUsing();

                } else if (intent.getAction().equals(ACTION_ENTRY_BY_NFC)) {
                    String gateID = intent.getStringExtra("gateID");
                    // A missing or empty gateID returns before any static state changes, so
                    // nfcMode, BEACON_KEY and isLoading keep their previous values.
                    if (TextUtils.isEmpty(gateID)) return;

                    isLoading = true;
                    nfcMode = "entry_nfc";
                    // BEACON_KEY is static, so the gate ID replaces the default for every instance
                    // until another NFC action overwrites it.
                    BEACON_KEY = gateID;
                    loadCourseAccessList();

                } else if (intent.getAction().equals(ACTION_EXIT_BY_NFC)) {
                    String gateID = intent.getStringExtra("gateID");
                    if (TextUtils.isEmpty(gateID)) return;

                    isLoading = true;
                    nfcMode = "exit_nfc";
                    BEACON_KEY = gateID;
                    loadCourseAccessList();

                } else if (intent.getAction().equals(ACTION_CHECK_IN_BY_NFC)) {
                    // The ID arrives under the "storeID" extra and is used as the account number.
                    String userID = intent.getStringExtra("storeID");
                    if (TextUtils.isEmpty(userID)) return;

                    // When a bookingId is already set, the check-in is submitted directly.
                    // Otherwise a matched item must be found first.
                    if (!TextUtils.isEmpty(bookingId)) {
                        isLoading = true;
                        nfcMode = "checkin";
                        accountNo = userID;
                        submitNfcCheckIn(0, userID, "", "");
                    } else {
                        boolean isMatch = loadMatchedItems();
                        if (!isMatch) {
                            Toast.makeText(q(), K(R.string.today_no_booking), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        isLoading = true;
                        nfcMode = "checkin";
                        accountNo = userID;

                        String session = ResourceUtils.getValue(q(), "sessionId", "string");
                        // Only a null session aborts here. An empty session string continues.
                        if (session == null) {
                            return;
                        }

                        // bookingId was empty when this branch was entered, so the purchase sheet
                        // is shown only if loadMatchedItems left it empty.
                        if (TextUtils.isEmpty(bookingId)) {
                            showPurchaseSheet();
                        } else {
                            loadBookingOrder();
                        }
                    }
                } else if (intent.getAction().equals(ACTION_CHECK_IN)) {
                    loadBookingOrder();

                } else if (intent.getAction().equals(ACTION_SEARCH_USER_INFO_BY_NFC)) {
                    // This toast is shown even when storeID is missing and no lookup follows.
                    Toast.makeText(q(), K(R.string.request_find_user), Toast.LENGTH_SHORT).show();

                    String storeId = intent.getStringExtra("storeID");
                    if (!TextUtils.isEmpty(storeId)) {
                        accountNo = storeId;
                        fetchFcmToken();
                    }

                } else if (intent.getAction().equals(ACTION_ENTRY_CHECK_IN_BY_NFC)) {
                    String gateId = intent.getStringExtra("gateID");
                    String storeId = intent.getStringExtra("storeID");

                    // Only gateId is required. storeId may be null, and accountNo is still
                    // overwritten with it.
                    if (TextUtils.isEmpty(gateId)) return;
                    isLoading = true;
                    nfcMode = "entry_checkin_nfc";
                    BEACON_KEY = gateId;
                    accountNo = storeId;
                    loadCourseAccessList();

                } else if (intent.getAction().equals(ACTION_CLOSE_NFC)) {
                    AppConfig.nfcClosed = true;

                } else if (intent.getAction().equals(ACTION_CHECK_ACCOUNT_STATUS)) {
                    // Both a member code and a stored "member_account" value are required, or no
                    // status request is made.
                    if (TextUtils.isEmpty(AppConfig.memberCode)) return;
                    String memberAccount = ResourceUtils.getValue(q(), "member_account", "string");
                    if (!TextUtils.isEmpty(memberAccount)) {
                        loadAccountStatus(AppConfig.companyId, memberAccount);
                    }

                } else if (intent.getAction().equals(ACTION_SHOW_ENTRY_RESULT)) {
                    String cardType = intent.getStringExtra("cardType");
                    String ioStatus = intent.getStringExtra("ioStatus");
                    String title = intent.getStringExtra("title");
                    String content = intent.getStringExtra("content");
                    // Entry and exit results are shown after 500 ms, both as "SUCCESS". Arrears
                    // results are shown immediately as "OVERDRAFT".
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDialog("SUCCESS", title, content);
                        }
                    }, 500);

                } else if (intent.getAction().equals(ACTION_SHOW_EXIT_RESULT)) {
                    String cardType = intent.getStringExtra("cardType");
                    String ioStatus = intent.getStringExtra("ioStatus");
                    String title = intent.getStringExtra("title");
                    String content = intent.getStringExtra("content");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDialog("SUCCESS", title, content);
                        }
                    }, 500);

                } else if (intent.getAction().equals(ACTION_SHOW_ARREARS_RESULT)) {
                    String cardType = intent.getStringExtra("cardType");
                    String ioStatus = intent.getStringExtra("ioStatus");
                    String title = intent.getStringExtra("title");
                    String content = intent.getStringExtra("content");
                    showDialog("OVERDRAFT", title, content);
                }

            }
        };

        // Every action handled in onReceive must also be added here. An action that is missing
        // from the filter is never delivered, and its branch never runs.
        IntentFilter iFilter = new IntentFilter();

        iFilter.addAction(ACTION_PASS_CARD_INFOS);
        iFilter.addAction(ACTION_REFRESH_MAIN_PAGE_POPULATION_DATA);
        iFilter.addAction(ACTION_UPDATE_PAGE_HEIGHT);

        iFilter.addAction(ACTION_CHANGE_PAGE_TO_COURSE_INFO);
        iFilter.addAction(ACTION_ENTRY_COURSE_INFO);
        iFilter.addAction(ACTION_ENTRY_BARCODE);
        iFilter.addAction(ACTION_SET_TIME_CARD_INFO);
        iFilter.addAction(ACTION_ENTRY_BY_NFC);
        iFilter.addAction(ACTION_EXIT_BY_NFC);
        iFilter.addAction(ACTION_CHECK_IN_BY_NFC);
        iFilter.addAction(ACTION_CHECK_IN);
        iFilter.addAction(ACTION_SEARCH_USER_INFO_BY_NFC);
        iFilter.addAction(ACTION_ENTRY_CHECK_IN_BY_NFC);
        iFilter.addAction(ACTION_CLOSE_NFC);
        iFilter.addAction(ACTION_CHECK_ACCOUNT_STATUS);
        iFilter.addAction(ACTION_SHOW_ENTRY_RESULT);
        iFilter.addAction(ACTION_SHOW_EXIT_RESULT);

        iFilter.addAction(ACTION_SHOW_ARREARS_RESULT);

        // With RECEIVER_NOT_EXPORTED, only broadcasts sent from inside this app reach the
        // receiver. Newer platform levels require an explicit exported flag for receivers
        // registered at runtime.
        ContextCompat.registerReceiver(context, actionReceiver, iFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Hides the seven bottom-area containers. adLayout and the banner list keep their visibility.
     */
    private void hideAllLayouts() {
        bottomBarCenter.setVisibility(View.GONE);
        bottomBarAlt.setVisibility(View.GONE);
        arrearsLayout.setVisibility(View.GONE);
        bottomBarLeft.setVisibility(View.GONE);
        barcodeLayout.setVisibility(View.GONE);
        bottomBarFull.setVisibility(View.GONE);
        bottomBarSingle.setVisibility(View.GONE);
    }

    // Resume callback: registers the receiver, starts polling and refreshes the pass card usage.
    @Override
    public void D0() {
        super.D0();

        AppLog.info("FragmentHome", "[onResume]");

        registerActionReceiver();

        AppLog.info("FragmentHome", "[userid] : " + AppConfig.userId);

        // Polling starts one second after resume, not immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startInfoPolling();
            }
        }, 1000);


        DataObservable.getInstance().addObserver(dataObserver);

        // Pass card usage is refreshed on every resume, not only on the first.
        fetchPasscardUsing();
    }

    // Start callback.
    @Override
    public void F0() {
        super.F0();
        AppLog.info("FragmentHome", "[onStart]");

    }

    public void fetchCoverRemind() {
        // Without a user ID no request is sent and no dialog can appear.
        if (TextUtils.isEmpty(AppConfig.userId)) return;
        // ApiClient is initialised before its retrofit instance is used to build the API.
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);

        ApiClient.logRequest("FragmentHome", "CoverRemindAPI");
        api.CheckCoverRemind(AppConfig.companyId, AppConfig.userId).
                enqueue(new retrofit2.Callback<CoverRemindResponse>() {
                    @Override
                    public void onFailure(Call<CoverRemindResponse> call, Throwable t) {
                        // Transport failures have no URL or status code, so both are logged as
                        // empty strings.
                        ApiClient.logResponse("FragmentHome", "Response", "CoverRemindAPI", "", "", t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<CoverRemindResponse> call, Response<CoverRemindResponse> response) {
                        // A successful response that has neither an error body nor a body is
                        // neither logged nor shown.
                        if (response.isSuccessful()) {
                            if (response.errorBody() != null) {
                                String errorMsg = "";
                                try {
                                    // A ResponseBody can be read only once. string() consumes it,
                                    // so the text is kept in errorMsg for both log calls.
                                    errorMsg = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                ApiClient.logResponse("FragmentHome", "Response", "CoverRemindAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorMsg);

                                AppLog.debug("FragmentHome", errorMsg);
                            } else if (response.body() != null) {
                                String content = "";
                                try {
                                    // The body is serialised only for the log. If serialisation
                                    // fails, the log carries an empty string and the dialog check
                                    // still runs.
                                    Gson gson = new Gson();
                                    content = gson.toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ApiClient.logResponse("FragmentHome", "Response", "CoverRemindAPI", response.raw().request().url().toString(), String.valueOf(response.code()), content);

                                // The dialog is shown only when the response asks for a reminder.
                                if (response.body().shouldRemind()) {
                                    new CoverRemindDialog(response.body()).L1(p(), CoverRemindDialog.TAG);
                                }

                            }
                        } else {
                            // A non-2xx status is logged with its error text, and no dialog is
                            // shown.
                            String errorMsg = "";
                            if (response.errorBody() != null) {
                                try {
                                    errorMsg = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("FragmentHome", "Response", "CoverRemindAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorMsg);
                        }
                    }
                });
    }

    // Lifecycle callback: stops receiving broadcasts and scanning.
    @Override
    public void G0() {
        super.G0();

        unregisterReceiver();
        stopBeaconScan();
    }
}
