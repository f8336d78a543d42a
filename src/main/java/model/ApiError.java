package model;

/**
 * The error body of a 400, 401 or 403 reply: {"code": -10002, "message": "..."}.
 */
public class ApiError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
