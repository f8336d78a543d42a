/*
 * Builds a one-row RecordDetailAdapter from the record given by setRecord. The record's title,
 * content, remark and footer become the detail's title, name, description and time. The dialog
 * title comes from getTitleId, which the decrease subclass overrides to reuse all of this for its
 * own tab.
 */
package ticketlog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import java.util.ArrayList;

import app.detaildialog.BaseDetailDialogFragment;
import app.list.RecordDetailAdapter;
import app.list.RecordListAdapter;

/**
 * Full-screen detail of one wallet record of the increase tab. setRecord runs before show.
 */
public class TicketIncreaseLog extends BaseDetailDialogFragment {
    private RecordListAdapter.RecordItem record;

    public void setRecord(RecordListAdapter.RecordItem record) {
        this.record = record;
    }

    /**
     * Subclasses override this to change only the title resource.
     */
    protected int getTitleId() {
        return R.string.fragment_ticket_record_increase_title;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base class reads the title in onViewCreated.
        setTitle(getString(getTitleId()));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // record is read directly here, so a missing setRecord call fails when the adapter is
        // built.
        RecordDetailAdapter.DetailItem item = new RecordDetailAdapter.DetailItem();
        item.setTitle(record.getTitle());
        item.setName(record.getContent());
        item.setDescription(record.getRemark());
        item.setTime(record.getFooter());
        ArrayList<RecordDetailAdapter.DetailItem> items = new ArrayList<>();
        items.add(item);
        return new RecordDetailAdapter(items);
    }

    /**
     * Left empty because nothing is loaded: all the content is already in the adapter.
     */
    @Override
    protected void setupViews() {
    }
}
