package com.galsario.airplay;

import android.app.Activity;
import android.widget.TextView;

import com.galsario.airplay.preference.AppPreferences;
import com.galsario.m360.belrenor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Robolectric hosts it and prints what the first screen after the splash
 * shows. -Dstart.firstRun=false clears the first run, so the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        if ("false".equals(System.getProperty("start.firstRun"))) {
            new AppPreferences(RuntimeEnvironment.getApplication()).setFirstRun(false);
        }
        AppHost.service();
        Activity screen = AppHost.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        if (screen instanceof MainActivity) {
            MainActivity main = (MainActivity) screen;
            System.out.println("Device name: " + ((TextView) main.findViewById(R.id.main_hostname)).getText());
            System.out.println("Address: " + ((TextView) main.findViewById(R.id.main_addr)).getText());
            System.out.println("Receiver: " + main.service.state);
        } else {
            System.out.println("Title: " + ((TextView) screen.findViewById(R.id.oobe_1st_title)).getText());
        }
    }
}
