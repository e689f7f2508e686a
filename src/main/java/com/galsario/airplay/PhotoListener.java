/*
 * Callbacks for photo display start, each decoded photo, and stop.
 */
package com.galsario.airplay;

import android.graphics.Bitmap;

public interface PhotoListener
{
    void onStart();
    void onPhoto(Bitmap photo);
    void onStop();
}
