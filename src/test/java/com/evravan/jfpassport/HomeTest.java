package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeTest extends AppTest {

    @Test
    public void homeWelcomesTheCompanyInItsBrandColourWithTodaysDate() {
        loggedInAtHeadOffice();
        HomeActivity home = (HomeActivity) start();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Welcome to Acme Industries Ltd", text(home.getWindow().getDecorView(), R.id.company_title));
        assertEquals(Color.rgb(21, 101, 192), ((ColorDrawable) home.findViewById(R.id.ll_toolbar).getBackground()).getColor());
        assertEquals(Color.rgb(21, 101, 192), ((ColorDrawable) home.findViewById(R.id.topPanel).getBackground()).getColor());
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy").format(new Date()), text(home.getWindow().getDecorView(), R.id.date));
        waitFor(() -> ((ImageView) home.findViewById(R.id.img_client)).getDrawable() != null);
    }
}
