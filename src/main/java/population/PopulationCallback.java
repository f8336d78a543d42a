package population;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.List;

import app.home.HomeFragment;
import app.list.StorePopulationAdapter;
import app.util.ResourceUtils;
import base.BaseFragment;
import store.BannerItem;

/**
 * The live head count of each store. While it shows, the Home tab's polling hands it each new
 * list; the flag keeps the member's store (pref store_focusID), which the Home tab's card shows.
 */
public class PopulationCallback extends BaseFragment {
    private static PopulationCallback active;
    private final List<BannerItem> populations = new ArrayList<>();
    private StorePopulationAdapter adapter;

    public static boolean isActive() {
        return active != null;
    }

    public static void updateList(List<BannerItem> list) {
        if (active != null) {
            active.show(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_population, container, false);
        adapter = new StorePopulationAdapter(this, populations);
        ((ListView) view.findViewById(R.id.list_population)).setAdapter(adapter);
        show(HomeFragment.bannerList3);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        active = null;
    }

    private void show(List<BannerItem> list) {
        populations.clear();
        if (list != null) {
            populations.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /** Flags the store at position, or clears the flag when it is already the flagged one. */
    public void onFlagClick(int position) {
        BannerItem store = populations.get(position);
        boolean flag = !store.isFocused();
        ResourceUtils.setValue(getContext(), "store_focusID", flag ? store.getStoreId() : "", "string");
        for (BannerItem item : populations) {
            item.setFocused(flag && item == store);
        }
        adapter.notifyDataSetChanged();
        requireContext().sendBroadcast(new Intent(HomeFragment.ACTION_REFRESH_MAIN_PAGE_POPULATION_DATA));
    }
}
