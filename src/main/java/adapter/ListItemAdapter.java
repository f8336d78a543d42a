package adapter;

/**
 * Marks a list adapter whose rows show items of type T.
 */
public interface ListItemAdapter<T> {
}
