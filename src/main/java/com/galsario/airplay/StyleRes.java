/*
 * Holds the integer ids of the app's style resources as literal int constants, one per style name,
 * listed in ASCII order of the names.
 */
package com.galsario.airplay;

/**
 *  wrapper for style resource ids.
 */
public final class StyleRes {
    /**
     * These values are plain literals rather than references to a generated R class. They do not
     * follow a rebuild of the resources, so they must be changed here if a style's id changes.
     */
    public static final int ActionBarTitleStyle=2131361811;
    public static final int AppTheme=2131361792;
    public static final int AudioCoverShadowText=2131361801;
    public static final int AudioCoverShadowTextLight=2131361802;
    public static final int HelpSubTitleFont=2131361799;
    public static final int HelpTextFont=2131361800;
    public static final int PageButtonFont=2131361797;
    public static final int PageLinkFont=2131361798;
    public static final int PageTextDescFont=2131361794;
    public static final int PageTextEditFont=2131361796;
    public static final int PageTextViewFont=2131361795;
    public static final int StActionBar=2131361812;
    public static final int StActionBarTab=2131361813;
    public static final int StActionBarTabText=2131361814;
    public static final int StActionButton_Overflow=2131361815;
    public static final int StAlertDialogButtonStyle=2131361808;
    public static final int StAlertDialogTheme=2131361807;
    public static final int StAlertDialogTitleStyle=2131361806;
    public static final int StAlertDialogTitleTextAppearance=2131361805;
    public static final int StAppTheme=2131361809;
    public static final int StAppTheme_Preferences=2131361810;
    public static final int StListViewStyle=2131361804;
    public static final int TransparentHoloLightDialog=2131361803;
    public static final int base=2131361793;
}
