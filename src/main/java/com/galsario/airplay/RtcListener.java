/*
 * Callbacks for RTC updates and for stops with a reason.
 */
package com.galsario.airplay;

public interface RtcListener
{
    void onUpdate();
    void onStopped(String reason);
}
