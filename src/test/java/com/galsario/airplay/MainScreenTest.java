/*
 * Drives the main screen, its options menu, the rating dialog and the onboarding pager under
 * Robolectric. The receiver is started with ReceiverTest.startReceiver and sender messages are
 * played with ReceiverTest.send. Each test reads its results from what the activities show or
 * start, from AppPreferences and from the shadowed system services. AppHost.settle() is called
 * before checking anything that a broadcast, message or click has set off. The tests share
 * ReceiverTest's prepared state: device name "Room", first run off and a local signalling address.
 */
package com.galsario.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.airplay.config.AddressedPacket;
import com.galsario.airplay.config.NetworkUtils;
import com.galsario.airplay.oobe.OobePagerActivity;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.airplay.preference.SettingsActivity;
import com.galsario.m360.belrenor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen, its menu, the rating prompt and the onboarding pages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Covers the banner, the name and address fields, the Wi-Fi suffix and saving an edited name;
     * the name field starts as "Room" because ReceiverTest.prepare stored it.
     */
    @Test
    public void mainScreenShowsNameAddressAndBannerAndEditedNameIsSavedAndAdvertised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = ReceiverTest.startReceiver();

        // Not installed by its store: the licence warning shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_cracked_banner).getVisibility());
        EditText name = main.findViewById(R.id.main_hostname);
        assertEquals("Room", name.getText().toString());
        // The expected text is built from NetworkUtils.getLocalAddress, so the check holds for
        // whatever address the test host reports.
        AddressedPacket packet = NetworkUtils.getLocalAddress(app);
        assertNotNull(packet);
        TextView addr = main.findViewById(R.id.main_addr);
        assertEquals(packet.address.getHostAddress(), addr.getText().toString());

        // Joining Wi-Fi refreshes the address, now with the network's name.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wifi).setExtraInfo("\"HomeNet\"");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle();
        assertEquals(packet.address.getHostAddress() + " (HomeNet)", addr.getText().toString());

        name.setText("Kitchen");
        // The Done action commits the edit: once settled, both the stored preference and a Bonjour
        // "_airplay._tcp" registration carry "Kitchen".
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.settle();
        assertEquals("Kitchen", new AppPreferences(app).getDeviceName());
        assertNotNull(ReceiverTest.registered("Kitchen", "_airplay._tcp"));
    }

    /**
     * Each click's started intent is taken with getNextStartedActivity, which also removes it from
     * Robolectric's queue, so every check sees only the latest start.
     */
    @Test
    public void menuOpensSessionAndSettingsMailsFeedbackAndCloseStopsReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = ReceiverTest.startReceiver();
        ShadowActivity screen = shadowOf(main);
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Before any session, Close is visible and Session is hidden.
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_close).isVisible());
        assertFalse(menu.findItem(R.id.menu_session).isVisible());

        ReceiverTest.send(2, 1, 0);   // mirror start opens the session screen itself
        assertEquals(SessionActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        // A RoboMenu is not refreshed on its own, so onPrepareOptionsMenu is called again after
        // the session has started.
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_session).isVisible());
        screen.clickMenuItem(R.id.menu_session);
        assertEquals(SessionActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        screen.clickMenuItem(R.id.menu_setting);
        assertEquals(SettingsActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        screen.clickMenuItem(R.id.menu_contact);
        Intent mail = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent carries exactly one recipient, and its body contains the "[Android
        // Device]" tag.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("[Android Device]"));

        // No mail app answers SENDTO: a chooser over SEND is offered.
        shadowOf(app).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        screen.clickMenuItem(R.id.menu_contact);
        Intent offered = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, offered.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) offered.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Close shows dialog 100, leaves the service STOPPED and finishes the main screen.
        screen.clickMenuItem(R.id.menu_close);
        AppHost.settle();
        assertEquals(Integer.valueOf(100), screen.getLastShownDialogId());
        assertEquals(ServiceState.STOPPED, main.service == null ? null : main.service.getState());
        assertTrue(main.isFinishing());
    }

    /**
     * A SessionActivity created from the mirror-start intent counts one session, so the count
     * reads 1.
     */
    @Test
    public void sessionsAreCountedAndRatingChoicesSetPreferences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        MainActivity main = ReceiverTest.startReceiver();
        ReceiverTest.send(2, 1, 0);
        Robolectric.buildActivity(SessionActivity.class, shadowOf(main).getNextStartedActivity()).create();
        assertEquals(1, prefs.getSessionCount());

        // At five sessions the main screen asks for a rating.
        for (int i = 1; i < 5; i++) prefs.incrementSessionCount();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Integer.valueOf(101), shadowOf(again).getLastShownDialogId());
        // Robolectric's showDialog asks onCreateDialog(int) only, so the dialog is made as Android makes it.
        AlertDialog dialog = (AlertDialog) again.onCreateDialog(101, null);
        // Neutral sets the later factor to 2 and keeps rating on; negative turns rating off.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, prefs.getRatingLaterFactor());
        assertTrue(prefs.isRatingEnabled());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.isRatingEnabled());
        // Rating is switched back on first, so the positive button's own effect on the flag can be
        // seen; it also opens the store page for this package.
        prefs.setRatingEnabled(true);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.isRatingEnabled());
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void onboardingPagesComeBackAfterRecreationAndAgreeingOpensTheMainScreen() {
        // The pager is moved to the last page (index 2) before recreate(). Afterwards the pages
        // are selected explicitly, so the checks are about the pages being rebuilt, not about
        // which page is restored.
        ActivityController<OobePagerActivity> oobe = Robolectric.buildActivity(OobePagerActivity.class).setup();
        ((ViewPager) oobe.get().findViewById(R.id.oobe_view_pager)).setCurrentItem(2, false);
        oobe.recreate();
        OobePagerActivity again = oobe.get();
        ViewPager pager = again.findViewById(R.id.oobe_view_pager);
        pager.setCurrentItem(0, false);
        assertTrue(((TextView) again.findViewById(R.id.oobe_1st_title)).getText().toString()
                .contains(again.getString(R.string.app_name)));
        pager.setCurrentItem(2, false);
        // The second button on the last page clears the first-run flag, starts MainActivity and
        // finishes the onboarding screen.
        again.findViewById(R.id.oobe_button2).performClick();
        assertFalse(new AppPreferences(again).isFirstRun());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /**
     * The dialog is shown first because AlertDialog.getButton returns null until the dialog is
     * created. The same dialog object is reused for several clicks, and each click is settled
     * before the caller reads preferences.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.show();
        dialog.getButton(which).performClick();
        AppHost.settle();
    }
}
