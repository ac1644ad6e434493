/*
 * Single no-argument callback; the listener receives no data with the event.
 */
package com.evravan.jfpassport.interfaces;

public interface OnLockOpenListener {
    void onLockOpen();
}
