/*
 * Runs the AirPlay receiver as an Android service. onCreate starts a HandlerThread and gives its
 * AirPlayServiceHandler to AirPlay and RtcAgent as their message handler; the send*Message methods
 * post service commands to that same handler. start and stop move state from INITIALIZED or
 * STOPPED through STARTING to STARTED, and back through STOPPING to STOPPED. Along the way they
 * configure AirPlay from AppPreferences, advertise over Bonjour and drive the RTC agent. Session
 * flags and cached sizes, bitmaps and metadata feed local listener lists, each under its own lock
 * and replayed on add, and OEM AIDL callbacks, which are dropped when a call fails.
 */
package com.galsario.airplay;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.galsario.airplay.bonjour.BonjourImplJmDns;
import com.galsario.airplay.bonjour.BonjourImplNsd;
import com.galsario.airplay.bonjour.BonjourService;
import com.galsario.airplay.config.AddressedPacket;
import com.galsario.airplay.config.NetworkUtils;
import com.galsario.airplay.player.TextureCallback;
import com.galsario.airplay.player.TextureSurfaceSink;
import com.galsario.airplay.player.SurfaceCallbackMediaCodec;
import com.galsario.airplay.player.SurfaceCallbackNative;
import com.galsario.airplay.preference.AppPreferences;
import com.galsario.airplay.rtc.RtcAgent;
import com.galsario.airplay.rtc.RtcSessionActivity;
import com.galsario.airplay.rtc.SessionConfig;
import com.galsario.oem.aidl.IOemServiceCallback;
import com.galsario.oem.aidl.OemServiceStub;
import com.galsario.remote.utils.StLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.webrtc.VideoRenderer;

public class AirPlayService extends Service {
    /**
     * Values repeat across the groups below (MIRROR_START and VIDEO_START are both 1), so a code
     * means something only together with its message type. MSG_SERVICE messages carry a COMMAND_
     * value in arg1.
     */
    public final static int MSG_NONE = -1;
    public final static int MSG_SERVICE = 1;
    public final static int MSG_MIRROR = 2;
    public final static int MSG_VIDEO = 3;
    public final static int MSG_PHOTO = 4;
    public final static int MSG_AUDIO = 5;
    public final static int MSG_RTC = 6;

    public final static int SERVICE_INITIALIZED = 1;
    public final static int SERVICE_STARTING = 2;
    public final static int SERVICE_STARTED = 3;
    public final static int SERVICE_STOPPING = 4;
    public final static int SERVICE_STOPPED = 5;

    public final static int MIRROR_START = 1;
    public final static int MIRROR_STOP = 2;
    public final static int MIRROR_PAUSE = 3;
    public final static int MIRROR_RESUME = 4;
    public final static int MIRROR_RESIZE = 5;
    public final static int MIRROR_ROTATE = 6;

    public final static int VIDEO_START = 1;
    public final static int VIDEO_STOP = 2;
    public final static int VIDEO_PAUSE = 3;
    public final static int VIDEO_RESUME = 4;
    public final static int VIDEO_RESIZE = 5;
    public final static int VIDEO_ROTATE = 6;
    public final static int VIDEO_LOADING = 7;
    public final static int VIDEO_DRM = 8;

    public final static int PHOTO_START = 1;
    public final static int PHOTO_STOP = 2;
    public final static int PHOTO_SHOW = 3;
    public final static int PHOTO_HIDE = 4;

    public final static int COMMAND_START = 1;
    public final static int COMMAND_STOP = 2;
    public final static int COMMAND_RESTART = 3;

    public final static int AUDIO_START = 1;
    public final static int AUDIO_STOP = 2;
    public final static int AUDIO_PAUSE = 3;
    public final static int AUDIO_RESUME = 4;
    public final static int AUDIO_VOLUME = 5;
    public final static int AUDIO_COVER = 6;

    /**
     * Keys passed to AudioListener.onMetadata when cached metadata is replayed to a new listener.
     */
    public final static int METADATA_NAME = 1;
    public final static int METADATA_ARTIST = 2;
    public final static int METADATA_ALBUM = 3;

    final static StLogger LOG = StLogger.create("ST-M360", StLogger.LEVEL_DEBUG);

