/*
 * Adds the course page's own fields to the seat counts inherited from CourseSeats, with two nested
 * types: OnlinePrice, whose charged price is settled only by prepare, and PointOption, one way of
 * paying with points. Every getter returns its stored value unchanged, except that
 * OnlinePrice.getPrice returns 0 until prepare has run.
 */
package model;

import java.util.List;

/**
 * One scheduled course as the course page shows it. Dates are "yyyy-MM-dd HH:mm".
 */
public class CourseDetail extends CourseSeats {
    private String courseId;
    private String courseCode;
    private String name;
    private String subtitle;
    private String picture;
    private String openStart;
    private String openEnd;
    private String storeName;
    private String classroom;
    private String memo;
    private String teacherName;
    private String startDateTime;
    private String endDateTime;
    private String status;
    private String courseTypeId;
    private String courseCategoryId;
    /**
     * An int, so 0 stands both for no minimum and for a value that was never set.
     */
    private int minStartCount;
    private int price;
    /**
     * Two separate switches: a course may allow online booking without being payable online, or
     * the reverse, and nothing here ties them together.
     */
    private boolean onlinePayable;
    private boolean allowOnlineBooking;
    /**
     * Null when no online price is given; prepare must be called on it before getPrice is read.
     */
    private OnlinePrice onlinePrice;
    private List<PointOption> pointOptions;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPicture() {
        return picture;
    }

    public String getOpenStart() {
        return openStart;
    }

    public String getOpenEnd() {
        return openEnd;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getClassroom() {
        return classroom;
    }

    public String getMemo() {
        return memo;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public String getStatus() {
        return status;
    }

    public String getCourseTypeId() {
        return courseTypeId;
    }

    public String getCourseCategoryId() {
        return courseCategoryId;
    }

    public int getMinStartCount() {
        return minStartCount;
    }

    public int getPrice() {
        return price;
    }

    public boolean isOnlinePayable() {
        return onlinePayable;
    }

    public boolean isAllowOnlineBooking() {
        return allowOnlineBooking;
    }

    public OnlinePrice getOnlinePrice() {
        return onlinePrice;
    }

    public List<PointOption> getPointOptions() {
        return pointOptions;
    }

    /**
     * The online price; a special price, when given, is the one charged. Also the online payment
     * of CoursePayWayResponse.
     */
    public static class OnlinePrice {
        private int originalPrice;
        /**
         * An Integer so that null means there is no special price, whereas 0 would be charged by
         * prepare as a real price of 0.
         */
        private Integer specialPrice;
        /**
         * transient keeps this derived value out of the serialized form; as an int it reads 0
         * until prepare sets it.
         */
        private transient int price;

        public int getOriginalPrice() {
            return originalPrice;
        }

        public Integer getSpecialPrice() {
            return specialPrice;
        }

        // Settles the price charged: the special price when there is one, else the original.
        public void prepare() {
            // Example: originalPrice 500 with specialPrice 400 gives 400, while specialPrice null
            // gives 500. The null check runs before unboxing, so a missing special price never
            // throws.
            price = specialPrice != null ? specialPrice : originalPrice;
        }

        /**
         * Returns the value stored by the last prepare call and does not recompute it.
         */
        public int getPrice() {
            return price;
        }
    }

    public static class PointOption {
        private String pointName;
        /**
         * amount is counted in unit, and both are kept as given.
         */
        private int amount;
        private String unit;

        public String getPointName() {
            return pointName;
        }

        public int getAmount() {
            return amount;
        }

        public String getUnit() {
            return unit;
        }
    }
}
