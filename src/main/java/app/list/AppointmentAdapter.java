/*
 * Lists the member's bookings of a course, one row per Appointment, with the booked headcount and
 * the partner names joined by "、". A row hides its names line when the joined text comes out
 * empty. The tapped appointment is handed to the subclass's onItemClick.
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

import base.ClickableAdapter;
import model.Appointment;
import user.Partner;

/**
 * The member's own bookings of a course, one row each: the headcount and the partners booked
 * with it. A tapped row is handed to onItemClick.
 */
public abstract class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.ViewHolder> implements ClickableAdapter<Appointment> {
    private List<Appointment> items;

    public AppointmentAdapter(List<Appointment> items) {
        // The constructor keeps the list as given, while setItems turns null into an empty list; a
        // null list here would make getItemCount fail.
        this.items = items;
    }

    public void setItems(List<Appointment> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_appointment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Appointment item = items.get(position);
        holder.count.setText(holder.itemView.getContext().getString(R.string.item_appointment_count, item.getCount()));
        StringBuilder names = new StringBuilder();
        if (item.getAttendees() != null) {
            for (Partner partner : item.getAttendees()) {
                // The separator goes in only once a name is already there, so two partners A and B
                // give "A、B" and one gives "A".
                names.append(names.length() > 0 ? "、" : "").append(partner.getName());
            }
        }
        holder.attendees.setText(names);
        // Rows are recycled, so the names line is set visible or gone on every bind; an earlier
        // bind may have shown it.
        holder.attendees.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> onItemClick(item));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView count;
        final TextView attendees;

        ViewHolder(View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.item_appointment_count);
            attendees = itemView.findViewById(R.id.item_appointment_attendees);
        }
    }
}
