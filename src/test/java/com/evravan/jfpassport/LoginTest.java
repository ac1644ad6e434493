/*
 * Covers the OTP login: company code and mobile request an OTP, the code the backend issued is
 * typed back, and the location picked afterwards is saved with the company before home opens.
 * Other tests log in again at a second location to check which hosts are offered, and check the
 * refusals for empty fields, an unknown mobile and a wrong OTP. login.mode is read to tell the
 * login stage from the location stage.
 */
package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evravan.jfpassport.helper.PrefManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    private static final String MOBILE = "9876543210";

    /** Logs in from a fresh start and picks Plant Two. */
    private Login logInAtPlantTwo() {
        Login login = (Login) start();
        View v = login.getWindow().getDecorView();
        type(v, R.id.company_code, "ACME");
        type(v, R.id.mobile_no, MOBILE);
        click(v, R.id.get_otp_btn);
        waitFor(() -> v.findViewById(R.id.login_otp).getVisibility() == View.VISIBLE);
        type(v, R.id.login_otp, backend.loginOtp(MOBILE));
        click(v, R.id.login_btn);
        waitFor(() -> listDialog(login) != null && listDialog(login).getDialog() != null);
        // Once the OTP is accepted, the screen switches to location selection.
        assertEquals("select_location", login.mode);
        clickRow(listDialog(login).getDialog().findViewById(R.id.rvItemList), "Plant Two");
        return login;
    }

    @Test
    public void otpLoginThenThePickedLocationIsSavedAndHomeOpens() {
        Login login = logInAtPlantTwo();

        assertEquals("2", new PrefManager().getLoginData(login, PrefManager.LOCATION_ID));
        assertEquals("Plant Two", new PrefManager().getLoginData(login, PrefManager.LOCATION_NAME));
        // The company name is saved in the case the backend gives it.
        assertEquals("ACME INDUSTRIES ltd", new PrefManager().getLoginData(login, PrefManager.COMPANY_NAME));
        assertTrue(next(login) instanceof HomeActivity);
    }

    @Test
    public void loggingInAgainAtTheOtherLocationOffersItsHosts() {
        loggedInAtHeadOffice();
        HomeActivity first = (HomeActivity) start();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Clearing the session makes the next login start from the login screen again.
        new PrefManager().clearSession(first);

        HomeActivity home = toDetailForm((HomeActivity) next(logInAtPlantTwo()), "9123456789");
        // Plant Two's one host; Head Office's hosts, loaded first, are not offered.
        pick(home, step(home).getView().findViewById(R.id.sp_employee), "Mee", "Meera Nair");
    }

    @Test
    public void emptyFieldsWrongOtpAndUnknownMobileAreRefused() {
        Login login = (Login) start();
        View v = login.getWindow().getDecorView();
        click(v, R.id.get_otp_btn);
        assertEquals("Enter company code", ((EditText) v.findViewById(R.id.company_code)).getError().toString());
        assertEquals("Enter mobile no", ((EditText) v.findViewById(R.id.mobile_no)).getError().toString());
        // No OTP is issued when the fields are empty, so validation stops before the backend is
        // called.
        assertNull(backend.loginOtp(MOBILE));

        type(v, R.id.company_code, "ACME");
        type(v, R.id.mobile_no, "9000000000");
        click(v, R.id.get_otp_btn);
        waitFor(() -> "Mobile no is not registered".equals(ShadowToast.getTextOfLatestToast()));
        // For an unknown mobile the OTP field stays hidden.
        assertEquals(View.GONE, v.findViewById(R.id.login_otp).getVisibility());

        type(v, R.id.mobile_no, MOBILE);
        click(v, R.id.get_otp_btn);
        waitFor(() -> v.findViewById(R.id.login_otp).getVisibility() == View.VISIBLE);
        String otp = backend.loginOtp(MOBILE);
        // Picks a code that surely differs from the issued one: 2222 if the OTP is 1111, otherwise
        // 1111.
        type(v, R.id.login_otp, otp.equals("1111") ? "2222" : "1111");
        click(v, R.id.login_btn);
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!new PrefManager().isLoggedIn(login));
        // A wrong OTP leaves the user logged out and the screen still in login mode.
        assertEquals("login", login.mode);
    }
}
