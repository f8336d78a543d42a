package model;

/**
 * The server's reply to a free-seat notification request; its message title is shown to the
 * member.
 */
public class CancelNotificationResponse {
    private Message message;

    public Message getMessage() {
        return message;
    }

    public static class Message {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
