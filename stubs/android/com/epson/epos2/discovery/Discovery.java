/*
 * Stand-in for Epson's ePOS2 printer SDK (a printer is a device, not to be had here). Discovery
 * reports the printers named in the system property epos2.printers, "name=target" pairs separated
 * by commas (e.g. TM-T82=TCP:127.0.0.1), one onDiscovery call each from a background thread, as
 * the SDK does; none when the property is unset.
 */
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

public class Discovery {
    public static final int TYPE_PRINTER = 1;
    public static final int FILTER_NAME = 0;

    private static Thread running;

    public static synchronized void start(Context context, FilterOption option, DiscoveryListener listener) throws Epos2Exception {
        if (context == null || option == null || listener == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        if (running != null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        String printers = System.getProperty("epos2.printers", "");
        running = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String printer : printers.split(",")) {
                    int eq = printer.indexOf('=');
                    if (eq > 0) listener.onDiscovery(new DeviceInfo(printer.substring(0, eq).trim(), printer.substring(eq + 1).trim()));
                }
            }
        });
        running.start();
    }

    public static synchronized void stop() throws Epos2Exception {
        running = null;
    }
}
