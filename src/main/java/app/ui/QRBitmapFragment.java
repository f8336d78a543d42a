/*
 * Shows a list of card items and keeps the adapter supplied with a token and a countdown for the
 * selected card. When scrolling comes to rest on a different card, that card's id, type and
 * remaining amount are stored through ResourceUtils, the token is reset and the card's view is
 * clicked. A broadcast receiver, present between onResume and onPause, takes new tokens and
 * forced-refresh requests. Each new token starts a main-thread countdown that asks the adapter for
 * a token once it runs out. The adapter and handler are created in onViewCreated, which the
 * lifecycle runs before onResume, and every countdown method needs both.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.list.CardBannerAdapter;
import app.list.CardBannerAdapter.CardItem;

import app.util.AppLog;
import app.util.BrightnessUtils;
import app.util.ResourceUtils;
import app.util.TimeUtils;

import app.course.CourseAccessItem;

public class QRBitmapFragment extends Fragment {
    private CardBannerAdapter adapter;
    private Handler handler;
    // 跟踪上次可见的最后一项
    private int lastVisiblePosition;
    private boolean passive;
    private ArrayList<CardItem> cards;
    /**
     * Handed unchanged to the adapter constructor in onViewCreated.
     */
    private ArrayList<CourseAccessItem> cardData;
    private String passcardId;
    /**
     * maxCountDown is the value loaded on every start or reset, counted in one-second ticks.
     * countDown holds the ticks remaining; the runnable reads it and pushes it to the adapter.
     */
    private int maxCountDown = 10, countDown = 0;
    private String lastScrolledCardId = "";
    // 当前滚动位置
    private int scrollPosition;
    private int savedBrightness;

    /**
     * Matched by the receiver in registerUpdateReceiver. The first action carries the new token in
     * the extra "mToken", and the second asks for a forced token refresh.
     */
    public static String ACTION_UPDATE_PASSIVE_QR = "newpos.starwars.actUpdatePassiveQRUI";
    public static String ACTION_UPDATE_COUNT_DOWN = "newpos.starwars.actUpdateCountDown";

    /**
     * The lists are kept by reference, and the adapter is built from them in onViewCreated.
     */
    public QRBitmapFragment(ArrayList<CardItem> cards, ArrayList<CourseAccessItem> cardData) {
        this.cards = cards;       this.cardData = cardData;
    }

    /**
     * Runs on the main looper through handler. With maxCountDown 10, the ticks at seconds 1 to 10
     * take countDown from 10 down to 0. The tick at second 11 finds 0, stops and calls
     * requestToken. Nothing is reposted after that, so the timer stays idle until startCountDown
     * runs again.
     */
    private Runnable countDownRunnable = new Runnable() {
            public void run() {
                if (countDown > 0) {
                    countDown--;
                    refreshCountDown();
                    // 每秒减 1
                    handler.postDelayed(this, 1000);
                } else {
                    AppLog.info("QRBitmapFragment", "-> [0] Get Token Again ");
                    stopCountDown();
                    adapter.requestToken();
                }
            }
        };




    /**
     * Uses the position found in onViewCreated. When the smooth scroll comes to rest, the scroll
     * listener sees the idle state and handles the card it stopped on.
     */
    private void scrollToPosition(RecyclerView recyclerView ) {
        recyclerView.smoothScrollToPosition(scrollPosition);
    }

    private BroadcastReceiver updateReceiver;
    /**
     * Must be paired with unregisterUpdateReceiver in onPause, or the receiver stays registered after the
     * fragment is torn down.
     */
    private void registerUpdateReceiver() {
        // A new receiver object is built on every call and replaces the field, so onPause
        // unregisters the one created by the most recent onResume.
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                AppLog.debug("QRBitmapFragment", "[Receive MSG] : " + intent.getAction());
                if (intent.getAction().equals(ACTION_UPDATE_PASSIVE_QR)) {
                    String data = intent.getStringExtra("mToken");
                    // The adapter gets the token, count and time first. startCountDown then
                    // reloads maxCountDown, redraws the list and schedules the first tick.
                    adapter.setToken(data);
                    countDown = maxCountDown;
                    adapter.setCountDown(countDown);
                    adapter.setTokenTime(TimeUtils.currentDateTimeString()) ;
                    startCountDown();
                } else if (intent.getAction().equals(ACTION_UPDATE_COUNT_DOWN)) {
                    // On a forced refresh the timer is stopped before the request. Only a later
                    // token broadcast or onResume starts it again.
                    AppLog.info("QRBitmapFragment", "-> [actUpdateCountDown] Get Token Again ");
                    countDown = maxCountDown;
                    adapter.setCountDown(countDown);
                    stopCountDown();
                    adapter.requestToken();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_PASSIVE_QR);
        intentFilter.addAction(ACTION_UPDATE_COUNT_DOWN);
        // With RECEIVER_NOT_EXPORTED, broadcasts from other apps are not delivered, so both
        // actions have to come from this app.
        ContextCompat.registerReceiver(getContext(), updateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * A passive value of true pauses the adapter and false resumes it, and notifyDataSetChanged
     * rebinds every item. The null check matters because onCreateView calls this before
     * onViewCreated has built the adapter on first creation.
     */
    private void updateAdapterState(boolean passive) {
        if (adapter != null) {
            adapter.setPaused(passive);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stopping first removes any pending tick, so repeated calls never run two chains of the
     * runnable at once.
     */
    private void startCountDown() {
        stopCountDown();
        countDown = maxCountDown;
        adapter.setCountDown(countDown);
        adapter.notifyDataSetChanged();
        handler.postDelayed(countDownRunnable, 1000);
    }

    /**
     * removeCallbacks drops only the pending post of countDownRunnable. A null handler means the
     * view was never created, so nothing can be scheduled.
     */
    private void stopCountDown() {
        if(null != handler) {
            handler.removeCallbacks(countDownRunnable);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws. The exception is logged here so that
     * onPause goes on with the rest of its teardown.
     */
    private void unregisterUpdateReceiver() {
        if (null != updateReceiver) {
            try {
                getContext().unregisterReceiver(updateReceiver);
            } catch (Exception e) {
                AppLog.info("QRBitmapFragment", "[EXCEPTION] e : " + e.getMessage());
            }
        }
    }

    /**
     * Called on each tick and for any handler message. The full rebind redraws every card with the
     * new count.
     */
    private void refreshCountDown() {
        adapter.setCountDown(countDown);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Each run resumes the adapter, sets FLAG_SECURE, listens for token broadcasts, sets
        // brightness to 255 and restarts the countdown. onPause reverses each step.
        super.onResume();
        updateAdapterState(false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        registerUpdateReceiver();
        // savedBrightness was captured in onAttach, and onPause restores it.
        BrightnessUtils.setBrightness(getActivity(), 255);

        // 页面打开默认开始倒数
        startCountDown();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化 Adapter
        adapter = new CardBannerAdapter(getContext(), getChildFragmentManager(), cards, cardData) {
            @Override
            public void onItemSelected(CardItem cardItem, int position) {
                AppLog.debug("QRBitmapFragment", "position : " + position);
            }
        };

        // Any message only redraws the count. The countdown itself advances through postDelayed
        // with the runnable, not through messages.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                refreshCountDown();
            }
        };

        RecyclerView recyclerView = view.findViewById(R.id.recycler_card_banner);
        recyclerView.setAdapter(adapter);
        // Reacts only when the list comes to rest, not during drags or flings, so one change of
        // card causes one token reset.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // LinearLayoutManager returns -1 when no item is visible. That value still
                    // passes the check below, updates the field and runs the token reset, but
                    // skips the card bookkeeping. The field starts at 0, so coming to rest on the
                    // first card before any other card has been handled does nothing.
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // 检查可见的项是否与上次不同
                    if (QRBitmapFragment.this.lastVisiblePosition != lastVisiblePosition && lastVisiblePosition < cards.size()) {
                        QRBitmapFragment.this.lastVisiblePosition = lastVisiblePosition;

                        //根据卡片类型保存卡片信息
                        if (lastVisiblePosition != -1){
                            // The card type decides which id is stored. An unlimited card uses
                            // getCardId, a time card uses getTimeCardId and also stores its
                            // remaining amount, and any other type, such as course, stores
                            // "course".
                            if (cards.get(lastVisiblePosition).getType().toString().equals("unlimited")){
                                passcardId = cards.get(lastVisiblePosition).getCardId();
                            }else if (cards.get(lastVisiblePosition).getType().toString().equals("time")){
                                passcardId = cards.get(lastVisiblePosition).getTimeCardId();
                                // The pattern #.# keeps at most one decimal and drops a trailing
                                // zero, so 7.46 is stored as "7.5" and 12.0 as "12".
                                DecimalFormat df = new DecimalFormat("#.#");
                                double remain_amount_card = cards.get(lastVisiblePosition).getRemainAmount();
                                ResourceUtils.setValue(getContext(), "passcard_remainAmt", String.valueOf(df.format(remain_amount_card)), "string");
                            } else{
                                passcardId = "course";
                            }
                            ResourceUtils.setValue(getContext(), "passcard_type", cards.get(lastVisiblePosition).getType().toString(), "string");
                            ResourceUtils.setValue(getContext(), "passcard_id", passcardId, "string");
                        }

                        // 刷新Token
                        AppLog.info("QRBitmapFragment", "-> [onScroll] Get Token Again ");
                        // The old token is dropped and the timer is stopped, with the count set
                        // back to maxCountDown. This method makes no token request itself.
                        adapter.resetToken();
                        countDown = maxCountDown;
                        adapter.setCountDown(countDown);
                        stopCountDown();

                        // Clicks the settled card's course list or ticket layout, so whatever
                        // click handling the adapter set on that view runs for the new card. If
                        // the holder is not laid out yet, no click happens.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(QRBitmapFragment.this.lastVisiblePosition);
                        if (null != viewHolder && viewHolder instanceof CardBannerAdapter.CardViewHolder) {
                            View itemView;
                            if (cards.get(QRBitmapFragment.this.lastVisiblePosition).getType().toString().equals("course"))
                                itemView = ((CardBannerAdapter.CardViewHolder) viewHolder).itemView.findViewById(R.id.layout_course_list);
                            else
                                itemView = ((CardBannerAdapter.CardViewHolder) viewHolder).itemView.findViewById(R.id.layout_ticket);
                            itemView.performClick();
                        }

                        // update pass card id
                        ResourceUtils.setValue(getContext(), "scroll_to_this_card_id", passcardId, "string");
                    }
                }
            }
        });

        // 找出当前可用的项, 设滚定位置
        String passcard_id_prev = ResourceUtils.getValue(getContext(), "scroll_to_this_card_id", "string");
        // The id stored after the last settled scroll is mapped back to a position. A missing id,
        // a course id or an unknown id gives 0.
        scrollPosition = findCardPosition(passcard_id_prev);
        lastScrolledCardId = passcard_id_prev;
        if (!cards.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            // Delayed half a second so the list has been laid out first. Returning to a saved card
            // also fires the scroll listener's card handling when the scroll comes to rest.
            recyclerView.postDelayed(() -> scrollToPosition(recyclerView), 500);
        }

        // passcardId is still null here unless onAttach found it in the arguments.
        if (null == passcardId) {
            passcardId = "" ;
        }
        // Fills passcardId from the card at scrollPosition only when onAttach supplied none. For a
        // course card no branch matches, so passcardId stays the empty string.
        if (passcardId.equals("") && !cards.isEmpty()){
            if (cards.get(scrollPosition).getType().toString().equals("unlimited")){
                passcardId = cards.get(scrollPosition).getCardId();
            }else if (cards.get(scrollPosition).getType().toString().equals("time")){
                    passcardId = cards.get(scrollPosition).getTimeCardId();
                    DecimalFormat df = new DecimalFormat("#.#");
                    double remain_amount_card = cards.get(scrollPosition).getRemainAmount();
                    ResourceUtils.setValue(getContext(), "passcard_remainAmt", String.valueOf(df.format(remain_amount_card)), "string");
                }
            ResourceUtils.setValue(getContext(), "passcard_type", cards.get(scrollPosition).getType().toString(), "string");
            ResourceUtils.setValue(getContext(), "passcard_id", passcardId, "string");
        }

        adapter.setCardCount(cards.size());

        // Half a second later this clicks the card at position 0, choosing the view the same way
        // the scroll listener does. new Handler() binds to the current thread's looper, which is
        // the main one here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                if (viewHolder != null && viewHolder instanceof CardBannerAdapter.CardViewHolder) {
                    View itemView;
                    if (cards.get(0).getType().toString().equals("course"))
                        itemView = ((CardBannerAdapter.CardViewHolder) viewHolder).itemView.findViewById(R.id.layout_course_list);
                    else
                        itemView = ((CardBannerAdapter.CardViewHolder) viewHolder).itemView.findViewById(R.id.layout_ticket);
                    itemView.performClick();
                }
            }
        }, 500);

        // Written whenever the list is not empty, so the stored type belongs to the card at
        // scrollPosition, even when passcardId came from arguments.
        if (!cards.isEmpty())
            ResourceUtils.setValue(getContext(), "passcard_type", cards.get(scrollPosition).getType().toString(), "string");
        // passcard_id is written even when the list is empty, in which case passcardId is the
        // empty string set above.
        ResourceUtils.setValue(getContext(), "passcard_id", passcardId, "string");
    }

    //查找当前可用的项
    public int findCardPosition(String cardId) {
        // Course cards have no id to match and are skipped. Example: for [course, time T1,
        // unlimited U9], "U9" gives 2, "T1" gives 1 and "X" falls through to 0.
        if (cardId == null || cards == null || cardId.equals("course"))
            return 0;
        for (int i = 0; i < cards.size(); i++) {
            String cardTypeName = cards.get(i).getType().toString();
            if (cardTypeName.equals("course"))
                continue;
            // Every type other than unlimited is matched through getTimeCardId.
            String id = cardTypeName.equals("unlimited") ? cards.get(i).getCardId() : cards.get(i).getTimeCardId();
            if (id.equals(cardId)) {
                return i;
            }
        }
        return 0;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * Only the fields change here; the adapter is left alone. The adapter is built from these
     * fields in onViewCreated.
     */
    public void setCards(ArrayList<CardItem> cards, ArrayList<CourseAccessItem> cardData) {
        this.cards = cards;
        this.cardData = cardData;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        // Runs before any view exists. Only the first card is checked, and its own id is the key
        // looked up in the arguments, so the bundle maps a card id to the value used as
        // passcardId.
        if(null != arguments && !cards.isEmpty()) {
            arguments.getStringArray("QRBitmapFragment");

            //得到卡片id
            if (cards.get(0).getType().toString().equals("unlimited")) {
                String dataId = cards.isEmpty() ? "DATA_ID" : cards.get(0).getCardId();
                passcardId = arguments.getString(dataId);
            }else if (cards.get(0).getType().toString().equals("time")){
                String dataId = cards.isEmpty() ? "DATA_ID" : cards.get(0).getTimeCardId();
                passcardId = arguments.getString(dataId);
            }
        }
        // Saved here and restored in onPause, after onResume has set brightness to 255.
        savedBrightness = BrightnessUtils.getBrightness(getContext());

        // The host's no-network icon gets a listener that calls reloadNetwork. Any exception is
        // printed rather than thrown, so the click does not crash the app.
        if (context != null) {
            if (context instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) context;

                mainActivity.noNetworkCancelIcon.setOnClickListener(v -> {
                    try {
                        mainActivity.reloadNetwork();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                AppLog.error("QRBitmapFragment", "context not MainActivity");
            }
        } else {
            AppLog.error("QRBitmapFragment", "context null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_bitmap, container, false);
        // On first creation the adapter is still null and this does nothing. On a recreated view
        // it resumes the adapter left from the previous view until onViewCreated replaces it.
        updateAdapterState(false);
        // FLAG_SECURE is set here as well as in onResume, and onPause clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        return view;
    }

    @Override
    public void onPause() {
        // Teardown in the reverse spirit of onResume: stop listening, drop the token, stop the timer,
        // restore brightness, pause the adapter and clear FLAG_SECURE.
        super.onPause();
        // The receiver is removed before the countdown stops, so no late token broadcast can
        // restart the timer once stopCountDown has run.
        unregisterUpdateReceiver();
        adapter.resetToken();
        stopCountDown();
        // reset default brightness
        BrightnessUtils.setBrightness(getActivity(), savedBrightness);
        updateAdapterState(true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
