/*
 * Adds one operation to the platform number picker: recolouring its selection divider. The picker
 * is built on a theme wrapper, and the divider is swapped by reflection on the platform class's
 * private field.
 */
package com.galdetia.doraemon.fragment.dialog.picker.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.bookfastpos.rhythmeast.R;

import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;

public class BaseNumberPicker extends NumberPicker {
    public BaseNumberPicker(Context context, AttributeSet attrs) {
        // The context is wrapped in R.style.NumberPickerTheme before it reaches the superclass, so
        // the theme's attributes apply to this picker even when the hosting activity uses another
        // theme.
        super(new ContextThemeWrapper(context, R.style.NumberPickerTheme), attrs);
    }

    public void setNumberPickerDividerColor(int color) {
        // The divider drawable is private in NumberPicker, so it is replaced via reflection
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // The field is found by scanning the declared fields of NumberPicker itself, not of this
        // subclass, because the divider field is declared privately there.
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // Assigning a new ColorDrawable replaces the divider drawable as a whole, so
                    // any earlier drawable or tint is gone.
                    pf.set(this, new ColorDrawable(color));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                // The scan stops at the first match because at most one declared field can carry
                // that name.
                break;
            }
        }
    }

}
