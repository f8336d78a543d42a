package model;

/**
 * A brand announcement. Two items with the same id are the same announcement.
 */
public class BrandItem {
    private int id;

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BrandItem && ((BrandItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
