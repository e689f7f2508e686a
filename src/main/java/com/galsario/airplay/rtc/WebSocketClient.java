package com.galsario.airplay.rtc;

import com.galsario.airplay.rtc.looper.LooperExecutor;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One signalling socket over Java-WebSocket. Its events reach the listener on the executor. After
 * disconnect() the listener gets nothing more from this socket, so a socket closed on purpose does
 * not report its close.
 */
class WebSocketClient
{
    /**
     * disconnect(true) waits at most this long for the close handshake.
     */
    private static final int CLOSE_TIMEOUT_MS = 1000;

    final LooperExecutor executor;
    final SocketListener listener;

    private Connection connection;
    private volatile boolean closed = false;
    private final CountDownLatch closeLatch = new CountDownLatch(1);

    WebSocketClient(LooperExecutor executor, SocketListener listener)
    {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Connects without waiting; onOpen or onError/onClose follow. A non-null protocols array is
     * offered as the WebSocket sub-protocols. sendAudio is taken in the caller's form; the
     * signalling link carries no media, so it changes nothing here.
     */
    void connect(String url, String[] protocols, boolean sendAudio)
    {
        Draft_6455 draft;
        if(protocols != null)
        {
            List<IProtocol> list = new ArrayList<IProtocol>();
            for(String protocol : protocols) list.add(new Protocol(protocol));
            draft = new Draft_6455(Collections.<IExtension>emptyList(), list);
        }
        else draft = new Draft_6455();

        try
        {
            this.connection = new Connection(URI.create(url), draft);
            this.connection.connect();
        }
        catch(RuntimeException e)
        {
            this.connection = null;
            post(new Event(this, Event.ERROR, "Bad WebSocket URL " + url + ": " + e.getMessage()));
        }
    }

    void send(String text)
    {
        if(this.connection != null && this.connection.isOpen())
            this.connection.send(text);
        else if(SignalingClient.LOG.isWarnEnabled())
            SignalingClient.LOG.warn("WebSocket send() in non connected state: " + text);
    }

    void disconnect(boolean waitForComplete)
    {
        this.closed = true;
        if(this.connection == null) return;
        this.connection.close();
        if(waitForComplete)
        {
            try
            {
                this.closeLatch.await(CLOSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    final void post(Event event)
    {
        if(!this.closed) this.executor.execute(event);
    }

    /**
     * One socket event, run on the executor. It is dropped there too if the socket was
     * disconnected in between.
     */
    static class Event implements Runnable
    {
        static final int OPEN = 1;
        static final int MESSAGE = 2;
        static final int ERROR = 3;
        static final int CLOSE = 4;

        final WebSocketClient client;
        final int kind;
        final String text;

        Event(WebSocketClient client, int kind, String text)
        {
            this.client = client;
            this.kind = kind;
            this.text = text;
        }

        @Override
        public void run()
        {
            if(this.client.closed) return;
            switch(this.kind)
            {
                case OPEN: this.client.listener.onOpen(); break;
                case MESSAGE: this.client.listener.onMessage(this.text); break;
                case ERROR: this.client.listener.onError(this.text); break;
                default: this.client.listener.onClose(); break;
            }
        }
    }

    class Connection extends org.java_websocket.client.WebSocketClient
    {
        Connection(URI uri, Draft_6455 draft)
        {
            super(uri, draft);
        }

        @Override
        public void onOpen(ServerHandshake handshake)
        {
            post(new Event(WebSocketClient.this, Event.OPEN, null));
        }

        @Override
        public void onMessage(String message)
        {
            post(new Event(WebSocketClient.this, Event.MESSAGE, message));
        }

        @Override
        public void onError(Exception ex)
        {
            post(new Event(WebSocketClient.this, Event.ERROR, String.valueOf(ex.getMessage())));
        }

        @Override
        public void onClose(int code, String reason, boolean remote)
        {
            closeLatch.countDown();
            post(new Event(WebSocketClient.this, Event.CLOSE, reason));
        }
    }
}
