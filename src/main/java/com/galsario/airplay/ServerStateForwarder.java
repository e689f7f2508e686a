package com.galsario.airplay;

class ServerStateForwarder implements StateListener {
    final MainActivity activity;

    ServerStateForwarder(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards the state as EVENT_SERVER_STATE so UI work runs on the handler's thread, not the
     * caller's.
     */
    @Override
    public void onStateChanged(ServiceState newState) {
        activity.handler.obtainMessage(MainActivity.EVENT_SERVER_STATE, newState).sendToTarget();
    }
}
