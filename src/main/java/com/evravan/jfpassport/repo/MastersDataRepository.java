/*
 * Loads the location, purpose, courier and vendor lists for the logged-in company and keeps them
 * in one shared instance, so the screens that use it see the same data. fetchMasters must be
 * called before the getters, since it creates the four LiveData holders; it then either
 * republishes the cached lists at once or asks the backend and refills them. The same ArrayList
 * objects are cleared and refilled on each answer and pushed into the same LiveData. As a result,
 * every view model holding these LiveData sees a refresh started by any one of them. The caller's
 * isLoaded reports whether this particular load ended well.
 */
package com.evravan.jfpassport.repo;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.evravan.jfpassport.helper.JfServer;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.model.Courier;
import com.evravan.jfpassport.model.Location;
import com.evravan.jfpassport.model.Purpose;
import com.evravan.jfpassport.model.Vendor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MastersDataRepository {
    private static MastersDataRepository instance;
    /**
     * Created on the first fetchMasters call and never replaced, so LiveData handed out earlier
     * keeps receiving later refreshes.
     */
    private MutableLiveData<ArrayList<Location>> LiveLocationList;
    private MutableLiveData<ArrayList<Purpose>> LivePurposeList;
    private MutableLiveData<ArrayList<Courier>> LiveCourierList;
    private MutableLiveData<ArrayList<Vendor>> LiveVendorList;

    /**
     * Stay null until a backend answer has been parsed; all four being non-null is what marks the
     * cache as usable.
     */
    private ArrayList<Location> locationList;
    private ArrayList<Purpose> purposeList;
    private ArrayList<Courier> courierList;
    private ArrayList<Vendor> vendorList;

    public MastersDataRepository() {

    }

    public static MastersDataRepository getInstance() {
        if (instance == null) {
            instance = new MastersDataRepository();
        }
        return instance;
    }

    /**
     * Returns null if fetchMasters has not run yet in this process.
     */
    public LiveData<ArrayList<Location>> getLocationList() {
        return LiveLocationList;
    }

    public LiveData<ArrayList<Purpose>> getPurposeList() {
        return LivePurposeList;
    }

    public LiveData<ArrayList<Courier>> getCourierList() {
        return LiveCourierList;
    }

    public MutableLiveData<ArrayList<Vendor>> getLiveVendorList() {
        return LiveVendorList;
    }

    /**
     * isRefresh true always goes to the backend; false serves the cache only when all four lists
     * exist. Example: a first call with false finds locationList null and fetches; a second call
     * with false after that success sets isLoaded true and all four LiveData synchronously, before
     * fetchMasters returns.
     */
    public void fetchMasters(final Context ctx, final MutableLiveData<Boolean> isLoaded, boolean isRefresh) {

        if (LiveLocationList == null)
            LiveLocationList = new MutableLiveData<>();
        if (LivePurposeList == null)
            LivePurposeList = new MutableLiveData<>();
        if (LiveCourierList == null)
            LiveCourierList = new MutableLiveData<>();
        if (LiveVendorList == null)
            LiveVendorList = new MutableLiveData<>();

        if(locationList != null && purposeList != null && courierList != null && vendorList != null && !isRefresh) {
            isLoaded.setValue(true);
            // Setting the same list again still notifies observers, so a screen that has just
            // started observing handles the cached lists the same way as a fresh load.
            LiveLocationList.setValue(locationList);
            LivePurposeList.setValue(purposeList);
            LiveCourierList.setValue(courierList);
            LiveVendorList.setValue(vendorList);
        }else{

            Map<String, String> map = new HashMap<>();
            // The company code comes from the login data that LoginDataRepository.login stores
            // through PrefManager.
            map.put("company_code", new PrefManager().getLoginData(ctx, "company_code"));
            JfServer.request(ctx, "https://backend.visitorpass.example/passport/FetchMaster", map, "Splash", "FetchMasters", new JfServer.onJfSResponse() {

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObject object = new JSONObject(response);
                        // made only on an answer, so a failed first fetch is not served as cached
                        if (locationList == null)
                            locationList = new ArrayList<>();
                        if (purposeList == null)
                            purposeList = new ArrayList<>();
                        if (courierList == null)
                            courierList = new ArrayList<>();
                        if (vendorList == null)
                            vendorList = new ArrayList<>();

                        // A section missing from the reply leaves that list and its LiveData as
                        // they were; a present but empty array clears the list to zero items and
                        // still publishes it.
                        if (object.has("location_master")) {
                            locationList.clear();

                            for (int i = 0; i < object.getJSONArray("location_master").length(); i++) {

                                JSONObject jsonObject = object.getJSONArray("location_master").getJSONObject(i);

                                Location location = new Location();
                                location.setId(jsonObject.getString("id"));
                                location.setName(jsonObject.getString("name"));
                                // Only the location shortcode is optional; every other field read
                                // with getString is required, and one missing field in any item
                                // sends the whole parse to the catch.
                                if (jsonObject.has("shortcode"))
                                    location.setShortCode(jsonObject.getString("shortcode"));

                                locationList.add(location);
                            }

                            // Published after the loop, so observers are notified once with the
                            // whole list, not item by item.
                            LiveLocationList.setValue(locationList);
                        }

                        if (object.has("purpose_master")) {

                            purposeList.clear();

                            for (int i = 0; i < object.getJSONArray("purpose_master").length(); i++) {
                                JSONObject jsonObject = object.getJSONArray("purpose_master").getJSONObject(i);

                                Purpose purpose = new Purpose();

                                purpose.setId(jsonObject.getString("id"));
                                purpose.setName(jsonObject.getString("name"));
                                purpose.setShort_code(jsonObject.getString("short_code"));

                                purposeList.add(purpose);

                            }

                            LivePurposeList.setValue(purposeList);
                        }

                        if (object.has("courier_master")) {

                            courierList.clear();

                            for (int i = 0; i < object.getJSONArray("courier_master").length(); i++) {
                                JSONObject jsonObject = object.getJSONArray("courier_master").getJSONObject(i);

                                Courier courier = new Courier();
                                courier.setId(jsonObject.getString("id"));
                                courier.setName(jsonObject.getString("name"));

                                courierList.add(courier);
                            }

                            LiveCourierList.setValue(courierList);
                        }

                        if (object.has("vendor_master")) {
                            vendorList.clear();

                            for (int i = 0; i < object.getJSONArray("vendor_master").length(); i++) {
                                JSONObject jsonObject = object.getJSONArray("vendor_master").getJSONObject(i);

                                Vendor vendor = new Vendor();
                                vendor.setId(jsonObject.getString("id"));
                                // The vendor name is read from "vendor_name", while the other
                                // sections use "name".
                                vendor.setName(jsonObject.getString("vendor_name"));

                                vendorList.add(vendor);
                            }

                            LiveVendorList.setValue(vendorList);
                        }

                        // Set even when the reply held none of the four sections, so true means
                        // the answer parsed, not that any list changed.
                        isLoaded.setValue(true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_LONG).show();
                        isLoaded.setValue(false);
                    }
                }

                @Override
                public void onError(VolleyError e) {
                    // A network error leaves the lists and their LiveData untouched; only isLoaded
                    // and the toast report it.
                    e.printStackTrace();
                    Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_LONG).show();
                    isLoaded.setValue(false);
                }
            });
        }

    }
}
