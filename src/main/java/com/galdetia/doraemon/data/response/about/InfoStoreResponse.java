/*
 * Carries one store's page content as read-only data. Nothing in the class assigns its fields, so
 * each getter returns what was filled in from outside: null for missing strings, objects and
 * lists, and false for courseAccessEnabled. Phone, displayed name, address and opening time come
 * wrapped in TextInfo, while the day-by-day hours come as a list of OpenTimeDetail rows.
 */
package com.galdetia.doraemon.data.response.about;

import java.util.List;

/**
 * A store's page: pictures, name, links, phone, address, opening hours (Monday to Sunday in
 * openTimeDetail) and an HTML memo.
 */
public class InfoStoreResponse {
    private String storeId;
    private String storeName;
    private List<Image> images;
    private String facebookUrl;
    private String youtubeUrl;
    private String instagramUrl;
    private String lineUrl;
    private String websiteUrl;
    /**
     * A TextInfo can itself be null or can hold a null text, so a reader checks both levels before
     * showing it.
     */
    private TextInfo phone;
    private TextInfo nameView;
    private TextInfo address;
    private TextInfo openTime;
    /**
     * The rows keep the order they arrive in; nothing here sorts them or checks that seven days
     * are present.
     */
    private List<OpenTimeDetail> openTimeDetail;
    private String memo;
    private boolean courseAccessEnabled;

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getLineUrl() {
        return lineUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public TextInfo getPhone() {
        return phone;
    }

    public TextInfo getNameView() {
        return nameView;
    }

    public TextInfo getAddress() {
        return address;
    }

    public TextInfo getOpenTime() {
        return openTime;
    }

    public List<OpenTimeDetail> getOpenTimeDetail() {
        return openTimeDetail;
    }

    public String getMemo() {
        return memo;
    }

    public boolean isCourseAccessEnabled() {
        return courseAccessEnabled;
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class TextInfo {
        private String text;

        public String getText() {
            return text;
        }
    }

    /**
     * One row of the weekly hours, pairing a day label with its hours text as given.
     */
    public static class OpenTimeDetail {
        private String dayOfWeek;
        private String openTimeDesc;
        // non-empty marks today's row
        private String color;

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public String getOpenTimeDesc() {
            return openTimeDesc;
        }

        public String getColor() {
            return color;
        }
    }
}
