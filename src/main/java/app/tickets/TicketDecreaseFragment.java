/*
 * Decrease tab of the ticket record screen. It lists the parent's decrease records.
 * Pull-to-refresh and the item dialog both route through the parent or a child fragment manager,
 * and the list itself is loaded by the parent's loadWalletHistory.
 */
package app.tickets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;

import adapter.BaseListAdapter;
import app.list.RecordListAdapter;
import base.BaseFragment;
import ticketlog.TicketDecreaseLog;

/**
 * Decrease tab. getParentFragment() must return a TicketRecordFragment, or the casts here throw.
 */
public class TicketDecreaseFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ticket_decrease, container, false);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; any loading indicator comes from the parent's
                // loadWalletHistory, which reloads both tabs, not only this one.
                refreshLayout.setRefreshing(false);
                ((TicketRecordFragment)getParentFragment()).loadWalletHistory();
            }
        });

        // getDecreaseRecords returns the parent's field itself, the list that applyHistory clears
        // and refills.
        BaseListAdapter listAdapter = new RecordListAdapter(((TicketRecordFragment) getParentFragment()).getDecreaseRecords()) {
            // One log instance serves every click; setRecord runs before each show call.
            private TicketDecreaseLog log = new TicketDecreaseLog();

            @Override
            public void onItemClick(RecordListAdapter.RecordItem item) {
                // Each click overwrites the record before show is called on the shared log dialog.
                log.setRecord(item);
                // Shown under this fragment's child manager with the same tag the increase tab
                // uses.
                log.show(TicketDecreaseFragment.this.getChildFragmentManager(), "ListAdapter_TicketRecord");
            }
        };
        // Text shown when the parent's decrease list is empty, including after applyHistory
        // empties it on a missing cache.
        listAdapter.setEmptyText(getString(R.string.fragment_ticket_record_decrease_no_data));
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.ticket_decrease_list);
        recyclerView.setAdapter(listAdapter);

        return v;
    }
}
