/*
 * Stand-in for Epson's ePOS2 printer SDK (a printer is a device, not to be had here). It keeps the
 * lines of each job it is sent (lastJob() shows the last badge), connects only to a target it is
 * given and answers each sent job through its receive listener on the main thread, code 0 for
 * success.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    public static final int TM_M30 = 0;
    public static final int TM_T20 = 1;
    public static final int TM_T82 = 2;
    public static final int TM_L90 = 3;
    public static final int MODEL_ANK = 0;
    public static final int PARAM_DEFAULT = -2;
    public static final int CUT_FEED = 1;
    public static final int SYMBOL_QRCODE_MODEL_2 = 1;
    public static final int LEVEL_M = 1;

    private static List<String> lastJob = new ArrayList<>();

    private final int series;
    private final List<String> buffer = new ArrayList<>();
    private ReceiveListener listener;
    private String target;
    private int jobs;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (series < TM_M30 || series > TM_L90 || context == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        this.series = series;
    }

    public static synchronized List<String> lastJob() {
        return new ArrayList<>(lastJob);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void addText(String text) throws Epos2Exception {
        if (text == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        buffer.add(text);
    }

    public void addFeedLine(int lines) throws Epos2Exception {
        for (int i = 0; i < lines; i++) buffer.add("\n");
    }

    /**
     * The type, level, width, height and size arguments are ignored here, while the real SDK
     * encodes them into the printed symbol.
     */
    public void addSymbol(String data, int type, int level, int width, int height, int size) throws Epos2Exception {
        if (data == null || data.isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        buffer.add("[QR " + data + "]");
    }

    public void addCut(int type) throws Epos2Exception {
        buffer.add("[CUT]");
    }

    public void clearCommandBuffer() {
        buffer.clear();
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || target.trim().isEmpty()) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        if (this.target != null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        this.target = target;
    }

    /**
     * Unlike the real SDK, which sends the buffer to the device and can report error codes, this
     * stub only copies the buffer into lastJob and always answers code 0.
     */
    public void sendData(int timeout) throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        synchronized (Printer.class) {
            lastJob = new ArrayList<>(buffer);
        }
        String jobId = target + "#" + (++jobs);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPtrReceive(Printer.this, 0, jobId);
            }
        });
    }

    public void disconnect() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        target = null;
    }
}
