/*
 * A RecyclerView adapter that shows each item as a CheckBox used as a styled text button. When it
 * is attached it installs a layout manager that fits the chosen direction. It builds each CheckBox
 * with the colour and background state lists that the subclass supplies. Binding is left to
 * onBindItem. The buttons are created not clickable, so any tap handling and checked state come
 * from the subclass.
 */
package flex;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

/**
 * Items shown as checkable text buttons (tags, pay methods), laid out as the LayoutDirection says.
 * The buttons take their colours and background from the subclass; they are not clickable unless
 * onBindItem makes them so.
 */
public abstract class FlexibleAdapter extends RecyclerView.Adapter<FlexibleAdapter.ViewHolder> {
    private final LayoutDirection direction;

    public FlexibleAdapter(LayoutDirection direction) {
        this.direction = direction;
    }

    protected abstract void onBindItem(ViewHolder holder, int position);

    public abstract ColorStateList createTextColors(Context context);

    public abstract StateListDrawable createBackground(Context context);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // HORIZONTAL_SCROLL puts items in one scrolling row; every other direction wraps them into
        // rows.
        if (direction == LayoutDirection.HORIZONTAL_SCROLL) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        } else {
            recyclerView.setLayoutManager(new FlexboxLayoutManager(recyclerView.getContext(), FlexDirection.ROW, FlexWrap.WRAP));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // One dp rounded to whole pixels; at density 2.75 it is 3, so the 12 dp side padding
        // becomes 36 px.
        int dp = Math.round(context.getResources().getDisplayMetrics().density);
        CheckBox checkBox = new CheckBox(context);
        // With no check mark drawn, the checked state shows only through the state-list text
        // colours and background.
        checkBox.setButtonDrawable(null);
        checkBox.setGravity(Gravity.CENTER);
        // Creating it not clickable leaves taps and checked changes to whatever onBindItem sets
        // up.
        checkBox.setClickable(false);
        checkBox.setTextColor(createTextColors(context));
        checkBox.setBackground(createBackground(context));
        checkBox.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
        FlexboxLayoutManager.LayoutParams params = new FlexboxLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In FLEX_LAYOUT the buttons of a row share its free width.
        params.setFlexGrow(direction == LayoutDirection.FLEX_LAYOUT ? 1f : 0f);
        // A 4 dp margin on each side puts 8 dp between neighbouring buttons.
        params.setMargins(4 * dp, 4 * dp, 4 * dp, 4 * dp);
        checkBox.setLayoutParams(params);
        return new ViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All binding is left to the subclass.
        onBindItem(holder, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CompoundButton checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast holds for the views this adapter creates, which are always CheckBoxes.
            checkBox = (CompoundButton) itemView;
        }
    }
}
