package model;

/**
 * A brand announcement. Two items with the same id are the same announcement.
 */
public class BrandItem {
    private int id;
    private String title, content, date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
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
