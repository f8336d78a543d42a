/*
 * Holds a member's profile as fields read only through getters; nothing here sets them, and the
 * photo is a nested object carrying just its URL.
 */
package app.member;

/**
 * The member's profile: mobile carrier barcode, name, photo and birthday.
 */
public class UserInfoResponse {
    private String carrier;
    private String name;
    private Photo photo;
    private String birthday;

    public String getCarrier() {
        return carrier;
    }

    public String getName() {
        return name;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Kept as its own type so the photo's URL sits under a separate object.
     */
    public static class Photo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
