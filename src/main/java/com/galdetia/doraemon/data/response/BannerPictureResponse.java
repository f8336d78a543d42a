/*
 * Carries a banner slideshow as read-only data. No constructor or setter assigns a field, so every
 * getter returns what was filled in from outside, and a field never filled stays null, or 0 for
 * interval.
 */
package com.galdetia.doraemon.data.response;

import java.util.List;

/**
 * The Home banner's slides and how long each one shows, in seconds.
 */
public class BannerPictureResponse {
    private List<SlideshowBean> slideshow;
    private int interval;

    public List<SlideshowBean> getSlideshow() {
        return slideshow;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Each slide pairs one photo with a link URL, and either of them can be null.
     */
    public static class SlideshowBean {
        private PhotoBean photo;
        private String linkURL;

        public PhotoBean getPhoto() {
            return photo;
        }

        public String getLinkURL() {
            return linkURL;
        }
    }

    public static class PhotoBean {
        private String imageUrl;
        private String title;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
