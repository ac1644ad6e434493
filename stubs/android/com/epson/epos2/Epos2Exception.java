/*
 * Stand-in for Epson's ePOS2 printer SDK (a printer is a device, not to be had here): the error
 * that its calls throw, with its status.
 */
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_CONNECT = 2;
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_PROCESSING = 7;

    private final int status;

    public Epos2Exception(int status) {
        super("ePOS2 error " + status);
        this.status = status;
    }

    public int getErrorStatus() {
        return status;
    }
}
