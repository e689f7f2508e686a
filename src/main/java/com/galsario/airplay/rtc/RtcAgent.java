package com.galsario.airplay.rtc;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Handler;

import com.galsario.airplay.AirPlayService;
import com.galsario.airplay.rtc.looper.LooperExecutor;
import com.galsario.remote.utils.StLogger;

import java.util.LinkedList;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;

/**
 * Joins signalling and the peer connection for one screen-share sender at a time. Its work runs
 * in order on its own executor; the service's handler gets MSG_RTC with arg1 1 (RTC_START, arg2
 * the sender's index), 2 (RTC_STOPPED, obj the reason) and 4 (RTC_UPDATE, ICE connected).
 */
public class RtcAgent implements PeerConnectionListener, PeerConnectionClientEvents
{
    private static final String TAG = "ST-M360-RTC";
    static final StLogger LOG = StLogger.create(TAG, StLogger.LEVEL_DEBUG);

    private static final String VIDEO_CODEC = "VP8";
    private static final String AUDIO_CODEC = "opus";

    private static final RtcAgent INSTANCE = new RtcAgent();

    final LooperExecutor executor;
    Handler handler;
    SignalingClient signalingClient;
    /**
     * From the registration ack: the ICE servers the peer connection is made with.
     */
    CandidateBundle signalingParams;
    PeerConnectionClient peerConnectionClient;
    VideoRenderer.Callbacks renderCallbacks;
    /**
     * The sender's offer, kept until the peer connection can take it.
     */
    SessionDescription remoteSdp;
    /**
     * Remote candidates that came before the peer connection.
     */
    LinkedList<IceCandidate> pendingQueue;
    /**
     * The sender that last authenticated; bye goes to it.
     */
    Integer peerIndex;
    long connectStartMs;

    private RtcAgent()
    {
        this.executor = new LooperExecutor();
        this.executor.requestStart();
    }

    public static RtcAgent getInstance()
    {
        return INSTANCE;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    // --------------------------------------------------------------------------------------------

    /**
     * Registers with the signalling server at config.wsUrl.
     */
    public void start(final SessionConfig config)
    {
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                signalingClient = new SignalingClient(RtcAgent.this, new LooperExecutor());
                signalingClient.start(config);
            }
        });
    }

    /**
     * Ends a running session, then signalling.
     */
    public void stop()
    {
        disconnectAsync("Service stopped");
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if(signalingClient != null)
                {
                    signalingClient.stop();
                    signalingClient = null;
                }
            }
        });
    }

    /**
     * Hands a changed device name or password to signalling, which tells the server while connected.
     */
    public void setCredentials(final String name, final String password)
    {
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if(signalingClient != null)
                    signalingClient.onCredentials(name, password);
            }
        });
    }

    // --------------------------------------------------------------------------------------------

    /**
     * Called once the session view's GL context is ready. A stored offer is answered at once; with
     * none, the session ended before its view was ready, and the view is told to close.
     */
    public void createPeerConnectionFactory(final Context context, final EGLContext eglContext, final VideoRenderer.Callbacks callbacks)
    {
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if(remoteSdp == null)
                {
                    if(handler != null)
                        handler.obtainMessage(AirPlayService.MSG_RTC, 2, peerIndex != null ? peerIndex : 0, "Session ended").sendToTarget();
                    return;
                }
                connectStartMs = System.currentTimeMillis();
                renderCallbacks = callbacks;
                peerConnectionClient = PeerConnectionClient.getInstance();
                peerConnectionClient.init(context, eglContext, new CallSettings(true, VIDEO_CODEC, AUDIO_CODEC, true), RtcAgent.this);
                onConnectedInternal(RtcAgent.this, signalingParams, callbacks, remoteSdp);
            }
        });
    }

    static void onConnectedInternal(RtcAgent agent, CandidateBundle params, VideoRenderer.Callbacks callbacks, SessionDescription sdp)
    {
        agent.peerConnectionClient.createConnection(callbacks, params.iceServers);
        agent.peerConnectionClient.setRemoteDescription(sdp);
        // The candidates buffered before the peer connection follow the offer.
        if(agent.pendingQueue != null)
        {
            for(IceCandidate candidate : agent.pendingQueue)
                agent.peerConnectionClient.addIceCandidate(candidate);
            agent.pendingQueue = null;
        }
    }

    /**
     * Sends bye to the sender, disposes the peer connection and, if a session was under way,
     * reports RTC_STOPPED with the reason.
     */
    public void disconnectAsync(final String reason)
    {
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if(LOG.isDebugEnabled()) LOG.debug("Disconnect: " + reason);
                if(signalingClient != null)
                    signalingClient.sendBye(peerIndex);

                boolean active = remoteSdp != null || peerConnectionClient != null;
                if(peerConnectionClient != null)
                {
                    peerConnectionClient.dispose();
                    peerConnectionClient = null;
                }
                remoteSdp = null;
                pendingQueue = null;
                renderCallbacks = null;

                if(active && handler != null)
                    handler.obtainMessage(AirPlayService.MSG_RTC, 2, peerIndex != null ? peerIndex : 0, reason).sendToTarget();
            }
        });
    }

    // --------------------------------------------------------------------------------------------
    // PeerConnectionListener: signalling events, on the signalling executor
    // --------------------------------------------------------------------------------------------

    @Override
    public void onAuthenticated(final int index)
    {
        // A sender passed authentication.
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                peerIndex = index;
            }
        });
    }

    @Override
    public void onRegistered(final CandidateBundle params)
    {
        this.executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                signalingParams = params;
            }
        });
    }

    @Override
    public void onRemoteDescription(SessionDescription offer, int fromIndex)
    {
        this.executor.execute(new SetRemoteSdpTask(this, offer, fromIndex));
    }

    @Override
    public void onRemoteIceCandidate(IceCandidate candidate)
    {
        this.executor.execute(new AddIceCandidateTask(this, candidate));
    }

    @Override
    public void onChannelError(String msg)
    {
        if(LOG.isErrorEnabled()) LOG.error("Signalling: " + msg);
    }

    @Override
    public void onClosed()
    {
        disconnectAsync("Remote end hung up");
    }

    // --------------------------------------------------------------------------------------------
    // PeerConnectionClientEvents: peer connection events, on its executor
    // --------------------------------------------------------------------------------------------

    @Override
    public void onLocalDescription(SessionDescription sdp)
    {
        this.executor.execute(new SendSdpTask(this, sdp, System.currentTimeMillis() - this.connectStartMs));
    }

    @Override
    public void onIceCandidate(IceCandidate candidate)
    {
        this.executor.execute(new SendIceCandidateTask(this, candidate));
    }

    @Override
    public void onIceConnected()
    {
        if(this.handler != null) this.handler.obtainMessage(AirPlayService.MSG_RTC, 4, 0).sendToTarget();
    }

    @Override
    public void onIceDisconnected()
    {
        disconnectAsync("ICE disconnected");
    }

    @Override
    public void onPeerConnectionClosed()
    {
        if(LOG.isDebugEnabled()) LOG.debug("Peer connection closed");
    }

    @Override
    public void onPeerConnectionError(String description)
    {
        disconnectAsync(description);
    }
}
