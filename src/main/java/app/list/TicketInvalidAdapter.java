/*
 * Shows invalid tickets as a flat list that mixes header rows holding a date with child rows
 * holding a title, subtitle, tag and three description lines. Each row's kind comes from its
 * InvalidTicket type string. With no items, the base adapter's empty view appears with this
 * screen's image and text. A child row whose warning is set gets a themed, clickable tag that
 * opens a WebDialogFragment through the FragmentManager given at construction.
 */
package app.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;

import adapter.BaseListAdapter;
import app.util.ButtonStyles;
import app.util.ViewStyler;
import app.webdialog.WebDialogFragment;
import config.AppConfig;

public class TicketInvalidAdapter extends BaseListAdapter {

    /**
     * The type is fixed at construction: "CHILD" produces a child row, and any other value
     * produces a header row.
     */
    public static class InvalidTicket {

        public InvalidTicket(String type) {
            this.type = type;
        }

        private String type;
        private String date;
        private String title;
        private String subtitle;
        private String tagText;
        private String descriptionOne;
        private String descriptionTwo;
        private String descriptionThree;
        private String warning;

        public String getWarning() {
            return warning;
        }

        public String getDate() {
            return date;
        }

        public String getDescriptionOne() {
            return descriptionOne;
        }

        public String getDescriptionThree() {
            return descriptionThree;
        }

