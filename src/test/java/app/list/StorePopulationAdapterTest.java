/*
 * Checks that the PopulationCallback fragment lists stores from the static
 * `HomeFragment.bannerList3` in a ListView and colours each store's current count by the highest
 * threshold it reaches. With caution at 30 and full at 50, a count of 20 gets the content colour,
 * 40 gets the caution colour, and 50 reaches full and gets the full colour. Store S4 has both
 * thresholds at -1 and, even at 99, gets the content colour.
 */
package app.list;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.home.HomeFragment;
import population.PopulationCallback;
import store.BannerItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorePopulationAdapterTest {
    @Test
    public void theCountTakesTheColourOfTheHighestLimitReached() {
        // Shared ending for the first three stores: a total of 60, caution at 30, full at 50, and
        // the brace that closes each object.
        String limits = ",\"countTotal\":60,\"cautionThreshold\":30,\"fullThreshold\":50}";
        // The static list is in place before the fragment is added and builds its list.
        HomeFragment.bannerList3 = new Gson().fromJson("[{\"storeId\":\"S1\",\"countNow\":20" + limits
                + ",{\"storeId\":\"S2\",\"countNow\":40" + limits + ",{\"storeId\":\"S3\",\"countNow\":50" + limits
                + ",{\"storeId\":\"S4\",\"countNow\":99,\"countTotal\":60,\"cautionThreshold\":-1,\"fullThreshold\":-1}]",
                new TypeToken<ArrayList<BannerItem>>() {
                }.getType());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `commitNow` makes the fragment's ListView exist for the lookup below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PopulationCallback()).commitNow();
        ListView list = activity.findViewById(R.id.list_population);

        // Expected colour for rows 0 to 3, in the order the stores were listed.
        int[] colours = {R.color.color_textView_content, R.color.color_FFFF9100, R.color.color_FFFF0000, R.color.color_textView_content};
        for (int i = 0; i < colours.length; i++) {
            // A null convertView makes each call build a fresh row view.
            TextView count = list.getAdapter().getView(i, null, list).findViewById(R.id.txtCountNow);
            assertEquals("row " + i, activity.getColor(colours[i]), count.getCurrentTextColor());
        }
    }
}
