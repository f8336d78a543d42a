package app.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

/**
 * Applies tints, colours and backgrounds to views.
 */
public class ViewStyler {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Replaces the background with a flat colour. */
    public static void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    /** Tints the view's own background and keeps its shape. */
    public static void setBackgroundTint(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /** Tints a background shape with the theme colour, or fills a view that has none. */
    public static void applyThemeColor(ViewGroup group, int color) {
        if (group.getBackground() == null) {
            group.setBackgroundColor(color);
        } else {
            setBackgroundTint(group, color);
        }
    }

    public static void tintImage(ImageView view, int color) {
        setTintList(view, ColorStateList.valueOf(color));
    }

    public static void setTintList(ImageView view, ColorStateList tint) {
        view.setImageTintList(tint);
    }

    /** Tints the compound drawables of a text view. */
    public static void setDrawableTint(TextView view, int color) {
        tintDrawables(view, ColorStateList.valueOf(color));
    }

    public static void tintDrawables(TextView view, ColorStateList colors) {
        TextViewCompat.setCompoundDrawableTintList(view, colors);
    }

    /** Sets the text colour. */
    public static void applyColor(TextView view, int color) {
        view.setTextColor(color);
    }

    /** Returns a tinted copy of the drawable, so other users of the same resource keep their colours. */
    public static Drawable styleDrawable(Drawable drawable, ColorStateList tint) {
        Drawable styled = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(styled, tint);
        return styled;
    }

    public static void setTopMargin(View view, int px) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = px;
        view.setLayoutParams(params);
    }
}
