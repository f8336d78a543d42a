/*
 * Adapts the custom buttons to an AdapterView grid by wrapping a CustomButtonListAdapter and
 * reusing its bind, so the styling and click actions are the ones the RecyclerView list uses. Each
 * cell is a plain TextView, reused when the grid hands one back. setStyle passes the styles to the
 * wrapped adapter and asks the grid to redraw.
 */
package buttons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.galdetia.doraemon.data.response.theme.ThemeInfoResponse.customBtnBean.btnBean;

import java.util.List;

/**
 * One page of custom buttons in a grid; the buttons look and act as in CustomButtonListAdapter.
 */
public class CustomButtonGridAdapter extends BaseAdapter {
    private final CustomButtonListAdapter buttons;

    public CustomButtonGridAdapter(Context context, FragmentManager fragmentManager, List<btnBean> buttons) {
        this.buttons = new CustomButtonListAdapter(context, fragmentManager, buttons);
    }

    public void setStyle(int btnStyle, int ctrlStyle, int shadowStyle) {
        buttons.setStyle(btnStyle, ctrlStyle, shadowStyle);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buttons.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // Items are identified by position only; no button object is returned.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes a recycled view came from this adapter, which only creates TextViews.
        TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
        buttons.bind(view, position);
        return view;
    }
}
