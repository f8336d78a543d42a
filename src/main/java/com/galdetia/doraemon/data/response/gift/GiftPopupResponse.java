package com.galdetia.doraemon.data.response.gift;

import java.util.List;

/**
 * The gifts waiting for the member, shown as cards in the Home gift popup.
 */
public class GiftPopupResponse {
    private boolean hasGifts;
    private List<Gift> gifts;

    public boolean hasGifts() {
        return hasGifts;
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    public static class Gift {
        private String name;
        private String imageUrl;
        // The gift box also shows these.
        private String description;
        private String validTo;

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getValidTo() {
            return validTo;
        }
    }
}
