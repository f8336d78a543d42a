package model;

import java.util.List;

/**
 * The visits made with one pass card, newest first: where, when in and out, and what each took.
 */
public class UsageRecordResponse {
    private int totalRecords;
    private List<UsageRecord> records;

    public int getTotalRecords() {
        return totalRecords;
    }

    public List<UsageRecord> getRecords() {
        return records;
    }

    public static class UsageRecord {
        private String storeName;
        // "yyyy-MM-dd HH:mm:ss"; exitAt is null while the member is inside
        private String entryAt;
        private String exitAt;
        private double used;
        private String unit;

        public String getStoreName() {
            return storeName;
        }

        public String getEntryAt() {
            return entryAt;
        }

        public String getExitAt() {
            return exitAt;
        }

        public double getUsed() {
            return used;
        }

        public String getUnit() {
            return unit;
        }
    }
}
