/*
 * Builds each gift card in code, a vertical LinearLayout holding a picture above a centred name,
 * and fills it from the gift at that position in the popup response. The response is read on each
 * count and bind, and a tap on any card dismisses the popup given to the constructor.
 */
package app.list;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galdetia.doraemon.data.response.gift.GiftPopupResponse;

/**
 * The member's new gifts as cards in the gift popup: each card shows the gift's picture and name;
 * a tap on a card closes the popup.
 */
public class GiftPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final PopupWindow popup;
    private final GiftPopupResponse response;

    public GiftPopupAdapter(Activity activity, PopupWindow popup, GiftPopupResponse response) {
        this.activity = activity;
        this.popup = popup;
        this.response = response;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes are raw pixels: a dimen of 200 px gives a 168 px card with 16 px on each side,
        // filling the 200 px slot, and a 168 by 168 picture.
        int width = (int) activity.getResources().getDimension(R.dimen.gift_card_width_with_margin);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width - 32, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(16, 0, 16, 0);
        card.setLayoutParams(params);
        card.addView(new SimpleDraweeView(activity), new LinearLayout.LayoutParams(width - 32, width - 32));
        TextView name = new TextView(activity);
        name.setGravity(Gravity.CENTER);
        name.setPadding(16, 16, 16, 16);
        name.setTextColor(activity.getResources().getColor(R.color.color_textView_content));
        // The picture is child 0 and the name child 1; onBindViewHolder finds them by these
        // indexes, so adding a child ahead of them shifts the lookup.
        card.addView(name);
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GiftPopupResponse.Gift gift = response.getGifts().get(position);
        LinearLayout card = (LinearLayout) holder.itemView;
        ((SimpleDraweeView) card.getChildAt(0)).setImageURI(gift.getImageUrl());
        ((TextView) card.getChildAt(1)).setText(gift.getName());
        // The tap only closes the popup; nothing about the chosen gift is passed on from here.
        card.setOnClickListener(v -> popup.dismiss());
    }

    @Override
    public int getItemCount() {
        return response.getGifts().size();
    }
}
