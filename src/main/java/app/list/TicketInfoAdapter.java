/*
 * Renders ticket rows in a RecyclerView, and falls back to the base adapter's empty view when
 * there are no tickets. Callers supply TicketInfo objects through the constructor or setItems, and
 * share records through setTags. Both setItems and setTags trigger a full redraw. For each row,
 * bindItem applies a fixed sequence of styling steps to the same views, so later steps override
 * earlier ones. A row click is forwarded to onItemClick with the ticket's id, pending flag, type
 * and state.
 */
package app.list;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseListAdapter;
import adapter.Taggable;
import app.util.ButtonStyles;
import app.util.ViewStyler;
import config.AppConfig;
import model.ShareMaskItem;

/**
 * Every view-type and holder decision keys off items.isEmpty(). When the list has entries, the
 * view type is the row layout resource id itself.
 */
public abstract class TicketInfoAdapter extends BaseListAdapter implements Taggable<String> {

    /**
     * This list is never null once the constructor or setItems has run, because both replace null
     * with an empty list.
     */
    private ArrayList<TicketInfo> items = new ArrayList<>();
    /**
     * These share records are matched to rows by ticket id. The list starts empty, so rows bound
     * before setTags show no share tag.
     */
    private List<ShareMaskItem> tags = new ArrayList<>();

