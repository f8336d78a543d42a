/*
 * Retrofit callback for HomeFragment's gift-popup request. On failure it logs the error and shows
 * an ErrorDialog2 with the fragment's actionCallback. On a successful response it logs the body as
 * JSON; if the body holds a non-empty gift list, it opens a full-screen popup with a horizontal
 * list and marks the popup read. In either case it sets the gift box icon from hasGifts. Responses
 * that are not successful are only logged. The snapped flag lives here so that GiftScrollListener
 * can read and reset it across scroll events.
 */
package app.home;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.data.response.gift.GiftPopupResponse;

import java.io.IOException;

import api.ApiClient;
import app.list.GiftPopupAdapter;
import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppLog;
import app.util.ErrorDialog2;

class GiftPopupCallback implements Callback<GiftPopupResponse> {
    final String apiName;
    final HomeFragment homeFragment;
    /**
     * Written only by GiftScrollListener: cleared when a drag starts and set after the list snaps,
     * so each drag gets at most one snap.
     */
    boolean snapped;


    GiftPopupCallback(HomeFragment fragment, String apiName) {
        this.homeFragment = fragment;
        this.apiName = apiName;
    }

    private void showGiftPopup(GiftPopupResponse response) {
        // The popup is sized to the full display in pixels, so its translucent background covers
        // the whole screen.
        int popupWidth = homeFragment.getContext().getResources().getDisplayMetrics().widthPixels;
        int popupHeight = homeFragment.getContext().getResources().getDisplayMetrics().heightPixels;
        View layout = LayoutInflater.from(homeFragment.getContext()).inflate(R.layout.popup_show_gift, null);
        PopupWindow popup = new PopupWindow(homeFragment.getContext());
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        // The popup is neither focusable nor dismissed by outside touches, so the
        // GiftCloseListener on popup_layout is the way it is closed here.
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(homeFragment.getContext(), R.color.color_26FFFFFF)));
        // Casts the fragment's context to Activity, so this must run while the fragment is
        // attached to an activity.
        GiftPopupAdapter adapter=new GiftPopupAdapter((Activity) homeFragment.getContext(),popup,response);
        RecyclerView recyclerView = layout.findViewById(R.id.gift_list);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(MainActivity.appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // The scroll listener gets this callback so it can share the snapped flag.
        recyclerView.addOnScrollListener(new GiftScrollListener(this, recyclerView));
        LinearLayout popupLayout = layout.findViewById(R.id.popup_layout);
        popupLayout.setOnClickListener(new GiftCloseListener(this, popup));
        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onFailure(Call<GiftPopupResponse> call, Throwable t) {
        ApiClient.logResponse("FragmentHome", "Response", this.apiName, "", "", t.getMessage());
        AppLog.info("FragmentHome", "onFailure " + t.getMessage());
        // Passing false, false, null and 0 selects the generic error form, in contrast to the
        // message-bearing form used elsewhere for 4xx codes.
        new ErrorDialog2(homeFragment.getContext(), homeFragment.actionCallback, false, false, null,0);
    }

    @Override
    public void onResponse(Call<GiftPopupResponse> call, Response<GiftPopupResponse> response) {
        String error;
        boolean isSuccess=response.isSuccessful();
        if (isSuccess) {
            // A successful response that still has an error body only gets logged, with no popup
            // and no icon change.
            if (response.errorBody() != null) {
                try {
                    error = response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = "";
                }
                ApiClient.logResponse("FragmentHome", "Response", this.apiName, response.raw().request().url().toString(), String.valueOf(response.code()), error);
                AppLog.info("FragmentHome", error);
            } else {
                error = "";
                if (response.body() != null) {
                    try {
                        // The JSON is built only for the log; if serialization throws, the logged
                        // text stays "".
                        error = new Gson().toJson(response.body());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                ApiClient.logResponse("FragmentHome", "Response", this.apiName, response.raw().request().url().toString(), String.valueOf(response.code()), error);
                // A null body returns after logging, leaving the gift box icon in its previous
                // state.
                if (response.body() == null) {
                    return;
                }
                // Both checks are needed: hasGifts alone does not open the popup when the list is
                // empty, and markGiftPopupRead runs only after a popup was actually shown.
                if(response.body().hasGifts()&&response.body().getGifts().size()>0) {
                    showGiftPopup(response.body());
                    homeFragment.markGiftPopupRead();
                }
                if (homeFragment.giftBoxImage != null) {
                    // The icon follows hasGifts even when the list was empty and no popup opened.
                    homeFragment.giftBoxImage.setActivated(response.body().hasGifts());
                }
            }
        }else if (!response.isSuccessful()) {
            // Non-success responses read the error text only for the log; the user sees nothing
            // and no UI state changes.
            if (response.errorBody() != null) {
                try {
                    error = response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = "";
                }
            } else {
                error = "";
            }
            ApiClient.logResponse("FragmentHome", "Response", this.apiName, response.raw().request().url().toString(), String.valueOf(response.code()), error);
        }
    }
}
