package user;

/**
 * A partner the member can book for, or who attends an appointment.
 */
public class Partner {
    private String name;
    private String userId;
    private String partnerId;

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getPartnerId() {
        return partnerId;
    }
}
