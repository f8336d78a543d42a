/*
 * Shows at most one ad in a horizontal RecyclerView as an image with a border overlay and a text
 * button, both of which pass the ad to onItemClick unless its type is non. setStyle stores the
 * corner style, the edge position and the colors in adapter fields. bindAdItem reads the corner
 * radius, position and border color on every bind. AdViewHolder reads the text and background
 * colors only once, when it is created, so colors given to setStyle reach only holders created
 * afterwards. The screen width taken in the constructor sets the card's size.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;

import base.ClickableAdapter;
import base.SimpleRecyclerAdapter;
import config.AppConfig;
import app.util.ButtonStyles;
import app.util.ViewStyler;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

public abstract class AdAdapter extends SimpleRecyclerAdapter implements ClickableAdapter<AdAdapter.AdItem> {

    /**
     * The single ad shown; null makes the list empty, as getItemCount returns 0 then.
     */
    private AdItem ad;

    int screenWidth = 0;
    int screenHeight = 0;
    int style = 0;
    /**
     * Edge position from setStyle: 1 insets both sides, 2 only the right, 3 only the left, and any
     * other value none; it also picks which corners are rounded.
     */
    int position = 0;
    /**
     * Pixel radius derived in setStyle: 30 for style 1, 70 for style 2, 0 otherwise.
     */
    int cornerRadius = 0;
    /**
     * Any non-empty border color gives an 8 px stroke in bindAdItem, so this default also draws a
     * stroke; an empty or null value gives none.
     */
    String borderColor = "#00000000";
    /**
     * Empty means AdViewHolder falls back to the resource color for the button background.
     */
    String backgroundColor = "";
    String textColor = "";

    public AdAdapter(Context context)
    {
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity currentActivity = (Activity) context;
        WindowManager windowManager = currentActivity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Raw pixel sizes of the default display; the layout below uses only the width.
        screenWidth = displayMetrics.widthPixels ;
        screenHeight = displayMetrics.heightPixels ;
    }

    public void setAd(AdItem ad) {
        this.ad = ad;
        // Rebinds so that the new image and text appear.
        notifyDataSetChanged();
    }

    /**
     * Does not rebind by itself: the radius, position and border apply at the next bind, and the
     * text and background colors only to holders created afterwards.
     */
    public void setStyle(int style,String borderColor,int position,String backgroundColor,String textColor)
    {
        this.style = style;
        this.borderColor = borderColor;
        this.position = position;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        int radius = 0;
        // A style other than 1 or 2 keeps radius 0, so the corners stay square.
        switch (style)
        {
            case 1:  // 圓角
                radius = 30;
                break;
            case 2:
                radius = 70;
                break;
        }

        cornerRadius = radius; // 預設無圓角
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type, which is the layout id itself, so onCreateViewHolder can inflate it
        // directly.
        return R.layout.item_ads;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Replaces any layout manager the RecyclerView had with a horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        AdViewHolder viewHolder = new AdViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case R.layout.item_ads:
                bindAdItem((AdViewHolder) holder, position);
                break;
        }
    }

    private void bindAdItem(AdViewHolder holder, int position) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ads of type non are shown but ignore taps on the image and button.
                if(ad.getType()!= AdItem.ContactType.non) {
                    onItemClick(ad);
                }
            }
        };

        // Card height is a third of the screen width minus 50 px, with integer division: a width
        // of 1080 gives 1030 / 3 = 343.
        int viewheight = (screenWidth - 50)/3; // 圖片高度

        // Scale factor is horizontal dpi over the 160 dpi baseline; at 320 xdpi density is 2.0, so
        // the margin becomes 32 px.
        float density = holder.itemView.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        int margin = Math.round(16 * density); // 間格

        // Position 1 narrows the card by both margins, e.g. 1080 - 64 = 1016 px with 32 px
        // margins.
        if(this.position == 1) // 內距
        {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth-(margin*2), viewheight);
            layoutParams.setMargins(margin,0, margin, 0);
            holder.layout.setLayoutParams(layoutParams);
        }
        else if(this.position == 2)
        {
            // Position 2 keeps a margin on the right only, and its right-hand corners are the
            // rounded ones below.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth-(margin*1), viewheight);
            layoutParams.setMargins(0, 0, margin, 0);
            holder.layout.setLayoutParams(layoutParams);
        }
        else if(this.position == 3)
        {
            // Position 3 mirrors position 2, with a left margin and rounded left-hand corners.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth-(margin*1), viewheight);
            layoutParams.setMargins(margin, 0,0, 0);
            holder.layout.setLayoutParams(layoutParams);
        }
        else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, viewheight);
            layoutParams.setMargins(0, 0, 0, 0);
            holder.layout.setLayoutParams(layoutParams);
        }

        // Image corners follow the position: 1 and any other value round all four, 2 the right
        // pair, 3 the left pair.
        RoundingParams params = new RoundingParams();
        if(this.position == 1)
        {
            params.setCornersRadius( cornerRadius);
        }
        else if(this.position == 2)
        {
            params.setCornersRadii(0,cornerRadius, cornerRadius, 0); // (左上, 右上, 右下, 左下);
        }
        else if (this.position == 3)
        {
            params.setCornersRadii( cornerRadius,0, 0, cornerRadius); // (左上, 右上, 右下, 左下);
        }
        else {
            params.setCornersRadii(cornerRadius,cornerRadius, cornerRadius, cornerRadius); // 預設全圓角
        }

        // A new hierarchy is built on each bind, so the rounding reflects the style current at
        // bind time.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
                holder.itemView.getContext().getResources()).build();
        hierarchy.setRoundingParams(params);
        holder.image.setHierarchy(hierarchy);

        holder.image.setImageURI(ad.getImageUrl());
        holder.image.setOnClickListener(listener);

        // GradientDrawable radii come as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so the border overlay matches the image rounding for each position.
        GradientDrawable shape = new GradientDrawable();
        if(this.position == 1)
        {
            // 按鈕圓角
            shape.setCornerRadii(new float[] { cornerRadius,cornerRadius,cornerRadius,cornerRadius, cornerRadius, cornerRadius
                    ,cornerRadius, cornerRadius });
        }
        else if(this.position == 2)
        {
            // 按鈕圓角
            shape.setCornerRadii(new float[] {0,0,cornerRadius,cornerRadius, cornerRadius, cornerRadius
                    ,0,0 });
        }
        else if (this.position == 3)
        {
            // 按鈕圓角
            shape.setCornerRadii(new float[] {cornerRadius,cornerRadius,0,0, 0, 0
                    ,cornerRadius, cornerRadius });
        }
        else {
            // 按鈕圓角
            shape.setCornerRadii(new float[] { cornerRadius,cornerRadius,cornerRadius,cornerRadius, cornerRadius, cornerRadius
                    ,cornerRadius, cornerRadius });
        }

        int intColor = 0;
        int intWeight = 0;
        // TextUtils.isEmpty also treats null as empty; a non-empty value that Color.parseColor
        // cannot read throws IllegalArgumentException.
        if(TextUtils.isEmpty(borderColor))
        {
            intColor = Color.parseColor("#00FFFFFF"); // 預設透明
        }
        else
        {
            intColor = Color.parseColor(borderColor);
            intWeight  = 8;
        }
        // A width of 0 with a transparent color leaves no visible border.
        shape.setStroke(intWeight, intColor); //邊框變色

        ViewStyler.setBackground(holder.strokeView,shape);


        holder.button.setText(ad.getText());
        holder.button.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // One row when an ad is set, none otherwise.
        return ad != null ? 1 : 0;
    }

    /**
     * Ad data: the contact type, the image URL, the button text and a link.
     */
    public static class AdItem {

        private ContactType type;
        private String imageUrl;
        private String text;
        private String link;

        public AdItem(ContactType type) {
            this.type = type;
        }

        public AdItem(ContactType type, String text, String imageUrl, String link) {
            this(type);
            this.text = text;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public String getLink() {
            return link;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getText() {
            return text;
        }

        public ContactType getType() {
            return type;
        }

        /**
         * non marks an ad whose image and button do not react to taps.
         */
        public enum ContactType {
            web, email, phone, fb, yt, ig, line, non
        }

    }

    /**
     * An inner class, so its constructor can read the adapter's color fields as they are when the
     * holder is made.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image; // 圖片
        private Button button;  // 文字
        private ConstraintLayout layout; // 主體
        private ImageView strokeView; // 邊框

        public AdViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ad_main);
            image = itemView.findViewById(R.id.item_img_contact);
            strokeView = itemView.findViewById(R.id.imgStroke);
            button = itemView.findViewById(R.id.item_btn_contact);
            // Button width is 5.3 tenths of AppConfig.screenWidth, e.g. 1080 gives 108 * 5.3 = 572
            // px after truncation.
            button.setWidth((int)(AppConfig.screenWidth/10*5.3));  // 寬度

            // A null or empty text color falls back to the resource color; any other value must be
            // parseable by Color.parseColor.
            if(textColor == null || textColor.equals(""))
            {
                button.setTextColor(itemView.getContext().getResources().getColor(R.color.color_dialog_background)); // 文字顏色
            }
            else
            {
                button.setTextColor(Color.parseColor(textColor)); // 文字顏色
            }

            // The background uses the same fallback rule, passing 100 and one color twice to
            // ButtonStyles.rounded.
            if(backgroundColor == null || backgroundColor.equals(""))
            {
                Drawable background = ButtonStyles.rounded(  100, itemView.getContext().getResources().getColor(R.color.color_contact_item_background),
                        itemView.getContext().getResources().getColor(R.color.color_contact_item_background));
                ViewStyler.setBackground(button,background);
            }
            else
            {
                Drawable background = ButtonStyles.rounded( 100,Color.parseColor(backgroundColor), Color.parseColor(backgroundColor));
                ViewStyler.setBackground(button,background);
            }
        }

    }

}
