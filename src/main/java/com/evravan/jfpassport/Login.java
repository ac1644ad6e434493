/*
 * Hosts the login screen: LoginDetailFragment goes into login_frag_holder under a collapsing
 * toolbar whose message fades and whose title appears as it collapses. The optional mode extra
 * changes behavior. In select_location mode, every resume fetches the masters behind a loader and
 * shows a searchable location dialog once the list arrives. Picking a location stores it as the
 * default and replaces this screen with HomeActivity.
 */
package com.evravan.jfpassport;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.evravan.jfpassport.fragment.LoginDetailFragment;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.helper.Logger;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.model.Location;
import com.evravan.jfpassport.viewModel.LoginActivityViewModel;
import com.evravan.jfpassport.widgets.searchableSpinner.SearchableListDialog;

import java.util.ArrayList;

public class Login extends AppCompatActivity  {

    private FragmentManager fragManager;

    private LoginActivityViewModel mLoginActivityViewModel;
    private Observer<ArrayList<Location>> locationObserver;
    private PrefManager pref;

    /**
     * Defaults to login when the intent carries no mode extra; only a value equal to
     * select_location, ignoring case, triggers location picking.
     */
    public String mode="login";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolBar();
        if(getIntent()!=null && getIntent().hasExtra("mode")){
            mode=getIntent().getStringExtra("mode");
        }

        pref= new PrefManager();
        mLoginActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(
                getApplication()).create(LoginActivityViewModel.class);

        fragManager = getSupportFragmentManager();
        // The first fragment is not put on the back stack, so back from it leaves the activity
        // instead of showing an empty holder.
        openFragment(LoginDetailFragment.newInstance(),false);
    }

    /**
     * With addToStack true, the replace gets horizontal slide animations and a back-stack entry
     * that back can reverse. With false, the fragment is swapped with no animation and no way
     * back.
     */
    public void openFragment(Fragment fragment,boolean addToStack){
        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
        if(addToStack) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.replace(R.id.login_frag_holder, fragment);
        fragmentTransaction.commit();
    }


    public void initToolBar(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView toolbar_massage = findViewById(R.id.toolbar_massage);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/avenir_next_medium.ttf");

        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTypeface(face);
        collapsingToolbar.setExpandedTitleTypeface(face);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow records whether the app name is currently the title, so the blank title is
            // set once per transition. A scrollRange of -1 means the range is not measured yet.
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Computed before scrollRange is measured, so the first call divides by -1. After
                // that, with a range of 300 and an offset of -150 the ratio is 0.5 and the alpha
                // 0.2, while fully expanded (offset 0) gives 1.0 and an alpha of 0.7.
                double ratio = (scrollRange + verticalOffset) / (double) scrollRange;
                Logger.d("data", "" + ratio);
                toolbar_massage.setAlpha((float) ratio - 0.30f);


                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // With a range of 300, any offset of -270 or lower leaves 30 pixels or less of
                // toolbar, so the app name is shown as the title.
                if (scrollRange + verticalOffset <= 30) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });

    }

    public void openLocationSelection(){
        if(mode.equalsIgnoreCase("select_location")) {

            final AlertDialog dialog = Common.getInstance().showLoader(Login.this,
                    "Logging In");
            mLoginActivityViewModel.fetchMasters(this,true);
            // The loader is hidden on any change of the masters flag, whether it is true or false.
            mLoginActivityViewModel.getIsMastersLoaded().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    Common.getInstance().hideLoader(dialog);
                }
            });

            // The location observer is built and registered only once per activity, so repeated
            // resumes do not stack more location dialogs on one list update.
            if(locationObserver==null) {
                locationObserver = new Observer<ArrayList<Location>>() {
                    @Override
                    public void onChanged(final ArrayList<Location> locations) {



                        Common.getInstance().openSearchableListDialog(Login.this,
                                "Select Location",
                                locations,
                                false,
                                new SearchableListDialog.SearchableItem() {
                                    @Override
                                    public void onSearchableItemClicked(String id, String name) {

                                        pref.setDefaultLocation(Login.this,id,name);
                                        Toast.makeText(Login.this, name +
                                                " saved as default location", Toast.LENGTH_SHORT).show();
                                        // finish removes this screen, so back from HomeActivity
                                        // does not return to the location picker.
                                        Intent intent = new Intent(Login.this, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                    }
                };
                mLoginActivityViewModel.getLiveLocationList().observe(this, locationObserver);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Running the check on every resume means the location flow restarts whenever the activity
        // returns to the foreground in select_location mode.
        openLocationSelection();
    }




}
