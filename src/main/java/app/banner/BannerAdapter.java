/*
 * Shows banner slides one per page in a horizontal list and pages through them on a timer. The
 * adapter takes over the RecyclerView it is attached to: it sets a horizontal LinearLayoutManager,
 * snaps whole pages and watches scrolling. A swipe and the timer therefore share one position
 * field. Each tick of the next runnable, and each settled swipe, moves position and tells the
 * listener. schedule keeps at most one tick pending, and only while the adapter is attached and
 * the interval is positive.
 */
package app.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.listener.OnPositionChangeListener;
import base.ClickableAdapter;

/**
 * The Home banner: one slide a page, moving on to the next slide by itself every interval. A tap
 * on a slide goes to onItemClick; the shown slide is told to the position listener.
 */
public abstract class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ClickableAdapter<BannerItem> {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<BannerItem> items;
    private OnPositionChangeListener listener;
    private RecyclerView recyclerView;
    private int interval;
    private int position;
    private int frameStyle;
    private int frameColor = Color.TRANSPARENT;

    /**
     * Wraps around: with 3 slides, position 2 becomes (2 + 1) % 3 = 0. With one slide or none the
     * position stays put, but the tick is still rescheduled.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null && items.size() > 1) {
                position = (position + 1) % items.size();
                recyclerView.smoothScrollToPosition(position);
                notifyPosition();
            }
            // Rescheduling after every tick keeps the banner moving until it is detached or the
            // interval drops to 0 or less.
            schedule();
        }
    };

    public BannerAdapter(Context context, ArrayList<BannerItem> items) {
        this.context = context;
        // The list is kept as given and must not be null, because getItemCount, the tick and
        // notifyPosition all read its size.
        this.items = items;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    public void setItems(List<BannerItem> items) {
        this.items = items;
        // A new list always starts at the first slide: the listener hears position 0 with the new
        // count, and the timer restarts with a full interval.
        position = 0;
        notifyDataSetChanged();
        notifyPosition();
        schedule();
    }

    /** Milliseconds between two slides; 0 or less stops the banner. */
    public void setInterval(int interval) {
        this.interval = interval;
        schedule();
    }

    /** Frame style 0 shows the slides bare; any other style frames them in frameColor. */
    public void applyTheme(int position, int frameStyle, String frameColor) {
        this.frameStyle = frameStyle;
        // An empty colour string means a transparent frame; any other string must be one
        // Color.parseColor accepts.
        this.frameColor = TextUtils.isEmpty(frameColor) ? Color.TRANSPARENT : Color.parseColor(frameColor);
        notifyDataSetChanged();
    }

    private void schedule() {
        // Removing the pending tick first keeps at most one tick queued, whoever calls schedule.
        handler.removeCallbacks(next);
        if (recyclerView != null && interval > 0) {
            handler.postDelayed(next, interval);
        }
    }

    private void notifyPosition() {
        if (listener != null) {
            listener.onPositionChanged(position, items.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        recyclerView = view;
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // A snap helper is attached only when the view has no fling listener yet, since attaching
        // one to a view that already has one throws IllegalStateException.
        if (view.getOnFlingListener() == null) {
            new PagerSnapHelper().attachToRecyclerView(view);
        }
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                // Only a fully visible slide counts, once scrolling has stopped. A scroll that
                // ends on the timer's own position changes nothing, so the timer's smooth scroll
                // does not notify a second time.
                int shown = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (state == RecyclerView.SCROLL_STATE_IDLE && shown != RecyclerView.NO_POSITION && shown != position) {
                    position = shown;
                    notifyPosition();
                    // Rescheduling after a swipe gives the new slide a whole interval before the
                    // next automatic move.
                    schedule();
                }
            }
        });
        schedule();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView view) {
        handler.removeCallbacks(next);
        // The tick checks recyclerView and schedule only posts while it is set, so clearing it
        // also keeps a tick that is already running from posting another.
        recyclerView = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each slide is a bare image view filling the page, so the holder needs no fields.
        SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BannerItem item = items.get(position);
        SimpleDraweeView image = (SimpleDraweeView) holder.itemView;
        image.setImageURI(item.getImageUrl());
        image.setContentDescription(item.getDescription());
        GradientDrawable frame = null;
        // Style 0 leaves no overlay. Any other style draws a 4-pixel stroke with corner radius 16
        // in frameColor over the image. Setting a null overlay also clears a frame that a recycled
        // view still carries.
        if (frameStyle != 0) {
            frame = new GradientDrawable();
            frame.setStroke(4, frameColor);
            frame.setCornerRadius(16);
        }
        image.getHierarchy().setOverlayImage(frame);
        // The item is captured on each bind, so a recycled view always reports the slide it shows
        // now.
        image.setOnClickListener(v -> onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
