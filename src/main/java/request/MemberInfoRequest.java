package request;

/**
 * The member's details that MemberCommand.updateMemberInfo sends; nothing in the code fills any.
 */
public class MemberInfoRequest {
}
