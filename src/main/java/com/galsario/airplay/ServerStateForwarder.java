package com.galsario.airplay;

class ServerStateForwarder implements StateListener {
    final MainActivity activity;

    ServerStateForwarder(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards the state as event 4 so UI work runs on the handler's thread, not the caller's.
     */
    @Override
    public void onStateChanged(ServiceState newState) {
        // server state event
        activity.handler.obtainMessage(4, newState).sendToTarget();
    }
}
