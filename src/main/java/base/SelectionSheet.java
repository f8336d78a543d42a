/*
 * Lists the bookings passed in through setData in a vertical list. On confirm it copies the
 * selected booking's id and the account number into HomeFragment's static fields, then sends the
 * check-in broadcast. The data sits in static fields, so setData must run before the sheet is
 * shown, and the data stays until it is replaced.
 */
package base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.List;

import app.adapter.BookingCourseAdapter;
import app.home.HomeFragment;

/**
 * Chooses which of today's bookings an NFC check-in is for. Confirming checks in to it through
 * HomeFragment's ACTION_CHECK_IN (the booking's card number, then the check-in).
 */
public class SelectionSheet extends BaseSheet {
    private static List<BookingCourseAdapter.BookingRecord> bookings;
    private static String accountNo;

    public static void setData(List<BookingCourseAdapter.BookingRecord> records, String account) {
        bookings = records;
        accountNo = account;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_list, container, false);
        ((TextView) view.findViewById(R.id.txt_sheet_title)).setText(R.string.sheet_choose_booking);
        // This adapter subclass turns the booking list vertical by overriding isHorizontal.
        BookingCourseAdapter adapter = new BookingCourseAdapter(requireActivity(), getChildFragmentManager(), bookings) {
            @Override
            public boolean isHorizontal() {
                return false;
            }
        };
        RecyclerView list = view.findViewById(R.id.recycler_sheet);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        view.findViewById(R.id.btn_sheet_confirm).setOnClickListener(v -> {
            if (bookings != null && !bookings.isEmpty()) {
                // The selected position indexes the same list the adapter shows.
                HomeFragment.bookingId = bookings.get(adapter.getSelectedPosition()).getId();
                HomeFragment.accountNo = accountNo;
                // The fields are set before the broadcast so the receiver reads this booking;
                // setPackage limits delivery to this app.
                requireContext().sendBroadcast(new Intent(HomeFragment.ACTION_CHECK_IN).setPackage(requireContext().getPackageName()));
            }
            // The sheet closes on confirm even when the list is null or empty, and then no
            // broadcast is sent.
            dismiss();
        });
        return view;
    }
}
