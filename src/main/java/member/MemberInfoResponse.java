package member;

/**
 * The member's settings as getMemberInfo returns them.
 */
public class MemberInfoResponse {
    private String primarySetting;
    private String secondarySetting;

    public String getPrimarySetting() {
        return primarySetting;
    }

    public String getSecondarySetting() {
        return secondarySetting;
    }
}
