/*
 * Callbacks for audio start, track metadata, cover art and stop.
 */
package com.galsario.airplay;

import android.graphics.Bitmap;

public interface AudioListener
{
    void onStart();
    void onMetadata(int type, String data);
    void onCover(Bitmap cover);
    void onStop();
}
