/*
 * A full-screen page that searches course schedules from today through DAYS - 1 days ahead and
 * lists the matches grouped by day. onViewCreated works out the date range and sets up the
 * adapter, then starts the search. The response goes through group, which filters each day's
 * bookings by the filter's time range and drops those that have already started, turning the rest
 * into header and course rows. setFilter must be called before the view is created, because
 * onViewCreated and search read it.
 */
package filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import api.ApiClient;
import app.list.CourseSearchAdapter;
import app.model.TermInfo;
import app.util.AppLog;
import app.util.Callback2;
import app.util.ErrorDialog2;
import app.util.TimeUtils;
import base.BaseFragment;
import config.AppConfig;
import model.CourseBookingList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The results of a course search over the next DAYS days, for the filter it is given: a course or
 * a teacher (the filter's course or teacher id), a time range of the day, and a store (its keyword,
 * empty for all). Each day with results gets a header row. A tapped course closes the dialog and
 * goes to the result callback.
 */
public class DateRangePickerDialogFragment extends BaseFragment {
    private static final String TAG = "DateRangePickerDialogFragment";
    /**
     * The range includes today, so 7 covers today and the six days that follow.
     */
    private static final int DAYS = 7;

    private SearchFilter filter;
    private ResultCallback<CourseSearchAdapter.SearchGroup> resultCallback;
    private final List<CourseSearchAdapter.SearchGroup> results = new ArrayList<>();
    private CourseSearchAdapter adapter;

    public void setFilter(SearchFilter filter) {
        this.filter = filter;
    }

    public void setResultCallback(ResultCallback<CourseSearchAdapter.SearchGroup> callback) {
        this.resultCallback = callback;
    }

    @Override
    public double getWidthRatio() {
        return 1.0;
    }

    @Override
    public double getHeightRatio() {
        return 1.0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_date_range_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar day = Calendar.getInstance();
        String from = dayFormat.format(day.getTime());
        // Adds DAYS - 1 rather than DAYS because both ends of the range are inclusive.
        day.add(Calendar.DATE, DAYS - 1);
        String to = dayFormat.format(day.getTime());

        ((TextView) view.findViewById(R.id.txt_title)).setText(filter.getTitle());
        ((TextView) view.findViewById(R.id.txt_date_range)).setText(from + " - " + to);
        view.findViewById(R.id.img_cancel).setOnClickListener(v -> dismiss());

        // The list is cleared first so that rows from an earlier view of this fragment are not
        // shown again.
        results.clear();
        adapter = new CourseSearchAdapter(results) {
            @Override
            public void onItemClick(CourseSearchAdapter.SearchGroup item) {
                // The page closes before the callback runs, so the callback sees it already
                // dismissed.
                dismiss();
                if (resultCallback != null) {
                    resultCallback.onResult(item);
                }
            }
        };
        ((RecyclerView) view.findViewById(R.id.search_result_list)).setAdapter(adapter);
        // The same from and to strings shown in the header are the ones sent to the server.
        search(from, to);
    }

    private void search(String from, String to) {
        // ApiClient.init runs before ApiClient.retrofit is read.
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        // Only the id that matches the filter's type is sent; the other parameter stays null, and
        // the store keyword is always sent.
        boolean byTeacher = filter.getCallback() == SearchFilter.FilterType.TEACHER;
        boolean byCourse = filter.getCallback() == SearchFilter.FilterType.COURSE;
        api.getCourseScheduleByDate(AppConfig.accessToken, from, to, filter.getKeyword(), byTeacher ? filter.getTeacher() : null,
                null, byCourse ? filter.getCourse() : null, null).enqueue(new Callback<ArrayList<CourseBookingList>>() {
            @Override
            public void onResponse(Call<ArrayList<CourseBookingList>> call, Response<ArrayList<CourseBookingList>> response) {
                if (response.isSuccessful()) {
                    // A successful response with a null body becomes an empty list through group.
                    adapter.setItems(group(response.body(), filter));
                } else {
                    AppLog.info(TAG, "search failed: " + response.code());
                    // A non-success status empties the list instead of keeping old rows.
                    adapter.setItems(new ArrayList<CourseSearchAdapter.SearchGroup>());
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CourseBookingList>> call, Throwable t) {
                AppLog.info(TAG, "onFailure " + t.getMessage());
                // The context is null once the fragment has been detached, in which case no dialog
                // is shown. The callback does nothing, so the dialog only informs the user.
                if (getContext() != null) {
                    new ErrorDialog2(getContext(), new Callback2() {
                        @Override
                        public void onResult(Object result, Object params) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }, false, false, null, 0);
                }
            }
        });
    }

    /**
     * The rows of the result: per day a header row (the day) and the day's courses that have not
     * started yet and start within the filter's time range.
     */
    static List<CourseSearchAdapter.SearchGroup> group(List<CourseBookingList> days, SearchFilter filter) {
        List<CourseSearchAdapter.SearchGroup> rows = new ArrayList<>();
        if (days == null) {
            return rows;
        }
        for (CourseBookingList day : days) {
            // The header is made only when a day's first matching course is found, so a day
            // without matches gets no header.
            CourseSearchAdapter.SearchGroup header = null;
            for (CourseBookingList.CourseBooking booking : day.getBookings()) {
                String time = booking.getTime();
                // Times are compared as text against both ends, inclusive; for example, "09:30"
                // passes a range from "09:00" to "12:00". Appending ":00" gives TimeUtils a full
                // date and time.
                if (time.compareTo(filter.getStartTime()) < 0 || time.compareTo(filter.getEndTime()) > 0
                        || TimeUtils.isExpired(day.getDate() + " " + time + ":00")) {
                    continue;
                }
                if (header == null) {
                    header = new CourseSearchAdapter.SearchGroup();
                    header.setName(day.getDate());
                    rows.add(header);
                }
                CourseSearchAdapter.SearchGroup.CourseInfo course = new CourseSearchAdapter.SearchGroup.CourseInfo();
                course.setCode(booking.getCourseId());
                course.setName(booking.getCourseName());
                course.setSchedule(day.getDate());
                course.setStartTime(time);
                course.setDuration(booking.getDuration());
                course.setTeacherName(booking.getTeacherName());
                course.setStore(booking.getStoreName());
                course.setDescription(booking.getDescription());
                course.setImageUrl(booking.getPicture());
                // A missing pay-way list becomes an empty list, so the course always has a list of
                // tags.
                course.setTags(booking.getPayWays() == null ? new ArrayList<String>() : booking.getPayWays());
                course.setCourseType(new TermInfo(booking.getTypeName(), booking.isTerm(), null, null));
                // EcInfo is set only for shop items; other courses have none.
                if (booking.isEcItem()) {
                    course.setEcInfo(new CourseSearchAdapter.SearchGroup.CourseInfo.EcInfo(true, booking.getEcItemId()));
                }
                CourseSearchAdapter.SearchGroup row = new CourseSearchAdapter.SearchGroup();
                // Each course row carries its day as the title, as well as the course itself.
                row.setTitle(day.getDate());
                row.setName(booking.getCourseName());
                row.setCourse(course);
                rows.add(row);
            }
        }
        return rows;
    }
}
