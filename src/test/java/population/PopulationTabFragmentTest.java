/*
 * Checks how the stored EntryInfotab value shapes PopulationTabFragment's pager. "2" gives two
 * pages with the pager on index 1, which holds a PopulationDetailFragment, so a positive value
 * counts tabs from 1. "-2" gives a single PopulationDetailFragment page titled "入場資訊" and hides
 * the tab strip. open writes the value before adding the fragment and returns its pager.
 */
package population;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import adapter.FragmentTabAdapter;
import app.util.ResourceUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopulationTabFragmentTest {
    private ViewPager open(String entryInfoTab) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Written before the fragment is added, so that it is read while the pager is built.
        ResourceUtils.setValue(activity, "EntryInfotab", entryInfoTab, "string");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PopulationTabFragment()).commitNow();
        return activity.findViewById(R.id.layout_pager);
    }

    @Test
    public void aPositiveTabOpensThatTabOfBoth() {
        ViewPager pager = open("2");
        assertEquals(2, pager.getAdapter().getCount());
        // Tab "2" lands on index 1.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((FragmentTabAdapter) pager.getAdapter()).getItem(1) instanceof PopulationDetailFragment);
    }

    @Test
    public void aNegativeTabShowsThatPageAloneWithoutTabs() {
        ViewPager pager = open("-2");
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((FragmentTabAdapter) pager.getAdapter()).getItem(0) instanceof PopulationDetailFragment);
        assertEquals("入場資訊", pager.getAdapter().getPageTitle(0));
        // The tab strip is found under the pager's parent and must be GONE.
        assertEquals(View.GONE, ((View) pager.getParent()).findViewById(R.id.layout_tab).getVisibility());
    }
}
