/*
 * Shows the member's pass cards in a horizontal banner list, with two tabs of history for the card
 * in view below it. requestPassCardInfo starts an asynchronous Retrofit call. Its callback caches
 * the body in preferences and passes it to bindCards, which turns each entry into a CardItem,
 * fills the adapter and schedules a scroll and then a refresh. Either the delayed refresh or the
 * list coming to rest runs updateSelectedCard, which pushes the card id and type into static
 * parameters of the two child fragments and signals their handlers. A broadcast receiver, live
 * between onResume and onPause, re-requests the list whenever ACTION_UPDATE_USAGE_HISTORY arrives.
 */
package app.passcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import app.list.CardBannerAdapter;
import app.list.CardBannerAdapter.CardItem;

import analytics.AnalyticsEvent;
import analytics.Tracker;

import api.ApiClient;

import base.BaseFragment;

import config.AppConfig;

import ui.dialog.WarnInstructionDialogFragment;

import model.CardResponse;

import adapter.FragmentTabAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.DateUtils;
import app.util.AppLog;
import app.util.PrefsUtil;
import app.util.ResourceUtils;
import app.util.ViewStyler;

public class PasscardUsageHistoryFragment extends BaseFragment {

    /**
     * Used as the log tag and as the tag of the instruction dialog.
     */
    private static final String TAG = "FragmentPasscardUsageHistory";

    /**
     * Broadcasts with this action make the fragment reload the card list and rebind the banner.
     */
    public static String ACTION_UPDATE_USAGE_HISTORY = "newpos.starwars.actUpdateUsageHistory_PasscardList";

    /**
     * Index into cardList of the card in view. The scroll listener writes it and
     * updateSelectedCard reads it. Being static, it is shared by every instance of this fragment.
     */
    private static int selectedPosition = 0;
    /**
     * Position bindCards computes from the stored card id. It stays 0 when no card matches.
     */
    private static int scrollTargetPosition = 0;
    private String scrollToCardId = "";

    /**
     * Captured in onAttach and used for receiver registration and ResourceUtils lookups, so those
     * calls depend on the fragment being attached first.
     */
    private Context context;
    private BroadcastReceiver actionReceiver;

