/*
 * Checks the home screen's header: the welcome text, the brand colour on the toolbar and the top
 * panel, the formatted date and the client logo, and that the date follows the clock past
 * midnight.
 */
package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class HomeTest extends AppTest {

    @Test
    public void homeWelcomesTheCompanyInItsBrandColourWithTodaysDate() {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Welcome to Acme Industries Ltd", text(home.getWindow().getDecorView(), R.id.company_title));
        // The toolbar and the top panel must carry the same brand colour.
        assertEquals(Color.rgb(21, 101, 192), ((ColorDrawable) home.findViewById(R.id.ll_toolbar).getBackground()).getColor());
        assertEquals(Color.rgb(21, 101, 192), ((ColorDrawable) home.findViewById(R.id.topPanel).getBackground()).getColor());
        // The date is formatted "EEE, dd MMM yyyy" in the default locale and time zone.
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy").format(new Date()), text(home.getWindow().getDecorView(), R.id.date));
        waitFor(() -> ((ImageView) home.findViewById(R.id.img_client)).getDrawable() != null);
    }

    @Test
    public void theDateTurnsOverAtMidnightWithTheClock() throws Exception {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        // The one-second sleep makes home open well before the fake midnight, which falls only 500
        // ms in the past.
        Thread.sleep(1000);
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone in which midnight passed half a second ago, after home was opened.
            long day = 86400000L;
            // For example, at 30,000,000 ms into the UTC day the offset is 500 - 30,000,000 =
            // -29,999,500, so local time is 500 ms past midnight; offsets below minus half a day
            // get one day added, which keeps the same local time of day while staying near a real
            // zone range.
            long offset = 500 - System.currentTimeMillis() % day;
            TimeZone.setDefault(new SimpleTimeZone((int) (offset < -day / 2 ? offset + day : offset), "AfterMidnight"));
            ((TextView) home.findViewById(R.id.time)).setText("00:00");
            assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy").format(new Date()), text(home.getWindow().getDecorView(), R.id.date));
        } finally {
            // Restores the JVM's default zone so that later tests are not affected.
            TimeZone.setDefault(zone);
        }
    }
}
