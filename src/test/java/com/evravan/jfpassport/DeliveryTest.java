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
import com.otaliastudios.cameraview.CameraFeed;

import org.json.JSONObject;
import org.junit.Test;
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

        click(v, R.id.submit_btn);
        assertEquals("Please select Employee", ShadowToast.getTextOfLatestToast());
        pick(home, v.findViewById(R.id.sp_employee), "as", "Asha Rao");
        pick(home, v.findViewById(R.id.sp_courier_company), "", "Blue Dart");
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
        assertEquals("Back", new PrefManager().getDeliveryCamera(home));
        CameraFeed.takePicture(photo.findViewById(R.id.cam_view));
        waitFor(() -> photo.findViewById(R.id.photo_ok_btn).getVisibility() == View.VISIBLE);
        click(photo, R.id.photo_ok_btn);
        waitFor(() -> step(home) instanceof DeliverySummeryFragment && step(home).getView() != null);

        assertEquals(1, backend.deliveries().size());
        JSONObject delivery = backend.deliveries().get(0);
        assertEquals("41", delivery.getString("employee_master_id"));
        assertEquals("21", delivery.getString("courier_company_master_id"));
        assertEquals("-1", delivery.getString("vendor_id"));
        assertEquals("Print Hub", delivery.getString("vendor_name"));
        assertNotNull(backend.object("acme-visitor-photos/delivery_img/" + delivery.getString("photo")));
        assertEquals("From : Print Hub", text(step(home).getView(), R.id.delivery_from));

        idleFor(29000);
        assertTrue(step(home) instanceof DeliverySummeryFragment);
        idleFor(1000);
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.frag_holder));
    }

    @Test
    public void vendorPurposeShowsItsToast() {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        choosePurpose(home, "Vendor Visit");
        assertEquals("open in vendor mode", ShadowToast.getTextOfLatestToast());
    }
}
