package push;

import app.util.AppLog;

/**
 * Keeps the push token. The push service itself is not rebuilt here: nothing fetches a token, so
 * the token is the one last handed in through saveToken (FCMMessagingService.onNewToken, a test or
 * the start), or null.
 */
public class FcmTokenManager {
    private static final FcmTokenManager instance = new FcmTokenManager();
    private volatile String token;

    public static FcmTokenManager getInstance() {
        return instance;
    }

    public void start() {
        AppLog.info("FcmTokenManager", "push token : " + token);
    }

    public void saveToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
