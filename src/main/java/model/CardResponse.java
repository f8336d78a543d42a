/*
 * Holds the wallet reply as plain data: a member, a list of pass cards and one Style shared by all
 * of them, with Icon nested in Style. Nothing here writes a field, and every value is read through
 * a getter. A card's colours and icon therefore come from the single Style, since PasscardEntry
 * has no style of its own. Fields left unset keep Java's defaults (null, 0 or false), so callers
 * must handle a null member, card list, style or icon.
 */
package model;

import java.util.List;

/**
 * The member's wallet (PassCardInfo_v3): the member, the pass cards and the style every card is
 * drawn with. Colours are "#RRGGBB" strings.
 */
public class CardResponse {
    private Member member;
    /**
     * One entry per pass card, in the order given; a null list and an empty one both mean there is
     * no card to show.
     */
    private List<PasscardEntry> cards;
    private Style style;

    public Member getMember() {
        return member;
    }

    public List<PasscardEntry> getCards() {
        return cards;
    }

    public Style getStyle() {
        return style;
    }

    public static class Member {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One pass card. Type is "time", "count" or "unlimited".
     */
    public static class PasscardEntry {
        /**
         * Compared with string literals, so case matters: PasscardDetailFragment drops the amount
         * left only when this equals "unlimited", and it treats any other value, including null,
         * as a counted card.
         */
        private String type;
        private String cardId;
        private String unlimitedId;
        private String name;
        private String subtitle;
        /**
         * remaining and total are doubles, so fractional amounts survive; the detail tab prints
         * them with "#.#", which shows 10.0 as 10 and 2.5 as 2.5.
         */
        private double remaining;
        private double total;
        /**
         * Passed to the remaining-amount text as the third argument, after the two amounts.
         */
        private String unit;
        // unlimited cards: "yyyy-MM-dd HH:mm", the last valid day
        private String validDate;
        // other cards: what the card can be used for
        private List<String> usingItems;
        /**
         * validFrom and validTo fill the detail tab's valid-period row as they stand, with no
         * parsing or check that one comes before the other.
         */
        private String validFrom;
        private String validTo;
        private int checkInCount;
        private String usage;
        // "yyyy-MM-dd HH:mm"
        private String startTime;
        // "yyyy-MM-dd HH:mm:ss"
        private String date;
        private String expireDate;
        private String note;
        private String status;
        private boolean flag;
        /**
         * An int, so only whole amounts fit, and 0 stands both for a zero price and for a price
         * that was never set.
         */
        private int price;
        private String storeName;
        private String imageUrl;

        public String getType() {
            return type;
        }

        public String getCardId() {
            return cardId;
        }

        public String getUnlimitedId() {
            return unlimitedId;
        }

        public String getName() {
            return name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public double getRemaining() {
            return remaining;
        }

        public double getTotal() {
            return total;
        }

        public String getUnit() {
            return unit;
        }

        public String getValidDate() {
            return validDate;
        }

        public List<String> getUsingItems() {
            return usingItems;
        }

        public String getValidFrom() {
            return validFrom;
        }

        public String getValidTo() {
            return validTo;
        }

        public int getCheckInCount() {
            return checkInCount;
        }

        public String getUsage() {
            return usage;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getDate() {
            return date;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public String getNote() {
            return note;
        }

        public String getStatus() {
            return status;
        }

        public boolean getFlag() {
            return flag;
        }

        public int getPrice() {
            return price;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * Every colour is a string that must be parsed before it can be used, and an unset one is
     * null.
     */
    public static class Style {
        // a CardItem.CardCategory name
        private String category;
        private Icon icon;
        private String backgroundColor;
        private String borderColor;
        private String titleColor;
        private String textColor;
        private String subTextColor;
        private String iconColor;
        private String buttonColor;
        private String accentColor;

        public String getCategory() {
            return category;
        }

        public Icon getIcon() {
            return icon;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getBorderColor() {
            return borderColor;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getSubTextColor() {
            return subTextColor;
        }

        public String getIconColor() {
            return iconColor;
        }

        public String getButtonColor() {
            return buttonColor;
        }

        public String getAccentColor() {
            return accentColor;
        }
    }

    /**
     * Either a bundled resource or an image address; resId is an Integer so that a missing id
     * (null) differs from a resource id of 0.
     */
    public static class Icon {
        private Integer resId;
        private String url;

        public Integer getResId() {
            return resId;
        }

        public String getUrl() {
            return url;
        }
    }
}
