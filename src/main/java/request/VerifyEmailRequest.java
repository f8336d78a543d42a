package request;

/**
 * Asks for the verification e-mail: the MD5 hex of appKey_phone_email, and the phone as 886...
 */
public class VerifyEmailRequest {
    private String hash;
    private String phone;

    public VerifyEmailRequest(String hash, String phone) {
        this.hash = hash;
        this.phone = phone;
    }
}
