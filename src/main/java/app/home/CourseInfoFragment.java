/*
 * Shows the detail page for one class schedule and starts booking from it. When the page is
 * created, and on every -1 message to messageHandler, it queues Retrofit calls. A logged-out user
 * gets only the course detail. A logged-in user gets free-seat notification status first, then
 * their own appointments, then the detail, and each response runs bindCourseDetail again to fill
 * the views and set the booking button's text and enabled state. A tap on the button branches on
 * that text: set or cancel a vacancy notice, phone booking, or the booking chain, where loadPayWay
 * leads to loadUserAvailablePayments and then confirmBooking, which stores a JSON summary and
 * opens checkout. State is shared through instance fields and several public static fields, so
 * every callback and other screen sees the last values written.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.TagAdapter;

import analytics.AnalyticsEvent;
import analytics.Tracker;

import base.BaseFragment;

import booking.BookingCallback;
import booking.BookingPresenter;
import booking.BookingRequest;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import config.AppConfig;
import config.CourseStatusEvent;

import action.ActionData;

import filter.ResultCallback;
import filter.SearchFilter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import flex.LayoutDirection;

import app.list.AppointmentAdapter;
import app.list.CourseSearchAdapter;

import app.login.LoginDialogFragment;
import app.login.LoginListener;

import booking.CourseBookingManager;

import model.Appointment;
import model.BookingItem;
import model.CancelNotificationResponse;
import model.CourseDetail;
import model.CoursePayWayResponse;
import model.FreeSeatStatusResponse;
import model.SetNotificationResponse;

import api.ApiClient;

import observer.BookingNotifier;
import observer.DataObserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import user.Partner;
import user.UserPayments;

import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.Callback2;
import app.util.ErrorDialog;
import app.util.ErrorDialog2;
import app.util.NetworkUtil;
import app.util.PrefsUtil;
import app.util.ResourceUtils;
import app.util.TimeUtils;
import app.util.ViewStyler;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Expects a SCHEDULE_ID string argument, read in onAttach. One instance serves every reload, so
 * every asynchronous callback writes into the same fields and views, and the result on screen
 * depends on which response arrived last.
 */
public class CourseInfoFragment extends BaseFragment {

    /**
     * Created on the main looper in onCreate, and what -1 means reload. It is static, so the
     * observer, login dialog, teacher picker, booking presenter and notification callbacks all
     * post to the handler of whichever instance ran onCreate most recently.
     */
    public static Handler messageHandler;
    /**
     * Comes from the SCHEDULE_ID argument, or "" when the key is absent. It is replaced when the
     * teacher picker returns a course. Every API call and the choosePayMethod preference key are
     * built from it, so changing it before a reload switches the whole page to another schedule.
     */
    private String scheduleId;
    /**
     * Written by setPointType just before sendBookingData reads it inside the same loop pass. The
     * codes it assigns run from 0 to 16, and sendBookingData leaves the cost text empty for 4 and
     * 11.
     */
    private int pointType = 0;// 付款使用的點數種類 0:線上購買 1:點數 2:堂數 3:時數 4:套票 5:優惠券-點數
    /**
     * Scratch values overwritten for each matching pay way inside sendBookingData. Label and unit
     * come from setPointType, and the description comes from updateDescription. They are only
     * meaningful right after those calls.
     */
    private String pointLabel = "";
    private String pointUnit = "";
    private String pointDescription = "";
    private Context context;
    /**
     * Reset and then set by getAvailablePointIds. It is true when any point item that method
     * picked has isAlertRequired, and sendBookingData then attaches the alertDialog object to that
     * option.
     */
    private boolean needsAlertDialog = false;
    /**
     * Set by isBookingOpen (current time at or after the open start) and forced false when the
     * detail has no open window. The click handler and the last branch of the button logic in
     * bindCourseDetail both read it.
     */
    private boolean canBook = false;
    private ImageView cancelImage;
    private SwipeRefreshLayout refreshLayout;
    private SimpleDraweeView coursePicture;
    private TextView courseNameText;
    private TextView openTitleText;
    private TextView openTimeText;
    private ConstraintLayout bodyLayout;
    private ImageView payIcon;
    private TextView storeNameText;
    private TextView classroomText;
    private TextView freeSeatText;
    private RecyclerView appointmentList;
    private ConstraintLayout appointmentArea;
    private ConstraintLayout appointmentTitleLayout;
    private TextView appointmentTitleText;
    private TextView appointmentMoreText;
    private ImageView appointmentImage;
    private ImageView appointmentBackground;
    private TextView memoText;
    private TextView teacherNameText;
    private TextView scheduleDateText;
    private TextView scheduleTimeText;
    private Button bookingButton;
    private TagAdapter payTagAdapter;
    private TagAdapter courseTagAdapter;
    private AppointmentAdapter appointmentAdapter;
    private CourseDetail courseDetail;
    /**
     * Static results of loadUserAvailablePayments and loadPayWay. confirmBooking and
     * sendBookingData read both without null checks, so they must only run after the two responses
     * for the current scheduleId have arrived, which the call chain guarantees.
     */
    public static UserPayments userPayments;
    public static CoursePayWayResponse availablePayWay;
    /**
     * Replaced by loadUserPartnerList. It is requested alongside loadPayWay but is not part of its
     * chain, so sendBookingData copies whatever list is present when confirmBooking runs.
     */
    public static ArrayList<Partner> partnerList = new ArrayList<>();
    /**
     * Filled by loadFreeSeatStatus. When no seats are left and vacancy notices are enabled, it
     * picks between the get-notification and cancel-notification button texts.
     */
    private boolean hasFreeSeatNotification = false;
    /**
     * Shared by the click listener and messageHandler, so a tap and a reload each block the other
     * for 1000 ms. Example: a tap accepted at 10 000 ms followed by a reload message at 10 600 ms
     * gives 600, which is not over 1000, so the reload is dropped.
     */
    private long lastClickTime = 0; // 記錄上次點擊的時間
    /**
     * The member's own appointments for this schedule. onCreateView resets the list to empty and
     * setAppointments replaces it. bindCourseDetail calls size() on it directly, so it has to stay
     * non-null.
     */
    public static ArrayList<Appointment> appointments;

