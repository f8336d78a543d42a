/*
 * Shows a continuous QR and Code 39 scanner above a scrollable list of pass cards, and accepts a
 * scan only for the card the user has both scrolled to and selected. When a scroll settles, the
 * visible card's details are saved through ResourceUtils and targetCardId is set. A tap on a card
 * sets selectedCardCode, and the scan callback passes a result to returnResult only when the two
 * match, at most once per second. onViewCreated reopens at the last saved card id, scrolls to it
 * after a delay and, with a single card, clicks it. cards must be non-empty before the view is
 * created, because onViewCreated indexes into them.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.google.zxing.BarcodeFormat;
import com.galdetia.doraemon.MainActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.home.HomeFragment;
import app.list.CardBannerAdapter;
import app.list.PassCardAdapter;
import app.course.CourseAccessItem;
import app.util.AppLog;
import app.util.ResourceUtils;
import base.BaseFragment;

public class PassCardScanFragment extends BaseFragment {

    private static final String TAG = PassCardScanFragment.class.getSimpleName();

    private ViewfinderView viewFinder;//掃描框
    private DecoratedBarcodeView barcodeView;

    /**
     * When true, every accepted scan and every back press return "2" instead of the scanned text.
     */
    private boolean autoConfirm;
    /**
     * Set through setScanEnabled. It has to be set before onViewCreated, where it chooses between
     * scrolling only and scrolling then clicking the card.
     */
    private boolean autoScan;
    /**
     * Code of the last selected card; a scan is accepted only when it equals targetCardId.
     */
    private String selectedCardCode = "";
    /**
     * The scrolled card's unlimited or time code, or the literal "course" for any other card type.
     */
    private String currentCardId = "";
    private String scrolledCardId = "";
    private Context context;
    private PassCardAdapter cardAdapter;
    private ArrayList<CardBannerAdapter.CardItem> cards;
    private ArrayList<CourseAccessItem> cardExtras;
    /**
     * Index into cards, not an adapter position; the adapter position is this value plus one.
     */
    private int selectedCardIndex;
    /**
     * Updated whenever a scan passes the one-second gate, even if the scan is then rejected.
     */
    private long lastScanTime = 0;
    String scannedValue = null;
    /**
     * Static, so it is shared by every instance of this fragment; it can be -1 when the header is
     * first visible.
     */
    private static int lastVisiblePosition = 0;

    /**
     * autoConfirm is unboxed here, so a null Boolean throws NullPointerException. The lists are
     * stored by reference.
     */
    public PassCardScanFragment(Boolean autoConfirm, ArrayList<CardBannerAdapter.CardItem> cards, ArrayList<CourseAccessItem> cardExtras) {
        this.autoConfirm = autoConfirm;
        this.cards = cards;
        this.cardExtras = cardExtras;
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }
    /**
     * The cast assumes the host activity is MainActivity.
     */
    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
        ((MainActivity)getActivity()).restoreStatusBar(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qr_passcard, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).restoreStatusBar(true);
        barcodeView = (DecoratedBarcodeView) view.findViewById(R.id.barcode_scanner);

        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(getActivity().getIntent());
        // Decoding keeps calling scanCallback until barcodeView is paused, so the callback's own
        // time gate is what throttles repeats.
        barcodeView.decodeContinuous(scanCallback);
        barcodeView.setStatusText("");

        // scanner frame
        viewFinder = barcodeView.getViewFinder();
        viewFinder.setVisibility(View.INVISIBLE);

        // fresh is true only when the adapter is created here. A recreated view reuses the
        // adapter, and only a fresh one triggers the scroll to the first card.
        boolean fresh = false;
        if (cardAdapter == null) {
            fresh = true;
            cardAdapter = new PassCardAdapter(getContext(), getHostConfig()) {
                @Override
                public void onCardSelected(CardBannerAdapter.CardItem card, int position) {
                    AppLog.debug(TAG, "-> select [" + position + "] " + card.getName());
                    // Cards map to codes the same way here, in the scroll listener, in
                    // onViewCreated and in findCardIndex: unlimited gives the unlimited code, time
                    // gives the time code, and any other type gives "course".
                    if (card.getType().toString().equals("unlimited")) {
                        selectedCardCode = card.getUnlimitedCode();
                    } else if (card.getType().toString().equals("time")) {
                        selectedCardCode = card.getTimeCode();
                    } else {
                        selectedCardCode = "course";
                    }
                    //get selected card index
                    selectedCardIndex = position - 1;
                }
            };
        } else {
            cardAdapter.rebind(getHostConfig());
        }

        RecyclerView cardList = (RecyclerView) view.findViewById(R.id.recycler_card_banner);
        cardList.setAdapter(cardAdapter);
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the card details are read only once
                // scrolling settles.
                if (newState == 0) {
                    //get current visible position
                    lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() - 1;
                    // Adapter position 0 is the member's header, so card i sits at position i + 1:
                    // below 0 is the header or nothing laid out. Positions past the end of cards
                    // have no card to read.
                    if(lastVisiblePosition < 0 || lastVisiblePosition >= cards.size()) {
                        return;
                    }

                    if (cards.get(lastVisiblePosition).getType().toString().equals("unlimited")) {
                        currentCardId = cards.get(lastVisiblePosition).getUnlimitedCode();
                    } else if(cards.get(lastVisiblePosition).getType().toString().equals("time")){
                        currentCardId = cards.get(lastVisiblePosition).getTimeCode();

                        // "#.#" keeps at most one decimal and drops a trailing zero: 12.0 becomes
                        // "12" and 7.46 becomes "7.5".
                        DecimalFormat df = new DecimalFormat("#.#");
                        double amt = cards.get(lastVisiblePosition).getRemainAmount();
                        // The remaining amount is written only for time cards; for other types the
                        // earlier stored value is left unchanged.
                        ResourceUtils.setValue(getContext(), "passcard_remainAmt", String.valueOf(df.format(amt)), "string");
                    } else {
                        currentCardId = "course";
                    }
                    //save card type, id, name and start date
                    ResourceUtils.setValue(getContext(), "passcard_type", cards.get(lastVisiblePosition).getType().toString(), "string");
                    ResourceUtils.setValue(getContext(), "passcard_id", currentCardId, "string");
                    ResourceUtils.setValue(getContext(), "passcard_name", cards.get(lastVisiblePosition).getName(), "string");
                    ResourceUtils.setValue(getContext(), "passcard_startDate", cards.get(lastVisiblePosition).getStartDate(), "string");

                    // targetCardId follows the settled card, so scrolling away from the selected
                    // card blocks scans until that card is selected again.
                    targetCardId = currentCardId;
                    // Uses the context saved in onAttach. The stored id lets the next
                    // onViewCreated reopen at this card.
                    ResourceUtils.setValue(context, "scroll_to_this_card_id", currentCardId, "string");
                }
            }
        });

        // Position 1 is the first card. The scroll to selectedCardIndex below is posted with the
        // same delay and runs after this one.
        if (fresh && autoScan) {
            cardList.postDelayed(() -> scrollToFirst(cardList), 200);
        }
        scrolledCardId = ResourceUtils.getValue(context,"scroll_to_this_card_id" ,"string");
        // findCardIndex returns 0 when nothing matches, so an unknown or missing id falls back to
        // the first card.
        selectedCardIndex = findCardIndex(scrolledCardId);

        if (!autoScan) {
            // The click waits 1000 ms so the smooth scroll can lay out the target card's holder
            // first.
            cardList.postDelayed(() -> scrollToNextCard(cardList), 200);
            cardList.postDelayed(() -> clickTicketAtNext(cardList), 1000);
        } else {
            cardList.postDelayed(() -> scrollToNextPosition(cardList), 200);
        }
        
        // Guards the equals call below against a null id.
        if (currentCardId == null) {
            currentCardId = "";
        }
        // Runs only when no card id has been set yet on this fragment instance; the field outlives
        // view recreation.
        if (currentCardId.equals("")) {
            if (cards.get(selectedCardIndex).getType().toString().equals("unlimited")) {
                currentCardId = cards.get(selectedCardIndex).getUnlimitedCode();
            } else if(cards.get(selectedCardIndex).getType().toString().equals("time")){
                currentCardId = cards.get(selectedCardIndex).getTimeCode();

                DecimalFormat df = new DecimalFormat("#.#");
                double amt = cards.get(selectedCardIndex).getRemainAmount();
                ResourceUtils.setValue(getContext(), "passcard_remainAmt", String.valueOf(df.format(amt)), "string");
            } else {
                currentCardId = "course";
            }
            //save card type, id, name and start date
            ResourceUtils.setValue(getContext(), "passcard_type", cards.get(selectedCardIndex).getType().toString(), "string");
            ResourceUtils.setValue(getContext(), "passcard_id", currentCardId, "string");
            ResourceUtils.setValue(getContext(), "passcard_name", cards.get(selectedCardIndex).getName(), "string");
            ResourceUtils.setValue(getContext(), "passcard_startDate", cards.get(selectedCardIndex).getStartDate(), "string");
        }
        // A lone card is never scrolled into selection, so its code is set directly and a tap on
        // it is simulated after 500 ms.
        if(cards.size() == 1){
            if (cards.get(selectedCardIndex).getType().toString().equals("unlimited")) {
                selectedCardCode = cards.get(selectedCardIndex).getUnlimitedCode();
            } else if(cards.get(selectedCardIndex).getType().toString().equals("time")){
                selectedCardCode = cards.get(selectedCardIndex).getTimeCode();
            } else{
                selectedCardCode = "course";
            }
            // The no-argument Handler uses the current thread's Looper, which here is the main
            // thread.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder singleHolder = cardList.findViewHolderForAdapterPosition(selectedCardIndex + 1);

                    // The holder is null until the card's position is laid out. In that case the click is
                    // skipped and nothing retries it.
                    if (singleHolder != null && singleHolder instanceof CardBannerAdapter.CardViewHolder){
                        ((ConstraintLayout) ((CardBannerAdapter.CardViewHolder) singleHolder).itemView.findViewById(R.id.layout_ticket)).performClick();
                    }
                }
            };
            handler.postDelayed(runnable, 500);

            //save card type, id, name and start date
            ResourceUtils.setValue(getContext(), "passcard_type", cards.get(selectedCardIndex).getType().toString(), "string");
            ResourceUtils.setValue(getContext(), "passcard_id", currentCardId, "string");
            ResourceUtils.setValue(getContext(), "passcard_name", cards.get(selectedCardIndex).getName(), "string");
            ResourceUtils.setValue(getContext(), "passcard_startDate", cards.get(selectedCardIndex).getStartDate(), "string");
        }
        targetCardId = currentCardId;
        // Data reaches the adapter only after all lookups above, and those lookups read cards
        // directly.
        cardAdapter.setData(cards, cardExtras);
    }

    /**
     * If no holder is laid out at selectedCardIndex + 1, the exception is caught and printed, and
     * no click happens.
     */
    private void clickTicketAtNext(RecyclerView cardList) {
        try {
            if ((cardList.findViewHolderForAdapterPosition(selectedCardIndex + 1)).itemView.findViewById(R.id.layout_ticket) == null)
                return;

            (cardList.findViewHolderForAdapterPosition(selectedCardIndex + 1)).itemView.findViewById(R.id.layout_ticket).performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollToNextCard(RecyclerView cardList) {
        // Adds one to skip the header at adapter position 0.
        cardList.smoothScrollToPosition(selectedCardIndex + 1);
    }
    private void scrollToNextPosition(RecyclerView cardList) {
        cardList.smoothScrollToPosition(selectedCardIndex+1);
    }
    private BarcodeCallback scanCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Indexes cards, so it throws if cards is empty.
            Log.e("TEST", "[BarcodeCallback][ "+cards.get(selectedCardIndex).getType().toString()+" ] " + selectedCardCode + " | " + targetCardId);
            long currentTime = System.currentTimeMillis();
            // For scans at 0, 400 and 1200 ms after a passing scan, the one at 400 is dropped and
            // the one at 1200 passes. The first scan always passes because lastScanTime starts at
            // 0.
            if (currentTime - lastScanTime > 1000) { // 1 second interval阻止快速重複掃描
                lastScanTime = currentTime;

                if (!selectedCardCode.equals(targetCardId)) {
                    // Returns without pausing, so scanning continues; lastScanTime is already
                    // updated, though, so the next attempt waits a second.
                    return;
                }
                // A course card also needs cardAdapter.isCourseEnabled() before any scan is
                // accepted.
                if(cards.get(selectedCardIndex).getType().toString().equals("course") && !cardAdapter.isCourseEnabled()){
                    return;
                }

                // Pausing before returnResult stops further decode callbacks.
                barcodeView.pause();
                // TextUtils.isEmpty treats null as empty, so a missing text becomes "".
                scannedValue = autoConfirm ? "2" : TextUtils.isEmpty(result.getText()) ? "" : result.getText();
                returnResult(scannedValue);
            }
        }
    };

    /**
     * Gives ListenerBridge a way to reach the scan callback.
     */
    public static void handleScanResult(PassCardScanFragment fragment, BarcodeResult result) {
        // Runs the same checks as camera decodes, including the one-second gate.
        fragment.scanCallback.barcodeResult(result);
    }

    private static void scrollToFirst(RecyclerView cardList) {
        cardList.smoothScrollToPosition(1);
    }

    @Override
    protected void onPauseScanning() {
        // Calls resume, undoing the pause made before returnResult.
        barcodeView.resume();
    }

    @Override
    protected void onBackPressedHandler() {
        // With autoConfirm, back returns "2" just like a scan. Otherwise it sends message -1 to
        // HomeFragment.messageHandler and lets the activity go back.
        if (autoConfirm) {
            scannedValue = "2";
            returnResult("2");
        } else {
            HomeFragment.messageHandler.sendEmptyMessage(-1);
            getActivity().onBackPressed();
        }
    }
    /**
     * Returns the index of the first non-course card whose code equals targetId, or 0 otherwise.
     * For cards [course, time T1, unlimited U1], "U1" gives 2 and "course" gives 0.
     */
    public int findCardIndex(String targetId) {
        if (targetId == null || cards == null || targetId.equals("course")) return 0;
        for (int i = 0; i < cards.size(); i++) {
            String type = cards.get(i).getType().toString();
            if (!type.equals("course")) {
                String id = type.equals("unlimited") ? cards.get(i).getUnlimitedCode() : cards.get(i).getTimeCode();
                if (id.equals(targetId)) {
                    return i;
                }
            }
        }
        return 0;
    }
    public void setScanEnabled(boolean enabled) {
        autoScan = enabled;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    /**
     * Only the references are swapped. The adapter sees the new lists at the next onViewCreated,
     * and selectedCardIndex is not rechecked against them.
     */
    public void updateCards(ArrayList<CardBannerAdapter.CardItem> updatedCards, ArrayList<CourseAccessItem> updatedCardExtras) {
        cards = updatedCards;
        cardExtras = updatedCardExtras;
    }
}
