/*
 * Routes each launch to the right first screen and finishes itself, so Back never returns to it. A
 * device with no login goes to Login. A login without a saved location id goes to Login in
 * location-selection mode. Otherwise both master fetches start at once. Each observer marks its
 * fetch as answered and calls openHome, which starts HomeActivity only on the second answer,
 * whichever comes first.
 */
package com.evravan.jfpassport;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.viewModel.SplashActivityViewModel;

/**
 * The launcher: Login when nobody is logged in, Login picking a location when none is saved, else
 * the masters and employees are fetched and HomeActivity opens once both have answered.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Set by the two observers and read only by openHome; they only ever go from false to true.
     */
    private boolean mastersAnswered = false, employeesAnswered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        PrefManager pref = new PrefManager();
        if (!pref.isLoggedIn(this)) {
            open(new Intent(this, Login.class));
        } else if (pref.getLoginData(this, PrefManager.LOCATION_ID).isEmpty()) {
            open(new Intent(this, Login.class).putExtra("mode", "select_location"));
        } else {
            // Obtained from this activity's ViewModelProvider, so the instance is kept in the
            // activity's ViewModelStore.
            SplashActivityViewModel splashActivityViewModel = new ViewModelProvider(this).get(SplashActivityViewModel.class);
            splashActivityViewModel.fetchMasters(this);
            splashActivityViewModel.fetchEmployee(this);
            splashActivityViewModel.getIsMastersLoaded().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    mastersAnswered = true;
                    openHome();
                }
            });
            splashActivityViewModel.getIsEmployeeMastersLoaded().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    employeesAnswered = true;
                    openHome();
                }
            });
        }
    }

    private void openHome() {
        // isFinishing() is true once open() has run finish(), so a repeat emission cannot start
        // HomeActivity a second time.
        if (mastersAnswered && employeesAnswered && !isFinishing()) open(new Intent(this, HomeActivity.class));
    }

    private void open(Intent intent) {
        startActivity(intent);
        finish();
    }
}
