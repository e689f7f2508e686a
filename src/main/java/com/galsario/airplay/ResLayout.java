package com.galsario.airplay;

/**
 * Integer identifiers of the app's layout resources, one constant per activity, fragment or
 * notification layout.
 */
public final class ResLayout {
        public static final int activity_first=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_oobe=0x7f030002;
        public static final int activity_rtc_session=0x7f030003;
        public static final int activity_session=0x7f030004;
        /**
         * These two names match the R.layout fields that AudioFragment and InfoFragment inflate in
         * onCreateView.
         */
        public static final int fragment_main_audio=0x7f030005;
        public static final int fragment_main_info=0x7f030006;
        public static final int fragment_oobe_1st=0x7f030007;
        public static final int fragment_oobe_2nd=0x7f030008;
        public static final int fragment_oobe_3rd=0x7f030009;
        public static final int fragment_settings_acknowledgement=0x7f03000a;
        public static final int fragment_settings_help=0x7f03000b;
        public static final int fragment_settings_terms_of_use=0x7f03000c;
        public static final int notification=0x7f03000d;
}
