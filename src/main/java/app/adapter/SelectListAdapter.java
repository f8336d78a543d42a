/*
 * Lists SelectItem labels and tracks which are chosen, in single-choice or multi-choice mode. Rows
 * are built from item_text_list by onCreateViewHolder and filled by bindItem, which marks a row
 * selected when its item is in selectedItems. A tap updates selectedItems according to the mode,
 * redraws all rows and then passes the item to onItemClick, so by the time onItemClick runs the
 * selection already reflects the tap.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ButtonStyles;
import androidx.core.graphics.ColorUtils;
import config.AppConfig;

public abstract class SelectListAdapter<O extends SelectListAdapter.SelectItem> extends adapter.BaseListAdapter implements base.ClickableAdapter<SelectListAdapter.SelectItem> {
    /**
     * CHECK is only the field's initial value; both constructors replace it with the mode passed
     * in.
     */
    private SelectionMode mode = SelectionMode.CHECK;
    private List<O> items = new ArrayList<>();
    /**
     * Membership uses contains and remove, so it depends on equals; SelectItem does not override
     * it, so plain items match by identity unless O defines equals.
     */
    private List<O> selectedItems = new ArrayList();

    public enum SelectionMode {
        SINGLE, CHECK
    }

    public static class SelectItem {
        private String key;
        private String label;

        public SelectItem(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private ImageView selectedIcon;

        public SelectViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.textview_name);
            // These state lists are what respond when bindItem calls setSelected on the row, since
            // a selected parent passes the selected state to its children.
            nameText.setTextColor(ButtonStyles.createStates(
                    itemView.getContext().getResources().getColor(R.color.color_textView_disable),
                    ColorUtils.setAlphaComponent(nameText.getTextColors().getDefaultColor(), 80),
                    Color.parseColor(AppConfig.THEME_COLOR),
                    0,
                    itemView.getContext().getResources().getColor(R.color.color_textView_content)
            ));

            selectedIcon = itemView.findViewById(R.id.img_selected);
            selectedIcon.setImageTintList(ButtonStyles.createStates(
                    0,
                    itemView.getContext().getResources().getColor(R.color.color_layout_background),
                    Color.parseColor(AppConfig.THEME_COLOR),
                    0,
                    itemView.getContext().getResources().getColor(R.color.color_layout_background)
            ));
            selectedIcon.setBackgroundTintList(ButtonStyles.createStates(
                    0,
                    itemView.getContext().getResources().getColor(R.color.color_enable_background),
                    ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.THEME_COLOR), 50),
                    0,
                    itemView.getContext().getResources().getColor(R.color.color_layout_background)
            ));
            // The icon background must be a GradientDrawable, or a drawable whose current state is
            // one, for this cast to work.
            GradientDrawable drawable = (GradientDrawable) selectedIcon.getBackground().getCurrent();
            drawable.setColor(ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.THEME_COLOR),50));
        }
    }

    public SelectListAdapter(SelectionMode mode) {
        this.mode = mode;
    }

    /**
     * Stores the caller's list by reference; the one-argument constructor leaves an empty list, so
     * nothing shows until a subclass supplies items.
     */
    public SelectListAdapter(SelectionMode mode, List<O> items) {
        this(mode);
        this.items = items;
    }

    private void bindItem(final SelectViewHolder holder, final int position) {
        final O item = this.items.get(position);
        holder.nameText.setText(item.getLabel());
        // Resetting the selected state on every bind matters because holders are recycled and
        // would otherwise keep a previous row's state.
        holder.itemView.setSelected(selectedItems.contains(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case SINGLE:
                        // Tapping the already selected item returns early: no refresh, no
                        // onItemClick, and the selection can never become empty in SINGLE mode.
                        if (selectedItems.contains(item)) {
                            return;
                        }

                        selectedItems.clear();
                        selectedItems.add(item);
                        break;
                    default:
                        // CHECK toggles membership: with [A] selected, tapping B gives [A, B] and
                        // tapping A then gives [B]; in SINGLE mode tapping B with [A] selected
                        // gives [B].
                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item);
                        } else {
                            selectedItems.add(item);
                        }
                }

                // A full refresh is needed because in SINGLE mode the previously selected row
                // elsewhere in the list must lose its selected state too.
                notifyDataSetChanged();
                SelectListAdapter.this.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A single row type, so onBindViewHolder always passes the check and every holder is a
     * SelectViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_text_list;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int layoutId = this.getItemViewType(position);

        if (layoutId == R.layout.item_text_list) {
            bindItem((SelectViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        return new SelectViewHolder(v);
    }
}
