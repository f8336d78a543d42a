/*
 * Shows a full-screen filter dialog where the user picks a store and then searches courses by
 * course, teacher or time range. onViewCreated binds and styles the views and then calls
 * loadSearchFilter, which fetches the options with Retrofit and, on success, rebuilds the paired
 * id and name maps that feed the option pickers. One click listener opens the picker that matches
 * the tapped view, and the search button maps the chosen picker indexes back to ids. Picking a
 * store saves it in AppConfig and in static fields, notifies CourseAllFragment's handler and
 * reloads the options.
 */
package filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.home.CourseAllFragment;
import app.list.CourseSearchAdapter;
import app.webdialog.WebDialogFragment;

import base.BaseFragment;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import model.SearchFilterResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppLog;
import app.util.ButtonStyles;
import app.util.Callback2;
import app.util.ErrorDialog2;
import app.util.ViewStyler;

import pickerdialog.OptionPicker;
import pickerdialog.TimePicker;

public class SearchFilterDialogFragment extends BaseFragment {
    /**
     * Each id map and its name map share dense keys 0..n-1 in insertion order, so a picker index
     * is the key into both; storeIds keeps a null id at key 0 for the all-stores entry when
     * multiStore is on.
     */
    private LinkedHashMap<Integer, String> storeIds = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> storeNames = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> teacherIds = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> teacherNames = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> courseIds = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> courseNames = new LinkedHashMap<>();
    /**
     * The pickers live as long as this fragment; their items are replaced on each load and their
     * listeners are set again on each click.
     */
    private OptionPicker storePicker = new OptionPicker();
    private OptionPicker coursePicker = new OptionPicker();
    private OptionPicker teacherPicker = new OptionPicker();
    private TimePicker timePicker = new TimePicker();

    private RadioGroup filterGroup;
    private TextView storeView;
    private TextView courseView;
    private Button searchButton;

    /**
     * Static, so the last picked store outlives this dialog and getCurrentStoreId can read it from
     * anywhere; only the store picker listener writes these.
     */
    private static int currentStoreIndex;
    private static String currentStoreId;


    private ViewGroup loadingLayout;
    private ImageView loadingImage;

    public static String getCurrentStoreId() {
        return currentStoreId;
    }


    /**
     * Time of the last handled click in milliseconds; starting at zero lets the first click
     * through.
     */
    private long lastClickTime = 0;

