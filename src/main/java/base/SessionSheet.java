package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.text.DecimalFormat;

import app.home.HomeFragment;
import app.list.CardBannerAdapter;
import app.util.ResourceUtils;

/**
 * Chooses the card to enter or leave with at the gate in hand (an NFC tag whose card the rules
 * could not pick, or the studio's beacon). The chosen card is saved as the scan screens save it
 * (prefs passcard_*) and handed back to HomeFragment as the fragment result RESULT with the mode.
 */
public class SessionSheet extends BaseSheet {
    public static final String RESULT = "SESSION_SHEET";
    private static String nfcMode;

    public static void setNfcMode(String mode) {
        nfcMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_list, container, false);
        ((TextView) view.findViewById(R.id.txt_sheet_title)).setText(R.string.sheet_choose_card);
        view.findViewById(R.id.btn_sheet_confirm).setVisibility(View.GONE);
        RecyclerView list = view.findViewById(R.id.recycler_sheet);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new CardBannerAdapter(getContext(), getChildFragmentManager(), HomeFragment.cardList, HomeFragment.courseList2) {
            @Override
            public boolean isHistoryMode() {
                return true;
            }

            @Override
            public void onItemSelected(CardItem card, int position) {
                String type = card.getType().toString();
                ResourceUtils.setValue(getContext(), "passcard_type", type, "string");
                ResourceUtils.setValue(getContext(), "passcard_id", type.equals("course") ? "course" : card.getCardId(), "string");
                ResourceUtils.setValue(getContext(), "passcard_name", card.getName(), "string");
                ResourceUtils.setValue(getContext(), "passcard_remainAmt", new DecimalFormat("#.#").format(card.getRemainAmount()), "string");
                Bundle result = new Bundle();
                result.putString("nfcMode", nfcMode == null ? "" : nfcMode);
                getParentFragmentManager().setFragmentResult(RESULT, result);
                dismiss();
            }
        });
        return view;
    }
}
