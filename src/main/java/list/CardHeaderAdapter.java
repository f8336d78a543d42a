/*
 * A one-row adapter that draws a header with a member's name and id. Both values are static: they
 * are set through setCardName and setCardId and shared by every instance. A new value therefore
 * shows only when the row is next bound, for example after the adapter is notified.
 */
package list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

/**
 * The one header row above the cards of the scan list: the member's name and id, for the staff
 * at the gate.
 */
public class CardHeaderAdapter extends RecyclerView.Adapter<CardHeaderAdapter.HeaderHolder> {
    /**
     * Both start as null; TextView.setText(null) leaves the fields blank until a value is set.
     */
    private static String cardName, cardId;

    public static void setCardName(String name) {
        cardName = name;
    }

    public static void setCardId(String id) {
        cardId = id;
    }

    @NonNull
    @Override
    public HeaderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_header, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HeaderHolder holder, int position) {
        holder.nameText.setText(cardName);
        holder.idText.setText(cardId);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, even before any name or id has been set.
        return 1;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView nameText, idText;

        public HeaderHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_member_name);
            idText = view.findViewById(R.id.txt_member_id);
        }
    }
}
