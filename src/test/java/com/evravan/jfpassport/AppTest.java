package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.evravan.jfpassport.fragment.DetailForm;
import com.evravan.jfpassport.fragment.MobileNoFragment;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.repo.CheckOutListRepository;
import com.evravan.jfpassport.repo.EmployeeMasterRepository;
import com.evravan.jfpassport.repo.MastersDataRepository;
import com.hbb20.CountryCodePicker;
import com.otaliastudios.cameraview.CameraFeed;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Backend;

/** Runs the app under Robolectric against the backend stand-in, as the person at the desk would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    /** The controller of the activity that next() opened last, to pause, resume or recreate it. */
    protected static ActivityController<? extends Activity> shown;

    @Before
    public void startBackend() throws Exception {
        // Each test is a fresh start of the app: no repository keeps what an earlier test loaded.
        for (Class<?> repository : new Class<?>[]{MastersDataRepository.class, EmployeeMasterRepository.class, CheckOutListRepository.class}) {
            Field instance = repository.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        backend = new Backend(0);
        System.setProperty("backend.url", backend.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("backend.url");
        System.clearProperty("epos2.printers");
    }

    /** Takes the backend off the network; backendBack() starts a fresh one at the same address. */
    protected void backendDown() {
        backend.stop();
    }

    protected void backendBack() throws Exception {
        backend = new Backend(java.net.URI.create(backend.url()).getPort());
    }

    /**
     * Confirms the photo on screen, then waits, without running the main looper, until the backend
     * has stored it, so the app has not yet heard that the upload is done.
     */
    protected void confirmAndAwaitUpload(Activity activity, View photo, String folder) throws Exception {
        synchronized (backend) {
            click(photo, R.id.photo_ok_btn);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
        java.io.File[] photos = activity.getExternalFilesDir(null).listFiles();
        java.util.Arrays.sort(photos, java.util.Comparator.comparing(java.io.File::getName));
        String key = "acme-visitor-photos/" + folder + "/" + photos[photos.length - 1].getName();
        long end = System.currentTimeMillis() + 20000;
        while (backend.object(key) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
        Thread.sleep(300);
    }

    /** Takes a picture and waits for its preview. */
    protected static void retake(View photo) {
        CameraFeed.takePicture(photo.findViewById(R.id.cam_view));
        waitFor(() -> photo.findViewById(R.id.photo_ok_btn).getVisibility() == View.VISIBLE);
    }

    /** The photo is stored, the backend drops before the check-in or delivery is added; back up, a new shot is confirmed. */
    protected void failTheAddAndTryAgain(Activity activity, View photo, String folder) throws Exception {
        confirmAndAwaitUpload(activity, photo, folder);
        backendDown();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        backendBack();
        click(photo, R.id.photo_cancel_btn);
        retake(photo);
        click(photo, R.id.photo_ok_btn);
    }

    /** Runs the main looper until the condition holds, giving background answers time to arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The session a login at Head Office leaves behind. */
    protected static void loggedInAtHeadOffice() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        new PrefManager().setLoginData(ctx, "7", "9876543210", "desk@acme.example", "Front Desk", "ACME",
                "ACME INDUSTRIES ltd", "acme-visitor-photos", "us-east-1:0f1e2d3c-4b5a-6978-8695-a4b3c2d1e0f9",
                "https://files.example/logo/acme.png", "rgb(21,101,192)");
        new PrefManager().setDefaultLocation(ctx, "1", "Head Office");
    }

    /** Starts the launcher and follows the activities it opens to the one that stays. */
    protected static Activity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        return next(splash);
    }

    /** Opens the activity that the given one started last. */
    protected static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started");
        shown = Robolectric.buildActivity(classOf(next), next).setup();
        return shown.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static DialogFragment listDialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void assertShown(View root, int id) {
        assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
    }

    /** Lays a list out and clicks the row (or the view inside it) that shows the given text. */
    protected static void clickRow(RecyclerView list, String rowText) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(rowText)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + rowText);
    }

    /** Picks an item in a searchable spinner's dialog, typing the search text first. */
    protected static void pick(FragmentActivity activity, View spinner, String search, String item) {
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = listDialog(activity).getDialog();
        ((TextView) dialog.findViewById(R.id.SearchView)).setText(search);
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(dialog.findViewById(R.id.rvItemList), item);
    }

    /** The screen the check-in card currently shows inside its base fragment. */
    protected static Fragment step(HomeActivity home) {
        Fragment base = home.getSupportFragmentManager().findFragmentById(R.id.frag_holder);
        return base == null ? null : base.getChildFragmentManager().findFragmentById(R.id.frag_frag_holder);
    }

    /** Screens on the check-in's stack, after the answers still on their way have come. */
    protected static int depth(HomeActivity home) {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        return home.getSupportFragmentManager().findFragmentById(R.id.frag_holder).getChildFragmentManager().getBackStackEntryCount();
    }

    /** Opens the check-in card and picks a purpose. */
    protected static void choosePurpose(HomeActivity home, String purpose) {
        click(home.getWindow().getDecorView(), R.id.checkin_card);
        waitFor(() -> step(home) != null && step(home).getView() != null);
        RecyclerView purposes = step(home).getView().findViewById(R.id.rv_purpose);
        waitFor(() -> purposes.getAdapter() != null);
        clickRow(purposes, purpose);
    }

    /** From the home screen's check-in card to the details form of the visitor with this mobile number. */
    protected static HomeActivity toDetailForm(HomeActivity home, String mobile) {
        choosePurpose(home, "Meeting");
        waitFor(() -> step(home) instanceof MobileNoFragment && step(home).getView() != null);
        View v = step(home).getView();
        ((CountryCodePicker) v.findViewById(R.id.ccp)).setCountryForNameCode("IN");
        type(v, R.id.mobile_number, mobile);
        click(v, R.id.login_btn);
        waitFor(() -> step(home) instanceof DetailForm && step(home).getView() != null);
        return home;
    }

    /** Checks a visitor in at Head Office through the backend, as another desk would. */
    protected String checkInThroughBackend(String name, String mobile) throws Exception {
        return post("Visitor/visitor_add", "name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&photo=p.jpeg&country_code=91&mobile_no=" + mobile
                + "&company_name=Globex&purpose_master_id=11&purpose_detail=&employee_master_id=41&location_id=1").getString("visitors_log_id");
    }

    /** Posts a form of the company ACME to a backend call, as another desk would. */
    protected org.json.JSONObject post(String call, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.url() + "/passport/" + call).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("company_code=ACME&" + form).getBytes("UTF-8"));
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }
}
