/*
 * Receives whether the device has a network connection after each connectivity change.
 */
package com.ralverel.tools.netsate;

public interface NetStateListener {

    void onNetStateChanged(boolean isConnect);
}
