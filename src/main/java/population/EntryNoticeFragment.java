package population;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.home.HomeFragment;
import app.util.ResourceUtils;

/**
 * The admission notice the member confirms before entering. Confirming keeps the day's time key
 * (pref EntryNoticeConfirmDate), so the notice is not shown again that day.
 */
public class EntryNoticeFragment extends PopulationDetailFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View cancel = view.findViewById(com.bookfastpos.rhythmeast.R.id.img_cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(v -> goBack());
        View confirm = view.findViewById(com.bookfastpos.rhythmeast.R.id.btn_notice_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(v -> {
            ResourceUtils.setValue(getContext(), "EntryNoticeConfirmDate", HomeFragment.currentMonthDayMinute(), "string");
            goBack();
        });
        return view;
    }
}
