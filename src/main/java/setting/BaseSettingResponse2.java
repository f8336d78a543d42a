package setting;

/**
 * Reply of getBaseSettingV3; MemberCommand hands it on to its subclass unread.
 */
public class BaseSettingResponse2 {
}
