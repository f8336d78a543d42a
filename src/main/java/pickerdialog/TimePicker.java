/*
 * Picks a start and an end time on two wheels, both filled from TIME_SLOTS by fill. fill is also
 * used by OptionPicker. Each wheel opens on its current time's slot, or on 00:00 when that time is
 * not a slot. Confirm reads the two wheel indices back into TIME_SLOTS, stores them as the new
 * times, and passes them to the listener.
 */
package pickerdialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.fragment.dialog.picker.base.BaseNumberPicker;

import java.util.Arrays;

import base.BaseFragment;
import config.AppConfig;

/**
 * A dialog that picks a time range of the day, a start and an end on two wheels of TIME_SLOTS
 * (every half hour, and 23:59 for the end of the day). Confirming hands the range on.
 */
public class TimePicker extends BaseFragment {
    public static final String[] TIME_SLOTS = new String[49];

    static {
        // Slot i is i / 2 hours and (i % 2) * 30 minutes. For example, i = 3 gives 01:30 and i =
        // 47 gives 23:30. The last slot, 48, is set apart as 23:59.
        for (int i = 0; i < 48; i++) {
            TIME_SLOTS[i] = String.format("%02d:%02d", i / 2, i % 2 * 30);
        }
        TIME_SLOTS[48] = "23:59";
    }

    /**
     * Until a setter or a confirm changes them, the range covers the whole day, 00:00 to 23:59.
     */
    private String startTime = TIME_SLOTS[0];
    private String endTime = TIME_SLOTS[TIME_SLOTS.length - 1];
    private TimeSelectedListener listener;

    public interface TimeSelectedListener {
        void onTimeSelected(String start, String end);
    }

    public void setStartTime(String time) {
        startTime = time;
    }

    public void setEndTime(String time) {
        endTime = time;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setOnTimeSelectedListener(TimeSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows items on the wheel in the theme colour, at index (the first item when out of range). */
    static void fill(BaseNumberPicker picker, String[] items, int index) {
        picker.setNumberPickerDividerColor(Color.parseColor(AppConfig.themeColor));
        picker.setMinValue(0);
        // With an empty list the range collapses to 0..0 and no texts are displayed, so the wheel
        // still has one valid value.
        picker.setMaxValue(Math.max(items.length - 1, 0));
        picker.setDisplayedValues(items.length == 0 ? null : items);
        picker.setValue(index >= 0 && index < items.length ? index : 0);
        // Without wrapping, scrolling stops at the ends instead of running from 23:59 back to
        // 00:00.
        picker.setWrapSelectorWheel(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_time_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final BaseNumberPicker startPicker = view.findViewById(R.id.picker_start);
        final BaseNumberPicker endPicker = view.findViewById(R.id.picker_end);
        // indexOf returns -1 for a time that is not a slot, such as "09:15". fill then opens that
        // wheel on index 0, 00:00.
        fill(startPicker, TIME_SLOTS, Arrays.asList(TIME_SLOTS).indexOf(startTime));
        fill(endPicker, TIME_SLOTS, Arrays.asList(TIME_SLOTS).indexOf(endTime));
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // Wheel values are indices into TIME_SLOTS, because both wheels were filled from it
            // starting at 0.
            startTime = TIME_SLOTS[startPicker.getValue()];
            endTime = TIME_SLOTS[endPicker.getValue()];
            if (listener != null) {
                listener.onTimeSelected(startTime, endTime);
            }
            dismiss();
        });
    }
}
