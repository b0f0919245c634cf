/*
 * Republishes the app's generated resource ids as constants in the module's own package, grouped
 * by kind. The module's screens and ad managers then name views, layouts and strings through this
 * one class rather than through the app's R. Each constant has the same name as its resource and
 * holds the same int, so renaming or deleting a resource fails the build here first.
 */
package com.lib.messenger.idc;

import com.us.idc.messenger.R;

/**
 * The app's resource ids under the names the module's screens and ad managers use.
 */
public class ResourceIds {
    /**
     * View ids, for findViewById. ADWallActivity, for one, finds back and the relative_ad_23 slot
     * that it fills with a native ad.
     */
    public static class Id {
        public static final int back = R.id.back;
        public static final int img_acc_bg = R.id.img_acc_bg;
        public static final int img_acc_icons = R.id.img_acc_icons;
        public static final int img_ad = R.id.img_ad;
        public static final int img_back = R.id.img_back;
        public static final int img_off = R.id.img_off;
        public static final int linear_booster = R.id.linear_booster;
        public static final int linear_claen = R.id.linear_claen;
        public static final int relative_ad_1 = R.id.relative_ad_1;
        public static final int relative_ad_2 = R.id.relative_ad_2;
        public static final int relative_ad_8 = R.id.relative_ad_8;
        /**
         * ADWallActivity passes the view found by this id straight to AdManager as the native
         * slot, so the act_openad layout needs a view with this id.
         */
        public static final int relative_ad_23 = R.id.relative_ad_23;
        public static final int relative_ad_24 = R.id.relative_ad_24;
        public static final int relative_ad_25 = R.id.relative_ad_25;
        public static final int scrollView = R.id.scrollView;
        public static final int text_msg = R.id.text_msg;
        public static final int text_name = R.id.text_name;
        public static final int text_speed = R.id.text_speed;
        public static final int text_title = R.id.text_title;
        public static final int ad_choices_container = R.id.ad_choices_container;
        public static final int native_ad_body = R.id.native_ad_body;
        public static final int native_ad_call_to_action = R.id.native_ad_call_to_action;
        public static final int native_ad_icon = R.id.native_ad_icon;
        public static final int native_ad_media_xc = R.id.native_ad_media_xc;
        public static final int native_ad_social_context = R.id.native_ad_social_context;
        public static final int native_ad_title = R.id.native_ad_title;
    }

    /**
     * Layout ids, for setContentView or inflation; act_openad is the ad wall's screen.
     */
    public static class Layout {
        public static final int accelerate_main = R.layout.accelerate_main;
        public static final int act_openad = R.layout.act_openad;
        public static final int activity_accelerate_result = R.layout.activity_accelerate_result;
        public static final int activity_clean_result = R.layout.activity_clean_result;
        public static final int activity_phone_state = R.layout.activity_phone_state;
        public static final int activity_wifi = R.layout.activity_wifi;
        public static final int adx_native_view = R.layout.adx_native_view;
        public static final int layout_small_facebook = R.layout.layout_small_facebook;
        public static final int native_ad_layout = R.layout.native_ad_layout;
    }

    /**
     * String resource ids, to be resolved through a Context.
     */
    public static class Strings {
        public static final int garbage_cleaning = R.string.garbage_cleaning;
        public static final int memory_acceleration = R.string.memory_acceleration;
    }
}
