/*
 * Holds a Context and an EGL context so that PeerConnectionClient.createFactory can run later as a
 * Runnable on whatever executor or thread receives the task. run makes that one call with the
 * stored values.
 */
package com.galsario.airplay.rtc;

import android.content.Context;
import android.opengl.EGLContext;

class ContextInitTask implements Runnable
{
    final PeerConnectionClient client;
    final Context context;
    final EGLContext renderEGLContext;

    ContextInitTask(PeerConnectionClient client, Context context, EGLContext renderEGLContext)
    {
        this.client = client;
        this.context = context;
        this.renderEGLContext = renderEGLContext;
    }

    @Override
    public void run()
    {
        client.createFactory(this.context, this.renderEGLContext);
    }
}
