package com.galsario.airplay;

/**
 * Integer identifiers of the app's color resources, one constant per named color, for use wherever
 * an Android color resource id is expected. Constants are listed alphabetically, not by value, so
 * a new entry's value cannot be taken from its neighbour, and every value in the class must stay
 * unique.
 */
public final class ResColor {
        /**
         * The actionbar_background name also appears in ResDrawable with a different value, so the
         * two constants are not interchangeable.
         */
        public static final int actionbar_background=0x7f070009;
        public static final int actionbar_title_color=0x7f07000a;
        public static final int black=0x7f070000;
        public static final int blue=0x7f070002;
        public static final int btn_disabled=0x7f070011;
        public static final int btn_focused=0x7f070013;
        public static final int btn_focused_border=0x7f070014;
        public static final int btn_pressed=0x7f070012;
        public static final int gray=0x7f070003;
        public static final int lighter_gray=0x7f070004;
        public static final int list_activated=0x7f07000d;
        public static final int list_disabled=0x7f07000e;
        public static final int list_focused=0x7f07000b;
        public static final int list_highlight=0x7f07000f;
        public static final int list_highlight_dark=0x7f070010;
        public static final int list_pressed=0x7f07000c;
        public static final int page_background=0x7f070006;
        public static final int preference_background=0x7f070007;
        public static final int preference_content=0x7f070008;
        public static final int screen_dark_transparent=0x7f070005;
        public static final int white=0x7f070001;
}
