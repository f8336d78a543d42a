package app.home;

import app.action.ActionData;
import app.adapter.AdAdapter;
import app.adapter.BookingCourseAdapter;
import app.adapter.CourseRecordAdapter;
import app.adapter.CustomShortcutAdapter;
import app.adapter.ShortcutAdapter;
import app.banner.BannerAdapter;
import app.banner.BannerItem;
import app.banner.DotIndicatorAdapter;
import app.base.BaseFragment;
import app.beacon.BeaconError;
import app.beacon.BeaconEvent;
import app.button.CustomButtonListAdapter;
import app.course.CourseAccessItem;
import app.data.DataObserver;
import app.list.CardBannerAdapter;
import app.nfc.NfcHelper;
import app.promote.PromoteInfoAdapter;
import app.scan.PendingScan;
import app.scan.ScanResult;
import analytics.AnalyticsEvent;
import analytics.Tracker;
import base.NfcDialog;
import config.AppConfig;
import config.CourseStatusEvent;
import dialog.CalendarExistDialog;
import util.ActionExecutor;
import app.util.AppLog;
import app.util.Callback2;
import util.ColorUtil;
import app.util.ListHelper;
import app.util.ResourceUtils;
import app.util.ViewStyler;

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
import java.util.Observable;

public class HomeFragment extends BaseFragment {

