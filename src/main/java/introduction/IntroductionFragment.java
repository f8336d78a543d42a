/*
 * Builds the Introduction tab's pager. Three child pages are added in order to a
 * FragmentTabAdapter that takes each title from a string array by position, so the array must list
 * its titles in the same order. The tab strip gets the theme colour, is bound to the pager, and is
 * exposed through getTabLayout.
 */
package introduction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.android.material.tabs.TabLayout;

import adapter.FragmentTabAdapter;
import aboutcourse.AboutCourseInfoFragment;
import app.melrarex.MelraRexListFragment;
import base.BaseFragment;
import config.AppConfig;
import instructor.InstructorFragment;

/**
 * The Introduction tab: the instructors (inner tab 0), the courses (1) and the stores (2).
 */
public class IntroductionFragment extends BaseFragment {
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction, container, false);
        String[] titles = getResources().getStringArray(R.array.fragment_introduction_tabs);
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Position indexes the string array directly, so the array needs at least three
                // entries, one per page added below.
                return titles[position];
            }
        };
        tabAdapter.addFragment(new InstructorFragment());
        tabAdapter.addFragment(new AboutCourseInfoFragment());
        tabAdapter.addFragment(new MelraRexListFragment());
        ViewPager pager = view.findViewById(R.id.layout_pager);
        // A limit of 2 keeps all three pages created whichever one is shown, so switching tabs
        // doesn't rebuild them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(tabAdapter);
        tabLayout = view.findViewById(R.id.layout_tab);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppConfig.themeColor));
        // Unselected tab titles use the content text colour and the selected one the theme colour.
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_tab_textView_content), Color.parseColor(AppConfig.themeColor));
        tabLayout.setupWithViewPager(pager);
        return view;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }
}
