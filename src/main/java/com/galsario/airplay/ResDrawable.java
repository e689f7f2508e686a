package com.galsario.airplay;

/**
 * Integer identifiers of the app's drawable resources: action bar art, buttons, help images, menu
 * icons, notification backgrounds, the first-run screens and the splash logo. Entries are sorted
 * by name, and here their values rise in the same order. Each value must stay unique within the
 * class.
 */
public final class ResDrawable {
        public static final int actionbar_background=0x7f020000;
        public static final int actionbar_logo=0x7f020001;
        public static final int actionbar_logo_s=0x7f020002;
        public static final int btn_default=0x7f020003;
        public static final int help_app=0x7f020004;
        public static final int help_ios6=0x7f020005;
        public static final int help_ios7=0x7f020006;
        public static final int help_wifi=0x7f020007;
        public static final int ic_dialog_alert_holo_light=0x7f020008;
        public static final int ic_menu_close=0x7f020009;
        public static final int ic_menu_config=0x7f02000a;
        public static final int ic_menu_quit=0x7f02000b;
        public static final int ic_menu_settings=0x7f02000c;
        /**
         * icon_m360 and icon_m360_off are separate identifiers, so code that switches between them
         * must pick one constant or the other.
         */
        public static final int icon_m360=0x7f02000d;
        public static final int icon_m360_off=0x7f02000e;
        public static final int item_background_selector=0x7f02000f;
        public static final int link_selector=0x7f020010;
        public static final int list_background_selector=0x7f020011;
        public static final int list_selector=0x7f020012;
        /**
         * main_cover is a drawable identifier and differs from main_audio_cover in ResId, which
         * identifies the cover view.
         */
        public static final int main_cover=0x7f020013;
        public static final int main_icon_pad=0x7f020014;
        public static final int main_icon_wifi=0x7f020015;
        public static final int main_info=0x7f020016;
        public static final int notification_bg=0x7f020017;
        public static final int notification_bg_normal=0x7f020018;
        public static final int notification_bg_normal_pressed=0x7f020019;
        public static final int oobe_button_bg_selector=0x7f02001a;
        public static final int oobe_img=0x7f02001b;
        public static final int oobe_indicator_selector=0x7f02001c;
        public static final int oobe_webview_bg_selector=0x7f02001d;
        public static final int splash_logo=0x7f02001e;
}
