package com.galsario.airplay.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

/**
 * Decodes encoded pictures scaled down so they fit a given size.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * Decodes the remaining bytes of a buffer that wraps an array with the smallest power-of-two
     * sample size that makes the picture fit width x height. Returns null when the bytes are not
     * a picture.
     */
    public static Bitmap decodeSampledBuffer(ByteBuffer buffer, int width, int height) {
        byte[] data = buffer.array();
        int offset = buffer.arrayOffset() + buffer.position();
        int length = buffer.remaining();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, offset, length, options);
        int sampleSize = 1;
        while ((width > 0 && options.outWidth / sampleSize > width)
                || (height > 0 && options.outHeight / sampleSize > height)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, offset, length, options);
    }
}
