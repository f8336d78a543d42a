/*
 * Adapts rows given as string arrays to item_about_row views. setRows replaces the rows it holds
 * and redraws the whole list. onBindViewHolder writes a row's picture, title and subtitle into a
 * recycled holder, whose three views were found once when it was created. Row taps go to the
 * abstract onRowClick, which the owning fragment supplies.
 */
package introduction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the Introduction tab's lists: a picture, a title and a subtitle; a tapped row
 * reports its position.
 */
public abstract class IntroRowAdapter extends RecyclerView.Adapter<IntroRowAdapter.RowHolder> {
    /**
     * setRows copies the caller's rows into this list, so a later add or remove on the caller's
     * list doesn't reach the adapter.
     */
    private final List<String[]> rows = new ArrayList<>();

    /** Each row is {picture url, title, subtitle}. */
    public void setRows(List<String[]> items) {
        rows.clear();
        rows.addAll(items);
        notifyDataSetChanged();
    }

    public abstract void onRowClick(int position);

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        String[] row = rows.get(position);
        holder.photo.setImageURI(row[0]);
        // A null or empty url hides the picture, so a row without one shows no empty frame.
        holder.photo.setVisibility(row[0] == null || row[0].isEmpty() ? View.GONE : View.VISIBLE);
        holder.title.setText(row[1]);
        holder.subtitle.setText(row[2]);
        // The position is read at tap time, not at bind time, because the holder may have moved
        // since binding. During a change it can be RecyclerView.NO_POSITION, which is -1.
        holder.itemView.setOnClickListener(v -> onRowClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView photo;
        final TextView title, subtitle;

        public RowHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.img_row_photo);
            title = view.findViewById(R.id.txt_row_title);
            subtitle = view.findViewById(R.id.txt_row_subtitle);
        }
    }
}
