/*
 * Runs the app's main screen: a bottom tab bar over a ViewPager of tab pages, with detail pages
 * pushed on top into main_root through the fragment back stack. onCreate binds the views, follows
 * the default network for the no-network bar, pushes the logo page and starts watching the tab
 * bar's layout. A later back press that finds the logo on top builds the tabs; three seconds on,
 * it pops the logo and routes any notification extras. Pages and this activity share state through
 * AppConfig statics, the static appContext and mainHandler, and broadcasts. NFC tags read while
 * the activity is resumed become broadcasts for the home page.
 */
package com.galdetia.doraemon;

import android.net.ConnectivityManager;
import android.net.Network;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import app.login.LoginDialogFragment;
import app.login.LoginListener;
import app.home.CourseInfoFragment;
import app.home.CourseAllFragment;
import app.home.CourseCancelFragment;
import app.home.HomeFragment;
import app.home.IntentActions;
import app.ui.QrControlFragment;
import app.notification.ui.MessageCenterFragment;
import passcard.PasscardFragment;
import passcard.PasscardDetailFragment;
import passcard.PasscardQrFragment;
import app.passcard.PasscardUsageHistoryFragment;
import app.tickets.TicketDecreaseFragment;
import app.tickets.TicketIncreaseFragment;
import app.tickets.TicketRecordFragment;
import app.webdialog.WebDialogFragment;
import webdialog.SettingFragment;
import app.account.ui.MyAccountInfoFragment;
import account.MyAccountActions;
import account.MyAccountPageFragment;
import account.TicketInvalidFragment;
import app.melrarex.MelraRexInfoFragment;
import app.melrarex.MelraRexListFragment;
import app.list.CardBannerAdapter;
import app.list.CourseSearchAdapter;
import base.BaseFragment;
import member.EditMemberInfoFragment;
import member.EditMemberPartnerFragment;
import filter.SearchFilter;
import filter.SearchFilterDialogFragment;
import filter.DateRangePickerDialogFragment;
import filter.ResultCallback;
import config.AppConfig;
import config.CourseStatusEvent;
import analytics.AnalyticsEvent;
import analytics.Tracker;
import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.ResourceUtils;
import util.TextColors;
import app.util.ViewStyler;
import androidx.core.content.ContextCompat;
import adapter.FragmentTabAdapter;
import base.BaseActivity;
import instructor.InstructorFragment;
import instructor.InstructorActions;
import aboutcourse.AboutCourseInfoFragment;
import aboutcourse.AboutCourseActions;
import aboutcourse.CourseDetailFragment;
import introduction.IntroductionFragment;
import population.EntryNoticeFragment;
import population.PopulationCallback;
import population.PopulationDetailFragment;
import population.PopulationTabFragment;
import passcardinfo.PasscardInfosFragment;
import giftbox.GiftBoxFragment;
import logo.LogoFragment;
import passcarddialog.PasscardDetailDialog;
import purchase.PurchaseDetailDialog;
import booking.CourseBookingManager;
import observer.BookingNotifier;
import nfc.NfcHelper;
import course.CourseItem;
import app.course.CourseAccessItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Hosts the tab pager and the detail pages pushed over it; each show method reuses a cached page
 * where it has one, and tabTypes keeps tab positions, titles and pages in step.
 */
