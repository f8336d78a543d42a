package request;

/**
 * Asks for a verification code to be sent to an account.
 */
public class SendVerifyCodeRequest {
    private String account;

    public SendVerifyCodeRequest(String account) {
        this.account = account;
    }
}
