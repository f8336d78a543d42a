/*
 * Shows the store's admission notice, reading its title and content from the stored prefs
 * storeNotice_Title and storeNotice_Content.
 */
package population;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bookfastpos.rhythmeast.R;

import app.util.ResourceUtils;
import base.BaseFragment;

/**
 * The entry information: the store's admission notice as the Home tab last fetched it.
 */
public class PopulationDetailFragment extends BaseFragment {
    /**
     * Kept in a field so that EntryNoticeFragment, after calling this onCreateView, can find its
     * cancel and confirm views.
     */
    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_entry_notice, container, false);
        ((TextView) view.findViewById(R.id.txt_notice_title)).setText(ResourceUtils.getValue(getContext(), "storeNotice_Title", "string"));
        ((TextView) view.findViewById(R.id.txt_notice_content)).setText(ResourceUtils.getValue(getContext(), "storeNotice_Content", "string"));
        // Both controls are hidden here for the plain information page. EntryNoticeFragment makes
        // them visible again.
        view.findViewById(R.id.img_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.btn_notice_confirm).setVisibility(View.GONE);
        return view;
    }
}