    /**
     * The given list is stored by reference rather than copied. A null list becomes an empty one,
     * which switches the adapter into its empty-state mode.
     */
    public TicketInfoAdapter(ArrayList<TicketInfo> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    /**
     * The steps run in this order: icon, status, description, base tag, share tag, highlight tags,
     * tag-style colours, subscribe tag, cancelled state and unavailable text. Each step that
     * touches tagView can overwrite the visibility, text or colours set by an earlier step.
     */
    private void bindItem(TicketInfoHolder holder, final int position) {
        final TicketInfo info = items.get(position);
        holder.iconNameView.setText(info.getIconName());
        // Visibility follows the icon's presence, so a recycled holder hides the image for rows
        // that have no icon.
        holder.iconView.setVisibility(info.getIcon() != null ? View.VISIBLE : View.GONE);
        if (info.getIcon() != null) {
            // A non-empty URI takes precedence. Otherwise the resource id is used, which is 0 when
            // the one-argument TicketIcon constructor was used.
            if (!TextUtils.isEmpty(info.getIcon().getUri()))
                holder.iconView.setImageURI(info.getIcon().getUri());
            else
                holder.iconView.setImageResource(info.getIcon().getResId());
        }
        holder.statusView.setText(info.getStatus());
        holder.statusView.setVisibility(!TextUtils.isEmpty(info.getStatus()) ? View.VISIBLE : View.GONE);

        // An unusable type-5 ticket gets a fixed description chosen by its category: one string
        // for ATTEND and another for BOOKING. Any other category falls through to the ticket's own
        // description.
        if (info.getTicketType() == 5 && info.getCategory().equals("ATTEND") && !info.isUsable()) {
            holder.descriptionView.setText(holder.itemView.getContext().getResources().getString(R.string.txt_subscribe_starttype_attend_for_ticket));
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else if (info.getTicketType() == 5 && info.getCategory().equals("BOOKING") && !info.isUsable()) {
            holder.descriptionView.setText(holder.itemView.getContext().getResources().getString(R.string.txt_subscribe_starttype_booking));
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setText(info.getDescription());
            holder.descriptionView.setVisibility(!TextUtils.isEmpty(info.getDescription()) ? View.VISIBLE : View.GONE);
        }

        holder.tagView.setText(info.getTagText());
        holder.tagView.setEnabled(false);
        // This gives only the starting visibility. Tag styles -1, 1 and -2 below force the tag
        // visible even when the ticket is not shareable.
        if (info.isShareable()) {
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

//        ShareViewStyle
        if (items.get(position).ticketId != null) {
            // The share tag is hidden first, so a recycled holder never keeps the previous row's
            // tag. Each matching record then sets the visibility again, so the last match decides.
            // For example, if one record is shared and a later one is not, the tag ends up hidden.
            holder.shareTagView.setVisibility(View.GONE);
            for (int i = 0; i < tags.size(); i++) {
                if (items.get(position).ticketId.equals(tags.get(i).getShare().getTicketId())) {
                    if (tags.get(i).getShare().isShared()) {
                        holder.shareTagView.setVisibility(View.VISIBLE);
                        holder.shareTagView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_tag_pending_textView_content));
                        ViewStyler.setBackground(holder.shareTagView, ButtonStyles
                                .rounded(10, Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
                    } else {
                        holder.shareTagView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            holder.shareTagView.setVisibility(View.GONE);
        }

//        disableViewStyle
        if (items.get(position).highlighted) {
            holder.disableTagView.setVisibility(View.VISIBLE);
            holder.disableTagView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_tag_pending_textView_content));
            ViewStyler.setBackground(holder.disableTagView, ButtonStyles
                    .rounded(10, holder.itemView.getContext().getResources().getColor(R.color.color_FFFC7A02), holder.itemView.getContext().getResources().getColor(R.color.color_FFFC7A02)));
            holder.disableDescView.setVisibility(View.VISIBLE);
        } else {
            holder.disableTagView.setVisibility(View.GONE);
            holder.disableDescView.setVisibility(View.GONE);
        }

        // tag colour by tag style
        switch (info.getTagStyle()) {
            case -1:
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_tag_textView_content));
                ViewStyler.setBackground(holder.tagView, ButtonStyles
                        .rounded(10, holder.tagView.getContext().getResources().getColor(R.color.color_tag_layout_background), holder.tagView.getContext().getResources().getColor(R.color.color_tag_layout_background)));
                break;
            case 1:
                holder.iconNameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_textView_content));
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_tag_pending_textView_content));
                ViewStyler.setBackground(holder.tagView, ButtonStyles
                        .rounded(10, holder.tagView.getContext().getResources().getColor(R.color.color_app), holder.tagView.getContext().getResources().getColor(R.color.color_app)));
                break;
            case -2:
                holder.iconNameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_textView_content));
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_tag_pending_textView_content));
                ViewStyler.setBackground(holder.tagView, ButtonStyles
                        .rounded(10, holder.tagView.getContext().getResources().getColor(R.color.color_FFEF7087), holder.tagView.getContext().getResources().getColor(R.color.color_FFEF7087)));
                break;
            default:
                break;
        }

        //訂閱券
        if (info.getTicketType() == 5) {
            holder.subscribeTagView.setVisibility(View.VISIBLE);
            holder.subscribeTagView.setText(holder.itemView.getContext().getResources().getString(R.string.tag_subscribe));
            holder.subscribeTagView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_tag_pending_textView_content));
            ViewStyler.setBackground(holder.subscribeTagView, ButtonStyles
                    .rounded(10, Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
        } else {
            holder.subscribeTagView.setVisibility(View.GONE);
        }

        //訂閱取消
        if (info.getTicketState() == 4) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(holder.itemView.getContext().getResources().getString(R.string.tag_subscribe_canceled));
            holder.tagView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_tag_pending_textView_content));
            ViewStyler.setBackground(holder.tagView, ButtonStyles
                    .rounded(10, holder.itemView.getContext().getResources().getColor(R.color.color_8C808080), holder.itemView.getContext().getResources().getColor(R.color.color_8C808080)));
        }

        // The tag text is compared with the localized unavailable string. Because this step runs
        // last, a match forces the grey unavailable styling even over the cancelled state.
        if (!TextUtils.isEmpty(info.getTagText()) && info.getTagText().equals(holder.itemView.getContext().getResources().getString(R.string.tag_subscribe_unavailable))) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(holder.itemView.getContext().getResources().getString(R.string.tag_subscribe_unavailable));
            holder.tagView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_tag_pending_textView_content));
            ViewStyler.setBackground(holder.tagView, ButtonStyles
                    .rounded(10, holder.itemView.getContext().getResources().getColor(R.color.color_8C808080), holder.itemView.getContext().getResources().getColor(R.color.color_8C808080)));
        }

        // A new listener is attached on every bind, replacing the one from the holder's previous
        // row. It captures the position and the TicketInfo as they were at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(position, info.getTicketId(), info.isPending(), info.getTicketType(), info.getTicketState());
            }
        });
    }

    /**
     * With no tickets, the row count comes from the base adapter, which supplies the empty-state
     * row.
     */
    @Override
    public int getItemCount() {
        if (items.isEmpty())
            return super.getItemCount();
        return items.size();
    }

    /**
     * Returning the layout id lets onCreateViewHolder inflate viewType directly.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty())
            return super.getItemViewType(position);
        return R.layout.item_ticket_info;
    }

    /**
     * The empty image and text are set before super binds, so the base empty view shows this
     * screen's own image and message.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.isEmpty()) {
            setEmptyImage(holder.itemView.getContext().getResources().getDrawable(R.drawable.img_empty));
            setEmptyText(holder.itemView.getContext().getString(R.string.fragment_available_ticket_no_data));
            super.onBindViewHolder(holder, position);
        } else if (getItemViewType(position) == R.layout.item_ticket_info)
            bindItem((TicketInfoHolder) holder, position);
    }

    /**
     * In the non-empty case, viewType is the layout resource id returned by getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (items.isEmpty())
            return super.onCreateViewHolder(parent, viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new TicketInfoHolder(view);
    }

    /**
     * A null list becomes an empty one, and every row is redrawn so the empty-state checks and the
     * bindings match the new list.
     */
    public void setItems(ArrayList<TicketInfo> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    //    shareTag
    public void setTags(List<ShareMaskItem> tags){
        // The stored list is replaced and all rows are redrawn, so share tags are matched again
        // against the new records.
        this.tags = tags;
        notifyDataSetChanged();
    }

    /**
     * Holds the display data for one ticket row. bindItem reads highlighted and ticketId directly
     * as fields.
     */
    public static class TicketInfo {
        /**
         * Describes a row's image either by URI or by drawable resource id. A non-empty URI wins
         * when both are set.
         */
        public static class TicketIcon {
            public TicketIcon(String uri) {
                this.uri = uri;
            }

            public TicketIcon(String uri, int resId) {
                this(uri);
                this.resId = resId;
            }

            public String uri;

            public int resId;

            public int getResId() {
                return resId;
            }

            public String getUri() {
                return uri;
            }
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTagText(String tagText) {
            this.tagText = tagText;
        }

        public void setShareable(boolean shareable) {
            this.shareable = shareable;
        }

        private boolean shareable;
        private String iconName;
        private String status;
        private String tagText;
        private String description;
        private TicketIcon icon;

        public int getTicketType() {
            return ticketType;
        }

        public void setTagStyle(int tagStyle) {
            this.tagStyle = tagStyle;
        }

        public void setTicketType(int ticketType) {
            this.ticketType = ticketType;
        }

        private String category;

        private int ticketType;

        public int getTicketState() {
            return ticketState;
        }

        public void setTicketState(int ticketState) {
            this.ticketState = ticketState;
        }

        private int ticketState;

        /**
         * This flag has no getter, and bindItem reads it as a field to show the disable tag and
         * the disable description.
         */
        private boolean highlighted;

        public String getTicketId() {
            return ticketId;
        }

        public void setTicketId(String ticketId) {
            this.ticketId = ticketId;
        }

        private String ticketId;

        public int getTagStyle() {
            return tagStyle;
        }

        private boolean usable;

        private boolean pending;
        private int tagStyle;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isUsable() {
            return usable;
        }

        public boolean isPending() {
            return pending;
        }

        public boolean isShareable() {
            return shareable;
        }

        public void setUsable(boolean usable) {
            this.usable = usable;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setIcon(TicketIcon icon) {
            this.icon = icon;
        }

        public TicketIcon getIcon() {
            return icon;
        }


        public void setIconName(String iconName) {
            this.iconName = iconName;
        }

        public String getIconName() {
            return iconName;
        }

        public String getStatus() {
            return status;
        }

        public String getTagText() {
            return tagText;
        }
    }

    /**
     * Looks up all of a row's views once at creation, so bindItem only sets their content and
     * styles.
     */
    public class TicketInfoHolder extends RecyclerView.ViewHolder {
        private TextView iconNameView, statusView, descriptionView, tagView, disableTagView, subscribeTagView, shareTagView, disableDescView;
        private SimpleDraweeView iconView;
        private ConstraintLayout tagLayout;

        public TicketInfoHolder(View itemView) {
            super(itemView);
            iconNameView = itemView.findViewById(R.id.txt_ticket_icon_name);
            iconView = ((SimpleDraweeView) itemView.findViewById(R.id.img_ticket_icon));
            // The tint is applied once when the holder is created, not on each bind, so it stays
            // the same for every row this holder shows.
            ViewStyler.tintImage(iconView, itemView.getContext().getResources().getColor(R.color.color_icon_tint));
            statusView = itemView.findViewById(R.id.txt_ticket_status);
            descriptionView = itemView.findViewById(R.id.txt_ticket_description);
            tagLayout = itemView.findViewById(R.id.txt_ticket_type_tag);
            tagView = itemView.findViewById(R.id.txt_ticket_tag);
            shareTagView = itemView.findViewById(R.id.txt_ticket_share_tag);
            subscribeTagView = itemView.findViewById(R.id.txt_ticket_subscribe_tag);
            disableTagView = itemView.findViewById(R.id.txt_ticket_disable_tag);
            disableDescView = itemView.findViewById(R.id.txt_ticket_disable_desc);
        }
    }
}