    /**
     * Volatile so that threads other than the one running onCreate see the assigned handler. Every
     * send*Message call needs onCreate to have run first.
     */
    volatile Handler handler;
    private volatile Looper looper;
    /**
     * 1 selects SurfaceCallbackMediaCodec entries and 0 selects SurfaceCallbackNative entries in
     * setSurface and clearSurface; the value is also passed to AirPlay.setDecoderType.
     */
    int renderMode;

    private static final String BIND_ACTION = "com.galsario.m360.belrenor.BIND";

    // airplay多播NDS服务
    BonjourService bonjourService = null;

    private final ArrayList<StateListener> stateListeners = new ArrayList<StateListener>();
    final ArrayList<MirrorListener> mirrorListeners = new ArrayList<MirrorListener>();
    final ArrayList<RtcListener> rtcListeners = new ArrayList<RtcListener>();
    final ArrayList<VideoListener> videoListeners = new ArrayList<VideoListener>();
    final ArrayList<PhotoListener> photoListeners = new ArrayList<PhotoListener>();
    final ArrayList<AudioListener> audioListeners = new ArrayList<AudioListener>();
    private final AirPlayBinder binder = new AirPlayBinder(this);

    /**
     * Read without a lock by isRunning and getState, and the start and stop guards depend on it.
     */
    ServiceState state = ServiceState.INITIALIZED;
    boolean mirrorStarted = false;
    boolean mirrorPaused = false;
    boolean videoStarted = false;
    boolean videoPaused = false;
    boolean videoLoading = false;
    boolean photoStarted = false;
    boolean audioStarted = false;
    boolean rtcStarted = false;

    int videoWidth = 0;
    int videoHeight = 0;
    int videoRotate = 0;
    int mirrorWidth = 0;
    int mirrorHeight = 0;
    int mirrorRotate = 0;

    DisplayMetrics displayMetrics;

    Bitmap photoBitmap;
    String metadataName;
    String metadataArtist;
    String metadataAlbum;
    Bitmap coverBitmap;

    /**
     * All three maps are keyed by the sessionId the public methods receive. sessionKeys yields the
     * value the native AirPlay calls take; a sessionId with no entry passes null on.
     */
    final HashMap<String, String> sessionKeys = new HashMap<String, String>();
    final HashMap<String, SessionInfo> sessionMap = new HashMap<String, SessionInfo>();
    final HashMap<String, TextureSurfaceSink> surfaceCallbacks = new HashMap<String, TextureSurfaceSink>();

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    private PhoneStateListener phoneStateListener = new PhoneCallListener(this);

    TextureCallback videoSizeCallback = new VideoSizeCallback(this);
    /**
     * Each notifyOem method removes a callback from this list when calling it throws
     * RemoteException.
     */
    final ArrayList<IOemServiceCallback> oemCallbacks = new ArrayList<IOemServiceCallback>();
    private final OemServiceStub remoteBinder = new OemServiceBinder(this);
    private RtcAgent rtcAgent;
    private PowerManager.WakeLock wakeLock;
    private AirPlayNotifier notifier;
    String hostName;




    /**
     * OEM callbacks are notified inside the stateListeners lock, so each change reaches local
     * listeners and OEM callbacks before another setState can notify anyone.
     */
    private void setState(ServiceState state) {
        this.state = state;
        synchronized (stateListeners) {
            for (StateListener stateListener : stateListeners) {
                stateListener.onStateChanged(this.state);
            }
            notifyOemState(this.state);
        }
    }












