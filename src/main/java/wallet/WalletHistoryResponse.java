package wallet;

import java.util.List;

/**
 * The member's wallet history: what was added and what was spent, in titled groups.
 */
public class WalletHistoryResponse {
    private boolean success;
    private List<WalletHistoryGroup> increaseGroups;
    private List<WalletHistoryGroup> decreaseGroups;

    public boolean isSuccess() {
        return success;
    }

    public List<WalletHistoryGroup> getIncreaseGroups() {
        return increaseGroups;
    }

    public List<WalletHistoryGroup> getDecreaseGroups() {
        return decreaseGroups;
    }
}
