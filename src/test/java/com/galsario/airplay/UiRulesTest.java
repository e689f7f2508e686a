/*
 * Checks three rules under Robolectric. A stored resolution id becomes a size through
 * AppPreferences. An install reported as coming from another installer fails AppContext's licence
 * check. The support library's BidiFormatter wraps text for left-to-right and right-to-left
 * contexts.
 */
package com.galsario.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.support.v4.text.BidiFormatter;
import android.support.v4.text.BidiFormatterBuilder;
import android.text.TextDirectionHeuristics;

import com.galsario.airplay.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Rules the screens rest on: the resolution map, the licence check and the bidi formatter. */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {
    /**
     * These are Unicode bidi controls: embeddings LRE and RLE are closed by PDF, and the marks LRM
     * and RLM set direction around wrapped text.
     */
    static final String LRE = "\u202a", RLE = "\u202b", PDF = "\u202c", LRM = "\u200e", RLM = "\u200f";
    /**
     * A run of Hebrew letters, so its direction is strongly right-to-left.
     */
    static final String HEBREW = "\u05e9\u05dc\u05d5\u05dd";

    @Test
    public void resolutionIdsMapToSizes() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        assertEquals(new Point(1440, 900), prefs.getDeviceResolution());   // nothing chosen: id 3
        assertEquals(new Point(1280, 720), prefs.resolutionForMode(0));
        assertEquals(new Point(1920, 1080), prefs.resolutionForMode(1));
        prefs.setResolution(2560, 1600);                                    // the screen the splash measured
        assertEquals(new Point(2560, 1600), prefs.resolutionForMode(2));
        assertEquals(new Point(1440, 900), prefs.resolutionForMode(3));
        // Ids outside 0 to 3, such as 9, fall back to 1440x900, the same size as the default id 3.
        assertEquals(new Point(1440, 900), prefs.resolutionForMode(9));
        // The key is written directly, with commit so it is stored at once, which shows
        // getDeviceResolution reads the id from default preferences: id 1 gives 1920x1080.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AppPreferences.DEVICE_RESOLUTION_KEY, "1").commit();
        assertEquals(new Point(1920, 1080), prefs.getDeviceResolution());
    }

    @Test
    public void anInstallByAnotherInstallerIsNotLicensed() {
        Application app = RuntimeEnvironment.getApplication();
        // Reporting a different installer for the app's own package is enough to make isLicensed
        // false.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.sideloader");
        assertFalse(AppContext.isLicensed(app));
    }

    @Test
    public void bidiFormatterWrapsForTheContextDirection() {
        // false gives a left-to-right context, where Latin text comes back unwrapped.
        BidiFormatter ltr = BidiFormatter.getInstance(false);
        assertEquals("abc", ltr.unicodeWrap("abc"));
        // Right-to-left text in a left-to-right context is embedded in RLE and PDF, with an LRM on
        // each side so surrounding text does not join its run.
        assertEquals(LRM + RLE + HEBREW + PDF + LRM, ltr.unicodeWrap(HEBREW));
        // Text starting left-to-right but ending right-to-left gets a mark after it.
        assertEquals("abc " + HEBREW + LRM, ltr.unicodeWrap("abc " + HEBREW));
        // Forced left-to-right text that starts right-to-left gets a mark before it.
        assertEquals(LRM + HEBREW + " abc", ltr.unicodeWrap(HEBREW + " abc", TextDirectionHeuristics.LTR, true));

        // true gives the mirror case: Latin text is embedded in LRE and PDF between RLM marks,
        // while Hebrew comes back unchanged.
        BidiFormatter rtl = BidiFormatter.getInstance(true);
        assertEquals(RLM + LRE + "abc" + PDF + RLM, rtl.unicodeWrap("abc"));
        assertEquals(HEBREW, rtl.unicodeWrap(HEBREW));
        // The builder without the leading mark.
        assertEquals(LRE + "abc" + PDF + RLM, new BidiFormatterBuilder(true).stereoReset(false).build().unicodeWrap("abc"));

        // The locale decides the context: Hebrew is right-to-left and US English is not.
        assertTrue(BidiFormatter.getInstance(new Locale("he")).isRtlContext());
        assertFalse(BidiFormatter.getInstance(Locale.US).isRtlContext());
    }
}
