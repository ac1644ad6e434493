/*
 * Runs the kiosk home screen. On creation it shows a loader and asks the view model for the
 * masters; when that reports loaded it fetches the employee master, and it hides the loader once
 * that also reports loaded. It brands the screen with the logo, company name and color stored at
 * login. Check-in opens a fragment over the screen, and check-out starts one of two activities
 * chosen by the print badge setting. Settings sits behind a lock, and the printer button saves a
 * discovered printer and is tinted red or accent depending on whether a model is stored.
 */
package com.evravan.jfpassport;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.evravan.jfpassport.fragment.BaseFragment;
import com.evravan.jfpassport.fragment.DeliverySummeryFragment;
import com.evravan.jfpassport.fragment.SummeryFragment;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.helper.JfServer;
import com.evravan.jfpassport.helper.Lock;
import com.evravan.jfpassport.helper.Logger;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.helper.PrinterDiscoveryDialog;
import com.evravan.jfpassport.interfaces.OnLockOpenListener;
import com.evravan.jfpassport.interfaces.OnPrinterSelectedListener;
import com.evravan.jfpassport.viewModel.HomeActivityViewModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HomeActivity extends AppCompatActivity {

    FragmentManager fragManager;
    PrefManager pref;
    public RelativeLayout home_activity_root;
    CardView checkin_card, checkout_card;
    ImageButton settings, btn_find_printer;

    Calendar cal;
    TextView time, date, company_title;
    ImageView img_client;

    /**
     * Holds the check-in fragment while it is shown; onBackPressed reads null as no check-in flow
     * open, and closeAllFragments resets it to null.
     */
    private BaseFragment baseFragment;

    private HomeActivityViewModel homeActivityViewModel;
    // Guards against loading the employee master more than once per masters load
     int call_count =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Common.getInstance().fa_app_open(this);

        pref = new PrefManager();

        // The same dialog is handed to loadEmployee, so the loader stays up until the employee
        // master finishes, not just the first fetch.
        final AlertDialog dialog = Common.getInstance().showLoader(HomeActivity.this,
                "Fetching masters");
        homeActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(
                getApplication()).create(HomeActivityViewModel.class);

        homeActivityViewModel.fetchMasters(this);


        // LiveData redelivers its latest value to an observer that becomes active again, so the
        // same true can arrive more than once. call_count is set to 1 here and only reset after
        // the employee master loads, which keeps a second fetch from starting in between.
        homeActivityViewModel.getIsMastersLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    if(call_count ==0){
                        loadEmployee(dialog);
                        call_count =1;
                    }
                }
            }
        });
        fragManager = getSupportFragmentManager();
        home_activity_root = findViewById(R.id.home_activity_root);
        img_client = findViewById(R.id.img_client);
        Logger.d("Client_logo",pref.getLoginData(this,"logo_url"));
        // The logo path saved at login goes through JfServer.backendUrl before Glide loads it into
        // the header image.
        Glide.with(this).load(JfServer.backendUrl(pref.getLoginData(this,"logo_url"))).into(img_client);
        company_title = findViewById(R.id.company_title);

        String companyName=pref.getLoginData(this,"company_name");
        companyName=  Common.getInstance().toCamelCase(companyName);

        company_title.setText("Welcome to "+companyName);




        final LinearLayout toolbarLayout = findViewById(R.id.ll_toolbar);
        final RelativeLayout topPanelLayout = findViewById(R.id.topPanel);

        // Window.setStatusBarColor exists only from Lollipop, so older devices keep the default
        // status bar while the toolbar and top panel still get the brand color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Common.getInstance().getRgbColor(this));
        }
        toolbarLayout.setBackgroundColor(Common.getInstance().getRgbColor(this));
        topPanelLayout.setBackgroundColor(Common.getInstance().getRgbColor(this));


        cal = Calendar.getInstance();
        time = findViewById(R.id.time);
        date = findViewById(R.id.date);
        // The date label is refreshed whenever the time text changes, from the current time, so it
        // turns over at midnight.
        time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setTodayDate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Initial fill, since the watcher above only fires when the time text changes.
        setTodayDate();

        checkin_card = findViewById(R.id.checkin_card);
        checkin_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                baseFragment = BaseFragment.newInstance();
                openMainFragment(baseFragment);

            }
        });
        checkout_card = findViewById(R.id.checkout_card);
        checkout_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PrefManager prefManager = new PrefManager();
                // When badges are printed, check-out goes to the QR code screen; otherwise it goes
                // to CheckOut with from set to home.
                if (prefManager.getPrintBadge(HomeActivity.this).equalsIgnoreCase("yes")) {
                    Intent intent = new Intent(HomeActivity.this, CheckOutQrcode.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, CheckOut.class);
                    intent.putExtra("from", "home");
                    startActivity(intent);
                }

            }
        });

        settings = findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Settings is started only from the lock's onLockOpen callback, so nothing opens
                // unless the lock reports open.
                Lock.setLock(HomeActivity.this, new OnLockOpenListener() {
                    @Override
                    public void onLockOpen() {
                        Intent intent = new Intent(HomeActivity.this, Settings.class);
                        startActivity(intent);
                    }
                });
            }
        });
        btn_find_printer = findViewById(R.id.btn_find_printer);
        btn_find_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new PrinterDiscoveryDialog(HomeActivity.this, new OnPrinterSelectedListener() {
                    @Override
                    public void onPrinterSelect(String model, String ip, int modelConstant) {

                        // Saving here is what makes getPrinterModel non-empty, and the accent tint
                        // matches what onResume and closeAllFragments show for a stored printer.
                        pref.savePrinter(HomeActivity.this, model, ip, modelConstant);
                        btn_find_printer.setColorFilter(getResources().getColor(R.color.colorAccent));
                    }
                });
            }
        });

        btn_find_printer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // An empty stored model means no printer is saved, so no toast is shown; returning
                // true still consumes the long press so it is not also handled as a click.
                if (!pref.getPrinterModel(HomeActivity.this).equalsIgnoreCase(""))
                    Toast.makeText(HomeActivity.this, "Model : " + pref.getPrinterModel(HomeActivity.this) + "\n Ip : " + pref.getPrinterIp(HomeActivity.this), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * Starts the employee fetch and waits on its flag; on true it hides the shared loader and sets
     * call_count back to 0, so a later true from the masters flag can start another employee
     * fetch. Each call registers a new observer on the employee flag.
     */
    private void loadEmployee(AlertDialog dialog) {
        homeActivityViewModel.fetchEmployeeMaster(this);
        homeActivityViewModel.getIsEmployeeMastersLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    Common.getInstance().hideLoader(dialog);
                    call_count =0;
                }
            }
        });


    }

    /**
     * Replaces whatever is in frag_holder, using the bottom slide animation for enter, exit and
     * their back-stack reverses. The transaction is added to the back stack so closeAllFragments
     * can undo it with a single pop.
     */
    public void openMainFragment(Fragment fragment) {

        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_frag_in_bottom,
                R.anim.slide_frag_out_bottom,
                R.anim.slide_frag_in_bottom,
                R.anim.slide_frag_out_bottom);
        fragmentTransaction.replace(R.id.frag_holder, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Pops only the top entry, which is the one openMainFragment pushed, and clears baseFragment.
     * It then re-tints the printer button from the stored model with the same rule onResume uses.
     */
    public void closeAllFragments() {
        if (fragManager != null && fragManager.getBackStackEntryCount() > 0) {
            fragManager.popBackStack();
            baseFragment = null;
        }
        if (pref.getPrinterModel(HomeActivity.this).equalsIgnoreCase(""))
            btn_find_printer.setColorFilter(getResources().getColor(R.color.red_A700));
        else
            btn_find_printer.setColorFilter(getResources().getColor(R.color.colorAccent));
    }

    private void setTodayDate() {

        // The pattern gives an abbreviated weekday, a two-digit day, a short month name and a
        // four-digit year, using the device's default locale.
        SimpleDateFormat mdformat = new SimpleDateFormat("EEE, dd MMM yyyy");
        cal = Calendar.getInstance();
        String strDate = mdformat.format(cal.getTime());
        date.setText(strDate);
    }

    @Override
    public void onBackPressed() {
        // With the flow open, if the child stack has 2 or more entries and its first fragment is
        // neither summary, one child step is popped. With 1 entry, or a summary first, the whole
        // flow closes. With no flow open, the default back applies and leaves the activity.
        if (fragManager != null && baseFragment != null) {
            if (baseFragment.getChildFragmentManager().getBackStackEntryCount() > 1 &&
                    !(baseFragment.getChildFragmentManager().getFragments().get(0) instanceof SummeryFragment) &&
                    !(baseFragment.getChildFragmentManager().getFragments().get(0) instanceof DeliverySummeryFragment)) {
                baseFragment.getChildFragmentManager().popBackStack();
            } else
                closeAllFragments();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefManager prefManager = new PrefManager();
        // Runs on every resume, so coming back from another screen shows or hides the printer
        // button by the current print badge value and tints it by whether a model is stored.
        if (prefManager.getPrintBadge(HomeActivity.this).equalsIgnoreCase("yes")) {
            btn_find_printer.setVisibility(View.VISIBLE);
            if (pref.getPrinterModel(HomeActivity.this).equalsIgnoreCase(""))
                btn_find_printer.setColorFilter(getResources().getColor(R.color.red_A700));
            else
                btn_find_printer.setColorFilter(getResources().getColor(R.color.colorAccent));
        } else {
            btn_find_printer.setVisibility(View.GONE);
        }

    }
}
