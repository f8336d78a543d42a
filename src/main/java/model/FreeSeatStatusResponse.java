package model;

/**
 * Whether the member asked to be told when a seat of the course frees up.
 */
public class FreeSeatStatusResponse {
    private boolean freeSeatNotification;

    public boolean hasFreeSeatNotification() {
        return freeSeatNotification;
    }
}
