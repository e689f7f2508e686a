/*
 * Runs on the signaling engine to close the socket. Only a CONNECTED or ERROR client moves to
 * DISCONNECTING; in any other state, CONNECTING included, the task only logs.
 */
package com.galsario.airplay.rtc;

class DisconnectTask implements Runnable
{
    final SignalingClient client;

    DisconnectTask(SignalingClient client)
    {
        this.client = client;
    }

    @Override
    public void run()
    {
        if(SignalingClient.LOG.isDebugEnabled())
            SignalingClient.LOG.debug("Disconnect from wsUrl: " + client.sessionConfig.wsUrl);

        if(client.state == ConnectionState.CONNECTED || client.state == ConnectionState.ERROR)
        {
            client.state = ConnectionState.DISCONNECTING;
            if(client.webSocket != null)
            {
                client.webSocket.disconnect(true);
                // Cleared so that later SendTasks find no socket and drop their messages.
                client.webSocket = null;
            }
        }
    }
}