    private ConstraintLayout historyLayout;
    private TextView titleView;
    private ImageView cancelButton;
    private CardBannerAdapter cardAdapter;
    /**
     * Null until the first response is bound, then replaced by a new list on each bind.
     */
    private ArrayList<CardItem> cardList;
    /**
     * Id of the selected card: the unlimited id for unlimited cards, otherwise the card id.
     */
    private String cardId;
    private RecyclerView recyclerView;
    private FragmentTabAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView descriptionView;
    private TabLayout tabLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_usage_history, container, false);

        // The adapter starts empty and in history mode, and is filled later by bindCards through
        // setItems.
        cardAdapter = new CardBannerAdapter(getContext(), getChildFragmentManager(), new ArrayList<>(), new ArrayList<>()) {
            @Override
            public boolean isHistoryMode() {
                return true;
            }
        };
        cardAdapter.setActive(false);

        titleView = root.findViewById(R.id.txt_title);

        cancelButton = root.findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        ViewStyler.tintImage(cancelButton, Color.parseColor(config.AppConfig.themeColor));

        historyLayout = root.findViewById(R.id.layout_history);
        historyLayout.setVisibility(View.INVISIBLE);

        recyclerView = root.findViewById(R.id.recycler_card_banner);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the selection is read only once a drag
                // or fling has fully settled. This also fires after the programmatic smooth
                // scroll.
                if (newState == 0) {
                    try {
                        // No response has been bound yet, so there is nothing to select.
                        if (cardList != null) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // Returns -1 when nothing is visible. cardList.get then throws, and
                            // the catch below handles it.
                            selectedPosition = layoutManager.findFirstVisibleItemPosition();
                            AppLog.warn(TAG, "-> [" + selectedPosition + "] " + cardList.get(selectedPosition).getName());

                            // The underlined instruction link applies only to time cards.
                            if (cardList.get(selectedPosition).getType().toString().equals("time")) {
                                descriptionView.setVisibility(View.VISIBLE);
                            } else {
                                descriptionView.setVisibility(View.INVISIBLE);
                            }

                            updateSelectedCard();
                        }
                    } catch (Exception e) {
                        // Any failure is only logged, and the child tabs are not refreshed for
                        // this scroll.
                        AppLog.error(TAG, "[ERROR] " + e.getMessage());
                    }
                }
            }
        });
        // Retrofit delivers the callback later on the main thread, so descriptionView and the
        // pager assigned below already exist when bindCards runs.
        requestPassCardInfo();

        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from a string array indexed by page position, so the order of
                // addFragment calls must match the array: usage first, then records.
                return PasscardUsageHistoryFragment.this.getContext().getResources()
                        .getStringArray(R.array.fragment_tabs_passcard_usage)[position];
            }
        };
        pagerAdapter.addFragment(new PasscardUsageFragment());
        pagerAdapter.addFragment(new PasscardRecordFragment());

        viewPager = root.findViewById(R.id.layout_pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = root.findViewById(R.id.layout_tab);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(config.AppConfig.themeColor));
        tabLayout.setTabTextColors(
                getContext().getResources().getColor(R.color.color_tab_textView_content),
                Color.parseColor(config.AppConfig.themeColor));
        // Creates the tabs from the adapter titles, so it must run before getTabAt and before the
        // listener can see any tabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // a notification may ask for a specific tab to be opened
        String tabId = ResourceUtils.getValue(context, "fcmSelectTab", "string");
        // The stored value must be a numeric tab index, because Integer.valueOf throws on anything
        // else. It is cleared after use, so the request applies only once.
        if (!TextUtils.isEmpty(tabId)) {
            TabLayout.Tab tab = tabLayout.getTabAt(Integer.valueOf(tabId));
            tab.select();
            ResourceUtils.setValue(context, "fcmSelectTab", "", "string");
        }

        descriptionView = root.findViewById(R.id.txt_description);
        SpannableString mSpannableString = new SpannableString(getContext().getString(R.string.timecount_description));
        // The whole string is underlined so that it reads as a link; tapping it opens the
        // instruction dialog.
        mSpannableString.setSpan(new UnderlineSpan(), 0, mSpannableString.length(), 0);
        descriptionView.setText(mSpannableString);
        descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new WarnInstructionDialogFragment().show(getChildFragmentManager(), TAG);
            }
        });
        // Stays hidden until a time card is shown, as set by bindCards or the scroll listener.
        descriptionView.setVisibility(View.INVISIBLE);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. Each call creates a new receiver and keeps only the
        // latest one in actionReceiver.
        registerActionReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onCreateView starts the adapter inactive; here it is switched to active when the
        // fragment stops.
        cardAdapter.setActive(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registration in onResume, so broadcasts are handled only while the fragment
        // is in the foreground.
        unregisterActionReceiver();
    }

    private void registerActionReceiver() {
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.debug(TAG, "[Receive MSG] : " + intent.getAction());
                // A matching broadcast repeats the full fetch-and-bind cycle.
                if (intent.getAction().equals(ACTION_UPDATE_USAGE_HISTORY)) {
                    requestPassCardInfo();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_USAGE_HISTORY);
        context.registerReceiver(actionReceiver, filter);
    }

    private void unregisterActionReceiver() {
        // Null before the first registration. An exception from the framework, such as a receiver
        // already unregistered, is only logged.
        if (actionReceiver != null) {
            try {
                context.unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                AppLog.warn(TAG, "[EXCEPTION] e : " + e.getMessage());
            }
        }
    }

    private void scrollToTargetPosition() {
        // When the smooth scroll settles, the idle-state listener also runs updateSelectedCard.
        recyclerView.smoothScrollToPosition(scrollTargetPosition);
    }

    private void refreshSelectedCard() {
        updateSelectedCard();
    }

    private void updateSelectedCard() {
        // Requires a non-null cardList and a selectedPosition inside its range. Otherwise get
        // throws and nothing is pushed to the tabs.
        String type = cardList.get(selectedPosition).getType().toString();

        if (type.equals("unlimited")) {
            cardId = cardList.get(selectedPosition).getUnlimitedId();
        } else {
            cardId = cardList.get(selectedPosition).getCardId();
        }

        // The child fragments read these static parameters when their handlers refresh.
        PasscardUsageFragment.setParams(cardId, type);
        PasscardRecordFragment.setParams(cardId, type);

        // Resets both tabs' loaded count to zero so their lists start over for the new card.
        PasscardUsageFragment.loadedCount = 0;
        PasscardRecordFragment.loadedCount = 0;

        String sessionId = ResourceUtils.getValue(context, "sessionId", "string");
        // Only with a stored session id are the handlers sent an empty message with what = -1.
        if (sessionId != null) {
            PasscardUsageFragment.refreshHandler.sendEmptyMessage(-1);
            PasscardRecordFragment.refreshHandler.sendEmptyMessage(-1);
        }
    }

    public int findCardPosition(String cardId) {
        // Returns 0 when cardId is null or "course", when the list is unbound, or when nothing
        // matches. Example: for [time card "A", unlimited card with unlimitedId "u1", count card
        // "B"] and cardId "u1", the loop skips index 0 and returns 1.
        int findPosition = 0;
        if (cardId != null && cardList != null && !cardId.equals("course")) {
            for (int i = 0; i < cardList.size(); i++) {
                String type = cardList.get(i).getType().toString();
                if (type.equals("course")) continue;

                String id;
                if (type.equals("unlimited")) {
                    id = cardList.get(i).getUnlimitedId();
                } else {
                    id = cardList.get(i).getCardId();
                }

                if (id.equals(cardId)) {
                    findPosition = i;
                    break;
                }
            }
        }
        return findPosition;
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the cancel image is handled; it acts like the back key.
            switch (view.getId()) {
                case R.id.img_cancel:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        private void updateAnalytics(TabLayout.Tab tab, boolean flag) {
            // flag is true for a reselected tab and false for a newly selected one. Tabs whose
            // text matches neither string are not tracked.
            AnalyticsEvent mEvent = null;

            // Compares the visible tab title with these strings, so the tab-title array and these
            // strings must stay in step for tracking to fire.
            if (tab.getText().equals(PasscardUsageHistoryFragment.this.getString(R.string.timecount_usage_history))) {
                mEvent = flag ? AnalyticsEvent.PasscardUsage_Tab_Usage_History_NoChange
                        : AnalyticsEvent.PasscardUsage_Tab_Usage_History;
            } else if (tab.getText().equals(PasscardUsageHistoryFragment.this.getString(R.string.timecount_select_page2))) {
                mEvent = flag ? AnalyticsEvent.PasscardUsage_Tab_Purchase_History
                        : AnalyticsEvent.PasscardUsage_Tab_Prch_History_NoChange;
            } else return;

            Tracker.TrackerSession mTracker = Tracker.getInstance().getLogger();
            mTracker.track(mEvent);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            updateAnalytics(tab, true);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            updateAnalytics(tab, false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    };

    private void requestPassCardInfo() {
        // The loading indicator shown here is hidden on every callback path, success or failure.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showLoading();
        }

        // init runs first, because the static retrofit instance used on the next line is read from
        // ApiClient.
        ApiClient.init();
        API_command api_command = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest(TAG, "MyPasscardList");
        Call<CardResponse> call = api_command.PassCardInfo_v3(AppConfig.memberId, AppConfig.token);
        call.enqueue(callback);
    }

    private void bindCards(CardResponse cardResponse) {
        if (cardResponse != null) {
            cardList = new ArrayList<>();
            String cardId = "";
            CardItem cardItem;
            int i_2 = 0;
            // i_2 counts entries in step with the loop, so getCards().get(i_2) is the same entry
            // as card.
            for (CardResponse.PasscardEntry card : cardResponse.getCards()) {
                cardItem = new CardItem();

                // A type other than these three leaves the item's type unset.
                switch (card.getType()) {
                    case "time":
                        cardItem.setType(CardBannerAdapter.CardItem.CardType.time);
                        break;
                    case "count":
                        cardItem.setType(CardBannerAdapter.CardItem.CardType.count);
                        break;
                    case "unlimited":
                        cardItem.setType(CardBannerAdapter.CardItem.CardType.unlimited);
                        break;
                }
                cardItem.setName(card.getName());
                cardItem.setUnlimitedId(card.getUnlimitedId());
                cardItem.setSubtitle(card.getSubtitle());
                // Unlimited cards describe their validity date. Other cards list their using items
                // joined by "、", for example ["Yoga", "Pilates"] gives "Yoga、Pilates" inside the
                // timecard format string.
                if (card.getType().equals("unlimited")) {
                    if (!TextUtils.isEmpty(card.getValidDate())) {
                        String description = String.format(context.getString(R.string.timecount_card_unlimited), formatDate(card.getValidDate()));
                        cardItem.setDescription(description);
                    }
                } else {
                    if (card.getUsingItems().size() > 0) {
                        String description = "";
                        for (int i = 0; i < card.getUsingItems().size(); i++) {
                            description += card.getUsingItems().get(i).toString();
                            if (i != (card.getUsingItems().size() - 1)) {
                                description += "、";
                            }
                        }
                        description = String.format(context.getString(R.string.timecount_card_timecard), description);
                        cardItem.setDescription(description);
                    }
                }
                cardItem.setRemaining(card.getRemaining());
                cardItem.setTotal(card.getTotal());
                cardItem.setUnit(card.getUnit());
                // A null or empty note is stored as "", so the adapter always receives a string.
                if (!TextUtils.isEmpty(card.getNote())) {
                    cardItem.setNote(card.getNote());
                } else {
                    cardItem.setNote("");
                }
                cardItem.setDate(card.getDate());
                cardItem.setExpireDate(card.getExpireDate());
                cardItem.setPrice(card.getPrice());
                cardItem.setStatus(card.getStatus());
                cardItem.setCardId(card.getCardId());
                cardItem.setStoreName(card.getStoreName());
                cardItem.setImageUrl(card.getImageUrl());
                if (!TextUtils.isEmpty(card.getDate())) {
                    // The card date is parsed once. The display time is hour and minute joined
                    // with a dot, for example "14.05", and a missing date leaves both fields
                    // empty.
                    Date date = DateUtils.toDate(card.getDate(), DateUtils.dateTimeSecFormat);
                    String value = DateUtils.formatDate(date, DateUtils.dateFormat);
                    String hour = DateUtils.formatDate(date, DateUtils.hourFormat);
                    String min = DateUtils.formatDate(date, DateUtils.minuteFormat);
                    cardItem.setFormattedDate(value);
                    cardItem.setFormattedTime(hour + "." + min);
                } else {
                    cardItem.setFormattedDate("");
                    cardItem.setFormattedTime("");
                }
                CardItem.CardCategory category;
                // One style category from the response is applied to every card, falling back to C
                // when empty. valueOf throws IllegalArgumentException for a name outside the enum.
                if (!TextUtils.isEmpty(cardResponse.getStyle().getCategory())) {
                    category = CardItem.CardCategory.valueOf(cardResponse.getStyle().getCategory());
                } else {
                    category = CardItem.CardCategory.C;
                }
                cardItem.setCategory(category);
                cardItem.setIconUrl(cardResponse.getStyle().getIcon() != null ? cardResponse.getStyle().getIcon().getUrl() : null);

                // Color.parseColor throws IllegalArgumentException when any of these style strings
                // cannot be parsed.
                cardItem.setTitleColor(Color.parseColor(cardResponse.getStyle().getTitleColor()));
                cardItem.setTextColor(Color.parseColor(cardResponse.getStyle().getTextColor()));
                cardItem.setBackgroundColor(Color.parseColor(cardResponse.getStyle().getBackgroundColor()));
                cardItem.setBorderColor(Color.parseColor(cardResponse.getStyle().getBorderColor()));
                cardItem.setButtonColor(Color.parseColor(cardResponse.getStyle().getButtonColor()));
                cardItem.setAccentColor(Color.parseColor(cardResponse.getStyle().getAccentColor()));

                cardList.add(cardItem);

                // a notification may ask to slide to a specific card
                cardId = ResourceUtils.getValue(context, "fcmSlideToThisCardID", "string");
                if (!TextUtils.isEmpty(cardId)) {
                    String id;
                    if (cardResponse.getCards().get(i_2).getType().equals("unlimited")) {
                        id = cardResponse.getCards().get(i_2).getUnlimitedId();
                    } else {
                        id = cardResponse.getCards().get(i_2).getCardId();
                    }

                    if (id.equals(cardId)) {
                        ResourceUtils.setValue(getContext(), "scroll_to_this_card_id", id, "string");
                        ResourceUtils.setValue(context, "fcmSlideToThisCardID", "", "string");
                        AppLog.info(TAG, "   -> 滑到此張卡 : [ " + i_2 + "] " + id);
                    }
                }

                i_2++;
            }

            if (cardList.size() != 0) {
                historyLayout.setVisibility(View.VISIBLE);

                // The banner is shown only when at least one card was bound; otherwise the whole
                // history area stays hidden.
                cardAdapter.setItems(cardList, null);

                // scroll_to_this_card_id is not cleared here, so later reloads scroll back to the
                // same card.
                scrollToCardId = ResourceUtils.getValue(context, "scroll_to_this_card_id", "string");
                scrollTargetPosition = findCardPosition(scrollToCardId);
                // scroll first, then load the history of the card in view
                recyclerView.postDelayed(() -> scrollToTargetPosition(), 500);
                recyclerView.postDelayed(() -> refreshSelectedCard(), 1000);
            } else {
                historyLayout.setVisibility(View.INVISIBLE);
            }

            // Matches the link's visibility to the first card, which is in view before any scroll.
            if (cardList.size() != 0 && cardList.get(0).getType().toString().equals("time")) {
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private Callback<CardResponse> callback = new Callback<CardResponse>() {
        @Override
        public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {
            // Holds the text that is logged for this response: the error body or the body
            // serialized to JSON.
            String data = "";
            if (response.isSuccessful()) {
                // A 2xx response that still carries an error body is only logged. The cards are
                // not cached or rebound.
                if (response.errorBody() != null) {
                    try {
                        data = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ApiClient.logResponse(TAG, "Response", "MyPasscardList", response.raw().request().url().toString(), String.valueOf(response.code()), data);
                    AppLog.debug(TAG, data);
                } else {
                    if (response.body() != null) {
                        try {
                            data = new Gson().toJson(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse(TAG, "Response", "MyPasscardList", response.raw().request().url().toString(), String.valueOf(response.code()), data);
                    // The body is cached as JSON under passCardInfos before it is bound. bindCards
                    // ignores a null body.
                    PrefsUtil.putString(getContext(), "passCardInfos", new Gson().toJson(response.body()));
                    bindCards(response.body());
                }
            } else if (!response.isSuccessful()) {
                // Non-2xx responses log the error body and leave the displayed cards unchanged.
                if (response.errorBody() != null) {
                    try {
                        data = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ApiClient.logResponse(TAG, "Response", "MyPasscardList", response.raw().request().url().toString(), String.valueOf(response.code()), data);
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).hideLoading();
            }
        }

        @Override
        public void onFailure(Call<CardResponse> call, Throwable throwable) {
            // A network or conversion failure is logged with empty url and code fields, and the
            // current cards stay as they are.
            ApiClient.logResponse(TAG, "Response", "MyPasscardList", "", "", throwable.getMessage());
            AppLog.debug(TAG, "onFailure " + throwable.getMessage());
            if (getActivity() != null) {
                ((MainActivity) getActivity()).hideLoading();
            }
        }
    };

    private String formatDate(String date) {
        // Keeps the text before the first space and swaps hyphens for dots, so "yyyy-MM-dd
        // HH:mm:ss" becomes "yyyy.MM.dd".
        return date.split(" ")[0].replace("-", ".");
    }
}
