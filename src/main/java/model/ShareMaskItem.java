/*
 * Wraps one Share holding the ticket id and its shared flag; an unset share stays null, so check
 * it before reading.
 */
package model;

/**
 * Whether a ticket is shared.
 */
public class ShareMaskItem {
    private Share share;

    public Share getShare() {
        return share;
    }

    public static class Share {
        private String ticketId;
        private boolean shared;

        public String getTicketId() {
            return ticketId;
        }

        public boolean isShared() {
            return shared;
        }
    }
}
