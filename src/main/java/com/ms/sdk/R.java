package com.ms.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class color {
        public static final int ad_bg_color_green = 0x7f06002c;
        public static final int ad_inner_color_gray_dark = 0x7f06002d;
        public static final int ad_inner_color_gray_light = 0x7f06002e;
        public static final int ad_inner_color_line = 0x7f06002f;
        public static final int debug_color_gray = 0x7f060084;
        public static final int debug_color_green = 0x7f060085;
        public static final int debug_text_color_blue = 0x7f06008e;
        public static final int debug_text_color_dark = 0x7f06008f;
        public static final int debug_text_color_gray = 0x7f060090;
        public static final int debug_text_color_light = 0x7f060091;
        public static final int debug_text_color_white = 0x7f060092;

        private color() {}
    }

    public static final class style {
        public static final int Theme_NendAd_Interstitial = 0x7f1301da;
        public static final int UpAlertDialogStyle = 0x7f1301f5;
        public static final int UpDialogStyle = 0x7f1301f6;

        private style() {}
    }
}
