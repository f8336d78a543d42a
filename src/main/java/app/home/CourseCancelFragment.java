/*
 * Shows one booking order, fetched by the id passed in the fragment arguments, and offers cancel,
 * sign-in, entry, purchase-detail, link and add-to-calendar actions for it. loadBookingOrder calls
 * the booking-order API through Retrofit, caches the JSON in preferences under "bookingOrderInfo"
 * plus the id, and on any failed response falls back to that cache; either way showBookingOrder
 * fills the views and stores the order in bookingOrderInfo. The shared clickListener and the
 * dialog helpers then read bookingOrderInfo, so every action depends on a load having completed.
 * While the fragment is resumed, an observer on BookingNotifier reloads the order when a status
 * event with code 500 arrives. Term-course lesson ids and dates are kept in two static,
 * index-paired lists that drive the expandable date rows.
 */
package app.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.data.response.course.BookingOrderInfoResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import analytics.AnalyticsEvent;
import analytics.Tracker;
import api.ApiClient;
import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.CalendarEventHelper;
import app.util.Callback2;
import app.util.DateUtils;
import app.util.ErrorDialog;
import app.util.ErrorDialog2;
import app.util.NetworkUtil;
import app.util.PrefsUtil;
import app.util.ResourceUtils;
import app.util.TimeUtils;
import app.util.ViewStyler;
import base.BaseFragment;
import booking.BookingCallback;
import booking.BookingPresenter;
import booking.BookingRequest;
import booking.TermCancelDialog;
import booking.TermCancelRequest;
import common.BaseDialogFragment;
import config.AppConfig;
import config.CourseStatusEvent;
import dialog.CalendarExistDialog;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;
import booking.CourseBookingManager;
import manager.RequestCallback;
import observer.BookingNotifier;
import observer.DataObserver;
import action.ActionData;
import purchase.PurchaseDetailDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sign.SignDialog;
import sign.SignDialogListener;
import sign.SignRequest;

/**
 * Views are found and styled once in onCreateView, which then starts the load; showBookingOrder
 * may run many times (observer reloads), so every view it touches is set on each call rather than
 * assumed fresh.
 */
public class CourseCancelFragment extends BaseFragment {

    /**
     * Read from the "BOOKING_ORDER_ID" argument in onAttach, defaulting to "" when the key is
     * absent; it stays null if no arguments bundle was set. It is the API parameter, the suffix of
     * the preferences cache key and the id in every cancel and sign request.
     */
    private String bookingOrderId;
    /**
     * Set in onAttach and used for string lookups and ResourceUtils calls, so those need onAttach
     * to have run first.
     */
    private Context context;
    /**
     * The last non-null order passed to showBookingOrder; it stays null until then, and the click
     * handlers dereference it directly.
     */
    private BookingOrderInfoResponse bookingOrderInfo;
    /**
     * Static, so shared by every instance of this fragment; termCourseIds.get(i) and
     * termCourseNames.get(i) describe the same lesson and must stay the same length. initLists
     * replaces both lists and clearTermItems empties them.
     */
    private static List<Integer> termCourseIds;
    private static List<String> termCourseNames;
    /**
     * Number of lessons in the term course's lesson list; set only on the non-makeup term path and
     * used to cap the initial date rows at three.
     */
    private int makeupCount;
    /**
     * Built once in initLayoutParams and shared by every row addTermItemView creates; the two
     * weighted params split a row's width 2:8 between the id badge and the date.
     */
    private LinearLayout.LayoutParams weightTwoParams, weightEightParams, matchParams;

    final CalendarExistDialog confirmDialog = new CalendarExistDialog();
    // UIs
    private SimpleDraweeView courseImageView;
    private TextView courseNameView;
    private TextView courseNoticeView;
    private TextView purchaseTimeView;
    private TextView orderNumberView;
    private TextView teacherNameView;
    private TextView dateView, timeView, typeView, typeDetailView;
    private TextView storeView, locationView, leaveView, bookingTitleView,
            bookingPayUserView, personView, purchaseDetailTagView, ticketView, checkStatusView, conflictTagView, descriptionView, trainRecordTitleView, trainRecordDescriptionView;
    private TextView bufferTimeView;
    private LinearLayout  dateDetailLayout;
    private Button linkButton, scannerQrcodeButton ,scannerEntryButton ,bookingCancelButton;

    private View dividerLineOne, dividerLineTwo, dividerLineThree;

    private ImageView checkinButton, checkinIconView, entryButton, entryIconView;
    private ConstraintLayout coursePassLayout;
    private TextView checkinContentView, entryContentView;

    /**
     * One flag serves both the type-detail text toggle and the date-rows toggle, so a tap on
     * either flips the state the other reads next. Starting at true means the first tap expands.
     */
    private boolean expanded = true;
    /**
     * Copied from the term course's subscription flag; selects between rendering lesson dates as
     * rows (subscribed) or as one joined line in the type-detail text.
     */
    private boolean isSubscribed = false;

