package app.home;

import app.adapter.BookingCourseAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.data.response.theme.ThemeInfoResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import app.fcm.FcmTokenRequest;
import app.fcm.UserInfoPayload;
import app.entity.PromoteInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.util.AppLog;
import app.util.ResourceUtils;
import app.util.PrefsUtil;
import app.util.ErrorDialog2;
import app.promote.PromoteInfoAdapter;
import app.webdialog.WebDialogFragment;
import ui.dialog.TimeCardDialogFragment;
import dialog.CalendarExistDialog;
import dialog.DialogButton;
import base.BaseSheet;
import base.SelectionSheet;
import base.SessionSheet;
import config.AppConfig;
import app.api.ApiClient;
import app.api.FcmApiClient;
import app.model.BannerItem;
import app.model.StoreNoticeResponse;
import app.banner.BannerAdapter;
import app.fragment.BaseFragment;

/**
 * home 首頁
 */
public class HomeFragment extends BaseFragment {
    private Context context;

    private View rootView;

    /**
     * These static values are shared by every instance of this fragment and outlive any single
     * one.
     */
    public static String nfcMode = "", accountNo = "";


    //setBackground
    LinearLayout logoBackground;
    /**
     * This is written by the loader thread and read by whoever handles message 1001 on
     * messageHandler.
     */
    private static Bitmap avatarBitmap;

    private ViewPager bannerPager;
    private TextView countText, dayText, arrearsText;
    private ImageView avatarImage2, activeDaysIcon, activeDaysImage;
    private RecyclerView promoteList;//宣傳活動
    private PromoteInfoAdapter promoteAdapter;

    View colorView;
    ImageView cardImage;
    FrameLayout contentFrame;
    LinearLayout logoNameContainer;
    TextView headerText;

    private TextView activeDaysText, titleText2;

    private ImageView newsIcon;
    private TextView badgeText3;
    private TextView badgeText5;
    private List<BookingCourseAdapter.BookingRecord> infoPlans;

    //[AddOn]Banner
    private BannerAdapter bannerAdapter;
    public static ArrayList<BannerItem> bannerList3;
    private RecyclerView bannerList2;
    private ConstraintLayout bannerLayout;
    private LinearLayout barcodeLayout;


    private int memberLevel = 0;
    private int cardStyle = 0;
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * One dialog instance is reused for every showDialog call.
     */
    private CalendarExistDialog dialogBuilder = new CalendarExistDialog();

    public static Handler messageHandler;

    private List<ThemeInfoResponse.customBtnBean.btnBean> customButtons;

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

