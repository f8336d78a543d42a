package app.home;

import app.adapter.AdAdapter;
import app.adapter.CourseRecordAdapter;
import app.adapter.CustomShortcutAdapter;
import app.adapter.ShortcutAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import analytics.AnalyticsEvent;
import analytics.Tracker;
import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.ListHelper;
import app.util.ResourceUtils;
import app.util.ViewStyler;
import app.webdialog.WebDialogFragment;
import app.banner.BannerAdapter;
import app.banner.BannerItem;
import app.banner.DotIndicatorAdapter;
import app.custombutton.CustomButtonListAdapter;
import config.AppConfig;
import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.data.response.theme.ThemeInfoResponse;
import com.galdetia.doraemon.service.ibeacon.ScannerService;
import com.galdetia.doraemon.utils.MovableFloatingActionButton;
import app.booking.CourseBookingManager;
import app.notify.BookingNotifier;
import app.beacon.BeaconEvent;
import app.beacon.ScanError;
import app.listener.OnPositionChangeListener;
import app.base.BaseFragment;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the home screen from one of four layouts chosen by THEME_themeId. It then wires banners,
 * custom buttons, recent bookings, ads, pull-to-refresh and a floating button according to
 * AppConfig.homeStyle.
 */
public class HomeFragment extends BaseFragment {

    private MovableFloatingActionButton.CustomClickListener fabClickListener = new MovableFloatingActionButton.CustomClickListener() {
        @Override
        public void onClick(View view) {
            showNoticeDialog();
        }
    };

    /**
     * Static, so every instance of the fragment shares the same handler. onCreateView and the
     * refresh listener both post message -1 to it.
     */
    public static Handler uiHandler = null;
    private TextView shortcutTeacherText;
    private TextView shortcutClassText;
    private TextView shortcutStoreText;
    private int layoutIndex = 0;
    LinearLayout logoBackground;
    ImageView cardImage;
    LinearLayout logoNameContainer;
    TextView headerText;
    ImageView giftBoxImage;
    private int memberLevel;
    private ImageView avatarImage2;
    private ImageView imgIntroTeacher2;
    private ImageView imgIntroTeacher1;
    private ImageView imgIntroBrand;
    private ImageView entryInfoImage;
    private ImageView avatarImage;
    private ImageView populationLayout5;
    private ImageView activeDaysImage;
    private ImageView imgSearch;
    private ImageView checkAllImage;

    private ImageView memberImage;
    private TextView altCountNowText;
    private TextView counterText;
    private TextView memberText2;
    private TextView altCountTotalText;
    private TextView memberText6;
    private TextView titleText2;
    private TextView countText;
    private TextView headerText2;
    private TextView activeDaysNumText;
    private TextView entryNumText;
    private TextView badgeText1;
    private TextView badgeText2;
    private TextView badgeText3;
    private TextView arrearsText;
    private TextView entryText;
    private TextView badgeText5;
    private TextView nfcText;
    private TextView memberBadgeText1;
    private TextView dayText;
    private TextView activeDaysText;
    private ImageView activeDaysIcon;
    private ImageView imgNews;
    private ImageView newsIcon;
    private ImageView messageCenterImage;
    private ImageView logoImage;
    private TextView titleText;
    private TextView headerText1;
    private ViewGroup functionsLayout;
    private TextView bookingStatusText;
    private TextView bookingCountText;
    private TextView emptyText;

    private LinearLayout.LayoutParams itemLayoutParams;
    private int itemWidth;
    private LinearLayout adLayout;
    private LinearLayout bottomBar;
    private LinearLayout bottomBarCenter;
    private LinearLayout bottomBarAlt;
    private LinearLayout bottomBarLeft;
    private LinearLayout bottomBarFull;
    private LinearLayout bottomBarSingle;
    private LinearLayout activeDaysLayout;
    private LinearLayout barcodeLayout;
    private LinearLayout arrearsLayout;

    private RecyclerView homeRecycler;
    private RecyclerView bannerHolder;
    private ViewGroup container2;
    private RecyclerView customShortcutList;
    ListHelper loadingView;

    FrameLayout contentFrame;
    FrameLayout container;

