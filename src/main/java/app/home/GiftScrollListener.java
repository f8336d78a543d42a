/*
 * Scroll listener that GiftPopupCallback attaches to the popup's horizontal gift list, using that
 * callback's snapped flag so that each drag produces one corrective scroll.
 */
package app.home;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

// Snaps the gift list back to a card position once scrolling stops.
class GiftScrollListener extends RecyclerView.OnScrollListener {
    final GiftPopupCallback callback;
    final RecyclerView recyclerView;

    GiftScrollListener(GiftPopupCallback callback, RecyclerView recyclerView) {
        this.callback = callback;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);

        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            callback.snapped = false;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE && !callback.snapped) {
            // getDimension returns pixels as a float; the cast truncates it.
            int viewWidth = (int) callback.homeFragment.getContext().getResources().getDimension(R.dimen.gift_card_width_with_margin);
            int screenWidth = ((Activity) callback.homeFragment.getContext()).getWindowManager().getDefaultDisplay().getWidth();
            int padding = (screenWidth - viewWidth) / 2;
            int paddingEnd = recyclerView.computeHorizontalScrollOffset() > padding
                    ? viewWidth
                    : padding;
            // Example: card 300, screen 1080 gives padding 390; offset 1000 exceeds it, so
            // paddingEnd is 300 and paddingRemained is 1000+540-300 = 1240, which the loop cuts to
            // 40, and the list scrolls by 150-40 = 110.
            int paddingRemained = recyclerView.computeHorizontalScrollOffset() + screenWidth / 2 - paddingEnd;

            while (paddingRemained > viewWidth) {
                paddingRemained -= viewWidth;
            }

            recyclerView.smoothScrollBy(viewWidth / 2 - paddingRemained, 0);
            // Set after the scroll call so the IDLE state that ends this smooth scroll does not
            // trigger another snap.
            callback.snapped = true;
        }
    }
}
