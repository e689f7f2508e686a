// Stand-in for the signalling server the rtc package talks to (none is served to tests): a small
// Java-WebSocket server on 127.0.0.1 with an ephemeral port, speaking the protocol that
// SignalingClient speaks. Messages are JSON objects with "id":
//   getsession  {req:{name, security, res, ...}}  -> {id:getsession, ack:{value, index, iceServers}}
//   forward     {index, toIndex, data}           -> relayed as {id:forward, index:<sender's index>, data}
//   updateinfo  {req:{name, security}}           -> the registration info is updated, no reply
//   heartbeat                                    -> {id:heartbeat}
package com.galsario.airplay.rtc;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LoopbackSignalingServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);
    private int nextIndex = 1;
    private final Map<WebSocket, Integer> indexes = new ConcurrentHashMap<>();
    private final Map<Integer, WebSocket> sockets = new ConcurrentHashMap<>();
    /** Registration info (the getsession req, updated by updateinfo) by index. */
    public final Map<Integer, JSONObject> infos = new ConcurrentHashMap<>();
    /** The index of every getsession, in order. */
    public final LinkedBlockingQueue<Integer> registrations = new LinkedBlockingQueue<>();
    public final JSONArray iceServers = new JSONArray();

    public LoopbackSignalingServer() throws JSONException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        iceServers.put(new JSONObject().put("url", "stun:stun.example.org:3478"));
        iceServers.put(new JSONObject().put("url", "turn:turn.example.org:3478")
                .put("username", "user").put("credential", "secret"));
    }

    /** Starts and waits (bounded) until the port is bound. */
    public LoopbackSignalingServer begin() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("server did not start");
        return this;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** Closes the connection registered under index, as the server would on its side. */
    public void drop(int index) {
        WebSocket socket = sockets.get(index);
        if (socket != null) socket.close();
    }

    public void end() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        try {
            JSONObject msg = new JSONObject(message);
            String id = msg.getString("id");
            Integer from = indexes.get(conn);
            if ("getsession".equals(id)) {
                int index = nextIndex++;
                indexes.put(conn, index);
                sockets.put(index, conn);
                infos.put(index, msg.optJSONObject("req") != null ? msg.getJSONObject("req") : new JSONObject());
                JSONObject ack = new JSONObject().put("value", "session-" + index).put("index", index)
                        .put("iceServers", iceServers);
                conn.send(new JSONObject().put("id", "getsession").put("ack", ack).toString());
                registrations.add(index);
            } else if ("forward".equals(id)) {
                WebSocket to = sockets.get(msg.getInt("toIndex"));
                if (from != null && to != null && to.isOpen()) {
                    to.send(new JSONObject().put("id", "forward").put("type", msg.optString("type"))
                            .put("index", from).put("data", msg.getJSONObject("data")).toString());
                }
            } else if ("updateinfo".equals(id)) {
                JSONObject req = msg.getJSONObject("req");
                if (from != null) {
                    for (Iterator<String> keys = req.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        infos.get(from).put(key, req.get(key));
                    }
                }
            } else if ("heartbeat".equals(id)) {
                conn.send(new JSONObject().put("id", "heartbeat").put("type", msg.optString("type")).toString());
            }
        } catch (JSONException e) {
            conn.close(1003, "bad message");
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Integer index = indexes.remove(conn);
        if (index != null) sockets.remove(index);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        started.countDown();
    }
}
