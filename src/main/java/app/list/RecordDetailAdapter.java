/*
 * Shows record detail rows in a RecyclerView, each with up to five text fields: title, name,
 * description, time and store. There is a single layout, and its resource id is the view type that
 * onCreateViewHolder inflates. bindItem hides any field whose value is null or empty. A null list
 * passed to the constructor or to updateItems keeps the current list.
 */
package app.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;

import adapter.BaseListAdapter;

public class RecordDetailAdapter extends BaseListAdapter {
    /**
     * Starts empty, so a null constructor argument still leaves a usable list. A non-null argument
     * is kept by reference.
     */
    private ArrayList<DetailItem> items = new ArrayList<>();

    public RecordDetailAdapter(ArrayList<DetailItem> items) {
        if (items != null) {
            this.items = items;
        }
    }

    public static class DetailItem {
        private String description;

        private String name;

        private String store;

        private String time;

        private String title;

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public String getStore() {
            return store;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String value) {
            this.description=value;
        }

        public void setName(String value) {
            this.name=value;
        }

        public void setStore(String value) {
            this.store=value;
        }

        public void setTime(String value) {
            this.time=value;
        }

        public void setTitle(String value) {
            this.title=value;
        }
    }

    public class DetailHolder extends RecyclerView.ViewHolder {
        private TextView title;

        private TextView name;

        private TextView description;

        private TextView time;

        private TextView store;

        public DetailHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            name = itemView.findViewById(R.id.item_name);
            description = itemView.findViewById(R.id.item_description);
            time = itemView.findViewById(R.id.item_time);
            store = itemView.findViewById(R.id.item_store);

        }
    }

    /**
     * Sets each field's text and hides its view when the value is null or empty, so a recycled row
     * never keeps a field from an earlier record. Example: a record with no time shows title,
     * name, description and store, with the time view gone.
     */
    private void bindItem(DetailHolder holder, int position) {
        DetailItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.title.setVisibility(TextUtils.isEmpty(item.getTitle()) ? TextView.GONE : TextView.VISIBLE);
        holder.name.setText(item.getName());
        holder.name.setVisibility(TextUtils.isEmpty(item.getName()) ? TextView.GONE : TextView.VISIBLE);
        holder.description.setText(item.getDescription());
        holder.description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? TextView.GONE : TextView.VISIBLE);
        holder.time.setText(item.getTime());
        holder.time.setVisibility(TextUtils.isEmpty(item.getTime()) ? TextView.GONE : TextView.VISIBLE);
        holder.store.setText(item.getStore());
        holder.store.setVisibility(TextUtils.isEmpty(item.getStore()) ? TextView.GONE : TextView.VISIBLE);
    }

    /**
     * Counts only the stored items, so an empty list gives zero rows rather than a base empty row.
     */
    @Override
    public int getItemCount() {
        return items.size();

    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_record_detail;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);
        bindItem((DetailHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new DetailHolder(view);
    }

    /**
     * Refreshes even when the argument is null; in that case the existing rows are simply rebound.
     */
    public void updateItems(ArrayList<DetailItem> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }
}
