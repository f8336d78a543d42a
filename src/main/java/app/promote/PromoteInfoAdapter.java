/*
 * Renders promotion cards in a RecyclerView and turns a tap on a card into navigation.
 * getItemViewType returns a layout resource id, onCreateViewHolder inflates that id directly, and
 * bindItem fills each PromoteViewHolder from promoteList and attaches the click handler. On a
 * click the card is dimmed for a moment, then the item's type picks the route: ticket, passcard
 * and countingPasscard types build a web URL and open it in a WebDialogFragment, while teacher and
 * course types open the hosting activity's date range picker, whose result opens course
 * reservation. promoteList is the one data source shared by counting, binding and click handling.
 */
package app.promote;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galdetia.doraemon.MainActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.ListItemAdapter;
import base.SimpleRecyclerAdapter;
import config.AppConfig;
import app.list.CourseSearchAdapter;
import filter.ResultCallback;
import filter.SearchFilter;
import model.PromoteInfo;
import app.util.AppLog;
import app.util.ListHelper;
import app.util.ViewStyler;
import app.webdialog.WebDialogFragment;

public abstract class PromoteInfoAdapter extends SimpleRecyclerAdapter implements ListItemAdapter<PromoteInfo> {

    public final String TAG = "RecyclerPromoteInfoAdapter";
    private LayoutInflater inflater;
    private Context context;
    private ListHelper imageLoader;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int itemMargin = 0;
    private int cornerRadius = 0;
    /**
     * Counting, binding and click handling all index into this list, so it must not be null once
     * the adapter is attached.
     */
    private List<PromoteInfo> promoteList;

    private int selectedPosition = 0;

    private FragmentManager fragmentManager;


    /**
     * Keeps the caller's list reference, so changes the caller makes to that list are seen by
     * getItemCount on the next layout pass.
     */
    public PromoteInfoAdapter(Context context, FragmentManager manager, ArrayList<PromoteInfo> promoteList) {
        this.context = context;
        this.fragmentManager = manager;
        this.promoteList = promoteList;
        inflater = LayoutInflater.from(context);
        imageLoader = new ListHelper(context);
    }


    @Override
    public int getItemCount() {
        return promoteList.size();
    }


    /**
     * The returned value doubles as the layout to inflate, so every non-empty list uses
     * R.layout.item_promote for every row.
     */
    @Override
    public int getItemViewType(int position) {
        if (promoteList.isEmpty()) {
            return super.getItemViewType(position);
        } else {
            return R.layout.item_promote;
        }
    }

