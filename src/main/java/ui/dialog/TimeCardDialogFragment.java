/*
 * Shows a bottom, full-screen dialog that polls the passcard-usage API and lists the user's active
 * cards in a horizontal RecyclerView, with a locally stored course entry placed first when one
 * exists. onCreateView builds the views, issues one fetch and starts a Handler ticker that
 * refetches every AppConfig.timeCardRefreshInterval while the static isTimerRunning flag is true;
 * exit, cancel and onDestroyView clear the flag. Each successful response goes through
 * saveEntryTime, which stores an entry time and calls populateAdapter, and then through
 * updateButtonLayout, which picks one or two bottom buttons. The adapter, card list, selected
 * index and timer flag are static, so every instance shares them and getSelectedItemName can read
 * them without an instance.
 */
package ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import app.home.HomeFragment;
import app.list.TimeCardAdapter;
import app.webdialog.WebDialogFragment;
import base.BaseFragment;
import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.command.API_command;
import config.AppConfig;
import model.EntryResponse;
import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.ResourceUtils;
import app.util.TimeUtils;
import app.util.ViewStyler;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeCardDialogFragment extends BaseFragment {
    /**
     * Static, so the scroll listener and getSelectedItemName see the same adapter; created in
     * onCreateView and set to null in onDestroyView.
     */
    private static TimeCardAdapter passcardAdapter;
    final int themeColor = Color.parseColor(AppConfig.themeColor);
    /**
     * Replaced with a new list by populateAdapter on each refresh that builds one; stays null
     * until the first such response.
     */
    private static List<TimeCardAdapter.TimeCard> passcardItems;
    /**
     * Position of the card that the buttons and getSelectedItemName refer to: reset to 0 by each
     * refresh and set to the first visible position when scrolling stops.
     */
    private static int selectedIndex;
    private TextView titleView;
    private ImageView cancelImage;
    /**
     * Gates the polling loop in startTimerTicker; set true in onCreateView and false on exit,
     * cancel or view destruction.
     */
    private static boolean isTimerRunning;
    private Button exitButton;
    private TextView usageButton;

    /**
     * Placement hooks overridden from BaseFragment: bottom gravity, width ratio 0.55, height ratio
     * 1.0 and full-screen mode.
     */
    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public double getWidthRatio() {
        return 0.55;
    }

    @Override
    public double getHeightRatio() {
        return 1.0;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag makes a pending ticker run return without fetching or rescheduling;
        // the static adapter reference is dropped together with the view.
        super.onDestroyView();
        isTimerRunning = false;
        passcardAdapter = null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_exit) {
                // Broadcasts HomeFragment.ACTION_ENTRY_BARCODE before dismissing, so any receiver
                // registered for that action learns that the user left through the exit button.
                Intent updateTimeIntent = new Intent(HomeFragment.ACTION_ENTRY_BARCODE);
                getContext().sendBroadcast(updateTimeIntent);
                dismissDialog();
            } else if (id == R.id.btn_usage) {
                // The usage page URL is the configured web base URL plus the usage path, opened in
                // a WebDialogFragment shown over this dialog.
                String courseCardUrl = AppConfig.webBaseUrl + AppConfig.timeCardUsagePath;
                WebDialogFragment webDialogFragment = new WebDialogFragment();
                webDialogFragment.setTitle(getContext().getString(R.string.timecount_slect_item1));
                webDialogFragment.setUrl(courseCardUrl);
                webDialogFragment.setShareVisible(true);
                webDialogFragment.show(getFragmentManager(), "TimeCardDialogFragment");
            } else if (id == R.id.img_cancel) {
                dismissDialog();
            }
            // Exit and cancel clear the flag. Usage leaves this dialog open, so polling goes on.
            // The ticker then stops polling at its next run.
            if (id != R.id.btn_usage) {
                isTimerRunning = false;
            }
        }
    };

    /**
     * Chooses the entry time stored under recTimeCardEntryAt and then rebuilds the list. A stored,
     * unexpired course entry time wins over the response; otherwise the first item's entryAt is
     * used. With no items and no stored course time the key is cleared and the list keeps its
     * previous content; with a null response and no stored time nothing changes.
     */
    private void saveEntryTime(EntryResponse entryResponse) {

        // Evaluated first because hasEntryTime also erases an expired stored time, which decides
        // every branch below.
        boolean hasExistingEntryTime = hasEntryTime();
        String currentTime;

        if (entryResponse != null) {
            if (entryResponse.getItems().size() > 0) {
                if (!hasExistingEntryTime) {
                    currentTime = entryResponse.getItems().get(0).getEntryAt();
                } else {
                    currentTime = ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string");
                }
            } else {
                if (!hasExistingEntryTime) {
                    ResourceUtils.setValue(getContext(), "recTimeCardEntryAt", "", "string");
                    return;
                } else {
                    currentTime = ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string");
                }

            }
        } else {
            if (!hasExistingEntryTime) {
                return;
            } else {
                currentTime = ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string");
            }

        }
        ResourceUtils.setValue(getContext(), "recTimeCardEntryAt", currentTime, "string");
        populateAdapter(entryResponse, hasExistingEntryTime);
    }

    /**
     * Parses with the pattern yyyy/MM/dd HH:mm:ss in the device's default time zone; on a parse
     * failure the stack trace is printed and 0 is returned.
     */
    public static long parseDateToMillis(String dateString) {
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); // 指定格式
        long millis = 0;
        try {
            Date date = sdf.parse(dateString);
            millis = date.getTime(); // 轉成毫秒
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Precondition: a refresh must already have built passcardItems, and selectedIndex must be a
     * valid position in it.
     */
    public static String getSelectedItemName() {
        return passcardItems.get(selectedIndex).getTitle();
    }

    /**
     * True only when CourseCard_entryTime holds a non-empty value that TimeUtils.isExpired does
     * not report as expired; an expired value is erased as a side effect, so later checks also
     * return false.
     */
    private boolean hasEntryTime() {
        String savedEntryTime = ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string");
        boolean hasExistingEntryTime = !TextUtils.isEmpty(savedEntryTime);

        if (!hasExistingEntryTime) {
            return false;
        }

        boolean isExpired = TimeUtils.isExpired(savedEntryTime);
        if (isExpired) {
            ResourceUtils.setValue(getContext(), "CourseCard_entryTime", "", "string");
            return false;
        }

        return true;
    }

    /**
     * Formats a duration as zero-padded hours and minutes joined by " : ", dropping seconds.
     * Example: 3,723,000 ms is 1 h 2 min 3 s, giving "01 : 02"; 450,000,000 ms is 125 h, printed
     * unpadded as "125 : 00". A negative duration, such as an entry time in the future, gives "00
     * : 00".
     */
    private static String formatElapsed(long elapsedMillis) {
        long hours = elapsedMillis / (1000 * 60 * 60);
        long minutes = (elapsedMillis % (1000 * 60 * 60)) / (1000 * 60);

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            if (hours >= 10) {
                sb.append(hours);
            } else {
                sb.append("0" + hours);
            }
        } else {
            sb.append("00");
        }

        sb.append(" : ");

        if (minutes > 0) {
            if (minutes >= 10) {
                sb.append(minutes);
            } else {
                sb.append("0" + minutes);
            }
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * Elapsed time from an entry timestamp to now; a string that fails to parse is measured from 0
     * millis.
     */
    private static String formatElapsedSince(String entryTimeString) {
        long entryMillis = parseDateToMillis(entryTimeString);
        long now = System.currentTimeMillis();
        return formatElapsed(now - entryMillis);
    }

    /**
     * Each run fetches once and reschedules itself, forming one chain that ends at the first run
     * after isTimerRunning turns false. new Handler() binds to the calling thread's looper, here
     * the main thread, so the runs and the view updates they trigger happen there.
     */
    private void startTimerTicker() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimerRunning) {
                    fetchPasscardUsing();  // 呼叫你的 API
                    startTimerTicker();        // 讓 handler 正確地更新
                }
            }
        }, AppConfig.timeCardRefreshInterval);

    }

    /**
     * Fetches active passcards for AppConfig.brandCode with the auth token and logs every outcome
     * through ApiClient. Only a successful response with a body changes storage or the UI: it
     * records under recNoCardExist whether the list is empty, hands the body to saveEntryTime and
     * then sets the buttons from the first item.
     */
    public void fetchPasscardUsing() {

        ApiClient.init();
        final API_command service = ApiClient.retrofit.create(API_command.class);

        ApiClient.logRequest("TimeCardDialogFragment", "API_getPasscardUsing");

        Call<EntryResponse> call = service.getPasscardUsing(AppConfig.brandCode, AppConfig.authToken);
        call.enqueue(new Callback<EntryResponse>() {
            @Override
            public void onResponse(Call<EntryResponse> call, Response<EntryResponse> response) {
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        String errorMessage = "";
                        try {
                            errorMessage = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("TimeCardDialogFragment", "Response", "API_getPasscardUsing",
                                response.raw().request().url().toString(), String.valueOf(response.code()), errorMessage);
                        AppLog.info("TimeCardDialogFragment", errorMessage);
                    } else if (response.body() != null) {
                        String responseContent = "";
                        try {
                            responseContent = new Gson().toJson(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("TimeCardDialogFragment", "Response", "API_getPasscardUsing",
                                response.raw().request().url().toString(), String.valueOf(response.code()), responseContent);

                        // Stops here if the response arrives after the fragment is detached,
                        // before any ResourceUtils call or view update would use the missing
                        // context.
                        if (getContext() == null) {
                            return;
                        }

                        if (response.body().getItems().size() == 0) {
                            ResourceUtils.setValue(getContext(), "recNoCardExist", "true", "string");
                        } else {
                            ResourceUtils.setValue(getContext(), "recNoCardExist", "false", "string");
                        }

                        saveEntryTime(response.body());
                        // Two buttons only when the first card is a time card and usage is
                        // enabled; with no items, the exit button is shown alone only if a course
                        // entry time is still stored.
                        if (response.body().getItems().size() > 0) {
                            if (response.body().getItems().get(0).getType().equals("time") && AppConfig.timeCardUsageEnabled == true) {
                                updateButtonLayout(2);
                            } else {
                                updateButtonLayout(1);
                            }
                        } else {
                            if (hasEntryTime()) {
                                updateButtonLayout(1);
                            } else {
                                return;
                            }
                        }
                    }
                } else {
                    // An unsuccessful HTTP status is only logged; the list and the buttons keep
                    // their last state.
                    String errorMessage = "";
                    if (response.errorBody() != null) {
                        try {
                            errorMessage = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("TimeCardDialogFragment", "Response", "API_getPasscardUsing",
                            response.raw().request().url().toString(), String.valueOf(response.code()), errorMessage);
                }

            }

            @Override
            public void onFailure(Call<EntryResponse> call, Throwable t) {
                // A network or conversion failure is logged with an empty URL and status; the
                // ticker still tries again at its next run.
                ApiClient.logResponse("TimeCardDialogFragment", "Response", "API_getPasscardUsing", "", "", t.getMessage());
            }
        });

    }

    /**
     * Rebuilds the whole card list: an optional course card from the stored CourseCard_entryTime
     * first, then one card per response item in order. Unlimited cards get start and expiry dates,
     * time cards get total, used and remaining time, and both get an elapsed string; any other
     * type gets only title, entry time and type. With a null response and no stored time it
     * returns before touching the adapter.
     */
    private void populateAdapter(EntryResponse response, boolean hasExistingEntryTime) {

        if (response != null) {
            passcardItems = new ArrayList<>();

            if (hasExistingEntryTime) {
                TimeCardAdapter.TimeCard courseCard = new TimeCardAdapter.TimeCard();
                courseCard.setTitle(getContext().getString(R.string.txt_coursecard_title));
                courseCard.setEntryTime(ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string"));
                courseCard.setType("course");
                courseCard.setElapsedTime(formatElapsedSince(ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string")));
                passcardItems.add(courseCard);
            }

            for(EntryResponse.PasscardUsingItem item : response.getItems()){
                TimeCardAdapter.TimeCard timeCard = new TimeCardAdapter.TimeCard();
                timeCard.setTitle(item.getName());
                timeCard.setEntryTime(item.getEntryAt());
                timeCard.setType(item.getType());
                if (item.getType().equals("unlimited")) {
                    timeCard.setEndTime(item.getExpireDate());
                    timeCard.setStartDate(item.getStartDate());
                    timeCard.setElapsedTime(formatElapsedSince(item.getEntryAt()));
                } else if (item.getType().equals("time")) {
                    timeCard.setRemainAmount(item.getRemainingTime());
                    timeCard.setTotalTime(item.getTotalTime());
                    timeCard.setUsedAmount(item.getUsedTime());
                    timeCard.setElapsedTime(formatElapsedSince(item.getEntryAt()));
                }
                passcardItems.add(timeCard);
            }

        } else {
            passcardItems = new ArrayList<>();

            if (hasExistingEntryTime) {
                TimeCardAdapter.TimeCard courseCard = new TimeCardAdapter.TimeCard();
                courseCard.setTitle(getString(R.string.txt_coursecard_title));
                courseCard.setEntryTime(ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string"));
                courseCard.setType("course");
                courseCard.setElapsedTime(formatElapsedSince(ResourceUtils.getValue(getContext(), "CourseCard_entryTime", "string")));
                passcardItems.add(courseCard);
            } else {
                return;
            }
        }

        // Exit becomes visible once a list exists, and selectedIndex returns to 0 on every refresh
        // even if the user has scrolled to another card.
        passcardAdapter.updateItems(passcardItems);
        exitButton.setVisibility(View.VISIBLE);
        selectedIndex = 0;
    }

    /**
     * Arranges the bottom buttons: 2 shows both with equal weight, 1 hides usage and stretches
     * exit across the row; any other count changes nothing.
     */
    private void updateButtonLayout(int count) {
        if (count == 2) {
            // 顯示兩顆按鈕
            usageButton.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);

            // 設定 usageButton 寬度與margin
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
            );
            // Margins are in pixels; the same params object is then given to exitButton, so both
            // buttons have weight 1 and split the row evenly.
            params.setMargins(12, 0, 12, 0);
            usageButton.setLayoutParams(params);

            // exitButton 撐滿剩餘空間
            exitButton.setLayoutParams(params);

        } else if (count == 1) {
            // 只顯示 exitButton
            usageButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);

            // exitButton 寬度設為 match_parent
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            exitButton.setLayoutParams(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_warn_timecard, container, false);

        // Anonymous subclass that reports isHorizontal as true, matching the horizontal
        // LinearLayoutManager set below.
        passcardAdapter = new TimeCardAdapter(getContext(), getFragmentManager(), new ArrayList<>()) {
            @Override
            public boolean isHorizontal() {
                return true;
            }
        };

        // Set before the first fetch and the ticker start, because every ticker run checks it.
        isTimerRunning = true;
        int themeColor = Color.parseColor(AppConfig.themeColor);

        titleView = view.findViewById(R.id.txt_title);
        cancelImage = view.findViewById(R.id.img_cancel);
        cancelImage.setOnClickListener(clickListener);

        // Set up buttons
        exitButton = view.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(clickListener);

        usageButton = view.findViewById(R.id.btn_usage);
        usageButton.setOnClickListener(clickListener);

        ViewStyler.setBackground(usageButton, ButtonStyles.strokeDrawable(20, 2, themeColor, themeColor));
        ((TextView) usageButton).setTextColor(themeColor);
        // Both buttons start INVISIBLE, keeping their space in the layout, until a refresh or a
        // scroll decides which ones to show.
        usageButton.setVisibility(View.INVISIBLE);

        ViewStyler.setBackground(exitButton, ButtonStyles.rounded(20, themeColor, themeColor));
        exitButton.setVisibility(View.INVISIBLE);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_card_timer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(passcardAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only when scrolling settles: selectedIndex becomes the first visible card,
                // and the buttons follow its type, two for a time card with usage enabled,
                // otherwise exit alone.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    selectedIndex = manager.findFirstVisibleItemPosition();

                    if (passcardAdapter.getTypeAt(selectedIndex) != null && passcardAdapter.getTypeAt(selectedIndex).equals("time") && AppConfig.timeCardUsageEnabled == true) {
                        updateButtonLayout(2);
                    } else {
                        updateButtonLayout(1);
                    }
                }
            }
        });

        // An immediate fetch fills the dialog without waiting a full refresh interval; the ticker
        // repeats it afterwards.
        fetchPasscardUsing();
        startTimerTicker();

        return view;
    }
}
