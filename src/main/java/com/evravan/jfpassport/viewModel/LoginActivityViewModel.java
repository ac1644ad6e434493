/*
 * Drives the login screen: it requests a one-time password, verifies it and loads the location
 * list through the shared masters repository.
 */
package com.evravan.jfpassport.viewModel;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evravan.jfpassport.model.Location;
import com.evravan.jfpassport.repo.LoginDataRepository;
import com.evravan.jfpassport.repo.MastersDataRepository;

import java.util.ArrayList;

public class LoginActivityViewModel extends ViewModel {

    private MutableLiveData<String> otp;
    private MutableLiveData<Boolean> isMastersLoaded;
    private LiveData<ArrayList<Location>> LiveLocationList;
    private MutableLiveData<Boolean> isLogIn;

    /**
     * otp is created once and reused, so a second request reports into the same LiveData; an empty
     * string there means the request failed.
     */
    public void getOtp(Activity activity, String company_code, String mobileNo) {

        if (otp == null)
            otp = new MutableLiveData<>();

        LoginDataRepository repository = LoginDataRepository.getInstance();

        repository.getOtp(activity, company_code, mobileNo, otp);
    }

    public void login(Activity activity, String company_code, String mobileNo, String loginOtp) {

        // isLogIn is reused in the same way, and a newly attached observer at once receives the
        // last attempt's result.
        if (isLogIn == null)
            isLogIn = new MutableLiveData<>();

        LoginDataRepository repository = LoginDataRepository.getInstance();

        repository.login(activity, company_code, mobileNo, loginOtp, isLogIn);
    }

    /**
     * isRefresh is unboxed to boolean when passed on, so it must not be null; true makes the
     * repository skip its cache.
     */
    public void fetchMasters(final Activity activity, Boolean isRefresh) {

        // a new LiveData each call, so a loader shown for this fetch waits for its own answer
        isMastersLoaded = new MutableLiveData<>();

        MastersDataRepository repository = MastersDataRepository.getInstance();

        repository.fetchMasters(activity, isMastersLoaded,isRefresh);
        // Only locations are exposed here, although the fetch fills all four master lists.
        LiveLocationList = repository.getLocationList();
    }

    public MutableLiveData<Boolean> getIsMastersLoaded() {
        return isMastersLoaded;
    }

    public LiveData<ArrayList<Location>> getLiveLocationList() {
        return LiveLocationList;
    }

    public MutableLiveData<Boolean> getIsLogIn() {
        return isLogIn;
    }

    public MutableLiveData<String> getOtp() {
        return otp;
    }


}
