/*
 * Shows purchase records in a RecyclerView that has two states. While items is empty, every count,
 * type, create and bind call goes to BaseListAdapter, which shows one row with the no-data image
 * and text set in the constructor. Otherwise each item is one item_purchase_record row. A row
 * whose item carries invalid records opens them in InvalidRecordsDialog, each as a name, a status
 * text and a date span.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

import app.detaildialog.BaseDetailDialogFragment;
import app.list.RecordDetailAdapter;
import config.AppConfig;
import model.PurchaseRecordResponse;

/**
 * The purchase records of a pass card, one row each; the row that sums up the invalid records opens
 * them in a detail dialog.
 */
public class PurchaseRecordAdapter extends BaseListAdapter {
    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Must not be null, because every count, type, create and bind call reads items.isEmpty().
     * setItems replaces it whole.
     */
    private ArrayList<PurchaseRecordItem> items;

    public PurchaseRecordAdapter(Context context, FragmentManager fragmentManager, ArrayList<PurchaseRecordItem> items) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.items = items;
        setEmptyImage(context.getResources().getDrawable(R.drawable.img_empty));
        setEmptyText(context.getString(R.string.timecount_purchase_no_data));
    }

    /**
     * Row data set by the caller; bind reads subtitle, detailTitle, duration, statusText,
     * showStatus, highlight and invalidRecords.
     */
    public static class PurchaseRecordItem {
        private String type, id, subtitle, detailTitle, duration, statusText, status;
        private boolean gift, permanent, showStatus, highlight;
        private List<PurchaseRecordResponse.PurchaseRecord> invalidRecords;

        public void setType(String type) {
            this.type = type;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setDetailTitle(String detailTitle) {
            this.detailTitle = detailTitle;
        }

        public void setGift(boolean gift) {
            this.gift = gift;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setPermanent(boolean permanent) {
            this.permanent = permanent;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setShowStatus(boolean showStatus) {
            this.showStatus = showStatus;
        }

        public void setHighlight(boolean highlight) {
            this.highlight = highlight;
        }

        public void setInvalidRecords(List<PurchaseRecordResponse.PurchaseRecord> invalidRecords) {
            this.invalidRecords = invalidRecords;
        }
    }

    public void setItems(ArrayList<PurchaseRecordItem> items) {
        this.items = items;
        // Redraws every row, which also covers a switch between the empty row and real rows.
        notifyDataSetChanged();
    }

    /** Lists the invalid records, each with its status and period, in a full-screen dialog. */
    public void showInvalidRecords(List<PurchaseRecordResponse.PurchaseRecord> records) {
        // The list is filled through the dialog's items field before show; the dialog's adapter
        // wraps that same list.
        InvalidRecordsDialog dialog = new InvalidRecordsDialog();
        dialog.setTitle(context.getString(R.string.timecount_purchase_invalid_project));
        for (PurchaseRecordResponse.PurchaseRecord record : records) {
            RecordDetailAdapter.DetailItem item = new RecordDetailAdapter.DetailItem();
            item.setName(record.getName());
            item.setDescription(statusText(record.getStatus()));
            // Only the text before the first space of each start and end value is kept, e.g.
            // '<date> 09:00' gives '<date>', so the span reads 'start date - end date'.
            item.setTime(record.getStartDate().split(" ")[0] + " - " + record.getEndDate().split(" ")[0]);
            dialog.items.add(item);
        }
        dialog.show(fragmentManager, "PurchaseRecordAdapter");
    }

    private String statusText(String status) {
        // Maps the three known status codes to their strings; any other code is shown as it is.
        switch (status) {
            case "cancel":
                return context.getString(R.string.timecount_purchase_project_status_revoke);
            case "expire":
                return context.getString(R.string.timecount_purchase_project_status_expire);
            case "inactive":
                return context.getString(R.string.timecount_purchase_project_status_inactive);
        }
        return status;
    }

    /**
     * Its adapter is a RecordDetailAdapter over items, which showInvalidRecords fills; setupViews
     * adds nothing.
     */
    public static class InvalidRecordsDialog extends BaseDetailDialogFragment {
        private final ArrayList<RecordDetailAdapter.DetailItem> items = new ArrayList<>();

        @Override
        protected RecyclerView.Adapter createAdapter() {
            return new RecordDetailAdapter(items);
        }

        @Override
        protected void setupViews() {
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still counts one row, the base's empty row, because the base's empty view
        // is enabled by default and is not turned off here.
        return items.isEmpty() ? super.getItemCount() : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.isEmpty() ? super.getItemViewType(position) : R.layout.item_purchase_record;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (items.isEmpty()) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // The view type is the row's layout id, so it is inflated directly.
        return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (items.isEmpty()) {
            super.onBindViewHolder(viewHolder, position);
            return;
        }
        final PurchaseRecordItem item = items.get(position);
        RecordHolder holder = (RecordHolder) viewHolder;
        holder.subtitle.setText(item.subtitle);
        // Highlighted rows use the theme color parsed from AppConfig; other rows use the content
        // color.
        holder.subtitle.setTextColor(item.highlight ? Color.parseColor(AppConfig.themeColor)
                : context.getResources().getColor(R.color.color_textView_content));
        holder.detail.setText(item.detailTitle);
        holder.duration.setText(item.duration);
        // Duration and status are hidden when they have nothing to show; status is also hidden
        // unless showStatus is set.
        holder.duration.setVisibility(TextUtils.isEmpty(item.duration) ? View.GONE : View.VISIBLE);
        holder.status.setText(item.statusText);
        holder.status.setVisibility(item.showStatus && !TextUtils.isEmpty(item.statusText) ? View.VISIBLE : View.GONE);
        // Set or cleared on every bind, so a recycled view never keeps the click of an earlier row
        // that had invalid records.
        holder.itemView.setOnClickListener(item.invalidRecords == null ? null : view -> showInvalidRecords(item.invalidRecords));
    }

    /**
     * Looks up the four text views once per row view.
     */
    private static class RecordHolder extends RecyclerView.ViewHolder {
        private final TextView subtitle, detail, duration, status;

        RecordHolder(View itemView) {
            super(itemView);
            subtitle = itemView.findViewById(R.id.txt_subtitle);
            detail = itemView.findViewById(R.id.txt_detail);
            duration = itemView.findViewById(R.id.txt_duration);
            status = itemView.findViewById(R.id.txt_status);
        }
    }
}
