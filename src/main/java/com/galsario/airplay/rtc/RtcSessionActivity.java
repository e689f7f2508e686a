/*
 * Full-screen activity that shows video the AirPlay service renders into its GL view. onCreate
 * sets up the crash handler, window flags, the GL surface, one renderer and the audio device
 * manager; onStart binds the service and onStop unregisters and unbinds it. The EGL context
 * reaches the service only once both the GL surface is ready and the service is bound, in
 * whichever order those happen, which pendingCreate tracks. Service events come back through
 * sessionListener. Back opens a quit dialog, and both quitting and a service stop end in
 * finishWithResult.
 */
package com.galsario.airplay.rtc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galsario.airplay.AirPlayService;
import com.galsario.airplay.RtcListener;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.m360.belrenor.R;
import com.galsario.remote.utils.StLogger;

import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

public class RtcSessionActivity extends Activity
{
    private static final String TAG = "ST-M360-RTC";
    static final StLogger LOG = StLogger.create(TAG, StLogger.LEVEL_DEBUG);

    /**
     * When true, hideSystemUi runs on start and each time the window regains focus.
     */
    private static final boolean HIDE_SYSTEM_UI = true;

    private static final int QUIT_DIALOG_ID = 100; // Id of the quit dialog

    /**
     * Renderer rectangle in VideoRendererGui's percentage coordinates: origin 0,0 with size 100 by
     * 100 fills the whole GL view.
     */
    private static final int VIEW_X = 0;
    private static final int VIEW_Y = 0;
    private static final int VIEW_WIDTH = 100;
    private static final int VIEW_HEIGHT = 100;

    /**
     * Created once in onCreate; given to the service with the EGL context and reused by
     * updateView.
     */
    private VideoRenderer.Callbacks renderCallbacks;
    private VideoRendererGui.ScalingType scalingType;
    private GLSurfaceView glView;
    /**
     * Set to null once finishWithResult stops it, so onDestroy does not stop it a second time.
     */
    private AudioDeviceManager audioSession = null;

    /**
     * Set by AirPlayServiceConnection on bind and cleared on disconnect or in onStop; every use
     * here checks it for null first.
     */
    AirPlayService service = null;
    /**
     * True when createPeerFactory ran with no service bound; onServiceConnected then repeats the
     * call.
     */
    boolean pendingCreate = false;

    private ServiceConnection serviceConnection = new AirPlayServiceConnection(this);
    /**
     * Shared with AirPlayServiceConnection, which registers it on the service; onStop removes this
     * same instance.
     */
    RtcListener sessionListener = new RtcSessionListener(this);

    // --------------------------------------------------------------------------------------------
    // [Override] Activity Implementation
    // --------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Replaces the default handler for every thread in the process, so an uncaught exception
        // off the UI thread shows this activity's crash dialog.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(new AppPreferences(getApplicationContext()).isKeepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rtc_session);

        this.scalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_BALANCED;
        this.glView = (GLSurfaceView) findViewById(R.id.glview_call);
        // PeerFactoryTask runs when the GL surface is ready, which may be before or after the
        // service binds; pendingCreate covers both orders.
        VideoRendererGui.setView(glView, new PeerFactoryTask(this));

        // One renderer covering the whole view, scaled with SCALE_ASPECT_BALANCED and not
        // mirrored.
        this.renderCallbacks = VideoRendererGui.create(VIEW_X, VIEW_Y,
                VIEW_WIDTH, VIEW_HEIGHT, this.scalingType, false);

        if(LOG.isDebugEnabled())
            LOG.debug("Initializing the audio manager...");

