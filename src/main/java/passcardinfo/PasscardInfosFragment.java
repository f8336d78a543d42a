/*
 * Lists the member's pass cards and opens a card's page on tap. onCreateView wires the list, the
 * close button and pull-to-refresh, then calls loadCards. loadCards fetches the cards. On success,
 * showCards rebuilds two parallel lists, the adapter rows and the cards behind them. Other replies
 * and failures go to a fresh ApiErrorHandler. A tapped row's index picks its card, and that card's
 * PasscardFragment replaces this list.
 */
package passcardinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import app.list.RecordListAdapter;
import app.util.ViewStyler;
import base.BaseFragment;
import config.AppConfig;
import errorhandler.ApiErrorHandler;
import model.CardResponse;
import passcard.PasscardDetailFragment;
import passcard.PasscardFragment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's pass cards, one row each with its name and its valid dates (an unlimited card has
 * nothing left to count); a row opens the card's page, which shows what is left.
 */
public class PasscardInfosFragment extends BaseFragment {
    private static final String TAG = "PasscardInfosFragment";
    /**
     * records and cards are kept parallel: row i in the adapter shows card i, and onItemClick
     * relies on that to map a row back to its card.
     */
    private final ArrayList<RecordListAdapter.RecordItem> records = new ArrayList<>();
    private final List<CardResponse.PasscardEntry> cards = new ArrayList<>();
    private RecordListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passcard_infos, container, false);
        ImageView cancelButton = view.findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(v -> close());
        ViewStyler.tintImage(cancelButton, Color.parseColor(AppConfig.themeColor));
        adapter = new RecordListAdapter(records) {
            @Override
            public void onItemClick(RecordItem item) {
                PasscardFragment page = new PasscardFragment();
                // The clicked item's index in records picks the card. The page replaces this
                // fragment in the same container with a back-stack entry, so Back returns to this
                // list.
                page.setCard(cards.get(records.indexOf(item)));
                getParentFragmentManager().beginTransaction().replace(getId(), page).addToBackStack("PasscardFragment").commit();
            }
        };
        adapter.setEmptyImage(getResources().getDrawable(R.drawable.img_empty));
        adapter.setEmptyText(getString(R.string.fragment_passcard_no_data));
        RecyclerView recyclerView = view.findViewById(R.id.passcard_list);
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> {
            // The refresh spinner is stopped at once rather than when the reply arrives. The
            // reload then runs in the background.
            refreshLayout.setRefreshing(false);
            loadCards();
        });
        loadCards();
        return view;
    }

    private void loadCards() {
        ApiClient.init();
        ApiClient.logRequest(TAG, "PassCardInfo_v3");
        ApiClient.retrofit.create(API_command.class).PassCardInfo_v3(AppConfig.memberId, AppConfig.token)
                .enqueue(new Callback<CardResponse>() {
                    @Override
                    public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {
                        // Ignores replies that arrive after the fragment is detached, where
                        // getContext and getActivity could no longer be used for rows or error
                        // messages.
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            showCards(response.body().getCards());
                        } else {
                            errorHandler().handleResponse(response, "PassCardInfo_v3");
                        }
                    }

                    @Override
                    public void onFailure(Call<CardResponse> call, Throwable t) {
                        if (isAdded()) {
                            errorHandler().handleFailure("PassCardInfo_v3", t);
                        }
                    }
                });
    }

    private void showCards(List<CardResponse.PasscardEntry> list) {
        // Both lists are cleared and refilled together so their indices stay aligned. Cards from
        // an earlier load never remain beside new rows.
        cards.clear();
        records.clear();
        for (CardResponse.PasscardEntry card : list) {
            RecordListAdapter.RecordItem item = new RecordListAdapter.RecordItem();
            // A row has two lines: the card's name, then the time of the first row that
            // PasscardDetailFragment.detailItems builds for that card.
            item.setContent(card.getName() + "\n" + PasscardDetailFragment.detailItems(getContext(), card).get(0).getTime());
            cards.add(card);
            records.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private ApiErrorHandler errorHandler() {
        // A new handler is made for each call. Its onResult is empty, so only ApiErrorHandler's
        // own handling of the response or failure takes effect.
        return new ApiErrorHandler(getContext(), getActivity()) {
            @Override
            public void onResult(String key, String message) {
            }
        };
    }
}