                        AppLog.log("FragmentHome", errorB);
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
                AppLog.log("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }

    /**
     * Reads the theme from the JSON saved under THEME_DATA and applies the logo image, name, font
     * and colours. Nothing changes when no theme is stored.
     */
    private void applyThemeLogo() {
        ThemeInfoResponse themeData = new Gson().fromJson(PrefsUtil.load(q(),"THEME_DATA"),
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
                    myfont = ResourcesCompat.getFont(q(), R.font.staatliches_regular);
                } else if (memberLevel == 2) {
                    myfont = ResourcesCompat.getFont(q(), R.font.pingfang_medium);
                } else if (memberLevel == 3) {
                    logoBackground.setBackgroundColor(Color.parseColor(themeData.getBackgroundColor()));
                } else {
                    myfont = ResourcesCompat.getFont(q(), R.font.notoseriftc_bold);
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

                        AppLog.log("FragmentHome", errorB);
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
                AppLog.log("FragmentHome", "onFailure " + t.getMessage());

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
                ResourceUtils.put(context,"storeNotice_isAdmissionNoticeEnabled",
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

                            ResourceUtils.put(q(),"storeNotice_isAdmissionNoticeEnabled",
                                            String.valueOf(stateValue),"boolean");
                            ResourceUtils.put(q(),"storeNotice_Title",
                                            Title,"string");
                            ResourceUtils.put(q(),"storeNotice_Content",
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
                        AppLog.debug("FragmentHome", "[Promote] PASS : " + response.get(i).getName());
                        continue;
                    }

                } else if (type.equals("course") || type.equals("teacher")) {
                    AppLog.debug("FragmentHome", "[Promote] PASS : " + response.get(i).getName());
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
            final GridLayoutManager layoutManager = new GridLayoutManager(q(), 3, GridLayoutManager.HORIZONTAL, false);
            // With HORIZONTAL orientation, spanCount 3 means three rows that scroll sideways.
            promoteList.setLayoutManager(layoutManager);

            promoteAdapter = new PromoteInfoAdapter(context, p(), listPromote) {

            };

            promoteAdapter.setPromoteList(listPromote);
            promoteList.setAdapter(promoteAdapter);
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

        DialogButton btnConfirm = new DialogButton(K(R.string.default_text_confirm)); //確認
        btnConfirm.setTextColor(Color.parseColor(AppConfig.themeColor));
        DialogButton btnDetermine = new DialogButton(K(R.string.default_text_determine));
        btnDetermine.setTextColor(Color.parseColor(AppConfig.themeColor));
        DialogButton btnCancel = new DialogButton(K(R.string.default_text_cancel)); //取消
        btnCancel.setTextColor(Color.parseColor(AppConfig.themeColor));

        switch (eventType) {
            case "DEFAULT":
                btnDetermine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.D1();
                    }
                });
                dialogBuilder.addButton("CONFIRM", btnDetermine);
                break;
            case "SUCCESS":
                btnDetermine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.D1();
                        // On SUCCESS, confirming also leaves the current screen through a back
                        // press.
                        j().onBackPressed();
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
                        dialogBuilder.D1();
                        // Cancel leaves the screen and restores the status bar. Retry only closes
                        // the dialog, and j() must be a MainActivity for the cast to work.
                        j().onBackPressed();
                        ((MainActivity) j()).restoreStatusBar(Boolean.TRUE);
                    }
                });
                dialogBuilder.addButton("CANCEL", btnCancel);

                btnConfirm.setText(K(R.string.custom_dialog_retry));
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.D1();
                    }
                });
                dialogBuilder.addButton("OTHER", btnConfirm);

                break;
            case "OVERDRAFT":
                //確認按鈕
                btnDetermine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.D1();
                    }
                });
                dialogBuilder.addButton("CONFIRM", btnDetermine);

                //已支付補時查詢頁

                if (AppConfig.overdraftEnabled) {
                    //補時查詢
                    btnConfirm.setText(K(R.string.timecount_usage_balance_owing));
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
                            webDialog.setTitle(q().getString(R.string.timecount_slect_item1));
                            webDialog.setUrl(webUrl);
                            webDialog.setShareVisible(Boolean.TRUE);
                            webDialog.L1(p(), "FragmentHome");

                            dialogBuilder.D1();
                        }
                    });
                    dialogBuilder.addButton("OTHER", btnConfirm);

                }

                // OVERDRAFT returns here so the show call after the switch is not reached a second
                // time.
                dialogBuilder.L1(p(), "FragmentHome");
                return;
            default:
                return;
        }

        dialogBuilder.L1(p(), "FragmentHome");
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
        // infoPlans must be loaded before it is handed to SelectionSheet.
        loadMatchedItems();

        // The sheet opens only when a sessionId is stored. Otherwise the call does nothing
        // visible.
        if (ResourceUtils.get(q(),"sessionId","string") != null)
        {
            BaseSheet lspt = new SelectionSheet();
            SelectionSheet.setData(infoPlans, accountNo);
            lspt.L1(p(), "FragmentHome");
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

                        AppLog.log("FragmentHome", errorB);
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
                AppLog.log("FragmentHome", "onFailure " + t.getMessage());

                new ErrorDialog2(q(), itemClickListener, false, false, null, 0);
            }
        });
    }

    private void showSessionSheet() {

        if (ResourceUtils.get(q(),"sessionId","string") != null)
        {
            BaseSheet session = new SessionSheet();

            // The mode is passed through a static setter, so it must be set before the sheet is
            // shown.
            SessionSheet.setNfcMode(nfcMode);
            session.L1(p(), "FragmentHome");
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
        String phone = ResourceUtils.get(context,"member_account","string");
        String name = ResourceUtils.get(context,"member_name","string");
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
        String userinfo_photo = ResourceUtils.get(q(),"userinfo_photo","string");

        AppLog.log("FragmentHome", "    [FCM] sendTime : " + sendTime);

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
                        AppLog.log("FragmentHome", errorB);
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
                AppLog.log("FragmentHome", "onFailure " + t.getMessage());

            }
        });
    }

    private void showNoticeDialog() {
        TimeCardDialogFragment timeCardDialogFragment = new TimeCardDialogFragment();
        timeCardDialogFragment.L1(p(), "FragmentHome");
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
}
