package store;

import com.galdetia.doraemon.data.response.about.InfoStoreResponse;

/**
 * A row of the store list, holding the store it shows.
 */
public class StoreItem {
    private InfoStoreResponse store;

    public StoreItem(InfoStoreResponse store) {
        this.store = store;
    }

    public InfoStoreResponse getStore() {
        return store;
    }
}
