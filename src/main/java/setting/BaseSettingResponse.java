/*
 * Holds the company's settings as plain fields with getters. The fields cover module switches,
 * custom Home shortcuts, one contact entry and the pass items. No method here assigns a field, so
 * each value is whatever the filled object carries.
 */
package setting;

import java.util.List;

/**
 * The company's base settings: which modules are on, the custom shortcuts, the contact ad and the
 * pass items.
 */
public class BaseSettingResponse {
    /**
     * A switch absent from the filled data stays false, and a list or text stays null. The getters
     * return these as they are.
     */
    private boolean hasPasscardModule;
    private boolean hasPasscardTimeModule;
    private boolean hasPasscardCountModule;
    private boolean hasPasscardPackageModule;
    private boolean usePasscardQRPassive;
    private boolean hasCourseAccessModule;
    private boolean courseAccessPositive;
    private boolean giftBoxHidden;
    /**
     * Each SettingItem is one Home shortcut. Its order field is a plain int, which is 0 when not
     * given.
     */
    private List<SettingItem> settingItems;
    // a CustomShortcut/AdItem type name: web, email, phone, fb, yt, ig or line
    private String contactType;
    /**
     * The label, value and note go with contactType to describe one contact entry. For example,
     * with type phone, contactValue holds the number.
     */
    private String contactLabel;
    private String contactValue;
    private String contactNote;
    private List<PassItem> passItems;

    public boolean hasPasscardModule() {
        return hasPasscardModule;
    }

    public boolean hasPasscardTimeModule() {
        return hasPasscardTimeModule;
    }

    public boolean hasPasscardCountModule() {
        return hasPasscardCountModule;
    }

    public boolean hasPasscardPackageModule() {
        return hasPasscardPackageModule;
    }

    public boolean usePasscardQRPassive() {
        return usePasscardQRPassive;
    }

    public boolean hasCourseAccessModule() {
        return hasCourseAccessModule;
    }

    public boolean isCourseAccessPositive() {
        return courseAccessPositive;
    }

    public boolean isGiftBoxHidden() {
        return giftBoxHidden;
    }

    public List<SettingItem> getSettingItems() {
        return settingItems;
    }

    public String getContactType() {
        return contactType;
    }

    public String getContactLabel() {
        return contactLabel;
    }

    public String getContactValue() {
        return contactValue;
    }

    public String getContactNote() {
        return contactNote;
    }

    public List<PassItem> getPassItems() {
        return passItems;
    }

    /**
     * A custom shortcut on the Home page.
     */
    public static class SettingItem {
        // a CustomShortcut.ShortcutType name
        private String type;
        /**
         * The name and image are shown for the shortcut. link and value carry what opening it
         * needs, read according to the type.
         */
        private String name;
        private String image;
        private String link;
        private String value;
        private int order;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public String getValue() {
            return value;
        }

        public int getOrder() {
            return order;
        }
    }

    /**
     * A pass item; the Home page wraps each in a PassItemModel.
     */
    public static class PassItem {
    }
}
