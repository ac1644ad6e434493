/*
 * Stand-in for Epson's ePOS2 printer SDK: the printer's answer to a sent job.
 */
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, String printJobId);
}
