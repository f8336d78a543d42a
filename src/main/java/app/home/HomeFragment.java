package app.home;

import action.ActionData;
import app.adapter.AdAdapter;
import app.adapter.BookingCourseAdapter;
import app.adapter.CourseRecordAdapter;
import app.adapter.CustomShortcutAdapter;
import app.adapter.ShortcutAdapter;
import app.banner.BannerAdapter;
import app.banner.BannerItem;
import app.banner.DotIndicatorAdapter;
import base.BaseFragment;
import app.beacon.BeaconError;
import app.beacon.BeaconEvent;
import buttons.CustomButtonListAdapter;
import app.course.CourseAccessItem;
import observer.DataObserver;
import app.list.CardBannerAdapter;
import nfc.NfcHelper;
import app.promote.PromoteInfoAdapter;
import beacon.PendingScan;
import beacon.ScanResult;
import analytics.AnalyticsEvent;
import analytics.Tracker;
import base.NfcDialog;
import config.AppConfig;
import config.CourseStatusEvent;
import dialog.CalendarExistDialog;
import app.util.AppLog;
import app.util.Callback2;
import app.util.ListHelper;
import app.util.ResourceUtils;
import app.util.ViewStyler;
import app.adapter.PassItemModel;
import dialog.MessageDialog;
import member.MemberInfoResponse;
import api.ApiClient;
import population.PopulationCallback;
import setting.BaseSettingResponse;
import ui.dialog.TimeCardDialogFragment;
import model.CheckInResponse;
import model.SessionStore;
import app.util.PrefsUtil;
import model.CardResponse;
import app.util.ErrorDialog;
import app.util.ErrorDialog2;
import app.util.NetworkUtil;
import app.util.TimeUtils;
import app.common.BaseResponse;
import app.request.PnIdRequest;
import app.request.QrCheckInRequest;
import app.request.ScanRequest;
import model.ApiError;
import push.FcmTokenManager;
import account.AccountStatusResponse;
import buttons.ButtonPageAdapter;
import buttons.CustomButtonGridAdapter;
import app.fcm.FcmTokenRequest;
import app.fcm.UserInfoPayload;
import model.PromoteInfo;
import app.webdialog.WebDialogFragment;
import dialog.DialogButton;
import base.BaseSheet;
import base.SelectionSheet;
import base.SessionSheet;
import app.api.FcmApiClient;
import app.model.StoreNoticeResponse;
import app.list.CardBannerAdapter.CardItem;
import list.CardHeaderAdapter;
import app.list.PassCardAdapter;
import model.EntryResponse;
import app.register.AccountDialog;
import app.util.DateUtils;
import dialog.CoverRemindDialog;
import model.CoverRemindResponse;
import app.member.UserInfoResponse;
import booking.CourseBookingManager;
import app.util.ButtonStyles;
import observer.BookingNotifier;
import app.listener.OnPositionChangeListener;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;
import android.content.IntentFilter;
import android.widget.RelativeLayout;
import android.os.Bundle;
import android.os.Message;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.data.response.theme.ThemeInfoResponse;
import com.galdetia.doraemon.service.ibeacon.ScannerService;
import com.galdetia.doraemon.utils.MovableFloatingActionButton;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galdetia.doraemon.command.API_command;
import java.io.IOException;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import com.galdetia.doraemon.data.response.BannerPictureResponse;
import com.galdetia.doraemon.data.response.course.BookingOrderInfoResponse;
import androidx.recyclerview.widget.GridLayoutManager;
import com.google.android.flexbox.FlexboxLayoutManager;
import androidx.core.content.res.ResourcesCompat;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Home screen fragment. updateEntryPopulationView() chooses one of eight display modes for the
 * population info, from the store list and stored IDs, and renders it either as an in-page card or
 * through the bottom bar.
 *
 * Home screen fragment that loads course access, member info, booking records and wallet cards,
 * each by its own asynchronous call, and fills the home views from the replies. cardList and
 * bannerList3 are static, so every instance and any other class reading them shares the same
 * lists.
 *
 * Home screen fragment: NFC and QR check-ins, push id updates, the delayed
 * refresh and the theme settings of the ad area.
 *
 * Home screen that loads banner slides, the current booking order and the account status, and
 * styles them from the theme saved in preferences.
 *
 * Home screen fragment. It builds the custom-button area from the theme saved in preferences, and
 * it shows or hides bottom-bar views from AppConfig.layoutMode, AppConfig.hasPasscard,
 * AppConfig.hasCourseAccess and cardStyle.
 *
 * home 首頁
 *
 * Home screen fragment. Static fields here are shared with other classes and outlive any single
 * instance, so a new instance starts from whatever an earlier one left behind.
 *
 * Fragment driven by in-app broadcasts for NFC entry, exit and check-in, result dialogs and page
 * switches. It registers the receiver and starts polling while resumed.
 *
 * Builds the home screen from one of four layouts chosen by THEME_themeId. It then wires banners,
 * custom buttons, recent bookings, ads, pull-to-refresh and a floating button according to
 * AppConfig.homeStyle.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Binds to ScannerService and receives its scan results. The same instance is both the
     * ServiceConnection and the listener, so the listener is registered only after the binder
     * arrives.
     * Connects the fragment to ScannerService. On connect it registers itself as the scan listener
     * so results arrive through onScanDeviceResponse below.
     */
    private class BeaconServiceConnection implements ServiceConnection, ScannerService.ScanResultListener {
        @Override
        public void onScanDeviceResponse(BeaconEvent event) {
            System.out.println("onScanDeviceResponse");
            // When no scan is marked as running, beacon data left from earlier scans is cleared
            // first, so this event starts a fresh set. The event is then recorded before the
            // pending queue is flushed, so the flush also sees this event.
            if (!HomeFragment.isScanRunning) {
                HomeFragment.this.clearBeaconData();
            }
            HomeFragment.this.onBeaconReceived(event);
            HomeFragment.this.flushPendingBeacons();
        }

        @Override
        public void onScanFailed(BeaconError error) {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is assumed to be a ScannerService.ScannerBinder; any other binder type
            // throws ClassCastException here.
            HomeFragment.this.scannerService = ((ScannerService.ScannerBinder) binder).getService();
            // This connection registers itself as the listener, so onScanDeviceResponse can only
            // fire after this line has run.
            HomeFragment.this.scannerService.addScanResultListener(this);
            // This flag is static, so it is shared by every HomeFragment instance, not just the
            // one that bound.
            HomeFragment.isServiceBound = true;
            AppLog.info("FragmentHome", "[iBC] Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared; other code must null-check scannerService
            // until onServiceConnected runs again.
            HomeFragment.this.scannerService = null;
        }
    }

    /**
     * Unlike cardList, this list stays null until something assigns it.
     */
    public static ArrayList<CardBannerAdapter.CardItem> cardInfoList;
    /**
     * Static, so every instance of the fragment shares the same handler. onCreateView and the
     * refresh listener both post message -1 to it.
     */
    public static Handler messageHandler;
    // 比對時間鍵值時是否也比對分鐘
    public static boolean isRefreshing;
    /**
     * These flags are static, so every instance of this fragment and any other class reading them
     * share one value.
     */
    public static boolean isPolling;
    /**
     * Action strings are public, static and not final. Senders and receivers compare against
     * whatever value the field holds when they run.
     * Broadcast action strings; receivers must use exactly these values.
     * Senders must use these exact strings. The receiver is registered as not exported, so only
     * broadcasts from this app arrive.
     */
    public static String ACTION_PASS_CARD_INFOS = "newpos.starwars.actPassCardInfos";
    /**
     * Action of the broadcast sent by storePopulation once the population list changes.
     */
    public static String ACTION_REFRESH_POPULATION_DATA = "newpos.starwars.actRefreshPopulationData";
    public static String ACTION_REFRESH_MAIN_PAGE_POPULATION_DATA = "newpos.starwars.actRefreshMainPagePopulationData";
    public static String ACTION_UPDATE_PAGE_HEIGHT = "newpos.starwars.actUpdatePageHeight_Home";
    public static String ACTION_CHANGE_PAGE_TO_COURSE_INFO = "newpos.starwars.actChangePageToCourseInfo";
    public static String ACTION_ENTRY_COURSE_INFO = "newpos.starwars.actEntryCourseInfo";
    public static String ACTION_ENTRY_BARCODE = "newpos.starwars.actEntryBarcode";
    /**
     * Action string of the broadcast sent after a successful check-in action; receivers must
     * register for exactly this value.
     */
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
     * Static, so every instance and hideFloatingButton share the same button.
     */
    private static MovableFloatingActionButton floatingButton;
    private static Bitmap cachedBitmap;
    /**
     * Shared across instances and rebuilt by each storePopulation call.
     * Shared static list read by every HomeFragment instance. Null is handled as "no stores".
     */
    public static ArrayList<store.BannerItem> bannerList3;
    /**
     * Static lists outlive any single fragment instance. Their contents carry over when the
     * fragment is recreated, until code clears them.
     * After applyCardResponse this is the same list object as passCards, not a copy.
     */
    public static ArrayList<CardBannerAdapter.CardItem> cardList = new ArrayList<>();
    /**
     * Static, so shared by every instance of this fragment.
     * Ordered course list handed to the QR screen. Courses open for entry come before the other
     * active courses.
     */
    public static ArrayList<CourseAccessItem> courseList2 = new ArrayList<>();
    /**
     * When true, the next applyCardResponse runs the NFC card selection and check-in instead of
     * opening the passcard or QR screen. It is reset to false there on first use.
     * These fields are static, so they are shared by every instance and outlive the fragment. The
     * NFC branches overwrite them before starting a load.
     */
    public static boolean isLoading = false;
    /**
     * These static values are shared by every instance of this fragment and outlive any single
     * one.
     * Read in applyCardResponse as "entry_nfc", "exit_nfc" or "entry_checkin_nfc". Empty means no
     * NFC action.
     */
    public static String nfcMode = "";
    /**
     * These statics are shared across instances. loadBookingOrder reads bookingId and accountNo,
     * and writes extraCardNo.
     */
    public static String accountNo = "";
    /**
     * Read by the next NFC check-in and cleared when its response arrives.
     * Set only when exactly one of today's bookings matches in loadMatchedItems, otherwise
     * emptied.
     */
    public static String bookingId = "";
    public static String extraCardNo = "";
    public static String BEACON_UUID = "0549E9F7-6548-4185-A3FA-C3CAC0399265";  // iBeacon UUID
    public static String BEACON_MAJOR = "8069";                                 // iBeacon Major
    public static String BEACON_MINOR = "6831";                                 // iBeacon Minor
    /**
     * Default key, replaced by the gate ID from any NFC entry, exit or entry check-in broadcast.
     */
    public static String BEACON_KEY = "dObRplRKm1";                             // Beacon 對應鍵值
    /**
     * These flags are static, so every instance sees the same scan and bind state.
     */
    public static boolean isServiceBound = false;
    /**
     * Static flag shared by all instances. onDestroy sets it back to false so a later instance
     * starts unset.
     */
    public static boolean beaconTriggered = false;                              // beacon 觸發一次後為 true，不再觸發
    /**
     * When this is false, each scan result first clears the stored beacon data before the new
     * event is recorded.
     */
    public static boolean isScanRunning = false;
    /**
     * Static, so the count is shared across instances and survives fragment recreation.
     */
    private static int entryCount = 0;
    private RecyclerView courseRecycler;
    private ImageView entryInfoImage;
    private int gridColumnCount;
    private ImageView logoImage;
    private LinearLayout entryInfoLayout;
    private LinearLayout bottomBar;
    private ImageView checkAllImage;
    TextView cardTitleView;
    private LinearLayout arrearsLayout;
    private ArrayList<String> imageUrls;
    private LinearLayout barcodeLayout;
    private ImageView imgIntroBrand;
    protected String actionType;
    private TextView bookingCountText;
    private LinearLayout infoContainer;
    private RecyclerView bannerList;
    private ImageView imgIntroTeacher1;
    //[AddOn]Banner
    private BannerAdapter bannerAdapter;
    private LinearLayout customEntryInfoLayout;
    private ScannerService scannerService;
    /**
     * Holds one GridView per page of at most eight buttons. It is replaced with a new list on
     * every paged load.
     */
    private List<View> gridViews;
    private ImageView imgIntroTeacher2;
    private RecyclerView gridView;
    private ImageView imgNews;
    private DotIndicatorAdapter bannerStepAdapter;
    private ImageView imgSearch;
    private int memberLevel;
    private ImageView badgeImage;
    private int bannerPosition;
    private ImageView memberImage;
    private TextView titleText;
    private ViewGroup bookingContainer;
    private TextView titleText2;
    private TextView badgeText1;
    private RecyclerView promoteList;//宣傳活動
    private TextView badgeText2;
    private CourseRecordAdapter courseAdapter;
    private TextView badgeText3;
    private ConstraintLayout bookingCardLayout;
    private TextView badgeText4;
    private TextView bookingStatusText;
    private TextView badgeText5;
    private List<CourseRecordAdapter.RecordItem> cardItems;
    private TextView badgeText6;
    private List<BookingCourseAdapter.BookingRecord> infoPlans;
    private TextView memberBadgeText;
    private TextView adTitleView;
    private ImageView newsIcon;
    private AdAdapter adAdapter;
    private TextView headerText1;
    private RecyclerView adsList;
    private TextView headerText2;
    private LinearLayout adContainer;
    FrameLayout container;
    private FrameLayout infoFrame1;
    FrameLayout headLayout;
    private FrameLayout infoFrame2;
    View bannerView;
    private FrameLayout infoFrame3;
    private ImageView avatarImage;
    private TextView countText;
    private TextView infoText1;
    private TextView countTotalText;
    private TextView counterText;
    private TextView countNowText;
    private ImageView avatarImage2;
    private LinearLayout entryCountLayout;
    private RecyclerView customShortcutList;
    private TextView entryInfoText;
    private CustomButtonListAdapter customButtonAdapter;
    private Context context;
    private TextView entryInfoCountText;
    private List<ThemeInfoResponse.customBtnBean.btnBean> customButtons;
    private TextView entryInfoDayText;
    private ViewPager bannerPager;
    private LinearLayout entryDetailLayout;
    View rootView;
    private BroadcastReceiver actionReceiver;
    private ConstraintLayout bannerLayout;
    private LinearLayout searchLayout;
    private ImageView nfcImage;
    ListHelper loadingView;
    private TextView nfcTitleText;
    SwipeRefreshLayout refreshLayout;
    private TextView nfcSubtitleText;
    private LinearLayout populationLayout;
    private RecyclerView homeRecycler;
    private ImageView memberImageView;
    private LinearLayout badgeLayout;
    private DotIndicatorAdapter courseAdapter2;
    ImageView giftBoxImage;
    private TextView entryNumText;
    private RecyclerView cardListView;
    private ImageView messageCenterImage;
    private TextView entryText;
    private PromoteInfoAdapter promoteAdapter;
    private ShortcutAdapter shortcutAdapter;
    private TextView activeDaysCountText;
    private TextView bookingCourseText;
    private RecyclerView shortcutList;
    private TextView arrearsText;
    private View bannerView2;
    private ViewGroup container2;
    private ImageView activeDaysIcon;
    private LinearLayout.LayoutParams bannerLayoutParams;
    private TextView shortcutTitleText;
    private TextView activeDaysText;
    private LinearLayout.LayoutParams cardLayoutParams;
    private TextView shortcutTeacherText;
    private TextView activeDaysNumText;
    private View dividerView;
    private TextView shortcutClassText;
    private LinearLayout activeDaysLayout;
    private int layoutStyle;
    private TextView shortcutStoreText;
    private ImageView activeDaysImage;
    private int backgroundColor1;
    private CustomShortcutAdapter customShortcutAdapter;
    private LinearLayout memberInfoLayout;
    private int backgroundColor2;
    // ✅ 秒 → 毫秒 180000
    /**
     * 180000 ms is 3 minutes between refreshes.
     */
    private int refreshIntervalMs = 180000;
    /**
     * Bound to the main Looper, so anything posted here runs on the UI thread even when posted
     * from a background thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastUpdateTime = 0L;
    /**
     * Page count from the last load with ctrlStyle 0. Other paths leave it at its previous value.
     */
    private int pageCount = 0;
    private int layoutIndex = 0;
    private int selectedIndex = 0;
    private int retryCount = 0;
    /**
     * One dialog instance is reused for every showDialog call.
     */
    private CalendarExistDialog dialogBuilder = new CalendarExistDialog();
    protected int mode = 1;
    /**
     * getDefaultAdapter returns null on devices without Bluetooth, so this field may be null.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * A single connection object serves both binding and unbinding, so unbindService must receive
     * this same instance.
     */
    private BeaconServiceConnection serviceConnection = new BeaconServiceConnection();
    /**
     * Pending beacon entries are drained by flushPendingBeacons after each scan response.
     * Scans waiting for flushPendingBeacons to move them into beaconList and test them against the
     * trigger values.
     */
    private List<PendingScan> beaconDataList = new ArrayList<>();
    /**
     * One entry per beacon address, refreshed in place by onBeaconReceived.
     */
    private List<ScanResult> beaconList = new ArrayList<>();
    private String cardNoText = "";
    private String cardTypeText = "";
    private String courseCode = "";
    private String deviceSn = "";
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void update(Observable o, Object arg) {
            super.update(o, arg);
            // The observable must notify with a CourseStatusEvent; any other argument type throws
            // ClassCastException.
            CourseStatusEvent event = (CourseStatusEvent) arg;
            Log.i("FragmentHome", "mData---->>" + event.getCode());
            // Only status 500 is acted on; other statuses are just logged. messageHandler is
            // static and must already be assigned, or this line throws NullPointerException.
            if (event.getCode() == 500) {
                HomeFragment.messageHandler.sendEmptyMessage(-1);
            }
        }
    };
    private MovableFloatingActionButton.CustomClickListener floatingButtonClickListener =
            new MovableFloatingActionButton.CustomClickListener() {
        @Override
        public void onClick(View view) {
            // The floating button's click is handed to the fragment method, so its behaviour lives
            // there rather than in this listener.
            HomeFragment.this.showNoticeDialog();
        }
    };
    private View.OnClickListener shortcutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The no-argument Handler binds to the calling thread's Looper. Click callbacks run on
            // the main thread, so the delayed runnables also run there.
            Handler handler = new Handler();
            // Pressed state is the icon tint at alpha 76 out of 255, about 30% opacity. Each
            // delayed runnable below restores the normal tint after 150 ms and then navigates.
            int pressedColor = ColorUtils.setAlphaComponent(HomeFragment.this.context.getResources()
                    .getColor(R.color.color_course_home_icon_tint), 76);
            Runnable runnable;
            // Cases that break only store the "EntryInfotab" value and then fall through to
            // showPopulationTab below. Cases that return do their own navigation and never open entry
            // info.
            switch (view.getId()) {
                case R.id.cPopulationType1:
                    ResourceUtils.setValue(HomeFragment.this.context, "EntryInfotab", "-2", "string");
                    break;
                case R.id.cPopulationType2:
                    // Layout styles 3 and 7 map this entry to tab "-1"; every other style uses
                    // "1". item_entry_num in menuClickListener follows the same rule, so keep the
                    // two in step.
                    if (HomeFragment.this.cardStyle != 3 && HomeFragment.this.cardStyle != 7) {
                        ResourceUtils.setValue(HomeFragment.this.context, "EntryInfotab", "1", "string");
                        break;
                    }
                    ResourceUtils.setValue(HomeFragment.this.context, "EntryInfotab", "-1", "string");
                    break;
                case R.id.cPopulationType3:
                    // This is the reverse of cPopulationType2: only style 5 maps to "-1", and all
                    // other styles use "1". item_check_all in menuClickListener uses the same
                    // rule.
                    if (HomeFragment.this.cardStyle == 5) {
                        ResourceUtils.setValue(HomeFragment.this.context, "EntryInfotab", "-1", "string");
                        break;
                    }
                    ResourceUtils.setValue(HomeFragment.this.context, "EntryInfotab", "1", "string");
                    break;
                case R.id.imageView_member:
                    {
                        ViewStyler.tintImage(HomeFragment.this.memberImage, pressedColor);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // This runs 150 ms after the click, so it relies on getActivity()
                                // still returning the MainActivity at that point.
                                ViewStyler.tintImage(HomeFragment.this.memberImage,
                                        HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_course_home_icon_tint));
                                ((MainActivity) HomeFragment.this.getActivity()).selectTabAndScroll(MainActivity.TabType.MY, 0);
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.img_gift_box:
                    {
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseMain_GiftBoxBtn);
                        ViewStyler.tintImage(HomeFragment.this.giftBoxImage, pressedColor);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ViewStyler.tintImage(HomeFragment.this.giftBoxImage,
                                        HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_course_home_icon_tint));
                                ((MainActivity) HomeFragment.this.getActivity()).showGiftBox();
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.img_message_center:
                    {
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.NotificationCenter_Btn);
                        ViewStyler.tintImage(HomeFragment.this.messageCenterImage, pressedColor);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ViewStyler.tintImage(HomeFragment.this.messageCenterImage,
                                        HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_course_home_icon_tint));
                                ((MainActivity) HomeFragment.this.getActivity()).showMessageCenter();
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.layout_search:
                    ((MainActivity) HomeFragment.this.getActivity()).showPicker();
                    return;
                case R.id.llPopulation_Entryinfo:
                    {
                        ResourceUtils.setValue(HomeFragment.this.context, "EntryInfotab", "2", "string");
                        HomeFragment.this.entryInfoText.setTextColor(HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        ViewStyler.setDrawableTint(HomeFragment.this.entryInfoText,
                                HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The text goes back to the content colour, but the compound
                                // drawables go back to the theme colour, not the content colour.
                                // The three shortcut texts below restore the same way.
                                HomeFragment.this.entryInfoText.setTextColor(HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_textView_content));
                                ViewStyler.setDrawableTint(HomeFragment.this.entryInfoText,
                                        Color.parseColor(AppConfig.themeColor));
                                ((MainActivity) HomeFragment.this.getActivity()).showPopulationTab();
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.txt_see_all:
                    ((MainActivity) HomeFragment.this.getActivity()).selectTabAndScroll(MainActivity.TabType.MY, 1);
                    return;
                case R.id.txt_shortcut_class:
                    {
                        HomeFragment.this.shortcutClassText.setTextColor(HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        ViewStyler.setDrawableTint(HomeFragment.this.shortcutClassText,
                                HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                HomeFragment.this.shortcutClassText.setTextColor(HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_textView_content));
                                ViewStyler.setDrawableTint(HomeFragment.this.shortcutClassText,
                                        Color.parseColor(AppConfig.themeColor));
                                ((MainActivity) HomeFragment.this.getActivity()).selectTabAndScroll(MainActivity.TabType.INTRODUCTION, 1);
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.txt_shortcut_store:
                    {
                        HomeFragment.this.shortcutStoreText.setTextColor(HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        ViewStyler.setDrawableTint(HomeFragment.this.shortcutStoreText,
                                HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                HomeFragment.this.shortcutStoreText.setTextColor(HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_textView_content));
                                ViewStyler.setDrawableTint(HomeFragment.this.shortcutStoreText,
                                        Color.parseColor(AppConfig.themeColor));
                                ((MainActivity) HomeFragment.this.getActivity()).selectTabAndScroll(MainActivity.TabType.INTRODUCTION, 2);
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.txt_shortcut_teacher:
                    {
                        HomeFragment.this.shortcutTeacherText.setTextColor(HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        ViewStyler.setDrawableTint(HomeFragment.this.shortcutTeacherText,
                                HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                HomeFragment.this.shortcutTeacherText.setTextColor(HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_textView_content));
                                ViewStyler.setDrawableTint(HomeFragment.this.shortcutTeacherText,
                                        Color.parseColor(AppConfig.themeColor));
                                ((MainActivity) HomeFragment.this.getActivity()).selectTabAndScroll(MainActivity.TabType.INTRODUCTION, 0);
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                default:
                    return;
            }
            // Population entries store the selected tab, then open the entry info page
            ((MainActivity) HomeFragment.this.getActivity()).showPopulationTab();
        }
    };
    private View.OnClickListener nfcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pressed state is the theme colour at alpha 76 of 255, about 30% opacity. It is
            // applied to the icon and both texts and restored after 150 ms. The NFC check below
            // runs immediately and does not wait for the restore.
            int pressedColor = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.themeColor), 76);
            ViewStyler.tintImage(HomeFragment.this.logoImage, pressedColor);
            HomeFragment.this.nfcText.setTextColor(pressedColor);
            HomeFragment.this.memberBadgeText1.setTextColor(pressedColor);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewStyler.tintImage(HomeFragment.this.logoImage, Color.parseColor(AppConfig.themeColor));
                    HomeFragment.this.nfcText.setTextColor(Color.parseColor(AppConfig.themeColor));
                    HomeFragment.this.memberBadgeText1.setTextColor(Color.parseColor(AppConfig.themeColor));
                }
            }, 150L);
            // init must run before getNfcState so the state reflects this context's device.
            NfcHelper.init(HomeFragment.this.context);
            // 0: not supported, -1: disabled in settings, 1: available
            int nfcState = NfcHelper.getNfcState();
            // An unsupported device records nfcEnabled = false. The dialog is still shown, flagged
            // as unsupported.
            if (nfcState == 0) {
                Log.e("NFC", "-> " + "\u8a2d\u5099\u4e0d\u652f\u63f4 NFC");
                AppConfig.nfcEnabled = false;
                NfcDialog dialog = new NfcDialog();
                dialog.setNfcSupported(false);
                dialog.show(HomeFragment.this.getFragmentManager(), "FragmentHome");
            } else if (nfcState == -1) {
                Log.e("NFC", "-> " + "\u8acb\u5728\u7cfb\u7d71\u8a2d\u7f6e\u4e2d\u555f\u52d5 NFC \u529f\u80fd");
                HomeFragment.this.showNfcNoteDialog();
            } else if (nfcState == 1) {
                AppConfig.nfcEnabled = true;
                NfcDialog dialog = new NfcDialog();
                dialog.setNfcSupported(true);
                dialog.show(HomeFragment.this.getFragmentManager(), "FragmentHome");
            }
        }
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // onViewClick runs for every click, including ids that the switch below ignores.
            HomeFragment.this.onViewClick(view);
            int id = view.getId();
            // "-1" is the default tab. It is kept for check-all under style 5 and for entry-num
            // under styles 3 and 7.
            String tabValue = "-1";
            MainActivity activity;
            MainActivity.TabType page;
            int tabIndex;
            Context context;
            // As in shortcutClickListener, a break stores the tab and then opens entry info after
            // the switch; a return has already navigated.
            switch (id) {
                case R.id.img_news:
                case R.id.item_news:
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.NotificationCenter_Btn);
                    ((MainActivity) HomeFragment.this.getActivity()).showMessageCenter();
                    return;
                case R.id.img_search:
                case R.id.item_search:
                    ((MainActivity) HomeFragment.this.getActivity()).showPicker();
                    return;
                case R.id.item_check_all:
                case R.id.txt_check_all:
                    if (HomeFragment.this.cardStyle == 5) {
                        context = HomeFragment.this.context;
                        ResourceUtils.setValue(context, "EntryInfotab", tabValue, "string");
                        break;
                    }
                    ResourceUtils.setValue(HomeFragment.this.context, "EntryInfotab", "1", "string");
                    break;
                case R.id.item_entry:
                case R.id.txt_entry:
                    HomeFragment.this.onHomeClick();
                    return;
                case R.id.item_entry_info:
                case R.id.txt_entry_info:
                    // Style 1 opens entry info on tab "-2"; every other style uses tab "2".
                    if (HomeFragment.this.cardStyle == 1) {
                        context = HomeFragment.this.context;
                        tabValue = "-2";
                        ResourceUtils.setValue(context, "EntryInfotab", tabValue, "string");
                        break;
                    }
                    context = HomeFragment.this.context;
                    tabValue = "2";
                    ResourceUtils.setValue(context, "EntryInfotab", tabValue, "string");
                    break;
                case R.id.item_entry_num:
                    if (HomeFragment.this.cardStyle != 3 && HomeFragment.this.cardStyle != 7) {
                        ResourceUtils.setValue(HomeFragment.this.context, "EntryInfotab", "1", "string");
                        break;
                    }
                    context = HomeFragment.this.context;
                    ResourceUtils.setValue(context, "EntryInfotab", tabValue, "string");
                    break;
                case R.id.item_intro_brand:
                case R.id.txt_intro_brand:
                    activity = (MainActivity) HomeFragment.this.getActivity();
                    page = MainActivity.TabType.INTRODUCTION;
                    // Introduction tab 2 is the brand entry and tab 0 is the teacher entries.
                    // txt_shortcut_store and txt_shortcut_teacher in shortcutClickListener use the
                    // same indices.
                    tabIndex = 2;
                    activity.selectTabAndScroll(page, tabIndex);
                    return;
                case R.id.item_intro_teacher1:
                case R.id.item_intro_teacher2:
                case R.id.txt_intro_teacher1:
                case R.id.txt_intro_teacher2:
                    activity = (MainActivity) HomeFragment.this.getActivity();
                    page = MainActivity.TabType.INTRODUCTION;
                    tabIndex = 0;
                    activity.selectTabAndScroll(page, tabIndex);
                    return;
                default:
                    return;
            }
            ((MainActivity) HomeFragment.this.getActivity()).showPopulationTab();
        }
    };
    Callback2 actionCallback = new Callback2() {
        @Override
        public void onComplete() {}

        @Override
        public void onResult(Object data, Object target) {
            // data must be an ActionData and target a TextView; either wrong type throws
            // ClassCastException.
            ActionData actionData = (ActionData) data;
            View view = (TextView) target;
            // The two view tags tag_first and tag_second are passed through unchanged. Creating
            // the executor is the whole effect; no reference to it is kept.
            new ErrorDialog(HomeFragment.this.getContext(), actionData, view.getTag(R.id.tag_first),
                    view.getTag(R.id.tag_second));
        }
    };

    /**
     * Hides the badge container and all six badge texts. A later show must set each badge visible
     * again, not just the container.
     */
    private void hideBadges() {
        bottomBarCenter.setVisibility(View.GONE);
        badgeText3.setVisibility(View.GONE);
        badgeText1.setVisibility(View.GONE);
        badgeText2.setVisibility(View.GONE);
        arrearsText.setVisibility(View.GONE);
        badgeText5.setVisibility(View.GONE);
        entryText.setVisibility(View.GONE);
    }

    FrameLayout contentFrame;
    FrameLayout activityFrame;
    private ShortcutAdapter cardAdapter;
    private CustomShortcutAdapter bannerAdapter2;
    private AdAdapter adFrameView;

    TextView headerText;

    // Picks the card to use automatically from the member's cards; -1 when none fits
    private int findAutoSelectCardIndex(ArrayList<CardBannerAdapter.CardItem> cards) {
        int size = cards.size();
        int index = 0;
        int selected;
        // A single card is always picked, whatever its type or state.
        if (size == 1) {
            String type = cards.get(0).getType().toString();
            if ((!type.equals("unlimited") || !cards.get(0).isAvailable()) && (!type.equals("time") || !(cards.get(0).getRemaining() > 0.0))) {
                type.equals("course");
            }
            selected = 0;
        } else {
            if (cards.size() == 2) {
                int unlimitedCount = 0;
                int timeCount = 0;
                int courseCount = 0;
                selected = 0;
                int inactiveCount = 0;
                int timeIndex = 0;
                int courseIndex = 0;
                // Each card lands in exactly one bucket, checked in this order: available
                // unlimited, unavailable unlimited, time with remaining above 0, course. A time
                // card with nothing left, or any other type, is counted nowhere and does not block
                // the rules below.
                for (; index < cards.size(); index++) {
                    String type = cards.get(index).getType().toString();
                    if (type.equals("unlimited") && cards.get(index).isAvailable()) {
                        unlimitedCount++;
                        selected = index;
                    } else if (type.equals("unlimited") && !cards.get(index).isAvailable()) {
                        inactiveCount++;
                    } else if (type.equals("time") && cards.get(index).getRemaining() > 0.0) {
                        timeCount++;
                        timeIndex = index;
                    } else if (type.equals("course")) {
                        courseCount++;
                        courseIndex = index;
                    }
                }
                // Two available unlimited cards never auto-select; this falls through to -1.
                if (unlimitedCount != 2) {
                    // One available unlimited card is picked when the other card is a time card
                    // with time left, a course card, or a card that lands in no bucket.
                    if (unlimitedCount == 1 && timeCount == 1
                            || unlimitedCount == 1 && courseCount == 0 && timeCount == 0 && inactiveCount == 0
                            || unlimitedCount == 1 && courseCount == 1 && timeCount == 0 && inactiveCount == 0) {
                        return selected;
                    }
                    // An available unlimited card paired with an unavailable one gives -1, not the
                    // available card.
                    if (unlimitedCount != 1 || courseCount != 0 || timeCount != 0 || inactiveCount != 1) {
                        // An unavailable unlimited card with a time card that has time left picks
                        // the time card.
                        if (unlimitedCount == 0 && courseCount == 0 && timeCount == 1 && inactiveCount == 1) {
                            return timeIndex;
                        }
                        if (unlimitedCount != 0 || courseCount != 0 || timeCount != 0 || inactiveCount != 1) {
                            // An unavailable unlimited card with a course card picks the course
                            // card only while entryCount is above 0; otherwise the result is -1.
                            if (unlimitedCount == 0 && courseCount == 1 && timeCount == 0 && inactiveCount == 1) {
                                if (entryCount > 0) {
                                    return courseIndex;
                                }
                            } else {
                                // With one course card and one time card that has time left, the
                                // time card wins while entryCount is 0 or less and its card id is
                                // stored; otherwise the course card wins and the text "course" is
                                // stored instead.
                                if (unlimitedCount == 0 && courseCount == 1 && timeCount == 1 && inactiveCount == 0) {
                                    if (entryCount <= 0) {
                                        ResourceUtils.setValue(getContext(), "tapngo_entry_cardid", cards.get(timeIndex).getCardId(), "string");
                                        return timeIndex;
                                    }
                                    ResourceUtils.setValue(getContext(), "tapngo_entry_cardid", "course", "string");
                                    return courseIndex;
                                }
                                // A lone course card, where the other card lands in no bucket, is
                                // picked only while entryCount is above 0.
                                if (unlimitedCount == 0 && courseCount == 1 && timeCount == 0 && inactiveCount == 0 && entryCount > 0) {
                                    ResourceUtils.setValue(getContext(), "tapngo_entry_cardid", "course", "string");
                                    return courseIndex;
                                }
                            }
                        }
                    }
                }
            } else if (cards.size() >= 3) {
                int unlimitedCount = 0;
                int inactiveCount = 0;
                int courseCount = 0;
                int timeCount = 0;
                selected = 0;
                for (; index < cards.size(); index++) {
                    String type = cards.get(index).getType().toString();
                    if (type.equals("unlimited") && cards.get(index).isAvailable()) {
                        unlimitedCount++;
                        selected = index;
                    } else if (type.equals("unlimited") && !cards.get(index).isAvailable()) {
                        inactiveCount++;
                    } else if (type.equals("time") && cards.get(index).getRemaining() > 0.0) {
                        timeCount++;
                    } else if (type.equals("course")) {
                        courseCount++;
                    }
                }
                // With three or more cards, the unlimited card is picked only if it is the single
                // available unlimited card, there is no unavailable one, there is exactly one
                // course card and at most one time card with time left. Cards that land in no
                // bucket are ignored. Example: [unlimited available, course, time with 0 left]
                // gives 0.
                if (unlimitedCount == 1 && inactiveCount == 0 && courseCount == 1 && timeCount == 1
                        || unlimitedCount == 1 && inactiveCount == 0 && courseCount == 1 && timeCount == 0) {
                    return selected;
                }
            }
            // Every unmatched combination ends here, as does an empty list. A null list throws
            // before this point.
            selected = -1;
        }
        return selected;
    }

    private void storePopulation(ArrayList<store.BannerItem> bytes)
    {
        // The shared list is replaced on every call, so null or empty input leaves it empty rather
        // than keeping the previous entries.
        bannerList3 = new ArrayList<>();
        if(bytes!=null)
        {
            if(bytes.size()> 0)
            {
                String storeID = ResourceUtils.getValue(getContext(), "store_focusID", "string");
                for(int i =0;i<bytes.size();i++)
                {
                    bannerList3.add(bytes.get(i));
                    // The list holds the same objects as the input, so this also changes the
                    // caller's items. An item is focused only when its store id equals the saved
                    // focus id, and a null saved id focuses none.
                    bannerList3.get(i).setFocused(bytes.get(i).getStoreId().equals(storeID));
                }

                // Listeners are updated and the refresh broadcast is sent only while
                // PopulationCallback reports active. The list is stored either way.
                if(PopulationCallback.isActive())
                {
                    PopulationCallback.updateList(bannerList3);
                    Intent intent = new Intent(HomeFragment.ACTION_REFRESH_POPULATION_DATA);
                    getActivity().sendBroadcast(intent);
                }

            }
        }

    }

    public static void hideFloatingButton()
    {
        // Static and unguarded: calling this before floatingButton is assigned throws
        // NullPointerException.
        floatingButton.setVisibility(View.GONE);
    }

    private void loadBaseSetting() {

        ApiClient.init();
        API_command apiServer = ApiClient.retrofit.create(API_command.class);

        ApiClient.logRequest("FragmentHome", "BaseSettingImmediateAPI");

        apiServer.BaseSettingImmediate(AppConfig.companyId).enqueue(new Callback<BaseSettingResponse>() {
            @Override
            public void onResponse(Call<BaseSettingResponse> call, Response<BaseSettingResponse> response) {

                if (response.isSuccessful())
                {
                    // show stays empty when the body is null or serialization fails; it is used
                    // only for the log line.
                    String show = "";

                    if(response.body()!=null)
                    {
                        try {
                            Gson gson = new Gson();
                            show = gson.toJson(response.body());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "BaseSettingImmediateAPI", response.raw().request().url().toString(), String.valueOf(response.code()), show);

                    AppConfig.hasPasscardModule = response.body().hasPasscardModule();
                    AppConfig.hasPasscardTimeModule = response.body().hasPasscardTimeModule();
                    AppConfig.hasPasscardCountModule = response.body().hasPasscardCountModule();
                    AppConfig.hasPasscardPackageModule = response.body().hasPasscardPackageModule();
                    AppConfig.usePasscardQRPassive = response.body().usePasscardQRPassive();
                    AppConfig.hasCourseAccessModule = response.body().hasCourseAccessModule();
                    AppConfig.isCourseAccessPositive = response.body().isCourseAccessPositive();

                    // The flags are written as their String.valueOf text under the same names as
                    // the AppConfig fields.
                    ResourceUtils.setValue(getContext(), "hasCourseAccessModule", String.valueOf(AppConfig.hasCourseAccessModule), "string");
                    ResourceUtils.setValue(getContext(), "isCourseAccessPositive", String.valueOf(AppConfig.isCourseAccessPositive), "string");

                    // giftBoxImage may not be bound yet, so visibility is only applied when it
                    // exists.
                    if(giftBoxImage!=null)
                    {
                        giftBoxImage.setVisibility(response.body().isGiftBoxHidden() ? View.GONE : View.VISIBLE);
                    }
                    ResourceUtils.setValue(getContext(), "hasPasscardModule", String.valueOf(AppConfig.hasPasscardModule), "string");
                    ResourceUtils.setValue(getContext(), "hasPasscardTimeModule", String.valueOf(AppConfig.hasPasscardTimeModule), "string");
                    ResourceUtils.setValue(getContext(), "hasPasscardCountModule", String.valueOf(AppConfig.hasPasscardCountModule), "string");
                    ResourceUtils.setValue(getContext(), "hasPasscardPackageModule", String.valueOf(AppConfig.hasPasscardPackageModule), "string");
                    ResourceUtils.setValue(getContext(), "usePasscardQRPassive", String.valueOf(AppConfig.usePasscardQRPassive), "string");

                    ArrayList<CustomShortcutAdapter.CustomShortcut> items = new ArrayList<>();

                    for(BaseSettingResponse.SettingItem setting : response.body().getSettingItems())
                    {
                        CustomShortcutAdapter.CustomShortcut customShortcut;
                        CustomShortcutAdapter.CustomShortcut.ShortcutType type;
                        // valueOf throws for unknown or null names, so such entries become type
                        // non instead of ending the loop.
                        try {
                            type = CustomShortcutAdapter.CustomShortcut.ShortcutType.valueOf(setting.getType());
                        }
                        catch (Exception e)
                        {
                            type = CustomShortcutAdapter.CustomShortcut.ShortcutType.non;
                        }
                        customShortcut = new CustomShortcutAdapter.CustomShortcut(type);
                        customShortcut.setTitle(setting.getName());
                        customShortcut.setUrl(setting.getImage());
                        customShortcut.setSubtitle(setting.getLink());
                        customShortcut.setValue(setting.getValue());
                        customShortcut.setOrder(setting.getOrder());

                        items.add(customShortcut);
                    }

                    // App modes 1, 2 and 3 never show custom shortcuts. For other modes the list
                    // is hidden when no shortcut was built.
                    if(AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3)
                    {
                        bannerAdapter2.setItems(items);
                        customShortcutList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    updateBannerVisibility();

                    // Without a stored sessionId the contact ad is filled and shown only when its
                    // contact value is non-empty. With a session the ad list is hidden, and in
                    // mode 2 its title too.
                    if(ResourceUtils.getValue(getContext(), "sessionId", "string") == null)
                    {
                        AdAdapter.AdItem.ContactType contactType;
                        try {
                            // Same fallback as for shortcut types: an unknown contact type becomes
                            // non.
                            contactType = AdAdapter.AdItem.ContactType.valueOf(response.body().getContactType());
                        }
                        catch (Exception e)
                        {
                            contactType = AdAdapter.AdItem.ContactType.non;
                        }

                        applyThemeAds();
                        adFrameView.setAd(new AdAdapter.AdItem(contactType,
                                response.body().getContactLabel(),
                                response.body().getContactValue(),
                                response.body().getContactNote()));

                        adsList.setVisibility(TextUtils.isEmpty(response.body().getContactValue()) ? View.GONE : View.VISIBLE);
                    }
                    else
                    {
                        if(AppConfig.appMode == 2)
                        {
                            adTitleView.setVisibility(View.GONE);
                        }
                        adsList.setVisibility(View.GONE);
                    }

                    List<PassItemModel> items2 = new ArrayList<>();

                    for(BaseSettingResponse.PassItem passTimeItem : response.body().getPassItems())
                    {
                        PassItemModel passTimeItemModel = new PassItemModel(passTimeItem);
                        items2.add(passTimeItemModel);
                    }
                }

                // The tab is set after every response, successful or not, and onFailure repeats
                // the same choice. sessionId is read through MainActivity.appContext here rather
                // than through getContext().
                if (ResourceUtils.getValue(MainActivity.appContext, "sessionId", "string") != null) {
                    if (AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3) {
                        cardAdapter.setTab(ShortcutAdapter.ShortcutItem.ShortcutTab.MY);
                        container2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3) {
                        cardAdapter.setTab(ShortcutAdapter.ShortcutItem.ShortcutTab.ABOUT);
                        container2.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseSettingResponse> call, Throwable t) {
                // On failure the module flags, shortcuts and ads keep their earlier state; only
                // the tab and container are updated.
                ApiClient.logResponse("FragmentHome", "Response", "BaseSettingImmediateAPI", "", "", t.getMessage());

                if (ResourceUtils.getValue(MainActivity.appContext, "sessionId", "string") != null) {
                    if (AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3) {
                        cardAdapter.setTab(ShortcutAdapter.ShortcutItem.ShortcutTab.MY);
                        container2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3) {
                        cardAdapter.setTab(ShortcutAdapter.ShortcutItem.ShortcutTab.ABOUT);
                        container2.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void applySettings(MemberInfoResponse body) {
        // A null body leaves the previous member settings in AppConfig unchanged.
        if(body!=null)
        {
            AppConfig.memberPrimarySetting = body.getPrimarySetting();
            AppConfig.memberSecondarySetting = body.getSecondarySetting();
        }
    }

    private void showNfcNoteDialog() {
            final MessageDialog dialog = new MessageDialog();
            String title = context.getResources().getString(R.string.nfc_note_title);
            String content = context.getResources().getString(R.string.nfc_note_content);
            String nfc_note_set = context.getResources().getString(R.string.nfc_note_set);
            String cancel = context.getResources().getString(R.string.default_text_cancel);

            dialog.setTitle(title);
            dialog.setContent(content);
            dialog.setPositiveText(nfc_note_set);
            dialog.setNegativeText(cancel);
            dialog.setOnPositiveClick(view -> openNfcSettings(dialog, view));
            dialog.setOnNegativeClick(view -> dismissDialog(dialog, view));

            dialog.show(getChildFragmentManager(), "FragmentHome");
        }

    private void checkCurrentPopulation()
    {
        ApiClient.init();
        API_command apiServer = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "CheckCurrentPopulation");

        apiServer.CheckCurrentPopulation(AppConfig.companyId).enqueue(new Callback<ArrayList<store.BannerItem>>() {
            @Override
            public void onResponse(Call<ArrayList<store.BannerItem>> call, Response<ArrayList<store.BannerItem>> response) {

                if (response.isSuccessful())
                {
                    if (response.errorBody() != null)
                    {
                        String show = "";
                        try {
                            // The error body stream can be read only once, so it is read into show
                            // and reused for both log calls.
                            show = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", response.raw().request().url().toString(), String.valueOf(response.code()), show);

                        AppLog.debug("FragmentHome", show);
                    } else if (response.body() == null) {

                        AppLog.debug("FragmentHome", "response.body() == null");

                    } else {

                        String show = "";
                        if(response.body()!=null)
                        {
                            try {
                                Gson gson = new Gson();
                                show = gson.toJson(response.body());

                                // An empty result skips storePopulation, so bannerList3 keeps its
                                // previous contents here.
                                if(response.body().size()>0)
                                {
                                    //save to bannerList3
                                    storePopulation(response.body());
                                } else {
                                    AppLog.debug("FragmentHome", "未有store開啟容留功能");
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", response.raw().request().url().toString(), String.valueOf(response.code()), show);
                    }

                    // The update time is refreshed for any successful HTTP status, even when the
                    // body is null or empty.
                    String updateTime = currentDateTimeString();
                    ResourceUtils.setValue(context, "latestUpdateTime", updateTime, "string");
                }
                else
                {
                    String show = "";
                    if (response.errorBody() != null)
                    {
                        try {
                            show = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", response.raw().request().url().toString(), String.valueOf(response.code()), show);

                    AppLog.debug("FragmentHome", response.message().toString());
                }

                // The store notice check runs after every HTTP response, success or error, but not
                // after a network failure.
                checkStoreNotice();

            }

            @Override
            public void onFailure(Call<ArrayList<store.BannerItem>> call, Throwable t) {
                // On network failure neither the update time nor the store notice check runs.
                ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", "", "", t.getMessage());
            }
        });
    }

    private LinearLayout.LayoutParams hiddenLayoutParams;
    private LinearLayout.LayoutParams itemLayoutParams;
    private TextView entryInfoInButtonText;
    private TextView entryInfoCountDetailText;
    private int cardStyle; //人數資訊顯示卡片模式ID
    private TextView altCountTotalText; //人數資訊最大值
    private TextView altCountNowText;
    private View rootView2;

    // 依門市清單與設定決定人數資訊卡片模式，並套用到畫面
    private void updateEntryPopulationView () {
        //【人數資訊】
        cardStyle = 0;
        //客製化主題色
        int colorValue = Color.parseColor(AppConfig.entryColorHex);
        // Uses the application context when the fragment has no host context, so resource and
        // color lookups below still work.
        context = getContext() != null ? getContext() : MainActivity.appContext;

        // Card views are looked up only for populationType values other than 1, 2 and 3. For those
        // three types, every mode below goes through updateBottomBar() instead and never touches
        // these card fields.
        if (!(AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3)) {
            infoContainer = rootView2.findViewById(R.id.llPopulation);
            infoFrame1 = rootView2.findViewById(R.id.cPopulationType1);
            infoFrame2 = rootView2.findViewById(R.id.cPopulationType2);
            infoFrame3 = rootView2.findViewById(R.id.cPopulationType3);
            infoText1 = rootView2.findViewById(R.id.txtStoreName);
            countNowText = rootView2.findViewById(R.id.txtCountNow);
            countTotalText = rootView2.findViewById(R.id.txtCountTotal);
            entryInfoLayout = rootView2.findViewById(R.id.llPopulation_Entryinfo);
            entryInfoText = rootView2.findViewById(R.id.txtEntryInfo);
            entryInfoInButtonText = rootView2.findViewById(R.id.txtEntryInfo_inBtn);
            entryInfoCountDetailText = rootView2.findViewById(R.id.txtEntryInfo_CountDetail);
        }
        //以下初始化多門市參數
        int storeCount;
        // A null store list is treated the same as an empty one.
        if (HomeFragment.bannerList3 != null) {
            storeCount = HomeFragment.bannerList3.size();
        } else {
            storeCount = 0;
        }
        String storeName = "";
        // Modes 1, 4 and 5 never fill these, so they stay at 0 and the empty name. Modes 2, 3, 6
        // and 7 always copy them from one store.
        int countNow = 0, countTotal = 0, cautionThreshold = 0, fullThreshold = 0;
        Boolean isAdmissionNoticeEnabled = Boolean.valueOf(ResourceUtils.getValue(context, "storeNotice_isAdmissionNoticeEnabled", "boolean"));
        String focusedStoreId = (String) ResourceUtils.getValue(context, "store_focusID", "string"); //關注店家ID
        String latestStoreId = (String) ResourceUtils.getValue(context, "store_LatestEntryID", "string"); //最後進場店家ID
        AppLog.debug("FragmentHome", "關注店家     : " + focusedStoreId);
        AppLog.debug("FragmentHome", "最後進場店家  : " + latestStoreId);
        // Unboxes the stored notice flag, so it must come back as a non-null Boolean. With an
        // empty or null store list and the flag off, the whole selection is skipped and the mode
        // stays 0.
        if (storeCount != 0 || isAdmissionNoticeEnabled) {
            if (storeCount == 0 && isAdmissionNoticeEnabled) { //模式1：無門市清單，已啟用進場通知
                cardStyle = 1;
            } else if (storeCount > 0 && isAdmissionNoticeEnabled && !AppConfig.showMultiStore) { //模式2：取第一間店
                // Without multi-store display, only the first store in the list is shown. This
                // covers modes 2 and 3.
                storeName = HomeFragment.bannerList3.get(0).getStoreName();
                countNow = HomeFragment.bannerList3.get(0).getCountNow();
                countTotal = HomeFragment.bannerList3.get(0).getCountTotal();
                cautionThreshold = HomeFragment.bannerList3.get(0).getCautionThreshold();
                fullThreshold = HomeFragment.bannerList3.get(0).getFullThreshold();
                cardStyle = 2;
            } else if (storeCount > 0 && !isAdmissionNoticeEnabled && !AppConfig.showMultiStore) { //模式3：取第一間店
                storeName = HomeFragment.bannerList3.get(0).getStoreName();
                countNow = HomeFragment.bannerList3.get(0).getCountNow();
                countTotal = HomeFragment.bannerList3.get(0).getCountTotal();
                cautionThreshold = HomeFragment.bannerList3.get(0).getCautionThreshold();
                fullThreshold = HomeFragment.bannerList3.get(0).getFullThreshold();
                cardStyle = 3;
            } else {
                // Reached only when the list has at least one store and showMultiStore is true.
                // Modes 1, 2 and 3 take every other combination, so get(0) below cannot hit an
                // empty list.
                storeName = "";
                if (AppConfig.showMultiStore) {
                    if (isAdmissionNoticeEnabled) {
                        // With a single store there is nothing to choose, so focus and last-entry
                        // IDs are not consulted.
                        if (storeCount == 1) {
                            storeName = HomeFragment.bannerList3.get(0).getStoreName();
                            countNow = HomeFragment.bannerList3.get(0).getCountNow();
                            countTotal = HomeFragment.bannerList3.get(0).getCountTotal();
                            cautionThreshold = HomeFragment.bannerList3.get(0).getCautionThreshold();
                            fullThreshold = HomeFragment.bannerList3.get(0).getFullThreshold();
                            cardStyle = 6;
                        } else {
                            // Multi-store with notices on follows this precedence: focused store
                            // first, then last-entry store, then mode 4. Each loop stops at the
                            // first store whose ID matches, so a duplicate ID later in the list is
                            // ignored.
                            if (focusedStoreId!= null && !focusedStoreId.equals("")) {
                                boolean isMerchantIdFound = false;
                                // 根據商家ID, 找到關注的門市ID 的店家資訊
                                for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                    // Calling equals on the saved ID means a store with a null ID
                                    // simply does not match.
                                    if (focusedStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                        storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                        countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                        countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                        cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                        fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                        AppLog.debug("FragmentHome", "  -> 找到關注店家 : " + storeName);
                                        isMerchantIdFound = true;
                                        break;
                                    }
                                }
                                // Once a focused store is set but absent from the list, the
                                // last-entry store is used as a fallback. No session check is made
                                // on this path, unlike the no-focus path below.
                                if (!isMerchantIdFound) {
                                    if (latestStoreId!= null && !latestStoreId.equals("")) {
                                        boolean isOrderMerchantIdFound = false;
                                        // 根據商家ID, 找到進場門市 的店家資訊
                                        for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                            if (latestStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                                storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                                countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                                countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                                cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                                fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                                AppLog.debug("FragmentHome", "  -> 找到最後進場店家 : " + storeName);
                                                isOrderMerchantIdFound = true;
                                                break;
                                            }
                                        }
                                        // The focused store is missing, and the last-entry ID is
                                        // set but also not in the list.
                                        if (!isOrderMerchantIdFound) {//有設置關注店家，但找不到關注店家，也找不到最後進場店家
                                            cardStyle = 4;
                                        } else { //有設置關注店家，但找不到關注店家，但找到最後進場店家
                                            cardStyle = 6;
                                        }
                                    } else {
                                        //有設置關注店家，但找不到關注店家，最後進場店家為無
                                        cardStyle = 4;
                                    }
                                } else {
                                    cardStyle = 6;
                                }
                            } else { // 沒有關注店家的狀況
                                // Login is judged only by sessionId being non-null, read from
                                // MainActivity.appContext. Without a session, a stored last-entry
                                // ID is ignored and the mode falls to 4.
                                if((String) ResourceUtils.getValue(MainActivity.appContext, "sessionId","string") != null && latestStoreId!= null && !latestStoreId.equals("")) {
                                    //有會員且有最後進場店家
                                    boolean isOrderMerchantIdFound = false;
                                    // 根據商家ID, 找到進場門市 的店家資訊
                                    for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                        if (latestStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                            storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                            countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                            countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                            cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                            fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                            AppLog.debug("FragmentHome", "  -> 找到最後進場店家 : " + storeName);
                                            isOrderMerchantIdFound = true;
                                            break;
                                        }
                                    }
                                    if (!isOrderMerchantIdFound) {
                                        cardStyle = 4;
                                    } else {
                                        //模式6：有進場店家
                                        cardStyle = 6;
                                    }
                                } else { // 本機「無登入會員」或「無最後進場店家」
                                    cardStyle = 4;
                                }
                            }
                        }
                    } else {
                        // The no-notice side mirrors the notice side. A found store gives mode 7
                        // instead of 6, and no store gives mode 5 instead of 4.
                        if (storeCount == 1) {
                            storeName = HomeFragment.bannerList3.get(0).getStoreName();
                            countNow = HomeFragment.bannerList3.get(0).getCountNow();
                            countTotal = HomeFragment.bannerList3.get(0).getCountTotal();
                            cautionThreshold = HomeFragment.bannerList3.get(0).getCautionThreshold();
                            fullThreshold = HomeFragment.bannerList3.get(0).getFullThreshold();
                            cardStyle = 7;
                        } else {
                            // Same precedence as the notice branch: focused store, then last-entry
                            // store, then mode 5.
                            if (focusedStoreId!= null && !focusedStoreId.equals("")) {
                                boolean isMerchantIdFound = false;
                                // 根據商家ID, 找關注店家
                                for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                    if (focusedStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                        storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                        countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                        countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                        cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                        fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                        AppLog.debug("FragmentHome", "  -> 找到關注店家 : " + storeName);
                                        isMerchantIdFound = true;
                                        break;
                                    }
                                }
                                if (isMerchantIdFound) {
                                    //模式7：有關注的店家
                                    cardStyle = 7;
                                } else {
                                    //有設置關注店家，但找不到關注店家
                                    if(latestStoreId!= null && !latestStoreId.equals("")) {
                                        boolean isOrderMerchantIdFound = false;
                                        // 根據商家ID, 找最後進場店家
                                        for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                            if (latestStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                                storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                                countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                                countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                                cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                                fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                                AppLog.debug("FragmentHome", "  -> 找到最後進場店家 : " + storeName);
                                                isOrderMerchantIdFound = true;
                                                break;
                                            }
                                        }

                                        if (isOrderMerchantIdFound) {
                                            //模式7：顯示最後進場店家
                                            cardStyle = 7;
                                        } else {
                                            cardStyle = 5;
                                        }
                                    } else { //無最後進場店家
                                        cardStyle = 5;
                                    }
                                }
                            } else { // 沒有關注店家的狀況
                                // As in the notice branch, the last-entry store counts only while
                                // sessionId is non-null. Otherwise the mode is 5.
                                if((String) ResourceUtils.getValue(MainActivity.appContext, "sessionId","string") != null && latestStoreId!= null && !latestStoreId.equals("")) {
                                    boolean isOrderMerchantIdFound = false;
                                    // 根據商家ID, 找最後進場店家
                                    for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                        if (latestStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                            storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                            countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                            countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                            cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                            fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                            AppLog.debug("FragmentHome", "  -> 找到最後進場店家 : " + storeName);
                                            isOrderMerchantIdFound = true;
                                            break;
                                        }
                                    }

                                    if(isOrderMerchantIdFound) {
                                        //模式7：顯示最後進場店家
                                        cardStyle = 7;
                                    } else {
                                        cardStyle = 5;
                                    }
                                } else { // 本機「無登入會員」或「無最後進場店家」
                                    cardStyle = 5;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // There are no stores and the admission notice is off, so the info block is hidden in
            // the card layout.
            cardStyle = 0;
        }

        AppLog.debug("FragmentHome", ">>>>> modeID : " + cardStyle);

        // Every case first checks populationType 1–3. If it matches, the bottom bar is used and
        // the card views are left alone. Modes 2, 3, 6 and 7 also write counts into the alt text
        // views, which this method does not look up.
        switch (cardStyle) {
            case 0: //模式0
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                } else {
                    //隱藏.人數資訊區塊(單店;多店)
                    infoContainer.setVisibility(View.GONE);
                }
                break;
            case 1: //模式1：無任何店家
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    break;
                }
                infoContainer.setVisibility(View.VISIBLE);
                // Frames are shown or collapsed by swapping layout params, not visibility. In each
                // mode exactly one of the three frames gets itemLayoutParams and a click listener.
                infoFrame1.setLayoutParams(itemLayoutParams);
                infoFrame1.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoInButtonText, colorValue);
                infoFrame2.setLayoutParams(hiddenLayoutParams);
                infoFrame3.setLayoutParams(hiddenLayoutParams);
                // Mode 1 shows only the first frame. The entry-info row stays hidden even though
                // notices are on.
                entryInfoLayout.setVisibility(View.GONE);
                break;
            case 2: //模式2
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    altCountNowText.setText(String.valueOf(countNow));
                    altCountTotalText.setText(String.valueOf(countTotal));
                    // The full threshold is tested before the caution threshold, so a count that
                    // meets both shows red. A threshold of -1 disables that check. Example:
                    // caution 30, full 50 gives red at 50, orange at 40 and the default color at
                    // 20.
                    if (countNow >= fullThreshold && fullThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                    } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                    } else {
                        // The bottom bar's normal color comes from AppConfig.defaultTextColorHex.
                        // The card below uses the color_textView_content resource instead.
                        altCountNowText.setTextColor(Color.parseColor(AppConfig.defaultTextColorHex));
                    }
                    break;
                }
                //*主View顯示區塊*
                infoContainer.setVisibility(View.VISIBLE);
                // Modes 2, 6 and 7 use the second frame to show a store name and live counts.
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(itemLayoutParams);
                infoFrame2.setOnClickListener(shortcutClickListener);
                // Modes 2, 6 and 7 label the frame with the chosen store's name.
                infoText1.setText(storeName);
                countNowText.setText(String.valueOf(countNow));
                countTotalText.setText(String.valueOf(countTotal));
                //現在人數在閥值範圍內字體變色
                if (countNow >= fullThreshold && fullThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                } else {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_textView_content));
                }
                infoFrame3.setLayoutParams(hiddenLayoutParams);

                //*進場資訊顯示區塊*
                entryInfoLayout.setVisibility(View.VISIBLE);
                // The row and the visible frame share shortcutClickListener, so either tap leads
                // to the same handler.
                entryInfoLayout.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoText, colorValue);
                break;
            case 3: //模式3
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    altCountNowText.setText(String.valueOf(countNow));
                    altCountTotalText.setText(String.valueOf(countTotal));
                    if (countNow >= fullThreshold && fullThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                    } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                    } else {
                        altCountNowText.setTextColor(Color.parseColor(AppConfig.defaultTextColorHex));
                    }
                    break;
                }
                //*主View顯示區塊*
                infoContainer.setVisibility(View.VISIBLE);
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(itemLayoutParams);
                infoFrame2.setOnClickListener(shortcutClickListener);
                // Mode 3 shows a fixed title string in place of the store name.
                infoText1.setText(R.string.fragment_entry_info_check_population_title);
                countNowText.setText(String.valueOf(countNow));
                countTotalText.setText(String.valueOf(countTotal));
                //現在人數在閥值範圍內字體變色
                if (countNow >= fullThreshold && fullThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                } else {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_textView_content));
                }
                infoFrame3.setLayoutParams(hiddenLayoutParams);
                entryInfoLayout.setVisibility(View.GONE);
                break;
            case 4: //模式4
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    break;
                }
                infoContainer.setVisibility(View.VISIBLE);
                // Modes 4 and 5 show only the third frame, used when no specific store could be
                // picked from a multi-store list.
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(hiddenLayoutParams);
                infoFrame3.setLayoutParams(itemLayoutParams);
                infoFrame3.setOnClickListener(shortcutClickListener);
                // Only the third frame's detail text takes the custom theme color here. Counts are
                // not shown in this frame.
                ViewStyler.applyColor(entryInfoCountDetailText, colorValue);

                //*進場資訊顯示區塊*
                entryInfoLayout.setVisibility(View.VISIBLE);
                entryInfoLayout.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoText, colorValue);
                break;
            case 5: //模式5
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    break;
                }
                infoContainer.setVisibility(View.VISIBLE);
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(hiddenLayoutParams);
                infoFrame3.setLayoutParams(itemLayoutParams);
                infoFrame3.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoCountDetailText, colorValue);
                entryInfoLayout.setVisibility(View.GONE);
                break;
            case 6: //模式6
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    altCountNowText.setText(String.valueOf(countNow));
                    altCountTotalText.setText(String.valueOf(countTotal));
                    if (countNow >= fullThreshold && fullThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                    } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                    } else {
                        altCountNowText.setTextColor(Color.parseColor(AppConfig.defaultTextColorHex));
                    }
                    break;
                }

                //*主View顯示區塊*
                infoContainer.setVisibility(View.VISIBLE);
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(itemLayoutParams);
                infoFrame2.setOnClickListener(shortcutClickListener);
                infoText1.setText(storeName);
                countNowText.setText(String.valueOf(countNow));
                countTotalText.setText(String.valueOf(countTotal));
                //現在人數在閥值範圍內字體變色
                if (countNow >= fullThreshold && fullThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                } else {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_textView_content));
                }
                infoFrame3.setLayoutParams(hiddenLayoutParams);

                //*進場資訊顯示區塊*
                entryInfoLayout.setVisibility(View.VISIBLE);
                entryInfoLayout.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoText, colorValue);
                break;
            case 7: //模式7
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    altCountNowText.setText(String.valueOf(countNow));
                    altCountTotalText.setText(String.valueOf(countTotal));
                    if (countNow >= fullThreshold && fullThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                    } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                    } else {
                        altCountNowText.setTextColor(Color.parseColor(AppConfig.defaultTextColorHex));
                    }
                    break;
                }
                //*主View顯示區塊*
                infoContainer.setVisibility(View.VISIBLE);
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(itemLayoutParams);
                infoFrame2.setOnClickListener(shortcutClickListener);
                infoText1.setText(storeName);
                countNowText.setText(String.valueOf(countNow));
                countTotalText.setText(String.valueOf(countTotal));
                //現在人數在閥值範圍內字體變色
                if (countNow >= fullThreshold && fullThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                } else {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_textView_content));
                }
                infoFrame3.setLayoutParams(hiddenLayoutParams);
                entryInfoLayout.setVisibility(View.GONE);
                break;
            // cardStyle is always set to 0–7 above, so nothing reaches this branch.
            default:
                break;
        }
    }

    private LinearLayout bottomBarSingle;
    private TextView activeDaysText1;
    private RecyclerView courseList;



    /**
     * Shows the loading overlay, then requests the member's course access list; the overlay is
     * hidden again in both onResponse and onFailure.
     */
    private void loadCourseAccessList() {
        if (getActivity() != null)
            ((MainActivity) getActivity()).showLoading();
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "GetCourseAccessListAPI");
        Call<ArrayList<CourseAccessItem>> call = apiService.getCourseAccessList(AppConfig.memberId, AppConfig.token);
        call.enqueue(new retrofit2.Callback<ArrayList<CourseAccessItem>>() {
            @Override
            public void onResponse(Call<ArrayList<CourseAccessItem>> call,
                                   Response<ArrayList<CourseAccessItem>> response) {
                ((MainActivity) getActivity()).hideLoading();
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String json = "";
                        try {
                            // string() reads the whole error body and closes it, so it is read
                            // once into json and that copy is logged.
                            json = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                json);
                        AppLog.debug("FragmentHome", json);
                    } else {
                        // Starts as an empty list so buildPassCards gets an empty list, not null,
                        // when the body is missing.
                        ArrayList<CourseAccessItem> data = new ArrayList<>();
                        if (response.body() != null) {
                            try {
                                data = response.body();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                "");

                        buildPassCards(data);
                    }
                } else {
                    if (!response.isSuccessful()) {
                        String json = "";
                        if (response.errorBody() != null) {
                            try {
                                json = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                json);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CourseAccessItem>> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "GetCourseAccessListAPI", "", "", t.getMessage());
                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
                ((MainActivity) getActivity()).hideLoading();
            }
        });
    }


    /**
     * Stores which card the wallet should scroll to, matched against the name selected in the time
     * card dialog. Unlimited cards match on cardId and time cards on timeCardId. The first match
     * is saved and ends the loop.
     */
    private void saveScrollTarget() {
        String timeCardId = TimeCardDialogFragment.getSelectedItemName();
        if (!cardList.isEmpty()) {
            for (int i = 0; i < cardList.size(); i++) {
                // getType() is compared through toString(), so the type values must render
                // exactly as "unlimited" or "time".
                if (cardList.get(i).getType().toString().equals("unlimited")) {
                    if (cardList.get(i).getCardId().equals(timeCardId)) {
                        ResourceUtils.setValue(context, "scroll_to_this_card_id", cardList.get(i).getCardId(), "string");
                        break;
                    }
                } else if (cardList.get(i).getType().toString().equals("time")) {
                    if (cardList.get(i).getTimeCardId().equals(timeCardId)) {
                        ResourceUtils.setValue(context, "scroll_to_this_card_id", cardList.get(i).getTimeCardId(), "string");
                        break;
                    }
                } else {
                    // Any other card type writes "course" but the loop keeps going, so a later
                    // matching card overwrites it. With an empty list, or no match and no other
                    // type, nothing is written and the stored value stays as it was.
                    ResourceUtils.setValue(context, "scroll_to_this_card_id", "course", "string");
                }
            }
        }
    }

    /**
     * Loads member info without the loading overlay and hands the result to applySettings.
     */
    private void loadMemberInfo() {
        ApiClient.init();
        API_command apiService =
                ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "GetMemberInfoAPI");
        Call<MemberInfoResponse> call = apiService.getMemberInfo(AppConfig.memberId, AppConfig.token);
        call.enqueue(new retrofit2.Callback<MemberInfoResponse>() {
            @Override
            public void onResponse(Call<MemberInfoResponse> call,
                                   Response<MemberInfoResponse> response) {
                if (response.isSuccessful()) {

                    if (response.errorBody() != null) {
                        String json = "";
                        try {
                            json = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetMemberInfoAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                json);
                        AppLog.debug("FragmentHome", json);
                    } else {
                        Gson gson = new Gson();
                        // data is null when the reply had no body, and applySettings receives that
                        // null as is.
                        MemberInfoResponse data = response.body();
                        String json = "";
                        if (response.body() != null) {
                            try {
                                json = gson.toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetMemberInfoAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                json);

                        applySettings(data);
                    }

                } else {
                    if (!response.isSuccessful()) {
                        String json = "";
                        if (response.errorBody() != null) {
                            try {
                                json = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "GetMemberInfoAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                "");

                    }
                }
            }

            @Override
            public void onFailure(Call<MemberInfoResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "GetMemberInfoAPI", "", "", t.getMessage());
                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    /**
     * Runs only when a login token is present. The request sends just the member id.
     */
    private void loadHomeAfterLogin() {

        if (!TextUtils.isEmpty(AppConfig.loginToken)) {
            ApiClient.init();
            API_command apiService =
                    ApiClient.retrofit.create(API_command.class);
            ApiClient.logRequest("FragmentHome", "HomeAfterLoginAPI");
            Call<SessionStore> call = apiService.HomeAfterLogin(AppConfig.memberId);
            call.enqueue(new retrofit2.Callback<SessionStore>() {
                @Override
                public void onResponse(Call<SessionStore> call,
                                       Response<SessionStore> response) {
                    // The old list is emptied before it is replaced, so anything still holding
                    // that list also sees it empty.
                    if (cardItems != null) {
                        cardItems.clear();
                    }
                    cardItems = new ArrayList<>();
                    if (response.isSuccessful()) {
                        String json = "";
                        if (response.body() != null) {
                            try {
                                json = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "HomeAfterLoginAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                json);
                        AppConfig.memberNo = response.body().getMemberNo();
                        ResourceUtils.setValue(context, "user_email", response.body().getEmail(), "string");

                        // Level 1 leaves the count untouched. Levels 2 and 3 show active days in
                        // the primary color. Any other level, including 0, writes active days into
                        // headerText1.
                        if (memberLevel == 1) {
                            // level 1 shows no count
                        } else if (memberLevel == 2) {
                            activeDaysNumText.setText(String.valueOf(response.body().getActiveDays()));
                            // Color.parseColor throws IllegalArgumentException if primaryColor is
                            // not a valid color string.
                            ViewStyler.applyColor(activeDaysNumText, Color.parseColor(AppConfig.primaryColor));
                        } else if (memberLevel == 3) {
                            activeDaysNumText.setText(String.valueOf(response.body().getActiveDays()));
                            ViewStyler.applyColor(activeDaysNumText, Color.parseColor(AppConfig.primaryColor));
                        } else {
                            headerText1.setText(String.valueOf(response.body().getActiveDays()));
                        }

                        for (int i = 0, size = response.body().getRecords().size(); i < size; i++) {
                            CourseRecordAdapter.RecordItem item = new CourseRecordAdapter.RecordItem(response.body().getRecords().get(i).getId());
                            item.setDate(response.body().getRecords().get(i).getDate());
                            item.setTeacherName(response.body().getRecords().get(i).getStudentName());
                            item.setLocation(response.body().getRecords().get(i).getLocation());
                            item.setStatus(response.body().getRecords().get(i).getStatus());
                            item.setCourseName(response.body().getRecords().get(i).getCourseName());
                            item.setOrderTime(response.body().getRecords().get(i).getTime());
                            cardItems.add(item);
                        }
                        // bannerPosition is set to the record count; three records give 3.
                        bannerPosition = cardItems.size();
                    } else {
                        String json = "";
                        if (response.body() != null) {
                            try {
                                json = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                json = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "HomeAfterLoginAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                json);
                    }
                    // Runs after both successful and failed replies. After a failure the adapter
                    // gets the new, empty list.
                    applyBookingTheme();
                    // Builds a per-theme drawable name; themeIndex 2 looks up "t2_nav_course".
                    // getIdentifier returns 0 when no such drawable exists.
                    int iconRes = getResources().getIdentifier(
                            "t" + AppConfig.themeIndex + "_nav_course", "drawable", getContext().getPackageName()
                    );
                    courseAdapter.setIconRes(iconRes);
                    courseAdapter.updateRecords(cardItems);

                    // A stored session id decides whether the booking card and list are shown at
                    // all.
                    String sessionId = ResourceUtils.getValue(getContext(), "sessionId", "string");
                    if (sessionId != null) {
                        emptyText.setVisibility(cardItems.isEmpty() ? View.GONE : View.VISIBLE);
                        courseList.setVisibility(cardItems.isEmpty() ? View.GONE : View.VISIBLE);
                        if (memberLevel == 1 || memberLevel == 2 || memberLevel == 3) {
                            // A single record without a date hides the status text with INVISIBLE,
                            // so its space in the layout is kept.
                            if (cardItems.size() == 1 && cardItems.get(0).getDate() == null) {
                                bookingStatusText.setVisibility(View.INVISIBLE);
                            } else {
                                bookingStatusText.setVisibility(View.VISIBLE);
                            }
                        }
                        bookingCardLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        courseList.setVisibility(View.GONE);
                        // Levels outside 0 to 3 leave the status and count visibility as they
                        // were.
                        if (memberLevel == 0 || memberLevel == 1 || memberLevel == 2 || memberLevel == 3) {
                            bookingStatusText.setVisibility(View.GONE);
                            bookingCountText.setVisibility(View.GONE);
                        }
                        bookingCardLayout.setVisibility(View.GONE);
                    }
                }

                // On failure only the log is written. cardItems and the views keep their previous
                // state.
                @Override
                public void onFailure(Call<SessionStore> call, Throwable t) {
                    ApiClient.logResponse("FragmentHome", "Response", "HomeAfterLoginAPI", "", "", t.getMessage());
                }
            });
        }
    }


    /**
     * Logs each token and sends it to sendTokenToFcm with a fresh timestamp, one call per token.
     * Items are turned into strings with toString() because the list is untyped. An empty list
     * only logs the count.
     */
    private void logRangerTokens(ArrayList tokens) {
        AppLog.debug("FragmentHome", "Ranger Token Num : " + tokens.size());
        if (tokens.size() > 0) {
            for (int i = 0; i < tokens.size(); i++) {
                AppLog.debug("FragmentHome", "[" + i + "] Ranger Token -> " + tokens.get(i).toString() +
                        "");
                sendTokenToFcm(tokens.get(i).toString(), currentTimestamp());
            }
        }
    }


    /**
     * Shows the loading overlay, then requests the wallet cards. The overlay is hidden in both
     * callbacks.
     */
    private void loadWalletCards() {
        if (getActivity() != null)
            ((MainActivity) getActivity()).showLoading();
        ApiClient.init();
        API_command apiService =
                ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "MyWalletWithPointTypeAPI");
        Call<CardResponse> call = apiService.PassCardInfo_v3(AppConfig.memberId, AppConfig.token);
        call.enqueue(new retrofit2.Callback<CardResponse>() {
            @Override
            public void onResponse(Call<CardResponse> call,
                                   Response<CardResponse> response) {
                ((MainActivity) getActivity()).hideLoading();
                if (response.isSuccessful()) {

                    if (response.errorBody() != null) {
                        String json = "";
                        try {
                            json = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "MyWalletWithPointTypeAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                json);
                        AppLog.debug("FragmentHome", json);
                    } else {
                        String json = "";
                        if (response.body() != null) {
                            try {
                                json = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "MyWalletWithPointTypeAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                json);

                        Gson gson = new Gson();
                        // The reply is cached under "passCardInfos" before it is applied. A null
                        // body is stored as Gson's "null" text and passed on as null.
                        PrefsUtil.putString(getContext(), "passCardInfos", gson.toJson(response.body()));
                        applyCardResponse(response.body());
                    }

                } else {
                    if (!response.isSuccessful()) {
                        String json = "";
                        if (response.errorBody() != null) {
                            try {
                                json = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "MyWalletWithPointTypeAPI",
                                response.raw().request().url().toString(),
                                String.valueOf(response.code()),
                                json);
                    }
                }

            }

            @Override
            public void onFailure(Call<CardResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "MyWalletWithPointTypeAPI",
                        "",
                        "",
                        t.getMessage());
                AppLog.debug("FragmentHome", "onFailure " + t.getMessage());
                ((MainActivity) getActivity()).hideLoading();
            }
        });
    }

    /**
     * Shows the success dialog for the current actionType and then broadcasts
     * ACTION_SET_TIME_CARD_INFO. Nothing happens when actionType is null or empty.
     */
    private void showSuccessMessage(CheckInResponse resp) {
        if (!TextUtils.isEmpty(actionType)) {
            String message = "";
            String date = "";
            // For entry, exit and checkin the text goes into the date slot and the message stays
            // empty. For entry_checkin it goes into the message and the date stays empty. Any
            // other non-empty type shows the dialog with both empty.
            if (actionType.equals("entry")) {
                date = getContext().getString(R.string.entry_success);
            } else if (actionType.equals("exit")) {
                date = getContext().getString(R.string.exit_success);
            } else if (actionType.equals("checkin")) {
                date = getContext().getString(R.string.checkin_success);
            } else if (actionType.equals("entry_checkin")) {
                message = getContext().getString(R.string.entry_success);
            }
            showDialog("SUCCESS", message, date);
            // The broadcast is sent for every non-empty actionType, including types the branches
            // above do not recognize.
            Intent broadcast = new Intent(ACTION_SET_TIME_CARD_INFO);
            getContext().sendBroadcast(broadcast);
        }
    }

    private LinearLayout adLayout;
    private ArrayList<String> extraTags;

    /**
     * Calls updateEntryTimer once, AppConfig.refreshDelay milliseconds from now.
     */
    private void scheduleRefresh() {
        // A Handler built with no arguments posts to the calling thread's Looper, so this must be
        // called from a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateEntryTimer();
            }
        }, AppConfig.refreshDelay);
    }

    /**
     * Sends one NFC/QR check-in, entry or exit to the server and maps the reply to dialogs. Types
     * 0 (check-in), 1 (entry), 2 (exit) and 11 (entry with check-in) are handled.
     */
    private void submitNfcCheckIn(int checkinType, String pnId, String curentTime, String passType)
    {
        boolean isHasNetWork = NetworkUtil.isConnected(getContext(), 0);
        // With no network the method returns before showing loading. No dialog is shown and the
        // booking id is kept.
        if (!isHasNetWork) return;

        // Loading is shown only when a host activity is attached.
        if(getActivity() != null )
            ((MainActivity) getActivity()).showLoading();

        String memberAccount = ResourceUtils.getValue(getContext(), "member_account", "string");
        String bookId = HomeFragment.bookingId;
        String randomKey = AppConfig.clientId;
        String actionName = "";

        // Extra tags are sent only for QR check-in (type 0), and only when a card number is set.
        extraTags = null;
        if (!TextUtils.isEmpty(extraCardNo) )
        {
            extraTags = new ArrayList<>();
            extraTags.add(extraCardNo);
            extraCardNo = "";
        }

        String startDatastr = "";
        // The formatted start date is used only in the -710013 message.
        String finalStartDate = ResourceUtils.getValue(getContext(), "passcard_startDate", "string");
        if (!TextUtils.isEmpty(finalStartDate)){
            startDatastr = formatDateSlash(finalStartDate);
        }


        if(checkinType == 0) {
            actionName = "NFC_CheckIn";
        }
        else if(checkinType == 1) {
            actionName = "NFC_In";
        }
        else if(checkinType == 2) {
            actionName = "NFC_Out";
        }
        else if(checkinType == 11) {
            actionName = "NFC_In_CheckIn";
        }

        // 取课程卡, code 等字串来设置以下参数
        if(passType.equals("course")){
            // A course pass takes the first item of courseList2 and its first course code, so both
            // lists must be non-empty. For other pass types these three fields keep whatever an
            // earlier call set, empty at first.
            cardNoText = HomeFragment.courseList2.get(0).getCardNo();
            cardTypeText = HomeFragment.courseList2.get(0).getCardType();
            courseCode = HomeFragment.courseList2.get(0).getCourseCodes().get(0);
        }

        deviceSn = TimeUtils.currentDateTimeString();

        ApiClient.logRequest("FragmentHome", actionName);
        ApiClient.init();

        API_command api_command = ApiClient.retrofit.create(API_command.class);

        Call<CheckInResponse> caller = null;
        // actionType is a field read later inside the callback, so a second check-in started
        // before this response arrives changes which branch the response takes.
        actionType = "";

        // An empty or missing tag list is sent as null rather than as an empty list.
        if(checkinType == 0) {
            if (extraTags == null || extraTags.size() == 0) {
                caller = api_command.QRCodeCheckIn( AppConfig.baseUrl,
                        new QrCheckInRequest(pnId, bookId, mode, null, randomKey));
            }
            else {
                caller = api_command.QRCodeCheckIn( AppConfig.baseUrl,
                        new QrCheckInRequest(pnId, bookId, mode, extraTags, randomKey));
            }
            actionType = "checkin";
        }
        else if(checkinType == 1) {
            // Types 1 and 11 send the same "entry" request and differ only in actionType, which
            // drives the entry-time and overdraft handling in the callback.
            caller = api_command.scanQRCodeInNOut( AppConfig.baseUrl,
                    new ScanRequest(randomKey, passType, curentTime, "entry", "app", "", "", pnId, "", "", memberAccount, cardNoText, cardTypeText, courseCode, deviceSn, true));
            actionType = "entry";
        }
        else if(checkinType == 2) {
            caller = api_command.scanQRCodeInNOut( AppConfig.baseUrl,
                    new ScanRequest(randomKey, passType, curentTime, "exit", "app", "", "", pnId, "", "", memberAccount, cardNoText, cardTypeText, courseCode, deviceSn, true));
            actionType = "exit";
        }
        else if(checkinType == 11) {
            caller = api_command.scanQRCodeInNOut( AppConfig.baseUrl,
                    new ScanRequest(randomKey, passType, curentTime, "entry", "app", "", "", pnId, "", "", memberAccount, cardNoText, cardTypeText, courseCode, deviceSn, true));
            actionType = "entry_checkin";
        }

        // Effectively final copies so the anonymous callback can read them.
        String finalActionName = actionName;
        String finalStartDatastr = startDatastr;
        // Retrofit on Android delivers these callbacks on the main thread, so the views and
        // dialogs below can be used directly.
        caller.enqueue(new Callback<CheckInResponse>() {

            private Callback2 callback = new Callback2() {

                @Override
                public void onComplete() { }

                @Override
                public void onResult(Object arg1, Object arg2) {
                    ActionData action = (ActionData) arg1;
                    TextView btn = (TextView) arg2;
                    ErrorDialog errorDialog = new ErrorDialog(getContext(), action, btn.getTag(R.id.tag_first), btn.getTag(R.id.tag_second));
                }
            };

            @Override
            public void onResponse(Call<CheckInResponse> call, Response<CheckInResponse> response) {

                // The booking id is cleared on any server response, success or error, so it goes
                // with one answered request. onFailure leaves it set for the next attempt.
                HomeFragment.bookingId = "";

                if (response.isSuccessful()) {
                    ((MainActivity) getActivity()).hideLoading();

                    if (response.errorBody() != null) {
                        String errorMsg = "";

                        try {
                            errorMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ApiClient.logResponse("FragmentHome","Response", finalActionName, response.raw().request().url().toString() , String.valueOf(response.code()) , errorMsg);
                        AppLog.info("FragmentHome", errorMsg);
                    } else if (response.errorBody() == null) {

                        // Card info
                        Intent intent = new Intent(ACTION_SET_TIME_CARD_INFO);
                        getContext().sendBroadcast(intent);
                        ApiClient.logResponse("FragmentHome","Response", finalActionName, response.raw().request().url().toString() , String.valueOf(response.code()) , "");

                        String date_time = "";

                        // Course passes store today's date as entry time on entry and an empty
                        // string on exit, which clears it.
                        if( !TextUtils.isEmpty(passType) && passType.equals("course") ) {
                            if (actionType.equals("entry")){
                                date_time = TimeUtils.currentDateTimeString();
                                ResourceUtils.setValue(getContext(), "CourseCard_entryTime", date_time, "string");
                            }else if (actionType.equals("exit")){
                                ResourceUtils.setValue(getContext(), "CourseCard_entryTime", date_time, "string");
                            }
                        }

                        // The success message runs 500 ms after this callback, once the card-info
                        // broadcasts have gone out.
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run()
                            {
                                showSuccessMessage(response.body());
                            }
                        }, 500);

                        // Card info
                        Intent intent2 = new Intent(ACTION_SET_TIME_CARD_INFO);
                        getContext().sendBroadcast(intent2);

                    }
                } else if (!response.isSuccessful()) {
                    Gson gson = new Gson();
                    String errorMsg = null;
                    if (response.errorBody() != null) {
                        try {
                            errorMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("FragmentHome","Response", finalActionName, response.raw().request().url().toString() , String.valueOf(response.code()) , "");
                    ((MainActivity) getActivity()).hideLoading();

                    // Only 400, 401 and 403 carry a code the app maps to a message; every other
                    // status goes to the branch below.
                    if (response.code() == 400 || response.code() == 401 || response.code() ==403) {
                        try {
                            // Gson returns null for a null body, so a 400/401/403 with no error
                            // body fails at getCode() and ends in the FAILED dialog, not in a
                            // mapped message.
                            ApiError apiError = gson.fromJson(errorMsg, ApiError.class);
                            final int code = apiError.getCode();
                            apiError.getMessage();

                            String title = "";
                            String message = "";

                            if (code == -710012)
                            {
                                title = getContext().getString(R.string.err_title_710012);
                                message = getContext().getString(R.string.err_msg_710012);
                            }
                            else if (code == -710013)
                            {
                                title = getContext().getString(R.string.err_title_710013);
                                message = String.format(getContext().getString(R.string.err_msg_710013), finalStartDatastr);
                            }
                            else if (code == -710014)
                            {
                                title = getContext().getString(R.string.err_title_710014);
                                message = getContext().getString(R.string.err_msg_710014);
                            }
                            else if (code == -710015)
                            {
                                title = getContext().getString(R.string.err_title_710015);
                                message = getContext().getString(R.string.err_msg_710015);
                            }
                            else if (code == -710016)
                            {
                                title = getContext().getString(R.string.err_title_710016);
                                message = getContext().getString(R.string.err_msg_710016);
                            }
                            else if (code == -710017)
                            {
                                title = getContext().getString(R.string.err_title_710017);
                                message = getContext().getString(R.string.err_msg_710017);
                            }
                            else if (code == -710018)
                            {
                                // 透支金额
                                String remainAmt = String.valueOf(Math.abs(Double.valueOf(ResourceUtils.getValue(getContext(), "passcard_remainAmt", "string"))));

                                if (actionType.equals("entry")) {    // 入场
                                    String exceptionMsg00 = getContext().getString(R.string.err_title_710018_entry);
                                    String exceptionMsg01 = getContext().getString(R.string.err_msg_710018_entry);

                                    showDialog("OVERDRAFT", exceptionMsg00, exceptionMsg01);

                                } else if (actionType.equals("exit")) {
                                    String exceptionMsg00 = getContext().getString(R.string.err_title_710018_exit);
                                    String exceptionMsg01 = getContext().getString(R.string.err_msg_710018_exit);

                                    showDialog("OVERDRAFT", exceptionMsg00, exceptionMsg01);

                                } else  {
                                    String exceptionMsg00 = getContext().getString(R.string.err_title_710018);
                                    String exceptionMsg01 = String.format(getContext().getString(R.string.err_msg_710018), remainAmt);

                                    showDialog("OVERDRAFT", exceptionMsg00, exceptionMsg01);
                                }

                                // The overdraft case shows its own dialog, so returning here skips
                                // the shared dialog after the chain.
                                return;
                            }
                            else if (code == -710019)
                            {
                                title = getContext().getString(R.string.err_title_710019);
                                message = getContext().getString(R.string.err_msg_710019);
                            }
                            else if (code == -710020)
                            {
                                // -710020 reuses the -710019 title and message.
                                title = getContext().getString(R.string.err_title_710019);
                                message = getContext().getString(R.string.err_msg_710019);
                            }
                            else if (code == -710021)
                            {
                                title = getContext().getString(R.string.err_title_default);
                                message = getContext().getString(R.string.err_msg_default);
                            }
                            else if (code == -710022)
                            {
                                title = getContext().getString(R.string.err_title_710022);
                                message = getContext().getString(R.string.err_msg_710022);
                            }
                            else if (code == -710023)
                            {
                                title = getContext().getString(R.string.err_title_default);
                                message = getContext().getString(R.string.err_msg_default);
                            }
                            else if (code == -710026)
                            {
                                title = getContext().getString(R.string.err_title_710026);
                                message = getContext().getString(R.string.err_msg_710026);
                            }
                            else if (code == -710027)
                            {
                                title = getContext().getString(R.string.err_title_710027);
                                message = getContext().getString(R.string.err_msg_710027);
                            }
                            else if (code == -710028)
                            {
                                title = getContext().getString(R.string.err_title_710028);
                                message = getContext().getString(R.string.err_msg_710028);
                            }
                            else if (code == -710029)
                            {
                                title = getContext().getString(R.string.err_title_710029);
                                message = getContext().getString(R.string.err_msg_710029);
                            }
                            else if (code == -710030)
                            {
                                title = getContext().getString(R.string.err_title_710030);
                                message = getContext().getString(R.string.err_msg_710030);
                            }
                            else if (code == -710999)
                            {
                                title = getContext().getString(R.string.err_title_default);
                                message = getContext().getString(R.string.err_msg_default);
                            }
                            else if (code == -720001)
                            {
                                title = getContext().getString(R.string.err_title_720001);
                                message = getContext().getString(R.string.err_msg_720001);
                            }
                            else if (code == -720002)
                            {
                                title = getContext().getString(R.string.err_title_720002);
                                message = getContext().getString(R.string.err_msg_720002);
                            }
                            else if (code == -720003)
                            {
                                title = getContext().getString(R.string.err_title_720003);
                                message = getContext().getString(R.string.err_msg_720003);
                            }
                            else if (code == -720004)
                            {
                                title = getContext().getString(R.string.err_title_720004);
                                message = getContext().getString(R.string.err_msg_720004);
                            }
                            else
                            {
                                title = getContext().getString(R.string.err_title_default);
                                message = getContext().getString(R.string.err_msg_default);
                            }

                            showDialog("SUCCESS", title, message);
                        } catch (Exception e) {
                            showDialog("FAILED", getString(R.string.custom_dialog_exception_title), getString(R.string.custom_dialog_exception_context));
                        }

                    } else {

                        // 透支金额
                        String passcard_Type = ResourceUtils.getValue(getContext(), "passcard_type", "string");
                        // -1.0 marks "no amount": the overdraft dialog below needs a 500, a "time"
                        // pass and a stored amount other than exactly -1.0. For a "time" pass the
                        // stored string must parse as a double, e.g. "-80.5" gives "80.5".
                        String passcard_remainAmt = String.valueOf(Math.abs(-1.0));
                        double remainAmt = -1.0;

                        if ("time".equals(passcard_Type)) {
                            remainAmt = Double.valueOf(ResourceUtils.getValue(getContext(), "passcard_remainAmt", "string"));
                            passcard_remainAmt = String.valueOf(Math.abs(remainAmt));
                        }

                        // Type 11 sets actionType "entry_checkin", which matches neither "entry"
                        // nor "exit". It therefore gets the generic overdraft text with the
                        // remaining amount filled in.
                        if (response.code() == 500 && "time".equals(passcard_Type) && remainAmt != -1.0)
                        {
                            String title = "";
                            String message = "";

                            if (actionType.equals("entry")) {    // 入场

                                title = getContext().getString(R.string.err_title_710018_entry);
                                message = getContext().getString(R.string.err_msg_710018_entry);

                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(title).append("\n").append(message);
                                message = stringBuilder.toString();
                                // Title and message go in the body on two lines, and the dialog
                                // title is left empty.
                                showDialog("OVERDRAFT", "", message);

                            } else if (actionType.equals("exit")) {
                                title = getContext().getString(R.string.err_title_710018_exit);
                                message = getContext().getString(R.string.err_msg_710018_exit);

                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(title).append("\n").append(message);
                                message = stringBuilder.toString();
                                showDialog("OVERDRAFT", "", message);

                            } else  {
                                title = getContext().getString(R.string.err_title_710018);
                                message = getContext().getString(R.string.err_msg_710018);

                                // The remaining amount fills the placeholder of the generic
                                // overdraft message.
                                message = String.format(message, passcard_remainAmt);

                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(title).append("\n").append(message);
                                message = stringBuilder.toString();
                                showDialog("OVERDRAFT", "", message);
                            }
                        }
                        else {
                            // Mode 1 is the generic error dialog; onFailure uses mode 2 for
                            // timeouts.
                            new ErrorDialog2(getContext(), callback,false,false, null, 1);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckInResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome","Response", finalActionName, "" , "" , t.getMessage());

                AppLog.info("FragmentHome","onFailure " + t.getMessage());
                // A socket timeout gets its own dialog mode (2); every other transport failure
                // uses mode 1.
                if(t instanceof SocketTimeoutException) {
                    new ErrorDialog2(getContext(), callback,false,false, null, 2);
                }
                else {
                    new ErrorDialog2(getContext(), callback,false,false, null, 1);
                }

                ((MainActivity) getActivity()).hideLoading();
            }
        });
    }

    /**
     * Reports the current push token. Nothing is sent unless AppConfig.pnIdUrl is set, yet the
     * request goes to AppConfig.baseUrl.
     */
    private void updatePnId() {

        String pnId = FcmTokenManager.getInstance().getToken();

        if (TextUtils.isEmpty(AppConfig.pnIdUrl)) {
            return;
        }

        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "updatePnId");

        // The outcome is only logged; no dialog is shown and nothing is retried.
        api_command.UserInfoPnId(AppConfig.baseUrl, new PnIdRequest(pnId)).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();

                    if (response.errorBody() != null) {
                        String errorMsg = "";

                        try {
                            errorMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "updatePnId", response.raw().request().url().toString(), String.valueOf(response.code()), errorMsg);
                        AppLog.warn("FragmentHome", errorMsg);

                    } else if (response.body() != null) {
                        String logMsg = "";
                        if (response.body() != null) {
                            try {
                                logMsg = gson.toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "updatePnId", response.raw().request().url().toString(), String.valueOf(response.code()), logMsg);
                        AppLog.info("FragmentHome", "Update PnId Success !! ");

                    } else {
                        AppLog.warn("FragmentHome", "response.body() == null");

                    }

                } else if (!response.isSuccessful()) {
                    String errorMsg = "";

                    if (response.errorBody() != null) {
                        try {
                            errorMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("FragmentHome", "Response", "updatePnId", response.raw().request().url().toString(), String.valueOf(response.code()), errorMsg);
                    AppLog.info("FragmentHome", "onFailure code = " + response.code());

                } else {
                    AppLog.warn("FragmentHome", response.body().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "updatePnId", "", "", t.getMessage());
                AppLog.info("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    /**
     * Receives the brand's theme settings: the whole theme is kept under THEME_DATA, and each of
     * its plain values under "THEME_" and its name (THEME_themeId picks the Home layout).
     */
    public static void loadThemeInfo(Context context, Runnable then) {
        ApiClient.init();
        ApiClient.logRequest("FragmentHome", "ThemeInfoAPI");
        ApiClient.retrofit.create(API_command.class).getThemeInfo(AppConfig.companyId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ApiClient.logResponse("FragmentHome", "Response", "ThemeInfoAPI", response.raw().request().url().toString(), String.valueOf(response.code()), String.valueOf(response.body()));
                if (response.isSuccessful() && response.body() != null) {
                    PrefsUtil.putString(context, "THEME_DATA", response.body().toString());
                    for (Map.Entry<String, JsonElement> entry : response.body().entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) {
                            ResourceUtils.setValue(context, "THEME_" + entry.getKey(), entry.getValue().getAsString(), "string");
                        }
                    }
                }
                if (then != null) then.run();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "ThemeInfoAPI", "", "", t.getMessage());
                if (then != null) then.run();
            }
        });
    }

    /**
     * Applies the stored theme's ad settings. When the stored theme parses to null, the ad area
     * keeps its current look.
     */
    private void applyThemeAds(){
        Gson gson = new Gson();
        Type type = new TypeToken<ThemeInfoResponse>(){}.getType();
        ThemeInfoResponse responseThemeInfo = gson.fromJson(PrefsUtil.getString(getContext(), "THEME_DATA"), type);

        if(responseThemeInfo != null) {
            String adTitle = responseThemeInfo.getAdSetting().getADTitle();
            String adFrameColor = responseThemeInfo.getAdSetting().getADFrameColor();
            int adPosition = responseThemeInfo.getAdSetting().getADPosition();
            int adFrameStyle = responseThemeInfo.getAdSetting().getADFrameStyle();
            String adBtnBackgroundColor = responseThemeInfo.getAdSetting().getADBtnBackgroundColor();
            String adBtnTitleColor = responseThemeInfo.getAdSetting().getADBtnTitleColor();


            // The ad title is changed only in theme mode 2. Once hidden here, it is not made
            // visible again by this method.
            if(AppConfig.themeMode == 2) {
                if(TextUtils.isEmpty(adTitle)) {
                    adTitleView.setVisibility(View.GONE);
                } else {
                    adTitleView.setText(adTitle);
                    adTitleView.setTextColor(Color.WHITE);
                }
            }

            // The frame style is applied in every theme mode.
            adFrameView.setStyle(adFrameStyle, adFrameColor, adPosition, adBtnBackgroundColor, adBtnTitleColor);
        }
    }

    private RecyclerView bannerList2;
    private RecyclerView bannerHolder;
    private TextView emptyText;

    /**
     * Retrofit on Android delivers these callbacks on the main thread, so the views can be updated
     * directly inside onResponse.
     */
    private void loadBanner() {
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "BannerPictureAPI");
        Call<BannerPictureResponse> call = apiService.BannerPicture(AppConfig.apiKey);
        call.enqueue(new retrofit2.Callback<BannerPictureResponse>() {
            @Override
            public void onResponse(Call<BannerPictureResponse> call, Response<BannerPictureResponse> response) {
                String responseData = "";
                String responseCode = "";
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            responseData = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                                response.raw().request().url().toString(), responseCode, responseData);
                        AppLog.info("FragmentHome", responseData);
                    } else if (response.errorBody() == null) {
                        if (response.body()!=null) {
                            try {
                                responseData = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                                response.raw().request().url().toString(), responseCode, responseData);

                        // The theme is applied before the items reach the adapters, so the first
                        // binding already uses the stored position, frame style and dot style.
                        applyBannerTheme();
                        ArrayList<BannerItem> list = new ArrayList<>();
                        // Expects a non-null body and slideshow list here. Each slide's photo
                        // supplies the image URL and the title used as the description.
                        for (BannerPictureResponse.SlideshowBean s : response.body().getSlideshow()) {
                            BannerItem item = new BannerItem();
                            item.setImageUrl(s.getPhoto().getImageUrl());
                            item.setDescription(s.getPhoto().getTitle());
                            item.setLinkUrl(s.getLinkURL());
                            list.add(item);
                        }
                        // The dot count always equals the slide count. An empty list hides both
                        // the banner list and the dot holder instead of showing an empty strip.
                        bannerStepAdapter.setCount(list.size());
                        bannerList.setVisibility(list.isEmpty()? View.GONE : View.VISIBLE);
                        bannerHolder.setVisibility(list.isEmpty()? View.GONE : View.VISIBLE);
                        bannerAdapter.setItems(list);
                        // The server interval is in seconds and the adapter takes milliseconds, so
                        // a value of 5 becomes 5000.
                        bannerAdapter.setInterval(response.body().getInterval()*1000);
                    }
                } else {
                    if (!response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                responseData = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                responseData = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                                response.raw().request().url().toString(), responseCode, responseData);
                    }
                }
            }

            @Override
            public void onFailure(Call<BannerPictureResponse> call, Throwable t) {
                // A network failure is only logged. The banner keeps whatever it showed before.
                ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI", "", "", t.getMessage());
                AppLog.info("FragmentHome", "onFailure " + t.getMessage());
            }

        });
    }

    /**
     * Reads the theme JSON saved under "THEME_DATA". Gson returns null for a missing or empty
     * string, which leads to the default placement in the else branch.
     */
    private void applyBannerTheme() {
        String json = PrefsUtil.getString(getContext(), "THEME_DATA");
        Type type = new TypeToken<ThemeInfoResponse>() {}.getType();
        ThemeInfoResponse theme = new Gson().fromJson(json, type);
        if (theme != null) {
            String bannerTitle = theme.getBannerTheme().getBannerTitle();
            int bannerPosition = theme.getBannerTheme().getBannerPosition();
            String bannerFrameColor = theme.getBannerTheme().getBannerFrameColor();
            int bannerFrameStyle = theme.getBannerTheme().getBannerFrameStyle();
            int bannerDotStyle = theme.getBannerTheme().getBannerDotStyle();
            // The banner title is only set for theme style 2. An empty title hides the view; other
            // styles leave the title as laid out.
            if (AppConfig.themeStyle == 2) {
                if (TextUtils.isEmpty(bannerTitle)) {
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setText(bannerTitle);
                    titleText.setTextColor(Color.WHITE);
                }
            }
            // 更新ConstraintLayout的对齐方式，同时考虑水平和垂直方向
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bannerHolder.getLayoutParams();

            // 根据bannerDotStyle设置不同的占比
            if (bannerDotStyle == 1) {
                // ConstraintLayout biases run from 0 (start/top) to 1 (end/bottom). Dot style 1
                // keeps the dots near the bottom, centred or nudged slightly left or right.
                switch (bannerPosition) {
                    case 0:
                        // 底部对齐-居中
                        params.horizontalBias = 0.5f; // 中心
                        params.verticalBias = 0.98f; // 底部
                        break;
                    case 1:
                        // 底部对齐-居中
                        params.horizontalBias = 0.5f; // 中心
                        params.verticalBias = 0.92f; // 底部
                        break;
                    case 2:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.4f; // 偏左
                        params.verticalBias = 0.95f; // 底部
                        break;
                    case 3:
                        // 底部对齐-向右侧偏移
                        params.horizontalBias = 0.6f; // 偏右
                        params.verticalBias = 0.95f; // 底部
                        break;
                    default:
                        // 默认底部对齐-居中
                        params.horizontalBias = 0.5f;
                        params.verticalBias = 0.98f; // 底部
                        break;
                }
            } else if (bannerDotStyle == 2) {
                // Dot style 2 keeps the dots near the bottom and close to the left edge. Only the
                // default case centres them.
                switch (bannerPosition) {
                    case 0:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.04f; // 偏左
                        params.verticalBias = 0.98f; // 底部
                        break;
                    case 1:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.12f; // 偏左
                        params.verticalBias = 0.92f; // 底部
                        break;
                    case 2:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.04f; // 偏左
                        params.verticalBias = 0.95f; // 底部
                        break;
                    case 3:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.12f; // 偏左
                        params.verticalBias = 0.95f; // 底部
                        break;
                    default:
                        // 默认底部对齐-居中
                        params.horizontalBias = 0.5f;
                        params.verticalBias = 0.98f; // 底部
                        break;
                }
            } else if (bannerDotStyle == 3) {
                // Dot style 3 moves the dots near the top. Only the default case puts them near
                // the bottom.
                switch (bannerPosition) {
                    case 0:
                        // 顶部对齐-居中
                        params.horizontalBias = 0.5f; // 居中
                        params.verticalBias = 0.06f; // 顶部
                        break;
                    case 1:
                        // 顶部对齐-居中
                        params.horizontalBias = 0.5f; // 居中
                        params.verticalBias = 0.03f; // 顶部
                        break;
                    case 2:
                        // 顶部对齐-向左偏移
                        params.horizontalBias = 0.4f; // 偏左
                        params.verticalBias = 0.04f; // 顶部
                        break;
                    case 3:
                        // 顶部对齐-向右侧偏移
                        params.horizontalBias = 0.6f; // 偏右
                        params.verticalBias = 0.04f; // 顶部
                        break;
                    default:
                        // 默认底部对齐-居中
                        params.horizontalBias = 0.5f;
                        params.verticalBias = 0.94f; // 底部
                        break;
                }
            } else {
                switch (bannerPosition) {
                    case 0:
                        // 底部对齐-居中
                        params.horizontalBias = 0.5f; // 居中
                        params.verticalBias = 1.38f; // 底部
                        break;
                    case 1:
                        // 底部对齐-居中
                        params.horizontalBias = 0.5f; // 居中
                        params.verticalBias = 1.12f; // 底部
                        break;
                    case 2:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.4f; // 偏左
                        params.verticalBias = 1.45f; // 底部
                        break;
                    case 3:
                        // 底部对齐-向右侧偏移
                        params.horizontalBias = 0.6f; // 偏右
                        params.verticalBias = 1.45f; // 底部
                        break;
                    default:
                        // 默认底部对齐-居中
                        params.horizontalBias = 0.5f;
                        params.verticalBias = 1.28f; // 底部
                        break;
                }
            }

            // Setting the params back requests a new layout. Changing the bias fields alone would
            // not move the holder.
            bannerHolder.setLayoutParams(params);

            // The adapters receive the stored position, frame style, frame colour and dot style.
            // The dot adapter also receives the global theme style.
            bannerAdapter.applyTheme(bannerPosition, bannerFrameStyle, bannerFrameColor);
            bannerStepAdapter.applyTheme(AppConfig.themeStyle, bannerDotStyle);
        } else {
            // 更新ConstraintLayout的对齐方式，同时考虑水平和垂直方向
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bannerHolder.getLayoutParams();

            // 底部对齐-居中
            params.horizontalBias = 0.5f; // 中心
            params.verticalBias = 1.38f; // 底部

            bannerHolder.setLayoutParams(params);
        }
    }


    /**
     * Returns without showing the loading indicator when there is no connection. Once the
     * indicator is shown, every response path and the failure path must hide it again.
     */
    private void loadBookingOrder() {
        // 首先检查网络连接
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            return;
        }
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoading();
        }

        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "BookingOrderInfoAPI");
        // bookingId is static and must be set before this call. It is sent as it stands, even when
        // it is empty.
        Call<BookingOrderInfoResponse> call = apiService.BookingOrderInfo(AppConfig.apiKey, bookingId);
        call.enqueue(new retrofit2.Callback<BookingOrderInfoResponse>() {
            @Override
            public void onResponse(Call<BookingOrderInfoResponse> call, Response<BookingOrderInfoResponse> response) {
                String responseData = "";
                String responseCode = "";

                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            responseData = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BookingOrderInfoAPI",
                                response.raw().request().url().toString(), responseCode, responseData);
                        AppLog.info("FragmentHome", responseData);
                    } else if (response.errorBody() == null) {
                        if (response.body()!=null) {
                            try {
                                responseData = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BookingOrderInfoAPI",
                                response.raw().request().url().toString(), responseCode, responseData);
                        AppLog.info("FragmentHome", response.body().toString());

                        // Takes the card number of the first booking item only, so the response
                        // must carry at least one booking item. It is stored in the static field
                        // before the check-in call below runs.
                        extraCardNo = response.body().getMembers().get(0).getCardNo();
                        submitNfcCheckIn(0, accountNo, "", "");

                    }
                } else {
                     if (!response.isSuccessful()) {
                         if (response.errorBody() != null) {
                             try {
                                 responseData = response.errorBody().string();
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                         }
                         responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BookingOrderInfoAPI",
                               response.raw().request().url().toString(), responseCode, responseData);
                        // For 400, 401 and 403 the server's error text goes to the dialog. Every
                        // other code gets the generic dialog with no message.
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            ErrorDialog2 dialog = new ErrorDialog2(getContext(), actionCallback, true, response.isSuccessful(), responseData, 0);
                        } else {
                            ErrorDialog2 dialog = new ErrorDialog2(getContext(), actionCallback, false, false, null, 0);
                        }
                     }
                }
                // Sits after both branches so the loading indicator is hidden on every response
                // outcome, whether it succeeded or failed.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<BookingOrderInfoResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "BookingOrderInfoAPI", "", "", t.getMessage());
                // Any transport failure shows the generic dialog with no server message.
                ErrorDialog2 dialog = new ErrorDialog2(getContext(), actionCallback, false, false, null, 0);
                AppLog.info("FragmentHome","onFailure " + t.getMessage());

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideLoading();
                    }
            }

        });
    }

    /**
     * Reads the same stored theme as applyBannerTheme. It styles the booking header, status and
     * count texts, and the course list adapter.
     */
    private void applyBookingTheme() {
        String json = PrefsUtil.getString(getContext(), "THEME_DATA");
        Type type = new TypeToken<ThemeInfoResponse>() {}.getType();
        ThemeInfoResponse theme = new Gson().fromJson(json, type);
        if (theme != null) {
            String bookingTitle = theme.getBookingTheme().getBookingTitle();
            int bookingStyle = theme.getBookingTheme().getBookingStyle();
            int bookingBoxShadow = theme.getBookingTheme().getBookingBoxShadow();
            int bookingFrameStyle = theme.getBookingTheme().getBookingFrameStyle();
            int bookingCoachStyle = theme.getBookingTheme().getBookingCoachStyle();
            boolean isCustomColorUse = theme.getBookingTheme().getIsCustomColorUse();

            if (AppConfig.themeStyle == 2) {
                if (TextUtils.isEmpty(bookingTitle)) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setText(bookingTitle);
                    emptyText.setTextColor(Color.WHITE);
                }
            } else {
                // Booking styles other than 1, 2 and 3 get the recent-order header in white.
                if (bookingStyle != 1 && bookingStyle != 2 && bookingStyle != 3) {
                    emptyText.setTextColor(getContext().getResources().getColor(R.color.color_FFFFFFFF));
                    emptyText.setText(getContext().getResources().getString(R.string.multiui_recent_order));
                } else if (bookingStyle == 1) {
                    emptyText.setText(getContext().getResources().getString(R.string.multiui_recent_order));
                    // The text alpha is (int)(255 * 0.87) = 221. For styles 2 and 3 below, 0.56
                    // gives (int)142.8 = 142.
                    emptyText.setTextColor(ColorUtils.setAlphaComponent(getContext().getResources().getColor(R.color.color_FF000000), (int)(255 * 0.87f)));
                } else if (bookingStyle == 2 || bookingStyle == 3) {
                    emptyText.setText(getContext().getResources().getString(R.string.multiui_recent_order));
                    emptyText.setTextColor(ColorUtils.setAlphaComponent(getContext().getResources().getColor(R.color.color_FF000000), (int)(255 * 0.56f)));
                    emptyText.setTextColor(getContext().getResources().getColor(R.color.color_FFFFFFFF));
                }
            }


            if (bookingStyle == 1 | bookingStyle == 2) {
                // Styles 1 and 2 get a transparent card. Style 3 gets the dark rounded shadow
                // background; other styles keep the current background.
                bookingCardLayout.setBackgroundResource(R.color.color_transparent);
            } else if (bookingStyle == 3) {
                bookingCardLayout.setBackgroundResource(R.drawable.background_item_round_shadow_dark);
            }

            // This reads the bannerPosition field, not the theme value read in applyBannerTheme. A
            // positive value shows the status text and keeps the count's space with INVISIBLE.
            // Booking style 0 then hides the status text again.
            if (bannerPosition > 0) {
                if (bookingStyle == 0 || bookingStyle == 1 || bookingStyle == 2 || bookingStyle == 3) {
                    if (AppConfig.themeStyle == 0 || AppConfig.themeStyle == 1 || AppConfig.themeStyle == 2 || AppConfig.themeStyle == 3) {
                        bookingStatusText.setVisibility(View.VISIBLE);
                        bookingCountText.setVisibility(View.INVISIBLE);
                    }

                    if (AppConfig.themeStyle == 1) {
                        // Color.parseColor throws on a malformed string, so the configured colours
                        // must be valid "#RRGGBB" or "#AARRGGBB" values before any theme is
                        // applied.
                        bookingStatusText.setTextColor(Color.parseColor(AppConfig.primaryColor));
                    } else if (AppConfig.themeStyle == 2) {
                        bookingStatusText.setTextColor(Color.parseColor(AppConfig.secondaryColor));
                    } else if (AppConfig.themeStyle == 3) {
                        bookingStatusText.setTextColor(Color.parseColor(AppConfig.accentColor));
                    }
                }
                if (bookingStyle == 0) {
                    bookingStatusText.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a banner position, only booking style 1 shows the count, tinted with the
                // primary colour. Every other style hides both texts.
                if (bookingStyle == 1) {
                    bookingStatusText.setVisibility(View.INVISIBLE);
                    bookingCountText.setVisibility(View.VISIBLE);
                    bookingCountText.setTextColor(Color.parseColor(AppConfig.primaryColor));
                } else if (bookingStyle == 0 || bookingStyle == 2 || bookingStyle == 3) {
                    bookingStatusText.setVisibility(View.INVISIBLE);
                    bookingCountText.setVisibility(View.INVISIBLE);

                }
            }

            //course背景、框框、string、外觀
            int bg;
            int frame;
            int text;
            int emptyViewColor;
            int itemVisibility;
            float cornerRadius = 0f;
            float elevation = 0f;
            // With custom colours off, the frame and text both use the primary colour at alpha
            // 128, and list items stay hidden.
            if (isCustomColorUse) {
                if (bookingStyle == 1){
                    // The background passes the primary colour and black at alpha 102 (255 * 0.4)
                    // to blend with a ratio of 0.5. The empty view reuses the same colour.
                    bg = ColorUtils.blendARGB(Color.parseColor(AppConfig.primaryColor), ColorUtils.setAlphaComponent(getContext().getResources().getColor(R.color.color_FF000000), (int)(255 * 0.4f)), 0.5f);
                    // The frame uses the primary colour at alpha 127, since (int)(255 * 0.5)
                    // truncates 127.5. The non-custom branch below uses a fixed 128.
                    frame = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.primaryColor), (int)(255 * 0.5f));
                    emptyViewColor = bg;
                    text = getContext().getResources().getColor(R.color.color_FFFFFFFF);
                    itemVisibility = View.GONE;
                } else if (bookingStyle == 2 || bookingStyle == 3) {
                    bg = ColorUtils.blendARGB(Color.parseColor(AppConfig.primaryColor), ColorUtils.setAlphaComponent(getContext().getResources().getColor(R.color.color_FF000000), (int)(255 * 0.4f)), 0.5f);
                    frame = Color.parseColor(AppConfig.primaryColor);
                    emptyViewColor = bg;
                    text = getContext().getResources().getColor(R.color.color_FFFFFFFF);
                    itemVisibility = View.GONE;
                } else {  // 其他 預設
                    bg = getContext().getResources().getColor(R.color.color_layout_background);
                    frame = getContext().getResources().getColor(R.color.color_layout_background);
                    emptyViewColor = bg;
                    text = getContext().getResources().getColor(R.color.color_layout_background);
                    itemVisibility = View.VISIBLE;
                }
            } else{
                bg = getContext().getResources().getColor(R.color.color_layout_background);
                frame = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.primaryColor), 128);
                emptyViewColor = bg;
                text = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.primaryColor), 128);
                itemVisibility = View.GONE;
            }


            // Frame styles 0 to 2 map to corner radii 0, 30 and 70. Any other value keeps the
            // initial 0.
            switch (bookingFrameStyle) {
                case 0:
                    cornerRadius = 0f;
                    break;
                case 1:
                    cornerRadius = 30f;
                    break;
                case 2:
                    cornerRadius = 70f;
                    break;
            }

            // Coach styles 0 to 3 map to elevations 0, 30, 70 and 200. Any other value keeps the
            // initial 0.
            switch (bookingCoachStyle) {
                case 0:
                    elevation = 0f;
                    break;
                case 1:
                    elevation = 30f;
                    break;
                case 2:
                    elevation = 70f;
                    break;
                case 3:
                    elevation = 200f;
                    break;
            }

            courseAdapter.setStyle(bookingStyle, cornerRadius, bg, emptyViewColor, 0, elevation, frame, text, itemVisibility, bookingBoxShadow, isCustomColorUse);
        } else {
            // Only this branch creates the adapter. When a theme is stored, courseAdapter must
            // already exist, because that branch only restyles it. An item with no order id opens
            // the MY tab at position 1; otherwise its booking record is shown.
            courseAdapter = new CourseRecordAdapter(new ArrayList<>()) {
                @Override
                public void onItemClick(CourseRecordAdapter.RecordItem item) {
                    if (TextUtils.isEmpty(item.getOrderId())) {
                        ((MainActivity) getActivity()).selectTabAndScroll(MainActivity.TabType.MY, 1);
                    } else {
                       ((MainActivity) getActivity()).showBookingRecord(item.getOrderId());
                    }
                }
            };
            bookingStatusText.setVisibility(View.INVISIBLE);
            bookingCountText.setVisibility(View.INVISIBLE);
        }

        // Attached in both branches, so the list always ends up with the current adapter.
        courseList.setAdapter(courseAdapter);
    }

    private void loadAccountStatus(String COOKIE_ACCOUNT_ID, String COOKIE_USER_ID) {
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "getAccountStatus_API");

        Call<AccountStatusResponse> call = apiService.getAccountStatus(COOKIE_ACCOUNT_ID, COOKIE_USER_ID);

        call.enqueue(new retrofit2.Callback<AccountStatusResponse>() {
            @Override
            public void onResponse(Call<AccountStatusResponse> call, Response<AccountStatusResponse> response) {
                String responseData = "";
                String responseCode = "";

                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            responseData = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                response.raw().request().url().toString(), responseCode, responseData);
                        AppLog.info("FragmentHome", responseData);

                    } else {
                        if (response.body() != null) {
                            try {
                                responseData = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                response.raw().request().url().toString(), responseCode, responseData);

                        showAccountDialogIfNeeded(response.body());
                    }
                } else {
                    if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                responseData = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                response.raw().request().url().toString(), responseCode, responseData);

                        String mag = "";
                        // For 400, 401 and 403 the account counts as a new member ("新會員"). Any
                        // code only produces a warning log, with no dialog.
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            mag = "新會員";
                        } else {
                            mag = "onFailure code = " + response.code();
                        }
                        AppLog.warn("FragmentHome", mag);
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountStatusResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API", "", "", t.getMessage());
                // Transport failures are only logged; no dialog or retry follows.
                AppLog.warn("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    private LinearLayout bottomBarLeft;
    private LinearLayout bottomBarFull;
    private LinearLayout bottomBarCenter;
    private LinearLayout bottomBarAlt;
    /**
     * Copied from the theme on each load. With 0, more than eight buttons are paged; any other
     * value always shows the single list.
     */
    private int ctrlStyle = 0;

    /**
     * Rebuilds the custom buttons from the stored THEME_DATA JSON. It picks a layout manager from
     * the button count and chooses between a ViewPager of eight-button grids and the single
     * RecyclerView list.
     */
    private void loadCustomButtons() {
        final GridView[] msgGv = new GridView[1];
        final RecyclerView.LayoutManager[] mLayoutManager = {null};
        Gson gson = new Gson();
        ThemeInfoResponse themeData = gson.fromJson(PrefsUtil.getString(getContext(), "THEME_DATA"), new TypeToken<ThemeInfoResponse>() {}.getType());
        // Nothing is changed when parsing yields null: customButtons, ctrlStyle and all views keep
        // their state from the previous call.
        if (themeData == null)
            return;
        int btnStyle = themeData.getData().getCustomBtnStyle();
        ctrlStyle = themeData.getData().getCustomBtnCtrlStyle();
        int shadowStyle = themeData.getData().getCustomBtnShadowStyle();
        // A fresh list is built on every call. Each bean is copied field by field, so the adapters
        // receive new btnBean objects rather than those in the parsed response.
        customButtons = new ArrayList<>();
        for (int i = 0; i < themeData.getData().getcustomBtns().size(); i++) {
            ThemeInfoResponse.customBtnBean.btnBean btnBean = new ThemeInfoResponse.customBtnBean.btnBean();
            btnBean.setBtnId(themeData.getData().getcustomBtns().get(i).getBtnId());
            btnBean.setbBtnColor(themeData.getData().getcustomBtns().get(i).getBtnColor());
            btnBean.setBackgroundColor(themeData.getData().getcustomBtns().get(i).getBackgroundColor());
            btnBean.setBtnFunc(themeData.getData().getcustomBtns().get(i).getBtnFunc());
            btnBean.setBtnName(themeData.getData().getcustomBtns().get(i).getBtnName());
            btnBean.setBtnInfo(themeData.getData().getcustomBtns().get(i).getBtnInfo());
            btnBean.setBtnFrameColor(themeData.getData().getcustomBtns().get(i).getBtnFrameColor());
            customButtons.add(btnBean);
        }

        // The layout depends only on the button count: 7 and 5 use a flexbox, 6 uses three
        // columns, 1–4 use one column per button, 0 uses one column and 8 or more use four
        // columns.
        if (customButtons.size() == 7) {
            mLayoutManager[0] = new FlexboxLayoutManager(this.bannerList2.getContext());
            ((FlexboxLayoutManager)mLayoutManager[0]).setFlexDirection(0);
            ((FlexboxLayoutManager)mLayoutManager[0]).setJustifyContent(2);
            ((FlexboxLayoutManager)mLayoutManager[0]).setAlignItems(2);
        } else if (customButtons.size() == 6) {
            // Six buttons fill two rows of three.
            mLayoutManager[0] = new GridLayoutManager(this.context, 3);
        } else if (customButtons.size() == 5) {
            ViewGroup.MarginLayoutParams rootLayoutParam;
            // This replaces the list's layout params outright with MATCH_PARENT width. The margins
            // are in pixels. No other branch resets them, so they stay in place if a later load
            // has a different count.
            rootLayoutParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            rootLayoutParam.setMargins(145, 10, 145, 10);
            this.bannerList2.setLayoutParams(rootLayoutParam);
            mLayoutManager[0] = new FlexboxLayoutManager(this.bannerList2.getContext());
            ((FlexboxLayoutManager)mLayoutManager[0]).setFlexDirection(0);
            ((FlexboxLayoutManager)mLayoutManager[0]).setJustifyContent(2);
            ((FlexboxLayoutManager)mLayoutManager[0]).setAlignItems(2);
        } else {
            if (customButtons.size() > 0 && customButtons.size() <= 4) {
                mLayoutManager[0] = new GridLayoutManager(this.context, customButtons.size());
            } else if (customButtons.size() == 0) {
                // GridLayoutManager rejects a span count below 1, so an empty button list still
                // needs one column.
                mLayoutManager[0] = new GridLayoutManager(this.context, 1);
            } else {
                mLayoutManager[0] = new GridLayoutManager(this.context, 4);
            }
        }

        // The list gets its manager even when the paged view will be shown instead.
        this.bannerList2.setLayoutManager(mLayoutManager[0]);

        // The style is set before the data, so the list renders with the new style.
        customButtonAdapter.setStyle(btnStyle, ctrlStyle, shadowStyle);
        customButtonAdapter.setData(customButtons);

        if (ctrlStyle == 0) {
            // Eight buttons per page
            pageCount = (customButtons.size() - 1) / 8 + 1;
            gridViews = new ArrayList<>();
            // Paging starts at nine buttons. Eight or fewer always use the single list.
            if (pageCount > 1) {
                this.courseRecycler.setVisibility(View.VISIBLE);
                this.bannerPager.setVisibility(View.VISIBLE);
                this.bannerList2.setVisibility(View.GONE);
                for (int i = 0; i < pageCount; i++) {
                    // Each page inflates its own GridView, so pages share no view instances.
                    msgGv[0] = (GridView) View.inflate(getActivity(), R.layout.custom_button_gridview, null);
                    msgGv[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only logs. The position is relative to the page, not to the whole
                            // button list.
                            AppLog.debug("FragmentHome", "position : " + position);
                        }
                    });
                    // Page i covers indices i*8 up to, but not including, this end. For 19
                    // buttons: page 0 is 0–7, page 1 is 8–15, page 2 is 16–18.
                    int end = Math.min((i + 1) * 8, customButtons.size());
                    List<ThemeInfoResponse.customBtnBean.btnBean> subList = new ArrayList<>();
                    for (int k = i * 8; k < end; k++) {
                        subList.add(customButtons.get(k));
                    }
                    CustomButtonGridAdapter adapter = new CustomButtonGridAdapter(this.context, getChildFragmentManager(), subList);
                    msgGv[0].setAdapter(adapter);
                    // The style is set after the adapter is attached.
                    adapter.setStyle(btnStyle, ctrlStyle, shadowStyle);
                    gridViews.add(msgGv[0]);
                }

                this.bannerPager.setAdapter(new ButtonPageAdapter(gridViews));
                // The height is read from the pager's current layout params, so the doubling is
                // relative to whatever height they hold at this call.
                int curHeight = this.bannerPager.getLayoutParams().height;
                // This is always true here, because the paged path needs at least nine buttons.
                if (customButtons.size() > 4)
                    this.bannerPager.getLayoutParams().height = curHeight * 2;
                // One dot per page, styled with the layout mode and gridColumnCount.
                courseAdapter2 = new DotIndicatorAdapter(0);
                this.courseRecycler.setAdapter(courseAdapter2);
                courseAdapter2.setStyle(AppConfig.layoutMode, this.gridColumnCount);
                courseAdapter2.setCount(pageCount);
                // Keeps the selected dot in step with the visible page. This setter replaces any
                // listener set by an earlier load.
                this.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                     @Override
                     public void onPageScrolled(int i, float v, int i1) {
                     }

                     @Override
                     public void onPageSelected(int i) {
                         courseAdapter2.setSelectedPosition(i);
                     }

                     @Override
                     public void onPageScrollStateChanged(int i) {
                     }
                 });
            } else {
                // With a single page, the pager and dots are hidden and the list shows every
                // button.
                this.courseRecycler.setVisibility(View.GONE);
                this.bannerPager.setVisibility(View.GONE);
                this.bannerList2.setVisibility(View.VISIBLE);
                customButtonAdapter.notifyDataSetChanged();
            }
        } else {
            // A non-zero ctrlStyle never pages, whatever the button count.
            this.courseRecycler.setVisibility(View.GONE);
            this.bannerPager.setVisibility(View.GONE);
            this.bannerList2.setVisibility(View.VISIBLE);
            customButtonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the bottom-bar visibility matrix: layoutMode × sessionId lookup × hasPasscard ×
     * hasCourseAccess × cardStyle. Layout mode 1 switches LinearLayout sections; modes 2 and 3
     * switch badge texts.
     */
    private void updateBottomBar() {
        // The branches below only ever set views to VISIBLE, except bottomBar, which may become
        // GONE. Nothing below hides a view shown by an earlier call.
        if (AppConfig.layoutMode == 1) {
            hideAllLayouts();
        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
            hideBadges();
        }
        if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // This must run before the branches, because the centre-section branches raise the sum to
        // 3.1 afterward in mode 3.
        if (AppConfig.layoutMode == 3) {
            bottomBar.setWeightSum(3f);
        }

        // The result of this lookup picks the icon set for mode 1 and whether activeDaysLayout
        // shows.
        if (ResourceUtils.getValue(MainActivity.appContext, "sessionId", "string") != null) {
            activeDaysLayout.setVisibility(View.VISIBLE);
            if (AppConfig.layoutMode == 1) {
                imgSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_search0));
                imgNews.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice0));
                badgeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice1));
            }

            // With a passcard, the branches use bottomBarSingle and badgeText5. Without one, they
            // use bottomBarFull and arrearsText in the same positions.
            if (AppConfig.hasPasscardModule) {
                if (cardStyle == 0) {
                    // bottomBar is also set VISIBLE at the top for modes 1–3. Other branches leave
                    // it as it was or set it GONE.
                    if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                            AppConfig.layoutMode == 3)
                        bottomBar.setVisibility(View.VISIBLE);
                    if (AppConfig.layoutMode == 1) {
                        arrearsLayout.setVisibility(View.VISIBLE);
                        bottomBarLeft.setVisibility(View.VISIBLE);
                        bottomBarSingle.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        entryText.setVisibility(View.VISIBLE);
                        badgeText1.setVisibility(View.VISIBLE);
                        badgeText5.setVisibility(View.VISIBLE);
                    } else {
                        // For a layoutMode outside 1–3, this return does the same as reaching the
                        // end: nothing is shown. Those modes also get no reset at the top.
                        return;
                    }
                } else if (cardStyle == 1) {
                    if (AppConfig.layoutMode == 1) {
                        bottomBarLeft.setVisibility(View.VISIBLE);
                        barcodeLayout.setVisibility(View.VISIBLE);
                        bottomBarSingle.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        badgeText1.setVisibility(View.VISIBLE);
                        badgeText3.setVisibility(View.VISIBLE);
                        badgeText5.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                } else {
                    // With course access, cardStyle 4, 5, 6 and 3/7 have their own layouts. Style
                    // 2 and unknown styles fall to the default arrears layout below.
                    if (AppConfig.hasCourseAccessModule) {
                        if (cardStyle == 4) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarAlt.setVisibility(View.VISIBLE);
                                barcodeLayout.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                badgeText2.setVisibility(View.VISIBLE);
                                badgeText3.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 5) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarAlt.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                badgeText2.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 6) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                barcodeLayout.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                if (AppConfig.layoutMode == 3)
                                    bottomBar.setWeightSum(3.1f);
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                badgeText3.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 3 || cardStyle == 7) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                if (AppConfig.layoutMode == 3)
                                    bottomBar.setWeightSum(3.1f);
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else {
                            if (AppConfig.layoutMode == 1) {
                                arrearsLayout.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarSingle.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                entryText.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                badgeText5.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        }
                    } else if (cardStyle == 2 || cardStyle == 6) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            barcodeLayout.setVisibility(View.VISIBLE);
                            bottomBarSingle.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText3.setVisibility(View.VISIBLE);
                            badgeText5.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 3) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarSingle.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            badgeText5.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else {
                        if (AppConfig.layoutMode == 1) {
                            arrearsLayout.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarSingle.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            entryText.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            badgeText5.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    }
                }
            } else {
                // Without a passcard, cardStyle 0 hides the whole bar instead of showing the
                // arrears layout.
                if (cardStyle == 0) {
                    if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                            AppConfig.layoutMode == 3)
                        bottomBar.setVisibility(View.GONE);
                } else if (cardStyle == 1) {
                    if (AppConfig.layoutMode == 1) {
                        bottomBarLeft.setVisibility(View.VISIBLE);
                        barcodeLayout.setVisibility(View.VISIBLE);
                        bottomBarFull.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        badgeText1.setVisibility(View.VISIBLE);
                        badgeText3.setVisibility(View.VISIBLE);
                        arrearsText.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                } else {
                    if (AppConfig.hasCourseAccessModule) {
                        if (cardStyle == 4) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarAlt.setVisibility(View.VISIBLE);
                                barcodeLayout.setVisibility(View.VISIBLE);
                                bottomBarFull.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                badgeText2.setVisibility(View.VISIBLE);
                                badgeText3.setVisibility(View.VISIBLE);
                                arrearsText.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 5) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarAlt.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarFull.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                badgeText2.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                arrearsText.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 6) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                barcodeLayout.setVisibility(View.VISIBLE);
                                bottomBarFull.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                if (AppConfig.layoutMode == 3)
                                    bottomBar.setWeightSum(3.1f);
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                badgeText3.setVisibility(View.VISIBLE);
                                arrearsText.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else if (cardStyle == 3 || cardStyle == 7) {
                            if (AppConfig.layoutMode == 1) {
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                bottomBarLeft.setVisibility(View.VISIBLE);
                                bottomBarFull.setVisibility(View.VISIBLE);
                            } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                                if (AppConfig.layoutMode == 3)
                                    bottomBar.setWeightSum(3.1f);
                                bottomBarCenter.setVisibility(View.VISIBLE);
                                badgeText1.setVisibility(View.VISIBLE);
                                arrearsText.setVisibility(View.VISIBLE);
                            } else {
                                return;
                            }
                        } else {
                            // Without a passcard, unknown styles with course access hide the whole
                            // bar, while the passcard path shows the arrears layout.
                            if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                                    AppConfig.layoutMode == 3)
                                bottomBar.setVisibility(View.GONE);
                        }
                    } else if (cardStyle == 2 || cardStyle == 6) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            barcodeLayout.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText3.setVisibility(View.VISIBLE);
                            arrearsText.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 3) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            arrearsText.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else {
                        if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                                AppConfig.layoutMode == 3)
                            bottomBar.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // When the lookup finds nothing, activeDaysLayout is hidden and mode 1 gets the
            // alternate icons. The card-style matrix that follows matches the no-passcard branch
            // above line for line, so a change to one needs the same change to the other.
            activeDaysLayout.setVisibility(View.GONE);
            if (AppConfig.layoutMode == 1) {
                imgSearch.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_search1));
                imgNews.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice2));
                badgeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.t1_func_notice3));
            }

            if (cardStyle == 0) {
                if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                        AppConfig.layoutMode == 3)
                    bottomBar.setVisibility(View.GONE);
            } else if (cardStyle == 1) {
                if (AppConfig.layoutMode == 1) {
                    bottomBarLeft.setVisibility(View.VISIBLE);
                    barcodeLayout.setVisibility(View.VISIBLE);
                    bottomBarFull.setVisibility(View.VISIBLE);
                } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                    badgeText1.setVisibility(View.VISIBLE);
                    badgeText3.setVisibility(View.VISIBLE);
                    arrearsText.setVisibility(View.VISIBLE);
                } else {
                    return;
                }
            } else {
                if (AppConfig.hasCourseAccessModule) {
                    if (cardStyle == 4) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarAlt.setVisibility(View.VISIBLE);
                            barcodeLayout.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            badgeText2.setVisibility(View.VISIBLE);
                            badgeText3.setVisibility(View.VISIBLE);
                            arrearsText.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 5) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarAlt.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            badgeText2.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            arrearsText.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 6) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            barcodeLayout.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText3.setVisibility(View.VISIBLE);
                            arrearsText.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else if (cardStyle == 3 || cardStyle == 7) {
                        if (AppConfig.layoutMode == 1) {
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            bottomBarLeft.setVisibility(View.VISIBLE);
                            bottomBarFull.setVisibility(View.VISIBLE);
                        } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                            if (AppConfig.layoutMode == 3)
                                bottomBar.setWeightSum(3.1f);
                            bottomBarCenter.setVisibility(View.VISIBLE);
                            badgeText1.setVisibility(View.VISIBLE);
                            arrearsText.setVisibility(View.VISIBLE);
                        } else {
                            return;
                        }
                    } else {
                        if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                                AppConfig.layoutMode == 3)
                            bottomBar.setVisibility(View.GONE);
                    }
                } else if (cardStyle == 2 || cardStyle == 6) {
                    if (AppConfig.layoutMode == 1) {
                        bottomBarCenter.setVisibility(View.VISIBLE);
                        barcodeLayout.setVisibility(View.VISIBLE);
                        bottomBarFull.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        if (AppConfig.layoutMode == 3)
                            bottomBar.setWeightSum(3.1f);
                        bottomBarCenter.setVisibility(View.VISIBLE);
                        badgeText3.setVisibility(View.VISIBLE);
                        arrearsText.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                } else if (cardStyle == 3) {
                    if (AppConfig.layoutMode == 1) {
                        bottomBarCenter.setVisibility(View.VISIBLE);
                        bottomBarLeft.setVisibility(View.VISIBLE);
                        bottomBarFull.setVisibility(View.VISIBLE);
                    } else if (AppConfig.layoutMode == 2 || AppConfig.layoutMode == 3) {
                        if (AppConfig.layoutMode == 3)
                            bottomBar.setWeightSum(3.1f);
                        bottomBarCenter.setVisibility(View.VISIBLE);
                        badgeText1.setVisibility(View.VISIBLE);
                        arrearsText.setVisibility(View.VISIBLE);
                    } else {
                        return;
                    }
                } else {
                    if (AppConfig.layoutMode == 1 || AppConfig.layoutMode == 2 ||
                            AppConfig.layoutMode == 3)
                        bottomBar.setVisibility(View.GONE);
                }
            }
        }
    }


    //setBackground
    LinearLayout logoBackground;
    /**
     * This is written by the loader thread and read by whoever handles message 1001 on
     * messageHandler.
     */
    private static Bitmap avatarBitmap;

    View colorView;
    ImageView cardImage;
    LinearLayout logoNameContainer;

    private void fetchPromoteInfo() {
        ApiClient.init();
        retrofit2.Call<ArrayList<PromoteInfo>> call = ApiClient.retrofit.create(API_command.class).getPromoteInfo(AppConfig.storeId);
        ApiClient.logRequest("FragmentHome", "InfoPromoteAPI");
        call.enqueue(new Callback<ArrayList<PromoteInfo>>() {
            @Override
            public void onResponse(Call<ArrayList<PromoteInfo>> call, Response<ArrayList<PromoteInfo>> response) {    //成功接通API
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) { //以下為抓API上傳失敗的錯誤狀態
                        String errorB = "";
                        try {
                            // A response body can be read only once, so its text is kept in errorB
                            // and reused for the log.
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "InfoPromoteAPI", response.raw().request().url()
                                .toString(), String.valueOf(response.code()), errorB);

                        AppLog.info("FragmentHome", errorB);
                    } else if (response.errorBody() == null) {

                        String body = "";
                        if (response.body() != null) {
                            try {
                                body = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "InfoPromoteAPI", response.raw().request().url()
                                .toString(), String.valueOf(response.code()), body);

                        // Runs on a 2xx response with no error body. The body may be null, and
                        // showPromoteList then hides the promote section.
                        showPromoteList(response.body());
                    }
                    //出現狀態異常
                } else if (!response.isSuccessful()) {
                    String errorB = "";
                    if (response.errorBody() != null) {
                        try {
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("FragmentHome", "Response", "InfoPromoteAPI", response.raw().request().url()
                            .toString(), String.valueOf(response.code()), errorB);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PromoteInfo>> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "InfoPromoteAPI", "",
                        "", t.getMessage());
                AppLog.info("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    /**
     * Reads the theme from the JSON saved under THEME_DATA and applies the logo image, name, font
     * and colours. Nothing changes when no theme is stored.
     */
    private void applyThemeLogo() {
        ThemeInfoResponse themeData = new Gson().fromJson(PrefsUtil.getString(getContext(),"THEME_DATA"),
                new TypeToken<ThemeInfoResponse>() {
                }.getType());
        if (themeData != null) {
            String logoUrl = themeData.getLogoInfo().getLogoUrl();
            String logoName = themeData.getLogoInfo().getLogoName();
            String logoColor = themeData.getLogoInfo().getLogoColor();

            // An empty URL hides the card image. A malformed URL is only logged, and the image
            // view is left as it was.
            if ("".equals(logoUrl)) {
                cardImage.setVisibility(View.GONE);
            } else {
                try {
                    URL url_value = new URL(Uri.parse(logoUrl).toString());
                    loadLogoBitmap(url_value);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            if ("".equals(logoName)) {
                logoNameContainer.setVisibility(View.GONE);
            } else {
                Typeface myfont = null;
                // The font follows memberLevel: 1 uses Staatliches, 2 uses PingFang and any other
                // value uses Noto Serif TC. Level 3 instead sets the theme background colour and
                // leaves myfont null. That is why level 3 falls back to the default bold typeface
                // below.
                if (memberLevel == 1) {
                    myfont = ResourcesCompat.getFont(getContext(), R.font.staatliches_regular);
                } else if (memberLevel == 2) {
                    myfont = ResourcesCompat.getFont(getContext(), R.font.pingfang_medium);
                } else if (memberLevel == 3) {
                    logoBackground.setBackgroundColor(Color.parseColor(themeData.getBackgroundColor()));
                } else {
                    myfont = ResourcesCompat.getFont(getContext(), R.font.notoseriftc_bold);
                }
                if (memberLevel == 3) {
                    headerText.setTypeface(null, Typeface.BOLD);
                } else {
                    headerText.setTypeface(myfont);
                }
                headerText.setText(logoName);
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse. The same applies to the background colour at level 3.
                headerText.setTextColor(Color.parseColor(logoColor));
            }
        }

    }

    private void fetchFcmToken() {
        ApiClient.init();
        retrofit2.Call<ArrayList> call = ApiClient.retrofit.create(API_command.class).getRangerToken(AppConfig.storeId);
        ApiClient.logRequest("FragmentHome", "getFCMToken");

        call.enqueue(new Callback<ArrayList>() {
            @Override
            public void onResponse(Call<ArrayList> call, Response<ArrayList> response) {    //成功接通API
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) { //以下為抓API上傳失敗的錯誤狀態
                        String errorB = "";
                        try {
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "getFCMToken", response.raw().request().url()
                                .toString(), String.valueOf(response.code()), errorB);

                        AppLog.info("FragmentHome", errorB);
                    } else if (response.errorBody() == null) {

                        String body = "";
                        if (response.body() != null) {
                            try {
                                body = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "getFCMToken", response.raw().request().url()
                                .toString(), String.valueOf(response.code()), body);

                        // The token list is passed on as the raw ArrayList that Gson parsed,
                        // without element types.
                        logRangerTokens(response.body());
                    }
                    //出現狀態異常
                } else if (!response.isSuccessful()) {
                    String errorB = "";
                    if (response.errorBody() != null) {
                        try {
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("FragmentHome", "Response", "getFCMToken", response.raw().request().url()
                            .toString(), String.valueOf(response.code()), errorB);
                }
            }

            @Override
            public void onFailure(Call<ArrayList> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "getFCMToken", "",
                        "", t.getMessage());
                AppLog.info("FragmentHome", "onFailure " + t.getMessage());

            }
        });
    }

    /**
     * The banner shows only when banners are enabled and a source is set. A null or empty source
     * hides it.
     */
    private void updateBannerVisibility() {
        bannerLayout.setVisibility(AppConfig.bannerEnabled && !TextUtils.isEmpty(AppConfig.bannerSource) ? View.VISIBLE : View.GONE);
    }

    private void checkStoreNotice() {

        ApiClient.init();
        Call<StoreNoticeResponse> call = ApiClient.retrofit.create(API_command.class).CheckStoreNotice(AppConfig.storeId);
        ApiClient.logRequest("FragmentHome", "CheckStoreNotice");

        call.enqueue(new Callback<StoreNoticeResponse>() {
            @Override
            public void onResponse(Call<StoreNoticeResponse> call, Response<StoreNoticeResponse> response) {    //成功接通API
                // Clears the admission-notice flag before looking at the response. Error codes,
                // error bodies and empty bodies then all leave the notice disabled.
                ResourceUtils.setValue(context,"storeNotice_isAdmissionNoticeEnabled",
                        "false","boolean");
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) { //以下為抓API上傳失敗的錯誤狀態
                        String errorB = "";
                        try {
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "CheckStoreNotice", response.raw().request().url()
                                .toString(), String.valueOf(response.code()), errorB);

                        AppLog.debug("FragmentHome", errorB);
                    } else {
                        if (response.body() != null) {

                            String body = "";
                            if (response.body() != null) {
                                try {
                                    body = new Gson().toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ApiClient.logResponse("FragmentHome", "Response", "CheckStoreNotice", response.raw().request().url()
                                    .toString(), String.valueOf(response.code()), body);

                            boolean stateValue = response.body().isAdmissionNoticeEnabled();
                            String Title = response.body().getTitle();
                            String Content = response.body().getContent();

                            ResourceUtils.setValue(getContext(),"storeNotice_isAdmissionNoticeEnabled",
                                            String.valueOf(stateValue),"boolean");
                            ResourceUtils.setValue(getContext(),"storeNotice_Title",
                                            Title,"string");
                            ResourceUtils.setValue(getContext(),"storeNotice_Content",
                                            Content,"string");
                        } else {
                            AppLog.debug("FragmentHome", "response.body() == null");
                        }
                    }
                    //出現狀態異常
                } else {
                    String errorB = "";
                    if (response.errorBody() != null) {
                        try {
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("FragmentHome", "Response", "CheckStoreNotice", response.raw().request().url()
                            .toString(), String.valueOf(response.code()), errorB);

                    String logs = response.message().toString();
                    AppLog.debug("FragmentHome", logs);
                }

                // Refreshes the view after every HTTP response, including error ones, so it sees
                // the flag just written. onFailure neither resets the flag nor refreshes the view,
                // so the last stored value stays in effect.
                updateEntryPopulationView();
            }

            @Override
            public void onFailure(Call<StoreNoticeResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "CheckStoreNotice", "",
                        "", t.getMessage());
            }
        });
    }

    /**
     * Keeps only entries that may be shown. Course and teacher entries need a count above 0.
     * Passcard, countingPasscard and ticket entries need show to parse as true. Every other type
     * is dropped.
     */
    private void showPromoteList(ArrayList<PromoteInfo> response) {
        final ArrayList<PromoteInfo> listPromote = new ArrayList<>();//Add-On 挑選可顯示活動
        if (response != null && response.size() > 0) {

            for (int i = 0; i < response.size(); i++) {
                String type = response.get(i).getType();

                //Add-On 挑選可顯示活動
                int showCourseCnt = 0;
                // A null type throws NullPointerException here. A count that is not an integer
                // string throws NumberFormatException from Integer.valueOf.
                if (type.equals("course") || type.equals("teacher")) {
                    showCourseCnt = Integer.valueOf(response.get(i).getCount());//count
                }

                if (showCourseCnt > 0) {
                    listPromote.add(response.get(i));
                } else if (type.equals("passcard") || type.equals("countingPasscard") || type.equals("ticket")) {
                    // Boolean.valueOf is true only for "true" in any letter case. Null or any
                    // other text counts as false, so the entry is skipped.
                    boolean showCard = Boolean.valueOf(response.get(i).getShow());//為true才顯示

                    if (showCard) {
                        listPromote.add(response.get(i));
                    } else {
                        AppLog.debug("FragmentHome", "[Promote] PASS : " + response.get(i).getTitle());
                        continue;
                    }

                } else if (type.equals("course") || type.equals("teacher")) {
                    AppLog.debug("FragmentHome", "[Promote] PASS : " + response.get(i).getTitle());
                    continue;
                } else {
                    //非可顯示活動，略過
                    continue;
                }

            }

            // The title is shown whenever the server returned any entries, even if the filter left
            // none to display.
            titleText2.setVisibility(View.VISIBLE);

            // 設定佈局管理器
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.HORIZONTAL, false);
            // With HORIZONTAL orientation, spanCount 3 means three rows that scroll sideways.
            promoteList.setLayoutManager(layoutManager);

            promoteAdapter = new PromoteInfoAdapter(context, getChildFragmentManager(), listPromote) {

            };

            promoteAdapter.setPromoteList(listPromote);
            promoteList.setAdapter(promoteAdapter);
            promoteList.setVisibility(View.VISIBLE);
            promoteAdapter.notifyDataSetChanged();

        } else {
            // A null or empty response hides both the title and the list.
            titleText2.setVisibility(View.GONE);
            promoteList.setVisibility(View.GONE);
        }


    }

    /**
     * eventType selects which buttons the shared dialogBuilder receives. DEFAULT, SUCCESS, FAILED
     * and HINT fall through to the show after the switch. OVERDRAFT shows the dialog itself and
     * returns, and any other value shows nothing.
     */
    private void showDialog(String eventType, String value1, String value2) {

        dialogBuilder.setTitle(value1);
        dialogBuilder.setMessage(value2);
        dialogBuilder.setIconType(0);

        DialogButton btnConfirm = new DialogButton(getString(R.string.default_text_confirm)); //確認
        btnConfirm.setTextColor(Color.parseColor(AppConfig.themeColor));
        DialogButton btnDetermine = new DialogButton(getString(R.string.default_text_determine));
        btnDetermine.setTextColor(Color.parseColor(AppConfig.themeColor));
        DialogButton btnCancel = new DialogButton(getString(R.string.default_text_cancel)); //取消
        btnCancel.setTextColor(Color.parseColor(AppConfig.themeColor));

        switch (eventType) {
            case "DEFAULT":
                btnDetermine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                    }
                });
                dialogBuilder.addButton("CONFIRM", btnDetermine);
                break;
            case "SUCCESS":
                btnDetermine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                        // On SUCCESS, confirming also leaves the current screen through a back
                        // press.
                        getActivity().onBackPressed();
                    }
                });
                dialogBuilder.addButton("CONFIRM", btnDetermine);

                if (!TextUtils.isEmpty(value1)) {
                    dialogBuilder.setContext(context);
                }

                break;
            case "FAILED":
                btnCancel.setOnClickListener(null);
                dialogBuilder.addButton("CANCEL", btnCancel);

                btnDetermine.setOnClickListener(null);
                dialogBuilder.addButton("CONFIRM", btnDetermine);

                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                break;
            case "HINT":
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                        // Cancel leaves the screen and restores the status bar. Retry only closes
                        // the dialog, and getActivity() must be a MainActivity for the cast to work.
                        getActivity().onBackPressed();
                        ((MainActivity) getActivity()).restoreStatusBar(Boolean.TRUE);
                    }
                });
                dialogBuilder.addButton("CANCEL", btnCancel);

                btnConfirm.setText(getString(R.string.custom_dialog_retry));
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                    }
                });
                dialogBuilder.addButton("OTHER", btnConfirm);

                break;
            case "OVERDRAFT":
                //確認按鈕
                btnDetermine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                    }
                });
                dialogBuilder.addButton("CONFIRM", btnDetermine);

                //已支付補時查詢頁

                if (AppConfig.overdraftEnabled) {
                    //補時查詢
                    btnConfirm.setText(getString(R.string.timecount_usage_balance_owing));
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String webUrl;
                            // With appendStoreId set, the store id goes between the base URL and
                            // the path. For example, store id "42" gives webBaseUrl + "42" +
                            // overdraftPath. Otherwise the path is added to webUrl directly.
                            if (AppConfig.appendStoreId) {
                                webUrl = AppConfig.webBaseUrl + AppConfig.storeId + AppConfig.overdraftPath;
                            } else {
                                webUrl = AppConfig.webUrl + AppConfig.overdraftPath;
                            }
                            WebDialogFragment webDialog = new WebDialogFragment();
                            webDialog.setTitle(getContext().getString(R.string.timecount_slect_item1));
                            webDialog.setUrl(webUrl);
                            webDialog.setShareVisible(Boolean.TRUE);
                            webDialog.show(getChildFragmentManager(), "FragmentHome");

                            dialogBuilder.dismiss();
                        }
                    });
                    dialogBuilder.addButton("OTHER", btnConfirm);

                }

                // OVERDRAFT returns here so the show call after the switch is not reached a second
                // time.
                dialogBuilder.show(getChildFragmentManager(), "FragmentHome");
                return;
            default:
                return;
        }

        dialogBuilder.show(getChildFragmentManager(), "FragmentHome");
    }

    /**
     * The response is handled by GiftPopupCallback, which receives this fragment so it can call
     * back into it.
     */
    private void fetchGiftPopup() {
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "GiftAPI");
        api.GiftPopup(AppConfig.storeId).enqueue(new GiftPopupCallback(this, "GiftAPI"));
    }

    private void showPurchaseSheet() {
        // bookings must be loaded before it is handed to SelectionSheet.
        loadMatchedItems();

        // The sheet opens only when a sessionId is stored. Otherwise the call does nothing
        // visible.
        if (ResourceUtils.getValue(getContext(),"sessionId","string") != null)
        {
            BaseSheet lspt = new SelectionSheet();
            SelectionSheet.setData(bookings, accountNo);
            lspt.show(getChildFragmentManager(), "FragmentHome");
        }
    }

    /**
     * Tells the server that the gift popup has been read. A network failure opens an ErrorDialog2,
     * while an HTTP error is only logged.
     */
    final void markGiftPopupRead() {
        ApiClient.init();
        Call<Object> call = ApiClient.retrofit.create(API_command.class).GiftPopupRead(AppConfig.storeId);
        ApiClient.logRequest("FragmentHome", "GiftAPI");

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {    //成功接通API
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) { //以下為抓API上傳失敗的錯誤狀態
                        String errorB = "";
                        try {
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "GiftAPI", response.raw().request().url()
                                .toString(), String.valueOf(response.code()), errorB);

                        AppLog.info("FragmentHome", errorB);
                        return;
                    } else if (response.errorBody() == null) {
                        String body = "";
                        if (response.body() != null) {
                            try {
                                body = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        ApiClient.logResponse("FragmentHome", "Response", "GiftAPI", response.raw().request().url()
                                .toString(), String.valueOf(response.code()), body);
                    }

                    //出現狀態異常
                } else if (!response.isSuccessful()) {
                    String errorB = "";
                    if (response.errorBody() != null) {
                        try {
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    ApiClient.logResponse("FragmentHome", "Response", "GiftAPI", response.raw().request().url()
                            .toString(), String.valueOf(response.code()), errorB);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "GiftAPI", "",
                        "", t.getMessage());
                AppLog.info("FragmentHome", "onFailure " + t.getMessage());

                new ErrorDialog2(getContext(), actionCallback, false, false, null, 0);
            }
        });
    }

    private void showSessionSheet() {

        if (ResourceUtils.getValue(getContext(),"sessionId","string") != null)
        {
            BaseSheet session = new SessionSheet();

            // The mode is passed through a static setter, so it must be set before the sheet is
            // shown.
            SessionSheet.setNfcMode(nfcMode);
            session.show(getChildFragmentManager(), "FragmentHome");
        }
    }

    /**
     * Sends this device's token and the member's details to the FCM service. The first character
     * of tokenStr is always dropped, so tokenStr must hold at least one character or substring
     * throws. The "查  詢" label and sendTime go into the payload unchanged; sendTime fills both
     * time fields.
     */
    private void sendTokenToFcm(String tokenStr, String sendTime) {
        //移除開頭多餘符號
        String token = tokenStr.substring(1, tokenStr.length());

        String acctNo = accountNo;
        String phone = ResourceUtils.getValue(context,"member_account","string");
        String name = ResourceUtils.getValue(context,"member_name","string");
        String memberPhone = "";

        if (!TextUtils.isEmpty(phone)) {
            // Keeps characters 1 to 9 and drops the leading digit before the country code is
            // added. For example, "0912345678" becomes "912345678" and then "+886912345678". A
            // stored account shorter than 10 characters makes substring throw
            // StringIndexOutOfBoundsException.
            phone = phone.substring(1, 10);
            phone = "+886" + phone;
            memberPhone += phone;
        }
        // The result can be phone only, "phone name", or " name" with a leading space when no
        // phone is stored. It stays empty when neither is stored.
        if (!TextUtils.isEmpty(name)) {
            memberPhone = memberPhone + " " + name;
        }
        String userinfo_photo = ResourceUtils.getValue(getContext(),"userinfo_photo","string");

        AppLog.info("FragmentHome", "    [FCM] sendTime : " + sendTime);

        FcmApiClient.init();
        retrofit2.Call<Object> getcall = FcmApiClient.retrofit.create(API_command.class).sendTokenToFCM(
                new FcmTokenRequest(token, new UserInfoPayload(
                        acctNo,
                        "",
                        "app_userinfo",
                        "查  詢",
                        memberPhone,
                        sendTime,
                        sendTime
                        , userinfo_photo
                ))
        );

        FcmApiClient.logRequest("FragmentHome", "sendTokenToFCM");
        getcall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {    //成功接通API
                String errorB = "";
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) { //以下為抓API上傳失敗的錯誤狀態
                        try {
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        AppLog.info("FragmentHome", errorB);
                    } else if (response.body() != null) {
                        //success
                        try {
                            errorB = new Gson().toJson(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //出現狀態異常
                } else {
                    if (response.errorBody() != null) {
                        try {
                            errorB = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //以下為抓成功或失敗都要做的事
                FcmApiClient.logResponse("FragmentHome", "Response",
                        "sendTokenToFCM", response.raw().request().url().toString()
                        , String.valueOf(response.code()), errorB);

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                FcmApiClient.logResponse("FragmentHome", "Response",
                        "sendTokenToFCM", "",
                        "", t.getMessage());
                AppLog.info("FragmentHome", "onFailure " + t.getMessage());

            }
        });
    }

    private void showNoticeDialog() {
        TimeCardDialogFragment timeCardDialogFragment = new TimeCardDialogFragment();
        timeCardDialogFragment.show(getChildFragmentManager(), "FragmentHome");
    }

    /**
     * Runs on its own thread because network I/O is not allowed on the main thread. The result
     * goes into the static avatarBitmap, and what 1001 means is left to whoever set
     * messageHandler. messageHandler must be assigned before the thread reaches the send call.
     */
    public static void loadLogoBitmap(URL urlLogo) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection con = urlLogo.openConnection();
                    con.connect();
                    InputStream is = con.getInputStream();
                    // decodeStream returns null for data it cannot decode, and message 1001 is
                    // still sent in that case. Any exception skips the message entirely, so the
                    // handler is not notified of failures.
                    avatarBitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    messageHandler.sendEmptyMessage(1001);
                } catch (Exception e) {
                    AppLog.debug("FragmentHome", "GetURLBitmap exception : " + e.getMessage());
                }
            }
        });
        thread.start();
    }

    private TextView memberText6;
    private List<BookingCourseAdapter.BookingRecord> bookings;

    public static ArrayList<CardItem> passCards;
    public static ArrayList<store.BannerItem> selectedItems;

    /**
     * Builds passCards from courses for which TimeUtils.isCourseActive holds. A null list changes
     * nothing and skips loadWalletCards. An empty list resets passCards to empty and still loads
     * wallet cards. If no course is active, courseList2 keeps its previous value.
     */
    private void buildPassCards(ArrayList<CourseAccessItem> courseList) {
        if (courseList != null) {
            passCards = new ArrayList<>();
            if (courseList.size() != 0) {
                entryCount = 0;
                ArrayList<CourseAccessItem> available = new ArrayList<>();     // activeday 內，在可掃描入場時間內的課程
                List<CourseAccessItem> unavailable = new ArrayList<>();        // activeday 內，其餘課程
                Boolean isCourseActive = null;

                for (int i = 0; i < courseList.size(); i++) {
                    isCourseActive = TimeUtils.isCourseActive(getContext(), courseList.get(i).getId());
                    if (isCourseActive) {
                        // 課程時間
                        String tempCourseStartTime_h = courseList.get(i).getStartTime().split(" ")[1].split(":")[0];
                        String tempCourseStartTime_m = courseList.get(i).getStartTime().split(" ")[1].split(":")[1];
                        String tempCourseEndTime_h = courseList.get(i).getEndTime().split(" ")[1].split(":")[0];
                        String tempCourseEndTime_m = courseList.get(i).getEndTime().split(" ")[1].split(":")[1];
                        // 入場時間
                        String tempCourseEntryStartTime_h = TextUtils.isEmpty(courseList.get(i).getEntryStart()) ? "" : courseList.get(i).getEntryStart().split(" ")[1].split(":")[0];
                        String tempCourseEntryStartTime_m = TextUtils.isEmpty(courseList.get(i).getEntryStart()) ? "" : courseList.get(i).getEntryStart().split(" ")[1].split(":")[1];
                        String tempCourseEntryEndTime_h = TextUtils.isEmpty(courseList.get(i).getEntryEnd()) ? "" : courseList.get(i).getEntryEnd().split(" ")[1].split(":")[0];
                        String tempCourseEntryEndTime_m = TextUtils.isEmpty(courseList.get(i).getEntryEnd()) ? "" : courseList.get(i).getEntryEnd().split(" ")[1].split(":")[1];
                        // 判斷入場時間資料
                        String getCourseEntryStartTime = "";
                        String getCourseEntryEndTime = "";

                        String tempCourseEntryStartTime = TextUtils.isEmpty(tempCourseEntryStartTime_h) ? "" : tempCourseEntryStartTime_h + ":" + tempCourseEntryStartTime_m;
                        String tempCourseEntryEndTime = TextUtils.isEmpty(tempCourseEntryEndTime_h) ? "" : tempCourseEntryEndTime_h + ":" + tempCourseEntryEndTime_m;

                        if (TextUtils.isEmpty(tempCourseEntryStartTime) && TextUtils.isEmpty(tempCourseEntryEndTime)) {
                            getCourseEntryStartTime = courseList.get(i).getStartTime();
                            getCourseEntryEndTime = courseList.get(i).getEndTime();
                        } else if (!TextUtils.isEmpty(tempCourseEntryStartTime) && TextUtils.isEmpty(tempCourseEntryEndTime)) {
                            getCourseEntryStartTime = courseList.get(i).getEntryStart();
                            getCourseEntryEndTime = courseList.get(i).getEndTime();
                        } else if (TextUtils.isEmpty(tempCourseEntryStartTime) && !TextUtils.isEmpty(tempCourseEntryEndTime)) {
                            getCourseEntryStartTime = courseList.get(i).getStartTime();
                            getCourseEntryEndTime = courseList.get(i).getEntryEnd();
                        } else if (!TextUtils.isEmpty(tempCourseEntryStartTime) && !TextUtils.isEmpty(tempCourseEntryEndTime)) {
                            getCourseEntryStartTime = courseList.get(i).getEntryStart();
                            getCourseEntryEndTime = courseList.get(i).getEntryEnd();
                        }

                        // The entry window is judged on the full date-time strings, not on the
                        // hour and minute pieces above.
                        Boolean isEntryAllowed = TimeUtils.isEntryAllowed(getContext(), getCourseEntryStartTime, getCourseEntryEndTime);

                        // Only these fields are carried into the new item. Any other field on the
                        // source course is dropped.
                        CourseAccessItem courseAccess = new CourseAccessItem();
                        courseAccess.setId(courseList.get(i).getId());
                        courseAccess.setCourseName(courseList.get(i).getCourseName());
                        courseAccess.setCourseDate(courseList.get(i).getCourseDate());
                        courseAccess.setEntryStart(courseList.get(i).getEntryStart());
                        courseAccess.setEntryEnd(courseList.get(i).getEntryEnd());
                        courseAccess.setStartTime(courseList.get(i).getStartTime());
                        courseAccess.setEndTime(courseList.get(i).getEndTime());
                        courseAccess.setTeacherName(courseList.get(i).getTeacherName());
                        courseAccess.setRoom(courseList.get(i).getRoom());
                        courseAccess.setStatus(courseList.get(i).getStatus());

                        if (isEntryAllowed) {
                            available.add(courseAccess);
                            // entryCount counts only courses open for entry right now. It is reset
                            // only when the incoming list is non-empty.
                            entryCount++;
                        } else {
                            unavailable.add(courseAccess);
                        }
                    }
                }

                // Appending the closed courses after the open ones keeps open courses at the
                // front, so index 0 is an open course whenever one exists.
                for (int i = 0; i < unavailable.size(); i++) {
                    available.add(unavailable.get(i));
                }
                // Only one course card is added however many courses there are. It carries the
                // first course's name as its id, and the full list goes to courseList2.
                if (available.size() > 0) {
                    CardItem passCard = new CardItem();
                    passCard.setType(CardItem.CardType.course);
                    passCard.setCategory(CardItem.CardCategory.COURSE);
                    passCard.setId(available.get(0).getCourseName());
                    passCards.add(passCard);
                    courseList2 = available;
                }
            }

            loadWalletCards();
        }
    }

    /**
     * Appends one CardItem per response entry to passCards, which must already be non-null. The
     * cards are then used either for an NFC check-in (isLoading) or to open the passcard info or
     * QR screen.
     */
    private void applyCardResponse(CardResponse response) {
        if (response != null) {
            CardBannerAdapter.setCardName(response.getMember().getName());
            CardBannerAdapter.setCardId(response.getMember().getId());
            CardHeaderAdapter.setCardName(response.getMember().getName());
            CardHeaderAdapter.setCardId(response.getMember().getId());
            PassCardAdapter.setCardName(response.getMember().getName());
            PassCardAdapter.setCardId(response.getMember().getId());
            int cardIndex = -1;
            String tempNfcCardType = "";
            String tempNfcCardId = "";
            for (CardResponse.PasscardEntry entry : response.getCards()) {
                CardItem passCard = new CardItem();
                // An unrecognised type leaves the card type unset. A null type throws
                // NullPointerException at the switch.
                switch (entry.getType()) {
                    case "time":
                        passCard.setType(CardItem.CardType.time);
                        break;
                    case "unlimited":
                        passCard.setType(CardItem.CardType.unlimited);
                        break;
                    case "count":
                        passCard.setType(CardItem.CardType.count);
                        break;
                }
                passCard.setId(entry.getCardId());
                passCard.setRemaining(entry.getRemaining());
                passCard.setValue(entry.getTotal());
                if (entry.getType().equals("unlimited")) {
                    if (!TextUtils.isEmpty(entry.getValidDate())) {
                        // 2023-01-01 00:00 轉換 2023.01.01
                        String formatDate = formatDateDot(entry.getValidDate());
                        String desc1 = context.getString(R.string.timecount_card_unlimited);
                        String desc2 = String.format(desc1, formatDate);
                        passCard.setDescription(desc2);
                    }
                } else {
                    if (entry.getUsingItems().size() > 0) {
                        String useDesc = "";
                        // Joins the using items with "、". For example, items A, B, C give "A、B、C".
                        for (int i = 0; i < entry.getUsingItems().size(); i++) {
                            useDesc = useDesc + entry.getUsingItems().get(i).toString();
                            if (i != entry.getUsingItems().size() - 1) {
                                useDesc = useDesc + "、";
                            }
                        }
                        String desc1 = getContext().getString(R.string.timecount_card_timecard);
                        String desc2 = String.format(desc1, useDesc);
                        passCard.setDescription(desc2);
                    }
                }
                passCard.setValidFrom(entry.getValidFrom());
                passCard.setValidTo(entry.getValidTo());
                passCard.setCheckInCount(entry.getCheckInCount());

                passCard.setUsage(entry.getUsage());
                passCard.setStartTime(entry.getStartTime());
                passCard.setExpireTime(entry.getExpireDate());
                passCard.setTitle(entry.getName());
                passCard.setSubtitle(entry.getSubtitle());
                passCard.setNote(entry.getNote());
                passCard.setStatus(entry.getStatus());
                passCard.setFlag(entry.getFlag());
                if (!TextUtils.isEmpty(entry.getStartTime())) {
                    // startTime must match DateUtils.dateTimeMinFormat. datePart receives the year
                    // and timePart receives "month.day".
                    Date tempDate = DateUtils.toDate(entry.getStartTime(), DateUtils.dateTimeMinFormat);
                    String datePart = DateUtils.formatDate(tempDate, DateUtils.yearFormat);
                    String timePart = DateUtils.formatDate(tempDate, DateUtils.monthFormat)
                            + "." + DateUtils.formatDate(tempDate, DateUtils.dayFormat);
                    passCard.setDatePart(datePart);
                    passCard.setTimePart(timePart);
                } else {
                    passCard.setDatePart("");
                    passCard.setTimePart("");
                }

                // The category string must equal a CardCategory constant name exactly, or valueOf
                // throws IllegalArgumentException. An empty value falls back to C.
                if (!TextUtils.isEmpty(response.getStyle().getCategory())) {
                    passCard.setCategory(CardItem.CardCategory.valueOf(response.getStyle().getCategory()));
                } else {
                    passCard.setCategory(CardItem.CardCategory.C);
                }
                passCard.setIconRes(response.getStyle().getIcon() != null ? response.getStyle().getIcon().getResId() : null);
                // The style comes from the response, not the entry, so every card gets the same
                // colours. An unparsable colour string makes Color.parseColor throw
                // IllegalArgumentException.
                passCard.setBackgroundColor(Color.parseColor(response.getStyle().getBackgroundColor()));
                passCard.setBorderColor(Color.parseColor(response.getStyle().getBorderColor()));
                passCard.setTextColor(Color.parseColor(response.getStyle().getTextColor()));
                passCard.setSubTextColor(Color.parseColor(response.getStyle().getSubTextColor()));
                passCard.setIconColor(Color.parseColor(response.getStyle().getIconColor()));
                passCard.setAccentColor(Color.parseColor(response.getStyle().getAccentColor()));
                passCards.add(passCard);
            }

            //个人卡包信息
            cardList = passCards;
            if (isLoading) {
                // Cleared before any early return, so one response triggers at most one check-in
                // attempt.
                isLoading = false;
                if (cardList.size() == 0) {
                    Toast.makeText(getContext(), getString(R.string.txt_no_passcard), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Card id saved at entry time. The value "course" stands for the first
                    // course-type card rather than a real id.
                    String beforeCardId = ResourceUtils.getValue(getContext(), "tapngo_entry_cardid", "string");
                    if (!TextUtils.isEmpty(nfcMode)) {
                        if (nfcMode.equals("entry_nfc")) {
                            cardIndex = findAutoSelectCardIndex(cardList);
                        } else if (nfcMode.equals("exit_nfc")) {
                            if (!TextUtils.isEmpty(beforeCardId)) {
                                if (beforeCardId.equals("course")) {
                                    for (int i = 0; i < cardList.size(); i++) {
                                        if (cardList.get(i).getType().name().equals("course")) {
                                            cardIndex = i;
                                            break;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < cardList.size(); i++) {
                                        if (cardList.get(i).getId().equals(beforeCardId)) {
                                            cardIndex = i;
                                            break;
                                        }
                                    }
                                }
                                // Cleared after the exit lookup whether or not a card matched, so
                                // it is used for one exit only.
                                ResourceUtils.setValue(getContext(), "tapngo_entry_cardid", "", "string");
                            } else {
                                cardIndex = findAutoSelectCardIndex(cardList);
                            }
                        }
                    }
                }
                // -1 means no card was selected: no match, or nfcMode empty or unrecognised. The
                // session sheet is shown instead.
                if (cardIndex == -1) {
                    showSessionSheet();
                    return;
                } else {
                    if (!TextUtils.isEmpty(nfcMode)) {
                        if (cardList.get(cardIndex).getType().toString().equals("unlimited")) {
                            tempNfcCardId = cardList.get(cardIndex).getId();
                            tempNfcCardType = "unlimited";
                        } else if (cardList.get(cardIndex).getType().toString().equals("time")) {
                            // Time cards submit their card number and unlimited cards their id.
                            // Course cards submit an empty id.
                            tempNfcCardId = cardList.get(cardIndex).getCardNo();
                            tempNfcCardType = "time";

                            //剩餘儲值金額
                            double remainAmtDouble = cardList.get(cardIndex).getRemainAmount();
                            // "#.#" keeps at most one decimal. For example, 12.34 becomes "12.3"
                            // and 5.0 becomes "5".
                            NumberFormat instance = new DecimalFormat("#.#");
                            String remainAmt = instance.format(remainAmtDouble);
                            ResourceUtils.setValue(getContext(), "passcard_remainAmt", String.valueOf(remainAmt), "string");
                        } else {
                            tempNfcCardType = "course";
                        }
                        // 卡名
                        ResourceUtils.setValue(getContext(), "passcard_name", cardList.get(cardIndex).getName(), "string");
                        // Action codes passed on: 1 for entry_nfc, 2 for exit_nfc, 11 for
                        // entry_checkin_nfc.
                        if (nfcMode.equals("entry_nfc")) {
                            submitNfcCheckIn(1, BEACON_KEY, tempNfcCardId, tempNfcCardType);
                        } else if (nfcMode.equals("exit_nfc")) {
                            submitNfcCheckIn(2, BEACON_KEY, tempNfcCardId, tempNfcCardType);
                        } else if (nfcMode.equals("entry_checkin_nfc")) {
                            submitNfcCheckIn(11, BEACON_KEY, tempNfcCardId, tempNfcCardType);
                        }
                    }
                }
            } else {
                // The host activity must be MainActivity or the cast throws ClassCastException.
                if (cardList.isEmpty() && courseList2.isEmpty()) {
                    MainActivity main = (MainActivity) getActivity();
                    main.showPasscardInfos();
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showHomeQr("", 1, cardList, courseList2, true);
                }
            }
        }
    }

    /**
     * An address already in beaconList, matched case-insensitively, only refreshes that entry's
     * time and RSSI and returns. Other scans are queued in beaconDataList.
     */
    private void onBeaconReceived(BeaconEvent event) {
        PendingScan item = PendingScan.fromEvent(event);
        item.time = System.currentTimeMillis();
        for (int i = 0; i < beaconList.size(); i++) {
            if (item.address.equalsIgnoreCase(beaconList.get(i).getAddress())) {
                beaconList.get(i).setTime(item.time);
                beaconList.get(i).setRssi(String.valueOf(item.rssi));
                AppLog.info("FragmentHome", "[iBC][UPDATE][" + item.time + "] " + item.address);
                AppLog.info("FragmentHome", "[iBC] MJ MI : " + String.valueOf(item.major) + " , " + String.valueOf(item.minor));
                AppLog.info("FragmentHome", "[iBC] RSSI  : " + String.valueOf(item.rssi));
                return;
            }
        }
        beaconDataList.add(item);
    }

    /**
     * The field is nulled only after a successful unregister, so a second call does nothing. A
     * failure is logged, not thrown, and the field stays set.
     */
    private void unregisterReceiver() {
        if (actionReceiver != null) {
            try {
                context.unregisterReceiver(actionReceiver);
                actionReceiver = null;
                AppLog.debug("FragmentHome", "unregisterBroadcastReceiver()");
            } catch (Exception e) {
                AppLog.error("FragmentHome", "[EXCEPTION] e : " + e.getMessage());
            }
        }
    }

    private void flushPendingBeacons() {
        if (beaconDataList.size() <= 0) return;
        AppLog.error("FragmentHome", "[iBC] * * * * * * * * * * * * * * ");
        for (int i = 0; i < beaconDataList.size(); i++) {
            final PendingScan item = beaconDataList.get(i);
            // The UUID is uppercased so the comparison with the uppercase BEACON_UUID in
            // checkBeaconTrigger does not depend on scanner case.
            final ScanResult scanData = new ScanResult(item.uuid.toUpperCase(), String.valueOf(item.major), String.valueOf(item.minor), String.valueOf(item.rssi), String.valueOf(item.power), item.address, item.time);
            beaconList.add(scanData);
            AppLog.info("FragmentHome", "[iBC][ " + i + " ] " + item.address);
            AppLog.info("FragmentHome", "[iBC] update : " + item.time);
            AppLog.info("FragmentHome", "[iBC] UUID   : " + item.uuid.toUpperCase());
            AppLog.info("FragmentHome", "[iBC] MJ MI  : " + String.valueOf(item.major) + " , " + String.valueOf(item.minor));
            AppLog.info("FragmentHome", "[iBC] RSSI   : " + String.valueOf(item.rssi));
            AppLog.info("FragmentHome", "[iBC] POWER  : " + String.valueOf(item.power));
            checkBeaconTrigger(item.uuid.toUpperCase(), String.valueOf(item.major), String.valueOf(item.minor));
        }
        beaconDataList.clear();
        AppLog.error("FragmentHome", "[iBC] * * * * * * * * * * * * * * ");
    }

    /**
     * Shows the time elapsed since recTimeCardEntryAt on the floating button and schedules the
     * next refresh. The cycle stops once the button is hidden or the stored time is emptied.
     */
    private void updateEntryTimer() {
        if (floatingButton.getVisibility() == View.VISIBLE) {
            long entryTimeMillis = System.currentTimeMillis();
            String nowTime = ResourceUtils.getValue(context, "recTimeCardEntryAt", "string");
            if (!TextUtils.isEmpty(nowTime)) {
                entryTimeMillis = entryTimeMillis - parseDateTime(nowTime);
                String entryTimeString = formatDuration(entryTimeMillis);
                floatingButton.setText(entryTimeString);
                scheduleRefresh();
            }
        }
    }

    private void setCardBackground() {
        Resources resources = getContext().getResources();
        cardImage.setImageDrawable(new BitmapDrawable(resources, avatarBitmap));
    }

    /**
     * hasCourseEntryTime runs first because it also clears an expired course entry time. A stored
     * course entry time takes priority over the first item of the response.
     */
    private void updateEntryState(EntryResponse entryResponse) {
        boolean isCourseEntry = hasCourseEntryTime();
        String entryAt;
        if (entryResponse != null) {
            // This hide-and-clear step runs before the session and guest check, so it applies even
            // when logged out.
            if (entryResponse.getItems().size() <= 0 && !isCourseEntry) {
                floatingButton.setVisibility(View.GONE);
                ResourceUtils.setValue(context, "recTimeCardEntryAt", "", "string");
                return;
            }
            // With no session or as a guest, the method returns leaving the button's visibility
            // and the stored time as they are.
            if (AppConfig.sessionToken == null || AppConfig.isGuest) {
                return;
            }
            floatingButton.setVisibility(View.VISIBLE);
            if (!isCourseEntry) {
                entryAt = entryResponse.getItems().get(0).getEntryAt();
            } else {
                entryAt = ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string");
            }
        } else {
            if (!isCourseEntry || AppConfig.sessionToken == null || AppConfig.isGuest) {
                return;
            }
            floatingButton.setVisibility(View.VISIBLE);
            entryAt = ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string");
        }

        ResourceUtils.setValue(context, "recTimeCardEntryAt", entryAt, "string");
        updateEntryTimer();
    }

    /**
     * Keys have the form "month_day_minute" from currentMonthDayMinute, for example "3_7_45". The
     * hour is not part of the key, so 09:45 and 10:45 on the same day give equal keys. A key with
     * fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isSameTimeKey(String oldKey) {
        if (oldKey == null) return false;
        String nowTimeArray[] = currentMonthDayMinute().split("_");
        String oldTimeArray[] = oldKey.split("_");
        if (!nowTimeArray[0].equals(oldTimeArray[0])) return false;
        if (!nowTimeArray[1].equals(oldTimeArray[1])) return false;
        if (isRefreshing && !nowTimeArray[2].equals(oldTimeArray[2])) return false;
        return true;
    }

    /**
     * All three values must match exactly and case-sensitively. The trigger fires once.
     * beaconTriggered is set even when no scan is running, so later matches are ignored either
     * way.
     */
    private void checkBeaconTrigger(String uuid, String major, String minor) {
        if (!uuid.equals(BEACON_UUID)) return;
        if (!major.equals(BEACON_MAJOR)) return;
        if (!minor.equals(BEACON_MINOR)) return;
        if (beaconTriggered) return;
        beaconTriggered = true;
        if (isScanRunning) {
            stopBeaconScan();
            // The member's cards are loaded first: applyCardResponse shows the sheet once they have come.
            isLoading = true;
            nfcMode = "";
            loadCourseAccessList();
        }
    }

    /**
     * Rebuilds bookings from cardItems, which must be non-null. Orders whose date part equals
     * currentMonthDay() are kept. The result is true when at least one order matched.
     */
    private boolean loadMatchedItems() {
        boolean state = false;
        String dayString = currentMonthDay();
        if (bookings != null) bookings.clear();
        bookings = new ArrayList<>();
        if (cardItems.size() > 0) {
            for (int i = 0; i < cardItems.size(); i++) {
                String orderTime = cardItems.get(i).getOrderTime();
                if (TextUtils.isEmpty(orderTime)) continue;
                // currentMonthDay() is unpadded, for example "3/7", so a zero-padded "03/07" never
                // matches.
                if (orderTime.split(" ")[0].equals(dayString)) {
                    BookingCourseAdapter.BookingRecord record = new BookingCourseAdapter.BookingRecord();
                    record.setId(cardItems.get(i).getOrderId());
                    record.setCourseName(cardItems.get(i).getCourseName());
                    record.setTeacherName(cardItems.get(i).getTeacherName());
                    record.setOrderTime(cardItems.get(i).getOrderTime());
                    bookings.add(record);
                    state = true;
                }
            }
        }
        if (bookings.size() == 1) {
            bookingId = bookings.get(0).getId();
        } else {
            bookingId = "";
        }
        return state;
    }

    private void showAccountDialogIfNeeded(AccountStatusResponse info) {
        if (info == null) return;
        int code = info.getErrorCode();
        boolean isAccountSet = info.isRequireFieldsDone();
        if (!AppConfig.accountChecked && AppConfig.accountRequired && !isAccountSet) {
            // The dialog is posted 50 ms later on the current thread's Looper. new Handler() needs
            // a Looper on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AccountDialog().show(HomeFragment.this.getFragmentManager(), "ForceSetAccountInfoDialogFragment");
                }
            }, 50);
        }
    }

    /**
     * Expects "yyyy/MM/dd HH:mm:ss" in the device time zone. On ParseException it returns 0. A
     * null string throws NullPointerException.
     */
    public static long parseDateTime(String dateTime) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long time = 0;
        try {
            Date date = dateFormat.parse(dateTime);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String currentMonthDay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence +1. The result is unpadded: month 3, day 7 gives
        // "3/7".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return String.valueOf(month) + "/" + String.valueOf(day);
    }

    // 2023-01-01 00:00 轉換 2023.01.01
    private String formatDateDot(String dateServer) {
        String dateLocal = dateServer.split(" ")[0].replace("-", ".");
        return dateLocal;
    }

    // 2023-01-01 00:00 轉換 2023/01/01
    private String formatDateSlash(String dateServer) {
        String dateLocal = dateServer.split(" ")[0].replace("-", "/");
        return dateLocal;
    }

    private String currentTimestamp() {
        Date dateNow = new Date(System.currentTimeMillis());
        // Locale.TAIWAN affects only the formatting symbols. The time zone is the device default.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        String dateString = format.format(dateNow);
        return dateString;
    }

    public static ArrayList<store.BannerItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Unpadded: month 3, day 7 at minute 5 gives "3_7_5".
     */
    public static String currentMonthDayMinute() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int minute = calendar.get(Calendar.MINUTE);

        return String.valueOf(month) + "_" + String.valueOf(day) + "_" + String.valueOf(minute);
    }

    /**
     * Zero-padded to two digits, with no seconds. Hour 9 and minute 5 give "09:05".
     */
    public static String currentDateTimeString() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String monthStr = String.valueOf(month);
        if (Integer.valueOf(monthStr) < 10) {
            monthStr = "0" + monthStr;
        }
        String dayStr = String.valueOf(day);
        if (Integer.valueOf(dayStr) < 10) {
            dayStr = "0" + dayStr;
        }
        String hourStr = String.valueOf(hour);
        if (Integer.valueOf(hourStr) < 10) {
            hourStr = "0" + hourStr;
        }

        String minuteStr = String.valueOf(minute);
        if (Integer.valueOf(minuteStr) < 10) {
            minuteStr = "0" + minuteStr;
        }

        return String.valueOf(year) + "/" + monthStr + "/" + dayStr + " " + hourStr + ":" + minuteStr;
    }

    /**
     * Returns true only for a non-expired stored course entry time. An expired value is erased as
     * a side effect.
     */
    private boolean hasCourseEntryTime() {
        boolean state = false;
        String entryTime = ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string");
        if (!TextUtils.isEmpty(entryTime)) {
            if (TimeUtils.isExpired(entryTime)) {
                ResourceUtils.setValue(getContext(), "CourseCard_entryTime", "", "string");
            } else {
                state = true;
            }
        }
        return state;
    }

    private void initLayoutParams() {
        hiddenLayoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0f
        );

        // Weight is 0.1f * 100 = 10. Width 0 lets the weight set the width, while
        // hiddenLayoutParams with weight 0 collapses to zero width.
        itemLayoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.1f * 100
        );
    }

    private void openNfcSettings(MessageDialog dialog, View view) {
        Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
        startActivity(intent);
        dialog.dismiss();
    }

    private static void dismissDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Formats as "HH:mm" and drops seconds. 3,780,000 ms gives "01:03". Hours above 99 print in
     * full, so 100 hours gives "100:00". Negative input gives "00:00".
     */
    private static String formatDuration(long ms) {
        long hours = ms / (60 * 60 * 1000);
        long min = (ms % (60 * 60 * 1000)) / (60 * 1000);
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            if (hours >= 10) {
                builder.append(hours);
            } else {
                builder.append("0" + hours);
            }
        } else {
            builder.append("00");
        }

        builder.append(":");
        if (min > 0) {
            if (min >= 10) {
                builder.append(min);
            } else {
                builder.append("0" + min);
            }
        } else {
            builder.append("00");
        }

        return builder.toString();
    }

    private long lastClickTime = 0; // 記錄最後一次點擊的時間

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
                    ((MainActivity) getActivity()).showCourseTabSelected();

                } else if (intent.getAction().equals(ACTION_ENTRY_COURSE_INFO)) {
                    AppConfig.bookingFlag = false;
                    // bookingFlag is cleared before the booking record is opened for the stored
                    // order ID.
                    String orderID = ResourceUtils.getValue(getContext(), "mBookingOrderID", "string");
                    ((MainActivity) getActivity()).showBookingRecord(orderID);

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
                            Toast.makeText(getContext(), getString(R.string.today_no_booking), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        isLoading = true;
                        nfcMode = "checkin";
                        accountNo = userID;

                        String session = ResourceUtils.getValue(getContext(), "sessionId", "string");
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
                    Toast.makeText(getContext(), getString(R.string.request_find_user), Toast.LENGTH_SHORT).show();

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
                    if (TextUtils.isEmpty(AppConfig.memberNo)) return;
                    String memberAccount = ResourceUtils.getValue(getContext(), "member_account", "string");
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
    public void onResume() {
        super.onResume();

        AppLog.info("FragmentHome", "[onResume]");

        registerActionReceiver();

        AppLog.info("FragmentHome", "[userid] : " + AppConfig.userId);

        // Polling starts one second after resume, not immediately.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startInfoPolling();
            }
        }, 1000);


        BookingNotifier.getInstance().addObserver(dataObserver);

        // Pass card usage is refreshed on every resume, not only on the first.
        fetchPasscardUsing();
    }

    // Start callback.
    @Override
    public void onStart() {
        super.onStart();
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
                                    new CoverRemindDialog(response.body()).show(getChildFragmentManager(), CoverRemindDialog.TAG);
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
    public void onStop() {
        super.onStop();

        unregisterReceiver();
        stopBeaconScan();
    }

	private TextView memberText2;

	private BeaconServiceConnection beaconConnection = new BeaconServiceConnection();

	/**
	 * Each tap tints the tapped view with a faded color and restores it 150 ms later. Ids not
	 * listed here do nothing, and so does item_entry_num when memberLevel is not 1, 2 or 3.
	 */
	public void onViewClick(View v) {
		// 統一處理「點一下 → 淡化顯示 → 自動還原」的邏輯
		Handler uiHandler = new Handler();
		final int delay = 150; // 顯示暫時狀態 150ms 後恢復

		// Declared outside the switch so each item_entry_num branch can assign it once and still
		// use it inside its Runnable.
		final int countNowColor;
		switch (v.getId()) {
			case R.id.item_intro_teacher1: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				// Every case derives its faded color with this same call and 76, so a change to
				// the fade has to be repeated in all cases.
				final int temp = ColorUtils.setAlphaComponent(original, 76);

				ViewStyler.tintImage(imgIntroTeacher1, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgIntroTeacher1, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_intro_teacher1: {
				// Level 2 uses the theme color and every other level uses the secondary color. The
				// restore below differs for level 2.
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = ColorUtils.setAlphaComponent(matchColor, 76);

				ViewStyler.setDrawableTint(entryText, tempColor);
				entryText.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.setDrawableTint(entryText, matchColor);
						// For level 2 the text color returns to color_textView_content, not
						// matchColor, while the tint goes back to matchColor.
						entryText.setTextColor((memberLevel == 2)?getContext().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.item_intro_teacher2: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = ColorUtils.setAlphaComponent(original, 76);

				ViewStyler.tintImage(imgIntroTeacher2, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgIntroTeacher2, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_intro_teacher2: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = ColorUtils.setAlphaComponent(matchColor, 76);

				ViewStyler.setDrawableTint(arrearsText, tempColor);
				arrearsText.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.setDrawableTint(arrearsText, matchColor);
						arrearsText.setTextColor((memberLevel == 2)?getContext().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.item_intro_brand: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = ColorUtils.setAlphaComponent(original, 76);

				ViewStyler.tintImage(imgIntroBrand, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgIntroBrand, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_intro_brand: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = ColorUtils.setAlphaComponent(matchColor, 76);

				ViewStyler.setDrawableTint(badgeText1, tempColor);
				badgeText1.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.setDrawableTint(badgeText1, matchColor);
						badgeText1.setTextColor((memberLevel == 2)?getContext().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.item_entry_info: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = ColorUtils.setAlphaComponent(original, 76);

				ViewStyler.tintImage(entryInfoImage, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(entryInfoImage, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_entry_info: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = ColorUtils.setAlphaComponent(matchColor, 76);

				ViewStyler.setDrawableTint(badgeText3, tempColor);
				badgeText3.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.setDrawableTint(badgeText3, matchColor);
						badgeText3.setTextColor((memberLevel == 2)?getContext().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.item_entry: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = ColorUtils.setAlphaComponent(original, 76);

				ViewStyler.tintImage(avatarImage, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(avatarImage, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_entry: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = ColorUtils.setAlphaComponent(matchColor, 76);

				ViewStyler.setDrawableTint(badgeText5, tempColor);
				badgeText5.setTextColor(tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.setDrawableTint(badgeText5, matchColor);
						badgeText5.setTextColor((memberLevel == 2)?getContext().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
            // Level 1 also fades counterText and memberText6. Levels 2 and 3 fade entryNumText
            // instead, and level 3 works from the secondary color.
            case R.id.item_entry_num: {
				if (memberLevel == 1) {
					final int tempColor = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.themeColor), 76);
					// The current color is read before fading, so altCountNowText gets back the
					// exact color it had. The other views are reset to fixed theme colors.
					countNowColor = altCountNowText.getCurrentTextColor();

					altCountNowText.setTextColor(tempColor);
					counterText.setTextColor(tempColor);
					memberText2.setTextColor(tempColor);

					altCountTotalText.setTextColor(tempColor);
					memberText6.setTextColor(tempColor);
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							altCountNowText.setTextColor(countNowColor);
							counterText.setTextColor(Color.parseColor(AppConfig.themeColor));
							memberText2.setTextColor(Color.parseColor(AppConfig.themeColor));
							altCountTotalText.setTextColor(Color.parseColor(AppConfig.themeColor));
							memberText6.setTextColor(Color.parseColor(AppConfig.themeColor));
						}
					}, delay);
				} else if (memberLevel == 2) {
					final int tempColor = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.themeColor), 76);
					countNowColor = altCountNowText.getCurrentTextColor();

					altCountNowText.setTextColor(tempColor);
					memberText2.setTextColor(tempColor);
					altCountTotalText.setTextColor(tempColor);
					entryNumText.setTextColor(tempColor);
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							altCountNowText.setTextColor(countNowColor);
							memberText2.setTextColor(Color.parseColor(AppConfig.themeColor));
							altCountTotalText.setTextColor(Color.parseColor(AppConfig.themeColor));
							entryNumText.setTextColor(getContext().getResources().getColor(R.color.color_textView_content));
						}
					}, delay);
				} else if (memberLevel == 3){
					final int tempColor = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.secondaryColor), 76);
					countNowColor = altCountNowText.getCurrentTextColor();

					altCountNowText.setTextColor(tempColor);
					memberText2.setTextColor(tempColor);
					altCountTotalText.setTextColor(tempColor);
					entryNumText.setTextColor(tempColor);

					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							altCountNowText.setTextColor(countNowColor);
							memberText2.setTextColor(Color.parseColor(AppConfig.secondaryColor));
							altCountTotalText.setTextColor(Color.parseColor(AppConfig.secondaryColor));
							entryNumText.setTextColor(Color.parseColor(AppConfig.secondaryColor));
						}
					}, delay);
				}
				break;
			}
			case R.id.item_check_all: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = ColorUtils.setAlphaComponent(original, 76);

				ViewStyler.tintImage(checkAllImage, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(checkAllImage, original);
					}
				}, delay);
				break;
			}
			case R.id.txt_check_all: {
				final int matchColor = Color.parseColor((memberLevel == 2)?AppConfig.themeColor:AppConfig.secondaryColor);
				final int tempColor = ColorUtils.setAlphaComponent(matchColor, 76);

				badgeText2.setTextColor(tempColor);
				ViewStyler.setDrawableTint(badgeText2, tempColor);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.setDrawableTint(badgeText2, matchColor);
						badgeText2.setTextColor((memberLevel == 2)?getContext().getResources().getColor(R.color.color_textView_content):matchColor);
					}
				}, delay);
				break;
			}
			case R.id.img_news: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = ColorUtils.setAlphaComponent(original, 76);

				ViewStyler.tintImage(imgNews, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgNews, original);
					}
				}, delay);
				break;
			}
			case R.id.img_search: {
				final int original = Color.parseColor(AppConfig.themeColor); // 原始顏色
				final int temp = ColorUtils.setAlphaComponent(original, 76);

				ViewStyler.tintImage(imgSearch, temp);

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStyler.tintImage(imgSearch, original);
					}
				}, delay);
				break;
			}
		}
	}

	public void fetchPasscardUsing() {
		// Without an access token no request is sent, so recNoCardExist and the entry state keep
		// their previous values.
		if (TextUtils.isEmpty(AppConfig.accessToken)) {
			return;
		}

		ApiClient.init();
		// 建立 Retrofit API 实例
		API_command apiCommand = ApiClient.retrofit.create(API_command.class);

		String APINAME = "API_getPasscardUsing";

		ApiClient.logRequest("FragmentHome", APINAME);

		apiCommand.getPasscardUsing(AppConfig.brandId, AppConfig.accessToken)
				.enqueue(new Callback<EntryResponse>()
				{

					@Override
					public void onResponse(Call<EntryResponse> call, Response<EntryResponse> response)
					{
						String json = "";  //log用
						if (response.isSuccessful()) {

							// 错误
							if (response.errorBody() != null) {
								try {
									json = response.errorBody().string();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ApiClient.logResponse("FragmentHome", "Response", APINAME,
										response.raw().request().url().toString(), String.valueOf(response.code()), json);
								AppLog.error("FragmentHome", json);
							}
							// 成功
							else if (response.body() != null) {
								try {
									json = new Gson().toJson(response.body());
								} catch (Exception e) {
									e.printStackTrace();
								}
								ApiClient.logResponse("FragmentHome", "Response", APINAME, response.raw().request().url().toString(), String.valueOf(response.code()), json);

								// 沒有任何卡片時記為 "true"
								if (response.body().getItems().size() == 0)
									ResourceUtils.setValue(getContext(), "recNoCardExist", "true", "string");
								else
									ResourceUtils.setValue(getContext(), "recNoCardExist", "false", "string");

								// Runs after the flag is saved, so anything reading recNoCardExist
								// during the update sees the new value.
								updateEntryState(response.body());
							}
						}
						else {
							if ( response.errorBody() != null)
							{
								try
								{
									json = response.errorBody().string();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}

							ApiClient.logResponse("FragmentHome", "Response", APINAME, response.raw().request().url().toString(), String.valueOf(response.code()), json);
						}
					}

					@Override
					public void onFailure(Call<EntryResponse> call, Throwable t) {

						ApiClient.logResponse("FragmentHome", "Response", APINAME, "", "", t.getMessage());
					}
				});
	}

    public void fetchUserInfo() {

		ApiClient.init();
		// 建立 Retrofit API 实例
		API_command apiCommand = ApiClient.retrofit.create(API_command.class);

		String APINAME = "GetUserInfoAPI";

		ApiClient.logRequest("FragmentHome", APINAME);

		// 发起 API 请求
		apiCommand.getUserInfo(AppConfig.brandId, AppConfig.accessToken)
				.enqueue(new Callback<UserInfoResponse>()
				{

					@Override
					public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response)
					{
						if (response.isSuccessful()) {
							String json = "";  //log用
							String errorBody = "";  //log用

							// 错误
							if (response.errorBody() != null) {
								try {
									errorBody = response.errorBody().string();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ApiClient.logResponse("FragmentHome", "Response", APINAME,
										response.raw().request().url().toString(), String.valueOf(response.code()), errorBody);
								AppLog.error("FragmentHome", errorBody);
							}
							// 成功
							else if (response.errorBody() == null) {
								if (response.body() != null) {
									try {
										json = new Gson().toJson(response.body());

										String mobileCarrier = response.body().getCarrier();
										// When carriers are disabled, an empty string is written,
										// so a carrier saved earlier does not remain.
										if(AppConfig.carrierEnabled)
											ResourceUtils.setValue(getContext(), "userinfo_mobileCarrier", mobileCarrier, "string");
										else
											ResourceUtils.setValue(getContext(), "userinfo_mobileCarrier", "", "string");

										String name = response.body().getName();
										ResourceUtils.setValue(getContext(), "member_name", name, "string");

										// A missing photo is stored as an empty string rather than
										// leaving the old URL.
										if(response.body().getPhoto() != null) {
											String url = response.body().getPhoto().getUrl();
											ResourceUtils.setValue(getContext(), "userinfo_photo", url, "string");
										}
										else{
											ResourceUtils.setValue(getContext(), "userinfo_photo", "", "string");
										}

										String birthday = response.body().getBirthday();
										ResourceUtils.setValue(getContext(), "member_birthday", birthday, "string");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								ApiClient.logResponse("FragmentHome", "Response", APINAME, response.raw().request().url().toString(), String.valueOf(response.code()), json);
								// Runs even when the body is null. In that case Gson writes the
								// text "null".
								PrefsUtil.putString(context, "infoMember", new Gson().toJson(response.body()));
							}
						}
						else if(!response.isSuccessful()){
							String errorBody = "";  //錯誤訊息
							if ( response.errorBody() != null)
							{
								try
								{
									errorBody = response.errorBody().string();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}

							ApiClient.logResponse("FragmentHome", "Response",APINAME, response.raw().request().url().toString(), String.valueOf(response.code()), errorBody);

							// For 400, 401 and 403 the server's error body goes into the dialog.
							// Any other code gets the generic dialog. isSuccessful() is always
							// false at this point.
							if(response.code() == 400 || response.code() == 401 || response.code() == 403) {
								new ErrorDialog2(context, actionCallback, true, response.isSuccessful(), errorBody, 0);
							}
							else {
								new ErrorDialog2(context, actionCallback, false, false, null, 0);
							}
						}
					}

					@Override
					public void onFailure(Call<UserInfoResponse> call, Throwable t) {

						ApiClient.logResponse("FragmentHome", "Response",APINAME, "", "", t.getMessage());

						AppLog.error("FragmentHome", "onFailure "+t.getMessage());

						// Network failures and exceptions thrown while the request runs show the
						// generic dialog.
						new ErrorDialog2(context, actionCallback, false, false, null, 0);
					}
				});
	}

    /**
     * 启动取容留资讯
     */
    public void startInfoPolling() {
        // The flag is set before the first fetch so the scheduled Runnable sees it. Setting it to
        // false stops the loop at the next tick even if a run is already queued.
        isPolling = true;

        AppLog.info("FragmentHome", "-> 取容留資訊");
        // The first fetch runs immediately. Later ones follow every refreshIntervalMs, 180000 ms,
        // so calls happen at 0, 3 and 6 minutes and so on.
        checkCurrentPopulation();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPolling) return;

                // ✅ 取容留资讯
                AppLog.info("FragmentHome", "-> 取容留資訊");
                checkCurrentPopulation();

                // The Runnable reschedules itself, so each start adds one chain. A second start
                // without a stop runs two chains.
                mainHandler.postDelayed(this, refreshIntervalMs);
            }
        }, refreshIntervalMs);
    }

    /**
     * 停止取容留资讯轮询
     */
    public void stopInfoPolling() {
        isPolling = false;
        // Clears every pending callback on mainHandler, not only the polling Runnable.
        mainHandler.removeCallbacksAndMessages(null);
        AppLog.info("FragmentHome", "-> 停止 取容留資訊");
    }

    /**
     * 停止 BLE 扫描并解除ScannerService连结
     */
    public void stopBeaconScan() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // is only called while the flag says bound. All scan flags are reset together.
        if (isServiceBound) {
            getActivity().unbindService(beaconConnection);
            isServiceBound = false;
            beaconTriggered = false;
            isScanRunning = false;
            clearBeaconData();

            AppLog.info("FragmentHome", "[iBC] 停 止 掃 描 Beacon");
        }
    }

    public void startBeaconScan() {
		fetchGiftPopup();
        // Binding starts ScannerService's scan; onServiceConnected registers beaconConnection.
        if (!isServiceBound && getActivity() != null) {
            isScanRunning = getActivity().bindService(new Intent(getActivity(), ScannerService.class), beaconConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * A scanned code or a card chosen in SessionSheet: DATA_TYPE 0 checks in to the booking
     * DATA_ID at the scanned place; otherwise the saved card (prefs passcard_id, passcard_type)
     * enters or leaves at the scanned gate, or at BEACON_KEY for the sheet, by nfcMode, or, with
     * none, leaves when a card is in use and enters when none is.
     */
    private void onEntryResult(Bundle result) {
        String gate = result.getString("result", BEACON_KEY);
        if (result.getInt("DATA_TYPE", 1) == 0) {
            bookingId = result.getString("DATA_ID");
            submitNfcCheckIn(0, gate, "", "");
            return;
        }
        String mode = result.getString("nfcMode", "");
        int type = mode.equals("exit_nfc") ? 2 : mode.equals("entry_checkin_nfc") ? 11 : mode.equals("entry_nfc") ? 1
                : "false".equals(ResourceUtils.getValue(getContext(), "recNoCardExist", "string")) ? 2 : 1;
        submitNfcCheckIn(type, gate, ResourceUtils.getValue(getContext(), "passcard_id", "string"),
                ResourceUtils.getValue(getContext(), "passcard_type", "string"));
    }

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.context = context;

		// Only a MainActivity gets the no-network click handler. Any other context is just logged.
		if (context != null && context instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) context;

			// 设置点击监听器
			mainActivity.noNetworkCancelIcon.setOnClickListener(v -> {
				// Exceptions from reloadNetwork are caught so a failed reload does not crash
				// the click.
				try {
					mainActivity.reloadNetwork();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
		else
		{
			if (context != null) {
				AppLog.warn("FragmentHome", "context not MainActivity");
			} else {
				AppLog.warn("FragmentHome", "context null");
			}
		}
	}

    private ImageView absenceNoticeImage;
    private TextView memberCode;
    private TextView lastLoginTime;
    private TextView absenceNoticeTitle;
    private ImageView imgCover;
    private TextView blankDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // What the QR scanners (BaseFragment.returnResult) and the card sheet hand back.
        requireActivity().getSupportFragmentManager().setFragmentResultListener(BaseFragment.SCAN_RESULT, this, (key, result) -> onEntryResult(result));
        getChildFragmentManager().setFragmentResultListener(SessionSheet.RESULT, this, (key, result) -> onEntryResult(result));

        FcmTokenManager.getInstance().start();
        CourseBookingManager.getInstance().load();

        // The handler is static and is replaced on every onCreate. Messages sent through it reach
        // the newest instance, on the main thread.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        fetchGiftPopup();
                        break;
                    case 200:
                        ResourceUtils.setValue(getContext(),"new_Message","false","boolean");
                        // The badge changes only in display modes 1 to 3. The message center icon
                        // is null-checked before it is touched.
                        if (AppConfig.displayMode == 1||AppConfig.displayMode == 2||AppConfig.displayMode == 3) {
                            badgeImage.setVisibility(View.GONE);
                        }
                        if (messageCenterImage != null) {
                            messageCenterImage.setActivated(false);
                        }
                        break;
                    case 201:
                        ResourceUtils.setValue(getContext(),"new_Message","true","boolean");
                        if (AppConfig.displayMode == 1||AppConfig.displayMode == 2||AppConfig.displayMode == 3) {
                            badgeImage.setVisibility(View.VISIBLE);
                        }
                        if (messageCenterImage != null) {
                            messageCenterImage.setActivated(true);
                        }
                        break;
                    case 202:
                        if (messageCenterImage != null) {
                            messageCenterImage.performClick();
                        }
                        break;
                    case 301:
                        fetchCoverRemind();
                        break;
                    case 1001:
                        setCardBackground();
                        break;
                    case -1:
                        PrefsUtil.clear(getContext(),"THEME_DATA");
                        // The base settings' answer applies the theme's ads, so they are asked for
                        // once the reloaded theme has come.
                        loadThemeInfo(getContext().getApplicationContext(), () -> {
                            loadBaseSetting();
                        });
                        // This Handler binds to the current thread's looper, which is the main
                        // looper inside handleMessage, so the reload calls run on the UI thread
                        // 500 ms after the theme data is cleared.
                        new Handler().postDelayed(() -> {
                            // Account status needs both an access token and a stored account. User
                            // info, pass card and member info need a user token.
                            if ((!TextUtils.isEmpty(AppConfig.accessToken))) {
                                String account = ResourceUtils.getValue(getContext(), "member_account", "string");
                                if (!TextUtils.isEmpty(account)) {
                                    loadAccountStatus(AppConfig.storeCode, account);
                                }
                            }
                            loadHomeAfterLogin();
                            loadBanner();
                            fetchPromoteInfo();
                            updatePnId();
                            if (!TextUtils.isEmpty(AppConfig.userToken)) {
                                fetchUserInfo();
                                fetchPasscardUsing();
                                loadMemberInfo();
                            }
                        }, 500); // ⏱ 延遲 0.5 秒
                        break;
                }
            }
        };

    }

    public void clearBeaconData() {
        if (beaconList.size()>0) {
            // removeAll on the list itself empties it. The size check skips the call when the list
            // is already empty.
            beaconList.removeAll(beaconList);
        }
        if (beaconDataList.size()>0) {
            beaconDataList.removeAll(beaconDataList);
        }
        AppLog.debug("FragmentHome","[iBC] clear Beacon Data");
    }

    public void onHomeClick() {
        // 記錄當前點擊的時間
        long currentTime = System.currentTimeMillis();

        // 設定按鈕禁用時間
        if (currentTime - lastClickTime > 1000) {
            // Taps within 1000 ms of the last accepted tap are ignored.
            lastClickTime = currentTime;

            // Boolean.valueOf returns false for a missing or non-"true" value, so the notice check
            // is skipped then.
            if(Boolean.valueOf(ResourceUtils.getValue(getContext(), "storeNotice_isAdmissionNoticeEnabled", "boolean"))) { //檢查是否開放要顯示入場訊息
                boolean isSameTime = isSameTimeKey(ResourceUtils.getValue(getContext(), "EntryNoticeConfirmDate", "string"));
                // The course list loads only after the entry notice is confirmed for the current
                // time key. This assumes the host is MainActivity.
                if (!isSameTime) {
                    // 尚未確認 → 顯示入場訊息
                    ((MainActivity) getActivity()).showEntryNotice();
                    return;
                }
            }
            loadCourseAccessList();
        }
    }

    private MovableFloatingActionButton.CustomClickListener fabClickListener = new MovableFloatingActionButton.CustomClickListener() {
        @Override
        public void onClick(View view) {
            showNoticeDialog();
        }
    };

    public static Handler uiHandler = null;
    private ImageView populationLayout5;
    private TextView nfcText;
    private TextView memberBadgeText1;
    private TextView dayText;
    private ViewGroup functionsLayout;
    private int itemWidth;
    private View backgroundView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup group,
            Bundle savedInstanceState) {
        // Holds AppConfig.baseColor. It becomes the default layout's background and the drawable
        // tint of its three shortcut texts.
        int white = Color.parseColor(AppConfig.baseColor);
        // memberLevel holds THEME_themeId and picks both the layout and every later per-theme
        // branch. Integer.valueOf throws NumberFormatException when the value is null or not a
        // decimal integer.
        memberLevel = Integer.valueOf(ResourceUtils.getValue(this.getContext(),"THEME_themeId", "integer"));
        // The theme id also stands for the per-theme modes that the home parts branch on.
        AppConfig.appMode = AppConfig.displayMode = AppConfig.homeStyle = AppConfig.layoutMode = AppConfig.populationType = AppConfig.themeIndex = AppConfig.themeMode = AppConfig.themeStyle = AppConfig.screenMode = memberLevel;
        // An empty or null theme colour falls back to "#FFFFFFFF", which parses to 0xFFFFFFFF. A
        // non-empty string that is not a colour makes Color.parseColor throw
        // IllegalArgumentException.
        backgroundColor1 = Color.parseColor(TextUtils.isEmpty(ResourceUtils.getValue(this.getContext(),"THEME_baseBackgroundColor1", "string"))?"#FFFFFFFF": ResourceUtils.getValue(this.getContext(),"THEME_baseBackgroundColor1", "string"));
        backgroundColor2 = Color.parseColor(TextUtils.isEmpty(ResourceUtils.getValue(this.getContext(),"THEME_baseBackgroundColor2", "string"))?"#FFFFFFFF": ResourceUtils.getValue(this.getContext(),"THEME_baseBackgroundColor2", "string"));
        // root and rootView2 refer to the same inflated view. The rest of the method searches
        // rootView2 and returns root.
        View root;
        // Themes 1, 2 and 3 inflate fragment_home1..3 with a brand title bar. Any other id,
        // including 0 and negatives, gets fragment_home with search, gift box and message centre.
        // Fields found in one branch stay null in the others.
        switch (memberLevel) {
            case 1:
                root = inflater.inflate(R.layout.fragment_home1, group, false);
                // The themed layouts take their background from a colour resource, while the
                // default layout uses the base colour.
                root.setBackgroundColor(getContext().getResources().getColor(R.color.color_layout_background));
                rootView2 = root;
                cardImage = root.findViewById(R.id.imgtitle_logo);
                logoNameContainer = root.findViewById(R.id.lltitle_brandname);
                headerText = root.findViewById(R.id.txttitle_brandname);
                applyThemeLogo();
                break;
            case 2:
                root = inflater.inflate(R.layout.fragment_home2, group, false);
                root.setBackgroundColor(getContext().getResources().getColor(R.color.color_layout_background));
                rootView2 = root;
                cardImage = root.findViewById(R.id.imgtitle_logo);
                logoNameContainer = root.findViewById(R.id.lltitle_brandname);
                headerText = root.findViewById(R.id.txttitle_brandname);
                applyThemeLogo();
                break;
            case 3:
                root = inflater.inflate(R.layout.fragment_home3, group, false);
                root.setBackgroundColor(getContext().getResources().getColor(R.color.color_layout_background));
                rootView2 = root;
                cardImage = root.findViewById(R.id.imgtitle_logo);
                logoNameContainer = root.findViewById(R.id.lltitle_brandname);
                headerText = root.findViewById(R.id.txttitle_brandname);
                // Only theme 3 looks up titleLayout; for themes 1 and 2 logoBackground is not set
                // here.
                logoBackground = root.findViewById(R.id.titleLayout);
                applyThemeLogo();
                break;
            default:
                root = inflater.inflate(R.layout.fragment_home, group, false);
                root.setBackgroundColor(white);
                rootView2 = root;
                memberImage = rootView2.findViewById(R.id.imageView_member);
                memberImage.setOnClickListener(shortcutClickListener);

                FrameLayout frameLayout0 = rootView2.findViewById(R.id.layout_search);
                frameLayout0.setOnClickListener(shortcutClickListener);
                // The rounded selector radius is 50 on this layout, 200 on theme 2 and 100 on
                // theme 3, matching each layout's search box shape.
                ViewStyler.setBackground(frameLayout0, ButtonStyles.rounded(50, getContext().getResources().getColor(R.color.color_search_background), getContext().getResources().getColor(R.color.color_disable_background)));
                TextView txt_search = rootView2.findViewById(R.id.txt_search);
                // Of the five colours, only the first is the disabled content colour. The other
                // four are the same, so the text looks alike in every other state.
                txt_search.setTextColor(ButtonStyles.createStates(getContext().getResources().getColor(R.color.color_search_textView_content_disable)
                        , getContext().getResources().getColor(R.color.color_search_textView_content), getContext().getResources().getColor(R.color.color_search_textView_content),getContext().getResources().getColor(R.color.color_search_textView_content),getContext().getResources().getColor(R.color.color_search_textView_content)));
                ViewStyler.setDrawableTint(txt_search, getContext().getResources().getColor(R.color.color_icon_tint));


                giftBoxImage = rootView2.findViewById(R.id.img_gift_box);
                giftBoxImage.setOnClickListener(shortcutClickListener);
                // A StateListDrawable uses the first state set that matches. The empty set matches
                // every state, so it must be added after the activated entry, or the activated
                // icon would never show.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_activated}, // 启用状态（有礼物）
                        getContext().getResources().getDrawable(R.drawable.ico_gift));
                drawable.addState(new int[]{}, // 默认状态（无礼物）
                        getContext().getResources().getDrawable(R.drawable.ico_gift_no));
                giftBoxImage.setImageDrawable(drawable);

                messageCenterImage = rootView2.findViewById(R.id.img_message_center);
                messageCenterImage.setOnClickListener(shortcutClickListener);
                // Same ordering rule as the gift icon: the activated entry goes first and the
                // catch-all empty state set goes last.
                StateListDrawable drawable2 = new StateListDrawable();
                drawable2.addState(new int[]{android.R.attr.state_activated}, // 启用状态（有新消息）
                        getContext().getResources().getDrawable(R.drawable.icon_alert_new));
                drawable2.addState(new int[]{}, // 默认状态（无新消息）
                        getContext().getResources().getDrawable(R.drawable.icon_alert));
                messageCenterImage.setImageDrawable(drawable2);
                break;
        }
        // These ids are looked up in whichever of the four layouts was inflated, so every home
        // layout must contain imgNfc, llNFC, txtNFC and txtNFCfeature. A missing id gives null and
        // the next call throws NullPointerException.
        logoImage = rootView2.findViewById(R.id.imgNfc);
        bannerLayout = rootView2.findViewById(R.id.llNFC);
        bannerLayout.setOnClickListener(nfcClickListener);
        ViewStyler.tintImage(logoImage, Color.parseColor(AppConfig.primaryColor));
        nfcText = rootView2.findViewById(R.id.txtNFC);
        nfcText.setTextColor(Color.parseColor(AppConfig.primaryColor));
        memberBadgeText1 = rootView2.findViewById(R.id.txtNFCfeature);
        memberBadgeText1.setTextColor(Color.parseColor(AppConfig.primaryColor));
        updateBannerVisibility();
        // These branches mirror the layout switch above. Theme 1 tints with the primary colour,
        // theme 2 with the primary colour over a translucent secondary panel, and theme 3 with the
        // base colour over a secondary-coloured functions panel.
        if (memberLevel == 1) {
            bottomBar = rootView2.findViewById(R.id.zone_function);

            bottomBarCenter = rootView2.findViewById(R.id.item_entry_num);
            bottomBarCenter.setOnClickListener(menuClickListener);
            altCountNowText = rootView2.findViewById(R.id.txt_counter_now);
            altCountNowText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            counterText = rootView2.findViewById(R.id.txt_counter);
            counterText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            memberText2 = rootView2.findViewById(R.id.txt_slash);
            memberText2.setTextColor(Color.parseColor(AppConfig.primaryColor));
            altCountTotalText = rootView2.findViewById(R.id.txt_counter_total);
            altCountTotalText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            memberText6 = rootView2.findViewById(R.id.txt_people);
            memberText6.setTextColor(Color.parseColor(AppConfig.primaryColor));

            bottomBarAlt = rootView2.findViewById(R.id.item_check_all);
            bottomBarAlt.setOnClickListener(menuClickListener);
            checkAllImage = rootView2.findViewById(R.id.img_check_all);
            ViewStyler.tintImage(checkAllImage, Color.parseColor(AppConfig.primaryColor));

            arrearsLayout = rootView2.findViewById(R.id.item_intro_teacher1);
            arrearsLayout.setOnClickListener(menuClickListener);
            imgIntroTeacher1 = rootView2.findViewById(R.id.img_intro_teacher1);
            ViewStyler.tintImage(imgIntroTeacher1, Color.parseColor(AppConfig.primaryColor));

            bottomBarLeft = rootView2.findViewById(R.id.item_intro_brand);
            bottomBarLeft.setOnClickListener(menuClickListener);
            imgIntroBrand = rootView2.findViewById(R.id.img_intro_brand);
            ViewStyler.tintImage(imgIntroBrand, Color.parseColor(AppConfig.primaryColor));
            barcodeLayout = rootView2.findViewById(R.id.item_entry_info);
            barcodeLayout.setOnClickListener(menuClickListener);
            entryInfoImage = rootView2.findViewById(R.id.img_entry_info);
            ViewStyler.tintImage(entryInfoImage, Color.parseColor(AppConfig.primaryColor));
            bottomBarFull = rootView2.findViewById(R.id.item_intro_teacher2);
            bottomBarFull.setOnClickListener(menuClickListener);
            imgIntroTeacher2 = rootView2.findViewById(R.id.img_intro_teacher2);
            ViewStyler.tintImage(imgIntroTeacher2, Color.parseColor(AppConfig.primaryColor));
            bottomBarSingle = rootView2.findViewById(R.id.item_entry);
            bottomBarSingle.setOnClickListener(menuClickListener);
            avatarImage = rootView2.findViewById(R.id.img_entry);
            ViewStyler.tintImage(avatarImage, Color.parseColor(AppConfig.primaryColor));

            populationLayout5 = rootView2.findViewById(R.id.img_search_and_news);
            GradientDrawable drawable0 = new GradientDrawable();
            // GradientDrawable takes these values in pixels, not dp. A corner radius of 24 and a
            // stroke of 4 therefore look smaller on denser screens.
            drawable0.setCornerRadius(24);
            drawable0.setStroke(4, Color.parseColor(AppConfig.primaryColor));
            ViewStyler.setBackground(populationLayout5, drawable0);
            imgSearch = rootView2.findViewById(R.id.img_search);
            ViewStyler.tintImage(imgSearch, Color.parseColor(AppConfig.primaryColor));
            imgSearch.setOnClickListener(menuClickListener);

            activeDaysLayout = rootView2.findViewById(R.id.zone_activedays);
            activeDaysNumText = rootView2.findViewById(R.id.txt_activedays_num);
            // The active-days count is reset to "0" each time the view is built.
            activeDaysNumText.setText("0");
            activeDaysNumText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            activeDaysImage = rootView2.findViewById(R.id.img_activedays_num);
            ViewStyler.tintImage(activeDaysImage, Color.parseColor(AppConfig.primaryColor));

            imgNews = rootView2.findViewById(R.id.img_news);
            ViewStyler.tintImage(imgNews, Color.parseColor(AppConfig.primaryColor));
            imgNews.setOnClickListener(menuClickListener);
            badgeImage = rootView2.findViewById(R.id.img_news_recv);

        } else if (memberLevel == 2) {
            bottomBar = rootView2.findViewById(R.id.zone_function);

            bottomBarCenter = rootView2.findViewById(R.id.item_entry_num);
            bottomBarCenter.setOnClickListener(menuClickListener);
            altCountNowText = rootView2.findViewById(R.id.txt_counter_now);
            altCountNowText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            memberText2 = rootView2.findViewById(R.id.txt_slash);
            memberText2.setTextColor(Color.parseColor(AppConfig.primaryColor));
            altCountTotalText = rootView2.findViewById(R.id.txt_counter_total);
            altCountTotalText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            entryNumText = rootView2.findViewById(R.id.txt_entrynum);

            badgeText2 = rootView2.findViewById(R.id.txt_check_all);
            badgeText2.setOnClickListener(menuClickListener);
            ViewStyler.setDrawableTint(badgeText2, Color.parseColor(AppConfig.primaryColor));
            entryText = rootView2.findViewById(R.id.txt_intro_teacher1);
            entryText.setOnClickListener(menuClickListener);
            ViewStyler.setDrawableTint(entryText, Color.parseColor(AppConfig.primaryColor));
            badgeText1 = rootView2.findViewById(R.id.txt_intro_brand);
            badgeText1.setOnClickListener(menuClickListener);
            ViewStyler.setDrawableTint(badgeText1, Color.parseColor(AppConfig.primaryColor));
            badgeText3 = rootView2.findViewById(R.id.txt_entry_info);
            badgeText3.setOnClickListener(menuClickListener);
            ViewStyler.setDrawableTint(badgeText3, Color.parseColor(AppConfig.primaryColor));
            arrearsText = rootView2.findViewById(R.id.txt_intro_teacher2);
            arrearsText.setOnClickListener(menuClickListener);
            ViewStyler.setDrawableTint(arrearsText, Color.parseColor(AppConfig.primaryColor));
            badgeText5 = rootView2.findViewById(R.id.txt_entry);
            badgeText5.setOnClickListener(menuClickListener);
            ViewStyler.setDrawableTint(badgeText5, Color.parseColor(AppConfig.primaryColor));

            activeDaysLayout = rootView2.findViewById(R.id.zone_activedays);
            // An alpha of 102 out of 255 is 40% opacity (102 / 255 = 0.4) applied to the secondary
            // colour.
            ViewStyler.setBackgroundTint(activeDaysLayout, ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.secondaryColor), 102));
            activeDaysNumText = rootView2.findViewById(R.id.txt_activedays_num);
            activeDaysNumText.setText("0");
            activeDaysNumText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            dayText = rootView2.findViewById(R.id.txt_day);
            dayText.setTextColor(Color.parseColor(AppConfig.primaryColor));

            contentFrame = rootView2.findViewById(R.id.item_search);
            contentFrame.setOnClickListener(menuClickListener);
            ViewStyler.setBackground(contentFrame, ButtonStyles.rounded(200, getContext().getResources().getColor(R.color.color_search_background), getContext().getResources().getColor(R.color.color_disable_background)));
            container = rootView2.findViewById(R.id.item_news);
            container.setOnClickListener(menuClickListener);
            ViewStyler.setBackground(container, ButtonStyles.rounded(200, getContext().getResources().getColor(R.color.color_search_background), getContext().getResources().getColor(R.color.color_disable_background)));
            badgeImage = rootView2.findViewById(R.id.item_notice_recv);

            rootView = rootView2.findViewById(R.id.item_divider);
        } else if (memberLevel == 3) {
            functionsLayout = rootView2.findViewById(R.id.layout_functions);
            functionsLayout.setBackgroundColor(Color.parseColor(AppConfig.secondaryColor));
            bottomBar = rootView2.findViewById(R.id.zone_function);

            bottomBarCenter = rootView2.findViewById(R.id.item_entry_num);
            bottomBarCenter.setOnClickListener(menuClickListener);
            altCountNowText = rootView2.findViewById(R.id.txt_counter_now);
            altCountNowText.setTextColor(Color.parseColor(AppConfig.baseColor));
            memberText2 = rootView2.findViewById(R.id.txt_slash);
            memberText2.setTextColor(Color.parseColor(AppConfig.baseColor));
            altCountTotalText = rootView2.findViewById(R.id.txt_counter_total);
            altCountTotalText.setTextColor(Color.parseColor(AppConfig.baseColor));
            entryNumText = rootView2.findViewById(R.id.txt_entrynum);
            entryNumText.setTextColor(Color.parseColor(AppConfig.baseColor));

            badgeText2 = rootView2.findViewById(R.id.txt_check_all);
            badgeText2.setOnClickListener(menuClickListener);
            badgeText2.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(badgeText2, Color.parseColor(AppConfig.baseColor));
            entryText = rootView2.findViewById(R.id.txt_intro_teacher1);
            entryText.setOnClickListener(menuClickListener);
            entryText.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(entryText, Color.parseColor(AppConfig.baseColor));
            badgeText1 = rootView2.findViewById(R.id.txt_intro_brand);
            badgeText1.setOnClickListener(menuClickListener);
            badgeText1.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(badgeText1, Color.parseColor(AppConfig.baseColor));
            badgeText3 = rootView2.findViewById(R.id.txt_entry_info);
            badgeText3.setOnClickListener(menuClickListener);
            badgeText3.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(badgeText3, Color.parseColor(AppConfig.baseColor));
            arrearsText = rootView2.findViewById(R.id.txt_intro_teacher2);
            arrearsText.setOnClickListener(menuClickListener);
            arrearsText.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(arrearsText, Color.parseColor(AppConfig.baseColor));
            badgeText5 = rootView2.findViewById(R.id.txt_entry);
            badgeText5.setOnClickListener(menuClickListener);
            badgeText5.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(badgeText5, Color.parseColor(AppConfig.baseColor));

            activeDaysLayout = rootView2.findViewById(R.id.zone_activedays);
            // (int) (255 * 0.5) truncates 127.5 to 127, so the tint is color_FF000000 at just
            // under half opacity.
            ViewStyler.setBackgroundTint(activeDaysLayout, ColorUtils.setAlphaComponent(getContext().getResources().getColor(R.color.color_FF000000), (int) (255 * 0.5)));
            activeDaysNumText = rootView2.findViewById(R.id.txt_activedays_num);
            activeDaysNumText.setText("0");
            activeDaysNumText.setTextColor(Color.parseColor(AppConfig.baseColor));
            dayText = rootView2.findViewById(R.id.txt_day);
            dayText.setTextColor(Color.parseColor(AppConfig.baseColor));



            activeDaysIcon = rootView2.findViewById(R.id.zone_activedays_iv);
            ViewStyler.tintImage(activeDaysIcon, Color.parseColor(AppConfig.baseColor));
            activeDaysText = rootView2.findViewById(R.id.zone_activedays_tv);
            activeDaysText.setTextColor(Color.parseColor(AppConfig.baseColor));

            contentFrame = rootView2.findViewById(R.id.item_search);
            contentFrame.setOnClickListener(menuClickListener);
            ViewStyler.setBackground(contentFrame, ButtonStyles.rounded(100, getContext().getResources().getColor(R.color.color_search_background), getContext().getResources().getColor(R.color.color_disable_background)));
            newsIcon = rootView2.findViewById(R.id.item_search_iv);
            countText = rootView2.findViewById(R.id.item_search_tv);
            ViewStyler.tintImage(newsIcon, Color.parseColor(AppConfig.baseColor));
            countText.setTextColor(Color.parseColor(AppConfig.baseColor));
            container = rootView2.findViewById(R.id.item_news);
            container.setOnClickListener(menuClickListener);
            ViewStyler.setBackground(container, ButtonStyles.rounded(100, getContext().getResources().getColor(R.color.color_search_background), getContext().getResources().getColor(R.color.color_disable_background)));
            headerText2 = rootView2.findViewById(R.id.item_news_tv);
            avatarImage2 = rootView2.findViewById(R.id.item_notice);
            ViewStyler.tintImage(avatarImage2, Color.parseColor(AppConfig.primaryColor));
            badgeImage = rootView2.findViewById(R.id.item_notice_recv);

            headerText2.setTextColor(Color.parseColor(AppConfig.baseColor));

            rootView = rootView2.findViewById(R.id.item_divider);

            // Theme 3 gives the search and news boxes, the counter and the six shortcut texts the
            // same color_FF000000 background tint.
            contentFrame.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FF000000));
            container.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FF000000));
            bottomBarCenter.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FF000000));
            badgeText2.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FF000000));
            entryText.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FF000000));
            badgeText1.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FF000000));
            badgeText3.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FF000000));
            arrearsText.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FF000000));
            badgeText5.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.color_FF000000));

        } else {
            cardAdapter = new ShortcutAdapter() {
                @Override
                public void onItemClick(ShortcutItem item) {
                    View view;
                    switch (item.getAction()) {
                        case TEACHER:
                            view = shortcutTeacherText;
                            break;
                        case CLASS:
                            view = shortcutClassText;
                            break;
                        case STORE:
                            view = shortcutStoreText;
                            break;
                        // RECORD and TICKET skip performClick and open the MY tab at positions 1
                        // and 0. BARCODE goes to onHomeClick, and any other action does nothing.
                        case RECORD:
                            ((MainActivity) HomeFragment.this.getActivity()).selectTabAndScroll(MainActivity.TabType.MY, 1);
                            return;
                        case TICKET:
                            ((MainActivity) HomeFragment.this.getActivity()).selectTabAndScroll(MainActivity.TabType.MY, 0);
                            return;
                        case BARCODE:
                            HomeFragment.this.onHomeClick();
                            return;
                        default:
                            return;
                    }
                    view.performClick();
                }
            };

            homeRecycler = (RecyclerView) rootView2.findViewById(R.id.recycler_shortcut);
            homeRecycler.setAdapter(cardAdapter);
            container2 = (ViewGroup) rootView2.findViewById(R.id.layout_shortcut_info);
            headerText1 = rootView2.findViewById(R.id.txt_recent_counter);
            headerText1.setText("0");
            shortcutTeacherText = rootView2.findViewById(R.id.txt_shortcut_teacher);
            shortcutTeacherText.setOnClickListener(shortcutClickListener);
            ViewStyler.setDrawableTint(shortcutTeacherText, white);
            shortcutClassText = rootView2.findViewById(R.id.txt_shortcut_class);
            shortcutClassText.setOnClickListener(shortcutClickListener);
            ViewStyler.setDrawableTint(shortcutClassText, white);
            shortcutStoreText = rootView2.findViewById(R.id.txt_shortcut_store);
            shortcutStoreText.setOnClickListener(shortcutClickListener);
            ViewStyler.setDrawableTint(shortcutStoreText, white);
            // The list starts empty. The subtitle carries the URL, phone number, address or
            // handle, depending on the item type. Types not listed in the switch are ignored.
            bannerAdapter2 = new CustomShortcutAdapter(new ArrayList<CustomShortcutAdapter.CustomShortcut>()) {
                @Override
                public void onItemClick(CustomShortcutAdapter.CustomShortcut item) {
                    switch (item.getType()) {
                        case web:
                            WebDialogFragment fragment = new WebDialogFragment();
                            fragment.setTitle(item.getTitle());
                            fragment.setUrl(item.getSubtitle());
                            // Custom-shortcut web pages show the share button; the ad handler
                            // below hides it.
                            fragment.setShareVisible(true);
                            fragment.show(HomeFragment.this.getChildFragmentManager(), "FragmentHome");
                            break;
                        case phone:
                            CourseBookingManager.getInstance().showPhoneDialog(HomeFragment.this.getChildFragmentManager(), item.getSubtitle());
                            break;
                        case email:
                            // loadingView is assigned further down in onCreateView. This handler
                            // reads the field only when an item is tapped, which happens after the
                            // method has returned, so by then it holds the ListHelper.
                            loadingView.sendEmail(item.getSubtitle());
                            break;
                        case fb:
                            loadingView.openFacebook(item.getSubtitle());
                            break;
                        case yt:
                            loadingView.openYoutube(item.getSubtitle());
                            break;
                        case ig:
                            loadingView.openInstagram(item.getSubtitle());
                            break;
                        case line:
                            loadingView.openLine(item.getSubtitle());
                            break;
                    }
                }
            };
            customShortcutList = rootView2.findViewById(R.id.recycler_custom_shortcut);
            customShortcutList.setAdapter(bannerAdapter2);
        }

        // The banner title is only looked up for home style 2; for other styles titleText is not
        // set here.
        if (AppConfig.homeStyle == 2)
            titleText = rootView2.findViewById(R.id.txt_banner_title);


        // Every banner tap is logged to analytics, even when its URL is empty or null. Only a
        // non-empty URL is opened with ACTION_VIEW.
        bannerAdapter = new BannerAdapter(getContext(), new ArrayList<BannerItem>()) {
            @Override
            public void onItemClick(BannerItem bannerItem) {

                Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseMain_BannerAD);
                if (!TextUtils.isEmpty(bannerItem.getUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerItem.getUrl()));
                    HomeFragment.this.startActivity(intent);
                }
            }
        };
        bannerAdapter.setOnPositionChangeListener(new OnPositionChangeListener() {
            @Override
            public void onPositionChanged(int position, int count) {
                bannerStepAdapter.setSelectedPosition(position);
            }
        });
        bannerList = (RecyclerView) rootView2.findViewById(R.id.recycler_banner);
        bannerList.setAdapter(bannerAdapter);

        bannerStepAdapter = new DotIndicatorAdapter(0);
        bannerHolder = (RecyclerView) rootView2.findViewById(R.id.recycler_banner_step);
        bannerHolder.setAdapter(bannerStepAdapter);

        bannerView = rootView2.findViewById(R.id.layout_custom_button_viewpager_bg);
        bannerPager = (ViewPager) rootView2.findViewById(R.id.layout_custom_button_viewpager);
        courseRecycler = rootView2.findViewById(R.id.recycler_pager);
        customButtonAdapter = new CustomButtonListAdapter(context, getChildFragmentManager(), customButtons) {
        };
        // Home styles 1 and 2 hide the pager background, and style 3 tints it with the secondary
        // colour. Any other style never attaches the custom-button adapter and never calls
        // loadCustomButtons.
        switch (AppConfig.homeStyle) {
            case 1:
            case 2:
                bannerView.setVisibility(View.GONE);
                bannerList2 = rootView2.findViewById(R.id.layout_custom_button);
                bannerList2.setAdapter(customButtonAdapter);
                loadCustomButtons();
                break;
            case 3:
                ViewStyler.setBackgroundTint(bannerView, Color.parseColor(AppConfig.secondaryColor));
                bannerList2 = rootView2.findViewById(R.id.layout_custom_button);
                bannerList2.setAdapter(customButtonAdapter);
                loadCustomButtons();
                break;
        }

        // The banner position restarts at 0 every time the view is built.
        bannerPosition = 0;

        emptyText = rootView2.findViewById(R.id.txt_recent_title);
        // Styles 0 to 3 start both views INVISIBLE rather than GONE, so they keep their space in
        // the layout. Other style values leave both fields null.
        switch (AppConfig.homeStyle) {
            case 0:
            case 1:
            case 2:
            case 3:
                bookingStatusText = rootView2.findViewById(R.id.txt_see_all);
                bookingStatusText.setOnClickListener(shortcutClickListener);
                bookingStatusText.setVisibility(View.INVISIBLE);
                bookingCountText = rootView2.findViewById(R.id.item_no_order);
                bookingCountText.setVisibility(View.INVISIBLE);
                break;
        }

        courseAdapter = new CourseRecordAdapter(new ArrayList<CourseRecordAdapter.RecordItem>()) {
            @Override
            public void onItemClick(RecordItem item) {
                // A record with no order id goes to the same MY tab position as the RECORD
                // shortcut. Otherwise the booking with that id is shown.
                if (TextUtils.isEmpty(item.getOrderId())) {
                    ((MainActivity) HomeFragment.this.getActivity()).selectTabAndScroll(MainActivity.TabType.MY, 1);
                    return;
                }
                ((MainActivity) HomeFragment.this.getActivity()).showBookingRecord(item.getOrderId());
            }
        };

        courseList = (RecyclerView) rootView2.findViewById(R.id.recycler_recent);
        bookingCardLayout = rootView2.findViewById(R.id.layout_mybooking);


        loadingView = new ListHelper(getContext());
        // Ad taps are routed the same way as custom shortcuts, but read getText and getLink
        // instead of title and subtitle.
        adFrameView = new AdAdapter(getContext()) {
            @Override
            public void onItemClick(AdItem item) {
                switch (item.getType()) {
                    case web:
                        WebDialogFragment fragment = new WebDialogFragment();
                        fragment.setTitle(item.getText());
                        fragment.setUrl(item.getLink());
                        fragment.setShareVisible(false);
                        fragment.show(HomeFragment.this.getChildFragmentManager(), "FragmentHome");
                        break;
                    case phone:
                        CourseBookingManager.getInstance().showPhoneDialog(HomeFragment.this.getChildFragmentManager(), item.getLink());
                        break;
                    case email:
                        loadingView.sendEmail(item.getLink());
                        break;
                    case fb:
                        loadingView.openFacebook(item.getLink());
                        break;
                    case yt:
                        loadingView.openYoutube(item.getLink());
                        break;
                    case ig:
                        loadingView.openInstagram(item.getLink());
                        break;
                    case line:
                        loadingView.openLine(item.getLink());
                        break;
                }
            }
        };

        // The ads title is only looked up for home style 2, like the banner title.
        if (AppConfig.homeStyle == 2)
            adTitleView = rootView2.findViewById(R.id.txt_ads_title);
        adsList = (RecyclerView) rootView2.findViewById(R.id.recycler_ads);
        adsList.setAdapter(adFrameView);

        // Style 1 tints the background view with the primary colour and styles 2 and 3 with the
        // secondary colour. Style 0 never looks it up, so backgroundView stays null.
        if (AppConfig.homeStyle == 1) {
            backgroundView = rootView2.findViewById(R.id.view_background);
            ViewStyler.setBackgroundTint(backgroundView, Color.parseColor(AppConfig.primaryColor));
        }
        if (AppConfig.homeStyle == 2 || AppConfig.homeStyle == 3) {
            backgroundView = rootView2.findViewById(R.id.view_background);
            ViewStyler.setBackgroundTint(backgroundView, Color.parseColor(AppConfig.secondaryColor));
        }
        titleText2 = rootView2.findViewById(R.id.txt_promote_title);

        promoteList = (RecyclerView) rootView2.findViewById(R.id.recycler_promote_info);

        // Themes 1 and 2 give tab_space a RelativeLayout.LayoutParams, which assumes its parent is
        // a RelativeLayout in those layouts. Dividing by 1 leaves the height unchanged; the int
        // cast drops any fraction.
        if (memberLevel == 1) {
            adLayout = (LinearLayout) rootView2.findViewById(R.id.tab_space);
            adLayout.setBackgroundColor(Color.parseColor(AppConfig.primaryColor));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppConfig.tabSpaceHeight / 1));
            adLayout.setLayoutParams(params);
        } else if (memberLevel == 2) {
            adLayout = (LinearLayout) rootView2.findViewById(R.id.tab_space);
            adLayout.setBackgroundColor(Color.parseColor(AppConfig.secondaryColor));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppConfig.tabSpaceHeight / 1));
            adLayout.setLayoutParams(params);
        } else {
            adLayout = (LinearLayout) rootView2.findViewById(R.id.tab_space);
        }
        initLayoutParams();
        refreshLayout = (SwipeRefreshLayout) rootView2.findViewById(R.id.refreshLayout);
        // The same empty message -1 is sent here and at the end of onCreateView, so a
        // pull-to-refresh and the first build trigger the same handling.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                messageHandler.sendEmptyMessage(-1);
                // 下拉刷新结束重置状态;
                refreshLayout.setRefreshing(false);
            }
        });
        // floatingButton is static, so it points at the button from the most recently created
        // view. It is hidden as soon as it is set up.
        floatingButton = rootView2.findViewById(R.id.fab);
        ViewStyler.setBackgroundTint(floatingButton, Color.parseColor(AppConfig.baseColor));
        floatingButton.setCustomClickListener(fabClickListener);
        floatingButton.setRefreshLayout(refreshLayout);

        floatingButton.setVisibility(View.GONE);

        messageHandler.sendEmptyMessage(-1);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        beaconTriggered = false;
        AppLog.info("FragmentHome", "[onDestroy]");
    }

    @Override
    public void onPause() {
        super.onPause();
        stopInfoPolling();
        BookingNotifier.getInstance().deleteObserver(dataObserver);
    }
}
