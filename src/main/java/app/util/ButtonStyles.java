package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds state backgrounds and state colour lists for buttons, tags and icons.
 */
public class ButtonStyles {
    private static final int[] DISABLED = {-android.R.attr.state_enabled};
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] CHECKED = {android.R.attr.state_checked};

    /** States are tried in this order: disabled, pressed, selected, checked; any other state is normal. */
    public static ColorStateList createStates(int disabled, int pressed, int selected, int checked, int normal) {
        return new ColorStateList(new int[][]{DISABLED, PRESSED, {android.R.attr.state_selected}, CHECKED, {}},
                new int[]{disabled, pressed, selected, checked, normal});
    }

    /** A filled rounded background, in disabledColor while the view is disabled. */
    public static StateListDrawable rounded(int radiusPx, int color, int disabledColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(DISABLED, shape(radiusPx, disabledColor, 0, 0));
        drawable.addState(new int[]{}, shape(radiusPx, color, 0, 0));
        return drawable;
    }

    /** A rounded outline with no fill, drawn in disabledColor while the view is disabled. */
    public static StateListDrawable strokeDrawable(int radiusPx, int strokeWidthPx, int strokeColor, int disabledColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(DISABLED, shape(radiusPx, Color.TRANSPARENT, strokeWidthPx, disabledColor));
        drawable.addState(new int[]{}, shape(radiusPx, Color.TRANSPARENT, strokeWidthPx, strokeColor));
        return drawable;
    }

    /** A background that is outlined in checkedColor while checked; sizes are in dp. */
    public static StateListDrawable checkedBackground(Context context, int strokeWidthDp, int normalColor, int checkedColor, int radiusDp) {
        float density = context.getResources().getDisplayMetrics().density;
        int radius = Math.round(radiusDp * density);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(CHECKED, shape(radius, normalColor, Math.round(strokeWidthDp * density), checkedColor));
        drawable.addState(new int[]{}, shape(radius, normalColor, 0, 0));
        return drawable;
    }

    /** An outlined background for a checkable row: its fill follows the state, its outline turns checkedColor when checked. */
    public static StateListDrawable createCheckableBackground(int strokeWidthPx, int strokeColor, int normalColor,
                                                              int disabledColor, int pressedColor, int checkedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(DISABLED, shape(10, disabledColor, strokeWidthPx, strokeColor));
        drawable.addState(CHECKED, shape(10, normalColor, strokeWidthPx, checkedColor));
        drawable.addState(PRESSED, shape(10, pressedColor, strokeWidthPx, strokeColor));
        drawable.addState(new int[]{}, shape(10, normalColor, strokeWidthPx, strokeColor));
        return drawable;
    }

    private static Drawable shape(int radiusPx, int color, int strokeWidthPx, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radiusPx);
        drawable.setColor(color);
        if (strokeWidthPx > 0) {
            drawable.setStroke(strokeWidthPx, strokeColor);
        }
        return drawable;
    }
}
