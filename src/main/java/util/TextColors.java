package util;

import android.content.res.ColorStateList;

/**
 * Text colours for tab labels: pressed, selected and checked each have a colour; any other state is normal.
 */
public class TextColors {
    public static ColorStateList create(int pressed, int selected, int checked, int normal) {
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected},
                {android.R.attr.state_checked}, {}}, new int[]{pressed, selected, checked, normal});
    }
}
