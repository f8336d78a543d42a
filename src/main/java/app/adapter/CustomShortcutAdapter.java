/*
 * Shows custom shortcuts in a horizontal row, each with a title, an icon on a colored background
 * and a tap handler that passes the shortcut to onItemClick unless its type is non. The view type
 * depends only on the list size, so all rows share it: fewer than three items use the one layout,
 * sized so the items split the parent width, and three or more use the two layout at its XML size.
 * onCreateViewHolder records the parent width, and bindItem reuses it to resize recycled
 * one-layout holders after setItems changes the count.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import base.ClickableAdapter;
import base.SimpleRecyclerAdapter;
import app.util.ButtonStyles;
import app.util.IconMapper;
import app.util.ViewStyler;

public abstract class CustomShortcutAdapter extends SimpleRecyclerAdapter implements ClickableAdapter<CustomShortcutAdapter.CustomShortcut> {

    /**
     * Must not be null, since getItemCount and getItemViewType read its size directly; the adapter
     * keeps the caller's list, not a copy.
     */
    private List<CustomShortcut> items;

    /**
     * Parent width in pixels, recorded when a one-layout holder is created; bindItem divides it by
     * the current item count.
     */
    private int oneRowParentWidth;

    public CustomShortcutAdapter(List<CustomShortcut> items) {
        this.items = items;
    }

    public void setItems(List<CustomShortcut> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list defers to the base view type; nothing is bound then, because getItemCount
        // is 0.
        if (items.isEmpty()) {
            return super.getItemViewType(position);
        } else if (items.size() < 3) {
            return R.layout.item_custom_shortcut_one;
        } else {
            return R.layout.item_custom_shortcut_two;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.item_custom_shortcut_one) {
            // The one layout gets a stroked background and a share of the width; the two layout
            // keeps its XML size.
            ViewStyler.setBackground(view, ButtonStyles.strokeDrawable( 20, 2, parent.getContext().getResources().getColor(R.color.color_enable_background),
                    parent.getContext().getResources().getColor(R.color.color_enable_background)));
            // Fall back to the screen width when the parent is not measured yet
            int parentWidth = parent.getMeasuredWidth();
            if (parentWidth == 0) {
                WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displaymetrics);
                parentWidth = displaymetrics.widthPixels;
            }
            oneRowParentWidth = parentWidth;
            // Items split the width evenly and take 90% of their share: 1080 px over 2 items is
            // 540, giving 486 px. The size is non-zero here because this view type needs a
            // non-empty list.
            int width = parentWidth / items.size();
            ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            params.setMargins(16, 8, 16, 8);
            view.setLayoutParams(params);
        }
        return new CustomShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case R.layout.item_custom_shortcut_one:
            case R.layout.item_custom_shortcut_two:
                bindItem((CustomShortcutViewHolder) holder, position);
                break;
        }
    }

    private void bindItem(CustomShortcutViewHolder holder, int position) {
        final CustomShortcut item = items.get(position);
        if (holder.getItemViewType() == R.layout.item_custom_shortcut_one) {
            // The width is recomputed on every bind, because the count may have changed since the
            // holder was created.
            holder.itemView.getLayoutParams().width = (int) ((oneRowParentWidth / items.size()) * 0.9);
        }
        holder.name.setText(item.getTitle());
        IconMapper.IconType type;
        // valueOf throws on a null or unknown name, and either case falls back to img_default.
        try{
            type = IconMapper.IconType.valueOf(item.getIconName());
        }catch (Exception ex){
            type = IconMapper.IconType.img_default;
        }
        // The social icons and the default icon keep their own colors; every other icon gets the
        // resource tint.
        switch (type) {
            case ico_line_home:
            case ico_fb_home:
            case ico_ig_home:
            case ico_yt_home:
            case img_default:
                holder.image.clearColorFilter();
                break;
            default:
                holder.image.setColorFilter(holder.itemView.getContext().getResources().getColor(R.color.color_custom_shortcut_icon_tint2));
                break;
        }
        //如果是自定義的取得自定義的網址圖片icon
        Uri image = !TextUtils.isEmpty(item.getIconName())?
                new Uri.Builder().scheme("res").path(String.valueOf(
                        IconMapper.getIconResId(IconMapper.parseIconType(item.getIconName())))).build():Uri.parse(item.getUrl());
          // With an icon name, the image is the mapped drawable resource id wrapped in a res Uri;
          // without one it loads the url, which must then be non-null for Uri.parse.
          holder.image.setImageURI(image);
        // modify bg color
        ViewStyler.setBackgroundColor(holder.imageContainer, Color.parseColor(item.color));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shortcuts of type non are shown but ignore taps.
                if(item.getType()!= CustomShortcut.ShortcutType.non) {
                    onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shortcut data filled through setters; only the owner type is set by the constructor, and
     * color starts as AppConfig.themeColor.
     */
    public static class CustomShortcut {

        /**
         * Returned by getType; non disables taps.
         */
        private ShortcutType owner;
        private String title;
        private String subtitle;
        private String iconName;
        private String url;
        /**
         * Must be a string that Color.parseColor accepts, because bindItem parses it on every
         * bind.
         */
        private String color = config.AppConfig.themeColor;
        private String value;
        private int order;

        public CustomShortcut(ShortcutType owner) {
            this.owner = owner;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getIconName() {
            return iconName;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public ShortcutType getType() {
            return owner;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public enum ShortcutType {
            web, email, phone, fb, yt, ig, line, non
        }

    }

    /**
     * Looks up the icon container, icon and name views once for each inflated row.
     */
    public class CustomShortcutViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout imageContainer;
        public SimpleDraweeView image;
        public TextView name;

        public CustomShortcutViewHolder(View itemView) {
            super(itemView);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.layout_custom_shortcut_img);
            image = (SimpleDraweeView) itemView.findViewById(R.id.item_custom_shortcut_img);
            name = (TextView) itemView.findViewById(R.id.item_custom_shortcut_name);
        }

    }

}
