package account;

/**
 * The broadcasts MyAccountPageFragment receives: reload the member's tickets and bookings, and
 * fit the page to the bottom bar's height.
 */
public class MyAccountActions {
    public static final String ACTION_UPDATE_ACCOUNT = "newpos.starwars.actUpdateAccount";
    public static final String ACTION_UPDATE_ACCOUNT_PAGE = "newpos.starwars.actUpdateAccountPage";
}
