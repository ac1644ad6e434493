/*
 * Lets an operator change the device preferences held in PrefManager, and reloads the masters and
 * the employee master that the location picker needs. Opening the screen starts both fetches
 * behind one loader. Each of the two observers sets its own flag, so the loader is hidden only
 * after both have answered, in either order. Every control writes its choice to PrefManager as
 * soon as it changes, and changing the default location also fetches the employee master again.
 * Logging out clears the session and restarts the app at Login in a fresh task.
 */
package com.evravan.jfpassport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.viewModel.SettingsActivityViewModel;
import com.evravan.jfpassport.widgets.searchableSpinner.SearchableListDialog;

/**
 * The device settings behind the PIN lock: the PIN, badge printing, the photo and QR cameras, the
 * saved printer, the default location, and log out.
 */
public class Settings extends AppCompatActivity {

    private PrefManager pref;
    private SettingsActivityViewModel settingsActivityViewModel;
    private TextView tv_location;
    /**
     * Both flags stay true once set, so a later emission, such as the employee refetch after a
     * location change, only calls hideLoader again on the same dialog.
     */
    private boolean mastersLoaded = false, employeesLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        pref = new PrefManager();

        AlertDialog dialog = Common.getInstance().showLoader(this, "Fetching masters");
        // Built straight from the factory rather than through a ViewModelProvider store, so each
        // onCreate gets its own instance.
        settingsActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())
                .create(SettingsActivityViewModel.class);
        settingsActivityViewModel.fetchMasters(this);
        settingsActivityViewModel.fetchEmployeeMaster(this);
        // Only the arrival of a value counts; the Boolean itself is not read, so a false answer
        // also hides the loader.
        settingsActivityViewModel.getIsMastersLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                mastersLoaded = true;
                if (employeesLoaded) Common.getInstance().hideLoader(dialog);
            }
        });
        settingsActivityViewModel.getIsEmployeeMastersLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                employeesLoaded = true;
                if (mastersLoaded) Common.getInstance().hideLoader(dialog);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        EditText et_pin = findViewById(R.id.et_pin);
        findViewById(R.id.btn_save_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = et_pin.getText().toString();
                // String.matches must match the whole input, and \d here means ASCII 0-9. So
                // "0427" is saved, while "427", "04271" or "04a7" get the error.
                if (pin.matches("\\d{4}")) {
                    pref.setPin(Settings.this, pin);
                    // Clearing the field keeps the new PIN from staying on screen.
                    et_pin.setText("");
                    Toast.makeText(Settings.this, "PIN changed", Toast.LENGTH_SHORT).show();
                } else {
                    et_pin.setError("PIN must be 4 digits");
                }
            }
        });

        RadioGroup rg_print_badge = findViewById(R.id.rg_print_badge);
        // check() runs before the listener is attached, so showing the stored value does not write
        // it back. Any stored value other than "yes", in any case, shows No.
        rg_print_badge.check(pref.getPrintBadge(this).equalsIgnoreCase("yes") ? R.id.rb_print_badge_yes : R.id.rb_print_badge_no);
        rg_print_badge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Stored as lowercase "yes" or "no", which the equalsIgnoreCase read above and
                // SummeryFragment's print check both accept.
                pref.setPrintBadge(Settings.this, id == R.id.rb_print_badge_yes ? "yes" : "no");
            }
        });

        RadioGroup rg_photo_camera = findViewById(R.id.rg_photo_camera);
        // Front is the fallback: only a stored "Back", in any case, selects the back camera.
        rg_photo_camera.check(pref.getPhotoCamera(this).equalsIgnoreCase("Back") ? R.id.rb_photo_back : R.id.rb_photo_front);
        rg_photo_camera.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                pref.setPhotoCamera(Settings.this, id == R.id.rb_photo_back ? "Back" : "Front");
            }
        });

        RadioGroup rg_qr_camera = findViewById(R.id.rg_qr_camera);
        // Here the fallback is the back camera; only a stored "Front" picks the front one.
        rg_qr_camera.check(pref.getQrCodeCamera(this).equalsIgnoreCase("Front") ? R.id.rb_qr_front : R.id.rb_qr_back);
        rg_qr_camera.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                pref.setQrCodeCamera(Settings.this, id == R.id.rb_qr_front ? "Front" : "Back");
            }
        });

        findViewById(R.id.btn_remove_printer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SummeryFragment prints only while a printer model is stored in PrefManager.
                pref.RemovePrinter(Settings.this);
                Toast.makeText(Settings.this, "Printer removed", Toast.LENGTH_SHORT).show();
            }
        });

        tv_location = findViewById(R.id.tv_location);
        // Shows the location name saved at login or by the picker below.
        tv_location.setText("Default location : " + pref.getLoginData(this, PrefManager.LOCATION_NAME));
        findViewById(R.id.btn_change_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location list comes from fetchMasters; until it has arrived, tapping the
                // button does nothing.
                if (settingsActivityViewModel.getLiveLocationList().getValue() == null) return;
                Common.getInstance().openSearchableListDialog(Settings.this, "Select Location",
                        settingsActivityViewModel.getLiveLocationList().getValue(), true, new SearchableListDialog.SearchableItem() {
                            @Override
                            public void onSearchableItemClicked(String id, String name) {
                                // The picked id and name are saved together, and the label is set
                                // from the same name, so the screen and the preference agree.
                                pref.setDefaultLocation(Settings.this, id, name);
                                tv_location.setText("Default location : " + name);
                                // The hosts belong to the location, so the new location's are fetched.
                                settingsActivityViewModel.fetchEmployeeMaster(Settings.this);
                            }
                        });
            }
        });

        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pref.clearSession(Settings.this);
                Intent intent = new Intent(Settings.this, Login.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from Login
                // cannot return to Settings or HomeActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
