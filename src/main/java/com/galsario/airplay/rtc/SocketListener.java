package com.galsario.airplay.rtc;

/**
 * Socket events from WebSocketClient, delivered on the client's executor.
 */
public interface SocketListener
{
    void onOpen();

    void onMessage(String msg);

    void onError(String msg);

    void onClose();
}
