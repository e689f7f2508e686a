/*
 * Runs on the signaling engine and writes one text message to the current socket; with no socket,
 * as after a disconnect, the message is dropped.
 */
package com.galsario.airplay.rtc;

class SendTask implements Runnable
{
    final SignalingClient client;
    final String message;

    SendTask(SignalingClient client, String message)
    {
        this.client = client;
        this.message = message;
    }

    @Override
    public void run()
    {
        if(this.client.webSocket != null)
            this.client.webSocket.send(message);
    }
}
