/*
 * Builds a pager with a head-count page and an entry-information page, picked by the EntryInfotab
 * pref. A positive value opens that tab with both pages present. A negative value keeps only one
 * page and hides the tab strip.
 */
package population;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.android.material.tabs.TabLayout;

import adapter.FragmentTabAdapter;
import app.util.ResourceUtils;
import base.BaseFragment;
import config.AppConfig;

/**
 * The head counts (tab 1) and the entry information (tab 2). Pref EntryInfotab, set by the Home
 * tab, picks the tab; a negative value shows that page alone.
 */
public class PopulationTabFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_population_tab, container, false);
        view.findViewById(R.id.img_cancel).setOnClickListener(v -> goBack());
        String entryInfoTab = ResourceUtils.getValue(getContext(), "EntryInfotab", "string");
        // An empty pref means tab 1. For example, "2" opens the information tab, "-1" keeps only
        // the head counts, and "-2" keeps only the information page.
        int tab = TextUtils.isEmpty(entryInfoTab) ? 1 : Integer.parseInt(entryInfoTab);
        String[] titles = getResources().getStringArray(R.array.fragment_population_tabs);
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                // With one page left, its title comes from the pref instead: -1 picks titles[0]
                // and -2 picks titles[1].
                return titles[tab < 0 ? -tab - 1 : position];
            }
        };
        // -2 drops the head counts and -1 drops the information page. Any other value keeps both,
        // in title order.
        if (tab != -2) {
            tabAdapter.addFragment(new PopulationCallback());
        }
        if (tab != -1) {
            tabAdapter.addFragment(new PopulationDetailFragment());
        }
        ViewPager pager = view.findViewById(R.id.layout_pager);
        pager.setAdapter(tabAdapter);
        // Tab 1 becomes pager index 0 and tab 2 becomes index 1. With a negative tab the single
        // page is index 0.
        pager.setCurrentItem(tab > 0 ? tab - 1 : 0);
        TabLayout tabLayout = view.findViewById(R.id.layout_tab);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppConfig.themeColor));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_tab_textView_content), Color.parseColor(AppConfig.themeColor));
        tabLayout.setupWithViewPager(pager);
        tabLayout.setVisibility(tab < 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
