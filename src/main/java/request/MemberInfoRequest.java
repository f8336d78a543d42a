package request;

/**
 * The member's details that MemberCommand.updateMemberInfo sends from the member's info form.
 */
public class MemberInfoRequest {
    private final String name;
    private final String email;
    private final String birthday;
    private final String carrier;

    public MemberInfoRequest(String name, String email, String birthday, String carrier) {
        this.name = name;
        this.email = email;
        this.birthday = birthday;
        this.carrier = carrier;
    }
}
