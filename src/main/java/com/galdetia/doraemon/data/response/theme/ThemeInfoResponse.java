/*
 * Carries the Home theme as data, grouped into one bean each for the ad frame, banner, booking
 * card, custom button area and logo, plus a page background colour. Each top-level getter returns
 * its bean as filled in from outside, or null if it was never filled. Only the custom buttons have
 * setters, so they are the one part callers can change after reading. Numeric styles and positions
 * are plain ints with no range kept here, and colour strings are not parsed here.
 */
package com.galdetia.doraemon.data.response.theme;

import java.util.List;

/**
 * The brand's Home theme, stored as JSON under THEME_DATA: ad frame, banner, booking card, custom
 * buttons and logo. Colours are "#RRGGBB" strings; styles and positions are numbers.
 */
public class ThemeInfoResponse {
    private AdSettingBean adSetting;
    private BannerThemeBean bannerTheme;
    private BookingThemeBean bookingTheme;
    /**
     * The custom button area is held in a field named data and returned by getData, not by a name
     * matching its type.
     */
    private customBtnBean data;
    private LogoInfoBean logoInfo;
    private String backgroundColor;

    public AdSettingBean getAdSetting() {
        return adSetting;
    }

    public BannerThemeBean getBannerTheme() {
        return bannerTheme;
    }

    public BookingThemeBean getBookingTheme() {
        return bookingTheme;
    }

    public customBtnBean getData() {
        return data;
    }

    public LogoInfoBean getLogoInfo() {
        return logoInfo;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public static class AdSettingBean {
        private String ADTitle;
        private String ADFrameColor;
        /**
         * ADPosition and ADFrameStyle default to 0 when absent, which cannot be told apart from an
         * explicit 0.
         */
        private int ADPosition;
        private int ADFrameStyle;
        private String ADBtnBackgroundColor;
        private String ADBtnTitleColor;

        public String getADTitle() {
            return ADTitle;
        }

        public String getADFrameColor() {
            return ADFrameColor;
        }

        public int getADPosition() {
            return ADPosition;
        }

        public int getADFrameStyle() {
            return ADFrameStyle;
        }

        public String getADBtnBackgroundColor() {
            return ADBtnBackgroundColor;
        }

        public String getADBtnTitleColor() {
            return ADBtnTitleColor;
        }
    }

    public static class BannerThemeBean {
        private String bannerTitle;
        private int bannerPosition;
        private String bannerFrameColor;
        /**
         * bannerPosition, bannerFrameStyle and bannerDotStyle are ints that default to 0 when
         * absent.
         */
        private int bannerFrameStyle;
        private int bannerDotStyle;

        public String getBannerTitle() {
            return bannerTitle;
        }

        public int getBannerPosition() {
            return bannerPosition;
        }

        public String getBannerFrameColor() {
            return bannerFrameColor;
        }

        public int getBannerFrameStyle() {
            return bannerFrameStyle;
        }

        public int getBannerDotStyle() {
            return bannerDotStyle;
        }
    }

    public static class BookingThemeBean {
        private String bookingTitle;
        private int bookingStyle;
        /**
         * bookingBoxShadow holds a number, not a boolean, so the shadow setting is read as an int
         * style.
         */
        private int bookingBoxShadow;
        private int bookingFrameStyle;
        private int bookingCoachStyle;
        /**
         * Read through getIsCustomColorUse rather than an is- getter; a missing value reads as
         * false.
         */
        private boolean isCustomColorUse;

        public String getBookingTitle() {
            return bookingTitle;
        }

        public int getBookingStyle() {
            return bookingStyle;
        }

        public int getBookingBoxShadow() {
            return bookingBoxShadow;
        }

        public int getBookingFrameStyle() {
            return bookingFrameStyle;
        }

        public int getBookingCoachStyle() {
            return bookingCoachStyle;
        }

        public boolean getIsCustomColorUse() {
            return isCustomColorUse;
        }
    }

    /**
     * The custom button area: its button, paging and shadow styles and the buttons.
     */
    public static class customBtnBean {
        private int customBtnStyle;
        private int customBtnCtrlStyle;
        private int customBtnShadowStyle;
        /**
         * Read through getcustomBtns with a lower-case c; the list keeps the order it was filled
         * in, and it may be null or empty.
         */
        private List<btnBean> customBtns;

        public int getCustomBtnStyle() {
            return customBtnStyle;
        }

        public int getCustomBtnCtrlStyle() {
            return customBtnCtrlStyle;
        }

        public int getCustomBtnShadowStyle() {
            return customBtnShadowStyle;
        }

        public List<btnBean> getcustomBtns() {
            return customBtns;
        }

        /**
         * btnBean is nested in customBtnBean, so outside code names it customBtnBean.btnBean;
         * unlike every other bean here, it has a setter for each field.
         */
        public static class btnBean {
            private String btnId;
            private String btnColor;
            private String backgroundColor;
            private String btnFunc;
            private String btnName;
            private String btnInfo;
            private String btnFrameColor;

            public String getBtnId() {
                return btnId;
            }

            /**
             * Setters store the given value as is, with no null or format check, so a caller can
             * replace any field of a parsed button.
             */
            public void setBtnId(String btnId) {
                this.btnId = btnId;
            }

            public String getBtnColor() {
                return btnColor;
            }

            /**
             * The setter for btnColor is named setbBtnColor; it assigns btnColor like the others.
             */
            public void setbBtnColor(String btnColor) {
                this.btnColor = btnColor;
            }

            public String getBackgroundColor() {
                return backgroundColor;
            }

            public void setBackgroundColor(String backgroundColor) {
                this.backgroundColor = backgroundColor;
            }

            public String getBtnFunc() {
                return btnFunc;
            }

            public void setBtnFunc(String btnFunc) {
                this.btnFunc = btnFunc;
            }

            public String getBtnName() {
                return btnName;
            }

            public void setBtnName(String btnName) {
                this.btnName = btnName;
            }

            public String getBtnInfo() {
                return btnInfo;
            }

            public void setBtnInfo(String btnInfo) {
                this.btnInfo = btnInfo;
            }

            public String getBtnFrameColor() {
                return btnFrameColor;
            }

            public void setBtnFrameColor(String btnFrameColor) {
                this.btnFrameColor = btnFrameColor;
            }
        }
    }

    /**
     * Logo URL, name and colour are independent strings, and any of them can be null when the logo
     * was not filled in.
     */
    public static class LogoInfoBean {
        private String logoUrl;
        private String logoName;
        private String logoColor;

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getLogoName() {
            return logoName;
        }

        public String getLogoColor() {
            return logoColor;
        }
    }
}
