/*
 * Displays a list of course orders (course name, teacher, order time) in a RecyclerView in one of
 * four looks chosen by recordType: 0 lays square cells along a horizontal line view, 1 and 2 are
 * horizontal cards, and 3 is a vertical card list. setStyle fixes recordType and the shape and
 * colour values. onAttachedToRecyclerView then picks the scroll direction and measures the screen,
 * and onCreateViewHolder turns that width into the shared item and cell sizes that bindItem draws
 * with GradientDrawables. setRecords can append an entry with no order id, which bindItem renders
 * as an empty-state or "more" cell depending on its position. Taps dim the cell briefly through
 * flashItem before the record goes to onItemClick, and the first cell of style 0 gets a looping
 * blink on its back pin.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseListAdapter;
import base.ClickableAdapter;
import androidx.core.graphics.ColorUtils;
import config.AppConfig;
import androidx.core.content.ContextCompat;
import font.FontLoader;
import app.home.HomeFragment;
import app.util.ButtonStyles;
import app.util.TimeUtils;
import app.util.ViewStyler;

/**
 * Tap handling ends in onItemClick, which receives the tapped RecordItem. setStyle and setIconRes
 * must be called before the adapter is set on a RecyclerView, because attaching, holder creation
 * and view lookups all read recordType and iconRes at the moment they happen.
 */
public abstract class CourseRecordAdapter extends BaseListAdapter implements ClickableAdapter<CourseRecordAdapter.RecordItem> {

    /**
     * Never null after construction, because setRecords replaces null with an empty list. It is
     * the caller's own list object, so an entry appended by setRecords shows up in the caller's
     * list as well.
     */
    private List<RecordItem> records;
    /**
     * One helper for the whole adapter with a single running flag, so at most one pin view blinks
     * at a time.
     */
    private BlinkHelper blinkHelper = new BlinkHelper();
    /**
     * Left margin of the RecyclerView itself, read on attach and subtracted from the screen width
     * for full-width cells, e.g. 1080 − 48 = 1032 px for a style-2 placeholder.
     */
    int itemMargin = 0;
    /**
     * Display width in pixels, set in onAttachedToRecyclerView; every size below is derived from
     * it, so it is 0 until the adapter is attached.
     */
    int screenWidth = 0;
    /**
     * screenWidth / 2.5, truncated, e.g. 432 on a 1080 px screen; used as both the width and
     * height of a style-0 cell.
     */
    int peekWidth = 0;
    /**
     * Shared by every holder and rewritten in each onCreateViewHolder; with the same recordType
     * and screenWidth each recalculation gives the same value.
     */
    int itemWidth = 0;
    int itemHeight = 0;
    /**
     * Selects layout, holder lookups, sizing, bind styling and scroll direction. Values 1, 2 and 3
     * have their own branches; 0 or any unlisted value uses the style-0 layout and holder, but
     * onAttachedToRecyclerView gives only 0, 1 and 2 a horizontal list. Set only through setStyle.
     */
    int recordType = 0;

    /**
     * Size of the inner card drawables. Starts at 60 and is overwritten only for styles 1 and 2,
     * so style 3 draws its card layers at 60 × 60.
     */
    int cellWidth = 60;
    int cellHeight = 60;
    /**
     * Corner radius of the outer item background and of the shadow outline shape in styles 1 and
     * 2.
     */
    float cornerRadius;
    /**
     * Fill of the outer item background and, in style 2, of the time line view.
     */
    int backgroundColor;
    int strokeColor;
    int strokeWidth;
    float cardCornerRadius;
    /**
     * Inner card fill for styles 1 and 2; flashItem dims it to alpha 76 and later rebuilds the
     * card from this field.
     */
    int cardColor;
    int cardStrokeColor;
    int cardStrokeWidth;
    /**
     * 1 gives the shadow frame an elevation of 8 px, 2 gives 15 px, and any other value leaves its
     * elevation untouched.
     */
    int shadowLevel;
    /**
     * Style 2 only: tints the icon, and its flash dimming, with the accent colour instead of the
     * layout background colour.
     */
    boolean highlighted = false;

    /**
     * Goes through setRecords, so right after construction a null or empty list still yields one
     * placeholder item and getItemCount is at least 1.
     */
    public CourseRecordAdapter(List<RecordItem> records) {
        setRecords(records);
    }

    /**
     * Returns the layout resource id itself as the view type, the same for every position;
     * onCreateViewHolder inflates it directly and onBindViewHolder switches on it.
     */
    @Override
    public int getItemViewType(int position) {

        switch (recordType) {
            case 1:
                return R.layout.item_course_recent_record1;
            case 2:
                return R.layout.item_course_recent_record2;
            case 3:
                return R.layout.item_course_recent_record3;

            case 0:
            default: return R.layout.item_course_recent_record;
        }

    }

    /**
     * Counts the placeholder entry that setRecords may have appended.
     */
    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Computes the shared size fields from screenWidth, so onAttachedToRecyclerView must already
     * have run. On a 1080 px screen: style 1 gives 635 × 317 with 126 px cells (317 × 0.4 = 126.8,
     * truncated), style 2 gives 327 × 523 with 98 px cells, style 0 gives 432 × 432, and style 3
     * only sets the width to 648.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false so the root keeps the layout params from its parent, which the
        // size code below edits in place.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        switch (recordType) {
            case 1:
                itemWidth = (int) (screenWidth / 1.7);
                itemHeight = (int) ((itemWidth ) * 0.5);
                cellWidth = cellHeight = (int)(itemHeight * 0.4);
                break;

            case 2:
                // itemWidth is copied into the cell fields first only as a starting value; two
                // lines down they are scaled to 30%, e.g. 327 × 0.3 = 98.
                cellWidth = cellHeight = itemWidth = (int) (screenWidth / 3.3);
                itemHeight = (int) (itemWidth * 1.6);
                cellWidth = cellHeight = (int)(cellWidth * 0.3);
                break;

            case 0:
            default:
                itemWidth = peekWidth;
                itemHeight = peekWidth;
                break;
            
