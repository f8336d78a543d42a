/*
 * Carries one page of a card's records as plain data: paging totals, the page's records and, in a
 * separate list, the invalid ones, all held as PurchaseRecord. Fields are read only through
 * getters. Nothing here filters, sorts or checks the status, start and date rules described in the
 * comments.
 */
package model;

import java.util.List;

/**
 * A page of the purchase records of one pass card, with its invalid records apart.
 */
public class PurchaseRecordResponse {
    private int totalRecords;
    /**
     * totalRecords counts the records overall while pageCount counts pages; neither is derived
     * here from the list sizes.
     */
    private int pageCount;
    private List<PurchaseRecord> records;
    /**
     * Kept in its own list, so code that must show every record has to read both lists.
     */
    private List<PurchaseRecord> invalidRecords;

    public int getTotalRecords() {
        return totalRecords;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<PurchaseRecord> getRecords() {
        return records;
    }

    public List<PurchaseRecord> getInvalidRecords() {
        return invalidRecords;
    }

    /**
     * status is using, inactive, cancel or expire; startType BOOKING, ATTEND or another start;
     * durationType 5 is permanent; validPeriodUnit is D/W/M/Y; dates are "yyyy-MM-dd HH:mm...".
     */
    public static class PurchaseRecord {
        private String recordId;
        private String unlimitedId;
        private String name;
        private List<String> acceptStores;
        private boolean customPoint;
        private boolean gift;
        /**
         * forever is a flag of its own, separate from durationType 5, and nothing here keeps the
         * two in step.
         */
        private boolean forever;
        /**
         * A Boolean, so null (not given) is kept apart from false.
         */
        private Boolean highlight;
        /**
         * amount is what was bought and remainAmount what is left; both are doubles, so fractional
         * amounts survive.
         */
        private double amount;
        private double remainAmount;
        private String status;
        private String paymentStatus;
        private int durationType;
        private String startType;
        private String startDate;
        private String endDate;
        /**
         * validPeriod counts units of validPeriodUnit, so 3 with M reads as three months; nothing
         * here works out an end date from them.
         */
        private int validPeriod;
        private String validPeriodUnit;

        public String getRecordId() {
            return recordId;
        }

        public String getUnlimitedId() {
            return unlimitedId;
        }

        public String getName() {
            return name;
        }

        public List<String> getAcceptStores() {
            return acceptStores;
        }

        public boolean isCustomPoint() {
            return customPoint;
        }

        public boolean isGift() {
            return gift;
        }

        public boolean isForever() {
            return forever;
        }

        public Boolean getHighlight() {
            return highlight;
        }

        public double getAmount() {
            return amount;
        }

        public double getRemainAmount() {
            return remainAmount;
        }

        public String getStatus() {
            return status;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public int getDurationType() {
            return durationType;
        }

        public String getStartType() {
            return startType;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public int getValidPeriod() {
            return validPeriod;
        }

        public String getValidPeriodUnit() {
            return validPeriodUnit;
        }
    }
}
