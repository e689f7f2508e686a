/*
 * Signaling client for one WebRTC session over a WebSocket, exchanging JSON frames of type
 * webrtc/0.1. Socket work (connect, send, disconnect) is queued as tasks on the engine executor,
 * while heartbeat and reconnect timers run on a private HandlerThread through SignalingHandler.
 * Once the socket opens it requests a session; the getsession reply supplies the local index and
 * ICE servers. A peer that then authenticates becomes remoteIndex, and only its frames are acted
 * on. Local SDP and ICE candidates go back to that peer as forward frames, and a close or error
 * schedules a reconnect after 30 seconds.
 */
package com.galsario.airplay.rtc;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.galsario.airplay.rtc.looper.LooperExecutor;
import com.galsario.remote.utils.StLogger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SignalingClient implements PeerConnectionEvents, SocketListener
{
    private static final String TAG = "ST-M360-RTC";
    static final StLogger LOG = StLogger.create(TAG, StLogger.LEVEL_DEBUG);

    /**
     * What codes read by SignalingHandler: a heartbeat is due, or a reconnect is due.
     */
    static final int MSG_HEARTBEAT = 1;
    static final int MSG_RECONNECT = 2;

    /**
     * Both are 30 000 ms; every frame sent or received pushes the next heartbeat back by the full
     * delay.
     */
    private static final int HEARTBEAT_DELAY_MS = 30 * 1000;
    private static final int RECONNECT_DELAY_MS = 30 * 1000;

    /**
     * Heartbeat and reconnect messages run on this thread. It is started only in start,
     * so handler is null until then.
     */
    private final HandlerThread handlerThread = new HandlerThread("WebSocketHandler");
    private Handler handler;
    /**
     * Receives registration, authentication, remote SDP and candidates, close and channel errors.
     */
    private PeerConnectionListener listener;

    /**
     * Executor on which the socket is created, written and closed: ConnectTask, SendTask and
     * DisconnectTask all run here.
     */
    final LooperExecutor engine;
    /**
     * Written by the engine tasks, onOpen, onClose and setError; sendBye and onCredentials send
     * only while it is CONNECTED.
     */
    ConnectionState state = ConnectionState.DISCONNECTED;

    /**
     * Current socket; replaced by ConnectTask and cleared by DisconnectTask.
     */
    WebSocketClient webSocket;
    /**
     * Set in start; onCredentials later overwrites its name and password.
     */
    SessionConfig sessionConfig;

    /**
     * Index assigned by the getsession reply; null before that and again after onClose, and
     * forward frames are ignored while it is null.
     */
    private Integer localIndex ;
    /**
     * Index of the peer that last passed authentication. Offer, candidate, bye and heartbeat
     * frames from any other index are dropped, and outgoing SDP and candidates need it set.
     */
    private Integer remoteIndex ;

    public SignalingClient(PeerConnectionListener listener, LooperExecutor engine)
    {
        this.listener = listener;
        this.engine = engine;
    }

    // --------------------------------------------------------------------------------------------

    static void putJson(JSONObject json, String name, Object value)
    {
        // JSONObject.put throws only for a null name or a non-finite number; the checked exception
        // is rethrown unchecked so frame builders need no try blocks.
        try
        {
            json.put(name, value);
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

// --------------------------------------------------------------------------------------------

    final void send(String msg)
    {
        // Any outgoing message rearms the heartbeat timer, so heartbeats are sent only on an idle
        // link. Needs handler, so start must have run.
        handler.removeMessages(MSG_HEARTBEAT);
        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_DELAY_MS);
        // The write itself happens later on the engine, not on the caller's thread.
        engine.execute(new SendTask(this, msg));
    }

    // --------------------------------------------------------------------------------------------

    private void setError(String msg)
    {
        if(LOG.isErrorEnabled()) LOG.error(msg);

        // Only the first error of a run reaches the listener; repeats are just logged until
        // ConnectTask or onOpen moves the state out of ERROR.
        if(state != ConnectionState.ERROR)
        {
            this.state = ConnectionState.ERROR;
            this.listener.onChannelError(msg);
        }
    }

    // --------------------------------------------------------------------------------------------

    final void connect()
    {
        if(LOG.isDebugEnabled())
            LOG.debug("Connect to wsUrl: " + this.sessionConfig.wsUrl);

        // Called by start and by SignalingHandler on a reconnect message; the actual work is
        // queued on the engine.
        engine.execute(new ConnectTask(this));
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void stop()
    {
        // The disconnect is queued before the engine stop request. Quitting the handler thread
        // discards any pending heartbeat or reconnect message.
        engine.execute(new DisconnectTask(this));
        engine.requestStop();
        this.handlerThread.quit();
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void start(SessionConfig config)
    {
        this.sessionConfig = config;

        // The thread must be started before its looper is taken. handler exists only from here on,
        // so send and the socket callbacks need start to have run.
        this.handlerThread.start();
        this.handler = new SignalingHandler(this, this.handlerThread.getLooper());

        // The engine is started before connect queues ConnectTask on it.
        engine.requestStart();
        connect();
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void sendBye(Integer toIndex)
    {
        if(LOG.isDebugEnabled())
            LOG.debug("Disconnect with state:" + this.state +
                    ", DestIndex:" + toIndex +
                    ", LocalIndex:" + this.localIndex);

        // A bye needs an open socket, a registered index and a destination, otherwise nothing is
        // sent. For example, localIndex 3 and toIndex 7 give
        // {"id":"forward","type":"webrtc/0.1","index":3,"toIndex":7,"data":{"type":"bye"}}.
        if(this.state == ConnectionState.CONNECTED && this.localIndex != null && toIndex != null)
        {
            JSONObject data = new JSONObject();
            putJson(data, "type", "bye");

            JSONObject obj = new JSONObject();
            putJson(obj, "id", "forward");
            putJson(obj, "type", "webrtc/0.1");
            putJson(obj, "index", this.localIndex);
            putJson(obj, "toIndex", toIndex);
            putJson(obj, "data", data);

            send(obj.toString());
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onMessage(String msg)
    {
        // Incoming frames also rearm the heartbeat, so our heartbeat goes out only after 30
        // seconds of silence in both directions.
        handler.removeMessages(MSG_HEARTBEAT);
        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_DELAY_MS);

        try
        {
            JSONObject rawjson = new JSONObject(msg);
            // The top-level id selects the frame kind: getsession, forward or heartbeat; any other
            // id is ignored without a log.
            String type = rawjson.getString("id");
            if("getsession".equals(type))
            {
                JSONObject ack = rawjson.getJSONObject("ack");

                String value = ack.getString("value");
                // A missing index throws JSONException into setError, leaving localIndex
                // unchanged.
                this.localIndex = ack.getInt("index");

                List<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();

                // iceServers is optional; without it the listener gets an empty list.
                if(ack.has("iceServers"))
                {
                    JSONArray items = ack.getJSONArray("iceServers");
                    for (int i = 0; i < items.length(); i++)
                    {
                        JSONObject item = items.getJSONObject(i);
                        String url = item.optString("url");
                        // Entries without a url are skipped.
                        if(TextUtils.isEmpty(url)) continue;

                        String credential = item.optString("credential");
                        String username = item.optString("username");
                        // Credentials are attached only when both username and credential are
                        // non-empty; otherwise the server is added with its url alone.
                        if(TextUtils.isEmpty(credential) || TextUtils.isEmpty(username))
                        {
                            iceServers.add(new PeerConnection.IceServer(url));
                        }
                        else
                        {
                            iceServers.add(new PeerConnection.IceServer(url, username, credential));
                        }
                    }
                }

                this.listener.onRegistered(new CandidateBundle(value, iceServers));
            }
            else if("forward".equals(type))
            {
                int fromIndex = rawjson.getInt("index");
                JSONObject data = rawjson.getJSONObject("data");

                String dType = data.optString("type");
                // Before registration every forward frame is dropped, whatever its data type.
                if(this.localIndex == null)
                {
                    if(LOG.isWarnEnabled())
                        LOG.warn("Ignore all the forward message for client not registered");
                }
                else if("authenticate".equals(dType))
                {
                    String value = data.optString("value");

                    // With no password configured every authenticate succeeds; otherwise the value
                    // must match exactly.
                    boolean result = TextUtils.isEmpty(this.sessionConfig.password) ||
                            this.sessionConfig.password.equals(value);

                    // The reply goes back to the sender: code 200 with "ok" on success, 401 with
                    // "auth fail" on a mismatch.
                    JSONObject authData = new JSONObject();
                    putJson(authData, "type", "authorize");
                    putJson(authData, "code", result ? 200 : 401);
                    putJson(authData, "msg", result ? "ok" : "auth fail");

                    JSONObject obj = new JSONObject();
                    putJson(obj, "id", "forward");
                    putJson(obj, "type", "webrtc/0.1");
                    putJson(obj, "index", this.localIndex);
                    putJson(obj, "toIndex", fromIndex);
                    putJson(obj, "data", authData);

                    // Only a successful sender becomes remoteIndex, replacing any earlier peer,
                    // while a failed attempt leaves the current peer in place; the listener is
                    // told before the reply is sent.
                    if(result)
                    {
                        remoteIndex = fromIndex;
                        listener.onAuthenticated(fromIndex);
                    }
                    send(obj.toString());
                }
                else if("offer".equals(dType))
                {
                    // dType is "offer" here, so the description is always an OFFER. It is built
                    // before the sender check, so a frame without sdp ends in setError even from
                    // another peer.
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(dType), data.getString("sdp"));
                    if(remoteIndex != null && fromIndex == this.remoteIndex)
                        listener.onRemoteDescription(sdp, fromIndex);
                }
                else if("candidate".equals(dType))
                {
                    // Maps the wire fields id, label and candidate to sdpMid, sdpMLineIndex and
                    // sdp, the same names onIceCandidate writes.
                    IceCandidate candidate = new IceCandidate(data.getString("id"), data.getInt("label"), data.getString("candidate"));
                    if(remoteIndex != null && fromIndex == this.remoteIndex)
                        listener.onRemoteIceCandidate(candidate);
                }
                else if("bye".equals(dType))
                {
                    // A bye from the current peer is reported through onClosed, the same callback
                    // used when the socket closes.
                    if(remoteIndex != null && fromIndex == this.remoteIndex)
                        listener.onClosed();
                }
                else if("heartbeat".equals(dType))
                {
                    // Peer heartbeats are echoed back only to the current peer.
                    if(remoteIndex != null && fromIndex == this.remoteIndex)
                    {
                        JSONObject heartbeat = new JSONObject();
                        putJson(heartbeat, "type", "heartbeat");

                        JSONObject obj = new JSONObject();
                        putJson(obj, "id", "forward");
                        putJson(obj, "type", "webrtc/0.1");
                        putJson(obj, "index", this.localIndex);
                        putJson(obj, "toIndex", this.remoteIndex);
                        putJson(obj, "data", heartbeat);

                        send(obj.toString());
                    }
                }
                else if(LOG.isWarnEnabled()) LOG.warn("Unsupport message type " + dType);
            }
            else if("heartbeat".equals(type))
            {
                /* do nothing */
            }
        }
        catch (JSONException e)
        {
            // Any bad JSON or missing field ends here, putting the client in ERROR without closing
            // the socket or scheduling a reconnect.
            setError("WebSocket parsing JSON failed: " + e.toString());
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onCredentials(String name, String password)
    {
        // The new values are kept even when not connected, so the next onOpen announces them.
        this.sessionConfig.deviceName = name;
        this.sessionConfig.password = password;

        // While connected, an updateinfo frame re-announces the name and a security flag: 1 when a
        // password is set, 0 when it is empty.
        if(this.state == ConnectionState.CONNECTED)
        {
            JSONObject json = new JSONObject();
            putJson(json, "name", this.sessionConfig.deviceName);
            putJson(json, "security", TextUtils.isEmpty(this.sessionConfig.password) ? 0 : 1);

            JSONObject obj = new JSONObject();
            putJson(obj, "id", "updateinfo");
            putJson(obj, "type", "webrtc/0.1");
            putJson(obj, "req", json);

            send(obj.toString());
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onIceCandidate(IceCandidate candidate)
    {
        // Candidates go only to an authenticated peer; without one the listener gets a channel
        // error and the candidate is dropped.
        if(remoteIndex == null)
        {
            this.listener.onChannelError("Sending ICE candidate in non connected state.");
        }
        else
        {
            JSONObject data = new JSONObject();
            putJson(data, "type", "candidate");
            putJson(data, "label", candidate.sdpMLineIndex);
            putJson(data, "id", candidate.sdpMid);
            putJson(data, "candidate", candidate.sdp);

            JSONObject obj = new JSONObject();
            putJson(obj, "id", "forward");
            putJson(obj, "type", "webrtc/0.1");
            putJson(obj, "index", this.localIndex);
            putJson(obj, "toIndex", this.remoteIndex);
            putJson(obj, "data", data);

            send(obj.toString());
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onSessionDescription(SessionDescription sdp)
    {
        // As for candidates, the description is dropped and a channel error is raised when no peer
        // has authenticated.
        if(this.remoteIndex == null)
        {
            this.listener.onChannelError("Sending session description in non connected state.");
        }
        else
        {
            JSONObject data = new JSONObject();
            putJson(data, "sdp", sdp.description);
            // Always sent with type "answer", whatever type sdp carries.
            putJson(data, "type", "answer");

            JSONObject obj = new JSONObject();
            putJson(obj, "id", "forward");
            putJson(obj, "type", "webrtc/0.1");
            putJson(obj, "index", this.localIndex);
            putJson(obj, "toIndex", this.remoteIndex);
            putJson(obj, "data", data);

            send(obj.toString());
        }
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onOpen()
    {
        if(LOG.isDebugEnabled()) LOG.debug("WebSocket connected");

        this.state = ConnectionState.CONNECTED;

        // The getsession request announces the screen size, device name, password flag,
        // discoverability and turn server value from sessionConfig; its reply is handled in
        // onMessage.
        JSONObject res = new JSONObject();
        // res carries the configured size, e.g. {"w":1920,"h":1080} for a 1920 by 1080 setup.
        putJson(res, "w", this.sessionConfig.width);
        putJson(res, "h", this.sessionConfig.height);

        JSONObject req = new JSONObject();
        putJson(req, "name", this.sessionConfig.deviceName);
        putJson(req, "security", TextUtils.isEmpty(this.sessionConfig.password) ? 0 : 1);
        putJson(req, "discoverable", this.sessionConfig.discoverable ? 1 : 0);

        putJson(req, "value", this.sessionConfig.turnServer);
        putJson(req, "res", res);
        putJson(req, "product", "smc");
        putJson(req, "platform", "mondopad");

        JSONObject obj = new JSONObject();
        putJson(obj, "id", "getsession");
        putJson(obj, "type", "webrtc/0.1");

        putJson(obj, "req", req);

        send(obj.toString());
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onError(String msg)
    {
        // After an error the socket is reconnected in 30 seconds; removing any pending message
        // first keeps at most one reconnect queued.
        setError("WebSocket error:" + msg);
        this.handler.removeMessages(MSG_RECONNECT);
        this.handler.sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_DELAY_MS);
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public void onClose()
    {
        if(LOG.isDebugEnabled()) LOG.debug("WebSocket disconnected");

        // Both indices are cleared, so a new connection must register and authenticate again
        // before forward frames are acted on.
        this.localIndex = null;
        this.remoteIndex = null;

        this.state = ConnectionState.DISCONNECTED;
        this.listener.onClosed();

        // An error followed by a close still leaves just one reconnect pending, 30 seconds after
        // the close.
        this.handler.removeMessages(MSG_RECONNECT);
        this.handler.sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_DELAY_MS);
    }
}
