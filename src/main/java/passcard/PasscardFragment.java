/*
 * Shows a single card on a page with a close button, a title and two tabs. setCard must run before
 * onCreateView, because the title reads the card's name and the detail tab reads the card back
 * through getCard. The detail tab is added first and the QR tab second, so tab order follows the
 * order of the tab title array.
 */
package passcard;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.android.material.tabs.TabLayout;

import adapter.FragmentTabAdapter;
import app.util.ViewStyler;
import base.BaseFragment;
import config.AppConfig;
import model.CardResponse;

/**
 * One pass card, with its detail and its QR code as two tabs. setCard runs before the page is shown.
 */
public class PasscardFragment extends BaseFragment {
    /**
     * Held only in this field, so a fragment rebuilt without a new setCard call has no card and
     * fails when its view is created.
     */
    private CardResponse.PasscardEntry card;

    public void setCard(CardResponse.PasscardEntry card) {
        this.card = card;
    }

    public CardResponse.PasscardEntry getCard() {
        return card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passcard, container, false);
        ImageView cancelButton = view.findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(v -> close());
        ViewStyler.tintImage(cancelButton, Color.parseColor(AppConfig.themeColor));
        ((TextView) view.findViewById(R.id.txt_title)).setText(card.getName());
        // Tab titles are taken from the array by position, so its entries must line up with the
        // order the fragments are added: detail first, then QR.
        FragmentTabAdapter pagerAdapter = new FragmentTabAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getStringArray(R.array.fragment_passcard_tabs)[position];
            }
        };
        pagerAdapter.addFragment(new PasscardDetailFragment());
        pagerAdapter.addFragment(new PasscardQrFragment());
        ViewPager pager = view.findViewById(R.id.layout_pager);
        pager.setAdapter(pagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.layout_tab);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppConfig.themeColor));
        // Unselected tabs use the content colour resource and the selected tab uses the theme
        // colour.
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_tab_textView_content), Color.parseColor(AppConfig.themeColor));
        tabLayout.setupWithViewPager(pager);
        return view;
    }
}
