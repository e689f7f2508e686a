/*
 * Defines the callback invoked when the global logging level changes.
 */
package com.galsario.remote.utils;

public interface LogLevelListener {
    void onLogLevelChanged(int level);
}
