package store;

/**
 * One store's head count: people in now, capacity, and the caution and full thresholds (-1 = off).
 */
public class BannerItem {
    private String storeId;
    private String storeName;
    private int countNow;
    private int countTotal;
    private int cautionThreshold;
    private int fullThreshold;
    // The member's followed store (pref store_focusID), set by the app.
    private boolean focused;

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getCountNow() {
        return countNow;
    }

    public int getCountTotal() {
        return countTotal;
    }

    public int getCautionThreshold() {
        return cautionThreshold;
    }

    public int getFullThreshold() {
        return fullThreshold;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
