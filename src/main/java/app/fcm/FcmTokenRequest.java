package app.fcm;

/**
 * A push to one device through the relay: the device's token and the data it carries.
 */
public class FcmTokenRequest {
    private String to;
    private UserInfoPayload data;

    public FcmTokenRequest(String to, UserInfoPayload data) {
        this.to = to;
        this.data = data;
    }
}
