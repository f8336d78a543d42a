/*
 * Shows time cards of type unlimited, time or course, where each row's text and visibility depend
 * on the card's type string. The constructors read the display metrics from the Activity window
 * and store the list through setItems, which does not redraw; updateItems stores the list and then
 * redraws. With no cards, the row count and view type come from the base booking adapter. When
 * attached, the adapter either installs a horizontal layout with page snapping or defers to the
 * base class, depending on isHorizontal.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import adapter.BaseBookingAdapter;
import app.util.ListHelper;
import config.AppConfig;

public class TimeCardAdapter extends BaseBookingAdapter {

    private DisplayMetrics displayMetrics;
    private List<TimeCard> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ListHelper helper;
    private Context context;
    private androidx.fragment.app.FragmentManager fragment;

    /**
     * The context is cast to Activity to reach its WindowManager, so it must be an Activity.
     */
    TimeCardAdapter(Context context) {
        WindowManager wm = ((Activity) context).getWindowManager();
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * The package-private constructor runs first. setItems then stores the list, turning null into
     * an empty list, before the inflater and helper are created.
     */
    public TimeCardAdapter(Context context, androidx.fragment.app.FragmentManager fragment, final List<TimeCard> items) {
        this(context);
        this.context = context;
        setItems(items);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        helper = new ListHelper(context);
    }

    /**
     * The three card types each set the title and decide which of the balance, charge and end-time
     * views appear. A type matching none of them leaves those views as they were last bound. The
     * entry and total times are set for every card.
     */
    private void bindCard(TimeCardHolder holder, final int position) {
        TimeCard card = items.get(position);
        if (card.getType().equals("unlimited")) {
            holder.titleView.setText(card.getTitle());
            holder.titleView.setTextColor(Color.parseColor(AppConfig.themeColor));
            holder.balanceView.setVisibility(View.GONE);
            holder.estimatedChargeView.setVisibility(View.GONE);
            holder.endTimeView.setVisibility(View.VISIBLE);
            holder.endTimeView.setText(String.format(holder.itemView.getContext().getString(R.string.timecount_end_time), card.getEndTime()));
        } else if (card.getType().equals("time")) {
            // The "#.#" pattern keeps at most one decimal and drops a trailing zero. For example,
            // 3.0 becomes "3" and 1.26 becomes "1.3".
            NumberFormat formatter = new DecimalFormat("#.#");
            holder.titleView.setText(card.getTitle());
            holder.titleView.setTextColor(Color.parseColor(AppConfig.themeColor));
            holder.balanceView.setVisibility(View.VISIBLE);
            holder.balanceView.setText(String.format(holder.itemView.getContext().getString(R.string.timecount_remainAmt),
                    formatter.format(card.getRemainAmount())));
            holder.estimatedChargeView.setVisibility(View.VISIBLE);
            holder.estimatedChargeView.setText(String.format(holder.itemView.getContext().getString(R.string.timecount_useAmount),
                    formatter.format(card.getUsedAmount())));
            holder.endTimeView.setVisibility(View.GONE);
            // When the used amount exceeds the remaining amount, the charge text turns the
            // no-balance colour; otherwise the holder's captured default colours are restored. For
            // example, used 5 and remaining 3 shows the warning colour.
            if (card.getUsedAmount() > card.getRemainAmount()) {
                holder.estimatedChargeView.setTextColor(context.getResources().getColor(R.color.color_point_no_balance));
            } else {
                holder.estimatedChargeView.setTextColor(holder.defaultChargeColors);
            }
        } else if (card.getType().equals("course")) {
            holder.titleView.setText(card.getTitle());
            holder.titleView.setTextColor(Color.parseColor(AppConfig.themeColor));
            // INVISIBLE keeps the space of these views in the layout, unlike the GONE used by the
            // other types.
            holder.balanceView.setVisibility(View.INVISIBLE);
            holder.estimatedChargeView.setVisibility(View.INVISIBLE);
            holder.endTimeView.setVisibility(View.INVISIBLE);
        }

        // The entry time is followed by a space and then the localized entry-time label.
        holder.entryTimeView.setText(card.getEntryTime() + " " + holder.itemView.getContext().getString(R.string.timecount_entry_time));
        holder.totalTimeView.setText(card.getTotalTime());
    }

    @Override
    public int getItemCount() {
        if (items.isEmpty())
            return super.getItemCount();
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty())
            return super.getItemViewType(position);
        return R.layout.item_time_card;
    }

    /**
     * This adapter never adds a footer row to the list.
     */
    @Override
    protected boolean hasFooter() {
        return false;
    }

    /**
     * Horizontal mode replaces the layout manager with a horizontal, non-reversed
     * LinearLayoutManager. It clears any fling listener before attaching PagerSnapHelper. Otherwise the base
     * adapter attaches normally.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (isHorizontal()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            if (recyclerView.getOnFlingListener() != null) {
                recyclerView.setOnFlingListener(null);
            }
            new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(recyclerView);
        } else
            super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Any view type other than the card layout, such as the empty-state row, is bound by the base
     * adapter.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != R.layout.item_time_card)
            super.onBindViewHolder(holder, position);
        else
            bindCard((TimeCardHolder) holder, position);
    }

    /**
     * Card rows get TimeCardViewHolder, a TimeCardHolder subclass, which is what bindCard casts
     * to. Other view types come from the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.item_time_card)
            return new TimeCardViewHolder(view);
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Returns null when the list is empty, and otherwise the type string of the card at that
     * position.
     */
    public String getTypeAt(int position) {
        String type = null;
        if (!items.isEmpty()) {
            type = items.get(position).type;
        }
        return type;
    }

    /**
     * A null list becomes an empty one. No redraw happens here, which is why the constructor can
     * call it before the adapter is attached.
     */
    void setItems(final List<TimeCard> items) {
        this.items = items == null ? new ArrayList<TimeCard>() : items;
    }

    public boolean isHorizontal() {
        throw null;
    }

    /**
     * Stores the list through setItems and then redraws every row.
     */
    public void updateItems(List<TimeCard> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    /**
     * Holds the display data for one card. The type string chooses between the unlimited, time and
     * course bindings.
     */
    public static class TimeCard {

        private String type;
        private String cardName;
        private String title;
        private String totalTime;
        private String endTime;
        private String entryTime;
        private double usedAmount;
        private double remainAmount;

        public String getTitle() {
            return title;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getEntryTime() {
            return entryTime;
        }

        public String getCardName() {
            return cardName;
        }

        public double getRemainAmount() {
            return remainAmount;
        }

        public String getType() {
            return type;
        }

        public double getUsedAmount() {
            return usedAmount;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotalTime(String totalTime) {
            this.totalTime = totalTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setEntryTime(String entryTime) {
            this.entryTime = entryTime;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public void setRemainAmount(double remainAmount) {
            this.remainAmount = remainAmount;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUsedAmount(double usedAmount) {
            this.usedAmount = usedAmount;
        }

        private String elapsedTime, startDate;

        public void setElapsedTime(String elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }
    }

    /**
     * Looks up a card row's views once, and remembers the charge view's original colours so they
     * can be restored.
     */
    class TimeCardHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout cardLayout;
        private TextView titleView;
        private TextView totalTimeView;
        private TextView entryTimeView;
        private TextView balanceView;
        private TextView estimatedChargeView;
        private TextView endTimeView;
        private ColorStateList defaultChargeColors;

        public TimeCardHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.layout_time_card);
            titleView = itemView.findViewById(R.id.txt_title);
            entryTimeView = itemView.findViewById(R.id.txt_entry_time);
            totalTimeView = itemView.findViewById(R.id.txt_total_time);
            balanceView = itemView.findViewById(R.id.txt_balance);
            estimatedChargeView = itemView.findViewById(R.id.estimated_charge);
            // These colours are captured before any bind recolours the charge text.
            defaultChargeColors = estimatedChargeView.getTextColors();
            endTimeView = itemView.findViewById(R.id.end_time);
        }
    }

  /**
   * Adds nothing to TimeCardHolder and is the concrete holder that onCreateViewHolder creates for
   * card rows.
   */
  public  class TimeCardViewHolder extends TimeCardHolder {

        public TimeCardViewHolder(View itemView) {
            super(itemView);
        }
    }
}
