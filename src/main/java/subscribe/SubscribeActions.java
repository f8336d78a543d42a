package subscribe;

/**
 * The broadcasts a subscription's rows send when the member asks to cancel it, with or without a
 * failed card to change; SubscribeDetailDialog receives them.
 */
public class SubscribeActions {
    public static final String ACTION_CANCEL_SUBSCRIBE = "newpos.starwars.actCancelSubscribe";
    public static final String ACTION_CANCEL_SUBSCRIBE_CHANGE_CARD = "newpos.starwars.actCancelSubscribeChangeCard";
}
