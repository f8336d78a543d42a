/*
 * Runs the checkout for one schedule. The arguments give SCHEDULE_ID and COURSE_NAME, and the
 * stored JSON under recAvailablePayment gives the pay ways and their costs for each headcount. The
 * minus and plus buttons call showCount, which refills the pay list for the new count. The pay
 * button shows the chosen way's alert first, whose confirm calls book, or else books at once. book
 * stores the order id, marks bookings stale and broadcasts BOOKING_ORDER_UPDATED; this page's
 * receiver, registered only while resumed, turns that into closing itself.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.data.response.course.ChoosePayMethodResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import action.ActionData;
import app.adapter.PayMethodAdapter;
import app.util.Callback2;
import app.util.ErrorDialog2;
import app.util.ResourceUtils;
import base.BaseFragment;
import booking.BookingPresenter;
import config.AppConfig;

/**
 * The checkout page: the headcount and, for it, the pay ways that CourseInfoFragment stored under
 * "recAvailablePayment"; paying books the course on the server. A booked order (here, or by the
 * payment page) is announced with BOOKING_ORDER_UPDATED, which closes this page and the course
 * page behind it.
 */
public class IntentActions extends BaseFragment {
    public static final String BOOKING_ORDER_UPDATED = "newpos.starwars.actBookingOrderUpdated";
    public static final String ACTION_CLOSE_COURSE_INFO = "newpos.starwars.actCloseCourseInfo";
    private String scheduleId;
    /**
     * Entry i of counts holds the pay ways for a headcount of i + 1. maxCount caps the headcount
     * at both its length and maxBooking, so 3 entries with maxBooking 5 give 3.
     */
    private JSONArray counts = new JSONArray();
    private int count = 1;
    private int maxCount;
    private TextView countText;
    private PayMethodAdapter adapter;
    private ChoosePayMethodResponse.PayMethod chosen;

    /**
     * Sets closeCourseInfo before going back, so the course page behind can close as well.
     */
    private final BroadcastReceiver updatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppConfig.closeCourseInfo = true;
            goBack();
        }
    };

    /** A notice's confirm button (action "API") goes on with the booking. */
    private final Callback2 alertCallback = new Callback2() {
        @Override
        public void onResult(Object dialog, Object button) {
            ((ActionData) dialog).dismiss();
            // Only a button tagged "API" goes on to book; any other button just closes the notice.
            if ("API".equals(((View) button).getTag(R.id.tag_first))) {
                book();
            }
        }

        @Override
        public void onComplete() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_pay, container, false);
        scheduleId = getArguments().getString("SCHEDULE_ID");
        ((TextView) view.findViewById(R.id.txt_checkout_course_name)).setText(getArguments().getString("COURSE_NAME"));
        view.findViewById(R.id.img_cancel).setOnClickListener(v -> goBack());
        try {
            // Missing or malformed stored data gives maxCount 0. showCount then rejects every
            // count, the pay list stays empty and the pay button does nothing.
            JSONObject data = new JSONObject(ResourceUtils.getValue(getContext(), "recAvailablePayment", "string"));
            counts = data.getJSONArray("bookingCountToPointList");
            maxCount = Math.min(counts.length(), data.getInt("maxBooking"));
        } catch (JSONException | NullPointerException e) {
            maxCount = 0;
        }
        count = 1;
        // The adapter's callback sets chosen to null. A tap toggles the choice: tapping the chosen
        // way again clears it.
        adapter = new PayMethodAdapter(new ArrayList<>(), () -> chosen = null) {
            @Override
            public void onItemClick(ChoosePayMethodResponse.PayMethod item) {
                chosen = chosen == item ? null : item;
            }
        };
        ((RecyclerView) view.findViewById(R.id.recycler_pay_method)).setAdapter(adapter);
        countText = view.findViewById(R.id.txt_booking_count);
        view.findViewById(R.id.btn_count_minus).setOnClickListener(v -> showCount(count - 1));
        view.findViewById(R.id.btn_count_plus).setOnClickListener(v -> showCount(count + 1));
        Button payButton = view.findViewById(R.id.btn_checkout_pay);
        payButton.setOnClickListener(v -> {
            if (chosen == null) {
                return;
            }
            // A way with an alert shows it in ErrorDialog2 and books only through alertCallback; a
            // way without one books right away.
            if (chosen.getAlert() != null) {
                new ErrorDialog2(getContext(), alertCallback, true, false, chosen.getAlert(), 0);
            } else {
                book();
            }
        });
        // Starts at one seat, which also fills the pay list for that count.
        showCount(1);
        return view;
    }

    /** The pay ways that can pay for this many seats, none chosen. */
    private void showCount(int wanted) {
        // Counts out of range are ignored: with maxCount 3, plus stops at 3 and minus stops at 1.
        if (wanted < 1 || wanted > maxCount) {
            return;
        }
        count = wanted;
        countText.setText(getString(R.string.booking_dialog_count, count));
        List<ChoosePayMethodResponse.PayMethod> methods = new ArrayList<>();
        // count - 1 maps a headcount to its entry, so 2 seats read counts[1].
        JSONArray points = counts.optJSONObject(count - 1).optJSONArray("customPointList");
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject point = points.optJSONObject(i);
            String id = point.optString("custPointId");
            JSONObject alert = point.optJSONObject("alertDialog");
            // The label is the point name and cost joined by a space. A way without a custPointId
            // gets the id "online", and its alertDialog object is kept as JSON text for
            // ErrorDialog2.
            methods.add(new ChoosePayMethodResponse.PayMethod(point.optString("pointName") + " " + point.optString("pointCost"),
                    TextUtils.isEmpty(id) ? "online" : id, alert == null ? null : alert.toString()));
        }
        adapter.setItems(methods);
        // After the list changes, at most one pay way can be selected.
        adapter.setMaxSelect(0);
        adapter.setMaxSelect(1);
    }

    private void book() {
        // Books count seats of scheduleId, paid with the chosen way's id; the lambda gets the
        // created order.
        BookingPresenter.enqueue(this, BookingPresenter.service().addBooking(AppConfig.accessToken, scheduleId, count, chosen.getId()), order -> {
            Toast.makeText(getContext(), R.string.checkout_done, Toast.LENGTH_SHORT).show();
            ResourceUtils.setValue(getContext(), "mBookingOrderID", order.getBookingId(), "string");
            AppConfig.bookingUpdated = true;
            // The MY tab's tickets and bookings load again when it is next chosen.
            AppConfig.passcardLoaded = false;
            // The broadcast also reaches this page's own receiver, so the page closes after a
            // booking.
            requireActivity().sendBroadcast(new Intent(BOOKING_ORDER_UPDATED));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so a booking announced while this page is
        // paused does not close it.
        ContextCompat.registerReceiver(requireContext(), updatedReceiver, new IntentFilter(BOOKING_ORDER_UPDATED), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        requireContext().unregisterReceiver(updatedReceiver);
    }
}
