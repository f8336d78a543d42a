package base;

/**
 * A list that reports the item of a tapped row.
 */
public interface ClickableAdapter<T> {
    void onItemClick(T item);
}
