/*
 * Holds a list of banner entries, each with an id, a type, an image and a Target naming where it
 * leads. All classes here are plain holders whose getters return the stored references unchanged.
 * Nothing here checks that a banner's type agrees with which Target field is set, so code reading
 * a BannerBean must cope with a null target or null fields.
 */
package com.bralazo.color.bean;

import java.util.List;

/**
 * The banners of the config, in config order.
 */
public class BannerData {

    /**
     * Null until setBanner runs; getBanner hands out this same list, so edits by callers change
     * the held data.
     */
    private List<BannerBean> banner;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public static class BannerBean {
        private String uuid;
        private String type;
        private String image;
        /**
         * Null unless set.
         */
        private Target target;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Target getTarget() {
            return target;
        }

        public void setTarget(Target target) {
            this.target = target;
        }
    }

    /**
     * Where a banner leads; only the field matching the banner's type is set.
     */
    public static class Target {
        /**
         * Kept in camelCase, unlike the three snake_case fields below; each getter and setter name
         * follows its field name exactly.
         */
        private String categoryUuid;
        private String theme_uuid;
        private String picture_uuid;
        private String reference_link;

        public String getCategoryUuid() {
            return categoryUuid;
        }

        public void setCategoryUuid(String categoryUuid) {
            this.categoryUuid = categoryUuid;
        }

        public String getTheme_uuid() {
            return theme_uuid;
        }

        public void setTheme_uuid(String theme_uuid) {
            this.theme_uuid = theme_uuid;
        }

        public String getPicture_uuid() {
            return picture_uuid;
        }

        public void setPicture_uuid(String picture_uuid) {
            this.picture_uuid = picture_uuid;
        }

        public void setReference_link(String reference_link) {
            this.reference_link = reference_link;
        }
    }
}
