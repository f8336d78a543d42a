package flex;

/**
 * How a FlexibleAdapter lays its items out: lined up and wrapped in rows, in one horizontally
 * scrolling row, or wrapped in rows that each item grows to fill.
 */
public enum LayoutDirection {
    HORIZONTAL_LIN_UP,
    HORIZONTAL_SCROLL,
    FLEX_LAYOUT
}
