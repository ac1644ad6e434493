/*
 * Walks the delivery purpose from home through the detail form, the photo step and the summary,
 * and checks the single record the backend stores. Each step is read through step(home), after
 * waiting until the fragment has the expected type and a view. The first test covers form
 * validation, a typed-in vendor, camera switching, a double tap on OK and the summary closing
 * after 30 seconds. The others cover a retry after a failed add, hosts that arrive while the form
 * is paused, and the vendor purpose.
 */
package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evravan.jfpassport.fragment.DeliveryDetailForm;
import com.evravan.jfpassport.fragment.DeliveryPhotoClick;
import com.evravan.jfpassport.fragment.DeliverySummeryFragment;
import com.evravan.jfpassport.helper.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeliveryTest extends AppTest {

    @Test
    public void deliveryWithATypedInVendorIsRecordedAndItsSummaryClosesAfter30Seconds() throws Exception {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        choosePurpose(home, "Delivery");
        waitFor(() -> step(home) instanceof DeliveryDetailForm && step(home).getView() != null);
        View v = step(home).getView();
        assertEquals("Delivery", text(v, R.id.company_title));

        // With nothing picked, submitting is refused, and the employee check comes first.
        click(v, R.id.submit_btn);
        assertEquals("Please select Employee", ShadowToast.getTextOfLatestToast());
        pick(home, v.findViewById(R.id.sp_employee), "as", "Asha Rao");
        pick(home, v.findViewById(R.id.sp_courier_company), "", "Blue Dart");
        // Opens the vendor picker and types a name that matches no vendor, which brings up the
        // add-other row; tapping it makes the typed name the vendor.
        v.findViewById(R.id.sp_vendor).performClick();
        waitFor(() -> true);
        android.app.Dialog vendors = listDialog(home).getDialog();
        ((TextView) vendors.findViewById(R.id.SearchView)).setText("Print Hub");
        waitFor(() -> vendors.findViewById(R.id.other_input).getVisibility() == View.VISIBLE);
        click(vendors.findViewById(R.id.other_input).getRootView(), R.id.other_input);
        click(v, R.id.submit_btn);

        waitFor(() -> step(home) instanceof DeliveryPhotoClick && step(home).getView() != null);
        View photo = step(home).getView();
        click(photo, R.id.ib_switch_camera);
        // One tap on switch camera saves "Back" as the delivery camera preference.
        assertEquals("Back", new PrefManager().getDeliveryCamera(home));
        retake(photo);
        // a second tap before the file is written records nothing more
        photo.findViewById(R.id.photo_ok_btn).performClick();
        click(photo, R.id.photo_ok_btn);
        waitFor(() -> step(home) instanceof DeliverySummeryFragment && step(home).getView() != null);

        assertEquals(4, depth(home));
        // Despite the double tap on OK, exactly one delivery is recorded.
        assertEquals(1, backend.deliveries().size());
        JSONObject delivery = backend.deliveries().get(0);
        assertEquals("41", delivery.getString("employee_master_id"));
        assertEquals("21", delivery.getString("courier_company_master_id"));
        // A typed-in vendor is sent with vendor_id -1 and its name in vendor_name.
        assertEquals("-1", delivery.getString("vendor_id"));
        assertEquals("Print Hub", delivery.getString("vendor_name"));
        // The photo is stored under delivery_img, with the file name that the record holds.
        assertNotNull(backend.object("acme-visitor-photos/delivery_img/" + delivery.getString("photo")));
        assertEquals("From : Print Hub", text(step(home).getView(), R.id.delivery_from));

        // At 29 s the summary is still showing; one more second and the fragment holder is empty.
        idleFor(29000);
        assertTrue(step(home) instanceof DeliverySummeryFragment);
        idleFor(1000);
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.frag_holder));
    }

    /** Picks the host, a courier and a vendor, and goes on to the photo. */
    private static View toPhoto(HomeActivity home) {
        View v = step(home).getView();
        pick(home, v.findViewById(R.id.sp_employee), "as", "Asha Rao");
        pick(home, v.findViewById(R.id.sp_courier_company), "", "Blue Dart");
        // Picks an existing vendor, unlike the first test, which types a new one.
        pick(home, v.findViewById(R.id.sp_vendor), "", "Canteen Foods");
        click(v, R.id.submit_btn);
        waitFor(() -> step(home) instanceof DeliveryPhotoClick && step(home).getView() != null);
        View photo = step(home).getView();
        retake(photo);
        return photo;
    }

    @Test
    public void aDeliveryWhoseRecordFailedIsRecordedOnceWhenTriedAgain() throws Exception {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        choosePurpose(home, "Delivery");
        waitFor(() -> step(home) instanceof DeliveryDetailForm && step(home).getView() != null);
        View photo = toPhoto(home);
        failTheAddAndTryAgain(home, photo, "delivery_img");
        waitFor(() -> step(home) instanceof DeliverySummeryFragment);
        assertEquals(4, depth(home));
        // After the failed add and the retry, the backend holds one delivery, not two.
        assertEquals(1, backend.deliveries().size());
    }

    @Test
    public void hostsThatArriveWhileTheFormIsPausedAreOfferedOnResume() throws Exception {
        loggedInAtHeadOffice();
        // With the default location cleared, start() opens Login with the location picker instead
        // of going straight to home.
        new PrefManager().setDefaultLocation(RuntimeEnvironment.getApplication(), "", "");
        Login login = (Login) start();
        waitFor(() -> listDialog(login) != null && listDialog(login).getDialog() != null);
        clickRow(listDialog(login).getDialog().findViewById(R.id.rvItemList), "Head Office");
        // the picker has finished, and Android ends it
        shown.pause().stop().destroy();
        HomeActivity home;
        // The backend holds the hosts of the new location until the form has been paused.
        synchronized (backend) {
            home = (HomeActivity) next(login);
            choosePurpose(home, "Delivery");
            shown.pause();
        }
        shown.resume();
        // toPhoto can pick Asha Rao only if the hosts that arrived during the pause were put into
        // the form on resume.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        toPhoto(home);
    }

    @Test
    public void vendorPurposeShowsItsToast() {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        choosePurpose(home, "Vendor Visit");
        // The vendor purpose shows a toast and opens no delivery form.
        assertEquals("open in vendor mode", ShadowToast.getTextOfLatestToast());
    }
}
