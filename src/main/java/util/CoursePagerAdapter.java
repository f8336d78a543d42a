package util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.home.CourseAllFragment2;

/**
 * The Course tab's day pager: one CourseAllFragment2 page a day ("yyyy-MM-dd", argument "DAY").
 * Every update builds the pages anew, so they show the days' courses as loaded by then.
 */
public class CoursePagerAdapter extends FragmentStatePagerAdapter {
    private List<String> days = new ArrayList<>();

    public CoursePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void update(List<String> pages) {
        days = new ArrayList<>(pages);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("DAY", days.get(position));
        CourseAllFragment2 page = new CourseAllFragment2();
        page.setArguments(bundle);
        return page;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
