package request;

/**
 * Asks for a verification code to be sent to a member's account, in the forget-password flow.
 */
public class SendVerifyCodeForMemberRequest extends SendVerifyCodeRequest {
    public SendVerifyCodeForMemberRequest(String account) {
        super(account);
    }
}