    /**
     * Binds to ScannerService and receives its scan results. The same instance is both the
     * ServiceConnection and the listener, so the listener is registered only after the binder
     * arrives.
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
    public static Handler messageHandler;
    public static boolean isRefreshing;
    public static boolean isPolling;
    /**
     * Action strings are public, static and not final. Senders and receivers compare against
     * whatever value the field holds when they run.
     */
    public static String ACTION_PASS_CARD_INFOS = "newpos.starwars.actPassCardInfos";
    public static String ACTION_REFRESH_POPULATION_DATA = "newpos.starwars.actRefreshPopulationData";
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
    private static MovableFloatingActionButton floatingButton;
    private static Bitmap cachedBitmap;
    public static ArrayList<BannerItem> bannerList3;
    /**
     * Static lists outlive any single fragment instance. Their contents carry over when the
     * fragment is recreated, until code clears them.
     */
    public static ArrayList<CardBannerAdapter.CardItem> cardList = new ArrayList<>();
    public static ArrayList<CourseAccessItem> courseList2 = new ArrayList<>();
    public static boolean isLoading = false;
    public static String nfcMode = "";
    public static String accountNo = "";
    public static String bookingId = "";
    public static String extraCardNo = "";
    public static String BEACON_UUID = "0549E9F7-6548-4185-A3FA-C3CAC0399265";
    public static String BEACON_MAJOR = "8069";
    public static String BEACON_MINOR = "6831";
    public static String BEACON_KEY = "YOUR_BEACON_KEY";
    /**
     * These flags are static, so every instance sees the same scan and bind state.
     */
    public static boolean isServiceBound = false;
    public static boolean beaconTriggered = false;
    public static boolean isScanRunning = false;
    /**
     * Static, so the count is shared across instances and survives fragment recreation.
     */
    private static int entryCount = 0;
    private RecyclerView courseRecycler;
    private ImageView entryInfoImage;
    private int gridColumnCount;
    ImageView logoImage;
    private LinearLayout entryInfoLayout;
    LinearLayout bottomBar;
    private ImageView checkAllImage;
    TextView cardTitleView;
    private LinearLayout arrearsLayout;
    private ArrayList<String> imageUrls;
    LinearLayout barcodeLayout;
    private ImageView imgIntroBrand;
    protected String actionType;
    private TextView bookingCountText;
    private LinearLayout infoContainer;
    private RecyclerView bannerList;
    private ImageView imgIntroTeacher1;
    private BannerAdapter bannerAdapter;
    private LinearLayout customEntryInfoLayout;
    private ScannerService scannerService;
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
    private RecyclerView promoteList;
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
    private View rootView;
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
    private int pageCount = 0;
    private int layoutIndex = 0;
    private int selectedIndex = 0;
    private int retryCount = 0;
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
     */
    private List<PendingScan> beaconDataList = new ArrayList<>();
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
            Log.i("FragmentHome", "mData---->>" + event.getStatus());
            // Only status 500 is acted on; other statuses are just logged. messageHandler is
            // static and must already be assigned, or this line throws NullPointerException.
            if (event.getStatus() == 500) {
                HomeFragment.messageHandler.sendEmptyMessage(-1);
            }
        }
    };
    private MovableFloatingActionButton.OnButtonClickListener floatingButtonClickListener =
            new MovableFloatingActionButton.OnButtonClickListener() {
        @Override
        public void onClick(View view) {
            // The floating button's click is handed to the fragment method, so its behaviour lives
            // there rather than in this listener.
            HomeFragment.this.onFloatingButtonClick();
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
            int pressedColor = ColorUtil.withAlpha(HomeFragment.this.context.getResources()
                    .getColor(R.color.color_course_home_icon_tint), 76);
            Runnable runnable;
            // Cases that break only store the "EntryInfotab" value and then fall through to
            // openEntryInfo below. Cases that return do their own navigation and never open entry
            // info.
            switch (view.getId()) {
                case R.id.cPopulationType1:
                    ResourceUtils.putString(HomeFragment.this.context, "EntryInfotab", "-2", "string");
                    break;
                case R.id.cPopulationType2:
                    // Layout styles 3 and 7 map this entry to tab "-1"; every other style uses
                    // "1". item_entry_num in menuClickListener follows the same rule, so keep the
                    // two in step.
                    if (HomeFragment.this.layoutStyle != 3 && HomeFragment.this.layoutStyle != 7) {
                        ResourceUtils.putString(HomeFragment.this.context, "EntryInfotab", "1", "string");
                        break;
                    }
                    ResourceUtils.putString(HomeFragment.this.context, "EntryInfotab", "-1", "string");
                    break;
                case R.id.cPopulationType3:
                    // This is the reverse of cPopulationType2: only style 5 maps to "-1", and all
                    // other styles use "1". item_check_all in menuClickListener uses the same
                    // rule.
                    if (HomeFragment.this.layoutStyle == 5) {
                        ResourceUtils.putString(HomeFragment.this.context, "EntryInfotab", "-1", "string");
                        break;
                    }
                    ResourceUtils.putString(HomeFragment.this.context, "EntryInfotab", "1", "string");
                    break;
                case R.id.imageView_member:
                    {
                        ViewStyler.tintImage(HomeFragment.this.memberImageView, pressedColor);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // This runs 150 ms after the click, so it relies on getActivity()
                                // still returning the MainActivity at that point.
                                ViewStyler.tintImage(HomeFragment.this.memberImageView,
                                        HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_course_home_icon_tint));
                                ((MainActivity) HomeFragment.this.getActivity()).switchPage(MainActivity.Page.MY, 0);
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.img_gift_box:
                    {
                        Tracker.getInstance().getLogger().log(AnalyticsEvent.CourseMain_GiftBoxBtn);
                        ViewStyler.tintImage(HomeFragment.this.giftBoxImage, pressedColor);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ViewStyler.tintImage(HomeFragment.this.giftBoxImage,
                                        HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_course_home_icon_tint));
                                ((MainActivity) HomeFragment.this.getActivity()).openGiftBox();
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.img_message_center:
                    {
                        Tracker.getInstance().getLogger().log(AnalyticsEvent.NotificationCenter_Btn);
                        ViewStyler.tintImage(HomeFragment.this.messageCenterImage, pressedColor);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                ViewStyler.tintImage(HomeFragment.this.messageCenterImage,
                                        HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_course_home_icon_tint));
                                ((MainActivity) HomeFragment.this.getActivity()).openMessageCenter();
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.layout_search:
                    ((MainActivity) HomeFragment.this.getActivity()).openSearch();
                    return;
                case R.id.llPopulation_Entryinfo:
                    {
                        ResourceUtils.putString(HomeFragment.this.context, "EntryInfotab", "2", "string");
                        HomeFragment.this.entryInfoText.setTextColor(HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        ViewStyler.tintCompoundDrawables(HomeFragment.this.entryInfoText,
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
                                ViewStyler.tintCompoundDrawables(HomeFragment.this.entryInfoText,
                                        Color.parseColor(AppConfig.themeColor));
                                ((MainActivity) HomeFragment.this.getActivity()).openEntryInfo();
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.txt_see_all:
                    ((MainActivity) HomeFragment.this.getActivity()).switchPage(MainActivity.Page.MY, 1);
                    return;
                case R.id.txt_shortcut_class:
                    {
                        HomeFragment.this.shortcutClassText.setTextColor(HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        ViewStyler.tintCompoundDrawables(HomeFragment.this.shortcutClassText,
                                HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                HomeFragment.this.shortcutClassText.setTextColor(HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_textView_content));
                                ViewStyler.tintCompoundDrawables(HomeFragment.this.shortcutClassText,
                                        Color.parseColor(AppConfig.themeColor));
                                ((MainActivity) HomeFragment.this.getActivity()).switchPage(MainActivity.Page.INTRODUCTION, 1);
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.txt_shortcut_store:
                    {
                        HomeFragment.this.shortcutStoreText.setTextColor(HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        ViewStyler.tintCompoundDrawables(HomeFragment.this.shortcutStoreText,
                                HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                HomeFragment.this.shortcutStoreText.setTextColor(HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_textView_content));
                                ViewStyler.tintCompoundDrawables(HomeFragment.this.shortcutStoreText,
                                        Color.parseColor(AppConfig.themeColor));
                                ((MainActivity) HomeFragment.this.getActivity()).switchPage(MainActivity.Page.INTRODUCTION, 2);
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                case R.id.txt_shortcut_teacher:
                    {
                        HomeFragment.this.shortcutTeacherText.setTextColor(HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        ViewStyler.tintCompoundDrawables(HomeFragment.this.shortcutTeacherText,
                                HomeFragment.this.context.getResources()
                                .getColor(R.color.color_textView_disable));
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                HomeFragment.this.shortcutTeacherText.setTextColor(HomeFragment.this.context.getResources()
                                        .getColor(R.color.color_textView_content));
                                ViewStyler.tintCompoundDrawables(HomeFragment.this.shortcutTeacherText,
                                        Color.parseColor(AppConfig.themeColor));
                                ((MainActivity) HomeFragment.this.getActivity()).switchPage(MainActivity.Page.INTRODUCTION, 0);
                            }
                        };
                        handler.postDelayed(runnable, 150L);
                        return;
                    }
                default:
                    return;
            }
            // Population entries store the selected tab, then open the entry info page
            ((MainActivity) HomeFragment.this.getActivity()).openEntryInfo();
        }
    };
    private View.OnClickListener nfcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pressed state is the theme colour at alpha 76 of 255, about 30% opacity. It is
            // applied to the icon and both texts and restored after 150 ms. The NFC check below
            // runs immediately and does not wait for the restore.
            int pressedColor = ColorUtil.withAlpha(Color.parseColor(AppConfig.themeColor), 76);
            ViewStyler.tintImage(HomeFragment.this.nfcImage, pressedColor);
            HomeFragment.this.nfcTitleText.setTextColor(pressedColor);
            HomeFragment.this.nfcSubtitleText.setTextColor(pressedColor);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewStyler.tintImage(HomeFragment.this.nfcImage, Color.parseColor(AppConfig.themeColor));
                    HomeFragment.this.nfcTitleText.setTextColor(Color.parseColor(AppConfig.themeColor));
                    HomeFragment.this.nfcSubtitleText.setTextColor(Color.parseColor(AppConfig.themeColor));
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
            MainActivity.Page page;
            int tabIndex;
            Context context;
            // As in shortcutClickListener, a break stores the tab and then opens entry info after
            // the switch; a return has already navigated.
            switch (id) {
                case R.id.img_news:
                case R.id.item_news:
                    Tracker.getInstance().getLogger().log(AnalyticsEvent.NotificationCenter_Btn);
                    ((MainActivity) HomeFragment.this.getActivity()).openMessageCenter();
                    return;
                case R.id.img_search:
                case R.id.item_search:
                    ((MainActivity) HomeFragment.this.getActivity()).openSearch();
                    return;
                case R.id.item_check_all:
                case R.id.txt_check_all:
                    if (HomeFragment.this.layoutStyle == 5) {
                        context = HomeFragment.this.context;
                        ResourceUtils.putString(context, "EntryInfotab", tabValue, "string");
                        break;
                    }
                    ResourceUtils.putString(HomeFragment.this.context, "EntryInfotab", "1", "string");
                    break;
                case R.id.item_entry:
                case R.id.txt_entry:
                    HomeFragment.this.startEntry();
                    return;
                case R.id.item_entry_info:
                case R.id.txt_entry_info:
                    // Style 1 opens entry info on tab "-2"; every other style uses tab "2".
                    if (HomeFragment.this.layoutStyle == 1) {
                        context = HomeFragment.this.context;
                        tabValue = "-2";
                        ResourceUtils.putString(context, "EntryInfotab", tabValue, "string");
                        break;
                    }
                    context = HomeFragment.this.context;
                    tabValue = "2";
                    ResourceUtils.putString(context, "EntryInfotab", tabValue, "string");
                    break;
                case R.id.item_entry_num:
                    if (HomeFragment.this.layoutStyle != 3 && HomeFragment.this.layoutStyle != 7) {
                        ResourceUtils.putString(HomeFragment.this.context, "EntryInfotab", "1", "string");
                        break;
                    }
                    context = HomeFragment.this.context;
                    ResourceUtils.putString(context, "EntryInfotab", tabValue, "string");
                    break;
                case R.id.item_intro_brand:
                case R.id.txt_intro_brand:
                    activity = (MainActivity) HomeFragment.this.getActivity();
                    page = MainActivity.Page.INTRODUCTION;
                    // Introduction tab 2 is the brand entry and tab 0 is the teacher entries.
                    // txt_shortcut_store and txt_shortcut_teacher in shortcutClickListener use the
                    // same indices.
                    tabIndex = 2;
                    activity.switchPage(page, tabIndex);
                    return;
                case R.id.item_intro_teacher1:
                case R.id.item_intro_teacher2:
                case R.id.txt_intro_teacher1:
                case R.id.txt_intro_teacher2:
                    activity = (MainActivity) HomeFragment.this.getActivity();
                    page = MainActivity.Page.INTRODUCTION;
                    tabIndex = 0;
                    activity.switchPage(page, tabIndex);
                    return;
                default:
                    return;
            }
            ((MainActivity) HomeFragment.this.getActivity()).openEntryInfo();
        }
    };
    Callback2 actionCallback = new Callback2() {
        @Override
        public void onCancel() {}

        @Override
        public void onResult(Object data, Object target) {
            // data must be an ActionData and target a TextView; either wrong type throws
            // ClassCastException.
            ActionData actionData = (ActionData) data;
            View view = (TextView) target;
            // The two view tags tag_first and tag_second are passed through unchanged. Creating
            // the executor is the whole effect; no reference to it is kept.
            new ActionExecutor(HomeFragment.this.getContext(), actionData, view.getTag(R.id.tag_first),
                    view.getTag(R.id.tag_second));
        }
    };

    /**
     * Hides the badge container and all six badge texts. A later show must set each badge visible
     * again, not just the container.
     */
    private void hideBadges() {
        badgeLayout.setVisibility(View.GONE);
        badgeText3.setVisibility(View.GONE);
        badgeText1.setVisibility(View.GONE);
        badgeText2.setVisibility(View.GONE);
        badgeText4.setVisibility(View.GONE);
        badgeText5.setVisibility(View.GONE);
        badgeText6.setVisibility(View.GONE);
    }
}
