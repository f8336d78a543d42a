package request;

/**
 * The verification code typed for a member's account, in the forget-password flow.
 */
public class ConfirmCodeForMemberRequest extends ConfirmCodeRequest {
    public ConfirmCodeForMemberRequest(String account, String code) {
        super(account, code);
    }
}