        // The manager gets AudioStateTask as its callback and is stopped in finishWithResult or,
        // failing that, onDestroy.
        this.audioSession = AudioDeviceManager.create(getApplicationContext(), new AudioStateTask(this));
        this.audioSession.start();
    }

    // --------------------------------------------------------------------------------------------

    @Override
    protected void onStart()
    {
        super.onStart();

        if(HIDE_SYSTEM_UI)
            hideSystemUi();

        Intent airplayService = new Intent(this, AirPlayService.class);
        // BIND_AUTO_CREATE starts the service if needed; the service reference arrives later
        // through AirPlayServiceConnection, not from this call.
        bindService(airplayService, this.serviceConnection, BIND_AUTO_CREATE);
    }

    // --------------------------------------------------------------------------------------------

    @Override
    protected void onStop()
    {
        super.onStop();

        // The listener is removed before unbinding so the service no longer calls into this
        // stopped activity.
        if(this.service != null)
        {
            service.removeRtcListener(this.sessionListener);
            service = null;
        }

        // unbindService throws IllegalArgumentException when the connection is not bound; the
        // exception is caught and only printed.
        try
        {
            unbindService(this.serviceConnection);
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        LOG.verbose("SessionActivity::onWindowFocusChanged hasFocus:" +  hasFocus);
        if (HIDE_SYSTEM_UI && hasFocus)
            hideSystemUi();
    }

    // --------------------------------------------------------------------------------------------

    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        // Returns null for any id other than QUIT_DIALOG_ID.
        Dialog dialog = null;
        switch(id)
        {
            case QUIT_DIALOG_ID:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
                builder.setTitle(R.string.session_quit_title);
                // The quit message template gets "RTC" as its only format argument.
                builder.setMessage(String.format(getString(R.string.session_quit_message), "RTC"));
                builder.setPositiveButton(R.string.session_quit_ok, new QuitClickListener(this));
                builder.setNegativeButton(R.string.session_quit_cancel, new CancelClickListener(this));
                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // finishWithResult has already stopped it unless the screen ends another way.
        if(this.audioSession != null)
            this.audioSession.stop();
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onPause()
    {
        super.onPause();
        // A GLSurfaceView must be paused and resumed along with its activity so that its render
        // thread stops while the activity is not in front.
        this.glView.onPause();
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onResume()
    {
        super.onResume();
        this.glView.onResume();
    }

    // --------------------------------------------------------------------------------------------

    private void hideSystemUi()
    {
    }

    // --------------------------------------------------------------------------------------------
    // [Implementation] Activity Operation
    // --------------------------------------------------------------------------------------------

    final void finishWithResult(int result)
    {
        // Audio is stopped first and nulled so the later onDestroy skips it.
        if(this.audioSession != null)
        {
            this.audioSession.stop();
            this.audioSession = null;
        }

        // Releases the VideoRendererGui state that setView and create filled in onCreate.
        VideoRendererGui.dispose();

        setResult(result);
        finish();
    }

    // --------------------------------------------------------------------------------------------
    // [Implementation] Audio State Update
    // --------------------------------------------------------------------------------------------

    final void onAudioStateChanged()
    {
        if(LOG.isDebugEnabled()) LOG.debug("onAudioManagerChangedState");
    }

    // --------------------------------------------------------------------------------------------
    // [Implementation] View Operation
    // --------------------------------------------------------------------------------------------

    final void updateView()
    {
        // Reapplies the same full-view rectangle, scaling and mirroring to the existing renderer,
        // so each service update refreshes its layout.
        VideoRendererGui.update(this.renderCallbacks, VIEW_X, VIEW_Y, VIEW_WIDTH, VIEW_HEIGHT, this.scalingType, false);
    }

    final void createPeerFactory()
    {
        if(LOG.isDebugEnabled()) LOG.debug("RTCSessionActivity::createPeerConnectionFactory");

        // Without a service the call is only remembered in pendingCreate and is repeated from
        // onServiceConnected.
        if(this.service != null)
        {
            this.service.setEglContext(VideoRendererGui.getEGLContext(), renderCallbacks);
            this.pendingCreate = false;
        }
        else this.pendingCreate = true;
    }

    final void cancel()
    {
        // The service hears of the cancel only when bound; the screen finishes with RESULT_OK
        // either way.
        if(this.service != null)
            this.service.requestRefresh("Cancel");
        finishWithResult(RESULT_OK);
    }

    @Override
    public void onBackPressed()
    {
        // Back never leaves directly; showDialog builds the quit dialog once through
        // onCreateDialog and reuses it afterwards.
        showDialog(QUIT_DIALOG_ID);
    }
}
