package sign;

import java.util.ArrayList;

/**
 * The sign dialog's choice: how many sign in and which members, or no choice.
 */
public interface SignDialogListener {
    void onSign(int choose, ArrayList<String> memberList);

    void onCancel();
}
