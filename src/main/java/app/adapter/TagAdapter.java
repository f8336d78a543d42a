/*
 * Shows a list of texts as tags through FlexibleAdapter, laid out in the given direction; binding
 * only sets each tag's checkbox text. FlexibleAdapter's createTextColors and createBackground
 * hooks pass through to getItemTextColor and getItemBackground, which subclasses override to
 * recolour. By default both are built from AppConfig.themeColor.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ButtonStyles;
import config.AppConfig;
import flex.FlexibleAdapter;
import flex.LayoutDirection;

/**
 * Texts shown as small tags that are not tapped. Subclasses may give the tags other colours.
 */
public class TagAdapter extends FlexibleAdapter {
    private List<String> items;

    public TagAdapter(List<String> items, LayoutDirection direction) {
        super(direction);
        // A null list becomes an empty one, so getItemCount and binding never meet null. The given
        // list itself is kept, not copied.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    protected void onBindItem(ViewHolder holder, int position) {
        holder.checkBox.setText(items.get(position));
    }

    public StateListDrawable getItemBackground(Context context) {
        // Passes 50, 2, the theme colour and the disabled background colour to
        // ButtonStyles.strokeDrawable. Color.parseColor throws IllegalArgumentException if
        // AppConfig.themeColor is not a colour string it accepts, and getItemTextColor has the
        // same need.
        return ButtonStyles.strokeDrawable(50, 2, Color.parseColor(AppConfig.themeColor),
                context.getResources().getColor(R.color.color_disable_background));
    }

    public ColorStateList getItemTextColor(Context context) {
        return ColorStateList.valueOf(Color.parseColor(AppConfig.themeColor));
    }

    @Override
    public ColorStateList createTextColors(Context context) {
        return getItemTextColor(context);
    }

    @Override
    public StateListDrawable createBackground(Context context) {
        return getItemBackground(context);
    }
}
