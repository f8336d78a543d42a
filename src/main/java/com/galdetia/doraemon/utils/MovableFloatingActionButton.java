/*
 * A text view that the user can drag inside its parent view and that also acts as a button. On
 * press it records where the finger landed and how far that is from the view's position. On each
 * move it places the view under the finger, kept within the parent's bounds. On release it counts
 * a click only if the finger stayed within the touch slop. Any SwipeRefreshLayout passed to
 * setRefreshLayout is disabled from press until release.
 */
package com.galdetia.doraemon.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A round button that shows a text and can be dragged within its parent. A touch that does not
 * move is a click; while it is dragged, the page's pull-to-refresh is held off.
 */
public class MovableFloatingActionButton extends AppCompatTextView {

    public interface CustomClickListener {
        void onClick(View view);
    }

    private CustomClickListener clickListener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The raw press point, in screen pixels, and the view position minus that point; for example,
     * getX 100 and a press at rawX 150 give offsetX -50.
     */
    private float downRawX, downRawY, offsetX, offsetY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomClickListener(CustomClickListener listener) {
        clickListener = listener;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With offsetX -50, a finger at rawX 170 puts the view at x 120, so the view keeps
                // its place under the finger.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                offsetX = getX() - downRawX;
                offsetY = getY() - downRawY;
                // This keeps a downward drag of the button from starting the refresh gesture.
                allowRefresh(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) getParent();
                // The position is clamped to the range from 0 to the parent's width minus the
                // view's width; if the parent is narrower than the view, the Math.max lifts the
                // negative bound to 0.
                setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), event.getRawX() + offsetX)));
                setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), event.getRawY() + offsetY)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Refresh is turned back on for both a release and a cancel.
                allowRefresh(true);
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A cancel never clicks, and neither does a release that moved a full slop or more
                // on either axis.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getRawX() - downRawX) < slop
                        && Math.abs(event.getRawY() - downRawY) < slop && clickListener != null) {
                    clickListener.onClick(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Does nothing when no refresh layout was set.
     */
    private void allowRefresh(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }
}
