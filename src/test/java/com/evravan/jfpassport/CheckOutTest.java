/*
 * Drives the check-out screens against the test backend and asserts both on what the screens show
 * and on the log records the backend keeps. Each test logs in at Head Office and opens the
 * check-out card from home. The list tests set the badge-print preference to "no" first and cast
 * the card's next activity to CheckOut, while the QR test leaves it unset and gets CheckOutQrcode.
 * Rows are read only after the RecyclerView has been measured and laid out at a fixed 1000 by
 * 3000, so getChildAt has bound children. Each check-out also needs its confirm dialog tapped
 * before the backend is called.
 */
package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evravan.jfpassport.helper.PrefManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class CheckOutTest extends AppTest {

    /**
     * Returns the activity that home starts from the check-out card; callers cast it to the screen
     * they expect, so a wrong screen fails the test with a ClassCastException.
     */
    private Activity openCheckOutCard() {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        click(home.getWindow().getDecorView(), R.id.checkout_card);
        return next(home);
    }

    /**
     * The confirm prompt must already be the newest dialog; its confirm button carries the id
     * btn_logout.
     */
    private void confirmCheckOut() {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_logout);
    }

    @Test
    public void listShowsVisitorsStillInAndCheckingOutRemovesTheRow() throws Exception {
        String logId = checkInThroughBackend("Ravi Kumar", "9123456780");
        new PrefManager().setPrintBadge(org.robolectric.RuntimeEnvironment.getApplication(), "no");
        CheckOut list = (CheckOut) openCheckOutCard();
        RecyclerView rows = list.findViewById(R.id.rv_check_out);
        waitFor(() -> rows.getAdapter() != null);
        // A fixed exact size makes the list bind its rows, so child 0 is the first visitor still
        // checked in.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        View row = rows.getChildAt(0);
        assertEquals("Ravi Kumar", text(row, R.id.tv_visitor_name));
        assertEquals("Meeting", text(row, R.id.tv_purpose_name));
        assertEquals("Asha Rao", text(row, R.id.tv_employee_name));

        click(row, R.id.btn_checkOut);
        confirmCheckOut();
        // Waits for the backend's only log to be marked checked out and then for the empty
        // message; the adapter count is read after both so the row has had time to go.
        waitFor(() -> backend.logs().get(0).optBoolean("checked_out"));
        waitFor(() -> list.findViewById(R.id.tv_msg).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(logId, backend.logs().get(0).getString("id"));
    }

    @Test
    public void aFailedCheckOutKeepsItsRowAndTheNextRemovesOnlyItsOwn() throws Exception {
        String first = checkInThroughBackend("Ravi Kumar", "9123456780");
        checkInThroughBackend("Neha Gupta", "9123456789");
        new PrefManager().setPrintBadge(org.robolectric.RuntimeEnvironment.getApplication(), "no");
        CheckOut list = (CheckOut) openCheckOutCard();
        RecyclerView rows = list.findViewById(R.id.rv_check_out);
        waitFor(() -> rows.getAdapter() != null);
        // Checks the first visitor out behind the screen, so its row is now stale and tapping it
        // gets a refusal, while the second row is still live.
        post("Visitor/checkout_visitor", "jfp_visitors_log_id=" + first);

        // Pass 0 taps the stale first row and expects "Visitor is not checked in"; pass 1 taps
        // Neha's row and expects success; layout is redone each pass because the list may have
        // changed.
        for (int i = 0; i < 2; i++) {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1000, 3000);
            click(rows.getChildAt(i), R.id.btn_checkOut);
            confirmCheckOut();
            String answer = i == 0 ? "Visitor is not checked in" : "Visitor checked out";
            waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        // One row left, and it is Ravi's: the failed call kept its row and the successful one
        // removed its own row, not the first one.
        assertEquals(1, rows.getAdapter().getItemCount());
        // Lays out again so that child 0 reflects the adapter's current contents.
        rows.layout(0, 0, 1000, 3000);
        assertEquals("Ravi Kumar", text(rows.getChildAt(0), R.id.tv_visitor_name));
        assertEquals(View.GONE, list.findViewById(R.id.tv_msg).getVisibility());
    }

    /**
     * Waits for the adapter and gives the list a fixed size; returns null if the list has no rows.
     */
    private static View firstRow(CheckOut list) {
        RecyclerView rows = list.findViewById(R.id.rv_check_out);
        waitFor(() -> rows.getAdapter() != null);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        return rows.getChildAt(0);
    }

    @Test
    public void aListThatArrivesWhileTheScreenIsPausedIsShownOnResume() throws Exception {
        checkInThroughBackend("Ravi Kumar", "9123456780");
        new PrefManager().setPrintBadge(org.robolectric.RuntimeEnvironment.getApplication(), "no");
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        click(home.getWindow().getDecorView(), R.id.checkout_card);
        CheckOut list;
        // The backend holds its answer until the screen has been paused.
        synchronized (backend) {
            list = (CheckOut) next(home);
            shown.pause();
        }
        shown.resume();
        // The row is found only if the list received during the pause was applied when the screen
        // resumed.
        assertEquals("Ravi Kumar", text(firstRow(list), R.id.tv_visitor_name));
    }

    @Test
    public void mastersThatFailedAtTheStartAreAskedForAgainByTheList() throws Exception {
        new PrefManager().setPrintBadge(org.robolectric.RuntimeEnvironment.getApplication(), "no");
        loggedInAtHeadOffice();
        backendDown();
        HomeActivity home = (HomeActivity) start();
        // the start's masters and hosts, then home's masters, have all failed
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // The backend comes back only after all three failures, so the row's purpose and host
        // names can only be filled if the list asks for the masters again itself.
        backendBack();
        checkInThroughBackend("Ravi Kumar", "9123456780");
        click(home.getWindow().getDecorView(), R.id.checkout_card);
        View row = firstRow((CheckOut) next(home));
        assertEquals("Meeting", text(row, R.id.tv_purpose_name));
        assertEquals("Asha Rao", text(row, R.id.tv_employee_name));
    }

    @Test
    public void emptyListShowsTheMessage() {
        new PrefManager().setPrintBadge(org.robolectric.RuntimeEnvironment.getApplication(), "no");
        CheckOut list = (CheckOut) openCheckOutCard();
        // With no visitors checked in, the message is shown and the list is hidden.
        waitFor(() -> list.findViewById(R.id.tv_msg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.rv_check_out).getVisibility());
    }

    /**
     * Feeds the text to the scanner's private callback field through reflection, skipping the
     * camera; the result carries no raw bytes or points.
     */
    private static void scan(CheckOutQrcode scanner, String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.qr_scanner)).getBarcodeView();
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        waitFor(() -> true);
    }

    @Test
    public void qrCodeOfTheBadgeChecksTheVisitorOutAndOtherTextIsInvalid() throws Exception {
        String logId = checkInThroughBackend("Ravi Kumar", "9123456780");
        // With the badge preference left unset, the card opens the QR scanner rather than the
        // list.
        CheckOutQrcode scanner = (CheckOutQrcode) openCheckOutCard();

        scan(scanner, "not a badge");
        assertEquals("Invalid Qr code", ShadowToast.getTextOfLatestToast());

        // This JSON has the same shape as the QR code printed on the badge, with the log id that
        // the backend returned.
        scan(scanner, "{\"visitor_log_id\":\"" + logId + "\",\"visitor_name\":\"Ravi Kumar\",\"visitor_company\":\"Globex\",\"purpose\":\"Meeting\"}");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to Check out 'Ravi Kumar' ?", text(confirm.getWindow().getDecorView(), R.id.tv_msg));
        confirmCheckOut();
        waitFor(() -> "Visitor checked out".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.logs().get(0).optBoolean("checked_out"));
        // The scanner view is still there after the check-out.
        assertTrue(scanner.findViewById(R.id.qr_scanner) != null);
    }
}
