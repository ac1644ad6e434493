/*
 * Single callback that hands the listener a visitor log id as a String.
 */
package com.evravan.jfpassport.interfaces;

public interface OnPrintReceivedListener {
    void onPrintReceived(String visitorLogId);
}
