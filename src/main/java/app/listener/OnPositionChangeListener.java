package app.listener;

/**
 * Told which slide of a list is shown, out of how many.
 */
public interface OnPositionChangeListener {
    void onPositionChanged(int position, int count);
}
