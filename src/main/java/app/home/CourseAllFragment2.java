/*
 * Shows the course list for one day inside a CourseAllFragment parent. onAttach reads the day key
 * from the arguments. onCreateView takes that day's courses and the reserved-course list from the
 * parent and binds them, with the stored selected date, to a CourseAllAdapter. A click on an EC
 * item opens a web dialog built from AppConfig. Any other click asks MainActivity to show the
 * reservation screen and stores the item's teacher id.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;

import java.util.ArrayList;

import app.list.CourseAllAdapter;
import app.webdialog.WebDialogFragment;
import base.BaseFragment;
import config.AppConfig;
import model.CourseBookingList;
import model.CourseSchedule;
import app.util.ResourceUtils;

public class CourseAllFragment2 extends BaseFragment {
    /**
     * Stays null when the fragment has no arguments bundle, and is "" when the bundle lacks the
     * DAY key; the value is passed unchanged to getCoursesForDate.
     */
    private String day;
    /**
     * Static, so every instance shares one list; each onCreateView replaces it with the reserved
     * list from the CourseAllFragment returned by getParentFragment().
     */
    private static ArrayList<CourseSchedule.CourseSlot> courses = new ArrayList<>();

    String storeId = "";
    String storePhone = "";
    String[] storeIdParts = null;
    String[] storePhoneParts = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            day = bundle.getString("DAY", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_all_bookinfo, container, false);

        // The object returned by getParentFragment() must be a CourseAllFragment, or this cast throws
        // ClassCastException.
        courses = ((CourseAllFragment) getParentFragment()).getUserReservedInfos();
        // Read from the same ResourceUtils store that the click handler writes pTeacherId into;
        // the adapter receives it as its third argument.
        String selectedCourseDate = ResourceUtils.getValue(getContext(), "selectedCourseDate", "string");

        // getCoursesForDate(day) selects the rows to show, while the static courses list is passed
        // as the reserved set.
        CourseAllAdapter adapter = new CourseAllAdapter(((CourseAllFragment) getParentFragment()).getCoursesForDate(day), courses, selectedCourseDate) {
            @Override
            public void onCourseClick(CourseBookingList.CourseBooking item, int pos) {
                if (item.isEcItem()) {
                    storeId = ResourceUtils.getValue(CourseAllFragment2.this.getContext(), "pStoreID", "string");
                    storePhone = ResourceUtils.getValue(CourseAllFragment2.this.getContext(), "pStorePhone", "string");
                    // Reads the store values before splitting, so the parts arrays reflect the
                    // stored values at the time of this click.
                    splitStoreInfo();

                    // The host is either AppConfig.ecHost or the fixed default, and the same
                    // ecUrlFormat is filled with brandId and the item's EC id in both branches, so
                    // only the prefix differs.
                    String url = AppConfig.useCustomEcHost ? AppConfig.ecHost + String.format(AppConfig.ecUrlFormat, AppConfig.brandId, item.getEcItemId()) : "https://ec.store.example/" + String.format(AppConfig.ecUrlFormat, AppConfig.brandId, item.getEcItemId());
                    url += "&from=app";

                    WebDialogFragment dialog = new WebDialogFragment();
                    dialog.setTitle(CourseAllFragment2.this.getString(R.string.ec_title));
                    dialog.setUrl(url);
                    dialog.setShareVisible(true);
                    // Shown through the child fragment manager, so the dialog belongs to this
                    // fragment rather than to the activity.
                    dialog.show(CourseAllFragment2.this.getChildFragmentManager(), "ListAdapter_CourseAll");
                } else {
                    // getActivity() is null once the fragment is detached, and casting null
                    // passes, so the reservation screen is simply skipped; a non-MainActivity host
                    // would throw on the cast.
                    if (((MainActivity) CourseAllFragment2.this.getActivity()) != null) {
                        ((MainActivity) CourseAllFragment2.this.getActivity()).showCourseReserve(item.getCourseId());
                    }
                    // TextUtils.isEmpty treats both null and "" as empty, so the fallback teacher
                    // id is stored only then; this write happens even when the activity check
                    // above skipped the reservation call.
                    ResourceUtils.setValue(CourseAllFragment2.this.getContext(), "pTeacherId", TextUtils.isEmpty(item.getPrimaryTeacherId()) ? item.getFallbackTeacherId() : item.getPrimaryTeacherId(), "string");
                }
            }
        };

        RecyclerView recyclerView = v.findViewById(R.id.course_all_data_list);
        recyclerView.setAdapter(adapter);

        return v;
    }

    /**
     * String.split("_") drops trailing empty parts, so "12_34" gives ["12","34"], "12_" gives
     * ["12"], and "" gives a single empty string.
     */
    private void splitStoreInfo() {
        storeIdParts = new String[0];
        storePhoneParts = new String[0];
        storeIdParts = storeId.split("_");
        storePhoneParts = storePhone.split("_");
    }
}
