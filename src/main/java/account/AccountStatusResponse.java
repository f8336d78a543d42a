package account;

/**
 * Whether a member account exists and has its required fields filled in.
 */
public class AccountStatusResponse {
    private int errorCode;
    private boolean requireFieldsDone;

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isRequireFieldsDone() {
        return requireFieldsDone;
    }
}
