/*
 * Checks that tapping a store's flag in PopulationCallback focuses that store. Its id is saved
 * under store_focusID, HomeFragment.bannerList3 marks only that store as focused, and a broadcast
 * asks Home to refresh population data. A second tap on the same flag clears both the saved id and
 * the focus. The static banner list is filled before the page is added, since the page works on
 * that shared list.
 */
package population;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.home.HomeFragment;
import app.util.ResourceUtils;
import store.BannerItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopulationCallbackTest {
    @Test
    public void theFlagKeepsOneStoreAndTellsHomeUntilItIsTakenOff() {
        // S002 starts focused, so the test shows that a tap moves the focus rather than adding to
        // it.
        HomeFragment.bannerList3 = new Gson().fromJson("[{\"storeId\":\"S001\"},{\"storeId\":\"S002\",\"focused\":true}]",
                new TypeToken<ArrayList<BannerItem>>() {
                }.getType());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PopulationCallback page = new PopulationCallback();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // isActive must be true once the page has been added.
        assertTrue(PopulationCallback.isActive());

        page.onFlagClick(0);
        assertEquals("S001", ResourceUtils.getValue(activity, "store_focusID", "string"));
        assertTrue(HomeFragment.bannerList3.get(0).isFocused());
        assertFalse(HomeFragment.bannerList3.get(1).isFocused());
        // The first intent the application broadcast.
        assertEquals(HomeFragment.ACTION_REFRESH_MAIN_PAGE_POPULATION_DATA,
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

        // A second tap on the store that is now focused; the saved id becomes an empty string.
        page.onFlagClick(0);
        assertEquals("", ResourceUtils.getValue(activity, "store_focusID", "string"));
        assertFalse(HomeFragment.bannerList3.get(0).isFocused());
    }
}
