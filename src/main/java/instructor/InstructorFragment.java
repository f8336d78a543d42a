/*
 * Gives AboutPageFragment the instructor data: the TEACHER_ID key, the instructor broadcasts, a
 * load and a row tap. With no id, load fetches the brand's instructors, sets
 * AppConfig.instructorLoaded and fills the rows. With an id, it fetches that one instructor, fills
 * the header with them and empties the rows. The list that was shown is kept, so a row tap can
 * find the tapped instructor's id and hand it to MainActivity.
 */
package instructor;

import java.util.ArrayList;
import java.util.List;

import com.galdetia.doraemon.MainActivity;
import config.AppConfig;
import introduction.AboutPageFragment;

/**
 * The instructors of the Introduction tab (inner tab 0); with a TEACHER_ID argument, that
 * instructor's page.
 */
public class InstructorFragment extends AboutPageFragment {
    private List<Instructor> instructors = new ArrayList<>();

    @Override
    protected String getIdKey() {
        return "TEACHER_ID";
    }

    @Override
    protected String getUpdateAction() {
        return InstructorActions.ACTION_UPDATE_INSTRUCTOR;
    }

    @Override
    protected String getPageHeightAction() {
        return InstructorActions.ACTION_UPDATE_PAGE_HEIGHT;
    }

    @Override
    protected void load() {
        if (id == null) {
            request(api().getInstructors(AppConfig.brandId), "InstructorAPI", list -> {
                AppConfig.instructorLoaded = true;
                show(list);
            });
        } else {
            request(api().getInstructor(id), "InstructorAPI", instructor -> {
                // The introduction comes after the title, separated by a blank line made of two
                // newlines.
                showHeader(instructor.getPhoto(), instructor.getName(), instructor.getTitle() + "\n\n" + instructor.getIntro());
                // Passing an empty list clears the rows and also resets instructors, so taps can't
                // index an old list.
                show(new ArrayList<>());
            });
        }
    }

    private void show(List<Instructor> list) {
        instructors = list;
        List<String[]> rows = new ArrayList<>();
        for (Instructor instructor : list) {
            rows.add(new String[]{instructor.getPhoto(), instructor.getName(), instructor.getTitle()});
        }
        adapter.setRows(rows);
    }

    @Override
    protected void onRowClick(int position) {
        ((MainActivity) requireActivity()).showInstructorInfo(instructors.get(position).getId());
    }
}
