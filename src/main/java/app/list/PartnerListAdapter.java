/*
 * Inflates one item_partner row per partner and writes the partner's name into it; all rows share
 * one view type, and the list is kept as handed in.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's partner units, one name a row.
 */
public class PartnerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Partner> partners;

    /** A null list shows no rows. */
    public PartnerListAdapter(List<Partner> partners) {
        // An empty list takes the place of null so getItemCount and binding need no null check.
        this.partners = partners == null ? new ArrayList<>() : partners;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_partner, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The name view is looked up by id on every bind, with no fields cached in the holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.txt_partner_name)).setText(partners.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    /**
     * Carries only a display name, fixed at construction.
     */
    public static class Partner {
        private final String name;

        public Partner(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
