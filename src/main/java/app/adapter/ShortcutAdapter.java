/*
 * Shows a fixed set of shortcut buttons in a horizontal row, chosen by tab through setTab, which
 * replaces the list and rebinds. Each ShortcutItem carries a layout mode, an action and resource
 * ids for its icon and title, where -1 marks a missing resource. bindItem fills in the label and
 * the tinted icon. A tap briefly fades the tint and passes the item to onItemClick, but items with
 * neither icon nor title ignore taps.
 */
package app.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import base.ClickableAdapter;
import base.SimpleRecyclerAdapter;
import config.AppConfig;
import app.home.ViewThemeHelper;
import app.util.ViewStyler;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ShortcutAdapter extends SimpleRecyclerAdapter implements ClickableAdapter<ShortcutAdapter.ShortcutItem> {

    /**
     * Rows currently shown; setTab refills this list in place.
     */
    private List<ShortcutItem> items;
    private List<ShortcutItem> secondaryItems;
    private List<ShortcutItem> tertiaryItems;

    public ShortcutAdapter() {
        this.items = new ArrayList<>();
        secondaryItems = new ArrayList<>();
        tertiaryItems = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows each item's mode, and in setTab's lists only the barcode shortcut
        // uses MODE_UI_TWO.
        if(items.get(position).mode== ShortcutItem.ShortcutMode.MODE_UI_TWO){
            return R.layout.item_shortcut_two;
        }
        return R.layout.item_shortcut_one;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case R.layout.item_shortcut_one:
            case R.layout.item_shortcut_two:
                bindItem((ShortcutViewHolder) holder, position);
                break;
        }
    }

    private void bindItem(ShortcutViewHolder holder, int position) {
        final ShortcutItem item = items.get(position);
        // A title id of -1 leaves the label text unchanged.
        if (item.getTitleRes() != -1) {
            holder.label.setText(holder.icon.getContext().getString(item.getTitleRes()));
        }
        if (item.getIconRes() != -1) {
            holder.icon.setImageDrawable(holder.icon.getContext().getResources().getDrawable(item.getIconRes()));
            ViewStyler.tintImage(holder.icon, holder.itemView.getContext().getResources().getColor(R.color.color_shortcut_icon_tint));
        }else {
            // With no icon, the row shows the barcodeicon drawable untinted, with both image
            // layouts made transparent.
            holder.icon.setImageDrawable(holder.icon.getContext().getResources().getDrawable(R.drawable.barcodeicon));
            ViewStyler.setBackgroundColor(holder.imageOneLayout, Color.TRANSPARENT);
            ViewStyler.setBackgroundColor(holder.imageTwoLayout, Color.TRANSPARENT);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In setTab's lists, both ids are -1 only for the barcode item when
                // AppConfig.barcodeEnabled is false, so that placeholder ignores taps.
                if (item.getTitleRes() == -1 && item.getIconRes() == -1) {
                    return;
                }
                // Briefly show a half-transparent tint as press feedback
                int tint = holder.itemView.getContext().getResources().getColor(R.color.color_shortcut_icon_tint);
                // Alpha 127 of 255 is about half opacity.
                int alphaTint = ColorUtils.setAlphaComponent( tint, 127);
                ViewStyler.tintImage(holder.icon, alphaTint);
                // The Handler uses the looper of the thread that handles the click and restores
                // the full tint after 150 ms; onItemClick runs at once without waiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewStyler.tintImage(holder.icon, holder.itemView.getContext().getResources().getColor(R.color.color_shortcut_icon_tint));
                    }
                }, 150);
                onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setTab(ShortcutItem.ShortcutTab tab) {
        // The list is cleared before it is filled, so calling setTab again does not duplicate
        // items.
        items.clear();
        switch (tab) {
            case ABOUT:
                items.add(new ShortcutItem(ShortcutItem.ShortcutMode.MODE_UI_ONE,ShortcutItem.ShortcutAction.TEACHER, R.drawable.ico_teacher, R.string.fragment_course_shortcut_button_teacher));
                items.add(new ShortcutItem(ShortcutItem.ShortcutMode.MODE_UI_ONE,ShortcutItem.ShortcutAction.CLASS, R.drawable.ico_class, R.string.fragment_course_shortcut_button_class));
                items.add(new ShortcutItem(ShortcutItem.ShortcutMode.MODE_UI_ONE,ShortcutItem.ShortcutAction.STORE, R.drawable.ico_shop, R.string.fragment_course_shortcut_button_store));
                break;
            case MY:
                items.add(new ShortcutItem(ShortcutItem.ShortcutMode.MODE_UI_ONE,ShortcutItem.ShortcutAction.RECORD, R.drawable.ico_reservation, R.string.fragment_course_shortcut_button_record));
                items.add(new ShortcutItem(ShortcutItem.ShortcutMode.MODE_UI_ONE,ShortcutItem.ShortcutAction.TICKET, R.drawable.ico_ticket, R.string.fragment_course_shortcut_button_ticket));
                // The barcode ids are chosen when setTab runs, so a later change to
                // AppConfig.barcodeEnabled needs another setTab call to show.
                items.add(new ShortcutItem(ShortcutItem.ShortcutMode.MODE_UI_TWO,ShortcutItem.ShortcutAction.BARCODE, AppConfig.barcodeEnabled ? R.drawable.ico_barcode : -1, AppConfig.barcodeEnabled ? R.string.fragment_course_shortcut_button_barcode : -1));
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Shortcut description whose icon and title are Android resource ids, or -1 when missing.
     */
    public static class ShortcutItem {

        private ShortcutMode mode;
        private ShortcutAction action;
        private int iconRes;
        private int titleRes;

        public ShortcutItem(ShortcutMode mode, ShortcutAction action) {
            this.mode = mode;
            this.action = action;
        }

        public ShortcutItem(ShortcutMode mode, ShortcutAction action, int iconRes, int titleRes) {
            this(mode, action);
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public ShortcutAction getAction() {
            return action;
        }


        /**
         * MODE_UI_TWO selects the item_shortcut_two layout; MODE_UI_ONE selects item_shortcut_one.
         */
        public enum ShortcutMode {
            MODE_UI_ONE, MODE_UI_TWO
        }
        public enum ShortcutAction {
            TEACHER, CLASS, STORE, RECORD, TICKET, BARCODE
        }
        /**
         * MY gives record, ticket and barcode; ABOUT gives teacher, class and store.
         */
        public enum ShortcutTab {
            MY, ABOUT
        }
    }

    public class ShortcutViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        private FrameLayout imageOneLayout;
        private FrameLayout imageTwoLayout;
        public TextView label;

        public ShortcutViewHolder(View itemView) {
            super(itemView);
            imageOneLayout = (FrameLayout) itemView.findViewById(R.id.item_layout_shortcut_img_one);
            // The theme background is applied once, when the holder is created, and only to the
            // first image layout.
            ViewThemeHelper.applyBackground(imageOneLayout);
            imageTwoLayout = (FrameLayout) itemView.findViewById(R.id.item_layout_shortcut_img_two);
            icon = (ImageView) itemView.findViewById(R.id.item_shortcut_img);
            label = (TextView) itemView.findViewById(R.id.item_shortcut_content);
        }

    }

}
