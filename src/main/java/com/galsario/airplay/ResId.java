package com.galsario.airplay;

/**
 * Integer identifiers of views and menu items across the app's layouts and menus. Entries are
 * listed by name rather than by value, and each value must stay unique within the class.
 */
public final class ResId {
        public static final int first_logo=0x7f0c0000;
        public static final int glview_call=0x7f0c0007;
        /**
         * main_addr and main_addr_layout match the names of the R.id fields that
         * InfoFragment.updateHostInfo looks up for the address label and its row.
         */
        public static final int main_addr=0x7f0c0011;
        public static final int main_addr_layout=0x7f0c0010;
        /**
         * These four names match the R.id fields that AudioHandler looks up for the cover, artist,
         * title and album views.
         */
        public static final int main_audio_album=0x7f0c000e;
        public static final int main_audio_artist=0x7f0c000c;
        public static final int main_audio_cover=0x7f0c000b;
        public static final int main_audio_name=0x7f0c000d;
        public static final int main_cracked_banner=0x7f0c0004;
        /**
         * main_hostname matches the R.id field of the device-name field that InfoFragment fills
         * and HostnameEditorListener reads.
         */
        public static final int main_hostname=0x7f0c000f;
        public static final int main_layout=0x7f0c0001;
        public static final int main_upgrade_banner=0x7f0c0003;
        public static final int main_view_pager=0x7f0c0002;
        public static final int menu_close=0x7f0c0027;
        public static final int menu_contact=0x7f0c0026;
        public static final int menu_session=0x7f0c0024;
        public static final int menu_setting=0x7f0c0025;
        public static final int menu_test=0x7f0c0023;
        public static final int notification_button_close=0x7f0c0020;
        public static final int notification_button_config=0x7f0c0021;
        public static final int notification_button_quit=0x7f0c0022;
        public static final int notification_icon=0x7f0c001b;
        public static final int notification_line1=0x7f0c001c;
        public static final int notification_text=0x7f0c001f;
        public static final int notification_text2=0x7f0c001e;
        public static final int notification_title=0x7f0c001d;
        public static final int oobe_1st_content=0x7f0c0013;
        public static final int oobe_1st_title=0x7f0c0012;
        public static final int oobe_2nd_title=0x7f0c0014;
        public static final int oobe_button1=0x7f0c0018;
        public static final int oobe_button2=0x7f0c0017;
        public static final int oobe_checkbox=0x7f0c0016;
        public static final int oobe_indicator_layout=0x7f0c0006;
        public static final int oobe_view_pager=0x7f0c0005;
        public static final int oobe_webview=0x7f0c0015;
        public static final int session_paused=0x7f0c000a;
        public static final int session_photo=0x7f0c0008;
        public static final int session_video=0x7f0c0009;
        public static final int terms_webview=0x7f0c001a;
        public static final int webview=0x7f0c0019;
}