    /**
     * Disables search and shows the spinner, then fetches the brand's filter options
     * asynchronously. The callbacks log every response, show an error dialog on failure and fill
     * the pickers on success. It needs searchButton and the loading views already bound, so it
     * runs at the end of onViewCreated and again after each store pick.
     */
    private void loadSearchFilter() {
        searchButton.setEnabled(false);
        showLoading(true);

        api.ApiClient.init();
        API_command retrofitGetSearchFilter =
        		api.ApiClient.retrofit.create(API_command.class);
        api.ApiClient.logRequest("SearchDialogFragment", "GetSearchFilterAPI");


        final Call<SearchFilterResponse> getSearchFilterCall = retrofitGetSearchFilter.getSearchFilter(config.AppConfig.brandId);
        getSearchFilterCall.enqueue(new Callback<SearchFilterResponse>() {
            @Override
            public void onResponse(Call<SearchFilterResponse> call, Response<SearchFilterResponse> response) {
            	String resultCode = "";

                // For a non-2xx response the error body text, if there is one, becomes resultCode
                // for both the log and the error dialog.
                if (!response.isSuccessful()) {
                    if(response.errorBody() != null) {
                        try {
                            resultCode = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                	api.ApiClient.logResponse("SearchDialogFragment", "Response",
                			"GetSearchFilterAPI", response.raw().request().url().toString(),
                			String.valueOf(response.code()), resultCode);
                    // Status 400, 401 or 403 passes the server text to the dialog; any other
                    // failing status, for example 500, gets a generic dialog with no text.
                    if(response.code() == 400 || response.code() == 401 || response.code() == 403){
                        new ErrorDialog2(getContext(), callback, true, response.isSuccessful(), resultCode, 1);
                    }else{
                        new ErrorDialog2(getContext(), callback, false, false, null, 0);
                    }

                } else {
                    if(response.errorBody() != null) {

                        try {
                            resultCode = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        api.ApiClient.logResponse("SearchDialogFragment", "Response",
                    			"GetSearchFilterAPI", response.raw().request().url().toString(),
                    			String.valueOf(response.code()), resultCode);

                        AppLog.debug("SearchDialogFragment", resultCode);

                    } else if(response.errorBody() == null){
                        // The body is turned back into JSON only for the log; if that throws,
                        // resultCode stays empty and the data is still handled.
                        if (response.body() != null) {
                            try {
                                resultCode = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        api.ApiClient.logResponse("SearchDialogFragment", "Response",
                    			"GetSearchFilterAPI", response.raw().request().url().toString(),
                    			String.valueOf(response.code()), resultCode);

                        handleSearchFilter(response.body());
                    }
                }
                // Hides the spinner on every onResponse path, after handleSearchFilter has filled
                // the pickers.
                showLoading(false);
            }

            @Override
            public void onFailure(Call<SearchFilterResponse> call, Throwable t) {
            	api.ApiClient.logResponse("SearchDialogFragment", "Response",
            			"GetSearchFilterAPI", "",
            			"", t.getMessage());

                AppLog.debug("SearchDialogFragment", "onFailure " + t.getMessage());
                // Network or conversion failures get the same generic dialog as an unexpected
                // status.
                new ErrorDialog2(getContext(), callback, false, false, null, 0);
                showLoading(false);
            }

            // Passed to every ErrorDialog2 here; both methods are empty, so nothing in this
            // fragment reacts to the dialog.
            private Callback2 callback = new Callback2() {
                @Override
                public void onResult(Object result, Object params) {
                }

                @Override
                    public void onComplete() {

                }
            };

            // Rebuilds the stores, courses and teachers from the response and pushes each name
            // list into its picker. It then resets the filter UI for the checked tab and notifies
            // CourseAllFragment's handler. With null data only the leading entries remain.
            private void handleSearchFilter(SearchFilterResponse data) {
                storeIds.clear();
                storeNames.clear();

                // The labels come from the activity's strings; when the fragment is detached, c is
                // null and the placeholder labels are skipped.
                Context c = getActivity();

                // With multiStore on, key 0 is the all-stores entry with a null id and the real
                // stores follow; using size() as the next key keeps keys dense, so stores A and B
                // become {0:null, 1:A, 2:B}.
                if(config.AppConfig.multiStore) {
                    storeIds.put(0, null);
                    if (c != null) {
                        storeNames.put(0, c.getString(R.string.fragment_all_store));
                    }
                }

                if (data != null && !data.getStores().isEmpty()){
                	for(SearchFilterResponse.StoreItem item : data.getStores()){
                		storeIds.put(storeIds.size(), item.getId());
                		storeNames.put(storeNames.size(), item.getName());
                    }
                }
                storePicker.setItems(storeNames.values().toArray(new String[storeNames.values().size()]));
                // Keeps the picker on the store shown in the label once the list is filled.
                int storePosition = new ArrayList<>(storeNames.values()).indexOf(storeView.getText().toString());
                storePicker.setSelectedIndex(storePosition == -1 ? 0 : storePosition);

                courseIds.clear();
                // Key 0 is the prompt entry with an empty id; picking it means no course is
                // chosen.
                courseIds.put(0, "");
                courseNames.clear();
                if (c != null) {
                   courseNames.put(0, c.getString(R.string.fragment_course_choose_course) );
                }
                if (data != null && !data.getCourseGroups().isEmpty()) {
                    for (int i = 0; i < data.getCourseGroups().size(); ++i) {
                        if (data.getCourseGroups().get(i) != null &&
                                !data.getCourseGroups().get(i).getCourses().isEmpty())
                            for (int j = 0; j < data.getCourseGroups().get(i).getCourses().size(); ++j) {
                                // Courses are deduplicated by id across groups: groups [c1,c2] and
                                // [c2,c3] give ids {0:"", 1:c1, 2:c2, 3:c3}, and the second c2 is
                                // only logged.
                                if(!courseIds.containsValue(data.getCourseGroups().get(i).getCourses().get(j).getId())) {
                                    courseIds.put(courseIds.size(), data.getCourseGroups().get(i).getCourses().get(j).getId());
                                    courseNames.put(courseNames.size(), data.getCourseGroups().get(i).getCourses().get(j).getName());
                                }else{
                                    AppLog.debug("SearchDialogFragment", "PASS " + data.getCourseGroups().get(i).getCourses().get(j).getId() + " - " + data.getCourseGroups().get(i).getCourses().get(j).getName() );
                                }
                            }
                    }
                }
                coursePicker.setItems(courseNames.values().toArray(new String[courseNames.values().size()]));

                // Teachers follow the course pattern: a prompt at key 0, and ids repeated across
                // groups are skipped and logged.
                teacherIds.clear();
                teacherIds.put(0, "");
                teacherNames.clear();
                if (c != null) {
                    teacherNames.put(0, c.getString(R.string.fragment_course_choose_teacher) );
                }
                if (data != null && !data.getTeacherGroups().isEmpty()){
                    for (int i = 0; i < data.getTeacherGroups().size(); ++i) {
                        if (data.getTeacherGroups().get(i) != null &&
                                !data.getTeacherGroups().get(i).getTeachers().isEmpty())
                            for (int j = 0; j < data.getTeacherGroups().get(i).getTeachers().size(); ++j) {
                                if(!teacherIds.containsValue(data.getTeacherGroups().get(i).getTeachers().get(j).getId())) {
                                    teacherIds.put(teacherIds.size(), data.getTeacherGroups().get(i).getTeachers().get(j).getId());
                                    teacherNames.put(teacherNames.size(), data.getTeacherGroups().get(i).getTeachers().get(j).getName());
                                }else{
                                    AppLog.debug("SearchDialogFragment", "PASS " + data.getTeacherGroups().get(i).getTeachers().get(j).getId() + " - " + data.getTeacherGroups().get(i).getTeachers().get(j).getName() );
                                }
                            }
                    }
                }
                teacherPicker.setItems(teacherNames.values().toArray(new String[teacherNames.values().size()]));

                // Runs only after the name maps are filled, because updateFilterUi reads the
                // prompt labels from key 0.
                updateFilterUi(filterGroup.getCheckedRadioButtonId());

                // Tells CourseAllFragment through its static refresh handler that the options have
                // been rebuilt.
                CourseAllFragment.refreshHandler.sendEmptyMessage(911002);
            }
        });
    }

    /**
     * Called on each tab change and after each load. Every picker goes back to its first entry and
     * the time range to the full slot list, so a choice made on one tab never carries over to
     * another.
     */
    private void updateFilterUi(int checkId) {
        coursePicker.setSelectedIndex(0);
        teacherPicker.setSelectedIndex(0);
        timePicker.setStartTime(TimePicker.TIME_SLOTS[0]);
        timePicker.setEndTime(TimePicker.TIME_SLOTS[TimePicker.TIME_SLOTS.length - 1]);

        String hint = null;
        String text = null;

        // The course and teacher tabs show the prompt as a hint and keep search disabled until a
        // real entry is picked. The time tab can be searched at once, showing first slot - last
        // slot as text. Any other id leaves hint and text null and the button unchanged.
        switch (checkId) {
            case R.id.rbtn_Course: {
                searchButton.setEnabled(false);
                hint = courseNames.get(0);
            }
            break;

            case R.id.rbtn_Teacher: {
                searchButton.setEnabled(false);
                hint = teacherNames.get(0);
            }
            break;

            case R.id.rbtn_Time: {
                searchButton.setEnabled(true);
                text = timePicker.getStartTime() + " - " + timePicker.getEndTime();
            }
            break;
        }

        // Setting null text on the course and teacher tabs clears an earlier choice so that the
        // hint shows.
        courseView.setHint(hint);
        courseView.setText(text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ImageView imgCancel = view.findViewById(R.id.img_cancel);
        imgCancel.setOnClickListener(clickListener);
        ViewStyler.tintImage(imgCancel, Color.parseColor(config.AppConfig.themeColor));

        storeView = view.findViewById(R.id.txt_choose_store);
        storeView.setVisibility(config.AppConfig.multiStore ? View.VISIBLE : View.GONE);
        storeView.setOnClickListener(clickListener);
        // Starts from the store name remembered in AppConfig; handleSearchFilter later matches
        // this same text to restore the picker position.
        storeView.setText(config.AppConfig.selectedStoreName);

        // This runs before any load, so for a fresh fragment the map is empty and indexOf gives
        // -1, which falls back to index 0.
        List<String> mList = new ArrayList<>(storeNames.values());
        int selectedPosition = mList.indexOf(storeView.getText().toString());
        storePicker.setSelectedIndex(selectedPosition  == -1 ? 0 : selectedPosition);

        courseView = view.findViewById(R.id.txt_course_choose_item);
        courseView.setOnClickListener(clickListener);
        ViewStyler.setBackground(courseView, ButtonStyles.rounded(10,
                getContext().getResources().getColor(R.color.color_enable_background),
                getContext().getResources().getColor(R.color.color_disable_background)));

        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(clickListener);
        searchButton.setTextColor(ButtonStyles.createStates(getContext().getResources().getColor(R.color.color_button_disable),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content),
                getContext().getResources().getColor(R.color.color_button_content)) );
        ViewStyler.setBackground(searchButton, ButtonStyles.rounded(10, Color.parseColor(config.AppConfig.themeColor),
                getContext().getResources().getColor(R.color.color_disable_background)));

        // Each tab change resets the selections through updateFilterUi.
        filterGroup = view.findViewById(R.id.radioGroup);
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateFilterUi(checkedId);
            }
        });

        ViewStyler.setBackground((RadioButton) view.findViewById(R.id.rbtn_Course), ButtonStyles.checkedBackground(getContext(),
                4, Color.TRANSPARENT,
                Color.parseColor(config.AppConfig.themeColor), 0));

        ViewStyler.setBackground((RadioButton) view.findViewById(R.id.rbtn_Teacher), ButtonStyles.checkedBackground(getContext(),
                4, Color.TRANSPARENT,
                Color.parseColor(config.AppConfig.themeColor), 0));

        ViewStyler.setBackground((RadioButton) view.findViewById(R.id.rbtn_Time), ButtonStyles.checkedBackground(getContext(),
                4, Color.TRANSPARENT,
                Color.parseColor(config.AppConfig.themeColor), 0));

        // These must be bound before loadSearchFilter, which calls showLoading straight away.
        loadingLayout = view.findViewById(R.id.layoutLoading);
        loadingImage = view.findViewById(R.id.loading_image);

        loadSearchFilter();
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
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.dialog_fragment_search_filter, parent, false);
    }

    /**
     * Serves the cancel icon, the store label, the choice label and the search button. The picker
     * branches only set a listener and pick the dialog, which is shown once after the switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View view) {
            long current = System.currentTimeMillis();
            // Ignore clicks that come within one second of the last handled one.
            if((current - lastClickTime) > 1000){
                // Only handled clicks move lastClickTime: after one handled at 5000 ms, a click at
                // 5800 ms is dropped (800) and one at 6100 ms is handled (1100).
                lastClickTime = current;
                BaseFragment picker = null;
                // The option pickers share this tag; only the time picker replaces it.
                String tag = "PickerDialogFragment";

                switch (view.getId()) {
                    case R.id.img_cancel:
                        dismiss();
                        break;
                    case R.id.txt_choose_store:
                        // Choosing a store saves its name in AppConfig and its index and id in the
                        // static fields, and updates the label. It then reloads the options
                        // between two handler messages; the reload matches the new label so the
                        // picker stays on the chosen store.
                        storePicker.setOnOptionSelectedListener(new OptionPicker.OptionSelectedListener() {
                            @Override
                            public void onOptionSelected(int index, String text) {
                                config.AppConfig.selectedStoreName = text;

                                currentStoreIndex = index;
                                currentStoreId = storeIds.get(index);

                                ((TextView)view).setText(text);
                                CourseAllFragment.refreshHandler.sendEmptyMessage(911001);
                                loadSearchFilter();
                                CourseAllFragment.refreshHandler.sendEmptyMessage(-1);
                            }
                        });
                        picker = storePicker;
                        break;

                    case R.id.txt_course_choose_item:
                        // The same label opens a different picker depending on which tab is
                        // checked.
                        switch (filterGroup.getCheckedRadioButtonId()) {
                            case R.id.rbtn_Course:
                                coursePicker.setOnOptionSelectedListener(new OptionPicker.OptionSelectedListener() {
                                    @Override
                                    public void onOptionSelected(int index, String text) {
                                        ((TextView)view).setText(index == 0 ? null : text);
                                        searchButton.setEnabled(index != 0);
                                    }

                                });
                                picker = coursePicker;
                                break;

                            case R.id.rbtn_Teacher:
                                teacherPicker.setOnOptionSelectedListener(new OptionPicker.OptionSelectedListener() {
                                    @Override
                                    public void onOptionSelected(int index, String text) {
                                        ((TextView)view).setText(index == 0 ? null : text);
                                        searchButton.setEnabled(index != 0);
                                    }
                                });
                                picker = teacherPicker;
                                break;

                            case R.id.rbtn_Time:
                                // No prompt check is needed here, because any time range can be
                                // searched and the button is already enabled on this tab.
                                timePicker.setOnTimeSelectedListener(new TimePicker.TimeSelectedListener() {
                                    @Override
                                    public void onTimeSelected(String start, String end) {
                                        ((TextView)view).setText(start + " - " + end);
                                    }
                                });
                                picker = timePicker;
                                tag = "TimePickerDialogFragment";
                                break;
                        }
                        break;
                    // Builds the query from the checked tab. Course and teacher send the picked
                    // name as title and its id as filter, while time sends the range as title plus
                    // start and end and no filter. The store name and id always come from the
                    // store picker, and the id is null for the all-stores entry.
                    case R.id.btn_search: {
                        view.setEnabled(true);
                        // Stays COURSE unless the teacher or time case replaces it.
                        SearchFilter.FilterType filterType = SearchFilter.FilterType.COURSE;
                        String store = storePicker.getSelectedText();
                        String title = null;
                        String start = null;
                        String end = null;
                        String filter = null;
                        switch (filterGroup.getCheckedRadioButtonId()) {
                            case R.id.rbtn_Course:
                                analytics.Tracker.getInstance().getLogger().track(analytics.AnalyticsEvent.CourseMain_SearchBtnClass);
                                title = courseNames.get(coursePicker.getSelectedIndex());
                                filter = courseIds.get(coursePicker.getSelectedIndex());
                                break;

                            case R.id.rbtn_Teacher:
                                analytics.Tracker.getInstance().getLogger().track(analytics.AnalyticsEvent.CourseMain_SearchBtnTrainer);
                                filterType = SearchFilter.FilterType.TEACHER;
                                title = teacherNames.get(teacherPicker.getSelectedIndex());
                                filter = teacherIds.get(teacherPicker.getSelectedIndex());
                                break;

                            case R.id.rbtn_Time:
                                analytics.Tracker.getInstance().getLogger().track(analytics.AnalyticsEvent.CourseMain_SearchBtnTime);
                                filterType = SearchFilter.FilterType.TIME;
                                title = timePicker.getStartTime() + " - " + timePicker.getEndTime();
                                start = timePicker.getStartTime();
                                end = timePicker.getEndTime();
                                break;
                        }
                        ((MainActivity)getActivity()).showDateRangePicker(filterType, filter, title, store, storeIds.get(storePicker.getSelectedIndex()), start, end, new ResultCallback<CourseSearchAdapter.SearchGroup>() {
                            @Override
                            public void onResult(CourseSearchAdapter.SearchGroup group) {
                                // When the course's ecInfo is enabled, a web address is built from
                                // AppConfig.ecUrlFormat filled with brandId and the ecId, plus
                                // &from=app. Otherwise the course code goes to showCourseReserve
                                // and this dialog closes.
                                if(group.getCourse().getEcInfo() != null && group.getCourse().getEcInfo().isEcEnabled()){
                                    final String ecUrl = "https://ec.storefront.example/" + String.format(config.AppConfig.ecUrlFormat,
                                            config.AppConfig.brandId, group.getCourse().getEcInfo().getEcId()) + "&from=app";
                                    // Shows the web dialog 200 ms later on the current thread's
                                    // looper, as a child of this fragment, which stays open.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {

                                        public void run() {
                                            WebDialogFragment webDialogFragment = new WebDialogFragment();
                                            webDialogFragment.setTitle(getContext().getResources().getString(R.string.ec_title));
                                            webDialogFragment.setUrl(ecUrl);
                                            webDialogFragment.setShareVisible(true);
                                            webDialogFragment.show(getChildFragmentManager(), "SearchDialogFragment");
                                        }
                                    }, 200);
                                }else{
                                    // Skips the reserve call when the fragment is detached, but
                                    // dismiss runs either way.
                                    if( ((MainActivity)getActivity()) != null){
                                        ((MainActivity)getActivity()).showCourseReserve(group.getCourse().getCode());
                                    }
                                    dismiss();
                                }
                            }
                        });
                        break;
                    }
                }

                // Only the store and choice-label branches set a picker; cancel and search leave
                // it null.
                if (picker != null) picker.show(getChildFragmentManager(), tag);
            }

        }
    };

    /**
     * Returns early when the layout is already in the requested state, so repeated calls neither
     * restart nor clear the animation again.
     */
    public void showLoading(boolean loadingShow) {
        if(loadingShow){
            if(loadingLayout.getVisibility() == View.VISIBLE)
                return;
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_loading_animation) );
        }else{
            if(loadingLayout.getVisibility() == View.GONE)
                return;
            loadingLayout.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }
}
