/*
 * Builds the detail tab from the card held by its parent PasscardFragment. onCreateView fetches
 * that card and passes it to detailItems, which turns it into a one-row list for
 * RecordDetailAdapter. The parent must be a PasscardFragment whose card is already set; otherwise
 * the cast fails or the card read throws.
 */
package passcard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.list.RecordDetailAdapter;
import base.BaseFragment;
import model.CardResponse;

/**
 * The detail tab of PasscardFragment: the card's number, name, what is left, its valid days, its
 * note and its store.
 */
public class PasscardDetailFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passcard_detail, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.passcard_detail_list);
        recyclerView.setAdapter(new RecordDetailAdapter(detailItems(getContext(), ((PasscardFragment) getParentFragment()).getCard())));
        return view;
    }

    /** The rows that describe a card; an unlimited card has no amount left. */
    public static ArrayList<RecordDetailAdapter.DetailItem> detailItems(Context context, CardResponse.PasscardEntry card) {
        // At most one decimal place and no trailing zeros: 10.0 prints as 10 and 2.5 as 2.5.
        DecimalFormat df = new DecimalFormat("#.#");
        RecordDetailAdapter.DetailItem item = new RecordDetailAdapter.DetailItem();
        item.setTitle(card.getSubtitle());
        item.setName(card.getName());
        // Example: a count card with 3 of 10 left passes "3", "10" and its unit to the
        // remaining-amount text, while an unlimited card starts with an empty description.
        String description = "unlimited".equals(card.getType()) ? ""
                : context.getString(R.string.fragment_passcard_remaining, df.format(card.getRemaining()), df.format(card.getTotal()), card.getUnit());
        if (!TextUtils.isEmpty(card.getNote())) {
            // The note goes on its own line after the amount, or stands alone when there is no
            // amount, so the text never opens with a blank line.
            description = description.isEmpty() ? card.getNote() : description + "\n" + card.getNote();
        }
        item.setDescription(description);
        item.setTime(context.getString(R.string.fragment_passcard_valid, card.getValidFrom(), card.getValidTo()));
        item.setStore(card.getStoreName());
        ArrayList<RecordDetailAdapter.DetailItem> items = new ArrayList<>();
        items.add(item);
        return items;
    }
}
