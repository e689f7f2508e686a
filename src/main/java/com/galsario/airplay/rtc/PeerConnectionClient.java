/*
 * Drives one WebRTC peer connection at a time from a single shared instance that owns a looper
 * executor. Callers run init to reset per-call state and post factory setup. They then run
 * createConnection to store the renderer and ICE servers and post connection setup. Candidates,
 * remote descriptions, audio toggles, stop and dispose are likewise handed to the executor as
 * tasks. createFactory, createConstraints and createPeerConnectionNow build the factory and
 * connection, addPendingCandidates flushes buffered remote candidates, and closePeerConnection
 * tears both down and tells the listener. Two static helpers rewrite SDP text, one to put a codec
 * first and one to add a bitrate.
 */
package com.galsario.airplay.rtc;

import android.content.Context;
import android.opengl.EGLContext;

import com.galsario.airplay.config.DebugConfig;
import com.galsario.airplay.rtc.looper.LooperExecutor;
import com.galsario.remote.utils.StLogger;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * Peer connection client implementation.
 * <p/>
 * <p>Most public methods post their work to the looper executor.
 * <p/>
 * <p>This class is a singleton.
 */

public class PeerConnectionClient {
    private static final String TAG = "ST-M360-RTC";

    /**
     * Passed to initializeFieldTrials only for a video call whose configured codec is VP9.
     */
    private static final String VP9_FIELD_TRIAL_CONFIG = "WebRTC-SupportVP9/Enabled/";

    private static final String CODEC_VP8 = "VP8";
    private static final String CODEC_VP9 = "VP9";
    static final String CODEC_H264 = "H264";
    private static final String CODEC_OPUS = "opus";
    static final String CODEC_ISAC = "ISAC";

    /**
     * These are the fmtp keys written by setCodecBitrate: the start bitrate for video in kbps, and
     * the max average bitrate for audio in bps.
     */
    private static final String START_BITRATE_KEY = "x-google-start-bitrate";
    private static final String MAX_AVERAGE_BITRATE_KEY = "maxaveragebitrate";

    /**
     * createConstraints adds this as an optional constraint with the value true.
     */
    private static final String DTLS_SRTP_KEY_AGREEMENT = "DtlsSrtpKeyAgreement";
    static final StLogger LOG = StLogger.create(TAG, StLogger.LEVEL_DEBUG);

    /**
     * Built eagerly, so the constructor starts the executor once and the same looper serves every
     * caller of getInstance.
     */
    private static final PeerConnectionClient INSTANCE = new PeerConnectionClient();

    private PeerConnectionFactory factory;
    PeerConnection peerConnection;
    private final PeerConnectionObserver pcObserver = new PeerConnectionObserver(this);
    final SdpObserverImpl sdpObserver = new SdpObserverImpl(this);
    private Timer statsTimer;
    VideoRenderer.Callbacks renderer;

    private MediaConstraints pcConstraints;
    MediaConstraints sdpConstraints;
    PeerConnectionClientEvents listener;

    /**
     * videoEnabled is copied from the call settings in init. h264Enabled and isacEnabled are
     * recomputed from the preferred codecs in createFactory, and a true connectionCreated makes
     * createPeerConnectionNow return early.
     */
    boolean videoEnabled;
    boolean h264Enabled;
    boolean isacEnabled;
    boolean connectionCreated;

    private List iceServers;
    /*
     * Buffered remote candidates.
     */
    LinkedList<IceCandidate> pendingCandidates;
    CallSettings config;
    VideoTrack localVideoTrack;
    AudioTrack remoteAudioTrack;
    SessionDescription localDescription;
    /**
     * These optional settings are applied in createFactory when non-null. closePeerConnection
     * clears them, so setFactoryOptions must be called again before the next factory.
     */
    PeerConnectionFactory.Options factoryOptions = null;

    boolean ready;
    final LooperExecutor executor;


    /**
     * The executor is started here, once for the instance's lifetime, not per call.
     */
    private PeerConnectionClient() {
        executor = new LooperExecutor();
        executor.requestStart();
    }

    public static PeerConnectionClient getInstance() {
        return INSTANCE;
    }

