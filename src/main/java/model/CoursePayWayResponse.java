package model;

import java.util.List;

/**
 * The ways a course can be paid for, with its seats. onlinePayment is null when it can't be
 * bought online.
 */
public class CoursePayWayResponse extends CourseSeats {
    private List<PayWay> payWays;
    private CourseDetail.OnlinePrice onlinePayment;

    public List<PayWay> getPayWays() {
        return payWays;
    }

    public CourseDetail.OnlinePrice getOnlinePayment() {
        return onlinePayment;
    }

    /**
     * type is the kind of point paid (point, count, hour, package, their coupon and private
     * forms...); price is per person, in minutes for the hour kinds.
     */
    public static class PayWay {
        private String payWayId;
        private String name;
        private String type;
        private int price;

        public String getPayWayId() {
            return payWayId;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getPrice() {
            return price;
        }
    }
}