        public String getDescriptionTwo() {
            return descriptionTwo;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTagText() {
            return tagText;
        }

        public String getType() {
            return type;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDescriptionOne(String descriptionOne) {
            this.descriptionOne = descriptionOne;
        }

        public void setDescriptionThree(String descriptionThree) {
            this.descriptionThree = descriptionThree;
        }

        public void setDescriptionTwo(String descriptionTwo) {
            this.descriptionTwo = descriptionTwo;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTagText(String tagText) {
            this.tagText = tagText;
        }
    }

    /**
     * This FragmentManager is used only to show the warning dialog.
     */
    private final androidx.fragment.app.FragmentManager fragment;

    /**
     * The list is stored by reference as given. The same list decides both the row kinds and the
     * empty state.
     */
    private ArrayList<InvalidTicket> items;


    public TicketInvalidAdapter(androidx.fragment.app.FragmentManager fragment, ArrayList<InvalidTicket> items) {
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Because holders are recycled, both tag branches set the text, colours, background, click
     * listener and visibility, so nothing is left over from a previous row.
     */
    private void bindChild(InvalidChildHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final InvalidTicket item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getSubtitle());
        // With no warning, the tag goes back to the text colours and background captured when the
        // holder was created. It stays hidden if its text is empty.
        if (TextUtils.isEmpty(item.getWarning())) {
            holder.tagView.setText(item.getTagText());
            holder.tagView.setTextColor(holder.defaultTagColors);
            holder.tagView.setBackground(holder.defaultTagBackground);
            holder.tagView.setOnClickListener(null);
            holder.tagView.setVisibility(!TextUtils.isEmpty(item.getTagText()) ? View.VISIBLE : View.GONE);
        } else {
            holder.tagView.setText(item.getTagText());
            // With a warning, the tag gets theme-coloured text and a rounded outline: the radius
            // is 10, the stroke is 2 wide in the theme colour, and the fill is the disabled
            // background colour.
            holder.tagView.setTextColor(Color.parseColor(AppConfig.themeColor));
            ViewStyler.setBackground(holder.tagView, ButtonStyles
                    .strokeDrawable(10, 2, Color.parseColor(AppConfig.themeColor), holder.tagView.getContext().getResources().getColor(R.color.color_disable_background)));
            holder.tagView.setVisibility(!TextUtils.isEmpty(item.getTagText()) ? View.VISIBLE : View.GONE);
            // The click listener is set only in this branch and cleared in the other.
            holder.tagView.setOnClickListener(view -> {
                showWarningDialog(holder, item, view);
            });
        }
        holder.descriptionOneView.setText(item.getDescriptionOne());
        holder.descriptionTwoView.setText(item.getDescriptionTwo());
        holder.descriptionThreeView.setText(item.getDescriptionThree());
    }

    /**
     * Each click creates a new dialog that loads the warning string as its URL, under the shared
     * title with sharing shown, and adds it under a fixed fragment tag.
     */
    private void showWarningDialog(InvalidChildHolder holder, final InvalidTicket item, View view) {
        WebDialogFragment webDialogFragment = new app.webdialog.WebDialogFragment();
        webDialogFragment.setTitle(holder.itemView.getContext().getResources().getString(R.string.ec_title));
        webDialogFragment.setUrl(item.getWarning());
        webDialogFragment.setShareVisible(true);
        webDialogFragment.show(fragment, "ListAdapter_TicketInvalid");
    }

    /**
     * Header rows show only the date of their InvalidTicket, and the other fields are ignored.
     */
    private void bindHeader(InvalidHeaderHolder holder, int position) {
        final InvalidTicket item = items.get(position);
        holder.dateView.setText(item.getDate());
    }

    /**
     * With an empty list, the count comes from the base adapter's empty-state row.
     */
    @Override
    public int getItemCount() {
        if (items.isEmpty())
            return super.getItemCount();
        return items.size();
    }

    /**
     * For example, type "CHILD" maps to the child layout, while "HEADER" or any other string maps
     * to the header layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty())
            return super.getItemViewType(position);
        switch (items.get(position).getType()) {
            case "CHILD":
                return R.layout.item_ticket_invalid_child;
        }
        return R.layout.item_ticket_invalid_header;
    }

    /**
     * The empty image and text are set before super binds, so the base view uses them. Otherwise
     * the view type picks the child or header binder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.isEmpty()) {
            setEmptyImage(holder.itemView.getContext().getResources().getDrawable(R.drawable.img_empty));
            setEmptyText(holder.itemView.getContext().getString(R.string.fragment_ticket_invalid_no_data));
            super.onBindViewHolder(holder, position);
        } else if (getItemViewType(position) == R.layout.item_ticket_invalid_child)
            bindChild((InvalidChildHolder) holder, position);
        else
            bindHeader((InvalidHeaderHolder) holder, position);
    }

    /**
     * The view type is the layout id itself, so it is inflated directly and then paired with the
     * matching holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (items.isEmpty())
            return super.onCreateViewHolder(parent, viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.item_ticket_invalid_child)
            return new InvalidChildHolder(view);
        return new InvalidHeaderHolder(view);
    }

    /**
     * The list is replaced without a null check, and every row is redrawn.
     */
    public void setItems(ArrayList<InvalidTicket> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Captures the tag's original appearance so that bindChild can restore it for rows without a
     * warning.
     */
    public class InvalidChildHolder extends RecyclerView.ViewHolder {
        private TextView titleView, subtitleView, tagView, descriptionOneView, descriptionTwoView, descriptionThreeView;
        private ColorStateList defaultTagColors;
        private Drawable defaultTagBackground;

        public InvalidChildHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            subtitleView = itemView.findViewById(R.id.item_subtitle);
            tagView = itemView.findViewById(R.id.item_tag);
            // These defaults are read before any bind changes the tag, so they reflect the
            // layout's own styling.
            defaultTagColors = tagView.getTextColors();
            defaultTagBackground = tagView.getBackground();
            descriptionOneView = itemView.findViewById(R.id.item_description_one);
            descriptionTwoView = itemView.findViewById(R.id.item_description_two);
            descriptionThreeView = itemView.findViewById(R.id.item_description_three);
        }
    }

    /**
     * Holds only the date view of a header row.
     */
    public class InvalidHeaderHolder extends RecyclerView.ViewHolder {
        private TextView dateView;

        public InvalidHeaderHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.item_date);
        }
    }
}
