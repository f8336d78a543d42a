/*
 * Feeds a RecyclerView with a flat list of search results: rows whose course is null are section
 * headers, and the rest are course cards. getItemViewType picks each row's layout resource id from
 * that null check, and onCreateViewHolder inflates that id and builds the matching holder.
 * onBindViewHolder then routes each row to bindHeader or bindCourse. While the list is empty, all
 * four RecyclerView callbacks defer to BaseListAdapter instead, with the empty image and text set
 * just before binding. Taps on course rows pass the row's group to onItemClick.
 */
package app.list;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TagAdapter;
import adapter.BaseListAdapter;
import base.ClickableAdapter;
import flex.LayoutDirection;
import app.model.TermInfo;
import app.util.ButtonStyles;
import app.util.ViewStyler;
import config.AppConfig;

public abstract class CourseSearchAdapter extends BaseListAdapter
        implements ClickableAdapter<CourseSearchAdapter.SearchGroup> {
    /**
     * Holds the caller's list itself, not a copy. The constructor and setItems replace it, so this
     * initial empty list lasts only until the constructor body runs.
     */
    private List<SearchGroup> items = new ArrayList<>();

    public CourseSearchAdapter(List<SearchGroup> items) {
        this.items = items;
    }

    /**
     * One row of the result list. A group with a null course is shown as a header using its name
     * as the text; any other group is shown as a course card.
     */
    public static class SearchGroup {
        private String title;

        private String name;

        /**
         * Null marks this group as a header row, and getItemViewType relies on that.
         */
        private CourseInfo course;

        public String getName() {
            return name;
        }

        public CourseInfo getCourse() {
            return course;
        }

        public void setTitle(String value) {
            this.title = value;
        }

        public void setName(String value) {
            this.name = value;
        }

        public void setCourse(CourseInfo value) {
            this.course = value;
        }

        /**
         * Display data for one course card, read by bindCourse for its texts, image, tags and type
         * label.
         */
        public static class CourseInfo {
            private String code;

            private String name;

            private String store;

            private String teacherName;

            private String tag;

            private String duration;

            private String schedule;

            private String startTime;

            private String description;

            private String room;

            private String remark;

            private String level;

            private String imageUrl;

            /**
             * bindCourse reads this list both to fill the tag strip and to toggle the pay icon, so
             * it must be set for every course row. An empty list hides the icon.
             */
            private List<String> tags;

            /**
             * bindCourse calls isTerm and getTypeName on this, so it must be set for every course
             * row.
             */
            private TermInfo courseType;

            private EcInfo ecInfo;

            public EcInfo getEcInfo() {
                return this.ecInfo;
            }

            public void setEcInfo(EcInfo value) {
                this.ecInfo = value;
            }

            public TermInfo getCourseType() {
                return this.courseType;
            }

            public String getName() {
                return this.name;
            }

            public String getDescription() {
                return this.description;
            }

            public String getDuration() {
                return this.duration;
            }

            public String getImageUrl() {
                return this.imageUrl;
            }

            public List<String> getTags() {
                return this.tags;
            }

            public String getCode() {
                return this.code;
            }

            public String getStartTime() {
                return this.startTime;
            }

            public String getStore() {
                return this.store;
            }

            public String getTag() {
                return this.tag;
            }

            public String getTeacherName() {
                return this.teacherName;
            }

            public void setSchedule(String value) {
                this.schedule = value;
            }

            public void setCourseType(TermInfo value) {
                this.courseType = value;
            }

            public void setName(String value) {
                this.name = value;
            }

            public void setDescription(String value) {
                this.description = value;
            }

            public void setDuration(String value) {
                this.duration = value;
            }

            public void setRemark(String value) {
                this.remark = value;
            }

            public void setLevel(String value) {
                this.level = value;
            }

            public void setImageUrl(String value) {
                this.imageUrl = value;
            }

            public void setTags(List<String> value) {
                this.tags = value;
            }

            public void setCode(String value) {
                this.code = value;
            }

            public void setStartTime(String value) {
                this.startTime = value;
            }

            public void setStore(String value) {
                this.store = value;
            }

            public void setTag(String value) {
                this.tag = value;
            }

            public void setRoom(String value) {
                this.room = value;
            }

            public void setTeacherName(String value) {
                this.teacherName = value;
            }

            /** A course sold in the web shop, under the shop's item id. */
            public static class EcInfo {
                private boolean ecEnabled;

                private String ecId;

                /**
                 * Both values are fixed here, and the class offers getters only.
                 */
                public EcInfo(boolean ecEnabled, String ecId) {
                    this.ecEnabled = ecEnabled;
                    this.ecId = ecId;
                }

                public boolean isEcEnabled() {
                    return this.ecEnabled;
                }

                public String getEcId() {
                    return this.ecId;
                }
            }
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;

        /**
         * This is the top margin from the inflated layout. It is read in the constructor, before
         * bindHeader has changed it, so it can be restored when a recycled holder moves away from
         * the first row.
         */
        private int defaultTopMargin;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            defaultTopMargin = ((ViewGroup.MarginLayoutParams) title.getLayoutParams()).topMargin;
        }
    }

    /**
     * Clears the title's top margin for the first row and restores the layout default for any
     * other row. Both branches are needed because a holder bound at position 0 may later be reused
     * lower down. Example: a header at 0 gets margin 0, and the same holder later bound at 5 gets
     * defaultTopMargin back.
     */
    private void bindHeader(HeaderHolder holder, int position) {
        SearchGroup item = items.get(position);
        if (position == 0) {
            ViewStyler.setTopMargin(holder.title, 0);
        } else {
            ViewStyler.setTopMargin(holder.title, holder.defaultTopMargin);
        }
        holder.title.setText(item.getName());
    }

    public class CourseHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView imageView;

        private TextView name;

        private TextView tag;

        private TextView startTime;

        private TextView duration;

        public TextView teacherName;

        private ImageView storeIcon;

        private TextView store;

        private TextView description;

        private ImageView payIcon;

        private RecyclerView tagList;

        private TextView courseType;

        public CourseHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.course_image);
            name = itemView.findViewById(R.id.course_name);
            tag = itemView.findViewById(R.id.course_tag);
            startTime = itemView.findViewById(R.id.course_startTime);
            duration = itemView.findViewById(R.id.course_duration);
            teacherName = itemView.findViewById(R.id.course_teacherName);
            storeIcon = itemView.findViewById(R.id.imageView_store);
            store = itemView.findViewById(R.id.course_store);
            description = itemView.findViewById(R.id.course_description);
            payIcon = itemView.findViewById(R.id.imageView_pay);
            tagList = itemView.findViewById(R.id.recycler_tag_list);
            courseType = itemView.findViewById(R.id.textview_course_type_tag);
        }
    }

    /**
     * The course must be non-null, which getItemViewType ensures by giving this layout only to
     * groups that have a course.
     */
    private void bindCourse(CourseHolder holder, int position) {
        final SearchGroup item = items.get(position);
        SearchGroup.CourseInfo course = item.getCourse();
        ((GenericDraweeHierarchy) holder.imageView.getHierarchy()).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        holder.imageView.setImageURI(course.getImageUrl());
        holder.name.setText(course.getName());
        // Each text field is hidden when its value is null or empty (TextUtils.isEmpty treats both
        // as empty) and shown otherwise. Setting both text and visibility on every bind keeps a
        // recycled card from holding a previous course's values.
        holder.name.setVisibility(
                TextUtils.isEmpty(course.getName()) ? TextView.GONE : TextView.VISIBLE);
        holder.tag.setText(course.getTag());
        holder.tag.setVisibility(
                TextUtils.isEmpty(course.getTag()) ? TextView.GONE : TextView.VISIBLE);
        holder.startTime.setText(course.getStartTime());
        holder.startTime.setVisibility(
                TextUtils.isEmpty(course.getStartTime()) ? TextView.GONE : TextView.VISIBLE);
        holder.duration.setText(course.getDuration());
        holder.duration.setVisibility(
                TextUtils.isEmpty(course.getDuration()) ? TextView.GONE : TextView.VISIBLE);
        holder.teacherName.setText(course.getTeacherName());
        holder.teacherName.setVisibility(
                TextUtils.isEmpty(course.getTeacherName()) ? TextView.GONE : TextView.VISIBLE);
        holder.description.setText(course.getDescription());
        holder.description.setVisibility(
                TextUtils.isEmpty(course.getDescription()) ? TextView.GONE : TextView.VISIBLE);
        holder.store.setText(course.getStore());
        holder.store.setVisibility(
                TextUtils.isEmpty(course.getStore()) ? TextView.GONE : TextView.VISIBLE);
        // The store icon follows the store text, so both disappear together when no store is
        // given.
        holder.storeIcon.setVisibility(
                TextUtils.isEmpty(course.getStore()) ? TextView.GONE : TextView.VISIBLE);
        // The pay icon is tied to the tag list: it shows when there is at least one tag and hides
        // when the list is empty.
        holder.payIcon.setVisibility(course.getTags().isEmpty() ? TextView.GONE : TextView.VISIBLE);
        // A new TagAdapter is built on each bind, so the nested horizontally scrolling list always
        // shows this course's tags.
        holder.tagList.setAdapter(new TagAdapter(course.getTags(), LayoutDirection.HORIZONTAL_SCROLL));
        // The type label is visible only for term courses, but its text and theme-colored rounded
        // background are set in every case.
        holder.courseType.setVisibility(course.getCourseType().isTerm() ? TextView.VISIBLE : TextView.GONE);
        holder.courseType.setText(course.getCourseType().getTypeName());
        ViewStyler.setBackground(holder.courseType, ButtonStyles.rounded(50, Color.parseColor(AppConfig.themeColor), Color.parseColor(AppConfig.themeColor)));
        // The listener captures this bind's group, so a tap reports the item the holder was last
        // bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(item);
            }
        });
    }

    /**
     * With no items, the count comes from the base adapter. This isEmpty check must match the ones
     * in getItemViewType, onBindViewHolder and onCreateViewHolder, or a base row would reach the
     * course and header code.
     */
    @Override
    public int getItemCount() {
        if (items.isEmpty()) {
            return super.getItemCount();
        } else {
            return items.size();
        }
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty()) {
            return super.getItemViewType(position);
        } else if (items.get(position).getCourse() == null) {
            return R.layout.item_search_header;
        } else {
            return R.layout.item_search_chlid;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.isEmpty()) {
            setEmptyImage(holder.itemView.getContext().getResources().getDrawable(R.drawable.img_empty));
            setEmptyText(holder.itemView.getContext().getString(R.string.fragment_filter_no_available_class));
            super.onBindViewHolder(holder, position);
            return;
        }
        // While the list has items, only the two layout ids from getItemViewType reach this
        // switch, and any other type would be ignored.
        switch (getItemViewType(position)) {
            case R.layout.item_search_chlid:
                bindCourse((CourseHolder) holder, position);
                break;
            case R.layout.item_search_header:
                bindHeader((HeaderHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (items.isEmpty()) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // Any type that is not the course layout gets a HeaderHolder, so the header layout is
            // chosen by elimination.
            if (viewType != R.layout.item_search_chlid) {
                return new HeaderHolder(view);
            } else {
                return new CourseHolder(view);
            }
        }
    }

    /**
     * Replaces the whole list and refreshes every row. Switching between an empty and a non-empty
     * list also flips all four callbacks between base rows and this adapter's own rows.
     */
    public void setItems(List<SearchGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
