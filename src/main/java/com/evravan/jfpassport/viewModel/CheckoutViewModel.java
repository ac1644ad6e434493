/*
 * Backs the checkout screen: it loads the list of current visitors, checks a visitor out, marks a
 * badge as printed and loads the location, purpose and employee lists, each through a repository.
 * Every fetch method stores the repository's LiveData in a field after starting the request, so
 * the matching getter returns null until that fetch method has been called once. The loaded flags
 * are created once and reused, while the checkout result is a new LiveData for each call.
 */
package com.evravan.jfpassport.viewModel;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evravan.jfpassport.model.CheckOutModule;
import com.evravan.jfpassport.model.Employee;
import com.evravan.jfpassport.model.Location;
import com.evravan.jfpassport.model.Purpose;
import com.evravan.jfpassport.repo.CheckOutListRepository;
import com.evravan.jfpassport.repo.CommonRepository;
import com.evravan.jfpassport.repo.EmployeeMasterRepository;
import com.evravan.jfpassport.repo.MastersDataRepository;

import java.util.ArrayList;

public class CheckoutViewModel extends ViewModel {

    private MutableLiveData<ArrayList<CheckOutModule>> LiveCheckoutList;
    private LiveData<ArrayList<Location>> LiveLocationList;
    private LiveData<ArrayList<Purpose>> LivePurposeList;
    private LiveData<ArrayList<Employee>> LiveEmployeeList;
    private MutableLiveData<Boolean> isLoaded;
    private MutableLiveData<Boolean> isCheckedOut;
    private MutableLiveData<Boolean> isMastersLoaded;
    private MutableLiveData<Boolean> isEmployeeMastersLoaded;

    //get list
    public void getCheckOutList(Activity activity) {

        if (isLoaded == null)
            isLoaded = new MutableLiveData<>();

        CheckOutListRepository repository = CheckOutListRepository.getInstance();

        // isLoaded is reused across calls, so an observer attached once hears every reload of the
        // list.
        repository.current_visitors(activity, true, isLoaded);
        LiveCheckoutList = repository.getLiveCheckoutList();
    }

    //checkout visitor; each call gets its own LiveData, so an observer sees only its own answer
    public void checkOut(Activity activity, String visitor_log_id) {
        isCheckedOut = new MutableLiveData<>();

        CommonRepository repository = CommonRepository.getInstance();

        repository.checkOut(activity, visitor_log_id, isCheckedOut);

    }

    public void fetchMasters(final Activity activity) {

        if (isMastersLoaded == null)
            isMastersLoaded = new MutableLiveData<>();

        MastersDataRepository repository = MastersDataRepository.getInstance();

        // false lets MastersDataRepository serve its cached lists when all four are already
        // loaded, and then isMastersLoaded is set true before this method returns.
        repository.fetchMasters(activity, isMastersLoaded,false);
        LiveLocationList = repository.getLocationList();
        LivePurposeList = repository.getPurposeList();
    }

    public void updateBadgePrinted(final Activity ctx, String visitor_log_id) {
        // A fresh CommonRepository is made here, not the shared instance that checkOut uses.
        CommonRepository repository = new CommonRepository();

        repository.updateBadgePrinted(ctx, visitor_log_id);
    }

    //get employee list
    public void fetchEmployeeMaster(final Activity activity) {

        if (isEmployeeMastersLoaded == null)
            isEmployeeMastersLoaded = new MutableLiveData<>();

        EmployeeMasterRepository repository = EmployeeMasterRepository.getInstance();

        // HomeActivityViewModel and SettingsActivityViewModel pass true here; this call passes
        // false and so does not ask for a refresh of the employee list.
        repository.fetchMasters(activity, isEmployeeMastersLoaded,false);
        LiveEmployeeList = repository.getEmployeeList();
    }

    public MutableLiveData<Boolean> getIsMastersLoaded() {
        return isMastersLoaded;
    }

    public MutableLiveData<Boolean> getIsLoaded() {
        return isLoaded;
    }

    /**
     * Returns null before the first checkOut and a different object after each one, so observe it
     * only after calling checkOut.
     */
    public MutableLiveData<Boolean> getIsCheckedOut() {
        return isCheckedOut;
    }

    public MutableLiveData<ArrayList<CheckOutModule>> getLiveCheckoutList() {
        return LiveCheckoutList;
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
