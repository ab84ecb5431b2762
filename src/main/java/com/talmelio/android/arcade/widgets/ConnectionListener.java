/*
 * One-method callback: implementers get the new connection state and a flags bitmask in a single
 * call.
 */
package com.talmelio.android.arcade.widgets;

/**
 * Told by ConnectionStatusView when the network
 * connection comes or goes. Flag bit 1 asks the listener not to reload.
 */
public interface ConnectionListener {
  public void onConnectionChanged(boolean connected, int flags);
}
