/*
 * Opens Settings through the PIN lock on home, changes each setting there, and then checks that
 * the other screens follow: the printer button, the new PIN, the check-out card's target, the
 * scanner's camera and logout. One Settings activity is used throughout, and fresh home and
 * scanner activities are started to see the saved values.
 */
package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.chaos.view.PinView;
import com.epson.epos2.printer.Printer;
import com.evravan.jfpassport.helper.PrefManager;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    /** Types a PIN into the home screen's lock and reports whether Settings opened. */
    private static boolean unlock(HomeActivity home, String pin) {
        click(home.getWindow().getDecorView(), R.id.settings);
        PinView pinView = ShadowDialog.getLatestDialog().findViewById(R.id.inv_view);
        pinView.setText(pin);
        idleFor(1000);
        Intent next = shadowOf(home).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(Settings.class.getName());
    }

    @Test
    public void settingsBehindThePinChangeWhatTheOtherScreensUse() {
        new PrefManager().savePrinter(RuntimeEnvironment.getApplication(), "TM-T82", "TCP:127.0.0.1", Printer.TM_T82);
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        // The default PIN is 0000, and any other code is refused.
        assertFalse(unlock(home, "1234"));
        assertTrue(unlock(home, "0000"));
        Settings settings = (Settings) next(home);
        View v = settings.getWindow().getDecorView();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        type(v, R.id.et_pin, "12");
        click(v, R.id.btn_save_pin);
        // Two digits are refused with an error on the field.
        assertEquals("PIN must be 4 digits", ((EditText) v.findViewById(R.id.et_pin)).getError().toString());
        type(v, R.id.et_pin, "2468");
        click(v, R.id.btn_save_pin);
        // Badge printing off makes the check-out card open the CheckOut list, as checked further
        // down.
        click(v, R.id.rb_print_badge_no);
        click(v, R.id.rb_qr_front);
        click(v, R.id.rb_photo_back);
        // Removing the printer clears the saved model and hides the find-printer button on home.
        click(v, R.id.btn_remove_printer);
        click(v, R.id.btn_change_location);
        clickRow(listDialog(settings).getDialog().findViewById(R.id.rvItemList), "Plant Two");

        PrefManager pref = new PrefManager();
        assertEquals("Front", pref.getQrCodeCamera(settings));
        assertEquals("Back", pref.getPhotoCamera(settings));
        assertEquals("", pref.getPrinterModel(settings));
        assertEquals("2", pref.getLoginData(settings, PrefManager.LOCATION_ID));
        assertEquals("Default location : Plant Two", text(v, R.id.tv_location));

        HomeActivity again = (HomeActivity) start();
        assertEquals(View.GONE, again.findViewById(R.id.btn_find_printer).getVisibility());
        // After saving, the old PIN no longer opens Settings and the new one does.
        assertFalse(unlock(again, "0000"));
        assertTrue(unlock(again, "2468"));
        // Consumes the Settings intent from the unlock, so the next read is the check-out card's.
        shadowOf(again).getNextStartedActivity();
        click(again.getWindow().getDecorView(), R.id.checkout_card);
        assertEquals(CheckOut.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        CheckOutQrcode scanner = Robolectric.buildActivity(CheckOutQrcode.class).setup().get();
        // The front camera choice is requested as camera id 1.
        assertEquals(1, ((DecoratedBarcodeView) scanner.findViewById(R.id.qr_scanner)).getBarcodeView().getCameraSettings().getRequestedCameraId());

        // Logout clears the session and the company code, and then opens Login.
        click(v, R.id.btn_logout);
        assertFalse(pref.isLoggedIn(settings));
        assertEquals("", pref.getLoginData(settings, PrefManager.COMPANY_CODE));
        assertTrue(next(settings) instanceof Login);
    }
}
