/*
 * Lists records in a RecyclerView as tappable rows showing a title and content, and passes the
 * tapped record to onItemClick. While the list is empty, count, view type, holder creation and
 * binding are all left to BaseListAdapter, with the empty image set just before binding. A null
 * list passed to the constructor keeps the empty default.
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
import base.ClickableAdapter;

public abstract class RecordListAdapter extends BaseListAdapter
        implements ClickableAdapter<RecordListAdapter.RecordItem> {
    private ArrayList<RecordItem> items = new ArrayList<>();

    public RecordListAdapter(ArrayList<RecordItem> items) {
        if (items != null) {
            this.items = items;
        }
    }

    /**
     * Of these fields, bindItem reads only title and content.
     */
    public static class RecordItem {
        private String title;

        private String content;

        private String remark;

        private String footer;

        public String getContent() {
            return content;
        }

        public String getFooter() {
            return footer;
        }

        public String getRemark() {
            return remark;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String value) {
            this.content=value;
        }

        public void setFooter(String value) {
            this.footer=value;
        }

        public void setRemark(String value) {
            this.remark=value;
        }

        public void setTitle(String value) {
            this.title=value;
        }
    }

    public class RecordHolder extends RecyclerView.ViewHolder {
        private TextView title;

        private TextView content;

        public RecordHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            content = itemView.findViewById(R.id.item_content);
        }
    }

    /**
     * The title hides when it is null or empty, while the content view is always shown, even when
     * blank.
     */
    private void bindItem(RecordHolder holder, int position) {
        final RecordItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.title.setVisibility(TextUtils.isEmpty(item.getTitle()) ? TextView.GONE : TextView.VISIBLE);
        holder.content.setText(item.getContent());
        // The listener captures the record bound here, so a tap reports the data this row was last
        // bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(item);
            }
        });
    }

    /**
     * This isEmpty test matches the one in the other three callbacks, so a base row and a
     * RecordHolder are never mixed up.
     */
    @Override
    public int getItemCount() {
        if (items.isEmpty()) {
            return super.getItemCount();
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty()) {
            return super.getItemViewType(position);
        } else {
            return R.layout.item_record;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the empty image is set before the row is handed to the base adapter.
        if (items.isEmpty()) {
            setEmptyImage(holder.itemView.getContext().getResources().getDrawable(R.drawable.img_empty));
            super.onBindViewHolder(holder, position);
            return;
        }
        getItemViewType(position);
        bindItem((RecordHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (items.isEmpty()) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            // The view type is the item_record layout id from getItemViewType, inflated directly.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new RecordHolder(view);
        }
    }
}
