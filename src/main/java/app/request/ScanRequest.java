/*
 * Carries the fields of one gate scan as a plain value object. The constructor sets all sixteen
 * fields, and nothing here reads or changes them afterwards.
 */
package app.request;

/**
 * An entry or exit at a gate, read from its tag: direction is "entry" or "exit", gateKey the
 * gate's key, cardId and passType the pass card used.
 */
public class ScanRequest {
    private String clientId;
    private String passType;
    private String cardId;
    private String direction;
    private String source;
    private String deviceName;
    private String deviceModel;
    private String gateKey;
    private String storeId;
    private String remark;
    private String memberAccount;
    private String cardNo;
    private String cardType;
    private String courseCode;
    private String deviceSn;
    /**
     * The only field that is not a string.
     */
    private boolean fromApp;

    /**
     * Arguments map one to one, in order, onto the fields; fifteen strings stand in a row, so
     * swapping two still compiles, and callers must keep the order.
     */
    public ScanRequest(String clientId, String passType, String cardId, String direction, String source, String deviceName,
                       String deviceModel, String gateKey, String storeId, String remark, String memberAccount, String cardNo,
                       String cardType, String courseCode, String deviceSn, boolean fromApp) {
        this.clientId = clientId;
        this.passType = passType;
        this.cardId = cardId;
        this.direction = direction;
        this.source = source;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.gateKey = gateKey;
        this.storeId = storeId;
        this.remark = remark;
        this.memberAccount = memberAccount;
        this.cardNo = cardNo;
        this.cardType = cardType;
        this.courseCode = courseCode;
        this.deviceSn = deviceSn;
        this.fromApp = fromApp;
    }
}
