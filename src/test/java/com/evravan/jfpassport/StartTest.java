/*
 * Launches the app from three starting states (fresh install, signed in with a blank default
 * location, signed in with one) and checks the activity that opens, its Login mode and the texts
 * it shows.
 */
package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evravan.jfpassport.helper.PrefManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void freshInstallLandsOnLogin() {
        Activity first = start();
        assertTrue(first instanceof Login);
        assertEquals("login", ((Login) first).mode);
    }

    @Test
    public void loggedInWithoutLocationLandsOnTheLocationPicker() {
        loggedInAtHeadOffice();
        // Runs after the sign-in setup and overwrites the default location with two empty strings,
        // so the launch finds none.
        new PrefManager().setDefaultLocation(RuntimeEnvironment.getApplication(), "", "");
        Login login = (Login) start();
        assertEquals("select_location", login.mode);
        // Polls until listDialog returns an object whose getDialog is non-null, because the title
        // is read from that dialog's window.
        waitFor(() -> listDialog(login) != null && listDialog(login).getDialog() != null);
        assertEquals("Select Location", text(listDialog(login).getDialog().getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void loggedInWithLocationLandsOnHomeAfterTheMasters() {
        loggedInAtHeadOffice();
        Activity first = start();
        assertTrue(first instanceof HomeActivity);
        assertEquals("Welcome to Acme Industries Ltd", text(first.getWindow().getDecorView(), R.id.company_title));
    }
}
