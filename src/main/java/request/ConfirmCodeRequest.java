package request;

/**
 * The verification code the user typed for an account.
 */
public class ConfirmCodeRequest {
    private String account;
    private String code;

    public ConfirmCodeRequest(String account, String code) {
        this.account = account;
        this.code = code;
    }
}
