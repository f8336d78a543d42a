/*
 * Click handler for the gift popup's backdrop: it records the gift-card close analytics event,
 * then dismisses the PopupWindow it was given.
 */
package app.home;

import android.view.View;
import android.widget.PopupWindow;

import analytics.AnalyticsEvent;
import analytics.Tracker;

class GiftCloseListener implements View.OnClickListener {
    final GiftPopupCallback callback;
    final PopupWindow popupWindow;

    GiftCloseListener(GiftPopupCallback callback, PopupWindow popupWindow) {
        this.callback = callback;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        Tracker.getInstance().getLogger().track(AnalyticsEvent.CourseMain_GiftCard_Close);
        // The event is tracked first, so a close is logged even if dismissing has no visible
        // effect.
        this.popupWindow.dismiss();
    }
}
