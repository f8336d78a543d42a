package ticketlog;

import com.bookfastpos.rhythmeast.R;

/**
 * The same detail for a record of the decrease tab.
 */
public class TicketDecreaseLog extends TicketIncreaseLog {
    @Override
    protected int getTitleId() {
        return R.string.fragment_ticket_record_decrease_title;
    }
}