    void notifyOemVideoRotate(String sessionId, int rotate) {
        LOG.verbose("AirPlayService::notifyOemVideoRotate sessionId:" + sessionId + " rotate:" + rotate);
        synchronized (oemCallbacks) {
            // Walks backward so that removing index i shifts only entries already visited. With
            // three callbacks and the one at 1 failing, that one is removed and the loop goes on
            // to 0. Every notifyOem method uses this pattern.
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    oemCallbacks.get(i).onEvent(sessionId, rotate);
                } catch (RemoteException e) {
                    LOG.warn("notifyOemVideoRotate failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    void notifyOemVideoResize(String sessionId, int w, int h) {
        LOG.verbose("AirPlayService::notifyOemVideoResize sessionId:" + sessionId + " width:" + w + " height:" + h);
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    oemCallbacks.get(i).onDimension(sessionId, w, h);
                } catch (RemoteException e) {
                    LOG.warn("notifyOemVideoResize failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    final void notifyOemAudioRecord(String sessionId, long pts, int numSamples, int format, int channels, int sampleRate, byte[] data) {
        LOG.verbose("AirPlayService::notifyOemAudioRecord sessionId:" + sessionId + " audio:" + data);
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    oemCallbacks.get(i).onFrame(sessionId, pts, numSamples, format, channels, sampleRate, data);
                } catch (RemoteException e) {
                    LOG.warn("notifyOemAudioRecord failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    void notifyOemPhotoDisplay(String sessionId, Bitmap bitmap) {
        LOG.verbose("AirPlayService::notifyOemPhotoDisplay sessionId:" + sessionId + " photo:" + bitmap);
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    oemCallbacks.get(i).onThumbnail(sessionId, bitmap);
                } catch (RemoteException e) {
                    LOG.warn("notifyOemPhotoDisplay failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    void notifyOemSessionState(String sessionId, SessionInfo sessionInfo) {
        LOG.verbose("AirPlayService::notifyOemSessionState sessionId:" + sessionId + " sessionState:" + sessionInfo);
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    // sessionInfo must be non-null; only its flags are sent to the OEM side.
                    oemCallbacks.get(i).onCode(sessionId, sessionInfo.getFlags());
                } catch (RemoteException e) {
                    LOG.warn("notifyOemSessionState failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    void notifyOemDeviceConnect(String sessionId, String deviceName, int connected) {
        LOG.verbose("AirPlayService::notifyOemDeviceConnect sessionId:" + sessionId + " deviceName:" + deviceName + " connected:" + connected);
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    // The AIDL method onError carries the connect event, with connected sent as an
                    // int.
                    oemCallbacks.get(i).onError(sessionId, deviceName, connected);
                } catch (RemoteException e) {
                    LOG.warn("notifyOemDeviceConnect failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    private void notifyOemState(ServiceState state) {
        LOG.verbose("AirPlayService::notifyOemState state:" + state);
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    // Sends the enum ordinal, so reordering ServiceState changes the numbers OEM
                    // clients receive.
                    oemCallbacks.get(i).onStatusChanged(state.ordinal());
                } catch (RemoteException e) {
                    LOG.warn("notifyOemState failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    void notifyOemVolumeChange(String sessionId, float volume) {
        LOG.verbose("AirPlayService::notifyOemVolumeChange sessionId:" + sessionId + " volume:" + volume);
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    oemCallbacks.get(i).onProgress(sessionId, volume);
                } catch (RemoteException e) {
                    LOG.warn("notifyOemVolumeChange failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    void notifyOemVideoLoading(String sessionId, boolean loading) {
        LOG.verbose("AirPlayService::notifyOemVideoLoading isLoading:" + loading);
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    oemCallbacks.get(i).onFlagChanged(sessionId, loading);
                } catch (RemoteException e) {
                    LOG.warn("notifyOemVideoLoading failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    final void notifyOemVideoDrm(String sessionId) {
        LOG.verbose("AirPlayService::notifyOemVideoDrm sessionId:" + sessionId);
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                    oemCallbacks.get(i).onMessage(sessionId);
                } catch (RemoteException e) {
                    LOG.warn("notifyOemVideoDrm failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }

    final void notifyOemNeedNewSurface(String surfaceId) {
        LOG.verbose("AirPlayService::notifyOemNeedNewSurface");
        synchronized (oemCallbacks) {
            for (int i = oemCallbacks.size() - 1; i >= 0; --i) {
                try {
                oemCallbacks.get(i).onClosed(surfaceId);
                } catch (RemoteException e) {
                    LOG.warn("notifyOemNeedNewSurface failed, force remove callback object", e);
                    oemCallbacks.remove(i);
                }
            }
        }
    }


    final void acquireWakeLock(){
        // Created once and then reused; SCREEN_BRIGHT combined with ACQUIRE_CAUSES_WAKEUP turns
        // the screen on when the lock is acquired.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "M360:AirPlayService");
        }
        // Wake locks count acquisitions by default, so acquiring only when not held keeps a single
        // hold, which the one release in releaseWakeLock ends.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }
    final void releaseWakeLock(){
        // Does nothing when the lock was never created or is not held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
    final void updateDisplayMetrics(){
        this.displayMetrics = this.getResources().getDisplayMetrics();
    }

    final void onDisplayStart() {
        // Re-reads display metrics each time a display starts, then keeps the screen on until
        // updateServiceState finds no session running.
        updateDisplayMetrics();
        acquireWakeLock();
    }

    /**
     * Active notification while any mirror, video, photo, audio or RTC session runs; otherwise the
     * inactive one, and the wake lock is let go.
     */
    final void updateServiceState() {
        // The notifier reposts only when its active flag flips, so calling this after every flag
        // change posts at most once per transition.
        if (mirrorStarted || videoStarted || photoStarted || audioStarted || rtcStarted) {
            notifier.showActiveNotification();
        } else {
            notifier.showInactiveNotification();
            releaseWakeLock();
        }
    }

    final void onRtcStarted() {
        Intent intent = new Intent(this, RtcSessionActivity.class);
        // Required to start an activity from a Service context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    final boolean start() {

        boolean result;
        // Start is accepted only from INITIALIZED or STOPPED; a call while STARTING or STARTED
        // returns false and changes nothing.
        if (ServiceState.INITIALIZED != this.state && ServiceState.STOPPED != this.state) {
            result = false;
        } else {
            // Read before any state change. It is null when no network is active, and that case
            // selects the fallback hardware address passed to AirPlay.startService below.
            AddressedPacket packet = NetworkUtils.getActiveAddress(getApplicationContext());
            setState(ServiceState.STARTING);
            // Starts this service explicitly, so with START_STICKY it keeps running after clients
            // unbind; stop() ends that with stopSelf.
            startService(new Intent(this, AirPlayService.class));

            AppPreferences prefs = new AppPreferences(getApplicationContext());
            Point point = prefs.getDeviceResolution();
            String password = prefs.getDevicePassword();
            int idleTimeout = 0;
            // A stored empty password is passed on as null.
            AirPlay.setPassword(TextUtils.isEmpty(password) ? null : password);
            AirPlay.setResolution(point.x, point.y);

            // MediaCodec rendering (1) needs compatible mode off and API 18 or newer. For example,
            // API 17 or compatible mode on gives 0.
            this.renderMode = !prefs.isCompatibleMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1 : 0;
            AirPlay.setDecoderType(renderMode);
            if (prefs.isRunInBackground()) {
                // Background mode sets the idle timeout to 300, otherwise it stays 0; setLatency
                // chooses between the same two values.
                idleTimeout = 300;
            }

            AirPlay.setIdleTimeout(idleTimeout);
            AirPlay.startService(packet != null ? packet.hardwareAddress : NetworkUtils.hexToBytes("00:00:00:00:00:00".replaceAll(":", "")));
            // STARTED is set before registration, so the service counts as started even when
            // registerDevice skips Bonjour because no network is active.
            setState(ServiceState.STARTED);
            registerDevice();
            // Posts the off variant directly, because the notifier's flag starts false and
            // showInactiveNotification would post nothing.
            notifier.refreshNotification();

            SessionConfig config = new SessionConfig();
            config.deviceName = prefs.getDeviceName();
            config.password = password;
            config.wsUrl = prefs.getApiAddress();
            // The agent gets the same device name and password that Bonjour and registerDevice
            // use, plus the stored API address.
            rtcAgent.start(config);

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // stop() passes LISTEN_NONE to unsubscribe.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            result = true;
        }
        return result;
    }

    final boolean stop() {
        boolean result;
        // Only STARTED can be stopped; a stop during STARTING returns false.
        if (ServiceState.STARTED != this.state) {
            result = false;
        } else {
            setState(ServiceState.STOPPING);
            // stopSelf only ends the started state set up in start(); the teardown below still
            // runs in this call.
            stopSelf();

            // Bonjour is unregistered first, then the native service and the RTC agent stop, then
            // the notification is removed.
            bonjourService.unregister();
            AirPlay.stopService();
            rtcAgent.stop();
            notifier.cancelNotification();
            setState(ServiceState.STOPPED);

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            result = true;
        }
        return result;
    }

    final void registerDevice() {
        InetAddress addr;

        AppPreferences prefs = new AppPreferences(getApplicationContext());

        AddressedPacket packet = NetworkUtils.getActiveAddress(getApplicationContext());
        if (packet == null) {
            LOG.warn("No activated network, skip registering");
        } else {
            // 获取IP地址
            addr = packet.address;
            // A set hostName replaces the interface address. If the name cannot be resolved, the
            // interface address is kept and the error is only printed.
            if (this.hostName != null) {
                try {
                    addr = InetAddress.getByName(this.hostName);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
            byte[] bmacs = packet.hardwareAddress;
            String mac = NetworkUtils.formatMac(bmacs);
            // When the MAC reads as this fixed value, leading bytes of ANDROID_ID overwrite it, so
            // the device id and the Bonjour name differ per device. The decoded id must have at
            // least bmacs.length bytes or arraycopy throws.
            if ("02:00:00:00:00:00".equals(mac)) {
                String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                byte[] bandroidId = NetworkUtils.hexToBytes(androidId);
                System.arraycopy(bandroidId, 0, bmacs, 0, bmacs.length);
                mac = NetworkUtils.formatMac(bmacs);
            }
            String deviceName = prefs.getDeviceName();
            String password = prefs.getDevicePassword();
            rtcAgent.setCredentials(deviceName, password);

            //1 如果需要显示调试信息，写入日志
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Update server deviceId:<%s>", mac));
            }

            //2 设置本地硬件地址
            AirPlay.setDeviceId(bmacs);

            //3 配置Bonjour服务
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Register device <%s@%s> on %s", mac.replace(":", ""), deviceName, addr));
            }

            // The last argument advertises whether a password is required.
            bonjourService.register(addr, deviceName, mac, !TextUtils.isEmpty(password));

            if (LOG.isDebugEnabled()) {
                LOG.debug("Register success");
            }
        }
    }

    /**
     * A pending start or stop is removed first, so only the latest command runs.
     */
    public void sendStartMessage() {
        // Needs onCreate to have set handler.
        this.handler.removeMessages(MSG_SERVICE);
        this.handler.obtainMessage(MSG_SERVICE, COMMAND_START, 0).sendToTarget();
    }

    public void setRenderMode(int mode) {
        // Below API 18 any mode is forced to 0; for example, mode 1 on API 17 stores 0. The value
        // holds until start recomputes it from preferences.
        this.renderMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 0 : mode;
        AirPlay.setDecoderType(renderMode);
    }

    public void setVideoSize(int width, int height) {
        AirPlay.setResolution(width, height);
    }

    public void setEglContext(EGLContext sharedContext, VideoRenderer.Callbacks callbacks) {
        this.rtcAgent.createPeerConnectionFactory(getApplicationContext(), sharedContext, callbacks);
    }

    /**
     * The new listener at once gets either onStop, or onStart plus the cached cover and metadata.
     * Doing this under the lock stops a concurrent update from landing between add and replay.
     */
    public void addAudioListener(AudioListener listener) {
        synchronized (this.audioListeners) {
            this.audioListeners.add(listener);
            if (this.audioStarted) {
                listener.onStart();
                if (this.coverBitmap != null) {
                    listener.onCover(this.coverBitmap);
                }
                if (this.metadataName != null) {
                    listener.onMetadata(METADATA_NAME, this.metadataName);
                }
                if (this.metadataArtist != null) {
                    listener.onMetadata(METADATA_ARTIST, this.metadataArtist);
                }
                if (this.metadataAlbum != null) {
                    listener.onMetadata(METADATA_ALBUM, this.metadataAlbum);
                }
            } else {
                listener.onStop();
            }

        }
    }

    public void addMirrorListener(MirrorListener listener) {
        synchronized (this.mirrorListeners) {
            this.mirrorListeners.add(listener);
            // Replays start, pause and rotation, and sends a size only once both dimensions are
            // nonzero. A listener added while stopped gets only onStop.
            if (this.mirrorStarted) {
                listener.onStart();
                listener.onPause(this.mirrorPaused);
                listener.onRotate(this.mirrorRotate);
                if (this.mirrorWidth != 0 && this.mirrorHeight != 0) {
                    listener.onResize(this.mirrorWidth, this.mirrorHeight);
                }
            } else {
                listener.onStop();
            }

        }
    }

    public void addPhotoListener(PhotoListener listener) {
        synchronized (this.photoListeners) {
            this.photoListeners.add(listener);
            // The photo is replayed only if one is cached.
            if (this.photoStarted) {
                listener.onStart();
                if (this.photoBitmap != null) {
                    listener.onPhoto(this.photoBitmap);
                }
            } else {
                listener.onStop();
            }
        }
    }

    public void addRtcListener(RtcListener listener) {
        synchronized (this.rtcListeners) {
            this.rtcListeners.add(listener);
            // Unlike the other add methods, this one sends no onStop when RTC is not running.
            if (this.rtcStarted) {
                listener.onUpdate();
            }

        }
    }

    public void addStateListener(StateListener listener) {
        synchronized (this.stateListeners) {
            this.stateListeners.add(listener);
            // The new listener always gets the current state at once, under the lock, so no
            // setState can fall between the add and this call.
            listener.onStateChanged(this.state);
        }
    }

    public void addVideoListener(VideoListener listener) {
        synchronized (this.videoListeners) {
            this.videoListeners.add(listener);
            // The same replay as the mirror listener, plus the loading flag.
            if (this.videoStarted) {
                listener.onStart();
                listener.onPause(this.videoPaused);
                listener.onRotate(this.videoRotate);
                listener.onLoading(this.videoLoading);
                if (this.videoWidth != 0 && this.videoHeight != 0) {
                    listener.onResize(this.videoWidth, this.videoHeight);
                }
            } else {
                listener.onStop();
            }

        }
    }

    public void setPassword(String password) {
        // Unlike start, this passes an empty string on as it is.
        AirPlay.setPassword(password);
        if (this.isRunning()) {
            // The new password takes effect on restart. It is sent only while STARTING or STARTED.
            this.handler.obtainMessage(MSG_SERVICE, COMMAND_RESTART, 0).sendToTarget();
        }
    }

    public void setVolume(String sessionId, float volume) {
        AirPlay.setSessionVolume(this.sessionKeys.get(sessionId), volume);
    }

    public void setSurface(String sessionId, Surface surface) {
        // The cast follows renderMode, so each entry must have been created under the current
        // mode. A mismatched entry throws ClassCastException; a missing one is ignored.
        if (this.renderMode == 1) {
            SurfaceCallbackMediaCodec callback = (SurfaceCallbackMediaCodec) this.surfaceCallbacks.get(sessionId);
            if (callback != null) {
                callback.setSurface(this.sessionKeys.get(sessionId), surface);
            }
        } else {
            SurfaceCallbackNative callback = (SurfaceCallbackNative) this.surfaceCallbacks.get(sessionId);
            if (callback != null) {
                callback.setSurface(this.sessionKeys.get(sessionId), surface);
            }
        }
    }

    public void setMuted(String sessionId, boolean mute) {
        AirPlay.setSessionMute(this.sessionKeys.get(sessionId), mute);
    }

    public void setLatency(boolean high) {
        // 300 is the same idle timeout that start() sets for background mode.
        AirPlay.setIdleTimeout(high ? 300 : 0);
    }

    public void sendStopMessage() {
        // Any queued start or stop is dropped first.
        this.handler.removeMessages(MSG_SERVICE);
        this.handler.obtainMessage(MSG_SERVICE, COMMAND_STOP, 0).sendToTarget();
    }

    public void removeAudioListener(AudioListener listener) {
        synchronized (this.audioListeners) {
            this.audioListeners.remove(listener);
        }
    }

    public void removeMirrorListener(MirrorListener listener) {
        synchronized (this.mirrorListeners) {
            this.mirrorListeners.remove(listener);
        }
    }

    public void removePhotoListener(PhotoListener listener) {
        synchronized (this.photoListeners) {
            this.photoListeners.remove(listener);
        }
    }

    public void removeRtcListener(RtcListener listener) {
        synchronized (this.rtcListeners) {
            this.rtcListeners.remove(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        synchronized (this.stateListeners) {
            this.stateListeners.remove(listener);
        }
    }

    public void removeVideoListener(VideoListener listener) {
        synchronized (this.videoListeners) {
            this.videoListeners.remove(listener);
        }
    }

    public void sendRestartMessage(String deviceName) {
        if (this.isRunning()) {
            // Pending service messages are not removed here, so the restart is queued behind them.
            this.handler.obtainMessage(MSG_SERVICE, COMMAND_RESTART, 0).sendToTarget();
        }
    }

    public void clearSurface(String sessionId, Surface surface) {
        // The same cast rule as in setSurface applies.
        if (this.renderMode == 1) {
            SurfaceCallbackMediaCodec callback = (SurfaceCallbackMediaCodec) this.surfaceCallbacks.get(sessionId);
            if (callback != null) {
                callback.removeSurface(this.sessionKeys.get(sessionId), surface);
            }
        } else {
            SurfaceCallbackNative callback = (SurfaceCallbackNative) this.surfaceCallbacks.get(sessionId);
            if (callback != null) {
                callback.removeSurface(this.sessionKeys.get(sessionId), surface);
            }
        }
    }

    public ServiceState getState() {
        return this.state;
    }

    public void stopSessionImmediately(String sessionId) {
        AirPlay.stopSessionImmediately(this.sessionKeys.get(sessionId));
    }

    public void requestRefresh(String reason) {
        this.rtcAgent.disconnectAsync(reason);
    }

    public boolean isRunning() {
        // STARTING counts as running, so setPassword and sendRestartMessage also queue restarts
        // while a start is still under way.
        return ServiceState.STARTED == this.state || ServiceState.STARTING == this.state;
    }

    public boolean isMirrorReady() {
        return this.mirrorStarted;
    }

    public boolean isVideoReady() {
        return this.videoStarted;
    }

    public boolean isAudioReady() {
        return this.audioStarted;
    }

    public boolean isPhotoReady() {
        return this.photoStarted;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // BIND_ACTION gets the OEM AIDL stub; every other intent gets the in-process binder.
        return BIND_ACTION.equals(intent.getAction())?this.remoteBinder:this.binder;
    }

    @Override
    public void onCreate() {
        // 初始化主消息处理器，负责各种模块的启动停止
        HandlerThread thread = new HandlerThread("AirPlayServiceHandler");
        thread.start();
        // getLooper blocks until the started thread has its looper, so the handler can be built
        // right away.
        this.looper = thread.getLooper();
        handler = new AirPlayServiceHandler(this, looper);
        AirPlay.setMessageHandler(this.handler);

        this.displayMetrics = this.getResources().getDisplayMetrics();
        this.notifier = new AirPlayNotifier();
        // Built here so the notifier exists before start() or updateServiceState use it.
        this.notifier.init(getApplicationContext());

        // 初始化多播服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses NSD on API 21 and newer, and JmDNS below that.
            bonjourService = new BonjourImplNsd(getApplicationContext());
        } else {
            bonjourService = new BonjourImplJmDns(getApplicationContext());
        }
        // 注册网络切换监听
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // 初始化RTC服务
        this.rtcAgent = RtcAgent.getInstance();
        // The RTC agent is a shared instance and gets the same handler.
        this.rtcAgent.setHandler(handler);

    }

    @Override
    public void onDestroy() {
        if (this.isRunning()) {
            // This only queues the stop; it runs on the handler thread after it is posted.
            this.sendStopMessage();
        }
        this.unregisterReceiver(this.connectivityReceiver);
        this.notifier.release();
        // Ends the handler thread once the posted stop and any other queued message have run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            this.looper.quitSafely();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (Intent.ACTION_DELETE.equals(intent.getAction())) {
                // Sent by the notification's quit button.
                this.sendStopMessage();
            } else if (Intent.ACTION_INSERT.equals(intent.getAction())) {
                // Sent by the close button, which only the active notification shows; it ends
                // session "0".
                AirPlay.destroySession("0");
            }
        }
        // A restarted service gets a null intent, so the null check above is required.
        return START_STICKY;
    }

}
