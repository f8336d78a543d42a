/*
 * Loads one pass card's detail rows into the dialog's list. createAdapter makes an empty list
 * adapter. setupViews shows the spinner and fetches all of the member's cards. On a successful
 * reply, the adapter is filled with PasscardDetailFragment.detailItems of the card whose card id
 * or unlimited id equals passcardId. A failed call hides the spinner and shows the error text as a
 * toast.
 */
package passcarddialog;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galdetia.doraemon.command.API_command;

import java.util.ArrayList;

import api.ApiClient;
import app.detaildialog.BaseDetailDialogFragment;
import app.list.RecordDetailAdapter;
import config.AppConfig;
import model.CardResponse;
import passcard.PasscardDetailFragment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A pass card's detail in a full-screen dialog, found by its id among the member's cards (a
 * notification names the card). setPasscardId runs before show.
 */
public class PasscardDetailDialog extends BaseDetailDialogFragment {
    private String passcardId;
    private RecordDetailAdapter adapter;

    public void setPasscardId(String passcardId) {
        this.passcardId = passcardId;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new RecordDetailAdapter(new ArrayList<>());
        return adapter;
    }

    @Override
    protected void setupViews() {
        showLoading();
        ApiClient.init();
        ApiClient.retrofit.create(API_command.class).PassCardInfo_v3(AppConfig.memberId, AppConfig.token)
                .enqueue(new Callback<CardResponse>() {
                    @Override
                    public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {
                        // The reply can arrive after the dialog is gone, when getContext would
                        // give nothing usable for building rows or a toast.
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        if (response.isSuccessful() && response.body() != null) {
                            for (CardResponse.PasscardEntry card : response.body().getCards()) {
                                // Each match replaces the rows, so if two cards match, the later
                                // one in the reply is shown. With a null passcardId no card
                                // matches and the list stays empty.
                                if (passcardId != null && (passcardId.equals(card.getCardId()) || passcardId.equals(card.getUnlimitedId()))) {
                                    adapter.updateItems(PasscardDetailFragment.detailItems(getContext(), card));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardResponse> call, Throwable t) {
                        if (isAdded()) {
                            hideLoading();
                            Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
