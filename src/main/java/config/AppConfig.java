package config;

import android.content.res.Resources;

/**
 * The app's settings. Every address of the studio's server points at one server, this machine's
 * stub by default; tests and the start call setServer with the stub's address.
 */
public class AppConfig {
    // Server addresses: setServer fills them all.
    public static String baseUrl, pnIdUrl, bannerSource, ecHost;
    public static String webUrl, webBaseUrl, ecBaseUrl, fallbackBaseUrl, defaultBaseUrl;
    public static String customBaseUrl = "";
    public static String ecPath = "/ec?from=app", ecPathAlt = "/ec?from=notification";
    public static String ecUrlFormat = "ec/%s/product?id=%s";
    public static String overdraftPath = "/overdraft?from=app";
    public static String timeCardUsagePath = "/passcard/usage?from=app";
    public static boolean useCustomBase = false, useCustomEcHost = true, appendStoreId = false;

    static {
        setServer("http://127.0.0.1:8080/");
    }

    /** Points every server address at url, which ends with "/". */
    public static void setServer(String url) {
        baseUrl = pnIdUrl = bannerSource = ecHost = url;
        webUrl = webBaseUrl = ecBaseUrl = fallbackBaseUrl = defaultBaseUrl = url.substring(0, url.length() - 1);
    }

    // The studio: brandId, brandCode, apiKey and appKey fill the same request slots, and so do
    // companyId, storeCode and paymentBaseUrl.
    public static String brandId = "B001", brandCode = "B001", apiKey = "B001", appKey = "B001";
    public static String companyId = "C001", storeCode = "C001", paymentBaseUrl = "C001";
    public static String storeId = "S001", clientId = "android", pageTag = "MainActivity";

    // The member's session, set by the login and cleared by the logout.
    public static String sessionId, token, accessToken, userToken, authToken, loginToken, sessionToken;
    public static String memberId, userId, customerId, memberCode, memberNo, userName;
    public static int userRole;
    public static boolean isGuest, isPartnerMode;
    public static Object userInfo, memberPrimarySetting, memberSecondarySetting;

    // Colours, as Color.parseColor reads them.
    public static String themeColor = "#E65100", THEME_COLOR = "#E65100", primaryColor = "#E65100";
    public static String accentColor = "#E65100", highlightColor = "#E65100", pinColor = "#E65100";
    public static String entryColorHex = "#E65100", secondaryColor = "#37474F", linkColor = "#1E88E5";
    public static String baseColor = "#FFFFFF", tabBackgroundColor = "#FFFFFF", defaultTextColorHex = "#666666";

    // Theme numbers and sizes in px.
    public static int tabStyle, appMode, displayMode, homeStyle, layoutMode, screenMode, themeMode;
    public static int themeStyle, themeIndex, populationType, fontStyle;
    public static int tabBarWidth, tabBarHeight, tabBarInitWidth, tabBarInitHeight;
    public static int screenHeight, tabSpaceHeight, bottomBarHeight;
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static boolean smallTabs;

    // Features of the studio.
    public static boolean showEcTab = true, hintEnabled = true, registerEnabled = true, accountRequired = true;
    public static boolean multiStore = true, showMultiStore = true, storeSelectable = true, storeListEnabled = true;
    public static boolean showStore = true, showStoreName = true, showCourseType = true, showMinStartCount = true;
    public static boolean showToolbar = true, barcodeEnabled = true, bannerEnabled = true, carrierEnabled = true;
    public static boolean courseCardEnabled = true, timeCardUsageEnabled = true, overdraftEnabled = true;
    public static boolean earlyEntryEnabled = true, bufferTimeEnabled = true, enableVacancyNotice = true;
    public static boolean multiPick;
    public static int maxBookingPerMember = 1, pageSize = 10, refreshDelay = 1000, timeCardRefreshInterval = 10000;

    // Module flags from the base settings.
    public static boolean hasPasscard, hasPasscardModule, hasPasscardTimeModule, hasPasscardCountModule;
    public static boolean hasPasscardPackageModule, hasCourseAccess, hasCourseAccessModule;
    public static boolean isCourseAccessPositive, usePasscardQRPassive;

    // State shared between screens.
    public static boolean courseLoaded, accountLoaded, passcardLoaded, instructorLoaded, aboutCourseLoaded;
    public static boolean storeListLoaded, courseUpdated, pendingUpdate, pendingStoreRefresh, bookingFlag;
    public static boolean bookingUpdated, closeCourseInfo, forgetPasswordReturn, accountChecked, blockBack;
    public static boolean nfcEnabled, nfcReady = true, nfcClosed;
    public static Boolean storeListFlag = false;
    public static int pendingIndex;
    public static String storeName, selectedStoreName, defaultStoreName, storePhone, selectedDate;
    public static String courseTypeId, courseCategoryId;
}
