package app.home;

import app.adapter.AdAdapter;
import app.adapter.CourseRecordAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.data.response.theme.ThemeInfoResponse;

import app.util.AppLogger;
import app.util.Callback2;
import app.util.ErrorDialog;
import app.util.ErrorDialog2;
import app.util.NetworkUtil;
import app.util.PrefsUtil;
import app.util.ResourceUtils;
import app.util.TimeUtils;
import config.AppConfig;
import app.api.ApiClient;
import app.common.BaseResponse;
import app.request.PnIdRequest;
import app.request.QrCheckInRequest;
import app.request.ScanRequest;
import app.error.ApiError;
import app.checkin.CheckInResponse;
import app.course.CourseAccessItem;
import app.banner.BannerItem;
import app.base.BaseFragment;
import app.action.ActionData;
import app.push.FcmTokenManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Home screen fragment: NFC and QR check-ins, push id updates, the delayed
 * refresh and the theme settings of the ad area.
 */
public class HomeFragment extends BaseFragment {

    protected String actionType;
    private ImageView imgNews;
    private TextView adTitleView;
    private LinearLayout adLayout;
    private RecyclerView courseRecycler;
    private CourseRecordAdapter courseAdapter;
    private ImageView activeDaysImage;
    private ImageView avatarImage2;
    private AdAdapter adFrameView;
    protected int mode = 1;
    private String cardNoText = "";
    private String cardTypeText = "";
    private String courseCode = "";
    private String deviceSn = "";
    View rootView;
    /**
     * Broadcast action strings; receivers must use exactly these values.
     */
    public static String ACTION_UPDATE_PAGE_HEIGHT = "newpos.starwars.actUpdatePageHeight_Home";
    public static String ACTION_SET_TIME_CARD_INFO = "newpos.starwars.actSetTimeCardInfo";
    public static String ACTION_SHOW_EXIT_RESULT = "newpos.starwars.actShowExitResult";

    /**
     * Static, so shared by every instance of this fragment.
     */
    public static ArrayList<CourseAccessItem> courseList2 = new ArrayList<>();
    public static ArrayList<BannerItem> bannerList3;
    /**
     * Read by the next NFC check-in and cleared when its response arrives.
     */
    public static String bookingId = "";
    public static String extraCardNo = "";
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
        boolean isHasNetWork = NetworkUtil.isConnected(getAppContext(), 0);
        // With no network the method returns before showing loading. No dialog is shown and the
        // booking id is kept.
        if (!isHasNetWork) return;

        // Loading is shown only when a host activity is attached.
        if(((MainActivity) getHostActivity()) != null )
            ((MainActivity) getHostActivity()).showLoading();

        String memberAccount = ResourceUtils.getValue(getAppContext(), "member_account", "string");
        String bookId = HomeFragment.bookingId;
        String randomKey = AppConfig.clientId;
        String actionName = "";

        // Extra tags are sent only for QR check-in (type 0), and only when a card number is set.
        if (!TextUtils.isEmpty(extraCardNo) )
        {
            extraTags = new ArrayList<>();
            extraTags.add(extraCardNo);
        }

        String startDatastr = "";
        // The formatted start date is used only in the -710013 message.
        String finalStartDate = ResourceUtils.getValue(getAppContext(), "passcard_startDate", "string");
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

        deviceSn = TimeUtils.currentDateTime();

