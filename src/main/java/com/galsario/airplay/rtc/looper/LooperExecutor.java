package com.galsario.airplay.rtc.looper;

import android.os.Handler;
import android.os.HandlerThread;

import com.galsario.remote.utils.StLogger;

import java.util.concurrent.Executor;

/**
 * Runs tasks one at a time, in order, on its own HandlerThread. requestStart starts the thread
 * once; requestStop lets the tasks already queued run and then quits it. Tasks handed over before
 * the start or after the stop are dropped.
 */
public class LooperExecutor implements Executor
{
    private static final StLogger LOG = StLogger.create("ST-M360-RTC", StLogger.LEVEL_DEBUG);

    private HandlerThread thread;
    private Handler handler;

    public synchronized void requestStart()
    {
        if(this.thread != null) return;
        this.thread = new HandlerThread("LooperExecutor");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    public synchronized void requestStop()
    {
        if(this.handler == null) return;
        final HandlerThread quitting = this.thread;
        // Posted, so the quit comes after every task queued before it.
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                quitting.quit();
            }
        });
        this.handler = null;
    }

    @Override
    public synchronized void execute(Runnable command)
    {
        if(this.handler == null)
        {
            if(LOG.isWarnEnabled()) LOG.warn("Running looper executor without calling requestStart()");
            return;
        }
        this.handler.post(command);
    }
}
