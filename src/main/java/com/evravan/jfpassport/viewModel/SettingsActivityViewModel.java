/*
 * Loads the data the settings screen needs: the location and purpose lists from the shared masters
 * repository and the employee list from the employee repository.
 */
package com.evravan.jfpassport.viewModel;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evravan.jfpassport.model.Employee;
import com.evravan.jfpassport.model.Location;
import com.evravan.jfpassport.model.Purpose;
import com.evravan.jfpassport.repo.EmployeeMasterRepository;
import com.evravan.jfpassport.repo.MastersDataRepository;

import java.util.ArrayList;

public class SettingsActivityViewModel extends ViewModel {

    private LiveData<ArrayList<Location>> LiveLocationList;
    private LiveData<ArrayList<Purpose>> LivePurposeList;
    private LiveData<ArrayList<Employee>> LiveEmployeeList;
    private MutableLiveData<Boolean> isEmployeeMastersLoaded;
    private MutableLiveData<Boolean> isMastersLoaded;

    /**
     * Passes false, so when all four master lists are already cached they are reused and
     * isMastersLoaded turns true before this method returns.
     */
    public void fetchMasters(final Activity activity) {

        // Created once, so every later fetch reports through the same object the screen observes.
        if (isMastersLoaded == null)
            isMastersLoaded = new MutableLiveData<>();

        MastersDataRepository repository = MastersDataRepository.getInstance();

        repository.fetchMasters(activity, isMastersLoaded,false);
        LiveLocationList = repository.getLocationList();
        LivePurposeList = repository.getPurposeList();
    }

    /**
     * Passes true for isRefresh, as HomeActivityViewModel does, while CheckoutViewModel passes
     * false.
     */
    public void fetchEmployeeMaster(final Activity activity) {

        if (isEmployeeMastersLoaded == null)
            isEmployeeMastersLoaded = new MutableLiveData<>();

        EmployeeMasterRepository repository = EmployeeMasterRepository.getInstance();

        repository.fetchMasters(activity, isEmployeeMastersLoaded,true);
        LiveEmployeeList = repository.getEmployeeList();
    }

    /**
     * Null until fetchMasters has run.
     */
    public MutableLiveData<Boolean> getIsMastersLoaded() {
        return isMastersLoaded;
    }

    public MutableLiveData<Boolean> getIsEmployeeMastersLoaded() {
        return isEmployeeMastersLoaded;
    }

    public LiveData<ArrayList<Location>> getLiveLocationList() {
        return LiveLocationList;
    }

    public LiveData<ArrayList<Purpose>> getLivePurposeList() {
        return LivePurposeList;
    }

    public LiveData<ArrayList<Employee>> getLiveEmployeeList() {
        return LiveEmployeeList;
    }
}