    private CustomButtonListAdapter customButtonAdapter;
    private RecyclerView courseList;
    private RecyclerView courseRecycler;
    private RecyclerView promoteList;
    private ViewPager bannerPager;
    private CourseRecordAdapter courseAdapter;
    private RecyclerView adsList;
    private AdAdapter adFrameView;
    private RecyclerView bannerList;
    private RecyclerView bannerList2;
    private BannerAdapter bannerAdapter;
    private TextView adTitleView;
    private DotIndicatorAdapter bannerStepAdapter;
    private int bannerPosition;
    private View backgroundView;
    private int backgroundColor1;
    private int backgroundColor2;
    private ShortcutAdapter cardAdapter;
    private CustomShortcutAdapter bannerAdapter2;

    /**
     * Static flag shared by all instances. onDestroy sets it back to false so a later instance
     * starts unset.
     */
    public static boolean beaconTriggered = false;
    private List<ThemeInfoResponse.customBtnBean.btnBean> customButtons;
    private ConstraintLayout bookingCardLayout;
    SwipeRefreshLayout refreshLayout;
    private static MovableFloatingActionButton floatingButton;
    private View rootView2;
    private ImageView badgeImage;
    View rootView;
    private View bannerView;
    private Context context;

    public static boolean isServiceBound = false;
    private ScannerService scannerService;
    /**
     * When this is false, each scan result first clears the stored beacon data before the new
     * event is recorded.
     */
    public static boolean isScanRunning = false;
    private ConstraintLayout bannerLayout;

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
        memberLevel = Integer.valueOf(ResourceUtils.getThemeValue(this.q(),"THEME_themeId", "integer"));
        // An empty or null theme colour falls back to "#FFFFFFFF", which parses to 0xFFFFFFFF. A
        // non-empty string that is not a colour makes Color.parseColor throw
        // IllegalArgumentException.
        backgroundColor1 = Color.parseColor(TextUtils.isEmpty(ResourceUtils.getThemeValue(this.q(),"THEME_baseBackgroundColor1", "string"))?"#FFFFFFFF": ResourceUtils.getThemeValue(this.q(),"THEME_baseBackgroundColor1", "string"));
        backgroundColor2 = Color.parseColor(TextUtils.isEmpty(ResourceUtils.getThemeValue(this.q(),"THEME_baseBackgroundColor2", "string"))?"#FFFFFFFF": ResourceUtils.getThemeValue(this.q(),"THEME_baseBackgroundColor2", "string"));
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
                root.setBackgroundColor(q().getResources().getColor(R.color.color_layout_background));
                rootView2 = root;
                cardImage = root.findViewById(R.id.imgtitle_logo);
                logoNameContainer = root.findViewById(R.id.lltitle_brandname);
                headerText = root.findViewById(R.id.txttitle_brandname);
                applyThemeLogo();
                break;
            case 2:
                root = inflater.inflate(R.layout.fragment_home2, group, false);
                root.setBackgroundColor(q().getResources().getColor(R.color.color_layout_background));
                rootView2 = root;
                cardImage = root.findViewById(R.id.imgtitle_logo);
                logoNameContainer = root.findViewById(R.id.lltitle_brandname);
                headerText = root.findViewById(R.id.txttitle_brandname);
                applyThemeLogo();
                break;
            case 3:
                root = inflater.inflate(R.layout.fragment_home3, group, false);
                root.setBackgroundColor(q().getResources().getColor(R.color.color_layout_background));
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
                ViewStyler.setBackgroundDrawable(frameLayout0, ButtonStyles.createRoundedSelector(50, q().getResources().getColor(R.color.color_search_background), q().getResources().getColor(R.color.color_disable_background)));
                TextView txt_search = rootView2.findViewById(R.id.txt_search);
                // Of the five colours, only the first is the disabled content colour. The other
                // four are the same, so the text looks alike in every other state.
                txt_search.setTextColor(ButtonStyles.createTextColors(q().getResources().getColor(R.color.color_search_textView_content_disable)
                        , q().getResources().getColor(R.color.color_search_textView_content), q().getResources().getColor(R.color.color_search_textView_content),q().getResources().getColor(R.color.color_search_textView_content),q().getResources().getColor(R.color.color_search_textView_content)));
                ViewStyler.setDrawableTint(txt_search, q().getResources().getColor(R.color.color_icon_tint));


