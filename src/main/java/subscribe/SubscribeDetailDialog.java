/*
 * Fetches the program rows for ticketId, gives them the app's colours and hands them to
 * ProgramDetailAdapter. Either cancel broadcast opens a confirm dialog, whose confirm button calls
 * the cancel endpoint; on success it tells the account page to refresh and loads the rows again.
 * The receiver lives from setupViews to onDestroyView, so broadcasts reach this dialog only while
 * its view exists. Each callback checks isAdded first, because a response can arrive after the
 * dialog is gone.
 */
package subscribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import api.ApiClient;
import app.detaildialog.BaseDetailDialogFragment;
import app.list.ProgramDetailAdapter;
import account.MyAccountActions;
import config.AppConfig;
import dialog.ConfirmDialogFragment;
import dialog.DialogButton;
import model.ApiError;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A subscription's program in a full-screen dialog: its pending payment, details, card and cancel
 * actions and refund information, as ProgramDetailAdapter shows them. The adapter's cancel
 * broadcasts come back here, and after the member confirms, the subscription is cancelled on the
 * server. setTicketId runs before show.
 */
public class SubscribeDetailDialog extends BaseDetailDialogFragment {
    /**
     * Both load and cancelSubscription send this id, so setTicketId must run before setupViews
     * starts the first load.
     */
    private String ticketId;
    private ProgramDetailAdapter adapter;

    /**
     * Both cancel actions arrive here and lead to the same confirmation. The intent's action is
     * never read, so "cancel" and "cancel and change card" are handled alike.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            confirmCancel();
        }
    };

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Kept in a field so that load's callback can give it the parsed rows.
        adapter = new ProgramDetailAdapter(getChildFragmentManager(), null);
        return adapter;
    }

    @Override
    protected void setupViews() {
        IntentFilter filter = new IntentFilter(SubscribeActions.ACTION_CANCEL_SUBSCRIBE);
        filter.addAction(SubscribeActions.ACTION_CANCEL_SUBSCRIBE_CHANGE_CARD);
        // RECEIVER_NOT_EXPORTED keeps other apps from reaching this receiver. It is registered
        // before load, so the first rows' cancel broadcasts already arrive.
        ContextCompat.registerReceiver(requireContext(), cancelReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in setupViews; without it the receiver would stay registered
        // with the context after the view is destroyed.
        requireContext().unregisterReceiver(cancelReceiver);
    }

    private API_command service() {
        // init runs before every request, and each call builds a new API_command proxy from
        // ApiClient.retrofit.
        ApiClient.init();
        return ApiClient.retrofit.create(API_command.class);
    }

    private void load() {
        showLoading();
        service().getSubscription(AppConfig.token, ticketId).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // A detached fragment must not touch getResources or the adapter, so the callback
                // stops here and the loading state is left as it is.
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // A failed status or a null body keeps the rows already shown and shows no
                // message.
                if (response.isSuccessful() && response.body() != null) {
                    ArrayList<ProgramDetailAdapter.ProgramItem> items = new Gson().fromJson(response.body(),
                            new TypeToken<ArrayList<ProgramDetailAdapter.ProgramItem>>() { }.getType());
                    // The server gives the rows' texts; their colours are the app's.
                    int titleColor = getResources().getColor(R.color.color_textView_sub_content);
                    int contentColor = getResources().getColor(R.color.color_textView_content);
                    // Each row has five title and content pairs, and all five get the same two
                    // colours.
                    for (ProgramDetailAdapter.ProgramItem item : items) {
                        item.setTitleColor(titleColor);
                        item.setContentColor(contentColor);
                        item.setSecondTitleColor(titleColor);
                        item.setSecondContentColor(contentColor);
                        item.setThirdTitleColor(titleColor);
                        item.setThirdContentColor(contentColor);
                        item.setFourthTitleColor(titleColor);
                        item.setFourthContentColor(contentColor);
                        item.setFifthTitleColor(titleColor);
                        item.setFifthContentColor(contentColor);
                    }
                    adapter.setItems(items);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                if (isAdded()) {
                    hideLoading();
                    Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void confirmCancel() {
        ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
        confirmDialog.setTitle(getString(R.string.txt_cancel_subscribe));
        confirmDialog.setMessage(getString(R.string.txt_cancel_subscribe_message));
        confirmDialog.addButton("CANCEL", new DialogButton(getString(R.string.default_text_cancel)));
        // Only the confirm button gets an action here. It dismisses the confirm dialog and then
        // starts the cancel request.
        DialogButton confirmButton = new DialogButton(getString(R.string.default_text_confirm), 0, v -> {
            confirmDialog.dismiss();
            cancelSubscription();
        });
        confirmButton.setTextColor(Color.parseColor(AppConfig.themeColor));
        confirmDialog.addButton("CONFIRM", confirmButton);
        // It is shown with the child fragment manager, so the confirm dialog belongs to this
        // dialog.
        confirmDialog.show(getChildFragmentManager(), "SubscribeDetailDialog");
    }

    private void cancelSubscription() {
        showLoading();
        service().cancelSubscription(AppConfig.token, ticketId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                if (response.isSuccessful()) {
                    // The account page lists the subscription's new state.
                    requireContext().sendBroadcast(new Intent(MyAccountActions.ACTION_UPDATE_ACCOUNT));
                    // Reloading replaces the adapter's rows with the server's state after the
                    // cancellation.
                    load();
                } else {
                    try {
                        // The error body is parsed as ApiError and shown as code, a space, then
                        // message; for example, code 400 with message "Expired" shows "400
                        // Expired". If reading or parsing throws, that exception's message is
                        // shown instead.
                        ApiError error = new Gson().fromJson(response.errorBody().string(), ApiError.class);
                        Toast.makeText(getContext(), error.getCode() + " " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (isAdded()) {
                    hideLoading();
                    Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
