/*
 * Runs on the signaling client's handler thread and acts on its two delayed messages. A reconnect
 * message starts a new connect, and a heartbeat message sends a bare heartbeat frame. Because
 * client.send reschedules the heartbeat, each heartbeat arms the next, so an idle link keeps
 * sending one every 30 seconds until the thread quits.
 */
package com.galsario.airplay.rtc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

class SignalingHandler extends Handler
{
    final SignalingClient client;

    public SignalingHandler(SignalingClient client, Looper looper)
    {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            case SignalingClient.MSG_RECONNECT:
                this.client.connect();
                break;

            case SignalingClient.MSG_HEARTBEAT:
                JSONObject obj = new JSONObject();
                SignalingClient.putJson(obj, "id", "heartbeat");
                SignalingClient.putJson(obj, "type", "webrtc/0.1");
                client.send(obj.toString());
                break;

            default:
                // Any other code is only logged and passed to the base Handler.
                if(SignalingClient.LOG.isWarnEnabled()) SignalingClient.LOG.warn("Handle unknown message " + msg.what);
                super.handleMessage(msg);
        }
    }
}