            // Case order does not matter because every branch ends in break; style 3 leaves
            // itemHeight at whatever value it already held.
            case 3:
                itemWidth = (int) (screenWidth * 0.6);
                break;
        }
        
        Log.d("log","view w : "+itemWidth+" x h : "+itemHeight);
        // Style 3 keeps the root size declared in its layout file.
        if (recordType!=3){
            view.getLayoutParams().width = itemWidth;
            view.getLayoutParams().height = itemHeight;
        }
        return new RecordViewHolder(view);
    }

    /**
     * All four layouts share bindItem, which branches on recordType itself rather than on the view
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        switch (getItemViewType(position)) {

            case R.layout.item_course_recent_record:
            case R.layout.item_course_recent_record1:
            case R.layout.item_course_recent_record2:
            case R.layout.item_course_recent_record3:
                bindItem((RecordViewHolder) viewHolder, position);
                break;

            default:
                break;
        }
    }

    /**
     * RecyclerView calls this when the adapter is set, before any holder is created, which is why
     * the screen measurements live here. The RecyclerView's context must be an Activity and its
     * layout params must be MarginLayoutParams, or the casts throw ClassCastException.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        switch (recordType) {
            case 1:
            case 2:
            case 0:
                // Styles 0, 1 and 2 scroll sideways; style 3 and any unlisted value get a vertical
                // list.
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
                break;
            default:
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
                break;
        }

        itemMargin = ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).leftMargin;
        WindowManager windowManager = (WindowManager)((Activity) recyclerView.getContext()).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Width comes from the default display's metrics rather than the RecyclerView's measured
        // width, so cell sizes do not account for any parent padding.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // e.g. (int)(1080 / 2.5) = 432 px.
        peekWidth = (int) (screenWidth / 2.5);

    }

    /**
     * Starts the pin blink for the first cell of style 0 as it enters the window. This runs after
     * binding, so startBlink's setAlpha(1) overrides the alpha of 0 that bindItem gave
     * pinBackView.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        super.onViewAttachedToWindow(holder);

        if (holder.getLayoutPosition() == 0 && recordType == 0) {
            blinkHelper.startBlink(((RecordViewHolder) holder).pinBackView);
        }
    }

    /**
     * Stops that blink when the first cell leaves the window; BlinkHelper's running flag makes
     * repeated stop or start calls do nothing.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

        super.onViewDetachedFromWindow(holder);

        if (holder.getLayoutPosition() == 0 && recordType == 0) {
            blinkHelper.stopBlink(((RecordViewHolder) holder).pinBackView);
        }
    }

    /**
     * Placeholder rule: 0 items become 1 placeholder, 3 items stay 3, 5 items become 6 with the
     * placeholder last. A null argument never reaches records.size(), because the empty
     * replacement list makes isEmpty() true first. The entry is added to the list object that was
     * passed in, so that list must accept add.
     */
    public void setRecords(List<RecordItem> records) {

        this.records = records;

        if (this.records == null) {
            this.records = new ArrayList<RecordItem>();
        }

        // an entry without order id shows the empty or "more" cell
        if (this.records.isEmpty() || records.size() >= 5){
            // Built with a null order id; every other field stays null or false, so its texts bind
            // as empty.
            RecordItem recordItem = new RecordItem(null);
            this.records.add(recordItem);
        }


    }

    /**
     * Drawable resource for the card icon in styles 1–3. It starts at 0 and must be set through
     * setIconRes before those styles bind or flash, because every icon background is built from
     * it.
     */
    int iconRes = 0;
    public void setIconRes(int iconResId){
        this.iconRes = iconResId;
    }

    /**
     * Re-applies the placeholder rule and redraws every row; notifyDataSetChanged gives no
     * per-item animation.
     */
    public void updateRecords(List<RecordItem> records) {
        setRecords(records);
        notifyDataSetChanged();
    }

    /**
     * Styles the holder for recordType, fills its texts, then adjusts size and constraints by
     * position: position 0, the last position and the middle rows each have their own branch.
     * Entries with an empty order id get empty-state or "more" content. Because holders are
     * recycled, several branches put back visibility, text size or colour that another branch may
     * have changed on the same holder.
     */
    private void bindItem(final RecordViewHolder holder, final int position) {

        final RecordItem recordItem = records.get(position);

        // Style 0 is left out because its holder never looks up dateView, which every font branch
        // writes to.
        if (recordType==1||recordType==2||recordType==3) {
            Typeface typeface=null;

            // fontStyle 1 also changes courseNameView; fontStyle 2 and 3 leave its typeface alone,
            // and 0 or any other value keeps the layout's own fonts.
            switch (AppConfig.fontStyle) {
                case 1:
                    typeface = FontLoader.load(holder.itemView.getContext(), R.font.staatliches_regular);
                    holder.dateView.setTypeface(typeface);
                    holder.timeView.setTypeface(typeface);
                    holder.teacherNameView.setTypeface(typeface);
                    holder.courseNameView.setTypeface(typeface);
                    holder.earlyEntryView.setTypeface(typeface);
                    break;

                case 2:
                    typeface = FontLoader.load(holder.itemView.getContext(), R.font.dmserifdisplay_italic);
                    holder.dateView.setTypeface(typeface);
                    holder.timeView.setTypeface(typeface);
                    holder.teacherNameView.setTypeface(typeface);
                    holder.earlyEntryView.setTypeface(typeface);
                    break;

                case 3:
                    typeface = FontLoader.load(holder.itemView.getContext(), R.font.montserrat);
                    holder.dateView.setTypeface(typeface);
                    holder.timeView.setTypeface(typeface);
                    holder.teacherNameView.setTypeface(typeface);
                    holder.earlyEntryView.setTypeface(typeface);
                    break;
                default:
                    break;

            }
        }
        switch (recordType) {
            case 1 :

                // Puts back values captured in the holder's constructor. The last-position "more"
                // branch shows nextImage, recolours courseNameView and sets earlyEntryView to 13
                // sp, and a recycled holder would otherwise keep those changes. getTextSize
                // returned pixels, so the size is restored with COMPLEX_UNIT_PX.
                holder.nextImage.setVisibility(holder.nextImageVisibility);
                holder.courseNameView.setTextColor(holder.courseNameColors);
                holder.earlyEntryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.earlyEntrySize);

                GradientDrawable itemDrawable = new GradientDrawable();
                itemDrawable.setSize(itemWidth, itemHeight);
                itemDrawable.setCornerRadius(cornerRadius);
                itemDrawable.setColor(backgroundColor);
                itemDrawable.setStroke(strokeWidth, strokeColor);
                holder.itemLayout.setBackground(itemDrawable);

                Log.d("log","shape w : "+itemWidth+" x h : "+itemHeight);
                // A shape with no fill, sized and rounded like the item; with
                // ViewOutlineProvider.BACKGROUND it gives the elevation shadow its rounded
                // outline.
                GradientDrawable iconDrawable1 = new GradientDrawable();
                iconDrawable1.setSize(itemWidth, itemHeight);
                iconDrawable1.setCornerRadius(cornerRadius);
                holder.shadowFrame.setBackground(iconDrawable1);

                // 陰影
                if (shadowLevel == 1) {
                    // setElevation takes pixels. The shadow colour setters exist only from API 28
                    // (P), so older devices keep their default shadow colour.
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    holder.shadowFrame.setElevation(8);
                    holder.shadowFrame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);

                    if (currentapiVersion >= Build.VERSION_CODES.P) {
                        holder.shadowFrame.setOutlineAmbientShadowColor(holder.itemView.getContext().getColor(R.color.color_passcard_shadow));
                        holder.shadowFrame.setOutlineSpotShadowColor(holder.itemView.getContext().getColor(R.color.color_passcard_shadow));
                    }

                } else if (shadowLevel == 2) {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    holder.shadowFrame.setElevation(15);
                    holder.shadowFrame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);

                    if (currentapiVersion >= Build.VERSION_CODES.P) {
                        holder.shadowFrame.setOutlineAmbientShadowColor(holder.itemView.getContext().getColor(R.color.color_passcard_shadow));
                        holder.shadowFrame.setOutlineSpotShadowColor(holder.itemView.getContext().getColor(R.color.color_passcard_shadow));
                    }
                }

                // 卡片外框
                GradientDrawable whiteDrawable = new GradientDrawable();
                // The white base, a transparent layer carrying only the card stroke, and the
                // filled inner card are set on three separate views, all sized to the cell and
                // using the card radius.
                whiteDrawable.setSize(cellWidth, cellHeight);
                whiteDrawable.setCornerRadius(cardCornerRadius);
                whiteDrawable.setColor(holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF));
                holder.whiteBackground.setBackground(whiteDrawable);

                // 卡片外框線
                GradientDrawable strokeDrawable = new GradientDrawable();
                strokeDrawable.setSize(cellWidth, cellHeight);
                strokeDrawable.setCornerRadius(cardCornerRadius);
                strokeDrawable.setColor(holder.itemView.getContext().getResources().getColor(R.color.color_transparent));
                strokeDrawable.setStroke(cardStrokeWidth, cardStrokeColor);
                holder.strokeImage.setBackground(strokeDrawable);

                // 卡片內層
                GradientDrawable bgDrawable = new GradientDrawable();
                bgDrawable.setSize(cellWidth, cellHeight);
                bgDrawable.setCornerRadius(cardCornerRadius);
                bgDrawable.setColor(cardColor);
                holder.backgroundImage.setBackground(bgDrawable);

                // flashItem's restore step repeats this same icon styling, so a change to these
                // colours has to be made in both places.
                holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),
                        ButtonStyles.createStates(
                                holder.itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background))));


                break;
            case 2 :
                // An entry with no order id stretches its backgrounds to the screen width less the
                // list's left margin, e.g. 1080 − 48 = 1032 px, while normal cards use itemWidth.
                int temWidth = itemWidth;

                if (TextUtils.isEmpty(recordItem.getOrderId())) {
                    temWidth = (screenWidth - itemMargin);
                }

                GradientDrawable itemDrawable2 = new GradientDrawable();
                itemDrawable2.setSize(temWidth, itemHeight);
                itemDrawable2.setCornerRadius(cornerRadius);
                itemDrawable2.setColor(backgroundColor);
                itemDrawable2.setStroke(strokeWidth, strokeColor);
                holder.itemLayout.setBackground(itemDrawable2);

                GradientDrawable iconDrawable2 = new GradientDrawable();
                iconDrawable2.setSize(temWidth, itemHeight);
                iconDrawable2.setCornerRadius(cornerRadius);
                // AppConfig.highlightColor must be a string Color.parseColor accepts, such as
                // "#RRGGBB", or binding throws IllegalArgumentException.
                iconDrawable2.setColor(Color.parseColor(AppConfig.highlightColor));
                holder.backgroundFrame.setBackground(iconDrawable2);

                GradientDrawable iconDrawable3 = new GradientDrawable();
                iconDrawable3.setSize(temWidth, itemHeight);
                iconDrawable3.setCornerRadius(cornerRadius);
                holder.shadowFrame.setBackground(iconDrawable3);

                // No size is set on this drawable, so it simply fills the time line view's own
                // bounds.
                GradientDrawable itemDrawable4 = new GradientDrawable();
                itemDrawable4.setColor(backgroundColor);
                holder.timeLine.setBackground(itemDrawable4);
                // 陰影
                if (shadowLevel == 1) {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    holder.shadowFrame.setElevation(8);
                    holder.shadowFrame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);

                    if (currentapiVersion >= Build.VERSION_CODES.P) {
                        holder.shadowFrame.setOutlineAmbientShadowColor(holder.itemView.getContext().getColor(R.color.color_passcard_shadow));
                        holder.shadowFrame.setOutlineSpotShadowColor(holder.itemView.getContext().getColor(R.color.color_passcard_shadow));
                    }

                } else if (shadowLevel == 2) {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    holder.shadowFrame.setElevation(15);
                    holder.shadowFrame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);

                    if (currentapiVersion >= Build.VERSION_CODES.P) {
                        holder.shadowFrame.setOutlineAmbientShadowColor(holder.itemView.getContext().getColor(R.color.color_passcard_shadow));
                        holder.shadowFrame.setOutlineSpotShadowColor(holder.itemView.getContext().getColor(R.color.color_passcard_shadow));
                    }
                }

                // 卡片外框
                GradientDrawable whiteDrawable2 = new GradientDrawable();
                whiteDrawable2.setSize(cellWidth, cellHeight);
                whiteDrawable2.setCornerRadius(cardCornerRadius);
                whiteDrawable2.setColor(holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF));
                whiteDrawable2.setStroke(cardStrokeWidth, cardStrokeColor);
                holder.whiteBackground.setBackground(whiteDrawable2);

                // 卡片外框線
                GradientDrawable strokeDrawable2 = new GradientDrawable();
                strokeDrawable2.setSize(cellWidth, cellHeight);
                strokeDrawable2.setCornerRadius(cardCornerRadius);
                strokeDrawable2.setColor(holder.itemView.getContext().getResources().getColor(R.color.color_transparent));
                strokeDrawable2.setStroke(cardStrokeWidth, cardStrokeColor);
                holder.strokeImage.setBackground(strokeDrawable2);

                // 卡片內層
                GradientDrawable bgDrawable2 = new GradientDrawable();
                bgDrawable2.setSize(cellWidth, cellHeight);
                bgDrawable2.setCornerRadius(cardCornerRadius);
                bgDrawable2.setColor(cardColor);
                holder.backgroundImage.setBackground(bgDrawable2);

                // The same accent-or-background choice is repeated in flashItem's restore, and
                // flashItem's dim step reads the same flag.
                if (highlighted){
                    holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),
                            ButtonStyles.createStates(
                                    holder.itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint),
                                    Color.parseColor(AppConfig.accentColor),
                                    Color.parseColor(AppConfig.accentColor),
                                    Color.parseColor(AppConfig.accentColor),
                                    Color.parseColor(AppConfig.accentColor))));
                }else{
                    holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),
                            ButtonStyles.createStates(
                                    holder.itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint),
                                    holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                    holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                    holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                    holder.itemView.getContext().getResources().getColor(R.color.color_layout_background))));
                }

                break;
            case 3 :
                // 卡片外框
                GradientDrawable whiteDrawable3 = new GradientDrawable();
                whiteDrawable3.setSize(cellWidth, cellHeight);
                whiteDrawable3.setCornerRadius(cardCornerRadius);
                whiteDrawable3.setColor(holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF));
                whiteDrawable3.setStroke(cardStrokeWidth, cardStrokeColor);
                holder.whiteBackground.setBackground(whiteDrawable3);

                // 卡片外框線
                GradientDrawable strokeDrawable3 = new GradientDrawable();
                strokeDrawable3.setSize(cellWidth, cellHeight);
                strokeDrawable3.setCornerRadius(cardCornerRadius);
                strokeDrawable3.setColor(holder.itemView.getContext().getResources().getColor(R.color.color_transparent));
                strokeDrawable3.setStroke(cardStrokeWidth, cardStrokeColor);
                holder.strokeImage.setBackground(strokeDrawable3);

                // 卡片內層
                GradientDrawable bgDrawable3 = new GradientDrawable();
                bgDrawable3.setSize(cellWidth, cellHeight);
                bgDrawable3.setCornerRadius(cardCornerRadius);
                // Style 3 ignores cardColor and fills the inner card with the accent colour;
                // flashItem dims and rebuilds that same accent fill.
                bgDrawable3.setColor(Color.parseColor(AppConfig.accentColor));
                holder.backgroundImage.setBackground(bgDrawable3);

                holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),
                        ButtonStyles.createStates(
                                holder.itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background))));

                // Style 3 forces every text white, so the colours its flash captures and puts back
                // are white as well.
                holder.timeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF));
                holder.dateView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF));
                holder.courseNameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF));
                holder.teacherNameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF));
                holder.moreTitleView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF));
                holder.earlyEntryView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF));
                break;
            default:
                Log.d("log","yo");
        }

        //顯示再入場時間TextView
        boolean isWithinOneHour = TimeUtils.isWithinEntryWindow(holder.itemView.getContext(), recordItem.getDate());

        // The early-entry line needs all three conditions: the global switch, the item's date
        // inside the window TimeUtils checks, and the item's available flag, which defaults to
        // false.
        if (!AppConfig.earlyEntryEnabled || !isWithinOneHour || !recordItem.available) {
            holder.earlyEntryView.setVisibility(View.GONE);
        } else {

            if (!TextUtils.isEmpty(recordItem.getEarlyEntryTime())) {
                // Takes the token after the first space and keeps its hours and minutes, e.g.
                // "<date> 18:30:00" gives "18:30". The value must contain a space followed by a
                // colon-separated time, or the array indexing throws.
                String time = recordItem.getEarlyEntryTime().split(" ")[1].split(":")[0] + ":" + recordItem.getEarlyEntryTime().split(" ")[1].split(":")[1];
                String formatText = String.format(holder.itemView.getContext().getString(R.string.txt_available_early_entry_time), time);
                holder.earlyEntryView.setVisibility(View.VISIBLE);
                holder.earlyEntryView.setText(formatText);
            }

        }

        holder.courseNameView.setText(recordItem.getCourseName());
        holder.teacherNameView.setText(recordItem.getTeacherName());

        Log.d("log","Order Time :"+recordItem.getOrderTime());

        // Styles 1–3 split on the space into separate date and time views and need at least one
        // space, otherwise arr[1] throws; style 0 puts the whole string in timeView because its
        // holder has no dateView.
        if (recordItem.getOrderTime() != null) {
            String[] arr = recordItem.getOrderTime().split(" ");
            if (recordType==1) {
                holder.dateView.setText(arr[0]);
                holder.timeView.setText(arr[1]);
            } else if (recordType==2){
                holder.dateView.setText(arr[0]);
                holder.timeView.setText(arr[1]);
            } else if (recordType==3) {
                holder.dateView.setText(arr[0]);
                holder.timeView.setText(arr[1]);
            } else {
                holder.timeView.setText(recordItem.getOrderTime());
            }
        } else {
            // With no order time, dateView is cleared only for the styles whose holder has one.
            if (recordType==1||recordType==2||recordType==3) {
                holder.dateView.setText("");
            }
            holder.timeView.setText("");
        }

        // Hides the back pin for styles 0 and 2; for style 0's first cell, onViewAttachedToWindow
        // makes it visible again when the blink starts.
        if (recordType==0 || recordType==2) {
            holder.pinBackView.setAlpha(0);
        }

        // Default tap: dim the cell, then hand the record on. Empty-order cells at position 0
        // replace or clear this listener further down, but the last-position placeholder keeps it,
        // so onItemClick can receive an item whose getOrderId() is null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flashItem(holder);
                onItemClick(recordItem);
            }
        });

        // Styles 0–2 adjust constraints and widths by position; style 3 only swaps its "more"
        // texts in the else branch further down.
        if(recordType!=3) {
            // Tested before the last-position branch, so a one-item list is handled only here even
            // though its single row is also the last one.
            if (position == 0) {

                // The item root must be a ConstraintLayout in the style 0–2 layouts for this cast.
                // Cloning and applying rewrites the constraints of this recycled view on each
                // bind.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone((ConstraintLayout) holder.itemView);

                if (recordType==0 || recordType==2) {
                    // Ties the time line's left edge to the front pin's left edge; the last row
                    // mirrors this on the right, and middle rows attach both ends to the item
                    // edges.
                    constraintSet.connect(holder.timeLine.getId(), ConstraintSet.LEFT, holder.pinFrontView.getId(), ConstraintSet.LEFT, 0);
                }

                constraintSet.applyTo((ConstraintLayout) holder.itemView);

                if (records.size() == 1) {

                    if (recordType==1) {
                        // Card width is itemWidth less the card's own right margin, e.g. 635 − 16
                        // = 619 px, while the root keeps the full itemWidth.
                        holder.itemLayout.getLayoutParams().width = itemWidth - ((ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams()).rightMargin;
                        holder.itemView.getLayoutParams().width = itemWidth;
                    } else if (recordType==2) {
                        // 只有一筆
                        if (TextUtils.isEmpty(recordItem.getOrderId())) {
                            // The lone empty-state card fills the row and hides the highlight
                            // frame and time line. The root is screenWidth − 2 × itemMargin and
                            // the card is that less twice its own left margin, e.g. 1080 − 96 =
                            // 984 and 984 − 24 = 960 px.
                            int leftMargin = ((ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams()).leftMargin;
                            holder.backgroundFrame.setVisibility(View.GONE);
                            holder.itemLayout.getLayoutParams().width = screenWidth - itemMargin * 2 - leftMargin * 2;
                            holder.itemView.getLayoutParams().width = screenWidth - itemMargin * 2;
                            // itemHeight / 10 is integer division done before scaling, e.g. 523 /
                            // 10 = 52, then 52 × 8.5 = 442 px.
                            holder.itemView.getLayoutParams().height = (int) (itemHeight / 10 * 8.5);
                            holder.timeLine.setVisibility(View.INVISIBLE);
                        } else {
                            // Shows again what the empty branch hides, because this holder may
                            // have been used for an empty row before.
                            holder.backgroundFrame.setVisibility(View.VISIBLE);
                            holder.itemLayout.getLayoutParams().width = itemWidth - ((ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams()).leftMargin;
                            holder.itemView.getLayoutParams().width = itemWidth;
                            holder.itemView.getLayoutParams().height = itemHeight;
                        }
                    } else if(recordType!=3) {
                        // Style 0 with one row: the inner layout keeps the cell width while the
                        // root spans screenWidth − itemMargin, e.g. 432 px inside 1032 px.
                        holder.itemLinearLayout.getLayoutParams().width = itemWidth;
                        holder.itemView.getLayoutParams().width = screenWidth - itemMargin;
                    }

                } else {

                    // Same sizing as the one-row case for style 1; style 2 also shows the
                    // highlight frame and time line again for holders that an empty row hid them
                    // on.
                    if (recordType==1) {
                        holder.itemLayout.getLayoutParams().width = itemWidth - ((ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams()).rightMargin;
                        holder.itemView.getLayoutParams().width = itemWidth;
                    } else if (recordType==2) {
                        int leftMargin = ((ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams()).leftMargin;
                        holder.backgroundFrame.setVisibility(View.VISIBLE);
                        holder.itemLayout.getLayoutParams().width = itemWidth - leftMargin;
                        holder.itemView.getLayoutParams().width = itemWidth;
                        holder.itemView.getLayoutParams().height = itemHeight;
                        holder.timeLine.setVisibility(View.VISIBLE);
                    } else if(recordType!=3) {
                        // Style 0: inner layout is itemWidth less its right margin, root is
                        // itemWidth.
                        holder.itemLinearLayout.getLayoutParams().width = itemWidth - ((ViewGroup.MarginLayoutParams) holder.itemLinearLayout.getLayoutParams()).rightMargin;
                        holder.itemView.getLayoutParams().width = itemWidth;
                    }

                }

                // The layout params were changed in place, so a new layout pass must be requested
                // for them to take effect.
                holder.itemView.requestLayout();

                // A position-0 row has no order id when the list started empty and holds only the
                // placeholder, or when the caller supplied a first item without one.
                if (TextUtils.isEmpty(recordItem.getOrderId())) {

                    holder.earlyEntryView.setText("");

                    switch (recordType) {
                        case 1:
                            // With fontStyle 0 or any unlisted value, noOrderView keeps its layout
                            // text.
                            int fontTyoe = AppConfig.fontStyle;

                            switch (fontTyoe) {
                                case 1:
                                case 2:
                                case 3:
                                    holder.noOrderView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_empty_1_title));
                                    break;
                                case 0:
                                default:
                                    break;
                            }
                            holder.dateView.setText("");
                            holder.timeView.setText("");

                            holder.courseNameView.setText("");
                            holder.teacherNameView.setText("");
                            // Empty-state taps skip flashItem and onItemClick and instead
                            // broadcast HomeFragment.ACTION_CHANGE_PAGE_TO_COURSE_INFO through the
                            // item's context.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(HomeFragment.ACTION_CHANGE_PAGE_TO_COURSE_INFO);
                                    holder.itemView.getContext().sendBroadcast(intent);
                                }
                            });

                            break;

                        case 2:

                            // setTextSize(float) uses sp. The order-id branch below makes these
                            // views visible again and resets their sizes to 23 and 12 sp, since
                            // recycling can carry this empty look to another row.
                            Typeface typefaceSubTitle = FontLoader.load(holder.itemView.getContext(), R.font.dmserifdisplay_regular);
                            Typeface typefaceTitle = FontLoader.load(holder.itemView.getContext(), R.font.notoseriftc_bold);

                            holder.timeView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_empty_2_title));
                            holder.timeView.setTextSize(16);
                            holder.timeView.setTypeface(typefaceSubTitle);

                            holder.courseNameView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_empty_2_subtitle));
                            holder.courseNameView.setTextSize(24);
                            holder.courseNameView.setTypeface(typefaceTitle);

                            holder.dateView.setVisibility(View.INVISIBLE);
                            holder.teacherNameView.setVisibility(View.INVISIBLE);

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(HomeFragment.ACTION_CHANGE_PAGE_TO_COURSE_INFO);
                                    holder.itemView.getContext().sendBroadcast(intent);
                                }
                            });


                            break;
                        case 3:

                            holder.courseNameView.setText("");

                            holder.teacherNameView.setText("");

                            holder.moreTitleView.setVisibility(View.VISIBLE);
                            holder.moreTitleView.setText(R.string.fragment_course_recent_empty_1_title);
                            holder.moreCheckView.setVisibility(View.VISIBLE);
                            holder.moreCheckView.setTextColor(Color.parseColor(AppConfig.accentColor));
                            holder.moreCheckView.setText(R.string.fragment_course_recent_empty_1_subtitle);
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(HomeFragment.ACTION_CHANGE_PAGE_TO_COURSE_INFO);
                                    holder.itemView.getContext().sendBroadcast(intent);
                                }
                            });

                            break;
                        default:

                            // The style-0 empty state shows a title and subtitle in the course and
                            // teacher views and takes no taps, because its listener is cleared.
                            holder.courseNameView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_empty_title));
                            holder.teacherNameView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_empty_subtitle));
                            holder.itemView.setOnClickListener(null);

                            break;
                    }

                } else {
                    // Order-id rows undo what the empty-state branch may have left on a recycled
                    // holder.
                    switch (recordType) {
                        case 1:
                            // Clears empty-state text that a recycled style-1 holder may still
                            // carry; unlisted fontStyle values leave it as is.
                            int fontTyoe = AppConfig.fontStyle;

                            switch (fontTyoe) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    holder.noOrderView.setText("");
                                    break;
                                default:
                                    break;
                            }

                            break;

                        case 2:
                            // Undoes the style-2 empty state: visibility back on and sizes back to
                            // 23 sp for date and time and 12 sp for course and teacher.
                            holder.dateView.setVisibility(View.VISIBLE);
                            holder.dateView.setTextSize(23);

                            holder.timeView.setVisibility(View.VISIBLE);
                            holder.timeView.setTextSize(23);

                            holder.courseNameView.setVisibility(View.VISIBLE);
                            holder.courseNameView.setTextSize(12);

                            holder.teacherNameView.setVisibility(View.VISIBLE);
                            holder.teacherNameView.setTextSize(12);
                            break;
                        case 3:
                            holder.dateView.setVisibility(View.VISIBLE);
                            holder.timeView.setVisibility(View.VISIBLE);
                            break;
                    }

                }
            } else if (position == records.size() - 1) {
                // Last row: with five or more records this is the appended placeholder; with two
                // to four records it is a real record.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone((ConstraintLayout) holder.itemView);

                if (recordType==0 || recordType==2) {
                    // Ties the time line's right edge to the front pin's right edge.
                    constraintSet.connect(holder.timeLine.getId(), ConstraintSet.RIGHT, holder.pinFrontView.getId(), ConstraintSet.RIGHT, 0);
                }

                constraintSet.applyTo((ConstraintLayout) holder.itemView);

                // An empty order id turns the last row into a "more" cell, whose tap still runs
                // the default listener set above.
                if (TextUtils.isEmpty(recordItem.getOrderId())) {
                    holder.earlyEntryView.setText("");

                    if (recordType==1) {
                        holder.noOrderView.setText("");
                        // These changes to earlyEntryView, courseNameView and nextImage are the
                        // ones the style-1 bind step puts back from the holder's captured values.
                        holder.earlyEntryView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_more_order));
                        holder.earlyEntryView.setTextSize(13);
                        holder.earlyEntryView.setVisibility(View.VISIBLE);
                        holder.courseNameView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_more));
                        holder.courseNameView.setTextColor(Color.parseColor(AppConfig.highlightColor));
                        holder.nextImage.setVisibility(View.VISIBLE);
                        ViewStyler.tintImage(holder.nextImage, Color.parseColor(AppConfig.highlightColor));
                    } else if (recordType==2) {

                        // Style 2's "more" cell uses 20 sp serif text for date and time; the
                        // position-0 order-id branch is where those views get their 23 sp size
                        // back.
                        Typeface typefaceSubTitle = FontLoader.load(holder.itemView.getContext(), R.font.dmserifdisplay_regular);

                        holder.dateView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_more_order2_1));
                        holder.dateView.setTextSize(20);
                        holder.dateView.setTypeface(typefaceSubTitle);

                        holder.timeView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_more_order2_2));
                        holder.timeView.setTextSize(20);
                        holder.timeView.setTypeface(typefaceSubTitle);

                        holder.courseNameView.setText(holder.itemView.getContext().getString(R.string.fragment_course_see_all2_1));
                        holder.teacherNameView.setText(holder.itemView.getContext().getString(R.string.fragment_course_see_all2_2));
                    } else if (recordType==3) {
                        holder.courseNameView.setText("");
                        holder.teacherNameView.setText("");
                        holder.dateView.setText("");
                        holder.timeView.setText("");

                        holder.moreTitleView.setVisibility(View.VISIBLE);
                        holder.moreCheckView.setVisibility(View.VISIBLE);
                    } else {
                        // Style 0 shows the "more" title in the course name view.
                        holder.courseNameView.setText(holder.itemView.getContext().getString(R.string.fragment_course_recent_more));
                    }

                } else {
                    // Clears empty-state text a recycled style-1 holder may still carry.
                    if (recordType==1) {
                        holder.noOrderView.setText("");
                    }
                }

            } else {

                // Middle rows: both ends of the time line attach to the item's own left and right
                // edges.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone((ConstraintLayout) holder.itemView);

                if (recordType == 0 || recordType == 2) {
                    constraintSet.connect(holder.timeLine.getId(), ConstraintSet.LEFT, holder.itemView.getId(), ConstraintSet.LEFT, 0);
                    constraintSet.connect(holder.timeLine.getId(), ConstraintSet.RIGHT, holder.itemView.getId(), ConstraintSet.RIGHT, 0);
                }

                constraintSet.applyTo((ConstraintLayout) holder.itemView);

                // Clears empty-state text a recycled style-1 holder may still carry.
                if (recordType == 1) {
                    holder.noOrderView.setText("");
                }

                // Middle-row widths: the inner layout is itemWidth less its right margin for
                // styles 0 and 1 and less its left margin for style 2, e.g. 327 − 12 = 315 px, and
                // the root is itemWidth.
                if (recordType == 0) {
                    holder.itemLinearLayout.getLayoutParams().width = itemWidth - ((ViewGroup.MarginLayoutParams) holder.itemLinearLayout.getLayoutParams()).rightMargin;
                } else if (recordType == 2) {
                    holder.itemLayout.getLayoutParams().width = itemWidth - ((ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams()).leftMargin;
                } else if (recordType == 3) {
                    holder.itemLayout.getLayoutParams().width = itemWidth;
                } else {
                    holder.itemLayout.getLayoutParams().width = itemWidth - ((ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams()).rightMargin;
                }
                holder.itemView.getLayoutParams().width = itemWidth;
                holder.itemView.requestLayout();

            }
        } else {
            // Style 3 first resets both "more" views to the visibility they had when the layout
            // was inflated, so an earlier empty-state or "more" look is hidden before either case
            // below can set it again.
            holder.moreTitleView.setVisibility(holder.moreTitleVisibility);
            holder.moreCheckView.setVisibility(holder.moreCheckVisibility);
            if (position == 0) {

                // Empty first row: "more" views show the empty-state title, and the tap broadcasts
                // the course-info page change instead of flashing.
                if(TextUtils.isEmpty(recordItem.getOrderId())) {

                    holder.moreTitleView.setVisibility(View.VISIBLE);
                    holder.moreTitleView.setText(R.string.fragment_course_recent_empty_1_title);
                    holder.moreCheckView.setVisibility(View.VISIBLE);
                    holder.moreCheckView.setTextColor(Color.parseColor(AppConfig.accentColor));
                    holder.moreCheckView.setText(R.string.fragment_course_recent_empty_1_subtitle);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(HomeFragment.ACTION_CHANGE_PAGE_TO_COURSE_INFO);
                            holder.itemView.getContext().sendBroadcast(intent);
                        }
                    });

                }

            } else if (position == records.size() - 1) {

                // Placeholder last row: "more" views show the more-order title and arrow, and the
                // default tap listener stays in place.
                if(TextUtils.isEmpty(recordItem.getOrderId())) {

                    holder.moreTitleView.setVisibility(View.VISIBLE);
                    holder.moreTitleView.setText(R.string.fragment_course_recent_more_order);
                    holder.moreCheckView.setVisibility(View.VISIBLE);
                    holder.moreCheckView.setTextColor(Color.parseColor(AppConfig.accentColor));
                    holder.moreCheckView.setText(R.string.fragment_course_recent_more_arrow);

                }


            }
        }
    }

    /**
     * Dims a tapped cell and restores it 150 ms later through a Handler on the calling thread's
     * Looper, the main thread for click callbacks. Alpha 76 is about 30% opacity (76 / 255 ≈ 0.30)
     * and 153 is 60%. Style 0 dims only the four shared text views; styles 1–3 also dim the date
     * view, inner card and icon, plus the no-order view for style 1 and the two "more" views for
     * style 3.
     */
    public void flashItem(RecordViewHolder holder){
        final Handler handler = new Handler();

        // The guard matters because the colours to restore are read from the views right now; a
        // second tap within 150 ms would otherwise capture already-dimmed colours as the ones to
        // put back.
        if (holder.flashing) {
            return;
        }
        holder.flashing = true;

        // This is the alpha handed to ColorUtils.setAlphaComponent for dimmed text and card colours; the
        // icon tint uses 153.
        final int trasparent = 76;

        // Current colours are captured so the restore puts back exactly what bindItem set,
        // including style 3's white text.
        final int t = holder.courseNameView.getCurrentTextColor();
        final int s = holder.teacherNameView.getCurrentTextColor();
        final int time = holder.timeView.getCurrentTextColor();
        final int earlyTime = holder.earlyEntryView.getCurrentTextColor();

        // Replaces only the alpha byte, e.g. opaque 0xFF336699 becomes 0x4C336699, since 76 is
        // 0x4C.
        final int ts = ColorUtils.setAlphaComponent(t,trasparent);
        final int ss = ColorUtils.setAlphaComponent(s,trasparent);
        final int timeS = ColorUtils.setAlphaComponent(time,trasparent);
        final int earlyTimeS = ColorUtils.setAlphaComponent(earlyTime,trasparent);

        holder.courseNameView.setTextColor(ts);
        holder.teacherNameView.setTextColor(ss);
        holder.timeView.setTextColor(timeS);
        holder.earlyEntryView.setTextColor(earlyTimeS);

        // Zero defaults; only the branch for the current style fills them, and the restore reads
        // them only for that same style.
        int d = 0;
        int us = 0;

        int ds = 0;
        int oss = 0;
        int mt = 0;
        int ms = 0;
        int mc = 0;
        int mcs = 0;
        int fs = 0;
        if (recordType==1) {
            d = holder.dateView.getCurrentTextColor();
            us = holder.noOrderView.getCurrentTextColor();

            ds = ColorUtils.setAlphaComponent(d,trasparent);
            oss = ColorUtils.setAlphaComponent(us,trasparent);

            holder.dateView.setTextColor(ds);
            holder.noOrderView.setTextColor(oss);

            // The dimmed card is built from cardColor rather than from the view, and the restore
            // rebuilds it from cardColor the same way.
            fs = ColorUtils.setAlphaComponent(cardColor,trasparent);
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setSize(cellWidth, cellHeight);
            bgDrawable.setCornerRadius(cardCornerRadius);
            bgDrawable.setColor(fs);
            holder.backgroundImage.setBackground(bgDrawable);

            int sc = holder.itemView.getContext().getResources().getColor(R.color.color_layout_background);
            int sci = ColorUtils.setAlphaComponent(sc,153);
            holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),
                    ButtonStyles.createStates(
                            sci,
                            sci,
                            sci,
                            sci,
                            sci)));

        } else if (recordType==2){
            d = holder.dateView.getCurrentTextColor();
            ds = ColorUtils.setAlphaComponent(d,trasparent);
            holder.dateView.setTextColor(ds);

            fs = ColorUtils.setAlphaComponent(cardColor,trasparent);
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setSize(cellWidth, cellHeight);
            bgDrawable.setCornerRadius(cardCornerRadius);
            bgDrawable.setColor(fs);
            holder.backgroundImage.setBackground(bgDrawable);

            // When highlighted, style 2 dims the accent colour, matching the icon tint bindItem
            // chose.
            int sc = highlighted ? Color.parseColor(AppConfig.accentColor) : holder.itemView.getContext().getResources().getColor(R.color.color_layout_background);
            int sci = ColorUtils.setAlphaComponent(sc,153);
            holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),
                    ButtonStyles.createStates(
                            sci,
                            sci,
                            sci,
                            sci,
                            sci)));

        } else if (recordType==3){
            d = holder.dateView.getCurrentTextColor();
            ds = ColorUtils.setAlphaComponent(d,trasparent);
            mt = holder.moreTitleView.getCurrentTextColor();
            ms = ColorUtils.setAlphaComponent(mt,trasparent);
            mc = holder.moreCheckView.getCurrentTextColor();
            mcs = ColorUtils.setAlphaComponent(mc,trasparent);
            holder.dateView.setTextColor(ds);
            holder.moreTitleView.setTextColor(ms);
            holder.moreCheckView.setTextColor(mcs);

            // Style 3 dims the accent fill it uses instead of cardColor.
            fs = ColorUtils.setAlphaComponent(Color.parseColor(AppConfig.accentColor),trasparent);
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setSize(cellWidth, cellHeight);
            bgDrawable.setCornerRadius(cardCornerRadius);
            bgDrawable.setColor(fs);
            holder.backgroundImage.setBackground(bgDrawable);

            // Style 3 dims the disabled-tint colour for all five states, whereas styles 1 and 2
            // dim a background or accent colour.
            int sc = holder.itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint);
            int sci = ColorUtils.setAlphaComponent(sc,153);
            holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),
                    ButtonStyles.createStates(
                            sci,
                            sci,
                            sci,
                            sci,
                            sci)));

        }

        // Copies that the Runnable can read; anonymous classes capture only effectively final
        // locals, and d, us, mt and mc are reassigned above.
        final int finalD = d;
        final int finalUs = us;

        final int finalMt = mt;
        final int finalMc = mc;
        // Clears the flashing flag first, then puts back the captured text colours and rebuilds
        // the card and icon backgrounds from the style fields rather than from saved drawables.
        handler.postDelayed(new Runnable() {
            public void run(){
                holder.flashing = false;
                holder.courseNameView.setTextColor(t);
                holder.teacherNameView.setTextColor(s);
                holder.timeView.setTextColor(time);
                holder.earlyEntryView.setTextColor(earlyTime);
                if (recordType==1) {
                    holder.dateView.setTextColor(finalD);
                    holder.noOrderView.setTextColor(finalUs);
                    GradientDrawable bgDrawable = new GradientDrawable();
                    bgDrawable.setSize(cellWidth, cellHeight);
                    bgDrawable.setCornerRadius(cardCornerRadius);
                    bgDrawable.setColor(cardColor);
                    holder.backgroundImage.setBackground(bgDrawable);

                    holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),
                            ButtonStyles.createStates(
                                    holder.itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint),
                                    holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                    holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                    holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                    holder.itemView.getContext().getResources().getColor(R.color.color_layout_background))));


                }else if (recordType==2){
                    holder.dateView.setTextColor(finalD);
                    GradientDrawable bgDrawable = new GradientDrawable();
                    bgDrawable.setSize(cellWidth, cellHeight);
                    bgDrawable.setCornerRadius(cardCornerRadius);
                    bgDrawable.setColor(cardColor);
                    holder.backgroundImage.setBackground(bgDrawable);

                    if (highlighted){
                        holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),ButtonStyles.createStates(
                                holder.itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint),
                                Color.parseColor(AppConfig.accentColor),
                                Color.parseColor(AppConfig.accentColor),
                                Color.parseColor(AppConfig.accentColor),
                                Color.parseColor(AppConfig.accentColor))));
                    }else{
                        holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),ButtonStyles.createStates(
                                holder.itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                                holder.itemView.getContext().getResources().getColor(R.color.color_layout_background))));
                    }


                }else if (recordType==3){
                    holder.dateView.setTextColor(finalD);
                    holder.moreTitleView.setTextColor(finalMt);
                    holder.moreCheckView.setTextColor(finalMc);
                    GradientDrawable bgDrawable = new GradientDrawable();
                    bgDrawable.setSize(cellWidth, cellHeight);
                    bgDrawable.setCornerRadius(cardCornerRadius);
                    bgDrawable.setColor(Color.parseColor(AppConfig.accentColor));
                    holder.backgroundImage.setBackground(bgDrawable);

                    holder.photoImage.setBackground(ViewStyler.styleDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), iconRes),ButtonStyles.createStates(
                            holder.itemView.getContext().getResources().getColor(R.color.color_icon_disable_tint),
                            holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                            holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                            holder.itemView.getContext().getResources().getColor(R.color.color_layout_background),
                            holder.itemView.getContext().getResources().getColor(R.color.color_layout_background))));


                }

            }
        }, 150);


    }

    /**
     * Stores the look used everywhere else. It must run before the adapter is set on a
     * RecyclerView, because orientation, layout choice and holder lookups are fixed from
     * recordType when they happen. f1 and f2 are corner radii in pixels; colorId1, 2, 4 and 5 go
     * straight to setColor or setStroke as colour values, not resource ids; colorId3 and colorId6
     * are stroke widths; colorId7 is the shadow level; b1 is the highlight flag.
     */
    public void setStyle(int recordType,
                         float f1,
                         int colorId1,
                         int colorId2,
                         int colorId3,
                         float f2,
                         int colorId4,
                         int colorId5,
                         int colorId6,
                         int colorId7,
                         boolean b1
                         ){

        this.recordType = recordType;

        this.cornerRadius = f1;
        this.backgroundColor = colorId1;
        this.strokeColor = colorId2;
        this.strokeWidth = colorId3;
        this.cardCornerRadius = f2;
        this.cardColor = colorId4;
        this.cardStrokeColor = colorId5;
        this.cardStrokeWidth = colorId6;
        this.shadowLevel = colorId7;

        this.highlighted = b1;
    }

    /**
     * Holds one looping AlphaAnimation and one running flag for the whole adapter, so a start
     * while another view is already blinking is ignored, and only a stop makes a new start
     * possible.
     */
    public class BlinkHelper {
        private boolean running = false;
        private Animation blinkAnimation;

        public BlinkHelper() {
            // Fades from 0.7 to 0.1 over one second with deceleration, reversing direction on each
            // repeat and never ending until cleared.
            blinkAnimation = new AlphaAnimation(0.7f, 0.1f);
            blinkAnimation.setInterpolator(new DecelerateInterpolator());
            blinkAnimation.setDuration(1000);
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
        }

        private void startBlink(View view) {

            if (running) {
                return;
            }

            running = true;
            // The view's own alpha is set to 1 because bindItem left it at 0, and an
            // AlphaAnimation's value is multiplied by the view alpha, which would otherwise keep
            // the pin invisible.
            view.setAlpha(1f);
            view.startAnimation(blinkAnimation);
        }

        private void stopBlink(View view) {

            if (!running) {
                return;
            }

            running = false;
            // clearAnimation stops the fade but leaves the view alpha at 1; the next bind of that
            // holder sets it back to 0.
            view.clearAnimation();
        }
    }

    /**
     * Data for one order row. An instance built with a null orderId is what bindItem treats as an
     * empty-state or "more" cell. available defaults to false, which keeps the early-entry line
     * hidden.
     */
    public static class RecordItem {

        private String orderId;
        private String courseName;
        /**
         * Display text; styles 1–3 expect a space between its date part and its time part.
         */
        private String orderTime;
        private boolean available;
        /**
         * Passed to TimeUtils.isWithinEntryWindow; the date shown on screen comes from orderTime
         * instead.
         */
        private String date;
        private String teacherName;
        /**
         * Expected to hold a space before an H:M:S-style time, of which bindItem keeps the hours
         * and minutes.
         */
        private String earlyEntryTime;
        private String location;
        private String status;

        public RecordItem(String orderId) {
            this.orderId = orderId;
        }

        public String getEarlyEntryTime() {
            return earlyEntryTime;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getDate() {
            return date;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setEarlyEntryTime(String earlyEntryTime) {
            this.earlyEntryTime = earlyEntryTime;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * An inner class so its constructor can read recordType. It looks up only the views the
     * current style's layout uses and leaves the rest null, which is why bindItem and flashItem
     * touch most views only under a style check. It also records the inflated layout's visibility,
     * colours and text size so later binds can undo per-row changes.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {

        private View timeLine;
        private View pinBackView;
        private View pinFrontView;
        private TextView teacherNameView;
        private TextView courseNameView;
        private TextView timeView;
        private TextView earlyEntryView;
        private ConstraintLayout itemLayout;
        private TextView dateView;
        private TextView noOrderView;
        private ImageView nextImage;
        private FrameLayout backgroundFrame;
        private FrameLayout shadowFrame;
        private ConstraintLayout whiteBackground;
        private ImageView strokeImage;
        private ImageView backgroundImage;
        private ImageView photoImage;
        private LinearLayout itemLinearLayout;
        
        private TextView moreTitleView;
        private TextView moreCheckView;

        /**
         * Snapshots of the inflated layout taken for styles 1 and 3 and read back at each bind.
         */
        private int nextImageVisibility;
        private ColorStateList courseNameColors;
        private float earlyEntrySize;
        private int moreTitleVisibility;
        private int moreCheckVisibility;
        /**
         * Set by flashItem for its 150 ms dim period; kept per holder, so different cells can
         * flash at the same time.
         */
        private boolean flashing = false;

        public RecordViewHolder(View itemView) {
            super(itemView);

            // Looked up for every style, since bindItem and flashItem use these four whatever
            // recordType is.
            courseNameView = itemView.findViewById(R.id.item_record_course_name);
            teacherNameView = itemView.findViewById(R.id.item_record_teacher_name);
            timeView = itemView.findViewById(R.id.item_record_time);

            earlyEntryView = itemView.findViewById(R.id.item_available_early_entry_time);

            if (recordType==1) {
                shadowFrame = (FrameLayout) itemView.findViewById(R.id.frame_shadow);
                itemLayout = itemView.findViewById(R.id.item_record_layout);
                dateView = itemView.findViewById(R.id.item_record_date);
                whiteBackground = (ConstraintLayout) itemView.findViewById(R.id.whitebackground);
                strokeImage = (ImageView) itemView.findViewById(R.id.colorstroke);
                backgroundImage = (ImageView) itemView.findViewById(R.id.colorbackground);
                photoImage = (ImageView) itemView.findViewById(R.id.imgphoto);

                nextImage = itemView.findViewById(R.id.imgnext);
                // Captured here, before any bind has changed them.
                nextImageVisibility = nextImage.getVisibility();
                courseNameColors = courseNameView.getTextColors();
                earlyEntrySize = earlyEntryView.getTextSize();
                noOrderView = itemView.findViewById(R.id.item_no_order);
            } else if (recordType==2) {
                shadowFrame = (FrameLayout) itemView.findViewById(R.id.frame_shadow);
                itemLayout = itemView.findViewById(R.id.item_record_layout);
                dateView = itemView.findViewById(R.id.item_record_date);
                timeLine = itemView.findViewById(R.id.item_time_line);
                whiteBackground = (ConstraintLayout) itemView.findViewById(R.id.whitebackground);
                strokeImage = (ImageView) itemView.findViewById(R.id.colorstroke);
                backgroundImage = (ImageView) itemView.findViewById(R.id.colorbackground);
                photoImage = (ImageView) itemView.findViewById(R.id.imgphoto);

                pinBackView = itemView.findViewById(R.id.item_pint_back_view);
                pinFrontView = itemView.findViewById(R.id.item_pint_front_view);
                backgroundFrame = itemView.findViewById(R.id.background);
            } else if (recordType==3) {
                itemLayout = itemView.findViewById(R.id.item_record_layout);
                dateView = itemView.findViewById(R.id.item_record_date);
                whiteBackground = (ConstraintLayout) itemView.findViewById(R.id.whitebackground);
                strokeImage = (ImageView) itemView.findViewById(R.id.colorstroke);
                backgroundImage = (ImageView) itemView.findViewById(R.id.colorbackground);
                photoImage = (ImageView) itemView.findViewById(R.id.imgphoto);
                moreTitleView = itemView.findViewById(R.id.item_record_more_title);
                moreCheckView = itemView.findViewById(R.id.item_record_more_check);
                moreTitleVisibility = moreTitleView.getVisibility();
                moreCheckVisibility = moreCheckView.getVisibility();
            } else {
                itemLinearLayout = itemView.findViewById(R.id.item_record_layout);
                timeLine = itemView.findViewById(R.id.item_time_line);
                pinBackView = itemView.findViewById(R.id.item_pint_back_view);
                // Both pins are tinted once when the holder is created rather than on each bind;
                // AppConfig.pinColor must be a string Color.parseColor accepts.
                ViewStyler.setBackgroundTint(pinBackView, Color.parseColor(AppConfig.pinColor));
                pinFrontView = itemView.findViewById(R.id.item_pint_front_view);
                ViewStyler.setBackgroundTint(pinFrontView, Color.parseColor(AppConfig.pinColor));
            }

        }
    }

}
