/*
 * Holds the state of the visitor and delivery entry flow on the home screen and starts its backend
 * work. That work is checking a visitor's mobile number, adding a visitor or a delivery, marking a
 * badge printed and loading the master and employee lists. Request results come back through
 * LiveData fields; the list getters return null until fetchMasters or fetchEmployeeMaster has run,
 * and the result getters return null until the matching request has been started. The plain fields
 * such as action, otp, visitor and the two ids hold values set by callers and, being in a
 * ViewModel, outlive a configuration change of the activity.
 */
package com.evravan.jfpassport.viewModel;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evravan.jfpassport.model.Courier;
import com.evravan.jfpassport.model.Employee;
import com.evravan.jfpassport.model.Location;
import com.evravan.jfpassport.model.Purpose;
import com.evravan.jfpassport.model.Vendor;
import com.evravan.jfpassport.model.Visitor;
import com.evravan.jfpassport.repo.CommonRepository;
import com.evravan.jfpassport.repo.EmployeeMasterRepository;
import com.evravan.jfpassport.repo.MastersDataRepository;

import java.util.ArrayList;

public class HomeActivityViewModel extends ViewModel {

    private LiveData<ArrayList<Location>> LiveLocationList;
    private LiveData<ArrayList<Purpose>> LivePurposeList;
    private LiveData<ArrayList<Courier>> LiveCourierList;
    private LiveData<ArrayList<Vendor>> LiveVendorList;
    private LiveData<ArrayList<Employee>> LiveEmployeeList;

    private MutableLiveData<Boolean> isCheckVisitorCom;
    private MutableLiveData<Boolean> isVisitorAdded;
    private MutableLiveData<Boolean> isDeliveryAdded;
    private MutableLiveData<Boolean> isEmployeeMastersLoaded;
    private MutableLiveData<Boolean> isMastersLoaded;
    private String action;

    private String otp;
    private Visitor visitor;

    /**
     * Starts as "1" rather than null, so getVisitor_id returns "1" until a caller sets another
     * value.
     */
    private String visitor_id = "1";

    public String getVisitor_log_id() {
        return visitor_log_id;
    }

    public void setVisitor_log_id(String visitor_log_id) {
        this.visitor_log_id = visitor_log_id;
    }

    private String visitor_log_id;

    /**
     * Uses the cached lists when all four are present; the four LiveData are the same objects
     * MastersDataRepository hands the other view models, so a refresh made elsewhere shows up here
     * too.
     */
    public void fetchMasters(final Activity activity) {

        if (isMastersLoaded == null)
            isMastersLoaded = new MutableLiveData<>();

        MastersDataRepository repository = MastersDataRepository.getInstance();

        repository.fetchMasters(activity, isMastersLoaded,false);
        LiveLocationList = repository.getLocationList();
        LivePurposeList = repository.getPurposeList();
        LiveCourierList = repository.getCourierList();
        LiveVendorList = repository.getLiveVendorList();
    }

    public void fetchEmployeeMaster(final Activity activity) {

        if (isEmployeeMastersLoaded == null)
            isEmployeeMastersLoaded = new MutableLiveData<>();

        EmployeeMasterRepository repository = EmployeeMasterRepository.getInstance();

        // refreshed, so a login at another location gets that location's employees
        repository.fetchMasters(activity, isEmployeeMastersLoaded,true);
        LiveEmployeeList = repository.getEmployeeList();
    }

    public void check_visitor_mobile(final Activity ctx, String countryCode, String mobileNo) {

        // a new LiveData each call, so an observer hears only the answer to its own request
        isCheckVisitorCom = new MutableLiveData<>();

        CommonRepository repository = CommonRepository.getInstance();

        repository.check_visitor_mobile(ctx, countryCode, mobileNo, isCheckVisitorCom, this);
    }

    public void updateBadgePrinted(final Activity ctx, String visitor_log_id) {
        // A new CommonRepository is built here instead of the shared instance the other requests
        // use.
        CommonRepository repository = new CommonRepository();

        repository.updateBadgePrinted(ctx, visitor_log_id);
    }

    public void visitor_add(final Activity ctx, String visitorName, String photoName, String countryCode, String mobile, String company, String purposeMasterId, String purposeMasterFullName, String purposeDetail, String employeeMasterId, String employeeFullname) {

        // a new LiveData each call, so an observer hears only the answer to its own request
        isVisitorAdded = new MutableLiveData<>();

        CommonRepository repository = CommonRepository.getInstance();

        // Observe getIsVisitorAdded only after this call, since the getter returns whichever
        // object the latest call created.
        repository.visitor_add(ctx, visitorName, photoName, countryCode, mobile, company, purposeMasterId, purposeMasterFullName, purposeDetail, employeeMasterId, employeeFullname, isVisitorAdded, this);
    }

    public void add_delivery(final Activity ctx, String photoName, String employeeMasterId, String employeeFullname, String courierMasterId, String courierMasterFullName, String vendorId, String vendorFullname) {

        // a new LiveData each call, so an observer hears only the answer to its own request
        isDeliveryAdded = new MutableLiveData<>();

        CommonRepository repository = CommonRepository.getInstance();

        // Unlike the two visitor requests, the delivery request does not pass this view model to
        // the repository.
        repository.delivery_add(ctx, photoName, employeeMasterId, employeeFullname, courierMasterId, courierMasterFullName, vendorId, vendorFullname, isDeliveryAdded);
    }

    /**
     * isMastersLoaded and isEmployeeMastersLoaded are created once and reused, so one observer
     * hears every later fetch.
     */
    public MutableLiveData<Boolean> getIsMastersLoaded() {
        return isMastersLoaded;
    }

    public MutableLiveData<Boolean> getIsEmployeeMastersLoaded() {
        return isEmployeeMastersLoaded;
    }

    /**
     * Returns null before the first check_visitor_mobile call.
     */
    public MutableLiveData<Boolean> getIsCheckVisitorCom() {
        return isCheckVisitorCom;
    }

    public MutableLiveData<Boolean> getIsVisitorAdded() {
        return isVisitorAdded;
    }

    public MutableLiveData<Boolean> getIsDeliveryAdded() {
        return isDeliveryAdded;
    }

    public LiveData<ArrayList<Location>> getLiveLocationList() {
        return LiveLocationList;
    }

    public LiveData<ArrayList<Purpose>> getLivePurposeList() {
        return LivePurposeList;
    }

    public LiveData<ArrayList<Courier>> getLiveCourierList() {
        return LiveCourierList;
    }

    public LiveData<ArrayList<Vendor>> getLiveVendorList() {
        return LiveVendorList;
    }

    public LiveData<ArrayList<Employee>> getLiveEmployeeList() {
        return LiveEmployeeList;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public Visitor getVisitor() {
        return visitor;
    }

    public void setVisitor(Visitor visitor) {
        this.visitor = visitor;
    }

    public String getVisitor_id() {
        return visitor_id;
    }

    public void setVisitor_id(String visitor_id) {
        this.visitor_id = visitor_id;
    }
}
