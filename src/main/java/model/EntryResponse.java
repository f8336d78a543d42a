/*
 * Wraps the in-use list as plain data read through getters; the list stays null when none was set.
 * Each entry keeps its amounts as doubles and its dates and total time as strings.
 */
package model;

import java.util.List;

/**
 * The member's pass cards now in use: one item per card entered and not yet exited.
 */
public class EntryResponse {
    private List<PasscardUsingItem> items;

    public List<PasscardUsingItem> getItems() {
        return items;
    }

    public static class PasscardUsingItem {
        private String name;
        private String type;
        // "yyyy/MM/dd HH:mm:ss"
        private String entryAt;
        private String startDate;
        private String expireDate;
        /**
         * remainingTime and usedTime are doubles while totalTime is a string, so the total must be
         * parsed before it can be compared with them.
         */
        private double remainingTime;
        private String totalTime;
        private double usedTime;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getEntryAt() {
            return entryAt;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public double getRemainingTime() {
            return remainingTime;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public double getUsedTime() {
            return usedTime;
        }
    }
}
