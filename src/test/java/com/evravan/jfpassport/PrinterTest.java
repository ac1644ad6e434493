/*
 * Covers finding a printer from home and printing a visitor badge from the check-out list. The
 * epos2.printers property lists what discovery reports, as comma-separated model=target pairs, and
 * Printer.lastJob is read back to see what was printed. The two badge tests share checkOutList,
 * which checks a visitor in, goes from the scanner to the list and taps print on the first row;
 * they differ only in whether a printer was saved first.
 */
package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.printer.Printer;
import com.evravan.jfpassport.helper.PrefManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PrinterTest extends AppTest {

    @Test
    public void discoveredPrinterPickedIsSavedWithItsModelAndShownOnLongPress() {
        System.setProperty("epos2.printers", "TM-T82III=TCP:127.0.0.1,TM-M30=BT:00:01:90:00:00:01");
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        View printerButton = home.findViewById(R.id.btn_find_printer);
        assertEquals(View.VISIBLE, printerButton.getVisibility());
        click(home.getWindow().getDecorView(), R.id.btn_find_printer);
        Dialog discovery = ShadowDialog.getLatestDialog();
        ListView printers = discovery.findViewById(R.id.lstReceiveData);
        // Waits for both configured printers; by then the loader is hidden.
        waitFor(() -> printers.getAdapter().getCount() == 2);
        assertEquals(View.GONE, discovery.findViewById(R.id.llLoader).getVisibility());
        printers.performItemClick(printers.getAdapter().getView(0, null, printers), 0, 0);
        waitFor(() -> true);

        PrefManager pref = new PrefManager();
        assertEquals("TM-T82III", pref.getPrinterModel(home));
        assertEquals("TCP:127.0.0.1", pref.getPrinterIp(home));
        // The model name TM-T82III is saved with the TM_T82 constant.
        assertEquals(Printer.TM_T82, pref.getPrinterConstant(home));
        assertTrue(!discovery.isShowing());
        printerButton.performLongClick();
        // A long press on the printer button reports the saved model and target in a toast.
        assertEquals("Model : TM-T82III\n Ip : TCP:127.0.0.1", ShadowToast.getTextOfLatestToast());
    }

    /**
     * No badge-print preference is set here, so the card opens the scanner, and the list is
     * reached through its list button.
     */
    private CheckOut checkOutList() throws Exception {
        checkInThroughBackend("Ravi Kumar", "9123456780");
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        click(home.getWindow().getDecorView(), R.id.checkout_card);
        CheckOutQrcode scanner = (CheckOutQrcode) next(home);
        click(scanner.getWindow().getDecorView(), R.id.list_btn);
        CheckOut list = (CheckOut) next(scanner);
        RecyclerView rows = list.findViewById(R.id.rv_check_out);
        waitFor(() -> rows.getAdapter() != null);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        click(rows.getChildAt(0), R.id.btn_Print_Badge);
        return list;
    }

    @Test
    public void badgePrintedFromTheListCarriesTheVisitorAndAQrCodeAndIsMarkedPrinted() throws Exception {
        new PrefManager().savePrinter(RuntimeEnvironment.getApplication(), "TM-T82", "TCP:127.0.0.1", Printer.TM_T82);
        checkOutList();
        // A successful print marks the visitor's log as badge_printed.
        waitFor(() -> backend.logs().get(0).optBoolean("badge_printed"));
        assertEquals("Badge printed successfully", ShadowToast.getTextOfLatestToast());
        String badge = String.join("", Printer.lastJob());
        String logId = backend.logs().get(0).getString("id");
        assertTrue(badge.contains("ACME INDUSTRIES ltd\nHead Office\n"));
        assertTrue(badge.contains("Ravi Kumar\nGlobex\nPurpose : Meeting\nTo meet : Asha Rao\nVisitor id : 51\n"));
        // The QR payload is the same JSON that the scanner accepts in CheckOutTest.
        assertTrue(badge.contains("[QR {\"visitor_log_id\":\"" + logId + "\",\"visitor_name\":\"Ravi Kumar\",\"visitor_company\":\"Globex\",\"purpose\":\"Meeting\"}]"));
    }

    @Test
    public void withoutASavedPrinterTheListSaysSo() throws Exception {
        // With no printer saved, nothing is printed and the log stays unmarked.
        checkOutList();
        assertEquals("Printer is not connected", ShadowToast.getTextOfLatestToast());
        assertTrue(!backend.logs().get(0).optBoolean("badge_printed"));
    }
}
