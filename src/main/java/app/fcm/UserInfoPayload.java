package app.fcm;

/**
 * The member's details pushed to a staff device: account number, type "app_userinfo", a title,
 * the phone and name as body, the send times and the photo.
 */
public class UserInfoPayload {
    private String accountNo;
    private String message;
    private String type;
    private String title;
    private String body;
    private String createTime;
    private String sendTime;
    private String photo;

    public UserInfoPayload(String accountNo, String message, String type, String title, String body, String createTime,
                           String sendTime, String photo) {
        this.accountNo = accountNo;
        this.message = message;
        this.type = type;
        this.title = title;
        this.body = body;
        this.createTime = createTime;
        this.sendTime = sendTime;
        this.photo = photo;
    }
}
