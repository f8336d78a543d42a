package model;

/**
 * Same reply shape as CancelNotificationResponse.
 */
public class SetNotificationResponse extends CancelNotificationResponse {
}
