/*
 * Loads the visitors currently checked in at the logged-in location and publishes them through a
 * LiveData held by a process-wide singleton. current_visitors either replays the cached list or
 * posts the login's company, user and location to the server. On a network fetch it parses the
 * returned JSON array into CheckOutModule objects with optional Visitor details and reports the
 * outcome on the caller's isLoaded flag. Call current_visitors before getLiveCheckoutList, because
 * the LiveData is created lazily there and is null until then.
 */
package com.evravan.jfpassport.repo;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.evravan.jfpassport.helper.JfServer;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.model.CheckOutModule;
import com.evravan.jfpassport.model.Visitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutListRepository {
    private static CheckOutListRepository instance;
    /**
     * Cache of the last fetch. It is null before the first call and is replaced with a fresh empty
     * list each time a network fetch starts.
     */
    private ArrayList<CheckOutModule> checkOutList;
    private MutableLiveData<ArrayList<CheckOutModule>> LiveCheckoutList;

    /**
     * Lazily creates the one shared instance, so the cached list outlives any single screen that
     * uses it.
     */
    public static CheckOutListRepository getInstance() {
        if (instance == null) {
            instance = new CheckOutListRepository();
        }
        return instance;
    }

    public void current_visitors(Context ctx, boolean refresh, MutableLiveData<Boolean> isLoaded) {

        if (LiveCheckoutList == null) {
            LiveCheckoutList = new MutableLiveData<>();
        }

        // A cached list is replayed without touching isLoaded, so callers waiting on that flag get
        // no signal on this path.
        if (checkOutList != null && refresh == false) {
            LiveCheckoutList.setValue(checkOutList);
        } else {

            // The list is swapped out before the request is sent. Until the reply arrives, the
            // LiveData still holds the previous list object, and a second non-refresh call made in
            // that window replays this empty list.
            checkOutList = new ArrayList<>();

            Map<String, String> input_data = new HashMap<>();
            input_data.put("company_code", new PrefManager().getLoginData(ctx, "company_code"));
            input_data.put("current_user_id", new PrefManager().getLoginData(ctx, "user_id"));
            input_data.put("location_id", new PrefManager().getLoginData(ctx, "location_id"));

            // The request is asynchronous, so this method returns before any callback runs. The
            // reply is expected to be a JSON array of visit rows.
            JfServer.request(ctx, "https://backend.visitorapp.example/passport/Visitor/current_visitors", input_data, "Check out", "current_visitors_list", new JfServer.onJfSResponse() {
                @Override
                public void onSuccess(String ack) {
                    checkOutList.clear();
                    try {
                        JSONArray jsonArray = new JSONArray(ack);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject each_log = jsonArray.getJSONObject(i);
                                CheckOutModule module = new CheckOutModule();
                                // getString throws JSONException for a missing key, which jumps to
                                // the catch. The rows parsed so far stay in checkOutList but are
                                // never published.
                                module.setId(each_log.getString("id"));
                                module.setcDetails_id(each_log.getString("cDetails_id"));
                                module.setVisitors_id(each_log.getString("visitors_id"));
                                module.setPurpose_master_id(each_log.getString("purpose_master_id"));
                                module.setEmployee_master_id(each_log.getString("employee_master_id"));
                                module.setLocation_id(each_log.getString("location_id"));
                                module.setLog_from(each_log.getString("log_from"));
                                // The setter reformats the date, so the stored value is display
                                // text, or empty if it did not parse.
                                module.setCheckin_date(each_log.getString("checkin_date"));
                                module.setPurpose_detail(each_log.getString("purpose_detail"));

                                // visitor_details is optional; without it the module's visitor
                                // stays null.
                                if (each_log.has("visitor_details")) {
                                    JSONObject visitorObj = each_log.getJSONObject("visitor_details");
                                    Visitor visitor = new Visitor();
                                    visitor.setId(visitorObj.getString("id"));
                                    visitor.setcDetails_id(visitorObj.getString("cDetails_id"));
                                    visitor.setName(visitorObj.getString("name"));
                                    visitor.setCompany_name(visitorObj.getString("company_name"));
                                    visitor.setCountry_code(visitorObj.getString("country_code"));
                                    visitor.setMobile_no(visitorObj.getString("mobile_no"));
                                    visitor.setPhoto(visitorObj.getString("photo"));
                                    module.setVisitor(visitor);
                                }

                                checkOutList.add(module);
                            }
                            // The same list object may be posted again; setValue still notifies
                            // active observers even when the reference is unchanged.
                            LiveCheckoutList.setValue(checkOutList);
                            isLoaded.setValue(true);
                        } else {
                            // An empty array leaves the LiveData untouched and reports false, the
                            // same signal as an error. The flag alone cannot tell "no visitors"
                            // from a failure.
                            isLoaded.setValue(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_LONG).show();
                        isLoaded.setValue(false);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_LONG).show();
                    isLoaded.setValue(false);
                }

                @Override
                public void onRequestStart() {

                }
            });
        }
    }

    /**
     * Returns null until current_visitors has run at least once.
     */
    public MutableLiveData<ArrayList<CheckOutModule>> getLiveCheckoutList() {
        return LiveCheckoutList;
    }

}
