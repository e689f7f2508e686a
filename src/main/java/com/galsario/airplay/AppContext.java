package com.galsario.airplay;

import android.app.Application;
import android.content.Context;

import com.galsario.remote.utils.StLogger;

public class AppContext extends Application {

    private boolean airplayReady;
    private DeviceVendor vendor = DeviceVendor.GOOGLE;


    /**
     * Casts the application context; this throws ClassCastException unless the app runs under
     * AppContext. vendor is always GOOGLE here.
     */
    public static final DeviceVendor getVendor(Context context)
    {
        return ((AppContext) context.getApplicationContext()).vendor;
    }

    /**
     * True only when the app was installed by the store of its vendor build (Google Play, or the
     * Amazon Appstore for Amazon builds). Side-loaded copies, whose installer is another package
     * or none, are reported unlicensed.
     */
    public static boolean isLicensed(Context context)
    {
        String store = getVendor(context) == DeviceVendor.AMAZON ? "com.amazon.venezia" : "com.android.vending";
        return store.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static boolean isAirplayReady(Context context)
    {
        return ((AppContext) context.getApplicationContext()).airplayReady;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        StLogger.resolveLogDir(getApplicationContext());
        StLogger.setLogLevel(StLogger.LEVEL_INFO);
        StLogger.setExternalLogEnabled(false);
        // Records whether AirPlay accepted the context.
        airplayReady = AirPlay.setContext(getBaseContext());

    }
}
