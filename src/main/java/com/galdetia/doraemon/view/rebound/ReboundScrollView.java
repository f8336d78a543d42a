package com.galdetia.doraemon.view.rebound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller that lets its content be pulled past either end, by half the finger's
 * travel, and springs back when it is let go.
 */
public class ReboundScrollView extends HorizontalScrollView {
    private float lastX = -1;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = lastX < 0 ? 0 : ev.getX() - lastX;
                lastX = ev.getX();
                boolean atStart = !canScrollHorizontally(-1), atEnd = !canScrollHorizontally(1);
                float offset = content.getTranslationX();
                // Past an end the content follows the finger at half speed instead of scrolling.
                if ((atStart && (dx > 0 || offset > 0)) || (atEnd && (dx < 0 || offset < 0))) {
                    content.setTranslationX(offset + dx / 2);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastX = -1;
                content.animate().translationX(0).setDuration(200).start();
                break;
        }
        return super.onTouchEvent(ev);
    }
}
