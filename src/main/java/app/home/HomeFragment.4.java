package app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.CourseRecordAdapter;
import api.ApiClient;
import banner.BannerItem;
import base.BaseFragment;
import config.AppConfig;
import ui.dialog.TimeCardDialogFragment;
import app.list.CardBannerAdapter;
import member.MemberInfoResponse;
import model.CheckInResponse;
import model.SessionStore;
import app.util.AppLog;
import util.PrefsHelper;
import app.util.PrefsUtil;
import app.util.ViewStyler;
import wallet.CardResponse;
import wallet.CourseAccessItem;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Home screen fragment that loads course access, member info, booking records and wallet cards,
 * each by its own asynchronous call, and fills the home views from the replies. cardList and
 * bannerList3 are static, so every instance and any other class reading them shares the same
 * lists.
 */
public class HomeFragment extends BaseFragment {
    protected String actionType;
    private Context context;
    FrameLayout container;
    View rootView;
    private ViewPager bannerPager;
    private int bannerPosition;
    private LinearLayout bottomBarSingle;
    private ImageView logoImage, avatarImage, avatarImage2, populationLayout5, imgSearch;
    private TextView activeDaysText1,activeDaysNumText, headerText1, titleText2, bookingStatusText,bookingCountText, emptyText;
    private ConstraintLayout bookingCardLayout;
    private RecyclerView courseList;
    private CourseRecordAdapter courseAdapter;
    private List<CourseRecordAdapter.RecordItem> cardItems;
    private int memberLevel;
    public static ArrayList<CardBannerAdapter.CardItem> cardList = new ArrayList<>();
    /**
     * Action string of the broadcast sent after a successful check-in action; receivers must
     * register for exactly this value.
     */
    public static String ACTION_SET_TIME_CARD_INFO = "newpos.starwars.actSetTimeCardInfo";
    public static ArrayList<BannerItem> bannerList3 = null;



    /**
     * Shows the loading overlay, then requests the member's course access list; the overlay is
     * hidden again in both onResponse and onFailure.
     */
    private void loadCourseAccessList() {
        if ((MainActivity) getActivity() != null)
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
                        AppLog.d("FragmentHome", json);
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
                AppLog.d("FragmentHome", "onFailure " + t.getMessage());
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
                // getCardType() is compared through toString(), so the type values must render
                // exactly as "unlimited" or "time".
                if (cardList.get(i).getCardType().toString().equals("unlimited")) {
                    if (cardList.get(i).getCardId().equals(timeCardId)) {
                        PrefsHelper.saveValue(context, "scroll_to_this_card_id", cardList.get(i).getCardId(), "string");
                        break;
                    }
                } else if (cardList.get(i).getCardType().toString().equals("time")) {
                    if (cardList.get(i).getTimeCardId().equals(timeCardId)) {
                        PrefsHelper.saveValue(context, "scroll_to_this_card_id", cardList.get(i).getTimeCardId(), "string");
                        break;
                    }
                } else {
                    // Any other card type writes "course" but the loop keeps going, so a later
                    // matching card overwrites it. With an empty list, or no match and no other
                    // type, nothing is written and the stored value stays as it was.
                    PrefsHelper.saveValue(context, "scroll_to_this_card_id", "course", "string");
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
                        AppLog.d("FragmentHome", json);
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
                AppLog.d("FragmentHome", "onFailure " + t.getMessage());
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
                        PrefsHelper.saveValue(context, "user_email", response.body().getEmail(), "string");

                        // Level 1 leaves the count untouched. Levels 2 and 3 show active days in
                        // the primary color. Any other level, including 0, writes active days into
                        // headerText1.
                        if (memberLevel == 1) {
                            // level 1 shows no count
                        } else if (memberLevel == 2) {
                            activeDaysNumText.setText(String.valueOf(response.body().getActiveDays()));
                            // Color.parseColor throws IllegalArgumentException if primaryColor is
                            // not a valid color string.
                            ViewStyler.setTextColor(activeDaysNumText, Color.parseColor(AppConfig.primaryColor));
                        } else if (memberLevel == 3) {
                            activeDaysNumText.setText(String.valueOf(response.body().getActiveDays()));
                            ViewStyler.setTextColor(activeDaysNumText, Color.parseColor(AppConfig.primaryColor));
                        } else {
                            headerText1.setText(String.valueOf(response.body().getActiveDays()));
                        }

                        for (int i = 0, size = response.body().getRecords().size(); i < size; i++) {
                            CourseRecordAdapter.RecordItem item = new CourseRecordAdapter.RecordItem(response.body().getRecords().get(i).getId());
                            item.setDate(response.body().getRecords().get(i).getDate());
                            item.setStudentName(response.body().getRecords().get(i).getStudentName());
                            item.setLocation(response.body().getRecords().get(i).getLocation());
                            item.setStatus(response.body().getRecords().get(i).getStatus());
                            item.setCourseName(response.body().getRecords().get(i).getCourseName());
                            item.setTime(response.body().getRecords().get(i).getTime());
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
                    String sessionId = PrefsHelper.getString(getContext(), "sessionId", "string");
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
        AppLog.d("FragmentHome", "Ranger Token Num : " + tokens.size());
        if (tokens.size() > 0) {
            for (int i = 0; i < tokens.size(); i++) {
                AppLog.d("FragmentHome", "[" + i + "] Ranger Token -> " + tokens.get(i).toString() +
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
        if ((MainActivity) getActivity() != null)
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
                        AppLog.d("FragmentHome", json);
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
                AppLog.d("FragmentHome", "onFailure " + t.getMessage());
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

}
