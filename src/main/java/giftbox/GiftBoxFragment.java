/*
 * Shows the member's gifts on a list page. onCreateView tints the back arrow in the theme colour,
 * gives the fragment's gifts list to a RecordDetailAdapter and then calls load. load fetches the
 * member's gifts with the stored token. When a successful reply with a body arrives, it rebuilds
 * gifts as detail items, each holding a name, a description and a formatted last-day line, and
 * passes them to the adapter.
 */
package giftbox;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.data.response.gift.GiftPopupResponse;
import com.galdetia.doraemon.command.API_command;

import java.util.ArrayList;

import api.ApiClient;
import app.list.RecordDetailAdapter;
import app.util.ViewStyler;
import base.BaseFragment;
import config.AppConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The gift box: the member's gifts, each with its description and last day.
 */
public class GiftBoxFragment extends BaseFragment {
    /**
     * The same list object goes to the adapter when it is created and again in updateItems. load
     * clears and refills it in place rather than replacing it.
     */
    private final ArrayList<RecordDetailAdapter.DetailItem> gifts = new ArrayList<>();
    private RecordDetailAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_page, container, false);
        ImageView back = view.findViewById(R.id.img_cancel);
        ViewStyler.tintImage(back, Color.parseColor(AppConfig.themeColor));
        back.setOnClickListener(v -> goBack());
        ((TextView) view.findViewById(R.id.title)).setText(R.string.txt_gift_box);
        // The adapter must exist before load runs, because the reply callback calls
        // adapter.updateItems.
        adapter = new RecordDetailAdapter(gifts);
        ((RecyclerView) view.findViewById(R.id.recycler_page)).setAdapter(adapter);
        load();
        return view;
    }

    private void load() {
        ApiClient.init();
        ApiClient.retrofit.create(API_command.class).getMemberGifts(AppConfig.token).enqueue(new Callback<GiftPopupResponse>() {
            @Override
            public void onResponse(Call<GiftPopupResponse> call, Response<GiftPopupResponse> response) {
                // A reply can come after the fragment has left its activity, and getString below
                // throws then. A failed reply or one without a body keeps the previous list on
                // screen.
                if (!isAdded() || !response.isSuccessful() || response.body() == null) {
                    return;
                }
                // Clearing first makes a repeat load replace the gifts instead of appending to
                // them.
                gifts.clear();
                for (GiftPopupResponse.Gift gift : response.body().getGifts()) {
                    RecordDetailAdapter.DetailItem item = new RecordDetailAdapter.DetailItem();
                    item.setName(gift.getName());
                    item.setDescription(gift.getDescription());
                    // txt_gift_valid_to is a format string, and the gift's validTo value fills its
                    // one argument.
                    item.setTime(getString(R.string.txt_gift_valid_to, gift.getValidTo()));
                    gifts.add(item);
                }
                adapter.updateItems(gifts);
            }

            // A network failure leaves the list as it was and shows the user nothing.
            @Override
            public void onFailure(Call<GiftPopupResponse> call, Throwable t) {
            }
        });
    }
}
