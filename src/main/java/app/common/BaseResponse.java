package app.common;

/**
 * Reply of a call whose body the app only logs (UserInfoPnId).
 */
public class BaseResponse {
}