public class MainActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and read statically by the class and by the pages for
     * broadcasts, resources and preferences. It holds the activity itself, not the application
     * context, and is replaced each time a new MainActivity is created.
     */
    public static Context appContext;
    /**
     * Main-looper handler built in onCreate and shared statically, so pages and the layout watcher
     * can ask for tab-bar work by message number; handleMessage lists the numbers it takes.
     */
    public static Handler mainHandler;
    /**
     * When true, showLoading steps its text through three booking messages instead of the plain
     * loading text; it is read each time the overlay opens.
     */
    public static boolean bookingLoading;

    /**
     * NFC adapter from NfcHelper; onPause and onResume check it for null before they touch
     * foreground dispatch.
     */
    protected NfcAdapter nfcAdapter;
    /**
     * Built in onStart, which always runs before onResume, so it is set by the time foreground
     * dispatch is enabled; tags found while resumed come back through it to this activity class.
     */
    private PendingIntent nfcPendingIntent;
    /**
     * The detail pages below are created on first use by their show methods and then kept, so each
     * later push reuses the same instance with fresh arguments. A null field means that page has
     * not been shown yet; giftBoxFragment is cleared again when its page is backed out of.
     */
    private MessageCenterFragment messageCenterFragment;
    private CourseInfoFragment courseInfoFragment;
    private IntentActions coursePayFragment;
    private CourseCancelFragment bookingRecordFragment;
    private QrControlFragment qrControlFragment;
    private InstructorFragment instructorFragment;
    private AboutCourseInfoFragment aboutCourseFragment;
    private MelraRexInfoFragment storeInfoFragment;
    private TicketInvalidFragment voidedTicketFragment;
    private TicketRecordFragment ticketRecordFragment;
    private GiftBoxFragment giftBoxFragment;
    private PasscardInfosFragment passcardInfosFragment;
    private EditMemberInfoFragment editMemberFragment;
    private LogoFragment logoFragment;
    private SettingFragment settingFragment;
    private CourseDetailFragment courseDetailFragment;
    private IntroductionFragment introductionFragment;
    private SearchFilterDialogFragment pickerDialog;
    private DateRangePickerDialogFragment dateRangePicker;
    private EntryNoticeFragment entryNoticeFragment;
    private PopulationTabFragment populationTabFragment;
    private PasscardUsageHistoryFragment passcardUsageFragment;
    /**
     * Selected-state icon ids, looked up by name only for tab style 3; showTabSelected reveals the
     * second icon view that holds one of these.
     */
    private int homeSelectedIcon;
    private int courseSelectedIcon;
    private int ecSelectedIcon;
    private int mineSelectedIcon;
    private int infoSelectedIcon;
    /**
     * Intrinsic width of the layout's default tab icon, taken from each inflated tab view in
     * updateTabIcons (so it ends as the last tab's value). Styles 1 to 3 use it to size the centre
     * icon.
     */
    private int tabIconWidth;

    /**
     * mainTabLayout is wired to the pager. shadowTabLayout is made visible in style 0 and unknown
     * styles, and tabBackground in styles 1 to 3.
     */
    TabLayout mainTabLayout, shadowTabLayout;
    ViewPager mainPager;
    FragmentTabAdapter tabAdapter;
    RelativeLayout tabBackground, noNetworkLayout;
    LinearLayout tabBackgroundView;
    public ImageView noNetworkCancelIcon;
    ImageView loadingImage;
    ViewGroup loadingLayout;
    TextView loadingText;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * EMPTY marks the placeholder page behind the centre button; tabTitle gives it a null title,
     * which is how updateTabIcons finds the slot to disable and cover.
     */
    public enum TabType { EMPTY, INDEX, COURSE, MY, INTRODUCTION };
    /**
     * Page order of the tab bar, kept in step with the pages added to tabAdapter: pager position i
     * is tabTypes.get(i), and tabIndexOf maps back.
     */
    public ArrayList<TabType> tabTypes = new ArrayList<>();
    /**
     * Both start at INDEX. previousTab is the tab that was current before the last selection; the
     * login dialog's close handler uses it to go back.
     */
    public TabType previousTab, currentTab = previousTab = TabType.INDEX;

    FrameLayout centerTabLayout;
    ImageView centerTabIcon;
    TextView centerTabText;
    /**
     * Bobbing hint over the centre button. It is built in initMainViews, so it stays null until
     * the tabs exist; the back handler checks for null before starting it.
     */
    private HintAnimator ecHint;
    
    /**
     * Measured size of the tab bar, captured on the first layout pass in observeTabLayout; styles
     * 1 to 3 use it to pad the pager and size the bar's background.
     */
    public int tabHeight, tabWidth;

    /**
     * Builds the tab bar: the centre button and its hint, the tab types and pages, the pager
     * wiring, the tab views and their sizes, and the first selection. It needs bindViews to have
     * run, and the back handler reaches it when the logo page is on top.
     */
    private void initMainViews() {
        ConstraintLayout ecHintLayout = findViewById(R.id.layout_ec_hint);
        TextView ecHintText = findViewById(R.id.txt_ec_hint);
        
        centerTabLayout = findViewById(R.id.layout_tab_center);
        centerTabIcon = findViewById(R.id.img_tab_center);
        centerTabText = findViewById(R.id.tabs_text);

        // Hidden until updateTabIcons meets the empty-title slot and shows it; without an EMPTY
        // tab the centre button never appears.
        centerTabLayout.setVisibility(View.GONE);
        centerTabText.setVisibility(View.GONE);

        ecHint = new HintAnimator(ecHintLayout);
        // The timer belongs to this one listener. Starting the hint also starts a 5 s count; when
        // the count ends, ecHint.stop() clears the animation, which ends it and runs
        // onAnimationEnd to hide the layout. A stop from a tap ends it the same way and cancels
        // the timer there.
        ecHint.setListener(new Animation.AnimationListener() {
            final CountDownTimer timer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long l) {}

                @Override
                public void onFinish() {
                    ecHint.stop();
                }
            };

            @Override
            public void onAnimationStart(Animation animation) {
                ecHintLayout.setVisibility(View.VISIBLE);
                timer.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ecHintLayout.setVisibility(View.GONE);
                timer.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Style 0 fills the centre button with the theme colour; other styles leave it clear so
        // the tab background beneath shows through. themeColor must be a string Color.parseColor
        // accepts, or this throws.
        if (AppConfig.tabStyle == 0) {
            ViewStyler.setBackgroundColor(centerTabLayout, Color.parseColor(AppConfig.themeColor));
        } else {
            ViewStyler.setBackgroundColor(centerTabLayout, Color.TRANSPARENT);
        }

        // A tap stops the hint, resets the booking manager and opens ecPath in a web dialog with
        // sharing shown. With useCustomBase the URL is customBaseUrl + defaultBaseUrl + ecPath;
        // otherwise it is fallbackBaseUrl + ecPath.
        centerTabLayout.setOnClickListener(v -> {
            ecHint.stop();
            CourseBookingManager.getInstance().reset();

            String targetURL = AppConfig.useCustomBase ? AppConfig.customBaseUrl + AppConfig.defaultBaseUrl + AppConfig.ecPath : AppConfig.fallbackBaseUrl + AppConfig.ecPath;
            WebDialogFragment webDialog = new WebDialogFragment();
            webDialog.setTitle(getString(R.string.ec_title));
            webDialog.setUrl(targetURL);
            webDialog.setShareVisible(Boolean.TRUE);
            webDialog.show(getSupportFragmentManager(), "MainActivity");
        });

        // The pages below are added in this same order, and the two lists must match. With
        // showEcTab on, positions are INDEX 0, COURSE 1, EMPTY 2, MY 3, INTRODUCTION 4; with it
        // off, MY is 2 and INTRODUCTION 3.
        tabTypes = new ArrayList<>();
        tabTypes.add(TabType.INDEX);
        tabTypes.add(TabType.COURSE);

        if (AppConfig.showEcTab) {
            tabTypes.add(TabType.EMPTY);
        }

        tabTypes.add(TabType.MY);
        tabTypes.add(TabType.INTRODUCTION);

        // Titles come from tabTypes rather than from the pages, so the tab text is exactly what
        // selectTabType and updateTabIcons compare against.
        tabAdapter = new FragmentTabAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitle(tabTypes.get(position));
            }
        };

        tabAdapter.addFragment(new HomeFragment());
        tabAdapter.addFragment(new CourseAllFragment());

        if (AppConfig.showEcTab) {
            // An empty BaseFragment fills the EMPTY position so the pager has a page for the
            // centre slot.
            tabAdapter.addFragment(new BaseFragment());
        }

        tabAdapter.addFragment(new MyAccountPageFragment());
        tabAdapter.addFragment(new IntroductionFragment());

        mainPager.setAdapter(tabAdapter);

        // setupWithViewPager makes one tab per page with the adapter's titles and selects the
        // pager's current page. The listener is added afterwards, so that first selection is
        // neither tracked nor handled.
        mainTabLayout.setupWithViewPager(mainPager);
        mainTabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Needs the tabs that setupWithViewPager just made, since it sets a custom view on each
        // one by position.
        updateTabIcons();

        int centerIconSize = 0;

        // With no tabs at all, the bar and the centre button keep their sizes.
        if (mainTabLayout.getTabCount() != 0) {
            TabLayout.Tab tab = mainTabLayout.getTabAt(0);
            // Starts from an even share of the screen width less 8 px; e.g. a 1080 px screen with
            // 5 tabs gives 1080 / 5 - 8 = 208. When the first tab has a custom view, which
            // updateTabIcons sets, its height measured with unspecified constraints replaces that
            // value.
            centerIconSize = getWindowManager().getDefaultDisplay().getWidth() / mainTabLayout.getTabCount() - 8;

            if (tab.getCustomView() != null) {
                View tabView = (View) tab.getCustomView();
                tabView.measure(0, 0);
                centerIconSize = tabView.getMeasuredHeight();
            }

            // The bar takes that height, and the centre button becomes a square of the same size.
            mainTabLayout.getLayoutParams().height = centerIconSize;
            mainTabLayout.requestLayout();
            centerTabLayout.getLayoutParams().width = centerIconSize;
            centerTabLayout.getLayoutParams().height = centerIconSize;
            centerTabLayout.requestLayout();

            // Styles 1 to 3 give the centre icon the width recorded in updateTabIcons and push the
            // button down by a share of its size, and they lift the label 6 px. For a 150 px
            // button the push is 54 px with smallTabs, otherwise 78 px in styles 1 and 3 and 75 px
            // in style 2. Other styles push it down 40%, 60 px here.
            if (AppConfig.tabStyle == 1) {
                centerTabIcon.getLayoutParams().width = tabIconWidth;
                centerTabIcon.getLayoutParams().height = tabIconWidth;
                mainTabLayout.requestLayout();
                if(AppConfig.smallTabs) {
                    centerTabLayout.setTranslationY((int) (centerIconSize * 0.36));
                }
                else {
                    centerTabLayout.setTranslationY((int) (centerIconSize * 0.52));
                }
                centerTabText.setTranslationY(-6);
            } else if (AppConfig.tabStyle == 2) {
                centerTabIcon.getLayoutParams().width = tabIconWidth;
                centerTabIcon.getLayoutParams().height = tabIconWidth;
                mainTabLayout.requestLayout();
                if(AppConfig.smallTabs) {
                    centerTabLayout.setTranslationY((int) (centerIconSize * 0.36));
                }
                else {
                    centerTabLayout.setTranslationY((int) (centerIconSize * 0.5));
                }
                centerTabText.setTranslationY(-6);
            } else if (AppConfig.tabStyle == 3) {
                centerTabIcon.getLayoutParams().width = tabIconWidth;
                centerTabIcon.getLayoutParams().height = tabIconWidth;
                mainTabLayout.requestLayout();
                if(AppConfig.smallTabs) {
                    centerTabLayout.setTranslationY((int) (centerIconSize * 0.36));
                }
                else {
                    centerTabLayout.setTranslationY((int) (centerIconSize * 0.52));
                }
                centerTabText.setTranslationY(-6);
            } else {
                centerTabLayout.setTranslationY((int) (centerIconSize * 0.4));
            }
        }

        // setupWithViewPager has already selected position 0, so this select reaches
        // onTabReselected rather than onTabSelected, and it records INDEX through selectTabType.
        selectTab(TabType.INDEX, false);

        // For that reason, onTabSelected's style 3 swap to the selected icon never runs for the
        // first tab, so it is done here.
        if (AppConfig.tabStyle == 3) {
            showTabSelected(0);
        }
    }

    /**
     * The overlay's visibility is the only loading state; onBackPressed ignores back presses while
     * it shows.
     */
    public boolean isLoading() {
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Ends the session. It clears the session fields in AppConfig, resets the tab record to INDEX,
     * clears preferences (clearAll is handed to ResourceUtils), tells the course and home pages
     * through their handlers and hides the home floating button.
     */
    public void logout(boolean clearAll) {
        AppConfig.sessionId = null;
        // The rest of the session LoginProcess wrote.
        AppConfig.token = AppConfig.accessToken = AppConfig.userToken = AppConfig.authToken = AppConfig.loginToken = null;
        AppConfig.sessionToken = AppConfig.memberId = AppConfig.userId = AppConfig.customerId = AppConfig.memberNo = AppConfig.userName = null;
        AppConfig.userRole = 0;
        AppConfig.isGuest = false;
        AppConfig.userInfo = null;
        AppConfig.pendingUpdate = false;
        AppConfig.pendingIndex = 0;

        // Only the record changes; the bar keeps its current selection, so a caller that needs
        // INDEX selected selects it itself, as resetToIndex does.
        currentTab = previousTab = TabType.INDEX;

        ResourceUtils.clearPreferences(appContext, clearAll);

        // Message -1 goes only to handlers the pages have already set; a page whose handler is not
        // set is skipped.
        if (CourseAllFragment.refreshHandler != null)
            CourseAllFragment.refreshHandler.sendEmptyMessage(-1);
        if (HomeFragment.messageHandler != null)
            HomeFragment.messageHandler.sendEmptyMessage(-1);

        // The cached QR page is swapped for a new instance, so the next showQrControlFragment
        // pushes a page that has not been shown before.
        qrControlFragment = new QrControlFragment();
        HomeFragment.hideFloatingButton();
    }
    /**
     * The type must be in tabTypes. Otherwise tabIndexOf gives -1 (as for EMPTY when showEcTab is
     * off), getTabAt(-1) returns null and the select throws. Choosing the tab that is already
     * selected goes to onTabReselected.
     */
    public void selectTab(TabType tab, boolean useAnimation) {
        int index = tabIndexOf(tab);
        mainTabLayout.getTabAt(index).select();
    }
    /**
     * Handles taps on the bar. Select and reselect both go through selectTabType to record the
     * tab, set the status bar and track the event. A new selection also asks unloaded pages to
     * load and holds the bar disabled for 500 ms.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        // One dialog serves every MY selection made while logged out; it is created with the
        // listener object, so it exists before the first tab event.
        final LoginDialogFragment loginDialog = new LoginDialogFragment();

        // Tabs are told apart by their text against the localised titles, so each title must be
        // distinct. A tab whose text matches none (the empty centre slot) leaves currentTab as it
        // was. previousTab is saved first so the login close handler can return to it.
        private void selectTabType(TabLayout.Tab tab, boolean reselected) {
            previousTab = currentTab;

            if (tab.getText().toString().equals(getString(R.string.fragment_main_tab_home_title))) {
                Tracker.getInstance().getLogger().track(reselected ? AnalyticsEvent.TabBar_Home_Reselected : AnalyticsEvent.TabBar_Home_Selected);

                // Home in styles 1 and 2 uses the layout background with no light-bar flag, and
                // home in other styles takes the theme colour. Every other tab takes the layout
                // background through applyStatusBarTheme(false).
                if (AppConfig.tabStyle == 1 || AppConfig.tabStyle == 2) {
                    setStatusBarStyle(getResources().getColor(R.color.color_layout_background), 0);
                } else {
                    applyStatusBarTheme(true);
                }

                currentTab = TabType.INDEX;
            } else if (tab.getText().toString().equals(getString(R.string.fragment_main_tab_course_title))) {
                Tracker.getInstance().getLogger().track(reselected ? AnalyticsEvent.TabBar_Course_Reselected : AnalyticsEvent.TabBar_Course_Selected);
                applyStatusBarTheme(false);
                currentTab = TabType.COURSE;
            } else if (tab.getText().toString().equals(getString(R.string.fragment_main_tab_my_title))) {
                Tracker.getInstance().getLogger().track(reselected ? AnalyticsEvent.TabBar_My_Reselected : AnalyticsEvent.TabBar_My_Selected);
                applyStatusBarTheme(false);
                currentTab = TabType.MY;

                // Login is judged by the sessionId preference, not by AppConfig.sessionId. A
                // missing value means logged out, and the login dialog is shown over the MY page,
                // which the pager has already moved to.
                String sessionId = ResourceUtils.getValue(getBaseContext(), "sessionId", "string");
                if (sessionId != null) {
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.TabBar_My_Is_Login);
                } else {
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.TabBar_My_Not_Login);

                    // loginDialog is one instance shared by every MY selection, so its listener is
                    // set again each time before showing. On a close without login the bar goes back
                    // to the tab that was current before MY was chosen.
                    loginDialog.setLoginListener(new LoginListener() {
                        @Override
                        public void onClose() {
                            selectTab(currentTab = previousTab, false);
                        }

                        @Override
                        public void onLoginResult(boolean success) {
                            // The MY pages load what the logged-in member has.
                            if (success) {
                                appContext.sendBroadcast(new Intent(MyAccountInfoFragment.ACTION_UPDATE_INFO));
                                appContext.sendBroadcast(new Intent(MyAccountActions.ACTION_UPDATE_ACCOUNT));
                            }
                        }
                    });
                    loginDialog.show(getSupportFragmentManager(), "MainActivity");
                }
            } else if (tab.getText().toString().equals(getString(R.string.fragment_main_tab_about_title))) {
                Tracker.getInstance().getLogger().track(reselected ? AnalyticsEvent.TabBar_Introduction_Reselected : AnalyticsEvent.TabBar_Introduction_Selected);
                applyStatusBarTheme(false);
                currentTab = TabType.INTRODUCTION;
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            selectTabType(tab, true);
        }

        // Runs only for a tab that was not already selected.
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectTabType(tab, false);

            // Style 3 swaps every tab back to its normal icon, then shows the selected icon for
            // this position.
            if (AppConfig.tabStyle == 3) {
                resetTabViews();
                showTabSelected(tab.getPosition());
            }

            // Pages whose loaded flag is still false are asked to load by broadcast. COURSE loads
            // the course list; MY loads the account info and the account page; the about tab loads
            // the instructors, the course info and, when enabled, the store list. Home sends
            // nothing.
            if (!tab.getText().toString().equals(getString(R.string.fragment_main_tab_home_title))) {
                if (tab.getText().toString().equals(getString(R.string.fragment_main_tab_course_title))) {
                    if (!AppConfig.courseLoaded) {
                        Intent updateCourseListIntent = new Intent(CourseAllFragment.updateInfoAction);
                        appContext.sendBroadcast(updateCourseListIntent);
                    }
                } else if (tab.getText().toString().equals(getString(R.string.fragment_main_tab_my_title))) {
                    if (!AppConfig.accountLoaded) {
                        Intent updateAccountInfoIntent = new Intent(MyAccountInfoFragment.ACTION_UPDATE_INFO);
                        appContext.sendBroadcast(updateAccountInfoIntent);
                    }
                    // The MY tab checks its two flags separately, so each of the two broadcasts
                    // goes out only for the part not yet loaded.
                    if (!AppConfig.passcardLoaded) {
                        Intent updateAccountIntent = new Intent(MyAccountActions.ACTION_UPDATE_ACCOUNT);
                        appContext.sendBroadcast(updateAccountIntent);
                    }
                } else if (tab.getText().toString().equals(getString(R.string.fragment_main_tab_about_title))) {
                    if (!AppConfig.instructorLoaded) {
                        Intent updateInstructorIntent = new Intent(InstructorActions.ACTION_UPDATE_INSTRUCTOR);
                        appContext.sendBroadcast(updateInstructorIntent);
                    }

                    if (!AppConfig.aboutCourseLoaded) {
                        Intent updateAboutCourseIntent = new Intent(AboutCourseActions.ACTION_UPDATE_COURSE_INFO);
                        appContext.sendBroadcast(updateAboutCourseIntent);
                    }

                    if (!AppConfig.storeListEnabled) {
                        AppConfig.storeListFlag.booleanValue();
                    } else {
                        // The store list is asked for only when storeListEnabled is on and the
                        // list is not yet loaded.
                        if (!AppConfig.storeListLoaded) {
                            Intent updateStoreListIntent = new Intent(MelraRexListFragment.infoUpdateAction);
                            appContext.sendBroadcast(updateStoreListIntent);
                        }
                    }
                } else {
                    tab.getText().toString().equals(getString(R.string.fragment_main_tab_plan_title));
                }
            }

            // The bar is set disabled and re-enabled 500 ms later on a handler bound to this main
            // thread's looper.
            mainTabLayout.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainTabLayout.setEnabled(true);
                }
            }, 500);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    };
    /**
     * Undoes hideStatusBar: it brings back the themed colour for the given mode and stops the
     * content from drawing under the status bar.
     */
    public void restoreStatusBar(Boolean transparent) {
        applyStatusBarTheme(transparent);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    /**
     * Scales by the screen's horizontal dots per inch over DENSITY_DEFAULT (160) and rounds; e.g.
     * 16 dp at xdpi 320 gives 16 × 2 = 32 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Needs showCourseReserve to have built courseInfoFragment first; before that the field is
     * null and this throws.
     */
    public void resetCourseInfo() {
        courseInfoFragment.setPointType(null);
    }
    /**
     * Removes only the global-layout listener held in globalLayoutListener; the pre-draw listener
     * added by observeTabLayout stays on the view.
     */
    public void removeTabLayoutObserver() {
        mainTabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }
    /**
     * Watches the tab bar so the app knows its size. Before each draw, the bar's set height is
     * copied to AppConfig.tabBarHeight. After a layout pass, a posted runnable records the sizes,
     * styles the bar and pager, then sends 902 and 911. Each call adds a new pre-draw listener and
     * replaces the stored global one.
     */
    public void observeTabLayout() {
        mainTabLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                AppConfig.tabBarHeight = mainTabLayout.getLayoutParams().height;
                return true;
            }
        });
        // The work is posted so it runs after the layout pass has finished and the bar has its
        // real width and height. mainHandler is read inside; onCreate assigns it before the first
        // layout pass, so it is set by then.
        mainTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first pass (tabBarInitWidth still 0) records the initial size,
                        // both in AppConfig and in tabWidth and tabHeight; later passes keep those
                        // values.
                        if (AppConfig.tabBarInitWidth == 0) {
                            AppConfig.tabBarInitWidth = mainTabLayout.getWidth();
                            AppConfig.tabBarInitHeight = mainTabLayout.getHeight();
                            MainActivity.this.tabWidth = mainTabLayout.getWidth();
                            MainActivity.this.tabHeight = mainTabLayout.getHeight();
                            AppConfig.tabBarWidth  = mainTabLayout.getLayoutParams().width;
                            AppConfig.tabBarHeight = mainTabLayout.getLayoutParams().height;
                        }
                        // When the laid-out height exceeds the set height, 48 px is added to it;
                        // otherwise the set height is used. E.g. set 150 and laid out 150 gives
                        // 150; set 150 and laid out 180 gives 228.
                        AppConfig.tabBarHeight = mainTabLayout.getHeight() > mainTabLayout.getLayoutParams().height ? mainTabLayout.getHeight() + 48 : mainTabLayout.getLayoutParams().height;
                        // The pages size their tab_space spacers under these names.
                        AppConfig.screenHeight = AppConfig.tabSpaceHeight = AppConfig.bottomBarHeight = AppConfig.tabBarHeight;

                        // Style 0, like any unknown style below, pads the pager by the whole bar
                        // height and shows the shadow bar. Styles 1 to 3 pad by the first measured
                        // height and draw their own background instead.
                        if (AppConfig.tabStyle == 0) {
                            mainPager.setPadding(0, 0, 0, AppConfig.tabBarHeight);
                            shadowTabLayout.setVisibility(View.VISIBLE);
                            tabBackground.setVisibility(View.GONE);
                        } else if (AppConfig.tabStyle == 1) {
                            mainPager.setPadding(0, 0, 0, tabHeight);
                            shadowTabLayout.setVisibility(View.GONE);
                            tabBackground.setVisibility(View.VISIBLE);

                            // The floating bar is inset 16 dp on each side, and its width is the
                            // first measured width less both margins; e.g. 1080 − 2 × 32 = 1016 px
                            // when 16 dp is 32 px.
                            int margin = dpToPx(16);

                            RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(tabWidth, tabHeight);

                            backgroundParams.setMargins(margin, 0, margin, 0);
                            backgroundParams.height = mainTabLayout.getLayoutParams().height;
                            tabBackgroundView.setLayoutParams(backgroundParams);

                            AppConfig.tabBarWidth = tabWidth - (margin * 2);
                            mainTabLayout.getLayoutParams().width = AppConfig.tabBarWidth;
                            mainTabLayout.requestLayout();

                            int themeColor = getResources().getColor(R.color.color_tab_icon_tint);
                            int navColor = getResources().getColor(R.color.color_theme_1_navigation_color);

                            tabBackgroundView.setBackground(ViewStyler.styleDrawable(
                                    ContextCompat.getDrawable(appContext, R.drawable.tab_rectangle_1),
                                    ButtonStyles.createStates(
                                            getResources().getColor(R.color.color_icon_disable_tint),
                                            themeColor,
                                            themeColor,
                                            themeColor,
                                            navColor
                                    )
                            ));
                        } else if (AppConfig.tabStyle == 2) {
                            mainPager.setPadding(0, 0, 0, tabHeight);
                            shadowTabLayout.setVisibility(View.GONE);
                            tabBackground.setVisibility(View.VISIBLE);

                            int margin = dpToPx(16);

                            RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(tabWidth, tabHeight);

                            // Same as style 1, but with a capsule shape and a 10 px bottom margin.
                            backgroundParams.setMargins(margin, 0, margin, 10);
                            backgroundParams.height = mainTabLayout.getLayoutParams().height;
                            tabBackgroundView.setLayoutParams(backgroundParams);

                            AppConfig.tabBarWidth = tabWidth - (margin * 2);
                            mainTabLayout.getLayoutParams().width = AppConfig.tabBarWidth;
                            mainTabLayout.requestLayout();

                            int themeColor = getResources().getColor(R.color.color_tab_icon_tint);
                            int navColor = getResources().getColor(R.color.color_theme_1_navigation_color);

                            tabBackgroundView.setBackground(ViewStyler.styleDrawable(
                                    ContextCompat.getDrawable(appContext, R.drawable.shape_button_capsule),
                                    ButtonStyles.createStates(
                                            getResources().getColor(R.color.color_tab_icon_tint),
                                            themeColor,
                                            themeColor,
                                            themeColor,
                                            navColor
                                    )
                            ));
                        } else if (AppConfig.tabStyle == 3) {
                            mainPager.setPadding(0, 0, 0, tabHeight);
                            shadowTabLayout.setVisibility(View.GONE);
                            tabBackground.setVisibility(View.VISIBLE);

                            // Style 3 uses a 12 dp inset and gives the bar the theme's
                            // actionBarSize as its height; if the theme does not define that
                            // attribute, the height becomes 0.
                            int margin = dpToPx(12);
                            RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(tabWidth, tabHeight);

                            backgroundParams.setMargins(margin, 0, margin, 0);
                            backgroundParams.height = mainTabLayout.getLayoutParams().height;

                            TypedValue typedValue = new TypedValue();
                            int actionBarHeight = 0;
                            if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                            }

                            AppConfig.tabBarWidth = tabWidth - (margin * 2);
                            mainTabLayout.getLayoutParams().width = AppConfig.tabBarWidth;
                            mainTabLayout.getLayoutParams().height = actionBarHeight;
                            mainTabLayout.requestLayout();

                            // tabBackgroundColor must be a string Color.parseColor accepts. All
                            // five states get this one colour.
                            int backgroundColor = Color.parseColor(AppConfig.tabBackgroundColor);

                            tabBackgroundView.setBackground(ViewStyler.styleDrawable(
                                    ContextCompat.getDrawable(appContext, R.drawable.shape_tab_background),
                                    ButtonStyles.createStates(
                                            backgroundColor,
                                            backgroundColor,
                                            backgroundColor,
                                            backgroundColor,
                                            backgroundColor
                                    )
                            ));
                        } else {
                            mainPager.setPadding(0, 0, 0, AppConfig.tabBarHeight);
                            shadowTabLayout.setVisibility(View.VISIBLE);
                            tabBackground.setVisibility(View.GONE);
                        }

                        // 902: refresh page heights, 911: remove this observer
                        mainHandler.sendEmptyMessage(902);
                        mainHandler.sendEmptyMessage(911);
                    }
                });
            }
        });
    }
    /**
     * Selects the tab, then for MY and INTRODUCTION selects page pageType inside that tab's own
     * tab layout. The inner selection is posted so it runs after the current message, once the
     * bar's selection has moved. It casts the page at the selected position, so that page must be
     * of the matching type and pageType must be a valid inner index.
     */
    public void selectTabAndScroll(TabType tab, int pageType) {
        MainActivity.this.selectTab(tab, false);
        switch (tab) {
            case EMPTY:
                break;
            case INDEX:
                break;
            case COURSE:
                break;
            case MY:
                // When logged out, the MY tab is still selected above (the tab listener then shows
                // the login dialog), but no inner page is chosen.
                if (ResourceUtils.getValue(MainActivity.this.getBaseContext(), "sessionId", "string") == null) {
                    return;
                }

                new Handler().post(new Runnable(){
                    @Override
                    public void run() {
                        MyAccountPageFragment _tabFragment = (MyAccountPageFragment) tabAdapter.getItem(mainTabLayout.getSelectedTabPosition());
                        _tabFragment.getTabLayout().getTabAt(pageType).select();
                    }
                });
                break;
            case INTRODUCTION:
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        IntroductionFragment _tabFragment = (IntroductionFragment) tabAdapter.getItem(mainTabLayout.getSelectedTabPosition());
                        _tabFragment.getTabLayout().getTabAt(pageType).select();
                    }
                });
                break;
        }
    }
    /**
     * Builds a custom view for every tab from theme values and from drawables picked by name for
     * the current style. A named drawable missing from the package gives id 0, and loading id 0
     * throws. It must run after the tabs exist; message 901 reruns it.
     */
    public void updateTabIcons() {

        // The theme colour is read from a stored string value; a value Color.parseColor cannot
        // read throws.
        @ColorInt int themeColor = Color.parseColor(ResourceUtils.getValue(appContext, "THEME_baseBackgroundColor1", "string"));
        Color.parseColor(ResourceUtils.getValue(appContext, "THEME_baseBackgroundColor2", "string"));
        // Boolean.valueOf is true only for "true" in any letter case, so a missing value reads as
        // false and hides the labels.
        boolean showTextView = Boolean.valueOf(ResourceUtils.getValue(appContext, "THEME_isTabbarTextVisible", "boolean"));

        LayoutInflater inflater = getLayoutInflater();
        int drawableNormalHomeID;
        int drawableCourseID;
        int drawableECID;
        int drawableMineID;
        int drawableInfoID;

        // Styles 1, 2 and 3 use their own t1, t2 and t3 icon sets, and style 3 also has selected
        // variants; any other style uses the default tab bar icons.
        if (AppConfig.tabStyle == 1) {
            drawableNormalHomeID = getResources().getIdentifier("t1_nav_home", "drawable", getPackageName());
            drawableCourseID = getResources().getIdentifier("t1_nav_course", "drawable", getPackageName());
            drawableECID = getResources().getIdentifier("t1_nav_ec", "drawable", getPackageName());
            drawableMineID = getResources().getIdentifier("t1_nav_mine", "drawable", getPackageName());
            drawableInfoID = getResources().getIdentifier("t1_nav_info", "drawable", getPackageName());
        } else if (AppConfig.tabStyle == 2) {
            drawableNormalHomeID = getResources().getIdentifier("t2_nav_home", "drawable", getPackageName());
            drawableCourseID = getResources().getIdentifier("t2_nav_course", "drawable", getPackageName());
            drawableECID = getResources().getIdentifier("t2_nav_ec", "drawable", getPackageName());
            drawableMineID = getResources().getIdentifier("t2_nav_mine", "drawable", getPackageName());
            drawableInfoID = getResources().getIdentifier("t2_nav_info", "drawable", getPackageName());
        } else if (AppConfig.tabStyle == 3) {
            drawableNormalHomeID = getResources().getIdentifier("t3_nav_home", "drawable", getPackageName());
            drawableCourseID = getResources().getIdentifier("t3_nav_course", "drawable", getPackageName());
            drawableECID = getResources().getIdentifier("t3_nav_ec", "drawable", getPackageName());
            drawableMineID = getResources().getIdentifier("t3_nav_mine", "drawable", getPackageName());
            drawableInfoID = getResources().getIdentifier("t3_nav_info", "drawable", getPackageName());

            homeSelectedIcon = getResources().getIdentifier("t3_nav_home_selected", "drawable", getPackageName());
            courseSelectedIcon = getResources().getIdentifier("t3_nav_course_selected", "drawable", getPackageName());
            ecSelectedIcon = getResources().getIdentifier("t3_nav_ec_selected", "drawable", getPackageName());
            mineSelectedIcon = getResources().getIdentifier("t3_nav_mine_selected", "drawable", getPackageName());
            infoSelectedIcon = getResources().getIdentifier("t3_nav_info_selected", "drawable", getPackageName());
        } else {
            drawableNormalHomeID = getResources().getIdentifier("ico_tabbar_index", "drawable", getPackageName());
            drawableCourseID = getResources().getIdentifier("ico_tabbar_class", "drawable", getPackageName());
            drawableECID = getResources().getIdentifier("tab_icon_ec", "drawable", getPackageName());
            drawableMineID = getResources().getIdentifier("ico_tabbar_my", "drawable", getPackageName());
            drawableInfoID = getResources().getIdentifier("ico_tabbar_introduction", "drawable", getPackageName());
        }

        for (int i = 0; i < tabTypes.size(); i++) {
            View _tabView;
            ImageView _icon, _secondIcon = null;
            TextView _tabText;

            // Styles 1 to 3 use the layout that has a second, selected icon; other styles use the
            // single-icon layout and leave _secondIcon null.
            if (AppConfig.tabStyle == 1 || AppConfig.tabStyle == 2 || AppConfig.tabStyle == 3){
                _tabView = (View) inflater.inflate(R.layout.tabs_main_item2, null);
                _secondIcon = (ImageView) _tabView.findViewById(R.id.tabs_icon_selected);
                _icon = (ImageView) _tabView.findViewById(R.id.tabs_icon);
                _tabText = (TextView) _tabView.findViewById(R.id.tabs_text);
            } else {
                _tabView = (View) inflater.inflate(R.layout.tabs_main_item, null);
                _icon = (ImageView) _tabView.findViewById(R.id.tabs_icon);
                _tabText = (TextView) _tabView.findViewById(R.id.tabs_text);
            }

            // Read before the icon is replaced, so it is the layout's default drawable; that
            // drawable must be present, or this throws.
            tabIconWidth = _icon.getDrawable().getIntrinsicWidth();

            Drawable _drawable;
            @ColorInt int currentThemeColor, currentThemePressedColor;
            // The EMPTY tab's null title becomes an empty string, so it matches no title below and
            // falls into the branch that sets up the centre button.
            String tabTitle = TextUtils.isEmpty(tabAdapter.getPageTitle(i)) ? "" : tabAdapter.getPageTitle(i).toString();
            _tabText.setText(tabTitle);

            // Styles 1 and 2 tint icons and labels with the theme colour and use white for the
            // last state; labels follow THEME_isTabbarTextVisible.
            if (AppConfig.tabStyle == 1 || AppConfig.tabStyle == 2) {
                currentThemeColor = themeColor;
                currentThemePressedColor = getResources().getColor(R.color.color_FFFFFFFF);

                if (showTextView) {
                    _tabText.setVisibility(View.VISIBLE);
                    _tabText.setTextColor(TextColors.create(currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor));
                } else {
                    _tabText.setVisibility(View.GONE);
                }

                if (tabTitle.equals(getString(R.string.fragment_main_tab_home_title))) {
                    _drawable = ContextCompat.getDrawable(this, drawableNormalHomeID);
                    _icon.setImageDrawable(ViewStyler.styleDrawable(_drawable, ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                }
                else if (tabTitle.equals(getString(R.string.fragment_main_tab_course_title))) {
                    _drawable = ContextCompat.getDrawable(this, drawableCourseID);
                    _icon.setImageDrawable(ViewStyler.styleDrawable(_drawable, ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                }
                else if (tabTitle.equals(getString(R.string.fragment_main_tab_my_title))) {
                    _drawable = ContextCompat.getDrawable(this, drawableMineID);
                    _icon.setImageDrawable(ViewStyler.styleDrawable(_drawable, ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                }
                else if (tabTitle.equals(getString(R.string.fragment_main_tab_about_title))) {
                    _drawable = ContextCompat.getDrawable(this, drawableInfoID);
                    _icon.setImageDrawable(ViewStyler.styleDrawable(_drawable, ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                }
                else {
                    _icon.setImageDrawable(null);

                    // Only the empty-title slot turns into the centre button. Its view in the
                    // bar's tab strip (child 0 of the TabLayout) is disabled, the centre overlay
                    // is shown with the tinted EC icon, and its label follows the same visibility
                    // rule.
                    if (TextUtils.isEmpty(tabTitle)) {
                        ((LinearLayout) mainTabLayout.getChildAt(0)).getChildAt(i).setEnabled(false);
                        centerTabLayout.setVisibility(View.VISIBLE);
                        centerTabIcon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, drawableECID), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                                currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));

                        if (showTextView) {
                            centerTabText.setVisibility(View.VISIBLE);
                            centerTabText.setText(R.string.fragment_main_tab_plan_title);
                            centerTabText.setTextColor(TextColors.create(currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor));
                        } else {
                            centerTabText.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (AppConfig.tabStyle == 3) {
                // Style 3 tints everything black and gives each tab both a normal and a selected
                // icon; resetTabViews and showTabSelected switch between them.
                currentThemeColor = getResources().getColor(R.color.color_FF000000);
                currentThemePressedColor = getResources().getColor(R.color.color_FF000000);

                if (showTextView) {
                    _tabText.setVisibility(View.VISIBLE);
                    _tabText.setTextColor(TextColors.create(currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor));
                } else {
                    _tabText.setVisibility(View.GONE);
                }

                if (tabTitle.equals(getString(R.string.fragment_main_tab_home_title))) {
                    _icon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, drawableNormalHomeID), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                    _secondIcon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, homeSelectedIcon), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                }
                else if (tabTitle.equals(getString(R.string.fragment_main_tab_course_title))) {
                    _icon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, drawableCourseID), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                    _secondIcon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, courseSelectedIcon), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                }
                else if (tabTitle.equals(getString(R.string.fragment_main_tab_my_title))) {
                    _icon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, drawableMineID), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                    _secondIcon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, mineSelectedIcon), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                }
                else if (tabTitle.equals(getString(R.string.fragment_main_tab_about_title))) {
                    _icon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, drawableInfoID), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                    _secondIcon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, infoSelectedIcon), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                }
                else {
                    _icon.setImageDrawable(null);

                    if (TextUtils.isEmpty(tabTitle)) {
                        ((LinearLayout) mainTabLayout.getChildAt(0)).getChildAt(i).setEnabled(false);
                        centerTabLayout.setVisibility(View.VISIBLE);
                        centerTabIcon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, drawableECID), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                                currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));

                        if (showTextView) {
                            centerTabText.setVisibility(View.VISIBLE);
                            centerTabText.setText(R.string.fragment_main_tab_plan_title);
                            centerTabText.setTextColor(TextColors.create(currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor));
                        } else {
                            centerTabText.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Style 0 and unknown styles always show labels, tinted with the theme colour and
                // with color_tab_textView_content for the last state; icons use
                // color_tab_icon_tint for the last state.
                currentThemeColor = Color.parseColor(AppConfig.themeColor);
                _tabText.setTextColor(TextColors.create(currentThemeColor, currentThemeColor, currentThemeColor,
                        ContextCompat.getColor(this, R.color.color_tab_textView_content)));

                if (tabTitle.equals(getString(R.string.fragment_main_tab_home_title))) {
                    _drawable = ContextCompat.getDrawable(this, drawableNormalHomeID);
                    _icon.setImageDrawable(ViewStyler.styleDrawable(_drawable, ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, getResources().getColor(R.color.color_tab_icon_tint))));
                }
                else if (tabTitle.equals(getString(R.string.fragment_main_tab_course_title))) {
                    _drawable = ContextCompat.getDrawable(this, drawableCourseID);
                    _icon.setImageDrawable(ViewStyler.styleDrawable(_drawable, ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, getResources().getColor(R.color.color_tab_icon_tint))));
                }
                else if (tabTitle.equals(getString(R.string.fragment_main_tab_my_title))) {
                    _drawable = ContextCompat.getDrawable(this, drawableMineID);
                    _icon.setImageDrawable(ViewStyler.styleDrawable(_drawable, ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, getResources().getColor(R.color.color_tab_icon_tint))));
                }
                else if (tabTitle.equals(getString(R.string.fragment_main_tab_about_title))) {
                    _drawable = ContextCompat.getDrawable(this, drawableInfoID);
                    _icon.setImageDrawable(ViewStyler.styleDrawable(_drawable, ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                            currentThemeColor, currentThemeColor, currentThemeColor, getResources().getColor(R.color.color_tab_icon_tint))));
                }
                else {
                    _icon.setImageDrawable(null);

                    // Here the centre icon is tinted black, and its label is not set up.
                    currentThemeColor = getResources().getColor(R.color.color_FF000000);
                    currentThemePressedColor = getResources().getColor(R.color.color_FF000000);

                    if (TextUtils.isEmpty(tabTitle)) {
                        ((LinearLayout) mainTabLayout.getChildAt(0)).getChildAt(i).setEnabled(false);
                        centerTabIcon.setImageDrawable(ViewStyler.styleDrawable(ContextCompat.getDrawable(this, drawableECID), ButtonStyles.createStates(getResources().getColor(R.color.color_icon_disable_tint),
                                currentThemeColor, currentThemeColor, currentThemeColor, currentThemePressedColor)));
                        centerTabLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The custom view replaces the default tab view; the tab's text, which selectTabType
            // reads, still comes from the adapter title.
            mainTabLayout.getTabAt(i).setCustomView(_tabView);
        }
    }
    /**
     * Maps a tab type to its localised title, with none for EMPTY. selectTabType and
     * updateTabIcons compare tab text against these titles.
     */
    public String tabTitle(TabType tabType) {
        switch (tabType) {
            case EMPTY:
                return null;

            case INDEX:
                return getString(R.string.fragment_main_tab_home_title);

            case COURSE:
                return getString(R.string.fragment_main_tab_course_title);

            case MY:
                return getString(R.string.fragment_main_tab_my_title);

            case INTRODUCTION:
                return getString(R.string.fragment_main_tab_about_title);
        }

        return null;
    }
    /**
     * Position of the type in tabTypes, or -1 when it is not there.
     */
    public int tabIndexOf(TabType tabType) {
        return tabTypes.indexOf(tabType);
    }

    /**
     * Plays an endless up-and-down nudge on a view. The view is measured at construction; the
     * animation starts one fifth of the view's height below its place, eases back over 1.5 s and
     * then reverses, repeating until stop clears it.
     */
    public static class HintAnimator {
        private View hintView;
        private Animation hintAnimation;

        public HintAnimator(View hintView) {
            this.hintView = hintView;
            hintView.measure(0, 0);
            // Integer division: a measured height of 99 gives a 19 px start offset.
            this.hintAnimation = new TranslateAnimation(0.0f, 0.0f, hintView.getMeasuredHeight() / 5, 0.0f);
            this.hintAnimation.setInterpolator(new DecelerateInterpolator());
            this.hintAnimation.setDuration(1500);
            this.hintAnimation.setRepeatCount(Animation.INFINITE);
            this.hintAnimation.setRepeatMode(Animation.REVERSE);
        }

        public void setListener(Animation.AnimationListener listener) {
            hintAnimation.setAnimationListener(listener);
        }

        public void start() {
            hintView.startAnimation(hintAnimation);
        }

        /**
         * Clearing the animation ends it, so the listener's onAnimationEnd runs; initMainViews
         * hides the hint there.
         */
        public void stop() {
            hintView.clearAnimation();
        }
    }
    /**
     * Style 3 only: every tab goes back to its normal icon group, labels show when smallTabs is
     * on, and the selected icons are hidden. The tab views must come from the two-icon layout,
     * whose ids these lookups need.
     */
    private void resetTabViews() {
        for(int i=0; i<mainTabLayout.getTabCount(); i++) {
            ((ViewGroup) mainTabLayout.getChildAt(0)).getChildAt(i).findViewById(R.id.tabs_layout).setVisibility(View.VISIBLE);
            if (AppConfig.smallTabs) {
                ((ViewGroup) mainTabLayout.getChildAt(0)).getChildAt(i).findViewById(R.id.tabs_text).setVisibility(View.VISIBLE);
            }
            ((ViewGroup) mainTabLayout.getChildAt(0)).getChildAt(i).findViewById(R.id.tabs_icon_selected).setVisibility(View.GONE);
        }
    }
    /**
     * setSystemUiVisibility replaces all visibility flags with style, so 0 also clears a
     * light-status-bar flag set earlier.
     */
    private void setStatusBarStyle(int color, int style){
        getWindow().setStatusBarColor(color);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(style);
    }
    /**
     * Transparent mode takes the theme colour and asks for dark status bar icons only when that
     * colour is pure white; e.g. "#ffffff" parses equal to "#FFFFFF" and gets the flag. Otherwise
     * the layout background is used, without the light-bar flag.
     */
    public void applyStatusBarTheme(boolean isTransparent) {
        int color;
        int style = 0;

        if(isTransparent) {
            if (Color.parseColor(AppConfig.themeColor) == Color.parseColor("#FFFFFF")) {
                color = Color.parseColor(AppConfig.themeColor);
                style = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                color = Color.parseColor(AppConfig.themeColor);
            }
        }
        else {
            color = getResources().getColor(R.color.color_layout_background);
        }

        setStatusBarStyle(color, style);
    }
    /**
     * Hides the normal icon group of the tab at this position and shows its selected icon; it
     * needs the two-icon layout.
     */
    private void showTabSelected(int position) {
        ((ViewGroup) mainTabLayout.getChildAt(0)).getChildAt(position).findViewById(R.id.tabs_layout).setVisibility(View.GONE);
        ((ViewGroup) mainTabLayout.getChildAt(0)).getChildAt(position).findViewById(R.id.tabs_icon_selected).setVisibility(View.VISIBLE);
    }
    /**
     * Finds the views onCreate needs before the tabs are built. An offscreen limit of 4 keeps up
     * to four pages alive on each side, so with at most five pages every page stays created once
     * built.
     */
    private void bindViews() {
        mainTabLayout = findViewById(R.id.tab_layout);
        mainPager = findViewById(R.id.main_tab_content);
        mainPager.setOffscreenPageLimit(4);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        shadowTabLayout = findViewById(R.id.tab_shadow);
        tabBackground = findViewById(R.id.tab_background);
        tabBackgroundView = findViewById(R.id.tab_background_view);

        noNetworkLayout = findViewById(R.id.no_network_layout);
        noNetworkCancelIcon = findViewById(R.id.img_no_network_cancel);
        // The cancel icon asks for a reload rather than closing the bar; the bar goes away when
        // the network callback reports an available network.
        noNetworkCancelIcon.setOnClickListener(view -> onNoNetworkCancelClick(view));

        loadingLayout = findViewById(R.id.layoutLoading);
        loadingImage = findViewById(R.id.loading_image);
        loadingText = findViewById(R.id.loading_txt);
    }
    private void onNoNetworkCancelClick(View view) {
        reloadNetwork();
    }
    /**
     * Back never reaches the default handling here, so it does not finish the activity. While
     * loading, back is ignored. Otherwise, after 1 s, the page on top of main_root decides: the
     * logo page builds the tabs and is popped 3 s later, a known detail page is popped (QR and
     * gift box take extra steps), and anything else stays. With an empty back stack nothing
     * happens.
     */
    @Override
    public void onBackPressed() {
        if (isLoading()) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop runs once per back-stack entry and looks at the same top page each
                    // time; each branch that pops returns at once.
                    int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
                    for(int index=0; index < fragmentCount; index++) {
                        // This is the page most recently put into main_root, the one showing over
                        // the tabs.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_root);

                        // The main tabs are built behind the logo page, which stays on top for 3 s
                        // before it is popped.
                        if(fragment instanceof LogoFragment) {
                            initMainViews();

                            // The timer runs on this thread's looper; its 1 s ticks do nothing.
                            new CountDownTimer(3000, 1000) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        // Popping after the state is saved would throw, so in that
                                        // case the logo stays in place; the hint, message 301 and
                                        // notification routing still run.
                                        if (!getSupportFragmentManager().isStateSaved()) {
                                            getSupportFragmentManager().popBackStack();
                                        }

                                        // The hint starts only when the centre tab exists, hints
                                        // are enabled and initMainViews has built the hint.
                                        if(AppConfig.showEcTab && AppConfig.hintEnabled && ecHint!=null) {
                                            ecHint.start();
                                        }

                                        if(HomeFragment.messageHandler!=null) {
                                            HomeFragment.messageHandler.sendEmptyMessage(301);
                                        }

                                        // Notification extras are routed only after the logo pop
                                        // has been queued, so any page they push is queued after
                                        // that pop and ends up above the tabs.
                                        handleFcmExtras();
                                    }
                                    catch (Exception e) { e.printStackTrace(); }
                                }
                            }.start();
                        }

                        if(fragment instanceof MessageCenterFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof CourseInfoFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof IntentActions){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        // Leaving the QR page also brings back the themed status bar and stops the
                        // content from drawing under it.
                        if(fragment instanceof QrControlFragment) {
                            getSupportFragmentManager().popBackStack();
                            restoreStatusBar(Boolean.TRUE);
                            return;
                        }

                        if(fragment instanceof CourseCancelFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof EditMemberInfoFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof EditMemberPartnerFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof SettingFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof InstructorFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof AboutCourseInfoFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof MelraRexInfoFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof TicketInvalidFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof TicketRecordFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof PasscardFragment || fragment instanceof PasscardDetailFragment || fragment instanceof PasscardQrFragment
                                || fragment instanceof TicketIncreaseFragment || fragment instanceof TicketDecreaseFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof CourseDetailFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        // Leaving the gift box reselects the current tab and restarts beacon
                        // scanning when that tab's page is the home page. It also drops the cached
                        // page, so the next showGiftBox builds a new one.
                        if(fragment instanceof GiftBoxFragment){
                            selectTab(currentTab, false);
                            getSupportFragmentManager().popBackStack();
                            if(tabAdapter.getItem(tabIndexOf(currentTab)) instanceof HomeFragment)
                                ((HomeFragment)tabAdapter.getItem(mainPager.getCurrentItem())).startBeaconScan();
                            giftBoxFragment = null;
                            return;
                        }

                        if(fragment instanceof PasscardInfosFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof SettingFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof EntryNoticeFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof PopulationDetailFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof PopulationCallback){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof PopulationTabFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }

                        if(fragment instanceof PasscardUsageHistoryFragment){
                            getSupportFragmentManager().popBackStack();
                            return;
                        }
                    }
                }
                catch (Exception e) { e.printStackTrace(); }
            }
        }, 1000);
    }
    /**
     * Colour 0 is fully transparent, and FLAG_LAYOUT_NO_LIMITS lets the content draw under the
     * status bar; restoreStatusBar undoes both.
     */
    public void hideStatusBar() {
        setStatusBarStyle(0, 0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    /**
     * Shows the blocking overlay once; a call while it shows does nothing, so the booking timers
     * are not started twice. FLAG_NOT_TOUCHABLE makes the whole window ignore touches until
     * hideLoading.
     */
    public void showLoading() {
        if(loadingLayout.getVisibility() == View.VISIBLE) return;
        loadingText.setText(appContext.getResources().getString(R.string.loading));
        loadingLayout.setVisibility(View.VISIBLE);

        // Booking loads step the text: the first booking message at once, the second after 3 s and
        // the third 4 s after that (7 s in all), each only if the overlay is still up at that
        // time.
        if(bookingLoading) {
            loadingText.setText(appContext.getResources().getString(R.string.loading_booking_1));
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(loadingLayout.getVisibility() == View.VISIBLE) {
                        loadingText.setText(appContext.getResources().getString(R.string.loading_booking_2));
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if(loadingLayout.getVisibility() == View.VISIBLE) {
                                    loadingText.setText(appContext.getResources().getString(R.string.loading_booking_3));
                                }
                            }
                        }, 4000);
                    }
                }
            }, 3000);
        }

        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.progress_loading_animation);
        loadingImage.startAnimation(rotate);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    /**
     * Mirrors showLoading: it hides the overlay, stops the spin and lets the window take touches
     * again, and does nothing when the overlay is already hidden.
     */
    public void hideLoading() {
        if(loadingLayout.getVisibility() == View.GONE) return;
        loadingLayout.setVisibility(View.GONE);
        loadingImage.clearAnimation();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * popBackStack only queues a pop, so this queues one per entry and they all run later; the
     * INDEX selection happens right away.
     */
    public void popToRoot() {
        for (int i = getSupportFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--) {
            getSupportFragmentManager().popBackStack();
        }
        selectTab(TabType.INDEX, true);
    }

    /**
     * Returns to the home tab and logs out. With no page over the tabs it selects INDEX. When the
     * top page is one of the listed checkout, gift, ticket, passcard, booking or member pages, it
     * pops them all; any other top page stays. The remember_pwd preference is passed as clearAll,
     * and a missing value reads as false.
     */
    public void resetToIndex() {
        if(getSupportFragmentManager().findFragmentById(R.id.main_root) == null) {
            selectTab(TabType.INDEX, true);
        }
        else {
            if(getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof IntentActions ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof GiftBoxFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof TicketInvalidFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof TicketRecordFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof TicketIncreaseFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof TicketDecreaseFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof PasscardFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof PasscardDetailFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof PasscardQrFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof CourseCancelFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.main_root) instanceof EditMemberInfoFragment) {
                popToRoot();
            }
        }

        logout(Boolean.valueOf(ResourceUtils.getValue(appContext, "remember_pwd", "boolean")));
    }

    /**
     * Slides the no-network bar in or out and does nothing when it is already in the requested
     * state. The bar is shown as the slide-up starts and hidden only when the slide-down ends, so
     * both movements are visible.
     */
    public void toggleNoNetworkBar(boolean isVisible, String message) {
        Animation anim;
        if (isVisible) {
            if(noNetworkLayout.getVisibility() == View.VISIBLE) return;
            anim = AnimationUtils.loadAnimation(appContext, R.anim.no_network_slide_up);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            if(noNetworkLayout.getVisibility() == View.GONE) return;
            anim = AnimationUtils.loadAnimation(appContext, R.anim.no_network_slide_down);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    noNetworkLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        noNetworkLayout.startAnimation(anim);
    }
    /**
     * Tracks the reload tap and posts a course status event, with a 500 ms delay, to the booking
     * notifier.
     */
    public void reloadNetwork() {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.NoInternetConnection_ReloadBtn);

        CourseStatusEvent courseStatusEvent = new CourseStatusEvent();
        courseStatusEvent.setDelay(500);
        BookingNotifier.getInstance().post(courseStatusEvent);
    }

    /**
     * Lets the booking manager show its alert on this activity's fragment manager, tagged with the
     * current AppConfig.pageTag.
     */
    public void showAlert() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CourseBookingManager.getInstance().showAlert(fragmentManager, AppConfig.pageTag);
    }

    /**
     * Moves to the last page, which is INTRODUCTION in tabTypes, and 500 ms later picks the third
     * inner tab (index 2) of the page then selected.
     */
    public void showIntroductionTab() {
        if (introductionFragment == null) {
            introductionFragment = new IntroductionFragment();
        }

        mainPager.setCurrentItem(tabAdapter.getCount() - 1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((IntroductionFragment) tabAdapter.getItem(mainTabLayout.getSelectedTabPosition())).getTabLayout().getTabAt(2).select();
            }
        }, 500);
    }

    /**
     * Pushes a detail page over the tabs. The cached page gets new arguments, replaces whatever is
     * in main_root and is added to the back stack, so onBackPressed can pop it. The other show
     * methods below follow this pattern.
     */
    public void showCourseInfo(String courseId) {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.SingleCourseInfo);

        if(aboutCourseFragment==null) {
            aboutCourseFragment = new AboutCourseInfoFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("COURSE_ID", courseId);
        aboutCourseFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, aboutCourseFragment);
        transaction.addToBackStack("FragmentAboutCourseInfo");
        transaction.commit();
    }

    /**
     * Unlike the others, this builds a new page each time and passes the course and schedule ids
     * through its constructor.
     */
    public void showCourseDetail(CourseItem.Detail courseDetail) {
        courseDetailFragment = new CourseDetailFragment(courseDetail.getCourseId(), courseDetail.getScheduleId());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, courseDetailFragment);
        transaction.addToBackStack("FragmentAboutCourseInfo");
        transaction.commit();
    }

    public void showStoreInfo(String storeId) {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.SingleStoreInfo);

        if(storeInfoFragment==null) {
            storeInfoFragment = new MelraRexInfoFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("STORE_ID", storeId);
        storeInfoFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, storeInfoFragment);
        transaction.addToBackStack("FragmentMelraRexInfo");
        transaction.commit();
    }

    public void showInstructorInfo(String teacherId) {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.SingleInstructor);

        if(instructorFragment==null) {
            instructorFragment = new InstructorFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("TEACHER_ID", teacherId);
        instructorFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, instructorFragment);
        transaction.addToBackStack("FragmentAboutTeacherInfo");
        transaction.commit();
    }
    public void showBookingRecord(String bookOfId) {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.BookingRecord);

        if(bookingRecordFragment==null) {
            bookingRecordFragment = new CourseCancelFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("BOOKING_ORDER_ID", bookOfId);
        bookingRecordFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, bookingRecordFragment);
        transaction.addToBackStack("CourseCancelFragment");
        transaction.commit();
    }

    /**
     * Booking QR: data type 0 with the count and the booking ids. No card lists are passed, so
     * HOME_PAGE_PASSCARD is false.
     */
    public void showQrControl(String passcardId, int count, ArrayList<String> bookofIds, Boolean isPast, Boolean isFromHome, String QRRule) {
        showQrControlFragment(0, passcardId, count, bookofIds, isPast, null, null, 0, isFromHome, QRRule);
    }

    /**
     * Same as selecting COURSE; selectTabAndScroll does nothing more for that tab.
     */
    public void showCourseTabSelected() {
        selectTabAndScroll(TabType.COURSE, 0);
    }

    public void showCourseReserve(String scheduleId) {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseReserve);

        if(courseInfoFragment==null) {
            courseInfoFragment = new CourseInfoFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString("SCHEDULE_ID", scheduleId);
        courseInfoFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, courseInfoFragment);
        transaction.addToBackStack("CourseInfoFragment");
        transaction.commit();
    }

    /**
     * The invoice setting is handed on as an int under STORE_HAS_INVOICE.
     */
    public void showCheckout(String scheduleId, String courseName, String storeId, int isInvoiceEnabled) {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.Checkout);

        if(coursePayFragment==null) {
            coursePayFragment = new IntentActions();
        }

        Bundle bundle = new Bundle();
        bundle.putString("SCHEDULE_ID", scheduleId);
        bundle.putString("COURSE_NAME", courseName);
        bundle.putString("STORE_ID", storeId);
        bundle.putInt("STORE_HAS_INVOICE", isInvoiceEnabled);
        coursePayFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, coursePayFragment);
        transaction.addToBackStack("CoursePayFragment");
        transaction.commit();
    }

    public void showEditMemberInfo() {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.UserProfile);

        if(editMemberFragment==null) {
            editMemberFragment = new EditMemberInfoFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, editMemberFragment);
        transaction.addToBackStack("EditMemberInfoFragment");
        transaction.commit();
    }
    /**
     * The transaction is prepared first. When logged in (sessionId preference set) it is committed
     * now. Otherwise a login dialog is shown, the transaction commits only on a successful login,
     * and closing the dialog drops it.
     */
    public void showGiftBox() {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.GiftBox);

        if (giftBoxFragment == null) {
            giftBoxFragment = new GiftBoxFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, giftBoxFragment);
        transaction.addToBackStack("GiftBoxFragment");

        String sessionId = ResourceUtils.getValue(getBaseContext(), "sessionId", "string");

        if (sessionId != null) {
            transaction.commit();
        } else {
            LoginDialogFragment loginDialog = new LoginDialogFragment();
            loginDialog.setLoginListener(new LoginListener() {
                @Override
                public void onClose() {}

                @Override
                public void onLoginResult(boolean success) {
                    if (success) {
                        transaction.commit();
                    }
                }
            });
            loginDialog.show(getSupportFragmentManager(), "MainActivity");
        }
    }
    /**
     * Pushes the logo with no enter or exit animation; the last two arguments make it fade when it
     * is popped, as the back handler does after 3 s.
     */
    public void showLogo() {
        if(logoFragment==null) {
            logoFragment = new LogoFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, 0, android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.main_root, logoFragment);
        transaction.addToBackStack("FragmentLogo");
        transaction.commit();
    }
    /**
     * Uses the same login gate as showGiftBox, for the message center.
     */
    public void showMessageCenter() {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.MessageCenter);

        if(messageCenterFragment==null) {
            messageCenterFragment = new MessageCenterFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, messageCenterFragment);
        transaction.addToBackStack("MessageCenterFragment");

        String sessionId = ResourceUtils.getValue(getBaseContext(), "sessionId", "string");
        if (sessionId != null) {
            transaction.commit();
        } else {
            LoginDialogFragment loginDialog = new LoginDialogFragment();
            loginDialog.setLoginListener(new LoginListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onLoginResult(boolean success) {
                    if (success) {
                        transaction.commit();
                    }
                }
            });
            loginDialog.show(getSupportFragmentManager(), "MainActivity");
        }
    }

    public void showPasscardInfos() {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.PasscardInfos);

        if(passcardInfosFragment==null) {
            passcardInfosFragment = new PasscardInfosFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, passcardInfosFragment);
        transaction.addToBackStack("PasscardInfosFragment");
        transaction.commit();
    }

    /**
     * The entry notice, population tab and usage history pages are pushed without tracking, each
     * reusing its cached instance.
     */
    public void showEntryNotice() {
        if(entryNoticeFragment==null) {
            entryNoticeFragment = new EntryNoticeFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, entryNoticeFragment);
        transaction.addToBackStack("FragmentEntryNotice");
        transaction.commit();
    }

    public void showPopulationTab() {
        if(populationTabFragment==null) {
            populationTabFragment = new PopulationTabFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, populationTabFragment);
        transaction.addToBackStack("FragmentPopulation_Tab");
        transaction.commit();
    }

    public void showPasscardUsageHistory() {
        if(passcardUsageFragment==null) {
            passcardUsageFragment = new PasscardUsageHistoryFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, passcardUsageFragment);
        transaction.addToBackStack("FragmentPasscardUsageHistory");
        transaction.commit();
    }

    public void showTicketInvalid() {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.VoidedTicket);

        if(voidedTicketFragment==null) {
            voidedTicketFragment = new TicketInvalidFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, voidedTicketFragment);
        transaction.addToBackStack("TicketInvalidFragment");
        transaction.commit();
    }

    public void showTicketRecord() {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.ActivityLog);

        if(ticketRecordFragment==null) {
            ticketRecordFragment = new TicketRecordFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, ticketRecordFragment);
        transaction.addToBackStack("TicketRecordFragment");
        transaction.commit();
    }

    /**
     * Passcard QR from a list: data type 1, with tabIndex carried as the count and with the card's
     * list position.
     */
    public void showPasscardQr(String passcardId, int tabIndex, ArrayList<CardBannerAdapter.CardItem> sharedCards, ArrayList<CourseAccessItem> cards, int listPosition, Boolean isFromHome) {
        showQrControlFragment(1, passcardId, tabIndex, null, Boolean.FALSE, sharedCards, cards, listPosition, isFromHome, null);
    }

    /**
     * Same as showPasscardQr but from home, always at list position 0.
     */
    public void showHomeQr(String passcardId, int tabIndex, ArrayList<CardBannerAdapter.CardItem> sharedCards, ArrayList<CourseAccessItem> cards, Boolean isFromHome) {
        showQrControlFragment(1, passcardId, tabIndex, null, Boolean.FALSE, sharedCards, cards, 0, isFromHome, null);
    }

    /**
     * Fills the cached QR page and pushes it. The card lists go to setters before the arguments
     * are set, and the booking ids are copied to a new list. isPast and isFromHome are unboxed by
     * putBoolean, so they must not be null.
     */
    public void showQrControlFragment(int dataType, String dataId, int dataCount, ArrayList<String> checkIds, Boolean isPast, ArrayList<CardBannerAdapter.CardItem> sharedCards, ArrayList<CourseAccessItem> cards, int listPosition, Boolean isFromHome, String QRRule) {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.QRControl);

        if(qrControlFragment==null) {
            qrControlFragment = new QrControlFragment();
        }

        qrControlFragment.setCards(sharedCards);
        qrControlFragment.setSharedCards(cards);

        ArrayList<String> bookingOrdersList = null;
        if(checkIds != null) {
            bookingOrdersList = new ArrayList<String>(checkIds);
        }

        Bundle bundle = new Bundle();
        // The passive flag is false for data type 0. Otherwise it is the usePasscardQRPassive
        // preference, which counts only "true" (any letter case) as true; a missing value reads as
        // false.
        bundle.putBoolean("QRControlFragment", dataType == 0 ? false : Boolean.valueOf(ResourceUtils.getValue(appContext, "usePasscardQRPassive", "string")));
        bundle.putInt("DATA_TYPE", dataType);
        bundle.putString("DATA_ID", dataId);
        bundle.putInt("DATA_COUNT", dataCount);
        bundle.putStringArrayList("DATA_CHECK_IDs", bookingOrdersList);
        bundle.putBoolean("DATA_IS_PAST", isPast);
        bundle.putBoolean("IS_FROM_HOME", isFromHome);
        // True exactly when sharedCards was given, as on the passcard paths that pass a list.
        bundle.putBoolean("HOME_PAGE_PASSCARD", sharedCards != null);
        bundle.putInt("PASSCARD_LIST_POSITION", listPosition);
        bundle.putString("USER_ID", QRRule);
        qrControlFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, qrControlFragment);
        transaction.addToBackStack("QRControlFragment");
        transaction.commit();
    }

    /**
     * Reuses one date range dialog and gives it a new filter each time; an empty or null keyword,
     * start or end becomes "", "00:00" or "23:59".
     */
    public void showDateRangePicker(SearchFilter.FilterType filterType, String id, String title, String storeName, String keyword, String startTime, String endTime, ResultCallback<CourseSearchAdapter.SearchGroup> callback) {
        if (dateRangePicker == null) {
            dateRangePicker = new DateRangePickerDialogFragment();
        }

        // Callers pass the course or teacher id, the title, the store's name and its id (keyword).
        SearchFilter baseFilter = new SearchFilter(filterType);
        baseFilter.setTitle(title);
        baseFilter.setTeacher(id);
        baseFilter.setCourse(id);
        baseFilter.setKeyword(TextUtils.isEmpty(keyword) ? "" : keyword);
        baseFilter.setStartTime(TextUtils.isEmpty(startTime) ? "00:00" : startTime);
        baseFilter.setEndTime(TextUtils.isEmpty(endTime) ? "23:59" : endTime);

        dateRangePicker.setFilter(baseFilter);
        dateRangePicker.setResultCallback(callback);
        dateRangePicker.show(getSupportFragmentManager(), "MainActivity");
    }

    /**
     * Shows the one cached search filter dialog as it was left.
     */
    public void showPicker() {
        if (pickerDialog == null) {
            pickerDialog = new SearchFilterDialogFragment();
        }

        pickerDialog.show(getSupportFragmentManager(), "MainActivity");
    }
    public void showSettings() {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.Settings);

        if (settingFragment == null) {
            settingFragment = new SettingFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_root, settingFragment);
        transaction.addToBackStack("FragmentSetting");
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No saved state is handed on, so no page is restored: the pages get their data through
        // their constructors and setters and read this activity's views as they attach, and a
        // restored page would have neither. An activity made again (a turned phone, a restored
        // process) starts anew.
        super.onCreate(null);

        setContentView(R.layout.activity_main);

        // Set before anything reads it; later steps and the pages use appContext for broadcasts,
        // preferences and resources.
        appContext = this;

        // Stores the device language code, such as "en", under LANGUAGE.
        ResourceUtils.setValue(MainActivity.this, "LANGUAGE", Locale.getDefault().getLanguage(), "string");

        // Any entries are popped so the activity starts at its root page; as no page is restored,
        // a new activity has none.
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            for (int i = backStackEntryCount - 1; i >= 0; i--) {
                getSupportFragmentManager().popBackStack();
            }
        }

        // Views are bound first, because the back handler, the loading overlay and the no-network
        // bar all use them.
        bindViews();

        // The no-network bar follows the device's default network.
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
            // The callbacks arrive on a ConnectivityManager thread, so both hand the bar change to
            // the UI thread. An available default network hides the bar, and losing it shows the
            // bar.
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(() -> toggleNoNetworkBar(false, null));
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(() -> toggleNoNetworkBar(true, null));
            }
        });

        // The logo screen is pushed at every start; backing out of it builds the main tabs.
        showLogo();

        // Sets the status bar before the tabs exist: styles 1 and 2 use the layout background,
        // style 3 leaves it unchanged, and other styles use the theme colour.
        if (AppConfig.tabStyle == 1 || AppConfig.tabStyle == 2) {
            setStatusBarStyle(getResources().getColor(R.color.color_layout_background), 0);
        } else if (AppConfig.tabStyle != 3) {
            applyStatusBarTheme(true);
        }

        // Starts watching before mainHandler is created below; the watcher's work is posted after
        // a layout pass, by which time the handler is set.
        observeTabLayout();

        // Runs on the main looper; numbers other than these four are ignored.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // observe the tab layout again
                    case 900:
                        observeTabLayout();
                        break;

                    // reload the tab icons
                    case 901:
                        updateTabIcons();
                        break;

                    // tell the pages to update their heights
                    case 902: {
                        Intent updatePageHeightIntent = new Intent(HomeFragment.ACTION_UPDATE_PAGE_HEIGHT);
                        appContext.sendBroadcast(updatePageHeightIntent);

                        Intent updateCourseListIntent = new Intent(CourseAllFragment.updatePageHeightAction);
                        appContext.sendBroadcast(updateCourseListIntent);

                        Intent updateMyPageHeightIntent = new Intent(MyAccountInfoFragment.ACTION_UPDATE_PAGE_HEIGHT);
                        appContext.sendBroadcast(updateMyPageHeightIntent);

                        Intent updateAccountIntent = new Intent(MyAccountActions.ACTION_UPDATE_ACCOUNT_PAGE);
                        appContext.sendBroadcast(updateAccountIntent);

                        Intent updateInstructorIntent = new Intent(InstructorActions.ACTION_UPDATE_PAGE_HEIGHT);
                        appContext.sendBroadcast(updateInstructorIntent);

                        Intent updateCourseDetailIntent = new Intent(AboutCourseActions.ACTION_UPDATE_COURSE_DETAIL);
                        appContext.sendBroadcast(updateCourseDetailIntent);

                        Intent updateStoreListIntent = new Intent(MelraRexListFragment.pageHeightAction);
                        appContext.sendBroadcast(updateStoreListIntent);

                        break;
                    }

                    // stop observing the tab layout
                    case 911:
                        removeTabLayoutObserver();
                        break;
                }
            }
        };

        nfcAdapter = NfcHelper.getAdapter(appContext);
    }

    /**
     * With blockBack on, a back key-down is swallowed without calling super, so the default back
     * handling that starts from the key-down does not run; other keys pass through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLog.debug("MainActivity", "onKeyDown .....");
            if (AppConfig.blockBack) {
                AppLog.warn("MainActivity", "..... Cannot Back .....");
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the new intent as the current one so handleFcmExtras reads its extras. It then reads
     * an NFC tag only when NFC is enabled, a session exists and NFC is ready.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleFcmExtras();

        if (AppConfig.nfcEnabled && !TextUtils.isEmpty(AppConfig.sessionId) && AppConfig.nfcReady) {
            Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tagFromIntent != null) {
                Ndef localNdef = Ndef.get(tagFromIntent);
                if (localNdef != null) {
                    localNdef.getType();
                    localNdef.getMaxSize();
                }
                // The payload text picks the action by substring, tested in this order. E.g.
                // "entry_G1" sends an entry with gateID G1, "exit_7" an exit with gateID 7,
                // "app_userinfo_S3" a user search with storeID S3, "app_entrycheckin_G2_S9" a
                // check-in with gateID G2 and storeID S9, and "checkin_S4" a check-in with storeID
                // S4.
                String readMessage = NfcHelper.readPayload(intent);
                Log.e("NFC", "[NFC][讀取] " + readMessage);

                // An empty payload does nothing. A payload that matches no pattern, or lacks its
                // id part, shows the unknown-tag toast.
                if (!TextUtils.isEmpty(readMessage)) {
                    Intent broadcastIntent = null;

                    // For entry_ and exit_ the id is the second "_" part, so anything after a
                    // further underscore is dropped: "entry_G1_x" still gives G1.
                    if(readMessage.contains("entry_")) {
                        String[] splitMessage = readMessage.split("_");
                        if (splitMessage.length > 1) {
                            broadcastIntent = new Intent(HomeFragment.ACTION_ENTRY_BY_NFC);
                            broadcastIntent.putExtra("gateID", splitMessage[1]);
                        }
                    }
                    else if(readMessage.contains("exit_")) {
                        String[] splitMessage = readMessage.split("_");
                        if (splitMessage.length > 1) {
                            broadcastIntent = new Intent(HomeFragment.ACTION_EXIT_BY_NFC);
                            broadcastIntent.putExtra("gateID", splitMessage[1]);
                        }
                    }
                    else if(readMessage.contains("app_userinfo")) {
                        String[] splitMessage = readMessage.split("app_userinfo_");
                        if (splitMessage.length > 1) {
                            broadcastIntent = new Intent(HomeFragment.ACTION_SEARCH_USER_INFO_BY_NFC);
                            broadcastIntent.putExtra("storeID", splitMessage[1]);
                        }
                    }
                    // checked before "checkin_", which it also contains
                    else if(readMessage.contains("app_entrycheckin_")) {
                        String[] prefixSplit = readMessage.split("app_entrycheckin_");
                        if (prefixSplit.length > 1) {
                            String[] splitMessage = prefixSplit[1].split("_");
                            if (splitMessage.length > 1) {
                                broadcastIntent = new Intent(HomeFragment.ACTION_ENTRY_CHECK_IN_BY_NFC);
                                broadcastIntent.putExtra("gateID", splitMessage[0]);
                                broadcastIntent.putExtra("storeID", splitMessage[1]);
                            }
                        }
                    }
                    else if(readMessage.contains("checkin_")) {
                        String[] splitMessage = readMessage.split("_");
                        if (splitMessage.length > 1) {
                            broadcastIntent = new Intent(HomeFragment.ACTION_CHECK_IN_BY_NFC);
                            broadcastIntent.putExtra("storeID", splitMessage[1]);
                        }
                    }
                    else{
                        broadcastIntent = null;
                    }

                    if(broadcastIntent != null)
                        appContext.sendBroadcast(broadcastIntent);
                    else
                        Toast.makeText(appContext, appContext.getResources().getString(R.string.txt_unknow_nfctag), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Unregisters the default-network callback and clears the field, so a second pass does not
     * unregister it again.
     */
    @Override
    public void onDestroy() {
        if (networkCallback != null) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        super.onDestroy();
    }

    /**
     * Foreground dispatch may run only while the activity is in the foreground, so it is turned
     * off here and turned back on in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * With null filters and tech lists, every tag found while resumed goes through
     * nfcPendingIntent to this activity class instead of to other apps.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }
    }

    /**
     * Android 12 and later require a mutability flag on the pending intent; mutable lets the
     * system add the tag extras to it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            nfcPendingIntent = PendingIntent.getActivity(
                    this, 0,
                    new Intent(this, getClass()),
                    PendingIntent.FLAG_MUTABLE);
        } else {
            nfcPendingIntent = PendingIntent.getActivity(
                    this, 0,
                    new Intent(this, getClass()), 0);
        }
    }
    /**
     * Routes a push notification handed in as a RemoteMessage under the extra "MainActivity". The
     * data map's text form (key=value pairs) is tested for keys in this order: toPage,
     * bookingOrderId, scheduleId, passcardId, ticketId, isWallet, isInvalidWallet. The first match
     * decides.
     */
    public void handleFcmExtras() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Remove the extra so the notification is not handled again
            getIntent().removeExtra("MainActivity");

            // getExtras returns a copy, so bundle still holds the message after the extra has been
            // removed from the intent.
            if(bundle.containsKey("MainActivity")) {
                final RemoteMessage _remoteMessage = bundle.getParcelable("MainActivity");
                if(_remoteMessage.getData() != null) {
                    AppLog.info("MainActivity", "[FCM] : " + _remoteMessage.getData().toString());

                    if(_remoteMessage.getData().toString().contains("toPage=")) {
                        boolean isSetPasscardID = false;
                        String _destinationTag = ((String) _remoteMessage.getData().get("toPage")).toString();
                        if(!TextUtils.isEmpty(_destinationTag)) {
                            // countingUseRecord saves the page, the card id (or "" when the data
                            // has no passcardId) and tab "0" in preferences, then pushes the usage
                            // history page.
                            if(_destinationTag.equals("countingUseRecord")) {
                                for (String key : _remoteMessage.getData().keySet()) {
                                    if(key.equals("passcardId")) {
                                        String _passcardID = ((String) _remoteMessage.getData().get(key)).toString();
                                        AppLog.verbose("MainActivity", "   [passcardID] : " + _passcardID);

                                        ResourceUtils.setValue(appContext, "fcmToPage", _destinationTag, "string");
                                        ResourceUtils.setValue(appContext, "fcmSlideToThisCardID", _passcardID, "string");
                                        ResourceUtils.setValue(appContext, "fcmSelectTab", "0", "string");

                                        isSetPasscardID = true;
                                        break;
                                    }
                                }

                                if(!isSetPasscardID) {
                                    ResourceUtils.setValue(appContext, "fcmToPage", _destinationTag, "string");
                                    ResourceUtils.setValue(appContext, "fcmSlideToThisCardID", "", "string");
                                    ResourceUtils.setValue(appContext, "fcmSelectTab", "0", "string");
                                }

                                showPasscardUsageHistory();
                            }
                            else if(_destinationTag.equals("ec")) {
                                String _ecURL = AppConfig.useCustomBase ? AppConfig.customBaseUrl + AppConfig.defaultBaseUrl + AppConfig.ecPathAlt : AppConfig.fallbackBaseUrl + AppConfig.ecPathAlt;

                                WebDialogFragment webDialog = new WebDialogFragment();
                                webDialog.setTitle(getString(R.string.ec_title));
                                webDialog.setUrl(_ecURL);
                                webDialog.setShareVisible(Boolean.TRUE);
                                webDialog.show(getSupportFragmentManager(), "MainActivity");
                            }
                            else if(_destinationTag.equals("invalidPage")) {
                                for (String key : _remoteMessage.getData().keySet()) {
                                    if(key.equals("passcardId")) {
                                        String _passcardID = ((String) _remoteMessage.getData().get(key)).toString();
                                        AppLog.verbose("MainActivity", "   [passcardID] : " + _passcardID);

                                        ResourceUtils.setValue(appContext, "fcmToPage", _destinationTag, "string");
                                        ResourceUtils.setValue(appContext, "fcmSlideToThisCardID", _passcardID, "string");
                                        ResourceUtils.setValue(appContext, "fcmSelectTab", "1", "string");
                                        break;
                                    }
                                }

                                showPasscardUsageHistory();
                            }
                            else if(_destinationTag.equals("purchaseRecord")) {
                                for (String key : _remoteMessage.getData().keySet()) {
                                    if(key.equals("passcardId")) {
                                        String _passcardID = ((String) _remoteMessage.getData().get(key)).toString();
                                        AppLog.verbose("MainActivity", "   [passcardID] : " + _passcardID);

                                        ResourceUtils.setValue(appContext, "fcmToPage", _destinationTag, "string");
                                        ResourceUtils.setValue(appContext, "fcmSlideToThisCardID", _passcardID, "string");
                                        ResourceUtils.setValue(appContext, "fcmSelectTab", "1", "string");
                                        break;
                                    }
                                }

                                showPasscardUsageHistory();
                            }
                            else {
                                if(messageCenterFragment==null) {
                                    messageCenterFragment = new MessageCenterFragment();
                                }

                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.main_root, messageCenterFragment);
                                transaction.addToBackStack("MessageCenterFragment");

                                String sessionId = ResourceUtils.getValue(getBaseContext(), "sessionId", "string");
                                if (sessionId != null) {
                                    transaction.commit();
                                } else {
                                    LoginDialogFragment loginDialog = new LoginDialogFragment();
                                    loginDialog.setLoginListener(new LoginListener() {
                                        @Override
                                        public void onClose() {

                                        }

                                        @Override
                                        public void onLoginResult(boolean success) {
                                            if (success) {
                                                transaction.commit();
                                            }
                                        }
                                    });
                                    loginDialog.show(getSupportFragmentManager(), "MainActivity");
                                }
                            }
                        }
                    }
                    else if(_remoteMessage.getData().toString().contains("bookingOrderId=")) {
                        // Booking notifications open the booking record and ask for login first
                        // when the sessionId preference is missing; closing the dialog does
                        // nothing.
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.Notification_BookingRecord);

                        String sessionId = ResourceUtils.getValue(getBaseContext(), "sessionId", "string");
                        if (sessionId != null) {
                            showBookingRecord((String) _remoteMessage.getData().get("bookingOrderId"));
                        } else {
                            LoginDialogFragment loginDialog = new LoginDialogFragment();
                            loginDialog.setLoginListener(new LoginListener() {
                                @Override
                                public void onClose() {

                                }

                                @Override
                                public void onLoginResult(boolean success) {
                                    if (success) {
                                        showBookingRecord((String) _remoteMessage.getData().get("bookingOrderId"));
                                    }
                                }
                            });
                            loginDialog.show(getSupportFragmentManager(), "MainActivity");
                        }
                    }
                    else if(_remoteMessage.getData().toString().contains("scheduleId=")) {
                        // Course reservation opens without a login check.
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.Notification_CourseRsv);
                        showCourseReserve((String) _remoteMessage.getData().get("scheduleId"));
                    }
                    else if(_remoteMessage.getData().toString().contains("passcardId=")) {
                        // Passcard and ticket notifications show a detail dialog, after login when
                        // needed.
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.Notification_PasscardId);
                        String sessionId = ResourceUtils.getValue(getBaseContext(), "sessionId", "string");
                        if (sessionId != null) {
                            PasscardDetailDialog detailDialog = new PasscardDetailDialog();
                            detailDialog.setTitle(getResources().getString(R.string.fragment_program_passcard_title));
                            detailDialog.setPasscardId((String) _remoteMessage.getData().get("passcardId"));
                            detailDialog.show(getSupportFragmentManager(), "MainActivity");
                        }
                        else {
                            LoginDialogFragment loginDialog = new LoginDialogFragment();
                            loginDialog.setLoginListener(new LoginListener() {
                                @Override
                                public void onClose() {
                                }

                                @Override
                                public void onLoginResult(boolean success) {
                                    if (success) {
                                        PasscardDetailDialog detailDialog = new PasscardDetailDialog();
                                        detailDialog.setTitle(getResources().getString(R.string.fragment_program_passcard_title));
                                        detailDialog.setPasscardId((String) _remoteMessage.getData().get("passcardId"));
                                        detailDialog.show(getSupportFragmentManager(), "MainActivity");
                                    }
                                }
                            });
                            loginDialog.show(getSupportFragmentManager(), "MainActivity");
                        }
                    }
                    else if(_remoteMessage.getData().toString().contains("ticketId=")) {
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.Notification_TicketId);
                        String sessionId = ResourceUtils.getValue(getBaseContext(), "sessionId", "string");
                        if (sessionId != null) {
                            PurchaseDetailDialog detailDialog = new PurchaseDetailDialog();
                            detailDialog.setTitle(getString(R.string.fragment_program_ticket_title));
                            detailDialog.setTicketId((String) _remoteMessage.getData().get("ticketId"));
                            detailDialog.show(getSupportFragmentManager(), "MainActivity");
                        }
                        else {
                            LoginDialogFragment loginDialog = new LoginDialogFragment();
                            loginDialog.setLoginListener(new LoginListener() {
                                @Override
                                public void onClose() {
                                }

                                @Override
                                public void onLoginResult(boolean success) {
                                    if (success) {
                                        PurchaseDetailDialog detailDialog = new PurchaseDetailDialog();
                                        detailDialog.setTitle(getString(R.string.fragment_program_ticket_title));
                                        detailDialog.setTicketId((String) _remoteMessage.getData().get("ticketId"));
                                        detailDialog.show(getSupportFragmentManager(), "MainActivity");
                                    }
                                }
                            });
                            loginDialog.show(getSupportFragmentManager(), "MainActivity");
                        }
                    }
                    else if(_remoteMessage.getData().toString().contains("isWallet=")) {
                        // isWallet opens the first inner page of MY only when the value parses as
                        // true; otherwise nothing is shown.
                        if(Boolean.parseBoolean((String) _remoteMessage.getData().get("isWallet"))) {
                            selectTabAndScroll(TabType.MY, 0);
                        }
                    }
                    else if(_remoteMessage.getData().toString().contains("isInvalidWallet=")) {
                        // isInvalidWallet set to true opens the voided tickets; any other value
                        // opens the message center. Both are behind login.
                        if(Boolean.parseBoolean((String) _remoteMessage.getData().get("isInvalidWallet"))) {
                            Tracker.getInstance().getLogger().track(AnalyticsEvent.Notification_VoidedTicket);

                            String sessionId = ResourceUtils.getValue(getBaseContext(), "sessionId", "string");
                            if (sessionId != null) {
                                showTicketInvalid();
                            } else {
                                LoginDialogFragment loginDialog = new LoginDialogFragment();
                                loginDialog.setLoginListener(new LoginListener() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onLoginResult(boolean success) {
                                        if (success) {
                                            showTicketInvalid();
                                        }
                                    }
                                });
                                loginDialog.show(getSupportFragmentManager(), "MainActivity");
                            }
                        }
                        else {
                            if(messageCenterFragment==null) {
                                messageCenterFragment = new MessageCenterFragment();
                            }

                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.main_root, messageCenterFragment);
                            transaction.addToBackStack("MessageCenterFragment");

                            String sessionId = ResourceUtils.getValue(getBaseContext(), "sessionId", "string");
                            if (sessionId != null) {
                                transaction.commit();
                            } else {
                                LoginDialogFragment loginDialog = new LoginDialogFragment();
                                loginDialog.setLoginListener(new LoginListener() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onLoginResult(boolean success) {
                                        if (success) {
                                            transaction.commit();
                                        }
                                    }
                                });
                                loginDialog.show(getSupportFragmentManager(), "MainActivity");
                            }
                        }
                    }

                    // Sent for every message that carried data, whether or not a key matched.
                    if(HomeFragment.messageHandler!=null) {
                        HomeFragment.messageHandler.sendEmptyMessage(201);
                    }
                }
            }
        }
    }
}