        ApiClient.log("FragmentHome", actionName);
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
                    ErrorDialog errorDialog = new ErrorDialog(getAppContext(), action, btn.getTag(R.id.tag_first), btn.getTag(R.id.tag_second));
                }
            };

            @Override
            public void onResponse(Call<CheckInResponse> call, Response<CheckInResponse> response) {

                // The booking id is cleared on any server response, success or error, so it goes
                // with one answered request. onFailure leaves it set for the next attempt.
                HomeFragment.bookingId = "";

                if (response.isSuccessful()) {
                    ((MainActivity) getHostActivity()).hideLoading();

                    if (response.errorBody() != null) {
                        String errorMsg = "";

                        try {
                            errorMsg = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        ApiClient.logResponse("FragmentHome","Response", finalActionName, response.raw().request().url().toString() , String.valueOf(response.code()) , errorMsg);
                        AppLogger.info("FragmentHome", errorMsg);
                    } else if (response.errorBody() == null) {

                        // Card info
                        Intent intent = new Intent(ACTION_SET_TIME_CARD_INFO);
                        getAppContext().sendBroadcast(intent);
                        ApiClient.logResponse("FragmentHome","Response", finalActionName, response.raw().request().url().toString() , String.valueOf(response.code()) , "");

                        String date_time = "";

                        // Course passes store today's date as entry time on entry and an empty
                        // string on exit, which clears it.
                        if( !TextUtils.isEmpty(passType) && passType.equals("course") ) {
                            if (actionType.equals("entry")){
                                date_time = TimeUtils.currentDate();
                                ResourceUtils.setValue(getAppContext(), "CourseCard_entryTime", date_time, "string");
                            }else if (actionType.equals("exit")){
                                ResourceUtils.setValue(getAppContext(), "CourseCard_entryTime", date_time, "string");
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
                        getAppContext().sendBroadcast(intent2);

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
                    ((MainActivity) getHostActivity()).hideLoading();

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
                                title = getAppContext().getString(R.string.err_title_710012);
                                message = getAppContext().getString(R.string.err_msg_710012);
                            }
                            else if (code == -710013)
                            {
                                title = getAppContext().getString(R.string.err_title_710013);
                                message = String.format(getAppContext().getString(R.string.err_msg_710013), finalStartDatastr);
                            }
                            else if (code == -710014)
                            {
                                title = getAppContext().getString(R.string.err_title_710014);
                                message = getAppContext().getString(R.string.err_msg_710014);
                            }
                            else if (code == -710015)
                            {
                                title = getAppContext().getString(R.string.err_title_710015);
                                message = getAppContext().getString(R.string.err_msg_710015);
                            }
                            else if (code == -710016)
                            {
                                title = getAppContext().getString(R.string.err_title_710016);
                                message = getAppContext().getString(R.string.err_msg_710016);
                            }
                            else if (code == -710017)
                            {
                                title = getAppContext().getString(R.string.err_title_710017);
                                message = getAppContext().getString(R.string.err_msg_710017);
                            }
                            else if (code == -710018)
                            {
                                // 透支金额
                                String remainAmt = String.valueOf(Math.abs((double) Integer.valueOf(ResourceUtils.getValue(getAppContext(), "passcard_remainAmt", "string"))));

                                if (actionType.equals("entry")) {    // 入场
                                    String exceptionMsg00 = getAppContext().getString(R.string.err_title_710018_entry);
                                    String exceptionMsg01 = getAppContext().getString(R.string.err_msg_710018_entry);

                                    showDialog("OVERDRAFT", exceptionMsg00, exceptionMsg01);

                                } else if (actionType.equals("exit")) {
                                    String exceptionMsg00 = getAppContext().getString(R.string.err_title_710018_exit);
                                    String exceptionMsg01 = getAppContext().getString(R.string.err_msg_710018_exit);

                                    showDialog("OVERDRAFT", exceptionMsg00, exceptionMsg01);

                                } else  {
                                    String exceptionMsg00 = getAppContext().getString(R.string.err_title_710018);
                                    String exceptionMsg01 = String.format(getAppContext().getString(R.string.err_msg_710018), remainAmt);

                                    showDialog("OVERDRAFT", exceptionMsg00, exceptionMsg01);
                                }

                                // The overdraft case shows its own dialog, so returning here skips
                                // the shared dialog after the chain.
                                return;
                            }
                            else if (code == -710019)
                            {
                                title = getAppContext().getString(R.string.err_title_710019);
                                message = getAppContext().getString(R.string.err_msg_710019);
                            }
                            else if (code == -710020)
                            {
                                // -710020 reuses the -710019 title and message.
                                title = getAppContext().getString(R.string.err_title_710019);
                                message = getAppContext().getString(R.string.err_msg_710019);
                            }
                            else if (code == -710021)
                            {
                                title = getAppContext().getString(R.string.err_title_default);
                                message = getAppContext().getString(R.string.err_msg_default);
                            }
                            else if (code == -710022)
                            {
                                title = getAppContext().getString(R.string.err_title_710022);
                                message = getAppContext().getString(R.string.err_msg_710022);
                            }
                            else if (code == -710023)
                            {
                                title = getAppContext().getString(R.string.err_title_default);
                                message = getAppContext().getString(R.string.err_msg_default);
                            }
                            else if (code == -710026)
                            {
                                title = getAppContext().getString(R.string.err_title_710026);
                                message = getAppContext().getString(R.string.err_msg_710026);
                            }
                            else if (code == -710027)
                            {
                                title = getAppContext().getString(R.string.err_title_710027);
                                message = getAppContext().getString(R.string.err_msg_710027);
                            }
                            else if (code == -710028)
                            {
                                title = getAppContext().getString(R.string.err_title_710028);
                                message = getAppContext().getString(R.string.err_msg_710028);
                            }
                            else if (code == -710029)
                            {
                                title = getAppContext().getString(R.string.err_title_710029);
                                message = getAppContext().getString(R.string.err_msg_710029);
                            }
                            else if (code == -710030)
                            {
                                title = getAppContext().getString(R.string.err_title_710030);
                                message = getAppContext().getString(R.string.err_msg_710030);
                            }
                            else if (code == -710999)
                            {
                                title = getAppContext().getString(R.string.err_title_default);
                                message = getAppContext().getString(R.string.err_msg_default);
                            }
                            else if (code == -720001)
                            {
                                title = getAppContext().getString(R.string.err_title_720001);
                                message = getAppContext().getString(R.string.err_msg_720001);
                            }
                            else if (code == -720002)
                            {
                                title = getAppContext().getString(R.string.err_title_720002);
                                message = getAppContext().getString(R.string.err_msg_720002);
                            }
                            else if (code == -720003)
                            {
                                title = getAppContext().getString(R.string.err_title_720003);
                                message = getAppContext().getString(R.string.err_msg_720003);
                            }
                            else if (code == -720004)
                            {
                                title = getAppContext().getString(R.string.err_title_720004);
                                message = getAppContext().getString(R.string.err_msg_720004);
                            }
                            else
                            {
                                title = getAppContext().getString(R.string.err_title_default);
                                message = getAppContext().getString(R.string.err_msg_default);
                            }

                            showDialog("SUCCESS", title, message);
                        } catch (Exception e) {
                            showDialog("FAILED", getLocalizedString(R.string.custom_dialog_exception_title), getLocalizedString(R.string.custom_dialog_exception_context));
                        }

                    } else {

                        // 透支金额
                        String passcard_Type = ResourceUtils.getValue(getAppContext(), "passcard_type", "string");
                        // -1.0 marks "no amount": the overdraft dialog below needs a 500, a "time"
                        // pass and a stored amount other than exactly -1.0. For a "time" pass the
                        // stored string must parse as a double, e.g. "-80.5" gives "80.5".
                        String passcard_remainAmt = String.valueOf(Math.abs(-1.0));
                        double remainAmt = -1.0;

                        if (passcard_Type.equals("time")) {
                            remainAmt = Double.valueOf(ResourceUtils.getValue(getAppContext(), "passcard_remainAmt", "string"));
                            passcard_remainAmt = String.valueOf(Math.abs(remainAmt));
                        }

                        // Type 11 sets actionType "entry_checkin", which matches neither "entry"
                        // nor "exit". It therefore gets the generic overdraft text with the
                        // remaining amount filled in.
                        if (response.code() == 500 && passcard_Type.equals("time") && remainAmt != -1.0)
                        {
                            String title = "";
                            String message = "";

                            if (actionType.equals("entry")) {    // 入场

                                title = getAppContext().getString(R.string.err_title_710018_entry);
                                message = getAppContext().getString(R.string.err_msg_710018_entry);

                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(title).append("\n").append(message);
                                message = stringBuilder.toString();
                                // Title and message go in the body on two lines, and the dialog
                                // title is left empty.
                                showDialog("OVERDRAFT", "", message);

                            } else if (actionType.equals("exit")) {
                                title = getAppContext().getString(R.string.err_title_710018_exit);
                                message = getAppContext().getString(R.string.err_msg_710018_exit);

                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(title).append("\n").append(message);
                                message = stringBuilder.toString();
                                showDialog("OVERDRAFT", "", message);

                            } else  {
                                title = getAppContext().getString(R.string.err_title_710018);
                                message = getAppContext().getString(R.string.err_msg_710018);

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
                            new ErrorDialog2(getAppContext(), callback,false,false, null, 1);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckInResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome","Response", finalActionName, "" , "" , t.getMessage());

                AppLogger.info("FragmentHome","onFailure " + t.getMessage());
                // A socket timeout gets its own dialog mode (2); every other transport failure
                // uses mode 1.
                if(t instanceof SocketTimeoutException) {
                    new ErrorDialog2(getAppContext(), callback,false,false, null, 2);
                }
                else {
                    new ErrorDialog2(getAppContext(), callback,false,false, null, 1);
                }

                ((MainActivity) getHostActivity()).hideLoading();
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
        ApiClient.log("FragmentHome", "updatePnId");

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
                        AppLogger.warn("FragmentHome", errorMsg);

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
                        AppLogger.info("FragmentHome", "Update PnId Success !! ");

                    } else {
                        AppLogger.warn("FragmentHome", "response.body() == null");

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
                    AppLogger.info("FragmentHome", "onFailure code = " + response.code());

                } else {
                    AppLogger.warn("FragmentHome", response.body().toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "updatePnId", "", "", t.getMessage());
                AppLogger.info("FragmentHome", "onFailure " + t.getMessage());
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
        ThemeInfoResponse responseThemeInfo = gson.fromJson(PrefsUtil.getString(getAppContext(), "THEME_DATA"), type);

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
}
