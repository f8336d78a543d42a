/*
 * Builds rows for an AdapterView from a list of BannerItem, showing each store's name with its
 * current and total counts. The current count is colored by the item's caution and full
 * thresholds. When the list has two or more entries, each row also gets a theme-tinted flag icon
 * that reflects the item's focus state. Tapping the flag reports the row position to the
 * PopulationCallback host through FlagClickListener. The host supplies the context for inflation
 * and the resources for colors, and it handles the taps.
 */
package app.list;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import store.BannerItem;
import population.PopulationCallback;
import app.util.AppLog;
import app.util.ViewStyler;
import config.AppConfig;

public class StorePopulationAdapter extends BaseAdapter {
    private PopulationCallback host;

    private LayoutInflater inflater;
    LinearLayout populationLayout;
    TextView storeNameView;
    TextView countNowView;
    TextView countTotalView;
    LinearLayout flagLayout;
    ImageView checkIcon;
    HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    /**
     * Parsed once from the theme color when the adapter is created, then used to tint every flag
     * icon.
     */
    final int flagColor = Color.parseColor(AppConfig.themeColor);
    public StorePopulationAdapter(PopulationCallback host, List<BannerItem> populations) {
        this.host = host;
        // The host must already have a context here, because the inflater is taken from it at
        // construction.
        this.inflater = LayoutInflater.from(host.getContext());
        this.populations = populations;
    }

    /**
     * Although declared after the constructor, this initializer runs before the constructor body,
     * so the list passed in replaces it.
     */
    private List<BannerItem> populations = new ArrayList<>();

    @Override
    public int getCount() {
        return populations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the store name, not the BannerItem itself.
        return populations.get(position).getStoreName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row instead of reusing convertView, so nothing set on an
        // earlier row, such as a hidden flag area, carries over.
        convertView = inflater.inflate(R.layout.item_store_popoulation_with_flag, null);
        // The assignments inside these arguments also leave the adapter's view fields pointing at
        // the views of the most recently built row.
        PopulationHolder holder = new PopulationHolder(
                populationLayout = (LinearLayout) convertView.findViewById(R.id.llPopulation),
                storeNameView = (TextView) convertView.findViewById(R.id.txtStoreName),
                countNowView = (TextView) convertView.findViewById(R.id.txtCountNow),
                countTotalView = (TextView) convertView.findViewById(R.id.txtCountTotal),
                flagLayout = (LinearLayout) convertView.findViewById(R.id.llFlag),
                checkIcon = (ImageView) convertView.findViewById(R.id.chk)
        );
        convertView.setTag(holder);
        String storeName = populations.get(position).getStoreName();
        int countNow = populations.get(position).getCountNow();
        int countTotal = populations.get(position).getCountTotal();
        int orangeLimit = populations.get(position).getCautionThreshold();
        // The full limit is tested first, so it wins when both limits are reached, and a limit of
        // -1 turns its check off. Example with caution 30 and full 50: a count of 40 gets the
        // caution color and 50 gets the full color. With full set to -1, a count of 100 gets the
        // caution color.
        int redLimit = populations.get(position).getFullThreshold();

        holder.storeName.setText(storeName);
        holder.countNow.setText(String.valueOf(countNow));
        holder.countTotal.setText(String.valueOf(countTotal));

        // 顯示即時人流
        if (countNow >= redLimit && redLimit != -1) {
            holder.countNow.setTextColor(host.getResources().getColor(R.color.color_FFFF0000));
        } else if (countNow >= orangeLimit && orangeLimit != -1) {
            holder.countNow.setTextColor(host.getResources().getColor(R.color.color_FFFF9100));
        } else {
            holder.countNow.setTextColor(host.getResources().getColor(R.color.color_textView_content));
        }
        // 該欄是否開啟
        if(populations.size() <= 1) {
            // With zero or one entry the flag area is hidden, so flags appear only when the list
            // has two or more entries.
            holder.flagLayout.setVisibility(View.GONE);
        } else {
            // 設定圖片狀態
            holder.checkIcon.setClickable(true);
            holder.checkIcon.setImageResource(R.drawable.ico_flag);
            // The icon is tinted right after it is set, and tinted again below after the focus
            // check swaps the image.
            ViewStyler.tintImage(holder.checkIcon, flagColor);

            // The icon only reflects isFocused at bind time. Tapping does not change it here; the
            // host must update the data and refresh the list.
            if (populations.get(position).isFocused()) {
                AppLog.debug("ListAdapter_StorePopulation", "[ " + position + " ] check");
                holder.checkIcon.setImageResource(R.drawable.ico_flag2);
            } else {
                AppLog.debug("ListAdapter_StorePopulation", "[ " + position + " ] uncheck");
                holder.checkIcon.setImageResource(R.drawable.ico_flag);
            }
            // 設定樣式
            ViewStyler.tintImage(holder.checkIcon, flagColor);
            // 設定點擊監聽
            holder.checkIcon.setOnClickListener(new FlagClickListener(host, position));
        }
        return convertView;
    }

    /**
     * 該欄 - 點擊監聽
     */
    class FlagClickListener implements View.OnClickListener {
        /**
         * The position is fixed when the row is built, and since getView builds a new row each
         * time, each listener reports the position of the row it was created for.
         */
        private PopulationCallback host;
        private int position;
        FlagClickListener(PopulationCallback host, int position) {
            this.host = host;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            host.onFlagClick(position);
        }
    }

    /**
     * 人流 Item
     */
    class PopulationHolder
    {
        public LinearLayout layout;
        public TextView storeName;
        public TextView countNow;
        public TextView countTotal;
        public LinearLayout flagLayout;
        public ImageView checkIcon;

        /**
         * Only groups the views looked up in getView; the holder is stored as the row's tag.
         */
        public PopulationHolder(LinearLayout layout, TextView storeName, TextView countNow, TextView countTotal, LinearLayout flagLayout, ImageView checkIcon) {
            this.layout = layout;
            this.storeName = storeName;
            this.countNow = countNow;
            this.countTotal = countTotal;
            this.flagLayout = flagLayout;
            this.checkIcon = checkIcon;
        }
    }
}
