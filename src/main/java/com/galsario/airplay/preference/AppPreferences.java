/*
 * Gives typed access to the app's default shared preferences, with a default returned whenever a
 * key is absent. Every setter writes through commit(), which saves synchronously. Resolution mode
 * ids map to pixel sizes in resolutionForMode; getDeviceResolution and the service connection both
 * use that mapping. The account password passes through an AesCipher on write and read. The public
 * keys are the ones FragmentGeneral uses to look up its preference widgets, so the widgets and
 * this class read the same entries.
 */
package com.galsario.airplay.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galsario.airplay.config.AesCipher;
import com.galsario.airplay.config.DebugConfig;
import com.galsario.airplay.config.CpuArch;
import com.galsario.airplay.config.DeviceInfo;

public class AppPreferences {
    /**
     * FragmentGeneral finds its widgets by these public keys, so renaming one breaks that lookup.
     */
    public static final String DEVICE_NAME_KEY = "KEY_DEVICE_NAME";
    public static final String DEVICE_PASSWORD_KEY = "KEY_DEVICE_PASSWORD";
    public static final String DEVICE_RESOLUTION_KEY = "KEY_DEVICE_RESOLUTION";

    public static final String TRACKING_KEY           = "KEY_TRACKING";
    public static final String KEEP_SCREEN_ON_KEY     = "KEY_KEEP_SCREEN_ON"; 

    public static final String RUN_BACKGROUND_KEY     = "KEY_RUN_BACKGROUND";

    public static final String COMPATIBLE_MODE_KEY    = "KEY_COMPATIBLE_MODE";

    private static final String API_ADDRESS_KEY       = "KEY_API_ADDR";
    private static final String USERNAME_KEY          = "KEY_USERNAME";
    private static final String PASSWORD_KEY          = "KEY_PASSWORD";
    private static final String IS_FIRST_RUN_KEY      = "KEY_IS_FIRST_RUN";
    private static final String SESSION_COUNT_KEY     = "KEY_SESSION_COUNT";
    private static final String RESOLUTION_WIDTH_KEY  = "KEY_RESOLUTION_WIDTH";
    private static final String RESOLUTION_HEIGHT_KEY = "KEY_RESOLUTION_HEIGHT";
    private static final String RATING_ENABLE_KEY     = "KEY_RATING_ENABLE";
    private static final String RATING_LATER_FACTOR_KEY = "KEY_RATING_LATER_FACTOR";

    /**
     * These are the mode ids that resolutionForMode accepts. getDeviceResolution parses the stored
     * list value into one of them and defaults to 3.
     */
    private static final int RESOLUTION_720P          = 0;
    private static final int RESOLUTION_1080P         = 1;
    private static final int RESOLUTION_CUSTOM        = 2;
    private static final int RESOLUTION_1440X900      = 3;

    private SharedPreferences preferences;

    /**
     * Applied only to the value under PASSWORD_KEY.
     */
    private AesCipher credentialCipher;

    public AppPreferences(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.credentialCipher = AesCipher.getInstance(context);
    }

    /**
     * Custom mode reads the size saved by setResolution. If that was never called, both reads
     * return 0, and the asserts catch this only when assertions are enabled, so a 0x0 point can
     * come back.
     */
    public Point resolutionForMode(int resolutionMode) {
        Point result;
        if (resolutionMode == RESOLUTION_720P) {
            result = new Point(1280, 720);
        } else if(RESOLUTION_1080P == resolutionMode) {
            result = new Point(1920, 1080);
        } else if(RESOLUTION_CUSTOM == resolutionMode) {
            int videoWidth  = preferences.getInt(RESOLUTION_WIDTH_KEY, 0);
            int videoHeight = preferences.getInt(RESOLUTION_HEIGHT_KEY, 0);

            assert videoWidth != 0;
            assert videoHeight != 0;

            result = new Point(videoWidth, videoHeight);
        } else if(RESOLUTION_1440X900 == resolutionMode) {
            result = new Point(1440, 900);
        } else {
        	// any other id falls back to 1440x900
        	result = new Point(1440, 900);
        }

        return result;
    }

    public int getRatingLaterFactor() {
        return preferences.getInt(RATING_LATER_FACTOR_KEY, 1);
    }

    public void incrementRatingLaterFactor() {
        // This is a read-then-write with default 1, so the first call stores 2.
        int factor = preferences.getInt(RATING_LATER_FACTOR_KEY, 1);
        preferences.edit().putInt(RATING_LATER_FACTOR_KEY, factor + 1).commit();
    }

