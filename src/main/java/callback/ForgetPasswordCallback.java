package callback;

/**
 * What the verification and password steps tell the screen that opened them.
 */
public interface ForgetPasswordCallback {
    void onPasswordReset(String account, String password);

    void onDismissed();

    /** The member stopped the flow. */
    default void onCancel() {
    }
}
