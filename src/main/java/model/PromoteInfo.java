package model;

/**
 * One promoted item (course, teacher, passcard, countingPasscard or ticket) on the Home page.
 */
public class PromoteInfo {
    private String type;
    private String targetId;
    private String title;
    private String description;
    private String imageUrl;
    // course and teacher items: how many there are, as an integer string
    private String count;
    // passcard, countingPasscard and ticket items: "true" to show
    private String show;

    public String getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCount() {
        return count;
    }

    public String getShow() {
        return show;
    }
}
