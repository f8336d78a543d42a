package pickerdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.fragment.dialog.picker.base.BaseNumberPicker;

import base.BaseFragment;

/**
 * A dialog that picks one text of a list on a wheel. It opens on the selected index (the first
 * item when that is out of range); confirming selects the wheel's item and hands it on.
 */
public class OptionPicker extends BaseFragment {
    private String[] items = new String[0];
    private int selectedIndex;
    private OptionSelectedListener listener;

    public interface OptionSelectedListener {
        void onOptionSelected(int index, String text);
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The selected item's text, or "" while there is none. */
    public String getSelectedText() {
        return selectedIndex >= 0 && selectedIndex < items.length ? items[selectedIndex] : "";
    }

    public void setOnOptionSelectedListener(OptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_option_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final BaseNumberPicker picker = view.findViewById(R.id.picker_option);
        TimePicker.fill(picker, items, selectedIndex);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (items.length > 0) {
                selectedIndex = picker.getValue();
                if (listener != null) {
                    listener.onOptionSelected(selectedIndex, items[selectedIndex]);
                }
            }
            dismiss();
        });
    }
}