                giftBoxImage = rootView2.findViewById(R.id.img_gift_box);
                giftBoxImage.setOnClickListener(shortcutClickListener);
                // A StateListDrawable uses the first state set that matches. The empty set matches
                // every state, so it must be added after the activated entry, or the activated
                // icon would never show.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_activated}, // 启用状态（有礼物）
                        q().getResources().getDrawable(R.drawable.ico_gift));
                drawable.addState(new int[]{}, // 默认状态（无礼物）
                        q().getResources().getDrawable(R.drawable.ico_gift_no));
                giftBoxImage.setImageDrawable(drawable);

                messageCenterImage = rootView2.findViewById(R.id.img_message_center);
                messageCenterImage.setOnClickListener(shortcutClickListener);
                // Same ordering rule as the gift icon: the activated entry goes first and the
                // catch-all empty state set goes last.
                StateListDrawable drawable2 = new StateListDrawable();
                drawable2.addState(new int[]{android.R.attr.state_activated}, // 启用状态（有新消息）
                        q().getResources().getDrawable(R.drawable.icon_alert_new));
                drawable2.addState(new int[]{}, // 默认状态（无新消息）
                        q().getResources().getDrawable(R.drawable.icon_alert));
                messageCenterImage.setImageDrawable(drawable2);
                break;
        }
        // These ids are looked up in whichever of the four layouts was inflated, so every home
        // layout must contain imgNfc, llNFC, txtNFC and txtNFCfeature. A missing id gives null and
        // the next call throws NullPointerException.
        logoImage = rootView2.findViewById(R.id.imgNfc);
        bannerLayout = rootView2.findViewById(R.id.llNFC);
        bannerLayout.setOnClickListener(nfcClickListener);
        ViewStyler.setImageTint(logoImage, Color.parseColor(AppConfig.primaryColor));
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
            bottomBarCenter.setOnClickListener(homeClickListener);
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
            bottomBarAlt.setOnClickListener(homeClickListener);
            checkAllImage = rootView2.findViewById(R.id.img_check_all);
            ViewStyler.setImageTint(checkAllImage, Color.parseColor(AppConfig.primaryColor));

            arrearsLayout = rootView2.findViewById(R.id.item_intro_teacher1);
            arrearsLayout.setOnClickListener(homeClickListener);
            imgIntroTeacher1 = rootView2.findViewById(R.id.img_intro_teacher1);
            ViewStyler.setImageTint(imgIntroTeacher1, Color.parseColor(AppConfig.primaryColor));

            bottomBarLeft = rootView2.findViewById(R.id.item_intro_brand);
            bottomBarLeft.setOnClickListener(homeClickListener);
            imgIntroBrand = rootView2.findViewById(R.id.img_intro_brand);
            ViewStyler.setImageTint(imgIntroBrand, Color.parseColor(AppConfig.primaryColor));
            barcodeLayout = rootView2.findViewById(R.id.item_entry_info);
            barcodeLayout.setOnClickListener(homeClickListener);
            entryInfoImage = rootView2.findViewById(R.id.img_entry_info);
            ViewStyler.setImageTint(entryInfoImage, Color.parseColor(AppConfig.primaryColor));
            bottomBarFull = rootView2.findViewById(R.id.item_intro_teacher2);
            bottomBarFull.setOnClickListener(homeClickListener);
            imgIntroTeacher2 = rootView2.findViewById(R.id.img_intro_teacher2);
            ViewStyler.setImageTint(imgIntroTeacher2, Color.parseColor(AppConfig.primaryColor));
            bottomBarSingle = rootView2.findViewById(R.id.item_entry);
            bottomBarSingle.setOnClickListener(homeClickListener);
            avatarImage = rootView2.findViewById(R.id.img_entry);
            ViewStyler.setImageTint(avatarImage, Color.parseColor(AppConfig.primaryColor));

            populationLayout5 = rootView2.findViewById(R.id.img_search_and_news);
            GradientDrawable drawable0 = new GradientDrawable();
            // GradientDrawable takes these values in pixels, not dp. A corner radius of 24 and a
            // stroke of 4 therefore look smaller on denser screens.
            drawable0.setCornerRadius(24);
            drawable0.setStroke(4, Color.parseColor(AppConfig.primaryColor));
            ViewStyler.setBackgroundDrawable(populationLayout5, drawable0);
            imgSearch = rootView2.findViewById(R.id.img_search);
            ViewStyler.setImageTint(imgSearch, Color.parseColor(AppConfig.primaryColor));
            imgSearch.setOnClickListener(homeClickListener);

            activeDaysLayout = rootView2.findViewById(R.id.zone_activedays);
            activeDaysNumText = rootView2.findViewById(R.id.txt_activedays_num);
            // The active-days count is reset to "0" each time the view is built.
            activeDaysNumText.setText("0");
            activeDaysNumText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            activeDaysImage = rootView2.findViewById(R.id.img_activedays_num);
            ViewStyler.setImageTint(activeDaysImage, Color.parseColor(AppConfig.primaryColor));

            imgNews = rootView2.findViewById(R.id.img_news);
            ViewStyler.setImageTint(imgNews, Color.parseColor(AppConfig.primaryColor));
            imgNews.setOnClickListener(homeClickListener);
            badgeImage = rootView2.findViewById(R.id.img_news_recv);

        } else if (memberLevel == 2) {
            bottomBar = rootView2.findViewById(R.id.zone_function);

            bottomBarCenter = rootView2.findViewById(R.id.item_entry_num);
            bottomBarCenter.setOnClickListener(homeClickListener);
            altCountNowText = rootView2.findViewById(R.id.txt_counter_now);
            altCountNowText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            memberText2 = rootView2.findViewById(R.id.txt_slash);
            memberText2.setTextColor(Color.parseColor(AppConfig.primaryColor));
            altCountTotalText = rootView2.findViewById(R.id.txt_counter_total);
            altCountTotalText.setTextColor(Color.parseColor(AppConfig.primaryColor));
            entryNumText = rootView2.findViewById(R.id.txt_entrynum);

            badgeText2 = rootView2.findViewById(R.id.txt_check_all);
            badgeText2.setOnClickListener(homeClickListener);
            ViewStyler.setDrawableTint(badgeText2, Color.parseColor(AppConfig.primaryColor));
            entryText = rootView2.findViewById(R.id.txt_intro_teacher1);
            entryText.setOnClickListener(homeClickListener);
            ViewStyler.setDrawableTint(entryText, Color.parseColor(AppConfig.primaryColor));
            badgeText1 = rootView2.findViewById(R.id.txt_intro_brand);
            badgeText1.setOnClickListener(homeClickListener);
            ViewStyler.setDrawableTint(badgeText1, Color.parseColor(AppConfig.primaryColor));
            badgeText3 = rootView2.findViewById(R.id.txt_entry_info);
            badgeText3.setOnClickListener(homeClickListener);
            ViewStyler.setDrawableTint(badgeText3, Color.parseColor(AppConfig.primaryColor));
            arrearsText = rootView2.findViewById(R.id.txt_intro_teacher2);
            arrearsText.setOnClickListener(homeClickListener);
            ViewStyler.setDrawableTint(arrearsText, Color.parseColor(AppConfig.primaryColor));
            badgeText5 = rootView2.findViewById(R.id.txt_entry);
            badgeText5.setOnClickListener(homeClickListener);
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
            contentFrame.setOnClickListener(homeClickListener);
            ViewStyler.setBackgroundDrawable(contentFrame, ButtonStyles.createRoundedSelector(200, q().getResources().getColor(R.color.color_search_background), q().getResources().getColor(R.color.color_disable_background)));
            container = rootView2.findViewById(R.id.item_news);
            container.setOnClickListener(homeClickListener);
            ViewStyler.setBackgroundDrawable(container, ButtonStyles.createRoundedSelector(200, q().getResources().getColor(R.color.color_search_background), q().getResources().getColor(R.color.color_disable_background)));
            badgeImage = rootView2.findViewById(R.id.item_notice_recv);

            rootView = rootView2.findViewById(R.id.item_divider);
        } else if (memberLevel == 3) {
            functionsLayout = rootView2.findViewById(R.id.layout_functions);
            functionsLayout.setBackgroundColor(Color.parseColor(AppConfig.secondaryColor));
            bottomBar = rootView2.findViewById(R.id.zone_function);

            bottomBarCenter = rootView2.findViewById(R.id.item_entry_num);
            bottomBarCenter.setOnClickListener(homeClickListener);
            altCountNowText = rootView2.findViewById(R.id.txt_counter_now);
            altCountNowText.setTextColor(Color.parseColor(AppConfig.baseColor));
            memberText2 = rootView2.findViewById(R.id.txt_slash);
            memberText2.setTextColor(Color.parseColor(AppConfig.baseColor));
            altCountTotalText = rootView2.findViewById(R.id.txt_counter_total);
            altCountTotalText.setTextColor(Color.parseColor(AppConfig.baseColor));
            entryNumText = rootView2.findViewById(R.id.txt_entrynum);
            entryNumText.setTextColor(Color.parseColor(AppConfig.baseColor));

            badgeText2 = rootView2.findViewById(R.id.txt_check_all);
            badgeText2.setOnClickListener(homeClickListener);
            badgeText2.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(badgeText2, Color.parseColor(AppConfig.baseColor));
            entryText = rootView2.findViewById(R.id.txt_intro_teacher1);
            entryText.setOnClickListener(homeClickListener);
            entryText.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(entryText, Color.parseColor(AppConfig.baseColor));
            badgeText1 = rootView2.findViewById(R.id.txt_intro_brand);
            badgeText1.setOnClickListener(homeClickListener);
            badgeText1.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(badgeText1, Color.parseColor(AppConfig.baseColor));
            badgeText3 = rootView2.findViewById(R.id.txt_entry_info);
            badgeText3.setOnClickListener(homeClickListener);
            badgeText3.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(badgeText3, Color.parseColor(AppConfig.baseColor));
            arrearsText = rootView2.findViewById(R.id.txt_intro_teacher2);
            arrearsText.setOnClickListener(homeClickListener);
            arrearsText.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(arrearsText, Color.parseColor(AppConfig.baseColor));
            badgeText5 = rootView2.findViewById(R.id.txt_entry);
            badgeText5.setOnClickListener(homeClickListener);
            badgeText5.setTextColor(Color.parseColor(AppConfig.baseColor));
            ViewStyler.setDrawableTint(badgeText5, Color.parseColor(AppConfig.baseColor));

            activeDaysLayout = rootView2.findViewById(R.id.zone_activedays);
            // (int) (255 * 0.5) truncates 127.5 to 127, so the tint is color_FF000000 at just
            // under half opacity.
            ViewStyler.setBackgroundTint(activeDaysLayout, ColorUtils.setAlphaComponent(q().getResources().getColor(R.color.color_FF000000), (int) (255 * 0.5)));
            activeDaysNumText = rootView2.findViewById(R.id.txt_activedays_num);
            activeDaysNumText.setText("0");
            activeDaysNumText.setTextColor(Color.parseColor(AppConfig.baseColor));
            dayText = rootView2.findViewById(R.id.txt_day);
            dayText.setTextColor(Color.parseColor(AppConfig.baseColor));



            activeDaysIcon = rootView2.findViewById(R.id.zone_activedays_iv);
            ViewStyler.setImageTint(activeDaysIcon, Color.parseColor(AppConfig.baseColor));
            activeDaysText = rootView2.findViewById(R.id.zone_activedays_tv);
            activeDaysText.setTextColor(Color.parseColor(AppConfig.baseColor));

            contentFrame = rootView2.findViewById(R.id.item_search);
            contentFrame.setOnClickListener(homeClickListener);
            ViewStyler.setBackgroundDrawable(contentFrame, ButtonStyles.createRoundedSelector(100, q().getResources().getColor(R.color.color_search_background), q().getResources().getColor(R.color.color_disable_background)));
            newsIcon = rootView2.findViewById(R.id.item_search_iv);
            countText = rootView2.findViewById(R.id.item_search_tv);
            ViewStyler.setImageTint(newsIcon, Color.parseColor(AppConfig.baseColor));
            countText.setTextColor(Color.parseColor(AppConfig.baseColor));
            container = rootView2.findViewById(R.id.item_news);
            container.setOnClickListener(homeClickListener);
            ViewStyler.setBackgroundDrawable(container, ButtonStyles.createRoundedSelector(100, q().getResources().getColor(R.color.color_search_background), q().getResources().getColor(R.color.color_disable_background)));
            headerText2 = rootView2.findViewById(R.id.item_news_tv);
            avatarImage2 = rootView2.findViewById(R.id.item_notice);
            ViewStyler.setImageTint(avatarImage2, Color.parseColor(AppConfig.primaryColor));
            badgeImage = rootView2.findViewById(R.id.item_notice_recv);

            headerText2.setTextColor(Color.parseColor(AppConfig.baseColor));

            rootView = rootView2.findViewById(R.id.item_divider);

            // Theme 3 gives the search and news boxes, the counter and the six shortcut texts the
            // same color_FF000000 background tint.
            contentFrame.setBackgroundTintList(ContextCompat.getColorStateList(j(), R.color.color_FF000000));
            container.setBackgroundTintList(ContextCompat.getColorStateList(j(), R.color.color_FF000000));
            bottomBarCenter.setBackgroundTintList(ContextCompat.getColorStateList(j(), R.color.color_FF000000));
            badgeText2.setBackgroundTintList(ContextCompat.getColorStateList(j(), R.color.color_FF000000));
            entryText.setBackgroundTintList(ContextCompat.getColorStateList(j(), R.color.color_FF000000));
            badgeText1.setBackgroundTintList(ContextCompat.getColorStateList(j(), R.color.color_FF000000));
            badgeText3.setBackgroundTintList(ContextCompat.getColorStateList(j(), R.color.color_FF000000));
            arrearsText.setBackgroundTintList(ContextCompat.getColorStateList(j(), R.color.color_FF000000));
            badgeText5.setBackgroundTintList(ContextCompat.getColorStateList(j(), R.color.color_FF000000));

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
                            ((MainActivity) HomeFragment.this.j()).selectTabAndScroll(MainActivity.TabType.MY, 1);
                            return;
                        case TICKET:
                            ((MainActivity) HomeFragment.this.j()).selectTabAndScroll(MainActivity.TabType.MY, 0);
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
                            fragment.L1(HomeFragment.this.p(), "FragmentHome");
                            break;
                        case phone:
                            CourseBookingManager.getInstance().showPhoneDialog(HomeFragment.this.p(), item.getSubtitle());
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
        bannerAdapter = new BannerAdapter(q(), new ArrayList<BannerItem>()) {
            @Override
            public void onItemClick(BannerItem bannerItem) {

                Tracker.getInstance().getLogger().logEvent(AnalyticsEvent.CourseMain_BannerAD);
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
        customButtonAdapter = new CustomButtonListAdapter(context, p(), customButtons) {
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
                    ((MainActivity) HomeFragment.this.j()).selectTabAndScroll(MainActivity.TabType.MY, 1);
                    return;
                }
                ((MainActivity) HomeFragment.this.j()).showBookingRecord(item.getOrderId());
            }
        };

        courseList = (RecyclerView) rootView2.findViewById(R.id.recycler_recent);
        bookingCardLayout = rootView2.findViewById(R.id.layout_mybooking);


        loadingView = new ListHelper(q());
        // Ad taps are routed the same way as custom shortcuts, but read getText and getLink
        // instead of title and subtitle.
        adFrameView = new AdAdapter(q()) {
            @Override
            public void onItemClick(AdItem item) {
                switch (item.getType()) {
                    case web:
                        WebDialogFragment fragment = new WebDialogFragment();
                        fragment.setTitle(item.getText());
                        fragment.setUrl(item.getLink());
                        fragment.setShareVisible(false);
                        fragment.L1(HomeFragment.this.p(), "FragmentHome");
                        break;
                    case phone:
                        CourseBookingManager.getInstance().showPhoneDialog(HomeFragment.this.p(), item.getLink());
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
                uiHandler.sendEmptyMessage(-1);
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

        uiHandler.sendEmptyMessage(-1);
        return root;
    }

    /**
     * Connects the fragment to ScannerService. On connect it registers itself as the scan listener
     * so results arrive through onScanDeviceResponse below.
     */
    private class BeaconServiceConnection implements ServiceConnection, ScannerService.ScanResultListener {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a ScannerService.ScannerBinder; any other binder makes this cast
            // throw ClassCastException.
            scannerService = ((ScannerService.ScannerBinder) service).getService();
            scannerService.setScanListener(this);
            isServiceBound = true;
            AppLog.log("FragmentHome", "[iBC] Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scannerService = null;
        }

        /**
         * A result that arrives while no scan is running starts from cleared data. Every result is
         * then recorded and the pending beacons are flushed, in that order.
         */
        @Override
        public void onScanDeviceResponse(BeaconEvent event) {
            System.out.println("onScanDeviceResponse");
            if (!isScanRunning) {
                clearBeaconData();
            }
            onBeaconReceived(event);
            flushPendingBeacons();
        }


        @Override
        public void onScanFailed(ScanError errorCode) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        beaconTriggered = false;
        AppLog.log("FragmentHome", "[onDestroy]");
    }

    @Override
    public void y0() {
        super.y0();
        stopInfoPolling();
        BookingNotifier.getInstance().deleteObserver(dataObserver);
    }


}
