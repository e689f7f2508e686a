package com.galsario.airplay;

/**
 * Integer identifiers of dimension resources for the first-run screens and the page and action bar
 * text sizes. Constants are sorted by name, not by value, and each value must stay unique within
 * the class.
 */
public final class ResDimen {
        public static final int oobe_button_min_width=0x7f080002;
        public static final int oobe_button_padding=0x7f080001;
        public static final int oobe_title_padding=0x7f080000;
        public static final int oobe_welcome_content_size=0x7f080004;
        public static final int oobe_welcome_title_size=0x7f080003;
        public static final int smc_actionbar_title_text_size=0x7f08000b;
        public static final int smc_page_button_font_dp=0x7f080008;
        public static final int smc_page_checkbox_font_dp=0x7f080009;
        public static final int smc_page_content_font_dp=0x7f080007;
        public static final int smc_page_hyperlink_font_dp=0x7f08000a;
        public static final int smc_page_sub_title_font_dp=0x7f080006;
        public static final int smc_page_title_font_dp=0x7f080005;
}
