/*
 * A read-only holder for the member's number, name, e-mail, birthday, carrier and two settings,
 * all strings. The member form reads only the name, e-mail, birthday and carrier; it fills its
 * four fields with them.
 */
package member;

/**
 * The member's details and settings as getMemberInfo (and setMemberInfo) return them.
 */
public class MemberInfoResponse {
    private String memberNo;
    private String name;
    private String email;
    private String birthday;
    private String carrier;
    private String primarySetting;
    private String secondarySetting;

    public String getMemberNo() {
        return memberNo;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getPrimarySetting() {
        return primarySetting;
    }

    public String getSecondarySetting() {
        return secondarySetting;
    }
}
