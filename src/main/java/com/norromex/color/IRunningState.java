/*
 * Lets callers ask whether a screen is in the foreground; MainActivity reports true between
 * onResume and onPause.
 */
package com.norromex.color;

public interface IRunningState {
    boolean isRunning();
}
