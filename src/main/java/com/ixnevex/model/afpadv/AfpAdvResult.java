/*
 * Plain data tree for an ad answer. The root holds a status and a list of Ad, and each Ad holds
 * its creatives and an AdSet whose Setting carries display_time. Each Creative holds a Media with
 * its click and image urls, an Effects with its duration, and its impression and click url lists.
 * The bean-style getters and setters are how a JSON binder matches keys to fields. A field whose
 * setter is never called stays at Java's default: null for objects and lists, 0 for ints.
 */
package com.ixnevex.model.afpadv;

import java.util.List;

/** The ad server's (AFP) answer for a position, as fastjson reads it. */
public class AfpAdvResult {
    private String status;
    /**
     * One entry per ad; the list stays null when the answer has no "ad" key.
     */
    private List<Ad> ad;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Ad> getAd() {
        return ad;
    }

    public void setAd(List<Ad> ad) {
        this.ad = ad;
    }

    /**
     * One ad: its creatives plus the AdSet that says how long it stays on screen.
     */
    public static class Ad {
        private List<Creative> creative;
        private AdSet set;

        public List<Creative> getCreative() {
            return creative;
        }

        public void setCreative(List<Creative> creative) {
            this.creative = creative;
        }

        public AdSet getSet() {
            return set;
        }

        public void setSet(AdSet set) {
            this.set = set;
        }
    }

    public static class AdSet {
        private Setting setting;

        public Setting getSetting() {
            return setting;
        }

        public void setSetting(Setting setting) {
            this.setting = setting;
        }
    }

    public static class Setting {
        /**
         * Named with an underscore, so the property name equals a display_time key; 0 when the
         * answer sets none.
         */
        private int display_time;

        public int getDisplay_time() {
            return display_time;
        }

        public void setDisplay_time(int display_time) {
            this.display_time = display_time;
        }
    }

    /** One creative: its media, its effects, and the urls that report its impression and click. */
    public static class Creative {
        private Media media;
        private Effects effects;
        private List<String> impression;
        private List<String> click;

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        public Effects getEffects() {
            return effects;
        }

        public void setEffects(Effects effects) {
            this.effects = effects;
        }

        public List<String> getImpression() {
            return impression;
        }

        public void setImpression(List<String> impression) {
            this.impression = impression;
        }

        public List<String> getClick() {
            return click;
        }

        public void setClick(List<String> click) {
            this.click = click;
        }
    }

    public static class Media {
        /**
         * clickUrl is where a tap leads, and imgUrl is the picture to show.
         */
        private String clickUrl;
        private String imgUrl;

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    public static class Effects {
        /**
         * The creative's own duration, kept apart from the set's display_time; 0 when absent.
         */
        private int duration;

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
