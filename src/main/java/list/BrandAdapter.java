/*
 * Shows BrandItem messages in item_brand_message rows, each bound to its date, title and content.
 * The adapter keeps the caller's list itself, not a copy. setItems swaps in another list and
 * redraws every row. Changes the caller makes to the held list show only after the adapter is
 * notified.
 */
package list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;

import model.BrandItem;

/**
 * The rows of a message list: each message's date, title and content.
 */
public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.MessageHolder> {
    /**
     * Must not be null, because getItemCount calls size on it.
     */
    private ArrayList<BrandItem> items;

    public BrandAdapter(ArrayList<BrandItem> items) {
        this.items = items;
    }

    public void setItems(ArrayList<BrandItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        BrandItem item = items.get(position);
        holder.dateText.setText(item.getDate());
        holder.titleText.setText(item.getTitle());
        holder.contentText.setText(item.getContent());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the three text views once for each inflated row, so binding only has to set text.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView dateText, titleText, contentText;

        MessageHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.txt_message_date);
            titleText = view.findViewById(R.id.txt_message_title);
            contentText = view.findViewById(R.id.txt_message_content);
        }
    }
}
