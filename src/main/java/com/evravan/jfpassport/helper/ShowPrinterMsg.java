/*
 * Tells the person at the desk which printer call failed and why.
 */
package com.evravan.jfpassport.helper;

import android.app.Activity;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;

public class ShowPrinterMsg {

    /**
     * Known printer error statuses get a short reason, and any other status shows its number. Any
     * other exception shows its message, which reads "null" when the exception has none.
     */
    public static void showException(Exception e, String method, Activity act) {
        String reason;
        if (e instanceof Epos2Exception) {
            switch (((Epos2Exception) e).getErrorStatus()) {
                case Epos2Exception.ERR_PARAM:
                    reason = "invalid parameter";
                    break;
                case Epos2Exception.ERR_CONNECT:
                    reason = "printer not reachable";
                    break;
                case Epos2Exception.ERR_ILLEGAL:
                    reason = "printer busy or not connected";
                    break;
                case Epos2Exception.ERR_PROCESSING:
                    reason = "still processing";
                    break;
                default:
                    reason = "error " + ((Epos2Exception) e).getErrorStatus();
            }
        } else {
            reason = e.getMessage();
        }
        // For ERR_CONNECT from "connect", the long toast reads "connect failed : printer not
        // reachable".
        Toast.makeText(act, method + " failed : " + reason, Toast.LENGTH_LONG).show();
    }
}
