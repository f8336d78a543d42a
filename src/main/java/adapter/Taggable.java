package adapter;

/**
 * A list of tagged entries (tickets) that reports a tapped row with its id, pending flag, type and
 * state.
 */
public interface Taggable<T> {
    void onItemClick(int position, T id, boolean pending, int type, int state);
}
