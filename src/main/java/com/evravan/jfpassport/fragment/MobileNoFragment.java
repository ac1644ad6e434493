/*
 * Collects a visitor's mobile number for a chosen purpose, checks it through the view model and
 * moves on to DetailForm. The purpose values come in as arguments from newInstance and are read in
 * onCreate. onCreateView starts a master fetch behind a loader and seeds the country picker from
 * the network's country. It also keeps the dialing and name codes in step with the picker. The
 * login tap validates the number, asks the view model to check it and watches for the answer. The
 * back and close buttons leave one screen or the whole flow.
 */
package com.evravan.jfpassport.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.hbb20.CountryCodePicker;
import com.evravan.jfpassport.HomeActivity;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.model.Visitor;
import com.evravan.jfpassport.viewModel.HomeActivityViewModel;

import eightbitlab.com.blurview.BlurView;

public class MobileNoFragment extends Fragment {

    private View view;
    private HomeActivityViewModel homeActivityViewModel;
    /**
     * Read from the arguments in onCreate and handed unchanged to DetailForm; they stay null when
     * the fragment was built without arguments.
     */
    private String purpose_id, purpose_name,short_code;
    private TextView company_title;
    private EditText mobile_number;

    private BlurView blurView;
    private AppCompatButton login_btn;

    private CountryCodePicker ccp;
    /**
     * countryCode is the dialing code sent with the check, countryNameCode the picker's name code
     * used for validation; both are first seeded in onCreateView, then rewritten by the change
     * listener.
     */
    private String countryCode, countryNameCode;


    public MobileNoFragment() {

    }


    /**
     * Keys written here must match the ones read back in onCreate.
     */
    public static MobileNoFragment newInstance(String purpose_id,String purpose_name,String short_code) {
        MobileNoFragment fragment = new MobileNoFragment();
        Bundle args = new Bundle();
        args.putString("purpose_id", purpose_id);
        args.putString("purpose_name", purpose_name);
        args.putString("short_code", short_code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            purpose_id = getArguments().getString("purpose_id");
            purpose_name = getArguments().getString("purpose_name");
            short_code = getArguments().getString("short_code");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_mobile_no, container, false);


        blurView = view.findViewById(R.id.blurView);
        Common.getInstance().blurBg(getActivity(),blurView);

        company_title = view.findViewById(R.id.company_title);
        company_title.setText(purpose_name);

        // The loader goes up before the fetch starts and is hidden on the first value of
        // getIsMastersLoaded, whether it is true or false.
        AlertDialog dialog= Common.getInstance().showLoader(getActivity(),"Fetching masters");
        // Calling the factory's create directly builds a new view model on every onCreateView, not
        // one kept by a ViewModelStore.
        homeActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(HomeActivityViewModel.class);
        homeActivityViewModel.fetchMasters(getActivity());

        homeActivityViewModel.getIsMastersLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Common.getInstance().hideLoader(dialog);
            }
        });

        ccp=view.findViewById(R.id.ccp);

        // The network's ISO country code is upper-cased to match the picker's name codes, so for
        // example "in" becomes "IN".
        String detectedCountry=((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();

        ccp.setDefaultCountryUsingNameCode(detectedCountry);
        countryNameCode=detectedCountry;
        ccp.setCountryForNameCode(countryNameCode);
        // Both codes are read back from the picker's default rather than copied from
        // detectedCountry, so the fields hold what the picker actually took.
        countryCode=ccp.getDefaultCountryCode();
        countryNameCode=ccp.getDefaultCountryNameCode();

        // Keeps the two code fields in line with a country the user picks by hand.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCode=ccp.getSelectedCountryCode();
                countryNameCode=ccp.getSelectedCountryNameCode();
            }
        });

        login_btn=view.findViewById(R.id.login_btn);

        mobile_number=view.findViewById(R.id.mobile_number);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation pairs the name code with the typed text; the text is read again when
                // the answer arrives, so edits made meanwhile are what DetailForm receives.
                if(Common.getInstance().isValidTelephoneNumber(countryNameCode,mobile_number.getText().toString())){
                    mobile_number.setError(null);
                    // This loader is separate from the masters loader above and is hidden by the
                    // observer below.
                    AlertDialog dialog=Common.getInstance().showLoader(getActivity(),"Checking Mobile No");
                    homeActivityViewModel.check_visitor_mobile(getActivity(),countryCode,mobile_number.getText().toString());

                    // Each valid tap asks anew and gets its own LiveData, so this observer reacts
                    // only to this tap's result.
                    homeActivityViewModel.getIsCheckVisitorCom().observe(getActivity(), new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean aBoolean) {
                            Common.getInstance().hideLoader(dialog);

                            // A false answer only hides the loader and leaves the user on this
                            // screen.
                            if(aBoolean) {
                                String action = homeActivityViewModel.getAction();
                                // The action is matched without regard to case; any value other
                                // than "new" or "revisit" opens nothing.
                                if (homeActivityViewModel.getAction().equalsIgnoreCase("new")) {
                                    String otp = homeActivityViewModel.getOtp();

                                    // A new visitor goes on with no Visitor object; the OTP and
                                    // action come from the view model's last check.
                                    BaseFragment.openFragment(DetailForm.newInstance(purpose_id,purpose_name,short_code, countryCode, countryNameCode, mobile_number.getText().toString(), otp, action, null), "left_to_right");

                                } else if (homeActivityViewModel.getAction().equalsIgnoreCase("revisit")) {
                                    String otp = homeActivityViewModel.getOtp();

                                    // A returning visitor's stored record is passed so DetailForm
                                    // can show it.
                                    Visitor visitor=homeActivityViewModel.getVisitor();

                                    BaseFragment.openFragment(DetailForm.newInstance(purpose_id,purpose_name,short_code, countryCode, countryNameCode, mobile_number.getText().toString(), otp, action, visitor), "left_to_right");

                                }
                            }

                        }
                    });
                }else {
                    mobile_number.setError("Invalid mobile no");
                    mobile_number.requestFocus();
                }

            }
        });

        // Back leaves only this screen; close further down asks the host activity to end every
        // open fragment.
        ImageButton back_btn=view.findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back
                BaseFragment.closeFragment();
            }
        });

        ImageButton close_btn=view.findViewById(R.id.close_btn);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close
                ((HomeActivity)getActivity()).closeAllFragments();
            }
        });

        return view;
    }

    /**
     * When the screen pauses, drops observers owned by the host activity on the purpose and
     * location lists; the null check covers a pause before onCreateView has set the view model.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(homeActivityViewModel != null) {
            homeActivityViewModel.getLivePurposeList().removeObservers(getActivity());
            homeActivityViewModel.getLiveLocationList().removeObservers(getActivity());

        }

    }


}