    /**
     * Reads config, listener and videoEnabled, so init must have set them first. If
     * initializeAndroidGlobals reports failure, the listener is told, but a factory is still
     * created.
     */
    void createFactory(final Context context, final EGLContext renderEGLContext) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Create peer connection factory with EGLContext " + renderEGLContext + ". Use video: " + config.videoCallEnabled);
        }
        connectionCreated = false;

        // Initialize field trials.
        if (videoEnabled && (config.videoCodec != null) && (config.videoCodec.equals(CODEC_VP9))) {
            PeerConnectionFactory.initializeFieldTrials(VP9_FIELD_TRIAL_CONFIG);
        } else {
            PeerConnectionFactory.initializeFieldTrials(null);
        }

        // Check preferred video codec.
        h264Enabled = false;
        if (videoEnabled && (config.videoCodec != null) && (config.videoCodec.equals(CODEC_H264))) {
            h264Enabled = true;
        }
        // Check preferred audio codec.
        isacEnabled = false;
        // The ISAC check does not depend on videoEnabled, so it also applies to audio-only calls.
        if ((config.audioCodec != null) && (config.audioCodec.equals(CODEC_ISAC))) {
            isacEnabled = true;
        }
        if (!PeerConnectionFactory.initializeAndroidGlobals(context, true, true, config.videoCodecHwAcceleration, renderEGLContext)) {
            listener.onPeerConnectionError("Failed to initializeAndroidGlobals");
        }
        factory = new PeerConnectionFactory();
        if (factoryOptions != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Factory networkIgnoreMask option: " + factoryOptions.networkIgnoreMask);
            }
            factory.setOptions(factoryOptions);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Peer connection factory created.");
        }
    }

    /**
     * Logs at once on the calling thread, then posts ReportErrorTask so the report itself is
     * handled on the executor.
     */
    void reportError(final String errorMessage) {
        if (LOG.isErrorEnabled()) {
            LOG.error("Peerconnection error: " + errorMessage);
        }
        executor.execute(new ReportErrorTask(this, errorMessage));
    }

    /**
     * Moves the codec's payload type to the front of the payload list on the first m=audio or
     * m=video line. The scan stops once both that line and the first matching rtpmap line,
     * anywhere in the SDP, are found. For example, with m=video 9 UDP/TLS/RTP/SAVPF 100 101 116
     * and a=rtpmap:116 H264/90000, the line becomes m=video 9 UDP/TLS/RTP/SAVPF 116 100 101. If
     * either line is missing, the input is returned unchanged.
     */
    static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        final String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = -1;
        String codecRtpMap = null;
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        for (int i = 0; (i < lines.length) && (mLineIndex == -1 || codecRtpMap == null); i++) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
                // The media line itself is never tested against the rtpmap pattern.
                continue;
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("No " + mediaDescription + " line, so can't prefer " + codec);
            }
            return sdpDescription;
        }
        if (codecRtpMap == null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("No rtpmap for " + codec);
            }
            return sdpDescription;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Found " + codec + " rtpmap " + codecRtpMap + ", prefer at "
                    + lines[mLineIndex]);
        }
        // Parts 0 to 2 are the media, port and protocol, and every later part is a payload type.
        // The chosen type is dropped from its old place so it appears only once.
        String[] origLineParts = lines[mLineIndex].split(" ");
        if (origLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            // Format is: m=<media> <port> <proto> <fmt> ...
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(codecRtpMap);
            for (; origPartIndex < origLineParts.length; origPartIndex++) {
                if (!origLineParts[origPartIndex].equals(codecRtpMap)) {
                    newMLine.append(" ").append(origLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Change media description: " + lines[mLineIndex]);
            }
        } else {
            if (LOG.isErrorEnabled()) {
                LOG.error("Wrong SDP media description format: " + lines[mLineIndex]);
            }
        }
        // Every line, the last included, gets a trailing CRLF, so this path always ends with CRLF.
        // A media line with three or fewer parts is left as is, but the text is still rebuilt.
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    /**
     * Set max bitrate parameter in SDP line.
     */
    static String setCodecBitrate(String preferredCodec, boolean isAudio, String currentSdp, int bitrateInKbps) {

        // Only the first rtpmap line for the codec anywhere in the SDP is used. Video gets
        // x-google-start-bitrate in kbps, and audio gets maxaveragebitrate in bps. For example, 32
        // gives 32 for video and 32000 for audio. Audio values stay within int only up to 2147483
        // kbps.
        String[] lines = currentSdp.split("\r\n");
        int mLineIndex = -1;
        String codecRtpMap = null;
        // Same rtpmap pattern as in preferCodec. Here mLineIndex records the rtpmap line itself,
        // and that is where a new fmtp line would be inserted below.
        String regex = "^a=rtpmap:(\\d+) " + preferredCodec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                mLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("No rtpmap for " + preferredCodec + " codec");
            }
            return currentSdp;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Found " + preferredCodec + " rtpmap " + codecRtpMap + " at " + lines[mLineIndex]);
        }
        // Check if a=fmtp string already exist in remote SDP for this codec and
        // update it with new bitrate parameter.
        regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        codecPattern = Pattern.compile(regex);
        boolean fmtpFound = false;
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Found " + preferredCodec + " " + lines[i]);
                }
                if (!isAudio) {
                    lines[i] += "; " + START_BITRATE_KEY + "=" + bitrateInKbps;
                } else {
                    lines[i] += "; " + MAX_AVERAGE_BITRATE_KEY + "="
                            + (bitrateInKbps * 1000);
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Update remote SDP line: " + lines[i]);
                }
                fmtpFound = true;
                break;
            }
        }
        StringBuilder newSdp = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            newSdp.append(lines[i]).append("\r\n");
            // Append new a=fmtp line if no such line exist for a codec.
            if (!fmtpFound && i == mLineIndex) {
                String bitrateSet;
                if (!isAudio) {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + START_BITRATE_KEY + "=" + bitrateInKbps;
                } else {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + MAX_AVERAGE_BITRATE_KEY + "=" + (bitrateInKbps * 1000);
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Add remote SDP line: " + bitrateSet);
                }
                newSdp.append(bitrateSet).append("\r\n");
            }

        }
        return newSdp.toString();
    }

    /**
     * Must run before createPeerConnectionNow, which both logs and passes pcConstraints.
     * sdpConstraints is left with no entries here.
     */
    final void createConstraints() {
        // Create peer connection constraints.
        pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(
                new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT, "true"));

        // Create SDP constraints.
        sdpConstraints = new MediaConstraints();
    }

    /**
     * Needs a factory from createFactory and constraints from createConstraints. The same error is
     * logged whether the factory is missing or a connection is already flagged as created.
     */
    final void createPeerConnectionNow() {
        if ((factory == null) || connectionCreated) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Peerconnection factory is not created");
            }
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Create peer connection");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("PCConstraints: " + pcConstraints.toString());
        }

        // Each new connection gets a fresh buffer for remote candidates, which
        // addPendingCandidates drains and drops.
        pendingCandidates = new LinkedList<>();

        PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(iceServers);
        // Only UDP candidates are gathered, all media share one transport, and RTCP must share the
        // RTP port.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;

        peerConnection = factory.createPeerConnection(rtcConfig, pcConstraints, pcObserver);

        // With the staging server, native tracing is off and only warnings and above are logged;
        // otherwise, default tracing runs at info level.
        if (DebugConfig.useStagingServer()) {
            Logging.enableTracing(
                    "logcat:",
                    EnumSet.of(Logging.TraceLevel.TRACE_NONE),
                    Logging.Severity.LS_WARNING);
        } else {
            Logging.enableTracing(
                    "logcat:",
                    EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT),
                    Logging.Severity.LS_INFO);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Peer connection created.");
        }
    }

    /**
     * Cancels statsTimer first, which exists only after init, then disposes the connection before
     * the factory that created it. The options are cleared, and the listener is told last, after
     * both are gone.
     */
    final void closePeerConnection() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Closing peer connection.");
        }

        statsTimer.cancel();
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Closing peer connection factory.");
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        factoryOptions = null;
        if (LOG.isDebugEnabled()) {
            LOG.debug("Closing peer connection done.");
        }
        listener.onPeerConnectionClosed();
    }

    /**
     * Requires peerConnection to be set whenever the buffer is non-null. Nulling pendingCandidates
     * marks the buffer as flushed, so a second call does nothing.
     */
    final void addPendingCandidates() {
        if (pendingCandidates != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Add " + pendingCandidates.size() + " remote candidates");
            }
            for (IceCandidate candidate : pendingCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            pendingCandidates = null;
        }
    }

    /**
     * Resets every per-call field and marks the client ready on the caller's thread, before
     * posting ContextInitTask with the context and EGL context. createConnection relies on the
     * config set here.
     */
    public void init(Context context,
                     EGLContext renderEGLContext,
                     CallSettings config,
                     PeerConnectionClientEvents events) {
        this.config = config;
        listener = events;
        videoEnabled = config.videoCallEnabled;
        this.factory = null;
        peerConnection = null;
        connectionCreated = false;
        isacEnabled = false;
        h264Enabled = false;
        pendingCandidates = null;
        localDescription = null;
        ready = true;
        localVideoTrack = null;
        remoteAudioTrack = null;

        // closePeerConnection cancels this timer, so init must come before any close.
        statsTimer = new Timer();
        executor.execute(new ContextInitTask(this, context, renderEGLContext));
    }

    public void addIceCandidate(final IceCandidate candidate) {
        executor.execute(new AddCandidateTask(this, candidate));
    }

    /**
     * Stored at once rather than posted, and read only when createFactory builds the factory.
     */
    public void setFactoryOptions(PeerConnectionFactory.Options factoryOptions) {
        this.factoryOptions = factoryOptions;
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new SetRemoteDescriptionTask(this, sdp));

    }

    /**
     * Returns without posting anything if init has never set config. The renderer and ICE servers
     * are stored on the caller's thread before CreateConnectionTask is posted.
     */
    public void createConnection(VideoRenderer.Callbacks renderer, List iceServers) {
        if (config == null) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Creating peer connection without initializing factory.");
            }
            return;
        }
        this.renderer = renderer;
        this.iceServers = iceServers;
        executor.execute(new CreateConnectionTask(this));
    }

    public void setAudioEnabled(final boolean enable) {
        executor.execute(new SetAudioEnabledTask(this, enable));
    }

    public void requestStop() {
        executor.execute(new RequestStopTask(this));
    }

    public boolean isVideoCallEnabled() {
        return videoEnabled;
    }

    public void dispose() {
        executor.execute(new DisposeTask(this));
    }

}