    /**
     * Static and recreated in each onCreate on the main looper, so messages posted to it from any
     * thread are handled on the UI thread.
     */
    public static Handler mainHandler;
    /**
     * Added in onResume and removed in onPause, so reloads only happen while the fragment is
     * visible.
     */
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void update(Observable o, Object dataO) {
            super.update(o, dataO);
            // The cast assumes every notification payload is a CourseStatusEvent; any other
            // payload type throws ClassCastException here.
            CourseStatusEvent event = (CourseStatusEvent) dataO;
            Log.i("CourseCancelFragment", "mData---->>" + event.getCode());
            // Only code 500 triggers a reload; other codes are logged and ignored.
            if (event.getCode() == 500)
                loadBookingOrder();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message what 100 shows msg.obj as a short toast; any other what value is
                    // ignored, and a null obj would throw on toString.
                    case 100:
                        Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Observer registration here is paired with its removal in onPause, so the notifier never keeps
     * this observer once onPause has run.
     */
    @Override
    public void onResume() {
        super.onResume();
        BookingNotifier.getInstance().addObserver(dataObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        BookingNotifier.getInstance().deleteObserver(dataObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays empty on the success path, which returns before the log call; only the
        // null-context and non-MainActivity cases reach AppLog.error.
        String errorDescription = "";
        this.context = context;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing key yields "", not null, which then flows into the API call and the cache
            // key unchanged.
            bookingOrderId = bundle.getString("BOOKING_ORDER_ID", "");
        }
        if (context != null) {
            if (!(context instanceof MainActivity)) {
                errorDescription = "context not MainActivity";
            }else {
                final MainActivity activity = (MainActivity) context;
                // Wires the activity's no-network icon to retry the connection; any exception from
                // reloadNetwork is printed and swallowed so the tap never crashes the fragment.
                activity.noNetworkCancelIcon.setOnClickListener(v -> {
                    try {
                        activity.reloadNetwork();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // Returning here skips the error log at the end, which is reached only for the two
                // failing cases.
                return;
            }
        } else {
            errorDescription ="context null";
        }
        AppLog.error("CourseCancelFragment", errorDescription);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment machinery adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.fragment_course_cancel, container, false);
        ImageView cancelView = v.findViewById(R.id.img_cancel);
        cancelView.setOnClickListener(clickListener);
        // Color.parseColor throws IllegalArgumentException on a malformed theme string, so
        // AppConfig.themeColor must hold a valid color for this view to build.
        ViewStyler.tintImage(cancelView, Color.parseColor(AppConfig.themeColor));
        courseImageView =  v.findViewById(R.id.course_img);
        courseNameView =  v.findViewById(R.id.course_name);
        courseNoticeView =  v.findViewById(R.id.course_notice);
        purchaseTimeView =  v.findViewById(R.id.course_purchase_time);
        orderNumberView =  v.findViewById(R.id.course_order_number);
        teacherNameView =  v.findViewById(R.id.course_teacher_name);
        dateView =  v.findViewById(R.id.course_date);
        bufferTimeView = v.findViewById(R.id.course_buffer_time);
        timeView =  v.findViewById(R.id.course_time);
        // Tapping the time text starts the add-to-calendar flow in clickListener.
        timeView.setOnClickListener(clickListener);
        // The first color (the disable-tint resource) applies to the disabled state and the theme
        // color fills the remaining four states, so the icon greys out while the calendar flow
        // disables this view.
        ViewStyler.tintDrawables(timeView, ButtonStyles.createStates(getContext().getResources().getColor(R.color.color_icon_disable_tint), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
        typeView =  v.findViewById(R.id.course_type);
        typeDetailView =  v.findViewById(R.id.course_type_detail);
        // Tapping the type detail toggles between 4 lines and unlimited lines.
        typeDetailView.setOnClickListener(clickListener);
        dateDetailLayout =  v.findViewById(R.id.course_date_detail);
        // Tapping the date area rebuilds the lesson rows, expanded or capped at three.
        dateDetailLayout.setOnClickListener(clickListener);
        storeView = v.findViewById(R.id.item_course_store);
        locationView =  v.findViewById(R.id.course_location);
        leaveView =  v.findViewById(R.id.course_leave);
        dividerLineOne =  v.findViewById(R.id.divider_line_one);
        bookingTitleView =  v.findViewById(R.id.course_booking_title);
        bookingPayUserView =  v.findViewById(R.id.course_booking_payuser);
        personView =  v.findViewById(R.id.course_person);
        purchaseDetailTagView =  v.findViewById(R.id.course_purchase_detail_tag);
        purchaseDetailTagView.setOnClickListener(clickListener);
        ViewStyler.setBackground(purchaseDetailTagView,ButtonStyles.strokeDrawable(10, 2, Color.parseColor(AppConfig.themeColor), getContext().getResources().getColor(R.color.color_disable_background)));
        ticketView =  v.findViewById(R.id.course_ticket);
        checkStatusView =  v.findViewById(R.id.course_check_status);
        conflictTagView =  v.findViewById(R.id.course_conflict_tag);
        linkButton = v.findViewById(R.id.btn_link);
        linkButton.setOnClickListener(clickListener);
        linkButton.setTextColor(Color.parseColor(AppConfig.themeColor));
        ViewStyler.setBackground(linkButton,ButtonStyles.strokeDrawable(10, 2, Color.parseColor(AppConfig.themeColor), getContext().getResources().getColor(R.color.color_disable_background)));
        dividerLineTwo =  v.findViewById(R.id.divider_line_two);
        descriptionView =  v.findViewById(R.id.course_description);
        dividerLineThree =  v.findViewById(R.id.divider_line_three);
        trainRecordTitleView = v.findViewById(R.id.course_trainRecord_title);
        trainRecordDescriptionView = v.findViewById(R.id.course_trainRecord_description);
        // 報到
        scannerQrcodeButton = v.findViewById(R.id.btn_scanner_qrcode);
        scannerQrcodeButton.setOnClickListener(clickListener);
        scannerQrcodeButton.setTextColor(Color.parseColor(AppConfig.themeColor));
        ViewStyler.setBackground(scannerQrcodeButton,ButtonStyles.strokeDrawable(10, 2, Color.parseColor(AppConfig.themeColor), getContext().getResources().getColor(R.color.color_disable_background)));
         // 取消訂位
        bookingCancelButton = v.findViewById(R.id.btn_booking_cancel);
        bookingCancelButton.setOnClickListener(clickListener);
        // Text colors per state: the first argument is the disabled color, used while the cancel
        // button is disabled during a dialog or by the server's cancel-button flag.
        bookingCancelButton.setTextColor(ButtonStyles.createStates(getContext().getResources().getColor(R.color.color_button_disable), getContext().getResources().getColor(R.color.color_button_content),  getContext().getResources().getColor(R.color.color_button_content),  getContext().getResources().getColor(R.color.color_button_content), getContext().getResources().getColor(R.color.color_button_content)));
        ViewStyler.setBackground(bookingCancelButton,ButtonStyles.rounded(10, Color.parseColor(AppConfig.themeColor),  getContext().getResources().getColor(R.color.color_disable_background)));

        // 入場
            // 課程入場
        coursePassLayout = v.findViewById(R.id.csCoursePass);
        // Parsed once here and reused for the check-in and entry controls below.
        int themeColor = Color.parseColor(AppConfig.themeColor);
        checkinButton = v.findViewById(R.id.btn_course_checkin);
        checkinButton.setOnClickListener(clickListener);
        ViewStyler.setBackgroundTint(checkinButton, themeColor);
        checkinIconView = v.findViewById(R.id.btn_course_checkin_icon);
        checkinContentView = v.findViewById(R.id.btn_course_checkin_content);
        entryButton = v.findViewById(R.id.btn_course_entry);
        entryButton.setOnClickListener(clickListener);
        ViewStyler.setBackgroundTint(entryButton, themeColor);
        entryIconView = v.findViewById(R.id.btn_course_entry_icon);
        ViewStyler.setBackgroundTint(entryIconView, themeColor);
        entryContentView = v.findViewById(R.id.btn_course_entry_content);
        entryContentView.setTextColor(themeColor);
            // 掃碼入場
        scannerEntryButton = v.findViewById(R.id.btn_scanner_qrcode_entry);
        scannerEntryButton.setOnClickListener(clickListener);
        scannerEntryButton.setTextColor(Color.parseColor(AppConfig.themeColor));
        ViewStyler.setBackground(scannerEntryButton,ButtonStyles.strokeDrawable(10, 2, Color.parseColor(AppConfig.themeColor), getContext().getResources().getColor(R.color.color_disable_background)));
        // Both calls must come before showBookingOrder can run, because it fills the static lists
        // and addTermItemView uses the layout params; initLists also drops any lesson entries
        // another instance left in the shared lists.
        initLists();
        initLayoutParams();
        loadBookingOrder();
        return v;
    }

    private void loadBookingOrder() {
        // With no connection this returns before showing the loading indicator and without reading
        // the cache, so the views keep their layout defaults.
        if (!NetworkUtil.isConnected(getContext(), 0)){
            return;
        }if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoading();
        }
        // ApiClient.retrofit is only read after init, which the next line depends on.
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CourseCancelFragment", "BookingOrderInfoAPI");
        // The order is looked up by the configured brand id and this fragment's booking order id.
        Call<BookingOrderInfoResponse> call = api_command.BookingOrderInfo(AppConfig.brandId, bookingOrderId);
        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // updated directly inside them.
        call.enqueue(new Callback<BookingOrderInfoResponse>() {
            @Override
            public void onResponse(Call<BookingOrderInfoResponse> call, Response<BookingOrderInfoResponse> response) {
                // A successful status with no error body is the path that caches and shows the
                // order; when an error body is present it is only logged and the views are left as
                // they are.
                if (response.isSuccessful()) {
                    String errorMessage = "";
                    if (response.errorBody() != null) {
                        try {
                            errorMessage = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("CourseCancelFragment", "Response", "BookingOrderInfoAPI", response.raw().request().url().toString(),  String.valueOf(response.code()), errorMessage);
                        AppLog.debug("CourseCancelFragment", errorMessage);
                    }else if (response.errorBody() == null) {
                        if (response.body() != null) {
                            try {
                                Gson gson = new Gson();
                                // The body is re-serialized only to log it; a serialization
                                // failure is printed and logging goes ahead with an empty message.
                                errorMessage = gson.toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseCancelFragment", "Response", "BookingOrderInfoAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorMessage);
                        // This write is what both failure paths read back; the cached copy is the
                        // last successful body for this order id.
                        PrefsUtil.putString(getContext(), "bookingOrderInfo" + bookingOrderId, new Gson().toJson(response.body()));
                        AppLog.debug("CourseCancelFragment", String.valueOf(response.body()));
                        showBookingOrder(response.body());
                    }
                } else {

                    String errorMessage = "";
                    if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                errorMessage = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("CourseCancelFragment", "Response", "BookingOrderInfoAPI", response.raw().request().url().toString(), String.valueOf(response.code()), errorMessage);
                        // For 400, 401 and 403 the error dialog gets the server's error text;
                        // other codes get a generic dialog. isSuccessful() is false at this point,
                        // so false is what the dialog receives.
                        if(response.code() == 400 || response.code() == 401 || response.code() == 403){
                            new ErrorDialog2(getContext(), dialogCallback, true, response.isSuccessful(), errorMessage,0);
                        }else {
                            new ErrorDialog2(getContext(), dialogCallback, false, false, null,0);
                        }
                        Gson gson = new Gson();
                        // Falls back to the cached order; if the cache parses to null,
                        // showBookingOrder does nothing and the views keep their current content.
                        BookingOrderInfoResponse body = gson.fromJson(PrefsUtil.getString(getContext(), "bookingOrderInfo" + bookingOrderId), new TypeToken<BookingOrderInfoResponse>() {
                        }.getType());
                        showBookingOrder(body);
                    }
                }
                // Runs after both branches so the loading indicator opened before the call is
                // always closed on a response.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<BookingOrderInfoResponse> call, Throwable t) {
                // A failure has no response, so the URL and code are logged as empty strings and
                // only the throwable's message is kept.
                ApiClient.logResponse("CourseCancelFragment", "Response", "BookingOrderInfoAPI","", "", t.getMessage());
                new ErrorDialog2(getContext(), dialogCallback, false, false, null,0);
                AppLog.debug("CourseCancelFragment", "onFailure " + t.getMessage());
                Gson gson = new Gson();
                BookingOrderInfoResponse body = gson.fromJson(PrefsUtil.getString(getContext(), "bookingOrderInfo" + bookingOrderId), new TypeToken<BookingOrderInfoResponse>() {
                }.getType());
                // Same cache fallback as a non-2xx response, so an offline-after-load view still
                // shows the last known order.
                showBookingOrder(body);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }
        });
    }

    /**
     * Null input leaves every view and bookingOrderInfo untouched. Otherwise bookingOrderInfo is
     * replaced first, so handlers read the newest data, and the image, date/time pair,
     * person/ticket pair, status and cancel button must all be non-null, since they are
     * dereferenced without checks.
     */
    private void showBookingOrder(BookingOrderInfoResponse bookingOrderInfoResponse) {
        if (bookingOrderInfoResponse != null) {
            bookingOrderInfo = bookingOrderInfoResponse;
            courseImageView.setImageURI(bookingOrderInfoResponse.getImage().getUrl());
            courseNameView.setText(bookingOrderInfoResponse.getCourseName());
            courseNoticeView.setText(bookingOrderInfoResponse.getCourseNotice());
            purchaseTimeView.setText(bookingOrderInfoResponse.getPurchaseTime());
            // Only made visible here and never hidden, so once a reload shows a number the row
            // stays visible.
            if (bookingOrderInfoResponse.getOrderNumber() !=  null){
                orderNumberView.setVisibility(View.VISIBLE);
                orderNumberView.setText(getString(R.string.fragment_course_cancel_order_number, bookingOrderInfoResponse.getOrderNumber()));
            }
            teacherNameView.setText(bookingOrderInfoResponse.getTeacherName());
            dateView.setText(bookingOrderInfoResponse.getCourseDateTime().getLeft());
            timeView.setText(bookingOrderInfoResponse.getCourseDateTime().getRight());

            // The first member's id is stored under "userid_for_checkin" for later check-in; an
            // empty id leaves any earlier stored value in place.
            if (bookingOrderInfoResponse.getMembers().size() > 0) {
                String memberIdFromBookingItem = bookingOrderInfoResponse.getMembers().get(0).getMemberId(); // 取得 memberId

                if (!TextUtils.isEmpty(memberIdFromBookingItem)) {
                    ResourceUtils.setValue(getContext(), "userid_for_checkin", memberIdFromBookingItem, "string"); // 儲存
                }
            }

            // A course type outside these three leaves typeView's text unchanged.
            switch (bookingOrderInfoResponse.getCourseType()) {
                case "TermCourse":
                    typeView.setText(context.getString(R.string.course_filter_term));
                    break;
                case "PrivateCourse":
                    typeView.setText(context.getString(R.string.course_filter_private));
                    break;
                case "GroupCourse":
                    typeView.setText(context.getString(R.string.course_filter_group));
                    break;
            }

            // 課程 type
            typeView.setVisibility(AppConfig.showCourseType ? View.VISIBLE : View.GONE);

            storeView.setText(bookingOrderInfoResponse.getStoreName());
            storeView.setVisibility(AppConfig.showStore ? View.VISIBLE : View.GONE);

            locationView.setText(bookingOrderInfoResponse.getLocation());
            bookingTitleView.setText(bookingOrderInfoResponse.getBookingTitle());
            bookingPayUserView.setText(bookingOrderInfoResponse.getPayUser());
            purchaseDetailTagView.setTextColor(Color.parseColor(AppConfig.themeColor));
            personView.setText(bookingOrderInfoResponse.getPersonTicket().getLeft());
            String ticketStr = bookingOrderInfoResponse.getPersonTicket().getRight();


            // 這些狀態只顯示票券資訊的最後一段
            if (!TextUtils.isEmpty(ticketStr)) {
                if (bookingOrderInfoResponse.getStatus().equals("4") || bookingOrderInfoResponse.getStatus().equals("11") || bookingOrderInfoResponse.getStatus().equals("18")) {
                    String[] split = ticketStr.split(" ");
                    ticketStr = split[split.length - 1];
                }
            }
            ticketView.setText(ticketStr);

            checkStatusView.setText(bookingOrderInfoResponse.getCheckStatus());
            // The server color is applied only when non-empty; otherwise the text keeps whatever
            // color it last had, including one from an earlier load.
            if (bookingOrderInfoResponse.getCheckStatusColor() != null && bookingOrderInfoResponse.getCheckStatusColor().length() > 0) {
                checkStatusView.setTextColor(Color.parseColor(bookingOrderInfoResponse.getCheckStatusColor()));
            }

            // This server tag can be overwritten further down when the deduct status is -2.
            conflictTagView.setVisibility(TextUtils.isEmpty(bookingOrderInfoResponse.getConflictTag()) ? View.GONE : View.VISIBLE);
            conflictTagView.setText(bookingOrderInfoResponse.getConflictTag());

            // The description rule also sets trainRecordDescriptionView, but the train-record rule
            // below sets it again, so that later rule decides its visibility.
            dividerLineTwo.setVisibility(TextUtils.isEmpty(bookingOrderInfoResponse.getDescription()) ? View.GONE : View.VISIBLE);
            trainRecordDescriptionView.setVisibility(TextUtils.isEmpty(bookingOrderInfoResponse.getDescription()) ? View.GONE : View.VISIBLE);
            // From API 24 the flag form is available and puts list items on separate lines with
            // compact spacing; older versions use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                descriptionView.setText(Html.fromHtml(bookingOrderInfoResponse.getDescription(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_MODE_COMPACT));
            else
                descriptionView.setText(Html.fromHtml(bookingOrderInfoResponse.getDescription()));
            // Needed for links inside the HTML description to respond to taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            // The divider, title and body of the training record all use the same test: a
            // non-empty record on a PrivateCourse.
            dividerLineThree.setVisibility(!TextUtils.isEmpty(bookingOrderInfoResponse.getTrainRecord()) && bookingOrderInfoResponse.getCourseType().equals("PrivateCourse") ? View.VISIBLE : View.GONE);

            // 私人訓練紀錄 view 顯示
            trainRecordTitleView.setVisibility(!TextUtils.isEmpty(bookingOrderInfoResponse.getTrainRecord()) && bookingOrderInfoResponse.getCourseType().equals("PrivateCourse") ? View.VISIBLE : View.GONE);
            trainRecordDescriptionView.setVisibility(!TextUtils.isEmpty(bookingOrderInfoResponse.getTrainRecord()) && bookingOrderInfoResponse.getCourseType().equals("PrivateCourse") ? View.VISIBLE : View.GONE);

            // Raw newlines collapse in HTML, so they are turned into <br> before Html.fromHtml;
            // this needs a non-null train record because replace is called on it.
            String trainRecordText = toHtmlLineBreaks(bookingOrderInfoResponse.getTrainRecord());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                trainRecordDescriptionView.setText(Html.fromHtml(trainRecordText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_MODE_COMPACT));
            else
                trainRecordDescriptionView.setText(Html.fromHtml(trainRecordText));
            trainRecordDescriptionView.setMovementMethod(LinkMovementMethod.getInstance());

            linkButton.setVisibility(bookingOrderInfoResponse.isLinkVisible() ? View.VISIBLE : View.GONE);
            linkButton.setText(bookingOrderInfoResponse.getLinkText());
            // The URL travels in the button's tag and is read back when btn_link is tapped.
            linkButton.setTag(bookingOrderInfoResponse.getLinkUrl());

            // Both checks are computed once here and only read in the buffer branch further down.
            boolean canCheckableTime = TimeUtils.isCheckableTime(getContext(), bookingOrderInfoResponse.getCheckableTime());
            boolean canEntry = TimeUtils.isWithinEntryWindow(getContext(), bookingOrderInfoResponse.getCourseDateTime().getLeft());


            // 報到按鈕
            if (bookingOrderInfoResponse.getTermCourse() != null) {
                scannerQrcodeButton.setText(getString(R.string.fragment_cancel_term_sign));
                if (bookingOrderInfoResponse.getTermCourse().getDeductStatus() != -2) {
                    // With an empty or missing sign list the shared clickListener stays in place
                    // and the course id goes into the tag; with a non-empty list the listener is
                    // replaced by onSignClick, which opens the sign dialog without the deduct
                    // check or disabling the button.
                    if (bookingOrderInfoResponse.getTermCourse().getSignList() == null || bookingOrderInfoResponse.getTermCourse().getSignList().isEmpty()) {
                        scannerQrcodeButton.setTag(bookingOrderInfoResponse.getCourseId());
                    } else {
                        scannerQrcodeButton.setOnClickListener(v -> onSignClick(v));

                    }
                }else {
                    // Deduct status -2 overrides the server conflict tag with the term deduct
                    // message and routes taps to onSignFailClick.
                    conflictTagView.setVisibility(View.VISIBLE);
                    conflictTagView.setTextColor(getResources().getColor(R.color.color_tag_pending_layout_background));
                    conflictTagView.setText(getString(R.string.fragment_program_term_deduct_fail));
                    scannerQrcodeButton.setOnClickListener(v -> onSignFailClick(v));
                }
            } else {
                // Non-term orders only get the tag here; the shared clickListener repeats the -2
                // check itself when the sign button is tapped.
                if (bookingOrderInfoResponse.getDeductStatus() == -2) {
                    conflictTagView.setVisibility(View.VISIBLE);
                    conflictTagView.setTextColor(getResources().getColor(R.color.color_tag_pending_layout_background));
                    conflictTagView.setText(getString(R.string.fragment_program_deduct_fail));
                }
            }
            // The cancel button's title and enabled state come straight from the server's
            // cancel-button object.
            bookingCancelButton.setTag(bookingOrderInfoResponse.getBookingId());
            bookingCancelButton.setText(bookingOrderInfoResponse.getCancelButton().getTitle());
            bookingCancelButton.setEnabled(bookingOrderInfoResponse.getCancelButton().isIsEnabled());
            if(bookingOrderInfoResponse.getTermCourse() == null) {
                // Non-term orders have no type detail or leave info; purchase details show only
                // for a GroupCourse whose flag allows it.
                typeDetailView.setVisibility(View.GONE);
                leaveView.setVisibility(View.GONE);
                if (bookingOrderInfoResponse.getCourseType().equals("GroupCourse") && bookingOrderInfo.isPurchaseDetailVisible()){
                    purchaseDetailTagView.setVisibility(View.VISIBLE);
                }else {
                    purchaseDetailTagView.setVisibility(View.GONE);
                }
            } else {
                if (bookingOrderInfo.isPurchaseDetailVisible()){
                    purchaseDetailTagView.setVisibility(View.VISIBLE);
                }else {
                    purchaseDetailTagView.setVisibility(View.GONE);
                }
                // Term course path: purchase details follow the flag alone, and the subscription
                // flag picks the date layout below.
                isSubscribed = bookingOrderInfoResponse.getTermCourse().isSubscription();
                if (bookingOrderInfoResponse.getTermCourse().isMakeup()) {
                    // A makeup lesson shows a fixed makeup label and skips the lesson list
                    // entirely, leaving the static lists as they were.
                    typeDetailView.setText(String.format(getString(R.string.fragment_cancel_sign_dialog_term_makeup)));
                } else {
                    makeupCount = bookingOrderInfoResponse.getTermCourse().getLessons().size();
                    // Clearing the lists and the date rows first keeps a reload from duplicating
                    // entries.
                    clearTermItems();
                    dateDetailLayout.removeAllViews();
                    // Fills the paired lists in lesson order, so index i in both lists is the same
                    // lesson.
                    for (int i = 0 ; i < makeupCount ; i++){
                        termCourseIds.add(bookingOrderInfoResponse.getTermCourse().getLessons().get(i).id);
                        termCourseNames.add(bookingOrderInfoResponse.getTermCourse().getLessons().get(i).date);
                    }
                    if (isSubscribed) { // 如果訂閱制
                        // Equal total and join counts use the whole-term text with the total;
                        // otherwise the partial text shows both, e.g. total 8 and join 5. The
                        // period text is appended either way.
                        if (bookingOrderInfoResponse.getTermCourse().getTotalCount() == bookingOrderInfoResponse.getTermCourse().getJoinCount()) { // 假設為整回補課
                            typeDetailView.setText(String.format(getString(R.string.fragment_cancel_sign_dialog_term_whole), String.valueOf(bookingOrderInfoResponse.getTermCourse().getTotalCount())) + bookingOrderInfoResponse.getTermCourse().getPeriodText());
                        } else { // 假設為插堂
                            typeDetailView.setText(String.format(getString(R.string.fragment_cancel_sign_dialog_term_insert), String.valueOf(bookingOrderInfoResponse.getTermCourse().getTotalCount()), String.valueOf(bookingOrderInfoResponse.getTermCourse().getJoinCount())) + bookingOrderInfoResponse.getTermCourse().getPeriodText());
                        }
                            // 補課日期 view
                        if(makeupCount < 3) {
                            for (int i = 0; i < termCourseIds.size(); i++) {
                                addTermItemView(termCourseIds.get(i), termCourseNames.get(i));
                            }
                        }else {
                            for (int i = 0; i < 3; i++) {
                                addTermItemView(termCourseIds.get(i), termCourseNames.get(i));
                            }
                        }
                    } else {         // 不是訂閱制
                        // Joins the dates with "、" and no trailing separator, e.g. dates "A", "B",
                        // "C" give "A、B、C", which is placed on a new line after the type text.
                        String dates = "";
                        for(int i=0;i < termCourseIds.size();i++){
                            dates = i != termCourseIds.size()-1 ? dates + termCourseNames.get(i) + "、" : dates + termCourseNames.get(i);
                        }
                        if (bookingOrderInfoResponse.getTermCourse().getTotalCount() == bookingOrderInfoResponse.getTermCourse().getJoinCount()) { // 假設為整回補課
                            typeDetailView.setText(String.format(getString(R.string.fragment_cancel_sign_dialog_term_whole), String.valueOf(bookingOrderInfoResponse.getTermCourse().getTotalCount()))+ bookingOrderInfoResponse.getTermCourse().getPeriodText() + "\n" + dates);
                        } else { // 假設為插堂
                            typeDetailView.setText(String.format(getString(R.string.fragment_cancel_sign_dialog_term_insert), String.valueOf(bookingOrderInfoResponse.getTermCourse().getTotalCount()), String.valueOf(bookingOrderInfoResponse.getTermCourse().getJoinCount()))+ bookingOrderInfoResponse.getTermCourse().getPeriodText() + "\n" + dates);
                        }
                    }
                }            // 抵堂數
                // With leave tickets, zero used shows the short form with the total, otherwise the
                // full form with used and total, e.g. 1 of 3; subscriptions use their own pair of
                // strings.
                if (bookingOrderInfo.getTermCourse().hasLeaveTicket()) {
                    String ticketContent;
                    if (bookingOrderInfo.getTermCourse().isSubscription()) {
                        ticketContent = bookingOrderInfo.getTermCourse().getLeaveUsed() == 0 ? getString(R.string.fragment_cancel_sign_dialog_term_leave_subscribe_short, bookingOrderInfo.getTermCourse().getLeaveTotal()) : getString(R.string.fragment_cancel_sign_dialog_term_leave_subscribe_full, bookingOrderInfo.getTermCourse().getLeaveUsed(), bookingOrderInfo.getTermCourse().getLeaveTotal());
                    } else {
                        ticketContent = bookingOrderInfo.getTermCourse().getLeaveUsed() == 0 ? getString(R.string.fragment_cancel_sign_dialog_term_leave_short, bookingOrderInfo.getTermCourse().getLeaveTotal()) : getString(R.string.fragment_cancel_sign_dialog_term_leave_full, bookingOrderInfo.getTermCourse().getLeaveUsed(), bookingOrderInfo.getTermCourse().getLeaveTotal());
                    }
                    leaveView.setText(ticketContent);
                } else {
                    leaveView.setText(getString(R.string.fragment_cancel_sign_dialog_term_leave_no_ticket));
                }
            }
            if (bookingOrderInfoResponse.isCheckinAvailable()) {
                // Publishes this order id through HomeFragment's static field whenever check-in is
                // available.
                HomeFragment.bookingId = bookingOrderId;
            }
            // The time range is split on " - ", e.g. "10:00 - 11:00" gives "10:00" and "11:00";
            // the buffer text below reads both halves, so the range needs that separator.
            String[] time = bookingOrderInfoResponse.getCourseDateTime().getRight().split(" - ");
            // 緩衝
            if (AppConfig.bufferTimeEnabled && canCheckableTime && bookingOrderInfoResponse.isBufferEnabled()) {
                // Keeps the hour and minute after the first space, e.g. "<date> 09:45:00" becomes
                // "09:45"; entry and exit times must contain a space and a colon-separated time.
                String entryDate = bookingOrderInfoResponse.getEntryTime().split(" ")[1].split(":")[0] + ":" + bookingOrderInfoResponse.getEntryTime().split(" ")[1].split(":")[1];
                String exitDate = bookingOrderInfoResponse.getExitTime().split(" ")[1].split(":")[0] + ":" + bookingOrderInfoResponse.getExitTime().split(" ")[1].split(":")[1];
                String bufferTime;
                // An empty side falls back to the course's own start or end from the split time
                // range.
                if(TextUtils.isEmpty(entryDate) && TextUtils.isEmpty(exitDate)){
                    bufferTime = String.format(getString(R.string.txt_available_buffer_entry_n_exit),time[0],time[1]);
                }else if(!TextUtils.isEmpty(entryDate) && TextUtils.isEmpty(exitDate)){
                    bufferTime = String.format(getString(R.string.txt_available_buffer_entry_n_exit),time[0],exitDate);
                }else if(TextUtils.isEmpty(entryDate) && !TextUtils.isEmpty(exitDate)){
                    bufferTime = String.format(getString(R.string.txt_available_buffer_entry_n_exit),entryDate,time[1]);
                }else {
                    bufferTime = String.format(getString(R.string.txt_available_buffer_entry_n_exit),entryDate,exitDate);
                }
                bufferTimeView.setText(bufferTime);
                bufferTimeView.setVisibility(View.VISIBLE);
                // Inside the entry window, orders without check-in get only the scan-to-enter
                // button, and orders with check-in get only the course pass layout.
                if (canEntry) {
                    if (!bookingOrderInfoResponse.isCheckinAvailable()) {
                        coursePassLayout.setVisibility(View.GONE);
                        scannerQrcodeButton.setVisibility(View.GONE);
                        scannerEntryButton.setVisibility(View.VISIBLE);
                    } else {
                        coursePassLayout.setVisibility(View.VISIBLE);
                        scannerQrcodeButton.setVisibility(View.GONE);
                        scannerEntryButton.setVisibility(View.GONE);
                    }
                } else {
                    // Outside the entry window no entry controls show; the sign button appears
                    // only if check-in is available.
                    coursePassLayout.setVisibility(View.GONE);
                    scannerQrcodeButton.setVisibility(bookingOrderInfoResponse.isCheckinAvailable() ? View.VISIBLE : View.GONE);
                    scannerEntryButton.setVisibility(View.GONE);
                }
            } else {
                bufferTimeView.setVisibility(View.GONE);
                coursePassLayout.setVisibility(View.GONE);
                scannerEntryButton.setVisibility(View.GONE);
                scannerQrcodeButton.setVisibility(bookingOrderInfoResponse.isCheckinAvailable() ? View.VISIBLE : View.GONE);
                // Without a buffer the sign button gets the plain sign label, replacing the term
                // label set above.
                scannerQrcodeButton.setText(context.getString(R.string.fragment_cancel_sign));
            }
        }
    }

    /**
     * Turns each newline into an HTML break, e.g. "a\nb" becomes "a<br>b".
     */
    private String toHtmlLineBreaks(String originalText) {
        return originalText.replace("\n", "<br>");
    }

    /**
     * 初始化佈局參數
     */
    private void initLayoutParams(){
        // A width of 0 with weights makes the columns share space by weight, here 2 of 10 and 8 of
        // 10 of the row.
        weightTwoParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        weightEightParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 8);
        matchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void initLists(){
        // Fresh instances are assigned to the static fields, so another instance still holding the
        // old lists no longer shares them.
        termCourseIds = new ArrayList<>();
        termCourseNames = new ArrayList<>();
    }

    /**
     * Passed to every ErrorDialog2; onResult expects an ActionData and a TextView whose two tags
     * become arguments of the follow-up ErrorDialog.
     */
    private Callback2 dialogCallback = new Callback2() {
        @Override
        public void onComplete() {
        }
        @Override
        public void onResult(Object view, Object data) {
            ActionData action =(ActionData)view;
            new ErrorDialog(getContext(), action, ((TextView) data).getTag(R.id.tag_first), ((TextView) data).getTag(R.id.tag_second));
        }
    };

    /**
     * One listener for all tappable views, dispatched by view id; several cases need
     * bookingOrderInfo to be loaded already.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_cancel:
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.BookingRecord_Close);
                    // The static lesson lists are emptied before leaving so the next order does
                    // not inherit them.
                    clearTermItems();
                    getActivity().onBackPressed();
                    break;
                case R.id.btn_link:
                    // Opens the URL stored in the tag by showBookingOrder with an ACTION_VIEW
                    // intent.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(v.getTag().toString()));
                    startActivity(intent);
                    break;
                case R.id.btn_scanner_qrcode:
                case R.id.btn_course_checkin:
                    // Disabled to block repeat taps while a dialog is up; the sign dialog's
                    // dismiss listener enables it again.
                    v.setEnabled(false);
                    // A TermCourse reads the term course's deduct status, other types the order's
                    // own; -2 shows the deduct dialog first, which can still lead to the sign
                    // dialog.
                    boolean deductFail = bookingOrderInfo.getCourseType().equals("TermCourse") ?  bookingOrderInfo.getTermCourse().getDeductStatus() == -2: bookingOrderInfo.getDeductStatus() == -2;
                    if (deductFail){
                        showDeductFailDialog(v);
                        return;
                    }
                    showSignDialog(v);
                    break;
                case R.id.btn_scanner_qrcode_entry:
                case R.id.btn_course_entry: {
                    // Records "course" as the card to scroll to before leaving this screen.
                    ResourceUtils.setValue(context, "scroll_to_this_card_id", "course", "string");
                    boolean isAdmissionNoticeEnabled = Boolean.valueOf(ResourceUtils.getValue(getContext(), "storeNotice_isAdmissionNoticeEnabled", "boolean"));
                    // When the admission notice is enabled and has not been confirmed for the
                    // current time key, the notice is shown and the fragment stays open; otherwise
                    // the pass-card broadcast is sent and the fragment is closed.
                    if (isAdmissionNoticeEnabled) {
                        String entryNoticeConfirmDate = ResourceUtils.getValue(getContext(), "EntryNoticeConfirmDate", "string");
                        boolean noticeConfirmed = HomeFragment.isSameTimeKey(entryNoticeConfirmDate);
                        if (!noticeConfirmed) {
                            ((MainActivity) getActivity()).showEntryNotice();
                            return;
                        }
                        Intent broadCastcourseTab = new Intent(HomeFragment.ACTION_PASS_CARD_INFOS);
                        getActivity().sendBroadcast(broadCastcourseTab);
                    } else {
                        Intent broadCastcourseTab = new Intent(HomeFragment.ACTION_PASS_CARD_INFOS);
                        getActivity().sendBroadcast(broadCastcourseTab);
                    }
                    getActivity().onBackPressed();
                    break;
                }
                case R.id.btn_booking_cancel:
                    // Disabled while a cancel dialog is open; each dialog's dismiss listener
                    // re-enables it, and the non-cancelable term path re-enables it at once.
                    v.setEnabled(false);
                    if (bookingOrderInfo.getTermCourse() != null) {
                        String leave_title = getString(R.string.fragment_courseinfo_appointment_leave_term_course_title);
                        String leave_content = getString(R.string.fragment_courseinfo_appointment_leave_term_course_content);
                        // The give-ticket wording replaces the default text only when the term
                        // course has leave tickets and some remain, e.g. 1 used of 3; it needs a
                        // non-null makeup ticket.
                        if(bookingOrderInfo.getTermCourse().hasLeaveTicket()){
                            if(bookingOrderInfo.getTermCourse().getLeaveUsed() < bookingOrderInfo.getTermCourse().getLeaveTotal()){
                                leave_content = getString(R.string.fragment_courseinfo_appointment_leave_term_course_content_give_ticket, bookingOrderInfo.getMakeupTicket().getTicketName(), bookingOrderInfo.getMakeupTicket().getTicketCount());
                            }
                        }
                        // Cancelable term courses get a TermCancelDialog built from the order;
                        // others are handed to openTermCourse with the schedule id.
                        if (bookingOrderInfo.getTermCourse().isCancelable()) {
                            TermCancelRequest req = new TermCancelRequest(bookingOrderId);
                            req.setCourseType(bookingOrderInfo.getCourseType());  // 类型
                            req.setStatus(bookingOrderInfo.getStatus());  // 状態
                            req.setCourseName(bookingOrderInfo.getCourseName());      // 名稱
                            req.setDate(bookingOrderInfo.getCourseDateTime().getLeft());      // 日期
                            req.setTime(bookingOrderInfo.getCourseDateTime().getRight());      // 時間
                            req.setScheduleId(bookingOrderInfo.getScheduleId());      // id
                            req.setSourceType(1);
                            req.setCourseId(bookingOrderInfo.getCourseId());
                            req.setSeats(bookingOrderInfo.getSeats());
                            req.setMembers(bookingOrderInfo.getMembers());
                            req.setBookingId(bookingOrderInfo.getBookingId());
                            req.setCancelable(bookingOrderInfo.getTermCourse().isCancelable());
                            req.setTitle(leave_title);             // title
                            req.setContent(leave_content);           // content
                            TermCancelDialog d = new TermCancelDialog();
                            d.setRequest(req);
                            d.setCallback(new BookingCallback() {
                                @Override
                                public void onConfirm() {
                                    // Confirming the cancel closes this screen.
                                    getActivity().onBackPressed();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            d.setOnDismissListener(dialog -> v.setEnabled(true));
                            d.show(getChildFragmentManager(), "CourseCancelFragment");
                            return;
                        } else {
                            CourseBookingManager.getInstance().openTermCourse(getChildFragmentManager(), bookingOrderInfo.getScheduleId());
                            v.setEnabled(true);
                            return;
                        }
                    } else {
                        // Non-term orders use the BookingPresenter dialog, built from the same
                        // order fields as the term request minus title and content.
                        BookingRequest bookingRequest = new BookingRequest(bookingOrderId);
                        bookingRequest.setCourseType(bookingOrderInfo.getCourseType());
                        bookingRequest.setStatus(bookingOrderInfo.getStatus());
                        bookingRequest.setCourseName(bookingOrderInfo.getCourseName());
                        bookingRequest.setDate(bookingOrderInfo.getCourseDateTime().getLeft());
                        bookingRequest.setTime(bookingOrderInfo.getCourseDateTime().getRight());
                        bookingRequest.setScheduleId(bookingOrderInfo.getScheduleId());
                        bookingRequest.setSourceType(1);
                        bookingRequest.setCourseId(bookingOrderInfo.getCourseId());
                        bookingRequest.setSeats(bookingOrderInfo.getSeats());
                        bookingRequest.setMembers(bookingOrderInfo.getMembers());
                        bookingRequest.setBookingId(bookingOrderInfo.getBookingId());
                        BookingPresenter presenter = new BookingPresenter();
                        presenter.setRequest(bookingRequest);
                        presenter.setCallback(new BookingCallback() {
                            @Override
                            public void onConfirm() {
                                getActivity().onBackPressed();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        presenter.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                v.setEnabled(true);
                            }
                        });
                        presenter.show(getChildFragmentManager(), "CourseCancelFragment");
                        return;
                    }
                case R.id.course_type_detail:
                    // While expanded is true the text shows all lines, otherwise it is capped at
                    // 4; the flag is shared with the date rows.
                    if (expanded) {
                        typeDetailView.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        typeDetailView.setMaxLines(4);
                    }
                    expanded = !expanded;
                    break;
                case R.id.course_date_detail:
                    // All rows are rebuilt on each tap: every lesson when expanded is true,
                    // otherwise at most the first three.
                    dateDetailLayout.removeAllViews();
                    if (expanded) { // 展開
                        AppLog.debug("CourseCancelFragment", " -> open");
                        for(int i = 0; i < termCourseIds.size(); i++)
                            addTermItemView(termCourseIds.get(i), termCourseNames.get(i));
                    } else { // 縮起
                        AppLog.debug("CourseCancelFragment", " -> close");
                        if(termCourseIds.size()<3){
                            for(int i = 0; i < termCourseIds.size() ; i++)
                                addTermItemView(termCourseIds.get(i), termCourseNames.get(i));
                        }else {
                            for(int i = 0; i < 3; i++)
                                addTermItemView(termCourseIds.get(i), termCourseNames.get(i));
                        }
                    }
                    expanded = !expanded;
                    break;
                case R.id.course_purchase_detail_tag:
                    PurchaseDetailDialog purchaseDetailDialog = new PurchaseDetailDialog();
                    // GroupCourse shows the order's purchase detail and TermCourse the term
                    // course's; any other type opens the dialog with neither title nor content
                    // set.
                    if (bookingOrderInfo.getCourseType().equals("GroupCourse")){
                        purchaseDetailDialog.setTitle(getString(R.string.fragment_program_group_title));
                        purchaseDetailDialog.setContent(bookingOrderInfo.getPurchaseDetail());
                    }else if(bookingOrderInfo.getCourseType().equals("TermCourse")){
                        purchaseDetailDialog.setTitle(getString(R.string.fragment_program_term_title));
                        purchaseDetailDialog.setContent(bookingOrderInfo.getTermCourse().getPurchaseDetail());
                    }
                    purchaseDetailDialog.show(getChildFragmentManager(), "CourseCancelFragment");
                    break;
                case R.id.course_time:
                    // The time view stays disabled while a callback is registered with the booking
                    // manager; each outcome removes that callback so it fires only once.
                    v.setEnabled(false);
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.BookingRecord_AddToCalendar);
                    CourseBookingManager.getInstance().getCallbacks().add(new RequestCallback() {

                        private void addCalendarEvent() {
                            CalendarEventHelper eventHelper = new CalendarEventHelper();
                            // Looks for an existing event by name, the first ten characters of the
                            // date, and the start and end times split on "-", e.g. "10:00 - 11:00"
                            // gives "10:00" and "11:00".
                            boolean isExist = eventHelper.isEventExist(getContext(), bookingOrderInfo.getCourseName(), "", bookingOrderInfo.getCourseDateTime().getLeft().substring(0, 10), bookingOrderInfo.getCourseDateTime().getRight().split("-")[0].trim(), bookingOrderInfo.getCourseDateTime().getRight().split("-")[1].trim());
                            BaseDialogFragment d;
                            // An existing event gets a one-button notice; otherwise a confirm
                            // dialog with a term-specific or default message offers cancel or add.
                            if (isExist) {
                                final CalendarExistDialog calendarExistDialog = new CalendarExistDialog();
                                d = calendarExistDialog;
                                calendarExistDialog.setAnchorView(v);
                                calendarExistDialog.setMessage(getString(R.string.fragment_cancel_add_google_calendar_exist_context));
                                DialogButton dialogButton = new DialogButton(getString(R.string.default_text_confirm), 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        calendarExistDialog.dismiss();
                                    }
                                });
                                dialogButton.setTextColor(Color.parseColor(AppConfig.themeColor));
                                calendarExistDialog.addButton("CONFIRM", dialogButton);
                            } else {
                                final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                                d = confirmDialogFragment;
                                confirmDialogFragment.setAnchorView(v);
                                switch (bookingOrderInfo.getCourseType()) {
                                    case "TermCourse":
                                        confirmDialogFragment.setMessage(getString(R.string.fragment_cancel_add_google_calendar_context_termcourse));
                                        break;
                                    default:
                                        confirmDialogFragment.setMessage(getString(R.string.fragment_cancel_add_google_calendar_context));
                                }
                                DialogButton button = new DialogButton(getString(R.string.default_text_cancel));
                                button.setTextColor(Color.parseColor(AppConfig.themeColor));
                                confirmDialogFragment.addButton("CANCEL", button);
                                button = new DialogButton(getString(R.string.default_text_determine), 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialogFragment.dismiss();
                                        String id = bookingOrderInfo.getCourseName();
                                        String d = bookingOrderInfo.getCourseDateTime().getLeft().substring(0, 10);
                                        String s = bookingOrderInfo.getCourseDateTime().getRight().split("-")[0].trim();
                                        String e = bookingOrderInfo.getCourseDateTime().getRight().split("-")[1].trim();
                                        String sessionId = null;

                                        // A session id is passed only for term courses that have a
                                        // non-empty one; other events get null.
                                        if (bookingOrderInfo.getTermCourse() != null && !TextUtils.isEmpty(bookingOrderInfo.getTermCourse().getSessionId())) {
                                            sessionId = bookingOrderInfo.getTermCourse().getSessionId();
                                        }
                                        // Any exception from adding the event shows the failure
                                        // toast instead of crashing.
                                        try {
                                            CalendarEventHelper eventHelper = new CalendarEventHelper();
                                            eventHelper.addEvent(getContext(), id, "", d, s, e, sessionId);
                                            Toast.makeText(getContext(), getString(R.string.fragment_cancel_add_google_calendar_success), Toast.LENGTH_SHORT).show();
                                        }catch (Exception exception){
                                            Toast.makeText(getContext(), getString(R.string.fragment_cancel_add_google_calendar_fault), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                button.setTextColor(Color.parseColor(AppConfig.themeColor));
                                confirmDialogFragment.addButton("CONFIRM", button);
                            }
                            d.show(getChildFragmentManager(), "CourseCancelFragment");
                        }

                        @Override
                        public void onFailure() {
                            CourseBookingManager.getInstance().getCallbacks().remove(this);
                            v.setEnabled(true);
                        }

                        @Override
                        public void onSuccess() {
                            CourseBookingManager.getInstance().getCallbacks().remove(this);
                            addCalendarEvent();
                        }

                        @Override
                        public void onCancel() {
                            CourseBookingManager.getInstance().getCallbacks().remove(this);
                            v.setEnabled(true);
                        }
                    });
                    // The callback is added before request() so it is already in the list when the
                    // outcome is reported.
                    CourseBookingManager.getInstance().request();
                    break;
                default:
                    return;
            }
        }
    };

    /**
     * Used for term courses with a sign list; it skips the deduct check the shared listener
     * performs.
     */
    private void onSignClick(View v) {
        showSignDialog(v);
    }

    /**
     * The tapped view is ignored and the fragment's root view is passed on, so that root view is
     * the one the sign dialog re-enables on dismiss.
     */
    private void onSignFailClick(View v) {
        showDeductFailDialog(getView());
    }

    /**
     * (多筆) 動態新增補課時間
     */
    private void addTermItemView(int id, String date) {
        // Builds one horizontal row: a bordered id badge in the 2-weight column and the date text
        // in the 8-weight column, appended to dateDetailLayout.
        AppLog.debug("CourseCancelFragment", " -> (" + id + ") " + date);
        String txt = String.format(getString(R.string.fragment_cancel_sign_dialog_term_id), String.valueOf(id));
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(matchParams);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout sud_ll1 = new LinearLayout(getContext());
        sud_ll1.setOrientation(LinearLayout.VERTICAL);
        sud_ll1.setLayoutParams(weightTwoParams);
        LinearLayout sud_ll2 = new LinearLayout(getContext());
        sud_ll2.setOrientation(LinearLayout.VERTICAL);
        sud_ll2.setLayoutParams(weightEightParams);

        TextView textView1 = new TextView(getContext());
        layoutParams.setMargins(0,8,0,8);
        textView1.setLayoutParams(layoutParams);
        textView1.setPadding(10,8,10,8);
        textView1.setText(txt);
        ViewStyler.setBackground(textView1, ButtonStyles.strokeDrawable(10, 2, getContext().getResources().getColor(R.color.color_FF606060), getContext().getResources().getColor(R.color.color_disable_background)));
        sud_ll1.addView(textView1);

        TextView textView2 = new TextView(getContext());
        // A new params object is needed because the date text uses a different left margin from
        // the badge.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(7,8,0,8);
        textView2.setLayoutParams(layoutParams);
        textView2.setPadding(0,8,0,8);
        textView2.setText(date);
        sud_ll2.addView(textView2);

        ll.addView(sud_ll1);
        ll.addView(sud_ll2);
        dateDetailLayout.addView(ll);
    }

    /**
     * 扣堂失敗提示，可選擇仍要報到
     */
    private void showDeductFailDialog(View v) {
        // Offers two buttons: cancel only dismisses, while the second dismisses and then opens the
        // sign dialog with the same view.
        String deductTitle = getString(R.string.dialog_deduct_fail_notice_title);
        String deductMsg = getString(R.string.dialog_deduct_fail_notice_content);
        List<String> deductBtnTexts = new ArrayList<>();
        deductBtnTexts.clear();
        deductBtnTexts.add(getString(R.string.courseInfo_freeSeat_notification_cancel));
        deductBtnTexts.add(getString(R.string.btn_sign_anyway));
        ActionData ad = new ActionData();
        ad.show(getActivity(), null, deductTitle, deductMsg, deductBtnTexts);
        ad.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });
        ad.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                showSignDialog(v);
            }
        });
    }

    /**
     * Builds the sign request from the loaded order; the chosen option and member list go to
     * MainActivity's QR control, and dismissal re-enables the triggering view.
     */
    private void showSignDialog(View v) {
        SignRequest request = new SignRequest(bookingOrderId);
        request.setCourseName(bookingOrderInfo.getCourseName());
        request.setDate(bookingOrderInfo.getCourseDateTime().getLeft());
        request.setTime(bookingOrderInfo.getCourseDateTime().getRight());
        request.setSourceType(1);
        request.setCourseId(bookingOrderInfo.getCourseId());
        request.setSeats(bookingOrderInfo.getSeats());
        request.setMembers(bookingOrderInfo.getMembers());
        SignDialog dialog = new SignDialog();
        dialog.setRequest(request);
        dialog.setListener(new SignDialogListener() {
            @Override
            public void onSign(int choose, ArrayList<String> memberList) {
                dialog.dismiss();
                Date date = new Date(System.currentTimeMillis());
                // Today's date is formatted as yyyy/MM/dd and compared with the first ten
                // characters of the course date, so the course date must start in that same
                // pattern.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                String nowTime =dateFormat.format(date);
                boolean isBeforeDate = DateUtils.isBefore(bookingOrderInfo.getCourseDateTime().getLeft().substring(0, 10), nowTime, dateFormat);
                // 取得 memberId
                String memberId = bookingOrderInfo.getMembers().size() > 0 ? bookingOrderInfo.getMembers().get(0).getMemberId() : null;
                ((MainActivity) getActivity()).showQrControl(bookingOrderId, choose, memberList, isBeforeDate, false, memberId);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                v.setEnabled(true);
            }
        });
        dialog.show(getChildFragmentManager(), "CourseCancelFragment");
    }

    /**
     * Empties both shared lesson lists; onCreateView must have run (through initLists) first or
     * the lists are null.
     */
    public void clearTermItems(){
        termCourseIds.clear();
        termCourseNames.clear();
    }
}
