package adapter;

/**
 * The base of the card lists (bookings, time cards): a BaseListAdapter whose empty row shows only
 * where the subclass asks for it.
 */
public class BaseBookingAdapter extends BaseListAdapter {
    protected boolean hasEmptyView() {
        return false;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return hasEmptyView();
    }
}
