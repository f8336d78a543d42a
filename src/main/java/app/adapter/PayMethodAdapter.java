/*
 * Lists payment methods as checkboxes in a flexible layout and tracks which are checked, allowing
 * at most maxSelect at a time. Each accepted click updates the selected list and then passes the
 * method to onItemClick. A click that would exceed the limit is undone with no callback. Lowering
 * the limit below the current count clears the whole selection and reports it through
 * OnSelectionChangedListener.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.data.response.course.ChoosePayMethodResponse;

import java.util.ArrayList;
import java.util.List;

import base.ClickableAdapter;
import config.AppConfig;
import flex.FlexibleAdapter;
import flex.LayoutDirection;
import app.util.ButtonStyles;

public abstract class PayMethodAdapter extends FlexibleAdapter implements ClickableAdapter<ChoosePayMethodResponse.PayMethod> {

    /**
     * By default only one method can be selected.
     */
    private int maxSelect = 1;

    private List<ChoosePayMethodResponse.PayMethod> items = new ArrayList<>();
    /**
     * Checked methods in click order; membership uses PayMethod.equals, so rebound checkboxes
     * reflect it.
     */
    private ArrayList<ChoosePayMethodResponse.PayMethod> selected = new ArrayList<>();
    private OnSelectionChangedListener listener;

    public PayMethodAdapter(List<ChoosePayMethodResponse.PayMethod> items, OnSelectionChangedListener listener) {
        super(LayoutDirection.FLEX_LAYOUT);
        this.items = items;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    protected void onBindItem(final FlexibleAdapter.ViewHolder holder, final int position) {
        final ChoosePayMethodResponse.PayMethod item = this.items.get(position);

        holder.checkBox.setClickable(true);
        holder.checkBox.setText(item.getName());
        holder.checkBox.setChecked(selected.contains(item));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state.
                if (holder.checkBox.isChecked()) {
                    // Undo the check when the selection limit is already reached
                    if (selected.size() >= maxSelect) {
                        // With maxSelect 1 and one method selected, checking a second is reverted,
                        // so the first must be unchecked before another is chosen.
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        return;
                    }
                    selected.add(item);
                } else {
                    selected.remove(item);
                }
                onItemClick(item);
            }
        });
    }

    public void setItems(List<ChoosePayMethodResponse.PayMethod> items) {
        this.items = items;
        // A null list becomes an empty one, so getItemCount returns 0.
        if (items == null) this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
        // Only shrinking below the selected count clears: 3 selected with a new limit of 2 clears
        // all three rather than one, and the listener must be set by then.
        if (maxSelect < selected.size()) {
            selected.clear();
            listener.onSelectionChanged();
            notifyDataSetChanged();
        }
    }
    @Override
    public ColorStateList createTextColors(Context context) {
        // Checkbox text color states, built by ButtonStyles from resource colors.
        return ButtonStyles.createStates(
                context.getResources().getColor(R.color.color_textView_disable),
                context.getResources().getColor(R.color.color_textView_sub_content),
                context.getResources().getColor(R.color.color_textView_content),
                context.getResources().getColor(R.color.color_textView_sub_content),
                context.getResources().getColor(R.color.color_textView_sub_content)
        );
    }

    @Override
    public StateListDrawable createBackground(Context context) {
        // Checkable background states; the last color is the theme color from AppConfig.
        return ButtonStyles.createCheckableBackground(
                2,
                context.getResources().getColor(R.color.color_view_line),
                context.getResources().getColor(R.color.color_enable_background),
                context.getResources().getColor(R.color.color_disable_background),
                context.getResources().getColor(R.color.color_enable_background),
                Color.parseColor(AppConfig.themeColor)
        );
    }
    public interface OnSelectionChangedListener {
        public void onSelectionChanged();
    }
}
