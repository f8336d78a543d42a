/*
 * Keeps its own copy of the stores and turns each one into a row of photo URL, name and address
 * text for IntroRowAdapter. A row click maps its position back to the store and passes it to the
 * subclass's onItemClick.
 */
package store;

import java.util.ArrayList;
import java.util.List;

import introduction.IntroRowAdapter;

/**
 * The store cards of the Introduction tab: each store's photo, name and address.
 */
public abstract class StoreAdapter extends IntroRowAdapter {
    private final List<StoreItem> items = new ArrayList<>();

    public StoreAdapter(List<StoreItem> items) {
        updateItems(items);
    }

    public abstract void onItemClick(StoreItem item);

    public void updateItems(List<StoreItem> stores) {
        items.clear();
        items.addAll(stores);
        List<String[]> rows = new ArrayList<>();
        for (StoreItem item : items) {
            // A store whose images are null or empty gets a null photo; otherwise the first
            // image's URL is used.
            String photo = item.getStore().getImages() == null || item.getStore().getImages().isEmpty()
                    ? null : item.getStore().getImages().get(0).getUrl();
            rows.add(new String[]{photo, item.getStore().getStoreName(), item.getStore().getAddress().getText()});
        }
        setRows(rows);
    }

    @Override
    public void onRowClick(int position) {
        // position indexes items, which updateItems keeps in the same order as the rows it gave
        // setRows.
        onItemClick(items.get(position));
    }
}
