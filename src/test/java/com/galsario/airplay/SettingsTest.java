/*
 * Drives the settings screen under Robolectric the way a user reaches it: the receiver is started,
 * the main menu's settings item fires an intent, and open turns that intent into a single-pane
 * SettingsActivity showing one fragment. change then replays the preference screen's own sequence
 * (listener, then settle, then store), so each assertion checks what the receiver side saw after
 * the listener ran. The general test walks password, resolution, background running, compatible
 * mode, tracking, keep screen on and device name. The about test checks the version summary, the
 * privacy entry's outgoing intent and the two pages opened in place.
 */
package com.galsario.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.nsd.NsdServiceInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.WindowManager;
import android.webkit.WebView;

import com.galsario.airplay.config.NetworkUtils;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.airplay.preference.FragmentAbout;
import com.galsario.airplay.preference.FragmentGeneral;
import com.galsario.airplay.preference.SettingsActivity;
import com.galsario.airplay.shadow.ShadowAirPlay;
import com.galsario.m360.belrenor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** General and about settings, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens a settings page as a phone's single pane does when its header is picked. */
    static Activity open(Intent intent, String fragment) {
        // EXTRA_SHOW_FRAGMENT names the fragment class to show directly, and EXTRA_NO_HEADERS
        // stops PreferenceActivity from also listing its headers.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment);
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // before page reads it.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppHost.settle();
        return settings;
    }

    static PreferenceFragment page(Activity settings) {
        // Index 0 is taken as the page because, with headers turned off, the single pane hosts
        // only the fragment named in the intent.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /**
     * What the preference screen does when the user picks a value: ask the listener, then store.
     * The receiver's thread runs in between, so it can only see what the listener stored.
     */
    static void change(PreferenceFragment page, String key, Object value) {
        Preference pref = page.findPreference(key);
        // The true result matters: false would mean the listener rejected the value, and storing
        // it below would then disagree with what the real screen keeps.
        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
        AppHost.settle();
        // The store call is chosen by preference type. Anything that is neither text nor list is
        // treated as a check box, so value must be a Boolean there or the cast fails.
        if (pref instanceof EditTextPreference) {
            ((EditTextPreference) pref).setText((String) value);
        } else if (pref instanceof ListPreference) {
            ((ListPreference) pref).setValue((String) value);
        } else {
            ((CheckBoxPreference) pref).setChecked((Boolean) value);
        }
    }

    @Test
    public void generalSettingsReachTheRunningReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = ReceiverTest.startReceiver();
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        // getNextStartedActivity returns the intent the menu click fired, so the page opens with
        // whatever extras the main screen put on it.
        Activity settings = open(shadowOf(main).getNextStartedActivity(), FragmentGeneral.class.getName());
        PreferenceFragment general = page(settings);

        Preference name = general.findPreference(AppPreferences.DEVICE_NAME_KEY);
        // The summary carries the current device name, which the started receiver registered as
        // Room.
        assertTrue(name.getSummary().toString().contains("Room"));
        change(general, AppPreferences.DEVICE_PASSWORD_KEY, "pw2");
        assertEquals("pw2", ShadowAirPlay.password);
        NsdServiceInfo airplay = ReceiverTest.registered("Room", "_airplay._tcp");
        // The service's pw attribute is stored as bytes and must read true once a password has
        // been set.
        assertEquals("true", new String(airplay.getAttributes().get("pw"), StandardCharsets.UTF_8));
        // Resolution id 0 maps to 1280x720, the same size resolutionForMode(0) gives.
        change(general, AppPreferences.DEVICE_RESOLUTION_KEY, "0");
        assertEquals(1280, ShadowAirPlay.width);
        assertEquals(720, ShadowAirPlay.height);
        // Turning background running off sets an idle timeout of 0, and turning it back on
        // restores 300.
        change(general, AppPreferences.RUN_BACKGROUND_KEY, false);
        assertEquals(0, ShadowAirPlay.idleTimeout);
        change(general, AppPreferences.RUN_BACKGROUND_KEY, true);
        assertEquals(300, ShadowAirPlay.idleTimeout);
        change(general, AppPreferences.COMPATIBLE_MODE_KEY, true);   // shown on ARM, which the host reports
        // Compatible mode on selects decoder type 0, and off selects 1.
        assertEquals(0, ShadowAirPlay.decoderType);
        change(general, AppPreferences.COMPATIBLE_MODE_KEY, false);
        assertEquals(1, ShadowAirPlay.decoderType);
        change(general, AppPreferences.TRACKING_KEY, false);
        assertEquals(false, new AppPreferences(app).isTracking());

        // Keep screen on is read by the session screen.
        ((CheckBoxPreference) general.findPreference(AppPreferences.KEEP_SCREEN_ON_KEY)).setChecked(false);
        // The session screen is created only after the box is cleared, so its window flags reflect
        // the stored false.
        Activity session = Robolectric.buildActivity(SessionActivity.class).create().get();
        // Masking with FLAG_KEEP_SCREEN_ON isolates that one bit, and 0 means the window does not
        // keep the screen on.
        assertEquals(0, session.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Renaming comes last: afterwards both the summary and a registration under Hall must
        // follow the new name.
        change(general, AppPreferences.DEVICE_NAME_KEY, "Hall");
        assertTrue(name.getSummary().toString().contains("Hall"));
        assertNotNull(NetworkUtils.getActiveAddress(app));
        assertNotNull(ReceiverTest.registered("Hall", "_airplay._tcp"));
    }

    @Test
    public void aboutShowsVersionPrivacyLinkAndPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri policy = Uri.parse("http://www.vendor.example/home/privacy");
        // This registers an activity for ACTION_VIEW of the policy URI in the shadow package
        // manager, so the click's intent resolves to something.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, policy), browser);
        MainActivity main = ReceiverTest.startReceiver();
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        // The cast to PreferenceActivity is needed for onPreferenceStartFragment in the loop
        // below.
        PreferenceActivity settings = (PreferenceActivity) open(shadowOf(main).getNextStartedActivity(),
                FragmentAbout.class.getName());
        PreferenceFragment about = page(settings);

        assertTrue(about.findPreference("preference_about_version").getSummary().toString().contains("1.0"));
        Preference privacy = about.findPreference("preference_privacy_policy");
        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
        // The click starts an activity from the settings screen, and its data must be the policy
        // URI registered above.
        assertEquals(policy, shadowOf(settings).getNextStartedActivity().getData());

        // The acknowledgements and terms entries open their pages in place, each showing its bundled file.
        PreferenceScreen screen = about.getPreferenceScreen();
        String[] files = {"acknowledgements.html", "terms_of_use.html"};
        // files and views are paired by index: entry i must load files[i] into the web view with
        // id views[i].
        int[] views = {R.id.webview, R.id.terms_webview};
        for (int i = 0; i < 2; i++) {
            // The loop relies on screen order, with the entries at positions 2 and 3 being
            // acknowledgements and then terms.
            Preference entry = screen.getPreference(2 + i);
            // Calling the activity's own hook replaces the page in place, as picking a
            // fragment-backed entry would.
            settings.onPreferenceStartFragment(about, entry);
            AppHost.settle();
            WebView web = settings.findViewById(views[i]);
            assertEquals("file:///android_asset/" + files[i], shadowOf(web).getLastLoadedUrl());
        }
    }
}