    public void bindItem(final PromoteViewHolder holder, final int position) {
        // Integer division comes first: with screenWidth 1080 and more than three items the card
        // is 108 * 8.5 = 918 px wide, leaving room to see the next card; otherwise it is 108 * 10
        // = 1080 px, and a width of 1085 would still give 1080.
        if (promoteList.size()>3){
            holder.promoteLayout.getLayoutParams().width = (int)((AppConfig.screenWidth/10)*8.5);
        }else{
            holder.promoteLayout.getLayoutParams().width = (AppConfig.screenWidth/10)*10;
        }

        // 於layout 顯示
        // stroke
        int color = ColorUtils.setAlphaComponent(
                holder.itemView.getContext().getResources().getColor(R.color.color_FFFFFFFF),
                51);
        // GradientDrawable takes eight radii as x/y pairs for the four corners, so repeating 23
        // eight times rounds all corners equally; the stroke is 3 px of white at alpha 51 of 255,
        // about 20 percent.
        cornerRadius = 23;
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        shape.setStroke(3, color);
        ViewStyler.setBackground(holder.strokeImage, shape);

        // image
        holder.courseImage.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
        // The CENTER_CROP scale type is set on the drawee hierarchy before the URI so the loaded
        // image fills the card and crops any overflow.
        holder.courseImage.setImageURI(promoteList.get(position).getImageUrl());

        // set name
        holder.nameView.setText(promoteList.get(position).getTitle());

        // set description
        String description = androidx.core.text.HtmlCompat.fromHtml(promoteList.get(position).getDescription(), 0).toString();
        // fromHtml with flag 0 parses the markup and toString keeps only the text, so "<b>New</b>
        // class" is shown as "New class".
        holder.descriptionView.setText(description);

        // 卡片點擊事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dimItemHolder(holder);

                // 找對應url
                String mType = promoteList.get(position).getType();
                // position is captured when the row is bound, so the click reads whatever item
                // sits at that index in promoteList at click time.
                String mTargetID = promoteList.get(position).getTargetId();
                String mTargetName = promoteList.get(position).getTitle();
                String customOrderUrl = "";
                boolean customOrder = false;
                // Only the ticket, passcard and countingPasscard branches set customOrder; teacher
                // and course open the picker directly, and any other type just logs.
                switch (mType) {
                    case "ticket":
                        AppLog.info(TAG, " [promote] click ticket  ");
                        // With target id 42 this gives webUrl + "/point/42?from=app"; the passcard
                        // branches differ only in the path segment.
                        customOrderUrl = AppConfig.webUrl +"/point/"+ mTargetID+"?from=app";
                        customOrder = true;
                        break;
                    case "passcard":
                        AppLog.info(TAG, " [promote] click passcard  ");
                        customOrderUrl = AppConfig.webUrl +"/passcard/"+mTargetID+"?from=app";
                        customOrder = true;
                        break;
                    case "countingPasscard":
                        AppLog.info(TAG, " [promote] click countingPasscard  ");
                        customOrderUrl = AppConfig.webUrl +"/countingPasscard/"+mTargetID+"?from=app";
                        customOrder = true;
                        break;
                    // The item view's context is cast to MainActivity, so these branches need the
                    // list hosted in that activity; the picker's result callback then opens course
                    // reservation with the chosen course code.
                    case "teacher":
                        AppLog.info(TAG, " [promote] click teacher  ");
                        ((MainActivity)holder.itemView.getContext()).showDateRangePicker(
                                SearchFilter.FilterType.TEACHER, mTargetID, mTargetName , null, null , null, null,
                                new ResultCallback<CourseSearchAdapter.SearchGroup>() {
                                    @Override
                                    public void onResult(CourseSearchAdapter.SearchGroup value) {
                                        ((MainActivity)holder.itemView.getContext())
                                                .showCourseReserve(value.getCourse().getCode());
                                    }
                                });
                        break;
                    case "course":
                        AppLog.info(TAG, " [promote] click course  ");
                        ((MainActivity)holder.itemView.getContext()).showDateRangePicker(
                                SearchFilter.FilterType.COURSE, mTargetID, mTargetName , null, null , null, null,
                                new ResultCallback<CourseSearchAdapter.SearchGroup>() {
                                    @Override
                                    public void onResult(CourseSearchAdapter.SearchGroup value) {
                                        ((MainActivity)holder.itemView.getContext())
                                                .showCourseReserve(value.getCourse().getCode());
                                    }
                                });
                        break;
                    default:
                        AppLog.info(TAG, " [promote] click other  ");
                }
                // Opened through the FragmentManager passed to the constructor, with sharing
                // enabled and the adapter TAG as fragment tag.
                if (customOrder){
                    WebDialogFragment webDialogFragment = new WebDialogFragment();
                    webDialogFragment.setTitle(holder.itemView.getContext().getString(R.string.ec_title));
                    webDialogFragment.setUrl(customOrderUrl);
                    webDialogFragment.setShareVisible(true);
                    webDialogFragment.show(fragmentManager, TAG);
                }

            }
        });



    }


    /**
     * viewType is the layout id from getItemViewType, which is why it can be inflated as is.
     */
    @Override
    public PromoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new PromoteViewHolder(view);
    }


    /**
     * Holds the card's views, looked up once per inflated row, plus the dimmed flag used by
     * dimItemHolder.
     */
    public class PromoteViewHolder extends RecyclerView.ViewHolder {

        /* Views */
        private FrameLayout itemFrame;
        private ConstraintLayout promoteLayout;
        private SimpleDraweeView courseImage;
        private ImageView strokeImage;
        private TextView nameView;
        private TextView descriptionView;

        /* True while the item is dimmed, so a second tap does not take the dimmed colours as its own */
        private boolean dimmed;

        /* Constructor */
        public PromoteViewHolder(View itemView) {
            super(itemView);
            itemFrame = itemView.findViewById(R.id.fItem);
            promoteLayout =itemView.findViewById(R.id.layout_promoteinfo);
            courseImage = itemView.findViewById(R.id.course_image);
            strokeImage = itemView.findViewById(R.id.imgStroke);
            nameView = itemView.findViewById(R.id.promote_name);
            descriptionView = itemView.findViewById(R.id.promote_description);
        }
    }

    /**
     * Only swaps the reference; no change notification is sent here, so the caller must trigger a
     * rebind for the list to redraw.
     */
    public void setPromoteList(List<PromoteInfo> list) { this.promoteList = list; }

    // briefly dims the item as click feedback
    public void dimItemHolder(final PromoteViewHolder holder) {
        Handler handler = new Handler();
        // Returns while a dim is already in progress, so the originals read below are never the
        // dimmed colours.
        if (holder.dimmed) {
            return;
        }
        holder.dimmed = true;
        final int originalColorTitle = holder.nameView.getCurrentTextColor();
        final int originalColorDesc = holder.descriptionView.getCurrentTextColor();

        // 76 of 255 is about 30 percent opacity: the image uses it directly and each text colour
        // keeps its RGB with only the alpha replaced.
        final int dimAlpha = 76;
        int dimmedColorTitle = ColorUtils.setAlphaComponent(originalColorTitle, dimAlpha);
        int dimmedColorDesc = ColorUtils.setAlphaComponent(originalColorDesc, dimAlpha);

        holder.courseImage.setImageAlpha(dimAlpha);
        holder.nameView.setTextColor(dimmedColorTitle);
        holder.descriptionView.setTextColor(dimmedColorDesc);

        // After 150 ms the image returns to full alpha 255, the saved colours are restored and the
        // flag clears so the next tap can dim again.
        handler.postDelayed(new Runnable() {
            public void run() {
                holder.courseImage.setImageAlpha(255);
                holder.nameView.setTextColor(originalColorTitle);
                holder.descriptionView.setTextColor(originalColorDesc);
                holder.dimmed = false;
            }
        }, 150);
    }

    /**
     * The cast relies on every holder coming from onCreateViewHolder above; the view type result
     * is not used here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);
        bindItem((PromoteViewHolder)holder, position);
    }


}
