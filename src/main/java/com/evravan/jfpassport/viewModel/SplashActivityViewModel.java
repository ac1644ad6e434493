/*
 * Holds two LiveData flags for the splash screen and starts loading master data and employee
 * master data through their repository singletons, which receive the flag to update. Each getter
 * returns null until its matching fetch method has run.
 */
package com.evravan.jfpassport.viewModel;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evravan.jfpassport.repo.EmployeeMasterRepository;
import com.evravan.jfpassport.repo.MastersDataRepository;

public class SplashActivityViewModel extends ViewModel {

    private MutableLiveData<Boolean> isMastersLoaded;
    private MutableLiveData<Boolean> isEmployeeMastersLoaded;

    /**
     * The LiveData is created on first call and reused afterwards, so repeated fetches keep the
     * same object that observers already hold.
     */
    public void fetchMasters(Activity activity) {
        if (null == isMastersLoaded)
            isMastersLoaded = new MutableLiveData<>();
        MastersDataRepository.getInstance().fetchMasters(activity, isMastersLoaded, false);
    }

    public void fetchEmployee(Activity activity) {
        if (null == isEmployeeMastersLoaded)
            isEmployeeMastersLoaded = new MutableLiveData<>();
        EmployeeMasterRepository.getInstance().fetchMasters(activity, isEmployeeMastersLoaded, true);
    }

    public MutableLiveData<Boolean> getIsMastersLoaded() {
        return isMastersLoaded;
    }

    public MutableLiveData<Boolean> getIsEmployeeMastersLoaded() {
        return isEmployeeMastersLoaded;
    }

}
