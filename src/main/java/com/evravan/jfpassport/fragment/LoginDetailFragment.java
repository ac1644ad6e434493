/*
 * Drives the two-step OTP login. A first tap requests an OTP for the company code and mobile
 * number, and a second tap, with the OTP, logs in. Each tap shows a loader stored in the shared
 * dialog field and then observes the view model's result; the matching observer hides that loader.
 * A delivered OTP reveals the OTP field and the login button, and a successful login puts the host
 * Login activity into location selection.
 */
package com.evravan.jfpassport.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evravan.jfpassport.Login;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.viewModel.LoginActivityViewModel;

/**
 * Company code and mobile number get an OTP from the backend; the OTP typed in logs in, after
 * which Login switches to picking the location.
 */
public class LoginDetailFragment extends Fragment {

    private EditText company_code, mobile_no, login_otp;
    private AppCompatButton login_btn;
    private LoginActivityViewModel loginActivityViewModel;
    /**
     * Holds the loader from the most recent tap; each observer hides whichever loader is current.
     */
    private AlertDialog dialog;

    public static LoginDetailFragment newInstance() {
        return new LoginDetailFragment();
    }

    // An OTP shows the OTP field and the login button; an empty value means the request was
    // refused, and the repository has already shown why.
    private final Observer<String> otpObserver = new Observer<String>() {
        @Override
        public void onChanged(String otp) {
            Common.getInstance().hideLoader(dialog);
            if (otp != null && !otp.isEmpty()) {
                login_otp.setVisibility(View.VISIBLE);
                login_btn.setVisibility(View.VISIBLE);
                login_otp.requestFocus();
            }
        }
    };

    /**
     * A false result only hides the loader, leaving the form as it is for another try. The Boolean
     * is unboxed, so it must not be null.
     */
    private final Observer<Boolean> loginObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isLoggedIn) {
            Common.getInstance().hideLoader(dialog);
            if (isLoggedIn) {
                Login login = (Login) getActivity();
                // Sets the same "select_location" mode that SplashActivity passes as an extra,
                // before asking Login to switch to the location step.
                login.mode = "select_location";
                login.openLocationSelection();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_detail, container, false);

        // Built straight from the factory, so each view creation gets a fresh view model rather
        // than one kept for the activity.
        loginActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(LoginActivityViewModel.class);

        company_code = view.findViewById(R.id.company_code);
        mobile_no = view.findViewById(R.id.mobile_no);
        login_otp = view.findViewById(R.id.login_otp);
        login_btn = view.findViewById(R.id.login_btn);

        AppCompatButton get_otp_btn = view.findViewById(R.id.get_otp_btn);
        get_otp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked, so each empty one shows its error; nothing is sent then.
                if (isEmpty(company_code, "Enter company code") | isEmpty(mobile_no, "Enter mobile no")) return;
                dialog = Common.getInstance().showLoader(getActivity(), "Sending OTP");
                loginActivityViewModel.getOtp(getActivity(), company_code.getText().toString().trim(), mobile_no.getText().toString().trim());
                // Observing after every tap does not stack observers: LiveData ignores a second
                // observe of the same observer with the same owner.
                loginActivityViewModel.getOtp().observe(getViewLifecycleOwner(), otpObserver);
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmpty(login_otp, "Enter OTP")) return;
                dialog = Common.getInstance().showLoader(getActivity(), "Logging In");
                // The company code and mobile number are read again here, so edits made after the
                // OTP was sent go into the login request.
                loginActivityViewModel.login(getActivity(), company_code.getText().toString().trim(),
                        mobile_no.getText().toString().trim(), login_otp.getText().toString().trim());
                loginActivityViewModel.getIsLogIn().observe(getViewLifecycleOwner(), loginObserver);
            }
        });

        return view;
    }

    /**
     * Whitespace-only input counts as empty: "  " trims to "" and gets the error. A filled field
     * has its earlier error cleared.
     */
    private boolean isEmpty(EditText field, String error) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(error);
            return true;
        }
        field.setError(null);
        return false;
    }
}
