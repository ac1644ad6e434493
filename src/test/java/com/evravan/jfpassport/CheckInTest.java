/*
 * Drives the check-in flow end to end under Robolectric, through the purpose card, mobile number,
 * details form with OTP, photo and summary, and asserts both what the backend logged and what the
 * screens show. Each test logs in at Head Office, starts from the launcher and runs the main
 * looper until the backend's answers arrive. depth counts the base fragment's back stack, which
 * reads 2 at the mobile screen, 3 at the form and 5 at the summary. Other tests cut the connection
 * at set points and check that retries open each screen once and add each visitor once.
 */
package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.epson.epos2.printer.Printer;
import com.evravan.jfpassport.fragment.DetailForm;
import com.evravan.jfpassport.fragment.MobileNoFragment;
import com.evravan.jfpassport.fragment.PhotoClick;
import com.evravan.jfpassport.fragment.SummeryFragment;
import com.evravan.jfpassport.helper.PrefManager;
import com.hbb20.CountryCodePicker;

import org.json.JSONObject;
import org.junit.Test;

import standin.Backend;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CheckInTest extends AppTest {

    /** From the check-in card to the details form of the visitor with this mobile number. */
    private HomeActivity toDetailForm(String mobile) {
        // The session must be stored before start, because the launcher reads it to decide which
        // activity stays open.
        loggedInAtHeadOffice();
        return toDetailForm((HomeActivity) start(), mobile);
    }

    /** Fills the form and takes the photo; returns the photo screen. */
    private View toPhoto(HomeActivity home, String otp, String name) {
        View v = step(home).getView();
        type(v, R.id.et_otp, otp);
        type(v, R.id.et_name, name);
        // The search text narrows the host list before the matching row is clicked, which
        // exercises the dialog's filter as well as the selection.
        pick(home, v.findViewById(R.id.sp_employee), "Vik", "Vikram Shah");
        click(v, R.id.submit_btn);
        waitFor(() -> step(home) instanceof PhotoClick && step(home).getView() != null);
        View photo = step(home).getView();
        // retake waits for the preview, so photo_ok_btn is visible when the caller confirms.
        retake(photo);
        return photo;
    }

    /** Fills the form, takes the photo and confirms it, with a second tap before the file is written. */
    private void takePhoto(HomeActivity home, String otp, String name) {
        View photo = toPhoto(home, otp, name);
        // The first tap runs without idling the looper, so a second tap lands before the file is
        // written; checkIn then proves that only one visitor is added.
        photo.findViewById(R.id.photo_ok_btn).performClick();
        click(photo, R.id.photo_ok_btn);
    }

    private JSONObject checkIn(HomeActivity home, String mobile, String name) throws Exception {
        // The OTP is the one the backend issued for this number, so the form's OTP check passes.
        takePhoto(home, backend.visitorOtp(mobile), name);
        waitFor(() -> step(home) instanceof SummeryFragment && step(home).getView() != null);
        // A count of 5 is purpose, mobile, form, photo and summary, with each pushed exactly once
        // despite the double tap.
        assertEquals(5, depth(home));
        assertEquals(1, backend.logs().size());
        return backend.logs().get(0);
    }

    @Test
    public void newVisitorGoesFromPurposeToSummaryWithTheUploadedPhotoAndABadge() throws Exception {
        // With a printer saved, reaching the summary also prints a badge, which is checked below.
        new PrefManager().savePrinter(RuntimeEnvironment.getApplication(), "TM-T82", "TCP:127.0.0.1", Printer.TM_T82);
        HomeActivity home = toDetailForm("9123456789");
        type(step(home).getView(), R.id.et_company, "Initech");
        JSONObject log = checkIn(home, "9123456789", "Neha Gupta");

        // The purpose id and employee id come from the backend's master data, and location 1 is
        // the default set by loggedInAtHeadOffice.
        assertEquals("11", log.getString("purpose_master_id"));
        assertEquals("42", log.getString("employee_master_id"));
        assertEquals("1", log.getString("location_id"));
        assertTrue(log.getString("photo").startsWith("ACME_VisitorImage_"));
        // The photo is stored under the login's bucket in the visitor_img folder, with the same
        // name that was logged.
        assertNotNull(backend.object("acme-visitor-photos/visitor_img/" + log.getString("photo")));
        View summary = step(home).getView();
        assertEquals("Neha Gupta", text(summary, R.id.visitor_name));
        assertEquals("Initech", text(summary, R.id.visitor_company));
        // The +91 prefix comes from the IN country that toDetailForm sets on the picker.
        assertEquals("+91 9123456789", text(summary, R.id.visitor_mobile));
        assertEquals("To meet : Vikram Shah", text(summary, R.id.visitor_host));
        // The app reports the print back to the backend, so the test waits for that flag before it
        // reads the printer's last job.
        waitFor(() -> backend.logs().get(0).optBoolean("badge_printed"));
        assertTrue(String.join("", Printer.lastJob()).contains("Neha Gupta\nInitech\nPurpose : Meeting\nTo meet : Vikram Shah\nVisitor id : "
                + log.getString("visitors_id") + "\n"));

        // After 30 s of idle time on the summary, the check-in closes and nothing is left in
        // frag_holder.
        idleFor(30000);
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.frag_holder));
    }

    @Test
    public void knownVisitorIsPreFilledAndKeepsTheirId() throws Exception {
        // The backend already knows this number, so the form arrives with the name and company
        // filled in.
        HomeActivity home = toDetailForm("9123456780");
        View v = step(home).getView();
        assertEquals("Ravi Kumar", text(v, R.id.et_name));
        assertEquals("Globex", text(v, R.id.et_company));
        JSONObject log = checkIn(home, "9123456780", "Ravi Kumar");
        // The logged visitors_id is the existing record's id rather than a new one.
        assertEquals("51", log.getString("visitors_id"));
    }

    @Test
    public void failedUploadShowsWhyAndStaysOnThePhoto() throws Exception {
        HomeActivity home = toDetailForm("9123456780");
        String otp = backend.visitorOtp("9123456780");
        backend.stop();
        // A fresh backend on a free port gives stopBackend something to stop and logs that stay
        // empty.
        backend = new Backend(0);
        // The app still points at the stopped backend, so the upload has nowhere to go.
        takePhoto(home, otp, "Ravi Kumar");
        // The failure is reported by a toast and the photo screen stays in place.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Photo upload failed"));
        assertTrue(step(home) instanceof PhotoClick);
        assertTrue(backend.logs().isEmpty());
    }

    /** On the mobile number screen, types the number and asks the backend. */
    private static void askFor(HomeActivity home, String mobile) {
        // The country is set on every call, so the number is always read as Indian.
        View m = step(home).getView();
        ((CountryCodePicker) m.findViewById(R.id.ccp)).setCountryForNameCode("IN");
        type(m, R.id.mobile_number, mobile);
        click(m, R.id.login_btn);
    }

    @Test
    public void checksThatFailedOnALostConnectionOpenTheNextScreenOnceWhenTriedAgain() throws Exception {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        choosePurpose(home, "Meeting");
        waitFor(() -> step(home) instanceof MobileNoFragment && step(home).getView() != null);
        // The backend is off before the first lookup, so the lookup fails on a lost connection.
        backendDown();
        askFor(home, "9123456780");
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // The backend comes back at the same address, so the app's URL works again.
        backendBack();
        askFor(home, "9123456780");
        waitFor(() -> step(home) instanceof DetailForm && step(home).getView() != null);
        // A depth of 3 shows that the failed lookup pushed nothing, and the retry pushed the form
        // once.
        assertEquals(3, depth(home));

        View photo = toPhoto(home, backend.visitorOtp("9123456780"), "Ravi Kumar");
        failTheAddAndTryAgain(home, photo, "visitor_img");
        waitFor(() -> step(home) instanceof SummeryFragment);
        // The failed add and the retried photo still leave one summary and one visitor log.
        assertEquals(5, depth(home));
        assertEquals(1, backend.logs().size());
    }

    @Test
    public void rotatingOrPausingKeepsTheCheckInWhereItWas() throws Exception {
        loggedInAtHeadOffice();
        choosePurpose((HomeActivity) start(), "Meeting");
        // Recreating the activity stands for a rotation, so step(home) must be looked up again on
        // the new instance.
        shown.recreate();
        HomeActivity home = (HomeActivity) shown.get();
        waitFor(() -> step(home) != null && step(home).getView() != null);
        assertTrue(step(home) instanceof MobileNoFragment);
        // After the rebuild, only the purpose and mobile screens are on the stack.
        assertEquals(2, depth(home));

        askFor(home, "9123456780");
        waitFor(() -> step(home) instanceof DetailForm && step(home).getView() != null);
        View photo = toPhoto(home, backend.visitorOtp("9123456780"), "Ravi Kumar");
        confirmAndAwaitUpload(home, photo, "visitor_img");
        // The visitor is added while the screen is paused.
        synchronized (backend) {
            shadowOf(Looper.getMainLooper()).idle();
            shown.pause();
        }
        shown.resume();
        waitFor(() -> step(home) instanceof SummeryFragment);
        assertEquals(1, backend.logs().size());
    }

    @Test
    public void wrongNumberWrongOtpMissingFieldsAndHostStopTheForm() {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        choosePurpose(home, "Meeting");
        waitFor(() -> step(home) instanceof MobileNoFragment && step(home).getView() != null);
        View m = step(home).getView();
        ((CountryCodePicker) m.findViewById(R.id.ccp)).setCountryForNameCode("IN");
        // A five-digit number is not valid for India, so the form shows an error on the field and
        // does not move on.
        type(m, R.id.mobile_number, "12345");
        click(m, R.id.login_btn);
        assertEquals("Invalid mobile no", ((EditText) m.findViewById(R.id.mobile_number)).getError().toString());
        assertTrue(step(home) instanceof MobileNoFragment);

        type(m, R.id.mobile_number, "9123456789");
        click(m, R.id.login_btn);
        waitFor(() -> step(home) instanceof DetailForm && step(home).getView() != null);
        View v = step(home).getView();
        String otp = backend.visitorOtp("9123456789");
        // The test types an OTP that differs from the real one: 2222 when the issued OTP is 1111,
        // otherwise 1111.
        type(v, R.id.et_otp, otp.equals("1111") ? "2222" : "1111");
        click(v, R.id.submit_btn);
        assertEquals("Invalid OTP", ((EditText) v.findViewById(R.id.et_otp)).getError().toString());

        type(v, R.id.et_otp, otp);
        click(v, R.id.submit_btn);
        // With a right OTP the checks continue in order: name, then company, then host.
        assertEquals("Enter name", ((EditText) v.findViewById(R.id.et_name)).getError().toString());
        type(v, R.id.et_name, "Neha Gupta");
        click(v, R.id.submit_btn);
        assertEquals("Enter company name", ((EditText) v.findViewById(R.id.et_company)).getError().toString());
        type(v, R.id.et_company, "Initech");
        click(v, R.id.submit_btn);
        // A missing host is reported by a toast rather than a field error, and no visitor is
        // logged.
        assertEquals("Please select Host", ShadowToast.getTextOfLatestToast());
        assertTrue(step(home) instanceof DetailForm);
        assertTrue(backend.logs().isEmpty());
    }
}
