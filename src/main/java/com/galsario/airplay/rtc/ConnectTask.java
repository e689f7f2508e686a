package com.galsario.airplay.rtc;

import android.text.TextUtils;

/**
 * Runs on the engine. Any previous socket is closed first. A non-empty protocol is passed as
 * the only protocol; otherwise null is passed.
 */
class ConnectTask implements Runnable
{
    final SignalingClient client;

    ConnectTask(SignalingClient client)
    {
        this.client = client;
    }

    @Override
    public void run()
    {
        this.client.state = ConnectionState.CONNECTING;

        if(this.client.webSocket != null)
        {
            this.client.webSocket.disconnect(false);
        }

        String[] proto = null;
        if(!TextUtils.isEmpty(this.client.sessionConfig.protocol))
        {
            proto = new String[1];
            proto[0] = this.client.sessionConfig.protocol;
        }

        this.client.webSocket = new WebSocketClient(this.client.engine, this.client);
        this.client.webSocket.connect(this.client.sessionConfig.wsUrl, proto, this.client.sessionConfig.sendAudio);
    }
}
