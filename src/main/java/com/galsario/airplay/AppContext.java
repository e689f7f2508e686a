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

    public static boolean isAirplayReady(Context context)
    {
        return ((AppContext) context.getApplicationContext()).airplayReady;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        StLogger.resolveLogDir(getApplicationContext());
        StLogger.setLogLevel(4);
        StLogger.setExternalLogEnabled(false);
        // Records whether AirPlay accepted the context.
        airplayReady = AirPlay.setContext(getBaseContext());

    }
}
