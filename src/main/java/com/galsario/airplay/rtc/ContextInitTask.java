package com.galsario.airplay.rtc;

import android.content.Context;
import android.opengl.EGLContext;

/**
 * When run, creates the peer connection factory from the given EGL context. It does nothing else.
 */
class ContextInitTask implements Runnable
{
    final PeerConnectionClient engine;
    final Context context;
    final EGLContext ctx;

    ContextInitTask(PeerConnectionClient engine, Context context, EGLContext ctx)
    {
        this.engine = engine;
        this.context = context;
        this.ctx = ctx;
    }

    @Override
    public void run()
    {
        engine.createFactory(this.context, this.ctx);
    }
}
