package model;

/**
 * Whether the member is to be reminded (CoverRemindDialog shows the reminder).
 */
public class CoverRemindResponse {
    private boolean shouldRemind;

    public boolean shouldRemind() {
        return shouldRemind;
    }
}
