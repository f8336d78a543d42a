package app.model;

/**
 * The store's admission notice: whether it is on, and its title and text.
 */
public class StoreNoticeResponse {
    private boolean admissionNoticeEnabled;
    private String title;
    private String content;

    public boolean isAdmissionNoticeEnabled() {
        return admissionNoticeEnabled;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
