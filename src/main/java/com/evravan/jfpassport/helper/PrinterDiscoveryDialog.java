/*
 * Opens a dialog that runs Epson ePOS2 discovery for printers, lists each device found by name and
 * target, and reports the one the user taps to an OnPrinterSelectedListener. Discovery starts as
 * soon as the dialog opens. Results arrive through mDiscoveryListener and are added to
 * mPrinterList on the UI thread. The refresh button stops the search, clears the list and restarts
 * it. Any dismissal, whether by selection or cancel, stops discovery through closePrinter.
 */
package com.evravan.jfpassport.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.interfaces.OnPrinterSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PrinterDiscoveryDialog {

    private Activity act;
    /**
     * Backs the SimpleAdapter; each map holds the keys "PrinterName" and "Target", which the
     * adapter binds to the two row views.
     */
    private ArrayList<HashMap<String, String>> mPrinterList = null;
    private SimpleAdapter mPrinterListAdapter = null;
    /**
     * Kept so restartDiscovery can reuse the same filter; closePrinter sets it to null.
     */
    private FilterOption mFilterOption = null;
    private LinearLayout llLoader;
    private OnPrinterSelectedListener listener;

    public PrinterDiscoveryDialog(Activity act, OnPrinterSelectedListener listener) {
        this.listener = listener;
        this.act = act;
        openDialog(act);
    }

    private void openDialog(Activity act) {
        View view = act.getLayoutInflater().inflate(R.layout.discovery_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setCancelable(true)
                .setView(view);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        llLoader = view.findViewById(R.id.llLoader);

        // Discovery starts before mPrinterList and its adapter exist. Results only touch them
        // inside runOnUiThread, so when this method runs on the UI thread those posts wait until
        // it has returned.
        startDiscovery();
        dialog.show();
        ImageButton refresh_btn = view.findViewById(R.id.refresh_btn);
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartDiscovery();
            }
        });
        mPrinterList = new ArrayList<HashMap<String, String>>();
        mPrinterListAdapter = new SimpleAdapter(
                act,
                mPrinterList,
                R.layout.list_at,
                new String[]{"PrinterName", "Target"},
                new int[]{R.id.PrinterName, R.id.Target}
        );
        ListView ListPrinter = view.findViewById(R.id.lstReceiveData);
        ListPrinter.setAdapter(mPrinterListAdapter);
        ListPrinter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                HashMap<String, String> item = mPrinterList.get(position);
                // The name and target come from the tapped row; the third value is looked up from
                // the printer name through Common.
                listener.onPrinterSelect(item.get("PrinterName"), item.get("Target"), Common.getInstance().getPrinterConstant(act, item.get("PrinterName")));
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for every dismissal, including the one a row tap triggers.
                closePrinter();
            }
        });

    }

    /**
     * Called by the SDK for each device found, possibly off the UI thread, so list and view
     * changes are posted with runOnUiThread.
     */
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            act.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("PrinterName", deviceInfo.getDeviceName());
                    item.put("Target", deviceInfo.getTarget());
                    mPrinterList.add(item);
                    mPrinterListAdapter.notifyDataSetChanged();
                    llLoader.setVisibility(View.GONE);

                }
            });
        }
    };

    /**
     * Any error other than ERR_PROCESSING ends the loop with no message, because the dialog is
     * already closing. The loop retries without a pause for as long as the SDK reports it busy.
     */
    private void closePrinter() {
        // Retry stopping while discovery is still busy
        while (true) {
            try {
                Discovery.stop();
            } catch (Epos2Exception e) {
                if (e.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                    continue;
                }
                break;
            }
            break;
        }
        mFilterOption = null;
    }

    private void startDiscovery() {
        // Only printer-type devices are requested, with the SDK's name filter applied.
        mFilterOption = new FilterOption();
        mFilterOption.setDeviceType(Discovery.TYPE_PRINTER);
        mFilterOption.setEpsonFilter(Discovery.FILTER_NAME);
        try {
            Discovery.start(act, mFilterOption, mDiscoveryListener);
            // The loader is shown only once start succeeds; on failure the error is reported
            // through ShowPrinterMsg and the list stays empty.
            llLoader.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowPrinterMsg.showException(ex, "start", act);
        }
    }

    /**
     * Stops with the same busy-retry as closePrinter, but any other stop error is reported and the
     * restart is abandoned, leaving the old list in place.
     */
    private void restartDiscovery() {
        while (true) {
            try {
                Discovery.stop();
            } catch (Epos2Exception e) {
                if (e.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                    continue;
                }
                ShowPrinterMsg.showException(e, "stop", act);
                e.printStackTrace();
                return;
            }
            break;
        }

        // Clearing happens only after stop succeeds; the same filter object is then reused for the
        // new search.
        mPrinterList.clear();
        mPrinterListAdapter.notifyDataSetChanged();

        try {
            Discovery.start(act, mFilterOption, mDiscoveryListener);
            llLoader.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ShowPrinterMsg.showException(e, "stop", act);
            e.printStackTrace();
        }
    }
}
