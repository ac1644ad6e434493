/*
 * Prints a visitor badge on the saved Epson printer: company and location, the visitor's name and
 * company, purpose, whom they meet, visitor id and a QR code holding the JSON that CheckOutQrcode
 * reads. When the printer answers it disconnects and reports on the main thread.
 */
package com.evravan.jfpassport.helper;

import android.app.Activity;

import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.evravan.jfpassport.interfaces.OnPrintReceivedListener;
import com.evravan.jfpassport.model.PrintData;

import org.json.JSONObject;

public class BadgePrinting {
    private final Activity act;
    private final String printerTarget;

    /**
     * printerTarget is the address given to connect() when the job is sent.
     */
    public BadgePrinting(Activity act, String printerTarget) {
        this.act = act;
        this.printerTarget = printerTarget;
    }

    public void printBadge(PrintData data, OnPrintReceivedListener listener) {
        try {
            // The printer series comes from PrefManager's printer constant; MODEL_ANK is the
            // language model passed to the SDK.
            Printer printer = new Printer(new PrefManager().getPrinterConstant(act), Printer.MODEL_ANK, act);
            printer.setReceiveEventListener(new ReceiveListener() {
                @Override
                public void onPtrReceive(Printer p, int code, String printJobId) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A disconnect error is shown but does not stop the buffer clear and
                            // the report.
                            try {
                                p.disconnect();
                            } catch (Exception e) {
                                ShowPrinterMsg.showException(e, "disconnect", act);
                            }
                            p.clearCommandBuffer();
                            // The numeric result code is passed on unchanged as a string; callers
                            // decide what it means.
                            listener.onPrintReceived(String.valueOf(code));
                        }
                    });
                }
            });
            // The QR code carries only these four fields; the host and visitor id appear only as
            // printed text.
            JSONObject qr = new JSONObject();
            qr.put("visitor_log_id", data.getVisitor_log_id());
            qr.put("visitor_name", data.getVisitor_name());
            qr.put("visitor_company", data.getVisitor_company());
            qr.put("purpose", data.getPurpose());

            // Each add call only buffers a command. Nothing reaches the printer until connect and
            // sendData below, so all content must be added first.
            printer.addText(data.getCompany_name() + "\n");
            printer.addText(data.getLocation() + "\n");
            printer.addFeedLine(1);
            printer.addText(data.getVisitor_name() + "\n");
            printer.addText(data.getVisitor_company() + "\n");
            printer.addText("Purpose : " + data.getPurpose() + "\n");
            printer.addText("To meet : " + data.getMeeting_whom() + "\n");
            printer.addText("Visitor id : " + data.getVisitor_id() + "\n");
            printer.addSymbol(qr.toString(), Printer.SYMBOL_QRCODE_MODEL_2, Printer.LEVEL_M, 5, 5, 0);
            printer.addCut(Printer.CUT_FEED);
            // Any exception, whether from building the JSON, connect or sendData, lands in the
            // catch, and the listener is then never called.
            printer.connect(printerTarget, Printer.PARAM_DEFAULT);
            printer.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowPrinterMsg.showException(e, "printBadge", act);
        }
    }
}
