package app.request;

/**
 * Reports this device's push token.
 */
public class PnIdRequest {
    private String pnId;

    public PnIdRequest(String pnId) {
        this.pnId = pnId;
    }
}
