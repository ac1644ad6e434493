package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void freshInstallLandsOnLogin() {
        Activity first = start();
        assertTrue(first instanceof Login);
        assertEquals("login", ((Login) first).mode);
    }

    @Test
    public void loggedInWithLocationLandsOnHomeAfterTheMasters() {
        loggedInAtHeadOffice();
        Activity first = start();
        assertTrue(first instanceof HomeActivity);
        assertEquals("Welcome to Acme Industries Ltd", text(first.getWindow().getDecorView(), R.id.company_title));
    }
}
