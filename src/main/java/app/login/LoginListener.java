package app.login;

/**
 * Tells the opener of the login dialog how it ended: closed without logging in, or the result of
 * a login.
 */
public interface LoginListener {
    void onClose();

    void onLoginResult(boolean success);
}