    public int getSessionCount() {
        return preferences.getInt(SESSION_COUNT_KEY, 0);
    }

    public void incrementSessionCount() {
        // With no stored count, the first call stores 1.
        int sessionCount = preferences.getInt(SESSION_COUNT_KEY, 0);
        preferences.edit().putInt(SESSION_COUNT_KEY, sessionCount + 1).commit();
    }

    public void setResolution(int width, int height) {
        preferences.edit().putInt(RESOLUTION_WIDTH_KEY, width)
        .putInt(RESOLUTION_HEIGHT_KEY, height)
        .commit();
    }

    public void setApiAddress(String apiAddress) {
        preferences.edit().putString(API_ADDRESS_KEY, apiAddress).commit();
    }

    public void setFirstRun(boolean isFirstRun) {
        preferences.edit().putBoolean(IS_FIRST_RUN_KEY, isFirstRun).commit();
    }

    public void setPassword(String password) {
        // Only the ciphertext is stored; getPassword reverses this.
        String encrypted = credentialCipher.encrypt(password);
        preferences.edit().putString(PASSWORD_KEY, encrypted).commit();
    }

    public void setUsername(String username) {
        preferences.edit().putString(USERNAME_KEY, username).commit();
    }

    public String getPassword() {
        String pwd = preferences.getString(PASSWORD_KEY, "");
        return credentialCipher.decrypt(pwd);
    }

    public Point getDeviceResolution() {
        // The list preference stores its id as a string, which is why it is parsed. The default
        // "3" gives 1440x900. A non-numeric stored value throws NumberFormatException.
        String resolutionIdStr = preferences.getString(DEVICE_RESOLUTION_KEY, "3");
        int resolutionId = Integer.parseInt(resolutionIdStr);
        return resolutionForMode(resolutionId);
    }

	public void setTracking(boolean tracking) {
		preferences.edit().putBoolean(TRACKING_KEY, tracking).commit();
	}

	public String getApiAddress() {
        // DebugConfig supplies the address until one is saved.
        return preferences.getString(API_ADDRESS_KEY, DebugConfig.getApiBaseUrl());
    }

	public boolean isFirstRun() {
        return preferences.getBoolean(IS_FIRST_RUN_KEY, true);
    }

	public String getUsername() {
        return preferences.getString(USERNAME_KEY, "");
    }

	public boolean isTracking() {
        return preferences.getBoolean(TRACKING_KEY, true);
    }

	public boolean isKeepScreenOn() {
        return preferences.getBoolean(KEEP_SCREEN_ON_KEY, true);
    }

    public boolean isRunInBackground() {
        return preferences.getBoolean(RUN_BACKGROUND_KEY, true);
    }

	public boolean isRatingEnabled() {
        return preferences.getBoolean(RATING_ENABLE_KEY, true);
    }

	public void setRatingEnabled(boolean enabled) {
		preferences.edit().putBoolean(RATING_ENABLE_KEY, enabled).commit();
	}

	public boolean isCompatibleMode() {
        // On x86 the stored value is ignored and true is returned. FragmentGeneral also hides the
        // checkbox on x86.
        return CpuArch.X86 == DeviceInfo.getCpuArch() ? true : preferences.getBoolean(COMPATIBLE_MODE_KEY, false);
    }

    /**
     * The default is used only while no name is saved. For example, a label "My Phone" becomes
     * "MyPhone".
     */
    public String getDeviceName() {
        // the default name has its spaces removed
        return preferences.getString(DEVICE_NAME_KEY, 
                DeviceInfo.getDeviceLabel().replace(" ", "").trim()); 
    }

	public void setDeviceName(String deviceName) {
        // A null or empty name is ignored and the old name stays. A name of only spaces passes
        // this check and is stored as an empty string after trim.
        if (!TextUtils.isEmpty(deviceName)) {
            // strip leading and trailing whitespace
            deviceName = deviceName.trim();
            preferences.edit().putString(DEVICE_NAME_KEY, deviceName).commit();
        }
    }
	
	public String getDevicePassword() {
        return preferences.getString(DEVICE_PASSWORD_KEY, "");
    }

	public void setDevicePassword(String devicePassword) {
		preferences.edit().putString(DEVICE_PASSWORD_KEY, devicePassword).commit();
    }
}
