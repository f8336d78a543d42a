/*
 * Increase tab of the ticket record screen, built like the decrease tab but bound to the parent's
 * increase records and the TicketIncreaseLog dialog. Pull-to-refresh calls the parent's
 * loadWalletHistory, which refreshes both tabs.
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
import ticketlog.TicketIncreaseLog;

/**
 * Increase tab. getParentFragment() must return a TicketRecordFragment, or the casts here throw.
 */
public class TicketIncreaseFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ticket_increase, container, false);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops immediately; the parent's reload handles its own loading
                // indicator and its network or cache choice.
                refreshLayout.setRefreshing(false);
                ((TicketRecordFragment)getParentFragment()).loadWalletHistory();
            }
        });
        // getIncreaseRecords returns the parent's own field, so later clears and refills act on
        // this same object.
        BaseListAdapter listAdapter = new RecordListAdapter(((TicketRecordFragment) getParentFragment()).getIncreaseRecords()) {
            // Shared across clicks; each click overwrites the record before show.
            private TicketIncreaseLog log = new TicketIncreaseLog();

            @Override
            public void onItemClick(RecordListAdapter.RecordItem item) {
                log.setRecord(item);
                // The tag is shared with the decrease tab's dialog.
                log.show(TicketIncreaseFragment.this.getChildFragmentManager(), "ListAdapter_TicketRecord");
            }
        };
        // Empty-list text for this tab, shown for instance when no cached history exists offline.
        listAdapter.setEmptyText(getString(R.string.fragment_ticket_record_increase_no_data));
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.ticket_increase_list);
        recyclerView.setAdapter(listAdapter);

        return v;
    }
}
