package user;

import java.util.List;

/**
 * What the member holds to pay for one course: a group per pay way, each with its cards.
 */
public class UserPayments {
    private int maxBookingCount;
    private List<PaymentGroup> groups;

    public int getMaxBookingCount() {
        return maxBookingCount;
    }

    public List<PaymentGroup> getGroups() {
        return groups;
    }

    /**
     * count is the total left in the group (minutes for the hour types).
     */
    public static class PaymentGroup {
        private String payWayId;
        private String type;
        private int count;
        private List<PaymentItem> items;

        public String getPayWayId() {
            return payWayId;
        }

        public String getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public List<PaymentItem> getItems() {
            return items;
        }

        /**
         * One card. typeCode says when it starts (IMMEDIATELY, CUSTOM, ADMIN_CUSTOM, BOOKING,
         * ATTEND, FOLLOW_PASSCARD), unit is D/W/M/Y, dates are "yyyy-MM-dd HH:mm:ss".
         */
        public static class PaymentItem {
            private String pointId;
            private double quantity;
            private boolean alertRequired;
            private String typeCode;
            private String baseDate;
            private String unit;
            private String startDate;
            private String endDate;
            private boolean inactive;
            private boolean unlimited;
            private boolean permanent;

            public String getPointId() {
                return pointId;
            }

            public double getQuantity() {
                return quantity;
            }

            public boolean isAlertRequired() {
                return alertRequired;
            }

            public String getTypeCode() {
                return typeCode;
            }

            public String getBaseDate() {
                return baseDate;
            }

            public String getUnit() {
                return unit;
            }

            public String getStartDate() {
                return startDate;
            }

            public String getEndDate() {
                return endDate;
            }

            public boolean isInactive() {
                return inactive;
            }

            public boolean isUnlimited() {
                return unlimited;
            }

            public boolean isPermanent() {
                return permanent;
            }
        }
    }
}
