/*
 * A titled group of wallet history entries, each with content, remark and footer text. Neither
 * class has setters or constructors, so the fields are filled only by whatever builds these
 * objects.
 */
package wallet;

import java.util.List;

public class WalletHistoryGroup {
    private String title;
    private List<WalletHistoryItem> items;

    public String getTitle() {
        return title;
    }

    public List<WalletHistoryItem> getItems() {
        return items;
    }

    /**
     * One entry of a group; its three texts are only read, never changed here.
     */
    public static class WalletHistoryItem {
        private String content;
        private String remark;
        private String footer;

        public String getContent() {
            return content;
        }

        public String getRemark() {
            return remark;
        }

        public String getFooter() {
            return footer;
        }
    }
}
