/*
 * Stitches two adapters into one list: CardHeaderAdapter creates and binds position 0, and a
 * history-mode CardBannerAdapter creates and binds the cards. Every card position is shifted by
 * one for the header, so three cards give four rows and position 2 binds card index 1. setData
 * hands the same card and course lists to the banner adapter, so both index them alike.
 */
package app.list;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.course.CourseAccessItem;
import app.util.TimeUtils;
import list.CardHeaderAdapter;

/**
 * The card list under the gate scanner: the member's header at position 0, then one card a row
 * (adapter position = list index + 1). Tapping a card selects it for the scan.
 */
public abstract class PassCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0, CARD = 1;
    private final Context context;
    /**
     * The header's name and id live in CardHeaderAdapter's static state, set through setCardName
     * and setCardId, so every instance shares them.
     */
    private final CardHeaderAdapter header = new CardHeaderAdapter();
    private final CardBannerAdapter cards;
    private Bundle config;
    private List<CardBannerAdapter.CardItem> items = new ArrayList<>();
    private List<CourseAccessItem> courses = new ArrayList<>();

    public PassCardAdapter(Context context, Bundle config) {
        this.context = context;
        this.config = config;
        // Overridden to report history mode; its lists start empty until setData fills them.
        cards = new CardBannerAdapter(context, null, new ArrayList<>(), new ArrayList<>()) {
            @Override
            public boolean isHistoryMode() {
                return true;
            }
        };
    }

    public abstract void onCardSelected(CardBannerAdapter.CardItem card, int adapterPos);

    public static void setCardName(String name) {
        CardHeaderAdapter.setCardName(name);
    }

    public static void setCardId(String id) {
        CardHeaderAdapter.setCardId(id);
    }

    /** The host's arguments, handed again when its view is made anew. */
    public void rebind(Bundle config) {
        this.config = config;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<CardBannerAdapter.CardItem> items, ArrayList<CourseAccessItem> courses) {
        this.items = items == null ? new ArrayList<>() : items;
        this.courses = courses == null ? new ArrayList<>() : courses;
        cards.setItems(this.items, this.courses);
        notifyDataSetChanged();
    }

    /** A course card can enter while the first (earliest open) course is inside its entry window. */
    public boolean isCourseEnabled() {
        // With no courses there is no window to check, so course entry is off.
        if (courses.isEmpty()) return false;
        CourseAccessItem course = courses.get(0);
        return TimeUtils.isEntryAllowed(context, course.getEntryStart(), course.getEntryEnd());
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : CARD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == HEADER ? header.onCreateViewHolder(parent, viewType) : cards.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            header.onBindViewHolder((CardHeaderAdapter.HeaderHolder) holder, 0);
            return;
        }
        CardBannerAdapter.CardViewHolder cardHolder = (CardBannerAdapter.CardViewHolder) holder;
        cards.onBindViewHolder(cardHolder, position - 1);
        // The click passes the adapter position, one above the list index used to fetch the card.
        cardHolder.ticketLayout.setOnClickListener(v -> onCardSelected(items.get(position - 1), position));
        // A tap on the course area replays the ticket tap, so both areas select the same card.
        cardHolder.courseLayout.setOnClickListener(v -> cardHolder.ticketLayout.performClick());
    }

    @Override
    public int getItemCount() {
        // The header row is counted even when there are no cards.
        return items.size() + 1;
    }
}
