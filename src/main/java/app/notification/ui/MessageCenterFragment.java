/*
 * Hosts a message centre with three tabs (personal, brand and system pages) in a ViewPager linked
 * to a TabLayout, all tinted with AppConfig.themeColor. The cancel icon briefly shows a faded tint
 * and then asks the activity to go back. Selecting or leaving a tab sends an analytics event,
 * chosen by matching the tab's text against the three title strings. Each attach sends message 200
 * to HomeFragment.messageHandler.
 */
package app.notification.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.android.material.tabs.TabLayout;

import analytics.AnalyticsEvent;
import analytics.Tracker;
import base.BaseFragment;
import config.AppConfig;
import androidx.core.graphics.ColorUtils;
import app.home.HomeFragment;
import adapter.FragmentTabAdapter;
import app.util.ViewStyler;

public class MessageCenterFragment extends BaseFragment {

    private ImageView cancelImage;

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.img_cancel) {
                // Press feedback: the theme colour at alpha 76 (about 30% of 255) is shown for 150
                // ms. The theme tint is then restored and onBackPressed is called, unless the page
                // has been closed meanwhile.
                int color_press = ColorUtils.setAlphaComponent((Color.parseColor(AppConfig.themeColor)), 76);
                ViewStyler.tintImage(cancelImage, color_press);
                // The Runnable runs after a delay, so the fragment may have been detached by then;
                // the getActivity check covers that case.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ViewStyler.tintImage(cancelImage, Color.parseColor(AppConfig.themeColor));
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }
                }, 150);
            }
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_message_center, container, false);
        cancelImage = view.findViewById(R.id.img_cancel);
        cancelImage.setOnClickListener(cancelClickListener);
        ViewStyler.tintImage(cancelImage, Color.parseColor(AppConfig.themeColor));

        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are looked up by position, so the order of the string array must match
                // the order of the addFragment calls below.
                return getContext().getResources().getStringArray(R.array.fragment_message_center_tabs)[position];
            }
        };

        // These calls set pages 0, 1 and 2, which is also the order of the tab titles.
        fragmentTabAdapter.addFragment(new MessagePersonalFragment());
        fragmentTabAdapter.addFragment(new MessageBrandFragment());
        fragmentTabAdapter.addFragment(new MessageSystemFragment());

        ViewPager pager = view.findViewById(R.id.layout_pager);
        // With three pages, a limit of 2 keeps all of them alive, so for example
        // MessageBrandFragment keeps its loaded list when the user switches tabs.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(fragmentTabAdapter);

        TabLayout tabLayout = view.findViewById(R.id.layout_tab);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppConfig.themeColor));
        // Unselected tabs use the resource colour, and the selected tab uses the theme colour.
        tabLayout.setTabTextColors(getContext().getResources().getColor(R.color.color_tab_textView_content), Color.parseColor(AppConfig.themeColor));
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(tabChangeListener);
        return view;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        HomeFragment.messageHandler.sendEmptyMessage(200);
    }

    private TabLayout.OnTabSelectedListener tabChangeListener = new TabLayout.OnTabSelectedListener() {
        @Override public void onTabSelected(TabLayout.Tab tab) {
            trackTab(tab, true);
        }

        @Override public void onTabUnselected(TabLayout.Tab tab) {
            trackTab(tab, false);
        }

        @Override public void onTabReselected(TabLayout.Tab tab) {
        }

        // Titles come from R.array while this method compares against separate R.string values, so
        // an event fires only if those texts are equal. A tab that matches none is not tracked.
        private void trackTab(TabLayout.Tab tab, boolean isSelected) {
            String personalTitle = getString(R.string.fragment_message_tab_personal_title);
            String brandTitle = getString(R.string.fragment_message_tab_brand_title);
            String systemTitle = getString(R.string.fragment_message_tab_system_title);

            Tracker.TrackerSession trackerSession;
            AnalyticsEvent analyticsEvent;
            if (tab.getText().equals(personalTitle)) {
                trackerSession = Tracker.getInstance().getLogger();
                analyticsEvent = isSelected
                        ? AnalyticsEvent.NotificationCenter_Personal
                        : AnalyticsEvent.NotificationCenter_Personal_NoChange;
            } else if (tab.getText().equals(brandTitle)) {
                trackerSession = Tracker.getInstance().getLogger();
                analyticsEvent = isSelected
                        ? AnalyticsEvent.NotificationCenter_Announcement
                        : AnalyticsEvent.NotificationCenter_Announcement_NoChange;
            } else if (tab.getText().equals(systemTitle)) {
                trackerSession = Tracker.getInstance().getLogger();
                // Leaving a tab logs the _NoChange variant and entering it logs the plain event,
                // so each switch produces two events.
                analyticsEvent = isSelected
                        ? AnalyticsEvent.NotificationCenter_System
                        : AnalyticsEvent.NotificationCenter_System_NoChange;
            } else {
                return;
            }

            trackerSession.track(analyticsEvent);
        }
    };
}