    /**
     * Registered in onResume and removed in onPause, so events reach this page only while it is
     * resumed. The cast assumes every notification from BookingNotifier carries a
     * CourseStatusEvent.
     */
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void update(final Observable observable, Object data) {
            super.update(observable, data);
            CourseStatusEvent statusEvent = (CourseStatusEvent) data;
            Log.i("CourseInfoFragment", "mData---->>" + statusEvent.getCode());        //接收被觀察者的信息
            // Only code 500 triggers a reload; every other code is logged and otherwise ignored.
            if (statusEvent.getCode() == 500) {
                messageHandler.sendEmptyMessage(-1);
            }
        }
    };

    /**
     * click Listener
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // One login dialog per listener, reused for every login prompt opened from this page.
        final LoginDialogFragment loginDialog = new LoginDialogFragment();

        @Override
        public void onClick(View view) {
            long currentTime = System.currentTimeMillis(); // 獲取當前時間
            // The whole id dispatch sits inside this check, so every tap within 1000 ms of the
            // last accepted tap or reload is ignored, the close icon included. Example: last 5 000
            // ms, now 5 900 ms gives a gap of 900 and nothing happens.
            if (currentTime - lastClickTime > 1000) { // 如果距離上次點擊大於1秒
                lastClickTime = currentTime; // 更新上次點擊時間

            int id = view.getId();
            // The close icon logs an analytics event and then pops the page through the activity's
            // back handling.
            if (id == R.id.img_cancel) {
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseRsv_Close);
                    getActivity().onBackPressed();
            } else if (id == R.id.btn_booking) {
                    // Disabled at once so a second tap cannot start a second request. Each branch
                    // below is responsible for re-enabling it. The login path does so when the
                    // login dialog reports a result or closes.
                    view.setEnabled(false);
                    // The course id is stored under pCourseID before the login check, so it is
                    // saved even when the user must log in first.
                    ResourceUtils.setValue(getContext(), "pCourseID", courseDetail.getCourseId(), "string");
                    // A null stored sessionId means logged out. After a successful login the
                    // listener posts a reload, so the page is bound again with the member's
                    // appointments and notification status.
                    if (ResourceUtils.getValue(getContext(), "sessionId", "string") == null) { //要登入
                        Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseRsv_BookBtn_Login);
                        loginDialog.setAnchorView(view);
                        loginDialog.setLoginListener(new LoginListener() {
                            @Override
                            public void onLoginResult(boolean success) {
                                if (success) {
                                    messageHandler.sendEmptyMessage(-1);
                                }
                                view.setEnabled(true);
                            }

                            @Override
                            public void onClose() {
                                view.setEnabled(true);
                            }
                        });
                        loginDialog.show(getFragmentManager(), "CourseInfoFragment");
                    } else { //不需要登入
                        // Logged in but before the open start: only a toast is shown and no
                        // request is made.
                        if (canBook) {
                            // The action is chosen by comparing the button's visible text with the
                            // status strings bindCourseDetail wrote. These resources and the ones
                            // set there must stay identical, or a tap falls through to the default
                            // booking path.
                            String btnStatus = bookingButton.getText().toString();
                            String CASE = "";

                            if (btnStatus.equals(context.getResources().getString(R.string.txt_btn_course_status_cancel_vacancy_notification))) {               //取消空位通知
                                CASE = "cancelFreeSeatNotification";
                            } else if (btnStatus.equals(context.getResources().getString(R.string.txt_btn_course_status_get_vacancy_notification))) {          //我要空位通知
                                CASE = "FreeSeatNotificationAlertView";
                            } else if (btnStatus.equals(context.getResources().getString(R.string.txt_btn_course_status_call_booking))) {                     //電話預約
                                CASE = "CallAlertView";
                            }
                            // Text that matches none of the three strings, such as the can-book
                            // label, leaves CASE empty and reaches default. The cases that return
                            // leave re-enabling to their async callbacks or dialog buttons, while
                            // break and default fall through to the setEnabled(true) below.
                            switch (CASE) {
                                case "cancelFreeSeatNotification": {
                                    Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseRsv_CancelNotificationBtn);
                                    // cancelFreeSeatNotification re-enables the button itself on
                                    // every outcome, which is why this case returns instead of
                                    // breaking.
                                    cancelFreeSeatNotification(view);
                                    return;
                                }
                                case "FreeSeatNotificationAlertView": {
                                    Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseRsv_NotificationBtn);
                                    String actionMessageTitle = getString(R.string.courseInfo_freeSeat_notification_title);
                                    String actionMessageContext = getString(R.string.courseInfo_freeSeat_notification_context);
                                    List<String> actionMessageButton = new ArrayList<>();
                                    actionMessageButton.clear();
                                    actionMessageButton.add(getString(R.string.courseInfo_freeSeat_notification_cancel));
                                    actionMessageButton.add(getString(R.string.courseInfo_freeSeat_notification_ok));

                                    // The dialog is shown before its buttons are wired, so show
                                    // must already have created cancelButton and confirmButton.
                                    // Cancel re-enables the booking button at once. Confirm hands
                                    // it to setFreeSeatNotification, which re-enables it when the
                                    // request ends.
                                    final ActionData dialog = new ActionData();
                                    dialog.show(getActivity(), dialogCallback, actionMessageTitle, actionMessageContext, actionMessageButton);
                                    dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            view.setEnabled(true);
                                        }
                                    });
                                    dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            setFreeSeatNotification(view);
                                        }
                                    });

                                    return;
                                }
                                case "CallAlertView": {
                                    // Phone booking is handed to CourseBookingManager with only
                                    // the course code; nothing in this page waits for its outcome.
                                    CourseBookingManager.getInstance().book(getFragmentManager(), courseDetail.getCourseCode());
                                    break;
                                }
                                default: {
                                    Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseRsv_BookBtn);
                                    // Partners and pay ways are requested in parallel. Only
                                    // loadPayWay continues the chain to loadUserAvailablePayments
                                    // and confirmBooking.
                                    loadUserPartnerList();
                                    loadPayWay();
                                }
                            }
                            // Reached by the phone and booking paths. The button is re-enabled as
                            // soon as the requests are queued, not when they finish.
                            view.setEnabled(true);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.txt_time_is_not_available_to_booking), Toast.LENGTH_SHORT).show();
                        }
                    }
            } else if (id == R.id.textview_teacher_name) {
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseRsv_Trainer);
                    ((MainActivity) getActivity()).showDateRangePicker(SearchFilter.FilterType.TEACHER, ResourceUtils.getValue(getContext(), "pTeacherId", "string"), teacherNameText.getText().toString(), null, null, null, null, new ResultCallback<CourseSearchAdapter.SearchGroup>() {
                        @Override
                        public void onResult(CourseSearchAdapter.SearchGroup selectedResult) {
                            scheduleId = selectedResult.getCourse().getCode();
                            messageHandler.sendEmptyMessage(-1);
                        }
                    });
            }
            }
        }
    };

    /**
     * Passed to every ErrorDialog2 and ActionData created here. onResult casts its arguments to
     * the dialog and the tapped TextView and hands the view's two tags to ErrorDialog. onComplete
     * does nothing.
     */
    private Callback2 dialogCallback = new Callback2() {
        @Override
        public void onResult(Object data, Object data2) {
            ActionData dialog = (ActionData) data;
            TextView textView = (TextView) data2;
            new ErrorDialog(getContext(), dialog, textView.getTag(R.id.tag_first), textView.getTag(R.id.tag_second));
        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * 取得課程詳細資訊
     */
    private void loadCourseDetail() {
        // Both the close icon and the booking button are disabled during the load. Every response
        // re-enables the close icon. Only the failure path re-enables the booking button; after a
        // response, the button's state is left to bindCourseDetail.
        cancelImage.setEnabled(false);
        MainActivity mainActivity = (MainActivity) getActivity();
        bookingButton.setEnabled(false);
        if (mainActivity != null) {
            ((MainActivity) getActivity()).showLoading();
        }
        // init runs before every request so ApiClient.retrofit is set. Each loader below repeats
        // the same init, create, logRequest and enqueue steps.
        ApiClient.init();
        final API_command service = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CourseInfoFragment", "GetCourseDetailInfo");
        Call<CourseDetail> call = service.getCourseDetailInfo(AppConfig.accessToken, scheduleId, null);
        // On Android, Retrofit delivers these callbacks on the main thread, which is why views and
        // fields are touched directly inside them.
        call.enqueue(new retrofit2.Callback<CourseDetail>() {

            @Override
            public void onResponse(Call<CourseDetail> call, Response<CourseDetail> response) {
                // Retrofit gives a successful response no errorBody. In practice the inner else
                // runs: it serializes the body with Gson only for the log, then binds it.
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String errorResponse = "";
                        try {
                            errorResponse = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseDetailInfo", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        AppLog.info("CourseInfoFragment", errorResponse);
                    } else {
                        if (response.errorBody() == null) {
                            String body = "";
                            if (response.body() != null) {
                                try {
                                    Gson gson = new Gson();
                                    body = gson.toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseDetailInfo", response.raw().request().url().toString(), String.valueOf(response.code()), body);
                            // A null body reaches bindCourseDetail, which ignores null, so the
                            // page keeps whatever it showed before.
                            bindCourseDetail(response.body());
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        String errorResponse = "";
                        if (response.errorBody() != null) {
                            try {
                                errorResponse = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseDetailInfo", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        // For 400, 401 and 403 the server's error text is passed to ErrorDialog2
                        // with its first flag true. Any other status shows the generic form with
                        // no text. The other loaders in this class use the same rule.
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            new ErrorDialog2(getContext(), dialogCallback, true, response.isSuccessful(), errorResponse, 0);
                        }else{
                            new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                        }
                    }
                }
                // Runs after both response branches. getActivity returns null once the fragment is
                // detached, hence the check before hiding the loading indicator.
                cancelImage.setEnabled(true);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<CourseDetail> call, Throwable throwable) {
                // onFailure covers network and conversion failures where no HTTP response exists,
                // so the log gets an empty URL and status code.
                ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseDetailInfo", "", "", throwable.getMessage());
                AppLog.info("CourseInfoFragment", "onFailure " + throwable.getMessage());
                new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                cancelImage.setEnabled(true);
                bookingButton.setEnabled(true);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });

    }

    /**
     * 取得課程詳細資訊(登入者的預約資料)
     */
    private void loadCourseDetailUserInfo() {
        // Loads the member's appointments for this schedule using AppConfig.userId. It shows the
        // loading indicator but leaves the buttons alone until bindCourseDetail runs.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            ((MainActivity) getActivity()).showLoading();
        }
        ApiClient.init();
        final API_command service = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CourseInfoFragment", "GetCourseDetailInfo_userInfo");
        Call<ArrayList<Appointment>> call = service.getCourseDetailInfo_userInfo(AppConfig.accessToken, AppConfig.userId, scheduleId);
        call.enqueue(new retrofit2.Callback<ArrayList<Appointment>>() {

            @Override
            public void onResponse(Call<ArrayList<Appointment>> call, Response<ArrayList<Appointment>> response) {
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String errorResponse = "";
                        try {
                            errorResponse = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseDetailInfo_userInfo", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        AppLog.info("CourseInfoFragment", errorResponse);
                    } else {
                        if (response.errorBody() == null) {
                            String body = "";
                            if (response.body() != null) {
                                try {
                                    Gson gson = new Gson();
                                    body = gson.toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseDetailInfo_userInfo", response.raw().request().url().toString(), String.valueOf(response.code()), body);
                            // setAppointments runs first so the appointments list and the stored
                            // mCourseBookingNum are current when bindCourseDetail runs again.
                            // Until the detail call returns, courseDetail is null and that bind
                            // does nothing.
                            setAppointments(response.body());
                            bindCourseDetail(courseDetail);
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        String errorResponse = "";
                        if (response.errorBody() != null) {
                            try {
                                errorResponse = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseDetailInfo_userInfo", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            new ErrorDialog2(getContext(), dialogCallback, true, response.isSuccessful(), errorResponse, 0);
                        }else{
                            new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                        }
                    }
                }
                cancelImage.setEnabled(true);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Appointment>> call, Throwable throwable) {
                ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseDetailInfo_userInfo", "", "", throwable.getMessage());
                AppLog.info("CourseInfoFragment", "onFailure " + throwable.getMessage());
                new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                cancelImage.setEnabled(true);
                bookingButton.setEnabled(true);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });

    }

    /**
     * 取得課程空位通知狀態
     */
    private void loadFreeSeatStatus() {
        // Fetches whether the member already has a vacancy notice for this schedule. It shows no
        // loading indicator of its own.
        ApiClient.init();
        final API_command service = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CourseInfoFragment", "GetFreeSeatStatus");
        service.getFreeSeatStatus(AppConfig.accessToken, scheduleId, AppConfig.userId).enqueue(new retrofit2.Callback<FreeSeatStatusResponse>() {

            @Override
            public void onResponse(Call<FreeSeatStatusResponse> call, Response<FreeSeatStatusResponse> response) {
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String errorResponse = "";
                        try {
                            errorResponse = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetFreeSeatStatus", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        AppLog.info("CourseInfoFragment", errorResponse);
                    } else {
                        if (response.errorBody() == null) {
                            String body = "";
                            if (response.body() != null) {
                                try {
                                    Gson gson = new Gson();
                                    body = gson.toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("CourseInfoFragment", "Response", "GetFreeSeatStatus", response.raw().request().url().toString(), String.valueOf(response.code()), body);
                            // The flag is stored first and the current detail is then bound again,
                            // so the button can switch between the get-notice and cancel-notice
                            // texts without another detail request.
                            hasFreeSeatNotification = response.body().hasFreeSeatNotification();
                            bindCourseDetail(courseDetail);
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        String errorResponse = "";
                        if (response.errorBody() != null) {
                            try {
                                errorResponse = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetFreeSeatStatus", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            new ErrorDialog2(getContext(), dialogCallback, true, response.isSuccessful(), errorResponse, 0);
                        }else{
                            new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FreeSeatStatusResponse> call, Throwable throwable) {
                ApiClient.logResponse("CourseInfoFragment", "Response", "GetFreeSeatStatus", "", "", throwable.getMessage());
                AppLog.info("CourseInfoFragment", "onFailure " + throwable.getMessage());
                new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                cancelImage.setEnabled(true);
                bookingButton.setEnabled(true);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });

    }

    /**
     * 取得哪些付款方式能被使用
     */
    private void loadPayWay() {
        // First step of the booking chain. The loading indicator shown here stays up on success
        // and is hidden by loadUserAvailablePayments. This method's own callbacks hide it only on
        // its error and failure paths.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            ((MainActivity) getActivity()).showLoading();
        }
        ApiClient.init();
        final API_command service = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CourseInfoFragment", "GetCourseAvailablePayWay");
        Call<CoursePayWayResponse> call = service.getCourseAvailablePayWay(AppConfig.accessToken, scheduleId);
        call.enqueue(new retrofit2.Callback<CoursePayWayResponse>() {

            @Override
            public void onResponse(Call<CoursePayWayResponse> call, Response<CoursePayWayResponse> response) {
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String errorResponse = "";
                        try {
                            errorResponse = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseAvailablePayWay", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        AppLog.info("CourseInfoFragment", errorResponse);
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            ((MainActivity) getActivity()).hideLoading();
                        }
                    } else {
                        if (response.errorBody() == null) {
                            String body = "";
                            if (response.body() != null) {
                                try {
                                    Gson gson = new Gson();
                                    body = gson.toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseAvailablePayWay", response.raw().request().url().toString(), String.valueOf(response.code()), body);
                            // The same choosePayMethod+scheduleId key is also written by
                            // loadUserAvailablePayments and loadUserPartnerList. The stored value
                            // is whichever of the three responses was written last.
                            String json = new Gson().toJson(response.body());
                            PrefsUtil.putString(getContext(), "choosePayMethod" + scheduleId, json);
                            // availablePayWay is set before the next request starts, so
                            // confirmBooking can read both static results when that request's
                            // response arrives.
                            availablePayWay = response.body();
                            loadUserAvailablePayments();
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        String errorResponse = "";
                        if (response.errorBody() != null) {
                            try {
                                errorResponse = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseAvailablePayWay", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            new ErrorDialog2(getContext(), dialogCallback, true, response.isSuccessful(), errorResponse, 0);
                        }else{
                            new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                        }
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            ((MainActivity) getActivity()).hideLoading();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CoursePayWayResponse> call, Throwable throwable) {
                ApiClient.logResponse("CourseInfoFragment", "Response", "GetCourseAvailablePayWay", "", "", throwable.getMessage());
                AppLog.info("CourseInfoFragment", "onFailure " + throwable.getMessage());
                MainActivity mainActivity = (MainActivity) getActivity();
                new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });

    }

    /**
     * 取得使用者可用的付款方式
     */
    private void loadUserAvailablePayments() {
        ApiClient.init();
        final API_command service = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CourseInfoFragment", "GetUserAvailablePayments");
        Call<UserPayments> call = service.getUserAvailablePayments(AppConfig.accessToken, scheduleId, AppConfig.userId, 1);
        call.enqueue(new retrofit2.Callback<UserPayments>() {

            @Override
            public void onResponse(Call<UserPayments> call, Response<UserPayments> response) {
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String errorResponse = "";
                        try {
                            errorResponse = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetUserAvailablePayments", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        AppLog.info("CourseInfoFragment", errorResponse);
                    } else {
                        if (response.errorBody() == null) {
                            String body = "";
                            if (response.body() != null) {
                                try {
                                    Gson gson = new Gson();
                                    body = gson.toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("CourseInfoFragment", "Response", "GetUserAvailablePayments", response.raw().request().url().toString(), String.valueOf(response.code()), body);
                            String json = new Gson().toJson(response.body());
                            PrefsUtil.putString(getContext(), "choosePayMethod" + scheduleId, json);
                            // The parsed payments and their raw JSON, under
                            // recUserAvailablePaymentsResponse, are saved before confirmBooking
                            // reads userPayments.
                            userPayments = response.body();
                            ResourceUtils.setValue(context, "recUserAvailablePaymentsResponse", body, "string");
                            // Only a successful response moves on to the balance check and
                            // checkout; every other outcome ends the chain with at most an error
                            // dialog.
                            confirmBooking();
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        String errorResponse = "";
                        if (response.errorBody() != null) {
                            try {
                                errorResponse = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetUserAvailablePayments", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            new ErrorDialog2(getContext(), dialogCallback, true, response.isSuccessful(), errorResponse, 0);
                        }else{
                            new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                        }
                    }
                }
                // The loading indicator is hidden after every response branch, which also ends the
                // indicator loadPayWay showed.
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<UserPayments> call, Throwable throwable) {
                ApiClient.logResponse("CourseInfoFragment", "Response", "GetUserAvailablePayments", "", "", throwable.getMessage());
                AppLog.info("CourseInfoFragment", "onFailure " + throwable.getMessage());
                new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });

    }

    /**
     * 取得夥伴名單
     */
    private void loadUserPartnerList() {
        // Shows no loading indicator. A success only stores the list and writes it under the
        // shared choosePayMethod key; it does not continue the booking chain.
        ApiClient.init();
        final API_command service = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CourseInfoFragment", "GetUserPartnerList");
        Call<ArrayList<Partner>> call = service.getUserPartnerList(AppConfig.accessToken, AppConfig.userId);
        call.enqueue(new retrofit2.Callback<ArrayList<Partner>>() {

            @Override
            public void onResponse(Call<ArrayList<Partner>> call, Response<ArrayList<Partner>> response) {
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String errorResponse = "";
                        try {
                            errorResponse = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetUserPartnerList", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        AppLog.info("CourseInfoFragment", errorResponse);
                    } else {
                        if (response.errorBody() == null) {
                            if (response.body() != null) {
                                try {
                                    partnerList = response.body();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A null body becomes an empty list, so sendBookingData can still
                                // iterate partnerList.
                                partnerList = new ArrayList<>();
                            }
                            // Unlike the other loaders, the response is logged with an empty body
                            // string rather than the serialized list.
                            String body = "";
                            ApiClient.logResponse("CourseInfoFragment", "Response", "GetUserPartnerList", response.raw().request().url().toString(), String.valueOf(response.code()), body);
                            String json = new Gson().toJson(response.body());
                            PrefsUtil.putString(getContext(), "choosePayMethod" + scheduleId, json);
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        String errorResponse = "";
                        if (response.errorBody() != null) {
                            try {
                                errorResponse = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "GetUserPartnerList", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            new ErrorDialog2(getContext(), dialogCallback, true, response.isSuccessful(), errorResponse, 0);
                        }else{
                            new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Partner>> call, Throwable throwable) {
                ApiClient.logResponse("CourseInfoFragment", "Response", "GetUserPartnerList", "", "", throwable.getMessage());
                AppLog.info("CourseInfoFragment", "onFailure " + throwable.getMessage());
                new ErrorDialog2(getContext(), dialogCallback, false, false, null, 0);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });

    }

    /**
     * 檢查點數與可預約人數後進入結帳
     */
    private void confirmBooking() {
        // 檢查點數是否足夠
        boolean isNotEnoughPoint = true;
        // For each payment group that has a pay way id, finds the first pay way with the same id
        // and compares the group's count with that pay way's price for one seat. One group that
        // covers it is enough. Example: counts 3 and 10 against prices 5 and 8; the second group
        // qualifies and the flag becomes false.
        for (int i = 0; i < userPayments.getGroups().size(); i++) {
            String payWayId = userPayments.getGroups().get(i).getPayWayId();
            if (!TextUtils.isEmpty(payWayId)) {
                for (int j = 0; j < availablePayWay.getPayWays().size(); j++) {
                    if (payWayId.equals(availablePayWay.getPayWays().get(j).getPayWayId())) {
                        int price = availablePayWay.getPayWays().get(j).getPrice();
                        if (getPointCount(i) >= price) {
                            isNotEnoughPoint = false;
                        }
                        // Stops at the first pay way with a matching id; later pay ways with the
                        // same id are never checked.
                        break;
                    }
                }
            }
        }
        // 可預約人數為 0 時不繼續
        if (userPayments.getMaxBookingCount() == 0) {
            // Checked first: a member limit of 0 stops here even when points would cover the
            // price.
            Toast.makeText(context, "超越使用者可預約人數上限", Toast.LENGTH_SHORT).show();
        } else if (isNotEnoughPoint && availablePayWay.getOnlinePayment() == null) {
            // 餘額不足且無線上購買
            new ErrorDialog2(getContext(), dialogCallback, true, false, "{\"errorCode\":-10023,\"message\":{\"type\":0,\"title\":\"餘額不足\",\"content\":null,\"buttons\":null}}", 0);
        } else {
            // 點數足夠或有線上購買選項 → 發送資料並進入結帳
            sendBookingData();
            ((MainActivity) getActivity()).showCheckout(scheduleId,courseDetail.getName(),courseDetail.getSubtitle(),courseDetail.getPrice());
        }
    }

    /**
     * 取得可用的點數列表
     *
     * @param price 需要使用的點數
     * @param i     選取的payId的index
     * @return 需要使用的點數 ID
     */
    private List<String> getAvailablePointIds(double price, int i) {
        // Takes point items in list order, adding each quantity, until the sum reaches price, and
        // returns the point ids taken. Example: price 4 with quantities 2, 2, 3 gives sums 2 then
        // 4, and the third item is not taken. If the items never reach price, every id is
        // returned; price 0 returns an empty list.
        List<String> InputNeedPointIdtoList = new ArrayList<String>();
        double getPointCount = 0;
        // Reset on each call, so the flag reflects only the items chosen for this price and group.
        needsAlertDialog = false;
        // 依序累加點數直到足夠支付
        for (int j = 0; j < userPayments.getGroups().get(i).getItems().size(); j++) {
            if (getPointCount < price) {
                getPointCount += (double) userPayments.getGroups().get(i).getItems().get(j).getQuantity();
                // Any taken item that needs an alert marks the whole option, even if other taken
                // items do not.
                if(userPayments.getGroups().get(i).getItems().get(j).isAlertRequired()){
                    needsAlertDialog = true;
                }
                InputNeedPointIdtoList.add(userPayments.getGroups().get(i).getItems().get(j).getPointId());
            }else{
                break;
            }
        }
        return InputNeedPointIdtoList;
    }

    /**
     * 将时间转换为时间戳
     *
     * @param s 時間字串 (yyyy-MM-dd HH:mm:ss)
     */
    public static long parseDateTime(String s) {
        // Uses the default time zone and locale. A ParseException returns 0, which getExpireDate
        // treats as "no date yet".
        long t = 0;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            t = dateFormat.parse(s).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return t;
    }

    private String formatDate(String dateStr){
        // Keeps the text before the first space and turns dashes into slashes, so yyyy-MM-dd
        // HH:mm:ss becomes yyyy/MM/dd. Null or empty input gives "".
        return !TextUtils.isEmpty(dateStr)? (dateStr.split(" ")[0].replace("-","/")) : "";
    }

    /**
     * 將時間戳格式化為時間字符串
     *
     * @param time         時間戳
     * @param formatString 時間格式
     * @return 日期字符串
     */
    public static String formatTime(long time, String formatString) {
        // Formats in the default locale and time zone, the same zone parseDateTime reads in, so a
        // value parsed there prints back as the same wall-clock time.
        DateFormat dateFormat = new SimpleDateFormat(formatString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 取使用者所有點卡中的到期日(年/月/日) 此取最接近到期的一個點卡的到期日
     *
     * @param i 付款方式的 index
     * @return 到期日
     */
    private String getExpireDate(int i) {

        // Among items whose type code is IMMEDIATELY, CUSTOM or ADMIN_CUSTOM and that have a base
        // date, keeps the earliest parsed time. Example: base times parsing to 300 and then 200
        // leave temp at 200. With no qualifying item the result is "".
        String baseDate = "";
        long temp = 0;
        for (int j = 0; j < userPayments.getGroups().get(i).getItems().size(); j++) {
            if (!TextUtils.isEmpty(userPayments.getGroups().get(i).getItems().get(j).getTypeCode())) {
                // 先檢查是否為 immediately || custom || admin custom
                if ((userPayments.getGroups().get(i).getItems().get(j).getTypeCode().equals("IMMEDIATELY") ||
                        userPayments.getGroups().get(i).getItems().get(j).getTypeCode().equals("CUSTOM") ||
                        userPayments.getGroups().get(i).getItems().get(j).getTypeCode().equals("ADMIN_CUSTOM")) &&
                        !TextUtils.isEmpty(userPayments.getGroups().get(i).getItems().get(j).getBaseDate())) {

                    long temp2 = parseDateTime(userPayments.getGroups().get(i).getItems().get(j).getBaseDate());
                    if (temp == 0 || temp2 < temp) {
                        temp = temp2;
                    }
                }
                // The string is rebuilt after every item that has a type code, so it always
                // reflects the earliest qualifying time seen so far.
                baseDate = temp != 0 ? formatTime(temp, "yyyy/MM/dd") : "";
            }
        }
        return baseDate;
    }

    /**
     * 取可預約上限
     *
     * @return 剩餘可預約名額
     */
    private int getMaxBookingCount() {
        // Seats left are the smaller of the public headroom (capacity minus booked) and the
        // private headroom (privateCapacity minus privateBooked). Example: 20−18=2 and 10−3=7 give
        // 2. A result of 0 or less makes sendBookingData's per-headcount loop run zero times.
        int realSeats = Math.min(availablePayWay.getCapacity() - availablePayWay.getBooked(), availablePayWay.getPrivateCapacity() - availablePayWay.getPrivateBooked());
        return realSeats;
    }

    /**
     * 將時段或是日期單位從英文轉換為中文
     *
     * @param unit 單位代碼
     * @return 中文單位
     */
    private String getUnitName(String unit) {
        // Maps D, W, M and Y to their display units; any other code returns null.
        String unitName = null;// 其它狀況
        switch (unit) {
            case "D": {// 天
                unitName = "日";
                break;
            }
            case "W": {// 週
                unitName = "週";
                break;
            }
            case "M": {// 月
                unitName = "月";
                break;
            }
            case "Y": {// 年
                unitName = "年";
                break;
            }
        }
        return unitName;
    }

    /**
     * 取得該付款方式的點數數量
     *
     * @param i 付款方式的 index
     * @return 點數數量
     */
    private int getPointCount(int i) {

        // Uses the group's own count, not a sum of its items' quantities. For hour groups,
        // updateDescription divides this value by 60 to show hours.
        int totalQuantity = userPayments.getGroups().get(i).getCount();

        return totalQuantity;
    }

    /**
     * 由日期取得星期
     *
     * @param date 日期字串 (yyyy-MM-dd)
     * @return 星期名稱
     */
    private String getWeekdayName(String date) {
        String weekdayName = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // DateFormat.parse reads from the start of the string and ignores trailing text, so a
            // full date-time such as the one bindCourseDetail passes is read by its date part
            // only.
            Date d = dateFormat.parse(date);
            SimpleDateFormat weekDayFormat = null;

            String language = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(language)) {
                // Only a zh language code gets Taiwan weekday names; every other language gets
                // English names from Locale.US.
                if (!language.equals("zh") && !language.equals("zh-TW")) {
                    weekDayFormat = new SimpleDateFormat("EEEE", Locale.US);

                } else {
                    weekDayFormat = new SimpleDateFormat("EEEE", Locale.TAIWAN);
                }
            }
            weekdayName = weekDayFormat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return weekdayName;
    }

    /**
     * Expects openTime in the "yyyy/MM/dd HH:mm - yyyy/MM/dd HH:mm" form that bindCourseDetail
     * builds. Only the start is compared with the current time; the end is checked separately in
     * bindCourseDetail through TimeUtils.isExpired. The method also sets canBook.
     */
    private boolean isBookingOpen(String openTime) {
        boolean isTodayOrLater = false;

        // 拆分 openStart 和 openEnd
        String[] openStartEnd = openTime.split(" - ");
        // Slashes are turned back into dashes and seconds are appended so the text matches
        // parseDateTime's pattern. Example: yyyy/MM/dd HH:mm becomes yyyy-MM-dd HH:mm:00.
        String openStart = openStartEnd[0].replace("/", "-"); // 取得開始時間 yyyy-MM-dd HH:mm
        openStart += ":00"; // 補上秒數
        long startChrono = parseDateTime(openStart); // 開放預約時間戳
        long systemChrono = System.currentTimeMillis(); // 當前系統時間
        if (systemChrono >= startChrono) {
            isTodayOrLater = true;
        }
        canBook = isTodayOrLater;//一開始進來先看這個時段能不能預約
        return canBook;
    }

    /**
     * 組出可預約人數與各付款方式的資料並存入偏好設定
     */
    private void sendBookingData() {
        // Builds one JSON object: seat limits, the member's partners, and for each headcount from
        // 1 up to the seats left, the payment options that can cover it. The object is stored as
        // the string value recAvailablePayment. A JSONException skips the write, so the previously
        // stored value stays.
        try {
            int bookingCount = getMaxBookingCount();
            JSONObject obj = new JSONObject();
            // maxBooking is the member's own limit. appFreeSeat, canPayMax and minBooking all take
            // the seat count from getMaxBookingCount.
            obj.put("maxBooking", userPayments.getMaxBookingCount());
            obj.put("appFreeSeat", bookingCount);
            obj.put("exceedBookingMessage", "此欄位沒使用");
            obj.put("canMultiBooking", true);
            obj.put("canPayMax", bookingCount);
            obj.put("minBooking", bookingCount);
            obj.put("minBookingNotice", "此欄位沒使用");
            JSONArray partnerList2 = new JSONArray();

            // Copies each partner into a JSON object at the same index; partnerIdOnly carries the
            // same value as partnerId.
            for (int j = 0; j < partnerList.size(); j++) {
                String partnerName = partnerList.get(j).getName();
                String partnerUserId = partnerList.get(j).getUserId();
                String partnerId = partnerList.get(j).getPartnerId();
                JSONObject obj2 = new JSONObject();
                obj2.put("name", partnerName);
                obj2.put("partnerId", partnerId);
                obj2.put("partnerIdOnly", partnerId);
                obj2.put("userID", partnerUserId);
                partnerList2.put(j, obj2);
            }
            obj.put("partnerList", partnerList2);

            JSONArray bookingCountToPointList = new JSONArray();
            // Same seat formula as getMaxBookingCount. Example: 3 seats give entries for
            // headcounts 1, 2 and 3.
            int realSeats = Math.min(availablePayWay.getCapacity() - availablePayWay.getBooked(), availablePayWay.getPrivateCapacity() - availablePayWay.getPrivateBooked());
            for (int i = 0; i < realSeats; i++) {
                int bookingCount2 = i + 1;
                JSONObject obj3 = new JSONObject();
                obj3.put("bookingCount", bookingCount2);
                obj3.put("pointList", new JSONArray());
                JSONArray customPointList = new JSONArray();

                for (int j = 0; j < userPayments.getGroups().size(); j++) {

                    String payWayId = userPayments.getGroups().get(j).getPayWayId();
                    if (!TextUtils.isEmpty(payWayId)) {
                        for (int k = 0; k < availablePayWay.getPayWays().size(); k++) {
                            if (payWayId.equals(availablePayWay.getPayWays().get(k).getPayWayId())) {
                                // The price covers the whole headcount. Example: a unit price of 4
                                // with 3 people needs 12, so a group with count 10 gets no option
                                // in that entry.
                                int price = availablePayWay.getPayWays().get(k).getPrice() * bookingCount2;
                                if (getPointCount(j) >= price) {
                                    // setPointType must run before pointType, pointLabel and
                                    // pointUnit are read below.
                                    setPointType(availablePayWay.getPayWays().get(k).getType());
                                    // The cost shown starts from the per-seat price. For
                                    // hour-based types it is divided by 60 and then multiplied by
                                    // the headcount. Example: price 90 for 2 people gives 1.5 × 2
                                    // = 3.0, printed "3"; for 1 person it stays "1.5".
                                    double pointNum = availablePayWay.getPayWays().get(k).getPrice();
                                    if (availablePayWay.getPayWays().get(k).getType().equals("hour") ||  
                                            availablePayWay.getPayWays().get(k).getType().equals("couponHour") || 
                                            availablePayWay.getPayWays().get(k).getType().equals("privateHour") || 
                                            availablePayWay.getPayWays().get(k).getType().equals("privateCouponHour") || 
                                            availablePayWay.getPayWays().get(k).getType().equals("bothSupportHour") || 
                                            availablePayWay.getPayWays().get(k).getType().equals("bothSupportCouponHour")) {
                                        pointNum = pointNum / 60;
                                    }
                                    pointNum = pointNum * bookingCount2;
                                    String pointNumString = "";
                                    // Whole numbers are printed without a decimal part, and
                                    // fractions keep Java's default double text.
                                    if (pointNum % 1 == 0) {
                                        pointNumString = String.valueOf((int) pointNum);
                                    } else {
                                        pointNumString = String.valueOf(pointNum);
                                    }
                                    JSONObject obj4 = new JSONObject();
                                    obj4.put("pointType", pointType);
                                    obj4.put("custPointId", availablePayWay.getPayWays().get(k).getPayWayId());
                                    obj4.put("pointName", availablePayWay.getPayWays().get(k).getName() + " " + pointLabel);
                                    // 套票類不顯示點數花費
                                    obj4.put("pointCost", (pointType != 4 && pointType != 11) ? (pointNumString + " " + pointUnit) : "");
                                    obj4.put("pointCostOnly", pointNumString);
                                    // updateDescription must run before pointDescription is read.
                                    // If it returns early, for example for a package group with no
                                    // items, the description from the previous option is reused.
                                    updateDescription(j);
                                    obj4.put("description", pointDescription);
                                    obj4.put("descriptionAll", "此欄位沒使用");
                                    obj4.put("descriptionFirstButTotal", pointDescription);
                                    obj4.put("hasEnoughPoint", true);
                                    // The ids are chosen against the total price for this
                                    // headcount, so larger headcounts can pull in more point
                                    // items.
                                    List<String> inputNeedPointIdtoList = getAvailablePointIds(price, j);
                                    JSONArray InputNeedPointIdtoList2 = new JSONArray();
                                    for (int k2 = 0; k2 < inputNeedPointIdtoList.size(); k2++) {
                                        InputNeedPointIdtoList2.put(inputNeedPointIdtoList.get(k2));
                                    }
                                    obj4.put("availablePointIds", InputNeedPointIdtoList2);
                                    JSONObject alertContent =  new JSONObject();
                                    String jsonString = "{\"errorCode\":-10077," +
                                            "\"message\":{\"buttons\":[{\"androidAction\":\"V\",\"title\":\"取消\"},{\"action\":\"API\",\"androidAction\":\"V\",\"targetView\":\"addBooking\",\"title\":\"確定\"}],\"content\":\"\",\"title\":\"將啟用新票券完成預約\",\"type\":1}}";
                                    alertContent = new JSONObject(jsonString);
                                    // The fixed dialog payload is attached only when at least one
                                    // chosen item needs an alert, as flagged by
                                    // getAvailablePointIds.
                                    if(needsAlertDialog)
                                        obj4.put("alertDialog", alertContent);
                                    customPointList.put(customPointList.length(), obj4);
                                }
                                break;
                            }
                        }
                    }
                }

                // When online payment exists, every headcount gets an online option at final price
                // × headcount, whether or not points suffice. prepare is called before getPrice is
                // read.
                if(availablePayWay.getOnlinePayment() != null) {
                    availablePayWay.getOnlinePayment().prepare();
                    int absoluteGetPrice = availablePayWay.getOnlinePayment().getPrice();
                    JSONObject obj5 = new JSONObject();
                    obj5.put("pointType", 0);// 0: 線上購買
                    obj5.put("custPointId", "");
                    obj5.put("pointName", "線上購買");
                    // Example: online price 300 for 2 people gives "600 元" and 600.
                    obj5.put("pointCost", String.format("%d 元", absoluteGetPrice * bookingCount2));
                    obj5.put("pointCostOnly", absoluteGetPrice * bookingCount2);
                    obj5.put("description", "線上購買預約課程");
                    obj5.put("descriptionAll", "此欄位沒使用");
                    obj5.put("descriptionFirstButTotal", "線上購買預約課程");
                    // With org.json, putting a null value removes the key, so the online option
                    // has no alertDialog and no availablePointIds entries.
                    obj5.put("alertDialog", null);
                    obj5.put("hasEnoughPoint", true);
                    obj5.put("availablePointIds", null);
                    customPointList.put(customPointList.length(), obj5);
                }

                obj3.put("customPointList", customPointList);
                bookingCountToPointList.put(i, obj3);

            }

            obj.put("bookingCountToPointList", bookingCountToPointList);
            ResourceUtils.setValue(context, "recAvailablePayment", obj.toString(), "string");
        } catch (JSONException e) {
        }
    }

    /**
     * Fills every view from a detail and works out the booking button's text and state. It runs on
     * the detail response, and again with the stored courseDetail when free-seat status or
     * appointments arrive. A null detail does nothing, which covers the calls that come before the
     * first detail has loaded.
     */
    private void bindCourseDetail(CourseDetail detail) {

        if (detail != null) {

            // Kept so later rebinds, the click handlers and the appointment adapter can read the
            // course id, code, name and price.
            courseDetail = detail;

            // 課程圖片
            if (!TextUtils.isEmpty(detail.getPicture())) {
                coursePicture.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                coursePicture.setImageURI(detail.getPicture());
            }

            courseNameText.setText(detail.getName());

            // 開放預約
            String openStart = detail.getOpenStart() == null ? "" : detail.getOpenStart();
            String openEnd = detail.getOpenEnd() == null ? "" : detail.getOpenEnd();
            // With neither start nor end, booking is closed: canBook becomes false and the
            // cant-book title is set. The button logic below checks for this exact title text.
            if (TextUtils.isEmpty(openStart) && TextUtils.isEmpty(openEnd)) {
                canBook = false;
                openTitleText.setText(context.getResources().getString(R.string.txt_course_opentime_cant_book));
                openTimeText.setText("");
            } else {
                // Builds the "start - end" text with slashes. isBookingOpen parses it back, so
                // this form and that parser must stay matched.
                String openTimeBooking = openStart.replace("-", "/");
                openTimeBooking += " - ";
                openTimeBooking += (openEnd.replace("-", "/"));
                openTimeText.setText(openTimeBooking);
                if (isBookingOpen(openTimeBooking)) {//判斷能否開預約
                    openTitleText.setText(context.getResources().getString(R.string.txt_course_opentime));
                } else {
                    openTitleText.setText(context.getResources().getString(R.string.txt_course_opentime_not_ready));
                }

            }

            // 付款方式圖示
            List<String> itemList = new ArrayList<>();
            // One tag per point option, made of the option's name and its amount formatted with
            // its unit.
            if ((detail.getPointOptions() != null) && (detail.getPointOptions().size() > 0)) {
                for (int indexPoint = 0; indexPoint < detail.getPointOptions().size(); indexPoint++) {
                    String pointName = detail.getPointOptions().get(indexPoint).getPointName();
                    int pointAmount = detail.getPointOptions().get(indexPoint).getAmount();
                    String pointUnit = detail.getPointOptions().get(indexPoint).getUnit();
                    String distribution = TimeUtils.formatAmount(context, pointAmount, pointUnit);
                    itemList.add(pointName + " " + distribution);
                }
            }
            if (detail.isOnlinePayable()) {
                int originalPrice = detail.getOnlinePrice().getOriginalPrice();
                final Integer specialPrice = detail.getOnlinePrice().getSpecialPrice();
                int absoluteGetPrice = 0;// 最終價格

                // The special price, when set, replaces the original price in the online tag.
                if (specialPrice != null) {
                    absoluteGetPrice = specialPrice;
                    AppLog.debug("CourseInfoFragment", "線上購買 >> " + detail.getName() + " : 原價 " + originalPrice + "元 | 特價 " + specialPrice + "元");
                } else {
                    absoluteGetPrice = originalPrice;
                    AppLog.debug("CourseInfoFragment", "線上購買 >> " + detail.getName() + " : 原價 " + originalPrice + "元 | 特價 X 元");
                }
                itemList.add(String.format(context.getString(R.string.txt_course_payway_online), absoluteGetPrice));
            }

            // The pay icon is hidden when there are no point options and no online price.
            if (itemList.isEmpty()) {
                payIcon.setVisibility(View.GONE);
            } else {
                payIcon.setVisibility(View.VISIBLE);
                payTagAdapter.setItems(itemList);
            }

            // 店名
            storeNameText.setVisibility(AppConfig.showStoreName ? View.VISIBLE : View.GONE);
            storeNameText.setText(detail.getStoreName());

            // 教室
            classroomText.setText(detail.getClassroom());

            // 可預約名額
            int realSeats = Math.min(detail.getCapacity() - detail.getBooked(), detail.getPrivateCapacity() - detail.getPrivateBooked());
            String numOfFreeSeat = String.format(context.getResources().getString(R.string.txt_course_free_seat_num), realSeats);
            freeSeatText.setText(numOfFreeSeat);
            //最低開課
            if (AppConfig.showMinStartCount) {
                // The minimum-start tag is added only while privateBooked is below the minimum.
                // The tag list is never cleared here, so a tag set by an earlier bind stays.
                int minStartCount = detail.getMinStartCount();
                if (detail.getPrivateBooked() < minStartCount) {
                    List<String> tagList = new ArrayList<>();
                    String textMinStartCount = String.format(context.getResources().getString(R.string.txt_course_min_start_course_num), minStartCount);
                    tagList.add(textMinStartCount);
                    courseTagAdapter.setItems(tagList);
                }
            }

            //我的預約
            if(appointments.size() > 0) {
                appointmentArea.setVisibility(View.VISIBLE);
                appointmentTitleLayout.setVisibility(View.VISIBLE);
                appointmentMoreText.setVisibility(View.VISIBLE);
                int colorPrimary = Color.parseColor(AppConfig.themeColor);
                int solidPrimary = ColorUtils.setAlphaComponent(colorPrimary, 255);
                appointmentImage.setColorFilter(solidPrimary);  // 100% 不透明
                int filledPrimary = ColorUtils.setAlphaComponent(colorPrimary, 51);   // 20% 不透明
                appointmentBackground.setColorFilter(filledPrimary);
                appointmentTitleText.setTextColor(Color.parseColor(AppConfig.themeColor));
                appointmentList.setVisibility(View.VISIBLE);
                appointmentAdapter.setItems(appointments);
            } else {
                appointmentArea.setVisibility(View.GONE);
                appointmentTitleLayout.setVisibility(View.GONE);
                appointmentList.setVisibility(View.GONE);
                appointmentMoreText.setVisibility(View.GONE);
            }

            // 課程說明
            // 設置 Link 的顏色
            memoText.setLinkTextColor(Color.BLUE);
            // Android N and later take a flags argument for Html.fromHtml. LinkMovementMethod
            // makes the links in the memo tappable.
            memoText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(detail.getMemo(), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(detail.getMemo()));
            memoText.setMovementMethod(LinkMovementMethod.getInstance());


            // 教練
            teacherNameText.setText(detail.getTeacherName());

            // 上課日期
            String startDateTime = detail.getStartDateTime().split(" ")[0];
            // The date part is taken before the first space, and getWeekdayName appends the
            // weekday read from the same start value.
            scheduleDateText.setText(!TextUtils.isEmpty(startDateTime) ? (startDateTime + " " + getWeekdayName(detail.getStartDateTime())) : "");

            // 上課時間
            String scheduleTime = "";
            if (!TextUtils.isEmpty(detail.getStartDateTime()) && !TextUtils.isEmpty(detail.getEndDateTime())) {
                // Both start and end must be present; the time part after the first space of each
                // is joined with " - ".
                scheduleTime = detail.getStartDateTime().split(" ")[1] + " - " + detail.getEndDateTime().split(" ")[1];
            }
            scheduleTimeText.setText(scheduleTime);

            // 記錄課程類型與分類
            AppConfig.courseTypeId = detail.getCourseTypeId();
            AppConfig.courseCategoryId = detail.getCourseCategoryId();

            // 按鈕顯示文字
            String buttonText = "";
            // An empty status skips the whole cascade, so the button keeps its previous text and
            // state. Otherwise each step runs only while buttonText is still empty, so the first
            // match wins: suspended, already booked, phone booking, booking closed, no seats, and
            // then open.
            if (!TextUtils.isEmpty(detail.getStatus())) {
                if (detail.getStatus().equals("suspend")) {
                    buttonText = context.getResources().getString(R.string.txt_btn_course_status_stop);
                    bookingButton.setEnabled(false);
                    appointmentMoreText.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(buttonText) && AppConfig.sessionId != null && !AppConfig.isPartnerMode) {
                    String mCourseBookingNum = ResourceUtils.getValue(context, "mCourseBookingNum", "string");
                    // mCourseBookingNum is the headcount setAppointments stored. Any positive
                    // count marks the course as booked for a logged-in user outside partner mode.
                    if (!TextUtils.isEmpty(mCourseBookingNum) && Integer.valueOf(mCourseBookingNum) > 0) {
                        buttonText = context.getResources().getString(R.string.txt_btn_course_status_booked);
                        bookingButton.setEnabled(false);
                        appointmentMoreText.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(buttonText)) {
                    boolean allowOnlineBooking = detail.isAllowOnlineBooking();//線上預約
                    String openTime = detail.getOpenStart();//開放預約
                    //不提供線上預約且沒有開放預約時間
                    if (!allowOnlineBooking && TextUtils.isEmpty(openTime)) {
                        buttonText = context.getResources().getString(R.string.txt_btn_course_status_call_booking);
                        bookingButton.setEnabled(true);
                    }
                }
                if (TextUtils.isEmpty(buttonText)) {
                    String courseTime = detail.getOpenEnd();//開放預約結束時間
                    // openEnd is expected as yyyy-MM-dd HH:mm and is turned into yyyy/MM/dd
                    // HH:mm:00 for isExpired.
                    if (!TextUtils.isEmpty(courseTime) && TimeUtils.isExpired(courseTime.replace("-", "/") + ":00")) {
                        buttonText = context.getResources().getString(R.string.txt_btn_course_status_close_booking);
                        bookingButton.setEnabled(false);
                        appointmentMoreText.setVisibility(View.GONE);
                    }
                }
                //沒名額時
                if (TextUtils.isEmpty(buttonText) && realSeats == 0) {
                    if (AppConfig.enableVacancyNotice) {
                        //夥伴模式
                        if (AppConfig.isPartnerMode) {
                            // In partner mode the booked total adds the counts of all the member's
                            // appointments. Example: counts 1 and 2 with a per-member maximum of 3
                            // give 3, so the button shows booked.
                            int bookedNum = 0;
                            if(appointments != null && appointments.size() > 0) {
                                for (int i = 0; i < appointments.size(); i++) {
                                    bookedNum += appointments.get(i).getCount();
                                }
                            }
                            if (appointments != null && appointments.size() > 0 && bookedNum >= AppConfig.maxBookingPerMember) {
                                buttonText = context.getResources().getString(R.string.txt_btn_course_status_booked);
                                bookingButton.setEnabled(false);
                                appointmentMoreText.setVisibility(View.GONE);
                            } else if (!hasFreeSeatNotification) {//沒有通知匡
                                buttonText = context.getResources().getString(R.string.txt_btn_course_status_get_vacancy_notification);
                                bookingButton.setEnabled(true);
                            } else {
                                buttonText = context.getResources().getString(R.string.txt_btn_course_status_cancel_vacancy_notification);
                                bookingButton.setEnabled(true);
                                appointmentMoreText.setVisibility(View.GONE);
                            }
                        } else if (appointments != null && appointments.size() > 0) {//本人有預約
                            buttonText = context.getResources().getString(R.string.txt_btn_course_status_booked);
                            bookingButton.setEnabled(false);
                            appointmentMoreText.setVisibility(View.GONE);
                        } else if (!hasFreeSeatNotification) {//沒有通知匡
                            buttonText = context.getResources().getString(R.string.txt_btn_course_status_get_vacancy_notification);
                            bookingButton.setEnabled(true);
                        } else {
                            buttonText = context.getResources().getString(R.string.txt_btn_course_status_cancel_vacancy_notification);
                            bookingButton.setEnabled(true);
                            appointmentMoreText.setVisibility(View.GONE);
                        }
                    } else {
                        if (appointments != null && appointments.size() > 0) {
                            buttonText = context.getResources().getString(R.string.txt_btn_course_status_booked);
                        } else {
                            buttonText = context.getResources().getString(R.string.txt_btn_course_status_full);
                        }
                        bookingButton.setEnabled(false);
                        appointmentMoreText.setVisibility(View.GONE);
                    }
                }

                //開放預約
                if (TextUtils.isEmpty(buttonText)) {
                    String openTitle = openTitleText.getText().toString();
                    // If the title is not the cant-book text, the label is always the can-book
                    // string, enabled only when canBook is true. If it is the cant-book text, the
                    // label stays empty and the button is disabled.
                    if (TextUtils.isEmpty(openTitle) || !openTitle.equals(context.getResources().getString(R.string.txt_course_opentime_cant_book))) {
                        if (canBook) {
                            buttonText = context.getResources().getString(R.string.txt_btn_course_status_can_book);
                            bookingButton.setEnabled(true);
                        } else {
                            buttonText = context.getResources().getString(R.string.txt_btn_course_status_can_book);
                            bookingButton.setEnabled(false);
                            appointmentMoreText.setVisibility(View.GONE);
                        }
                    } else {
                        bookingButton.setEnabled(false);
                        appointmentMoreText.setVisibility(View.GONE);
                    }
                }



                // Set last, once per bind. The click listener compares this exact text to decide
                // what a tap does.
                bookingButton.setText(buttonText);
            }
        }
    }

    /**
     * 此方法的目的是根據不同的點數設定點的描述
     *
     * @param positon 付款方式的 index
     */
    private void updateDescription(int positon) {

        // Builds the text for the payment group at positon into pointDescription, in one of three
        // forms. A package group uses its first item: remaining count per period and validity. An
        // hour group uses its count in hours and the earliest expiry. Any other group uses its
        // count and its first item's base date. It reads pointUnit, so setPointType must have run
        // for the matching pay way first.
        String mCourseDetailDescription = "";

        if (userPayments.getGroups().get(positon).getType().equals("package")) {

            // A package group with no items returns without changing pointDescription.
            if (userPayments.getGroups().get(positon).getItems().size() <= 0) {
                return;
            }

            // 取點數
            double get_point_title = userPayments.getGroups().get(positon).getItems().get(0).getQuantity();
            // Whole quantities print without decimals: 3.0 gives "3" and 2.5 stays "2.5".
            String get_point_title_Str = get_point_title % 1 == 0 ? String.valueOf((int) get_point_title) : String.valueOf(get_point_title);
            // 點差異描述
            String typeCode = userPayments.getGroups().get(positon).getItems().get(0).getTypeCode();
            // 單位 (日期)
            String packageUnit = getUnitName(userPayments.getGroups().get(positon).getItems().get(0).getUnit());
            // 套票使用期間
            String start_date_key = formatDate(userPayments.getGroups().get(positon).getItems().get(0).getStartDate());
            String end_date_key = formatDate(userPayments.getGroups().get(positon).getItems().get(0).getEndDate());
            // 尚未啟用 || 不限堂數
            String notOnService_unlimitedCount = "";
            boolean turnOn = userPayments.getGroups().get(positon).getItems().get(0).isInactive();
            boolean unlimitedCount = userPayments.getGroups().get(positon).getItems().get(0).isUnlimited();
            // When isInactive is true, the not-yet-active text replaces the count; an unlimited
            // item shows the unlimited text instead of a count.
            if (turnOn) {
                notOnService_unlimitedCount = "尚未啟用";
            } else {
                if (unlimitedCount) {
                    notOnService_unlimitedCount = "不限堂數";
                } else {
                    notOnService_unlimitedCount = "當" + packageUnit + "：剩餘 " + get_point_title_Str + " 堂";
                }
            }
            boolean foreverAble = userPayments.getGroups().get(positon).getItems().get(0).isPermanent();
            // A permanent item gets the permanent text whatever its type code.
            if (foreverAble) {
                mCourseDetailDescription = notOnService_unlimitedCount + "、永久有效";
            } else {
                String finalDateTime2 = formatDate(userPayments.getGroups().get(positon).getItems().get(0).getBaseDate()) + " 到期";
                switch (typeCode) {
                    case "BOOKING": { // 首次預約啟用
                        if (turnOn) {
                            mCourseDetailDescription = notOnService_unlimitedCount + "、首次預約啟用";
                        } else {
                            if (unlimitedCount) {
                                mCourseDetailDescription = notOnService_unlimitedCount + "、" + finalDateTime2;
                            } else {
                                // Unit D shows only the end date after the period text; other
                                // units show start - end.
                                if (userPayments.getGroups().get(positon).getItems().get(0).getUnit().equals("D")) {
                                    mCourseDetailDescription = notOnService_unlimitedCount + "、期間 ";
                                } else {
                                    mCourseDetailDescription = notOnService_unlimitedCount + "、期間 " + start_date_key + " - ";
                                }
                                mCourseDetailDescription += end_date_key;
                            }
                        }
                        break;
                    }
                    case "ATTEND": { // 首次上課日啟用
                        if (turnOn) {
                            mCourseDetailDescription = notOnService_unlimitedCount + "、首次上課日啟用";
                        } else {
                            if (unlimitedCount) {
                                mCourseDetailDescription = notOnService_unlimitedCount + "、" + finalDateTime2;
                            } else {
                                if (userPayments.getGroups().get(positon).getItems().get(0).getUnit().equals("D")) {
                                    mCourseDetailDescription = notOnService_unlimitedCount + "、期間 ";
                                } else {
                                    mCourseDetailDescription = notOnService_unlimitedCount + "、期間 " + start_date_key + " - ";
                                }
                                mCourseDetailDescription += end_date_key;
                            }
                        }
                        break;
                    }
                    case "ADMIN_CUSTOM": // 固定期間 (使用期間)
                    case "IMMEDIATELY": // 即刻啟用
                    case "CUSTOM": // 指定日期啟用
                    case "FOLLOW_PASSCARD": // 隨票卡
                    default: {
                        if (unlimitedCount) {
                            mCourseDetailDescription = notOnService_unlimitedCount + "、" + finalDateTime2;
                        } else {
                            if (userPayments.getGroups().get(positon).getItems().get(0).getUnit().equals("D")) {
                                mCourseDetailDescription = notOnService_unlimitedCount + "、期間 ";
                            } else {
                                mCourseDetailDescription = notOnService_unlimitedCount + "、期間 " + start_date_key + " - ";
                            }
                            mCourseDetailDescription += end_date_key;
                        }
                        break;
                    }
                }
            }
        } else if (userPayments.getGroups().get(positon).getType().equals("hour")
                || userPayments.getGroups().get(positon).getType().equals("couponHour") // 計時-優惠券-時數
                || userPayments.getGroups().get(positon).getType().equals("privateHour") // 計時-私人課-時數
                || userPayments.getGroups().get(positon).getType().equals("privateCouponHour") // 計時-私人課-優惠券-時數
                || userPayments.getGroups().get(positon).getType().equals("bothSupportHour") // 計時-公開課&私人課-時數
                || userPayments.getGroups().get(positon).getType().equals("bothSupportCouponHour") // 計時-公開課&私人課-優惠券-時數
        ) {
            // Example: a count of 90 becomes 1.5 and prints "1.5"; a count of 120 prints "2".
            double get_point_title = (double) getPointCount(positon) / 60;
            String get_point_title_Str = "";
            if (get_point_title % 1 == 0) {
                get_point_title_Str = String.valueOf((int) get_point_title);
            } else {
                get_point_title_Str = String.valueOf(get_point_title);
            }
            String finalDateTime = getExpireDate(positon);
            String typeCode = userPayments.getGroups().get(positon).getItems().get(0).getTypeCode();

            boolean turnOn = userPayments.getGroups().get(positon).getItems().get(0).isInactive();

            String notOnService_unlimitedCount = "";

            if (turnOn) {
                notOnService_unlimitedCount = "尚未啟用";
            } else {
                notOnService_unlimitedCount = "剩餘 " + get_point_title_Str + " " + pointUnit;
            }

            // 取得點卡列表
            List<UserPayments.PaymentGroup.PaymentItem> items = userPayments.getGroups().get(positon).getItems();
            boolean foreverAble = items.get(0).isPermanent();
            // Acts as the default: the switch below overwrites it for the five listed codes, and
            // any other code, such as FOLLOW_PASSCARD, keeps this text.
            mCourseDetailDescription = foreverAble ? (notOnService_unlimitedCount + "、永久有效") : (notOnService_unlimitedCount + "、" + finalDateTime + " 到期");

            if (foreverAble) {
                mCourseDetailDescription = notOnService_unlimitedCount + "、永久有效";
            } else {
                switch (typeCode) {
                    case "BOOKING": { // 首次預約啟用
                        mCourseDetailDescription = turnOn ? (notOnService_unlimitedCount + "、首次預約啟用") : (notOnService_unlimitedCount + "、" + finalDateTime + " 到期");
                        break;
                    }
                    case "ATTEND": { // 首次上課日啟用
                        mCourseDetailDescription = turnOn ? (notOnService_unlimitedCount + "、首次上課日啟用") : (notOnService_unlimitedCount + "、" + finalDateTime + " 到期");
                        break;
                    }
                    case "IMMEDIATELY": { // 即刻啟用
                        mCourseDetailDescription = notOnService_unlimitedCount + "、" + finalDateTime + " 到期";
                        break;
                    }
                    case "CUSTOM": { // 指定日期啟用
                        mCourseDetailDescription = notOnService_unlimitedCount + "、" + finalDateTime + " 到期";
                        break;
                    }
                    case "ADMIN_CUSTOM": { // 固定期間
                        mCourseDetailDescription = notOnService_unlimitedCount + "、" + finalDateTime + " 到期";
                        break;
                    }
                }
            }


        } else {
            // For the remaining group types the raw count is shown with pointUnit. The empty-items
            // check comes after this step, so an empty group still returns without writing
            // anything.
            double get_point_title = (double) userPayments.getGroups().get(positon).getCount();
            String get_point_title_Str = "";
            if (get_point_title % 1 == 0) {
                get_point_title_Str = String.valueOf((int) get_point_title);
            } else {
                get_point_title_Str = String.valueOf(get_point_title);
            }
            if (userPayments.getGroups().get(positon).getItems().size() <= 0) {
                return;
            }
            boolean turnOn = userPayments.getGroups().get(positon).getItems().get(0).isInactive();
            String notOnService_unlimitedCount = "";
            if (turnOn) {
                notOnService_unlimitedCount = "尚未啟用";
            } else {
                notOnService_unlimitedCount = "剩餘 " + get_point_title_Str + " " + pointUnit;
            }
            boolean foreverAble = userPayments.getGroups().get(positon).getItems().get(0).isPermanent();
            if (foreverAble) {
                mCourseDetailDescription = notOnService_unlimitedCount + "、永久有效";
            } else {
                String typeCode = userPayments.getGroups().get(positon).getItems().get(0).getTypeCode();
                // The expiry here comes from the first item's base date, not from the earliest of
                // all items as in the hour branch.
                String finalDateTime = formatDate(userPayments.getGroups().get(positon).getItems().get(0).getBaseDate());
                String finalDateTime2 = finalDateTime + " 到期";
                switch (typeCode) {
                    case "BOOKING": {//首次預約啟用
                        mCourseDetailDescription = turnOn ? (notOnService_unlimitedCount + "、首次預約啟用") : (notOnService_unlimitedCount + "、" + finalDateTime2);
                        break;
                    }
                    case "ATTEND": { // 首次上課日啟用
                        mCourseDetailDescription = turnOn ? (notOnService_unlimitedCount + "、首次上課日啟用") : (notOnService_unlimitedCount + "、" + finalDateTime2);
                        break;
                    }
                    case "CUSTOM": // 指定日期啟用
                    case "ADMIN_CUSTOM": // 固定期間
                    case "IMMEDIATELY": // 即刻啟用
                    default: {
                        mCourseDetailDescription = notOnService_unlimitedCount + "、" + finalDateTime2;
                        break;
                    }
                }
            }

        }
        pointDescription = mCourseDetailDescription;
    }

    /**
     * 此方法的目的是根據不同的點數設定點的類型、單位
     *
     * @param point_Type 點數的類型
     */
    public void setPointType(String point_Type) {
        // Maps a pay-way type string to a numeric code, a label and a unit. An unknown type leaves
        // all three as the previous call set them. Both package types get an empty unit, and
        // sendBookingData hides their cost.
        switch (point_Type) {
            case "point": {
                pointType = 1;
                pointLabel = "點數";
                pointUnit = "點";
                break;
            }
            case "couponPoint": {
                pointType = 5;
                pointLabel = "優惠券-點數";
                pointUnit = "點";
                break;
            }
            case "privatePoint": {
                pointType = 8;
                pointLabel = "私人課-點數";
                pointUnit = "點";
                break;
            }
            case "privateCouponPoint": {
                pointType = 12;
                pointLabel = "私人課-優惠券-點數";
                pointUnit = "點";
                break;
            }
            case "privatePackage": {
                pointType = 11;
                pointLabel = "私人課-套票";
                pointUnit = "";
                break;
            }
            case "count": {
                pointType = 2;
                pointLabel = "堂數";
                pointUnit = "堂";
                break;
            }
            case "couponCount": {
                pointType = 6;
                pointLabel = "優惠券-堂數";
                pointUnit = "堂";
                break;
            }
            case "privateCount": {
                pointType = 9;
                pointLabel = "私人課-堂數";
                pointUnit = "堂";
                break;
            }
            case "privateCouponCount": {
                pointType = 13;
                pointLabel = "私人課-優惠券-堂數";
                pointUnit = "堂";
                break;
            }
            case "hour": {// 計時-時數
                pointType = 3;
                pointLabel = "時數";
                pointUnit = "小時";
                break;
            }
            case "package": {
                pointType = 4;
                pointLabel = "套票";
                pointUnit = "";
                break;
            }
            case "couponHour": { // 計時-優惠券-時數
                pointType = 7;
                pointLabel = "優惠券-時數";
                pointUnit = "小時";
                break;
            }
            case "privateHour": { // 計時-私人課-時數
                pointType = 10;
                pointLabel = "私人課-時數";
                pointUnit = "小時";
                break;
            }
            case "privateCouponHour": { // 計時-私人課-優惠券-時數
                pointType = 14;
                pointLabel = "私人課-優惠券-時數";
                pointUnit = "時";
                break;
            }
            case "bothSupportHour": { // 計時-公開課&私人課-時數
                pointType = 15;
                pointLabel = "公開課&私人課-時數";
                pointUnit = "小時";
                break;
            }
            case "bothSupportCouponHour": { // 計時-公開課&私人課-優惠券-時數
                pointType = 16;
                pointLabel = "公開課&私人課-優惠券-時數";
                pointUnit = "小時";
                break;
            }
            case "onlinePoint": {
                pointType = 0;
                pointLabel = "線上購買";
                pointUnit = "元";
                break;
            }
        }
    }

    /**
     * A null body becomes an empty list, so bindCourseDetail can call size() on it. Example:
     * appointments with counts 1 and 2 store "3".
     */
    private void setAppointments(ArrayList<Appointment> body) {
        appointments = new ArrayList<>();
        if(body != null) {
            appointments = body;
        }
        // The member's own headcount on this schedule, which bindCourseDetail reads as mCourseBookingNum.
        int bookingNum = 0;
        for (int i = 0; i < appointments.size(); i++) {
            bookingNum += appointments.get(i).getCount();
        }
        ResourceUtils.setValue(context, "mCourseBookingNum", String.valueOf(bookingNum), "string");
    }

    /**
     * 執行fragment時一開始進入的地方
     *
     * @param savedInstanceState 儲存的狀態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main looper so callbacks from any thread can post a reload. Message
        // handling uses the same 1000 ms gate as taps, so reloads close together collapse into
        // one.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                long currentTime = System.currentTimeMillis(); // 獲取當前時間
                if (currentTime - lastClickTime > 1000) { // 如果距離上次點擊大於1秒
                    lastClickTime = currentTime; // 更新上次點擊時間

                    switch (msg.what) {
                        case -1: {
                            // A logged-out reload requests only the detail, because the other two
                            // calls need a user id and session.
                            if (TextUtils.isEmpty(AppConfig.sessionId)) {
                                loadCourseDetail();
                            } else {
                                // Logged-in reload order is: free-seat status at once, own
                                // appointments after 500 ms, course detail after 1000 ms.
                                // bindCourseDetail reads hasFreeSeatNotification and appointments,
                                // so those two are requested first. Each of those two responses
                                // binds the loaded detail again when it arrives.
                                loadFreeSeatStatus();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadCourseDetailUserInfo();
                                    }
                                }, 500);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadCourseDetail();
                                    }
                                }, 1000);
                            }
                            break;
                        }
                    }
                }
            }
        };

    }

    /**
     * 建立 fragment_course_info 的畫面並初始化所有元件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_info, container, false);
        AppLog.info("CourseInfoFragment", "[gogogo] -  CourseInfoFragment : onCreateView");

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        // The spinner is stopped right away; the loading indicator from the reload's requests
        // shows progress instead.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Tracker.getInstance().getLogger().track(AnalyticsEvent.AccountDetail_Reload);
                messageHandler.sendEmptyMessage(-1);
                refreshLayout.setRefreshing(false);
            }
        });

        cancelImage = view.findViewById(R.id.img_cancel);
        ViewStyler.tintImage(cancelImage, Color.parseColor(AppConfig.themeColor));
        cancelImage.setOnClickListener(clickListener);

        CollapsingToolbarLayout mCollapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);

        coursePicture = view.findViewById(R.id.imgview_course_picture);
        courseNameText = view.findViewById(R.id.textView_fragment_course_info_name);

        openTitleText = view.findViewById(R.id.textview_fragment_course_info_opentitle);
        openTimeText = view.findViewById(R.id.textview_fragment_course_info_opentime);
        bodyLayout = view.findViewById(R.id.layout_body);

        payIcon = view.findViewById(R.id.img_pay_icon);

        // Holds the payment tags that bindCourseDetail sets.
        payTagAdapter = new TagAdapter(new ArrayList<>(), LayoutDirection.HORIZONTAL_LIN_UP);
        ((RecyclerView) view.findViewById(R.id.recycler_pay_tag_list)).setAdapter(payTagAdapter);

        storeNameText = view.findViewById(R.id.textview_store_name);
        classroomText = view.findViewById(R.id.textview_classroom);
        freeSeatText = view.findViewById(R.id.textview_free_seat);

        // Course tags use a rounded theme-colored background with the layout background color as
        // text, so the minimum-start tag stands out from the payment tags.
        courseTagAdapter = new TagAdapter(new ArrayList<>(), LayoutDirection.HORIZONTAL_LIN_UP) {
            @Override
            public StateListDrawable getItemBackground(Context context) {
                return ButtonStyles.rounded(50,
                        Color.parseColor(AppConfig.themeColor),
                        CourseInfoFragment.this.getContext().getResources().getColor(R.color.color_disable_background));
            }

            @Override
            public ColorStateList getItemTextColor(Context context) {
                return ColorStateList.valueOf(CourseInfoFragment.this.getContext().getResources().getColor(R.color.color_layout_background));
            }
        };
        ((RecyclerView) view.findViewById(R.id.recycler_course_tag_list)).setAdapter(courseTagAdapter);

        // A tap on one of the member's appointments opens BookingPresenter with a request built
        // from that appointment and the shown schedule. Confirming there reloads this page.
        appointmentAdapter = new AppointmentAdapter(new ArrayList<>()) {

            final BookingPresenter presenter = new BookingPresenter();

            @Override
            public void onItemClick(Appointment appointment) {
                BookingRequest request = new BookingRequest(appointment.getCourseId());
                request.setSource("GroupCourse");
                // The duration is the first slot's duration text converted to minutes, or 0 when
                // the schedule has no slots.
                request.setDuration(String.valueOf(appointment.getSchedule().getSlots() != null
                        ? TimeUtils.toMinutes(appointment.getSchedule().getSlots().get(0).getDurationText())
                        : 0));
                request.setCourseName(courseDetail.getName());
                // scheduleDateText also holds the weekday name, which is passed along with the
                // date after dashes become slashes.
                request.setDate(scheduleDateText.getText().toString().replace("-", "/"));
                request.setTime(scheduleTimeText.getText().toString());
                request.setCourseCode(courseDetail.getCourseCode());
                request.setBookingType(1);

                int count = appointment.getCount();

                request.setCount(count);

                List<BookingItem> items = new ArrayList<>();
                int talkStatusLabel = count;

                if ((appointment.getAttendees() != null) && (appointment.getAttendees().size() > 0)) {
                    int attendeesListCount = appointment.getAttendees().size();
                    // One booking item per seat: first count minus attendees blank member seats,
                    // then one named item per attendee. Example: count 3 with 1 attendee gives 2
                    // blank items and 1 named item. With more attendees than count, the blank loop
                    // runs zero times.
                    int talkStatusNull = talkStatusLabel - attendeesListCount;

                    request.setHasPartners(true);

                    for (int i = 0; i < talkStatusNull; i++) {
                        BookingItem item = new BookingItem();
                        item.setName(null);
                        item.setMemberId(AppConfig.memberId);
                        item.setUserId(null);
                        item.setPartnerId(null);
                        item.setCourseId(appointment.getCourseId());
                        item.setBookingTime(TimeUtils.currentDateTimeString());
                        items.add(item);
                    }

                    for (int i = 0; i < attendeesListCount; i++) {
                        BookingItem item = new BookingItem();
                        item.setName(appointment.getAttendees().get(i).getName());
                        item.setMemberId(AppConfig.memberId);
                        item.setUserId(appointment.getAttendees().get(i).getUserId());
                        item.setPartnerId(appointment.getAttendees().get(i).getPartnerId());
                        item.setCourseId(appointment.getCourseId());
                        item.setBookingTime(TimeUtils.currentDateTimeString());
                        items.add(item);
                    }
                } else {

                    request.setHasPartners(false);

                    // Without attendees, every seat in the count becomes a blank member item.
                    for (int i = 0; i < talkStatusLabel; i++) {
                        BookingItem item = new BookingItem();
                        item.setName(null);
                        item.setMemberId(AppConfig.memberId);
                        item.setUserId(null);
                        item.setPartnerId(null);
                        item.setCourseId(appointment.getCourseId());
                        item.setBookingTime(TimeUtils.currentDateTimeString());
                        items.add(item);
                    }
                }
                request.setItems(items);
                request.setRemark(appointment.getRemark());
                presenter.setRequest(request);
                presenter.setCallback(new BookingCallback() {
                    @Override
                    public void onConfirm() {
                        messageHandler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                presenter.show(getFragmentManager(), "ListAdapter_CourseAppointment");
            }
        };
        appointmentList = view.findViewById(R.id.recyclerView_appointment);
        appointmentList.setAdapter(appointmentAdapter);

        appointmentArea = view.findViewById(R.id.appointment_area);

        appointmentTitleLayout = view.findViewById(R.id.appointment_title);
        appointmentTitleText = view.findViewById(R.id.txt_appointment_title);
        appointmentMoreText = view.findViewById(R.id.appointment_more);
        appointmentImage = view.findViewById(R.id.img_appointment);
        appointmentBackground = view.findViewById(R.id.img_appointment_bg);
        memoText = view.findViewById(R.id.textview_course_info_memo);

        teacherNameText = view.findViewById(R.id.textview_teacher_name);
        ViewStyler.setDrawableTint(teacherNameText, Color.parseColor(AppConfig.themeColor));
        teacherNameText.setTextColor(Color.parseColor(AppConfig.themeColor));
        teacherNameText.setOnClickListener(clickListener);
        scheduleDateText = view.findViewById(R.id.textview_schedule_date);
        scheduleTimeText = view.findViewById(R.id.textview_schedule_time);

        bookingButton = view.findViewById(R.id.btn_booking);
        bookingButton.setOnClickListener(clickListener);
        // The text color has one disabled state and four states with the same content color, so
        // only disabled looks different.
        bookingButton.setTextColor(ButtonStyles.createStates(
                getContext().getResources().getColor(R.color.color_button_disable),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content)
        ));
        // The booking button gets a square theme-colored background with a disabled color for when
        // bindCourseDetail turns it off.
        ViewStyler.setBackground(bookingButton, ButtonStyles.rounded(0,
                Color.parseColor(AppConfig.themeColor),
                getContext().getResources().getColor(R.color.color_disable_background)));

        // The static appointments list and the detail are reset here so bindCourseDetail never
        // reads null or a list or detail left from another schedule. The logged-in start-up uses
        // the same order as a -1 reload, but the detail call comes after 800 ms instead of 1000 ms.
        appointments = new ArrayList<>();
        courseDetail = null;
        // The first load needs no 1000 ms gate, because it calls the loaders directly rather than
        // posting to messageHandler.
        if (TextUtils.isEmpty(AppConfig.sessionId)) {
            loadCourseDetail();
        } else {
            loadFreeSeatStatus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCourseDetailUserInfo();
                }
            }, 500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCourseDetail();
                }
            }, 800);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.info("CourseInfoFragment", "[gogogo] -  CourseInfoFragment : onStart");

    }

    /**
     * 註冊觀察者，需要時關閉此頁
     */
    @Override
    public void onResume() {
        super.onResume();
        // The observer is added here and removed in onPause, so a code-500 event reloads the page
        // only while it is visible and resumed.
        BookingNotifier.getInstance().addObserver(dataObserver);
        AppLog.info("CourseInfoFragment", "[1.5] -  CourseInfoFragment : onResume");
        CourseAllFragment.setControlsEnabled(true);

        // When closeCourseInfo is set, the page closes itself after 1000 ms: the flag is cleared
        // first, then back is pressed, then ACTION_CLOSE_COURSE_INFO is broadcast.
        if (AppConfig.closeCourseInfo) {
            AppLog.info("CourseInfoFragment", "[1.5] -  CourseInfoFragment : close");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppConfig.closeCourseInfo = false;
                    getActivity().onBackPressed();
                    Intent i = new Intent(IntentActions.ACTION_CLOSE_COURSE_INFO);
                    getActivity().sendBroadcast(i);
                }
            }, 1000);

        }


    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.info("CourseInfoFragment", "[gogogo] -  CourseInfoFragment : onStop");
        // Paired with the setControlsEnabled(true) call in onResume.
        CourseAllFragment.setControlsEnabled(false);
    }

    /**
     * 取消註冊觀察者
     */
    @Override
    public void onPause() {
        super.onPause();
        BookingNotifier.getInstance().deleteObserver(dataObserver);
        AppLog.info("CourseInfoFragment", "[gogo] -  CourseInfoFragment : onPause");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here because bindCourseDetail, the toasts and the stored values all use this field
        // rather than getContext.
        this.context = context;
        Bundle bundle = getArguments();
        if (bundle != null) {
            scheduleId = bundle.getString("SCHEDULE_ID", "");
        }
    }

    /**
     * 取消空位通知
     *
     * @param button 觸發的按鈕
     */
    public void cancelFreeSeatNotification(View button) {

        // Offline: the button is re-enabled and nothing is sent. The same network check in
        // setFreeSeatNotification passes a different second argument.
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            button.setEnabled(true);
            return;
        }
        button.setEnabled(false);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoading();
        }

        ApiClient.init();
        API_command service = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CourseInfoFragment", "CancelFreeSeatNotificationAPI");
        Call<CancelNotificationResponse> call = service.cancelFreeSeatNotification(AppConfig.accessToken, scheduleId);
        call.enqueue(new retrofit2.Callback<CancelNotificationResponse>() {
            @Override
            public void onResponse(Call<CancelNotificationResponse> call, Response<CancelNotificationResponse> response) {
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String errorResponse = "";
                        try {
                            errorResponse = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "CancelFreeSeatNotificationAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        AppLog.info("CourseInfoFragment", errorResponse);
                    } else {
                        if (response.errorBody() == null) {
                            String body = "";
                            if (response.body() != null) {
                                try {
                                    Gson gson = new Gson();
                                    body = gson.toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("CourseInfoFragment", "Response", "CancelFreeSeatNotificationAPI", response.raw().request().url().toString(), String.valueOf(response.code()), body);
                            // On success, the server's message title is shown, the course list
                            // fragment is told to refresh, and this page reloads 500 ms later.
                            Toast.makeText(getContext(), response.body().getMessage().getTitle(), Toast.LENGTH_SHORT).show();
                            CourseAllFragment.refreshHandler.sendEmptyMessage(-1);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The tap that cancelled is no second tap: the page reloads.
                                    lastClickTime = 0;
                                    messageHandler.sendEmptyMessage(-1);
                                }
                            }, 500);
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        String errorResponse = "";
                        if (response.errorBody() != null) {
                            try {
                                errorResponse = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "CancelFreeSeatNotificationAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            new ErrorDialog2(getContext(), dialogCallback, true, response.isSuccessful(), errorResponse, 0);
                        }else{
                            // For errors other than 400, 401 and 403, the notification calls pass
                            // 1 as the last ErrorDialog2 argument where the loaders pass 0.
                            // Timeouts in onFailure pass 2.
                            new ErrorDialog2(getContext(), dialogCallback, false, false, null, 1);
                        }
                    }
                }

                // Re-enabled after every response branch, so the button works again whether the
                // cancel succeeded or not.
                if (button != null) {
                    button.setEnabled(true);
                }

                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<CancelNotificationResponse> call, Throwable throwable) {
                ApiClient.logResponse("CourseInfoFragment", "Response", "CancelFreeSeatNotificationAPI", "", "", throwable.getMessage());
                AppLog.info("CourseInfoFragment", "onFailure " + throwable.getMessage());
                if (throwable instanceof SocketTimeoutException) {
                    new ErrorDialog2(getContext(), dialogCallback, false, false, null, 2);
                }else{
                    new ErrorDialog2(getContext(), dialogCallback, false, false, null, 1);
                }

                if (button != null) {
                    button.setEnabled(true);
                }

                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });
    }

    /**
     * 設定取得空位通知
     *
     * @param button 觸發的按鈕
     */
    public void setFreeSeatNotification(View button) {

        // The button may be null; each use of it is guarded, and an offline check returns before
        // anything is sent.
        if (!NetworkUtil.isConnected(getContext(), 1)) {
            if (button != null) {
                button.setEnabled(true);
            }
            return;
        }

        if (button != null) {
            button.setEnabled(false);
        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoading();
        }

        ApiClient.init();
        API_command service = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CourseInfoFragment", "SetFreeSeatNotificationAPI");
        Call<SetNotificationResponse> call = service.SetFreeSeatNotification(AppConfig.accessToken, scheduleId);
        call.enqueue(new retrofit2.Callback<SetNotificationResponse>() {
            @Override
            public void onResponse(Call<SetNotificationResponse> call, Response<SetNotificationResponse> response) {
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String errorResponse = "";
                        try {
                            errorResponse = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "SetFreeSeatNotificationAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        AppLog.info("CourseInfoFragment", errorResponse);
                    } else {
                        if (response.errorBody() == null) {
                            String body = "";
                            if (response.body() != null) {
                                try {
                                    Gson gson = new Gson();
                                    body = gson.toJson(response.body());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ApiClient.logResponse("CourseInfoFragment", "Response", "SetFreeSeatNotificationAPI", response.raw().request().url().toString(), String.valueOf(response.code()), body);
                            Toast.makeText(getContext(), response.body().getMessage().getTitle(), Toast.LENGTH_SHORT).show();
                            // Unlike the cancel path, lastClickTime is not reset, so this reload
                            // is dropped if it arrives within 1000 ms of the last accepted tap or
                            // reload.
                            messageHandler.sendEmptyMessage(-1);
                        }
                    }
                } else {
                    if (!response.isSuccessful()) {
                        String errorResponse = "";
                        if (response.errorBody() != null) {
                            try {
                                errorResponse = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseInfoFragment", "Response", "SetFreeSeatNotificationAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorResponse);
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            new ErrorDialog2(getContext(), dialogCallback, true, response.isSuccessful(), errorResponse, 0);
                        }else {
                            new ErrorDialog2(getContext(), dialogCallback, false, false, null, 1);
                        }
                    }
                }

                // Re-enabled after every response branch. A successful reload then sets the final
                // state through bindCourseDetail.
                if (button != null) {
                    button.setEnabled(true);
                }

                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<SetNotificationResponse> call, Throwable throwable) {
                ApiClient.logResponse("CourseInfoFragment", "Response", "SetFreeSeatNotificationAPI", "", "", throwable.getMessage());
                AppLog.info("CourseInfoFragment", "onFailure " + throwable.getMessage());
                if (throwable instanceof SocketTimeoutException) {
                    new ErrorDialog2(getContext(), dialogCallback, false, false, null, 2);
                }else{
                    new ErrorDialog2(getContext(), dialogCallback, false, false, null, 1);
                }

                if (button != null) {
                    button.setEnabled(true);
                }

                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });
    }
}
