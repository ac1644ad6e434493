/*
 * Singleton that wraps five one-shot server calls: checking a mobile number, registering a visit,
 * checking a visitor out, marking a badge printed and adding a delivery. Each call builds a form
 * map that starts with the login's company_code from PrefManager, sends it through JfServer and
 * parses the JSON reply. Results go back through the caller's MutableLiveData<Boolean> isLoaded.
 * For the two visitor calls they also go into HomeActivityViewModel setters, which run before
 * isLoaded turns true. Failures show a toast and set isLoaded to false; updateBadgePrinted reports
 * nothing to its caller.
 */
package com.evravan.jfpassport.repo;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.evravan.jfpassport.helper.JfServer;
import com.evravan.jfpassport.helper.Logger;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.model.Visitor;
import com.evravan.jfpassport.viewModel.HomeActivityViewModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRepository {
    private static CommonRepository instance;

    public static CommonRepository getInstance() {
        if (instance == null) {
            instance = new CommonRepository();
        }
        return instance;
    }

    /**
     * Asks the server whether this country code and mobile number are known. ack "2" marks a
     * returning visitor: the reply's fields are copied into a Visitor, and the view model gets
     * action "revisit", the otp and that Visitor. ack "1" marks a new visitor: the view model gets
     * action "new" and the otp, and the server's msg is toasted. Any other ack toasts an error and
     * reports false.
     */
    public void check_visitor_mobile(Context ctx, String countryCode, String mobile, MutableLiveData<Boolean> isLoaded, HomeActivityViewModel havm) {

        Map<String, String> input_data = new HashMap<>();
        input_data.put("company_code", new PrefManager().getLoginData(ctx, "company_code"));
        input_data.put("current_user_id", new PrefManager().getLoginData(ctx, "user_id"));
        input_data.put("country_code", countryCode);
        input_data.put("mobile_no", mobile);

        // The call returns at once; results arrive only later, through isLoaded and havm.
        JfServer.request(ctx, "https://backend.visitorapp.example/passport/Visitor/check_visitor_mobile", input_data, "HOME SCREEN", "check_visitor_mobile", new JfServer.onJfSResponse() {
            @Override
            public void onSuccess(String ack) {
                try {
                    // obj keeps the otp for the view model below. A second parse gives the log its
                    // own copy, so removing otp from that copy leaves obj intact.
                    JSONObject obj = new JSONObject(ack);
                    // log the response without the one-time password
                    JSONObject logged = new JSONObject(ack);
                    logged.remove("otp");
                    Logger.d("check_visitor_mobile", logged.toString());

                    // A reply without ack throws here and lands in the catch, where it is reported
                    // the same way as a network failure.
                    if (obj.getString("ack").equals("2")) {

                        Visitor visitor = new Visitor();

                        visitor.setId(obj.getString("id"));
                        visitor.setcDetails_id(obj.getString("cDetails_id"));
                        visitor.setName(obj.getString("name"));
                        visitor.setPhoto(obj.getString("photo"));
                        visitor.setMobile_no(obj.getString("mobile_no"));
                        visitor.setCompany_name(obj.getString("company_name"));
                        visitor.setCountry_code(obj.getString("country_code"));

                        // setAction runs before setOtp, so a reply missing otp leaves the action
                        // already changed while isLoaded reports false.
                        havm.setAction("revisit");
                        havm.setOtp(obj.getString("otp"));
                        havm.setVisitor(visitor);
                        // The view model is fully set before this flag changes, so an observer
                        // reacting to true can read action, otp and visitor.
                        isLoaded.setValue(true);
                    } else if (obj.getString("ack").equals("1")) {
                        // This branch sets no Visitor on the view model.
                        havm.setAction("new");
                        havm.setOtp(obj.getString("otp"));
                        Toast.makeText(ctx, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        isLoaded.setValue(true);
                    } else {
                        Toast.makeText(ctx, "Wrong ack action", Toast.LENGTH_LONG).show();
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

    /**
     * Registers a visit with the visitor's details, purpose and host employee, each purpose and
     * employee sent as id plus name. The login's company, user, location id and location name go
     * with it. ack "0" toasts the server's error and reports false. Any other ack toasts msg,
     * stores the returned log id and visitor id on the view model, then reports true.
     */
    public void visitor_add(Context ctx, String visitorName, String photoName, String countryCode, String mobile, String company
            , String purposeMasterId, String purposeMasterFullName, String purposeDetail, String employeeMasterId, String employeeFullname
            , MutableLiveData<Boolean> isLoaded, HomeActivityViewModel havm) {

        Map<String, String> input_data = new HashMap<>();
        input_data.put("company_code", new PrefManager().getLoginData(ctx, "company_code"));
        input_data.put("current_user_id", new PrefManager().getLoginData(ctx, "user_id"));
        input_data.put("name", visitorName);
        input_data.put("photo", photoName);
        input_data.put("country_code", countryCode);
        input_data.put("mobile_no", mobile);
        input_data.put("company_name", company);
        input_data.put("purpose_master_id", purposeMasterId);
        input_data.put("purpose_master_name", purposeMasterFullName);
        input_data.put("purpose_detail", purposeDetail);
        input_data.put("employee_master_id", employeeMasterId);
        input_data.put("employee_master_fullname", employeeFullname);
        input_data.put("location_id", new PrefManager().getLoginData(ctx, "location_id"));
        input_data.put("location_name", new PrefManager().getLoginData(ctx, "location_name"));

        JfServer.request(ctx, "https://backend.visitorapp.example/passport/Visitor/visitor_add", input_data, "HOME SCREEN", "visitor_add", new JfServer.onJfSResponse() {
            @Override
            public void onSuccess(String ack) {
                try {
                    JSONObject jsonObject = new JSONObject(ack);
                    // Only "0" counts as failure, so any other ack value takes the success path.
                    if (jsonObject.getString("ack").equalsIgnoreCase("0")) {
                        Toast.makeText(ctx, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        isLoaded.setValue(false);
                    } else {
                        Toast.makeText(ctx, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        // The log id is stored before the visitor id. If visitors_id is missing,
                        // the log id is already set when the catch reports false.
                        havm.setVisitor_log_id(jsonObject.getString("visitors_log_id"));
                        havm.setVisitor_id(jsonObject.getString("visitors_id"));
                        isLoaded.setValue(true);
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

    /**
     * Checks out one visit by its log id, sent as jfp_visitors_log_id together with only the
     * company code. ack "0" toasts the server's error and reports false; anything else toasts msg
     * and reports true.
     */
    public void checkOut(Context ctx, String local_visitors_log_id, MutableLiveData<Boolean> isLoaded) {
        Map<String, String> input_data = new HashMap<>();
        input_data.put("company_code", new PrefManager().getLoginData(ctx, "company_code"));
        input_data.put("jfp_visitors_log_id", local_visitors_log_id);

        JfServer.request(ctx, "https://backend.visitorapp.example/passport/Visitor/checkout_visitor", input_data, "CHECKOUT", "checkout_visitor", new JfServer.onJfSResponse() {
            @Override
            public void onSuccess(String ack) {
                try {
                    JSONObject jsonObject = new JSONObject(ack);
                    if (jsonObject.getString("ack").equalsIgnoreCase("0")) {
                        Toast.makeText(ctx, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        isLoaded.setValue(false);
                    } else {
                        Toast.makeText(ctx, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        isLoaded.setValue(true);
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

    /**
     * Tells the server a badge was printed for the given log id. The reply is ignored and errors
     * are only printed to the log, so neither the caller nor the user learns of a failure.
     */
    public void updateBadgePrinted(Context context, String visitorsLogId) {
        Map<String, String> input_data = new HashMap<>();
        input_data.put("company_code", new PrefManager().getLoginData(context, "company_code"));
        input_data.put("jfp_visitors_log_id", visitorsLogId);

        JfServer.request(context, "https://backend.visitorapp.example/passport/Visitor/print_badge_visitor", input_data, "Summery and checkout list", "print_badge_visitor", new JfServer.onJfSResponse() {
            @Override
            public void onSuccess(String ack) {

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onRequestStart() {

            }
        });
    }


    /**
     * Records a delivery: a photo name, the courier company, the vendor and the receiving
     * employee, each as id plus name, along with the login's location. The ack handling matches
     * checkOut. The parameter order differs from the map order, and every parameter is a String,
     * so swapped arguments still compile.
     */
    public void delivery_add(Context ctx, String photoName, String employeeMasterId, String employeeFullname, String courierMasterId
            , String courierMasterFullName, String vendorId, String vendorFullname, MutableLiveData<Boolean> isLoaded) {
        Map<String, String> input_data = new HashMap<>();
        input_data.put("company_code", new PrefManager().getLoginData(ctx, "company_code"));
        input_data.put("current_user_id", new PrefManager().getLoginData(ctx, "user_id"));
        input_data.put("photo", photoName);
        input_data.put("courier_company_master_id", courierMasterId);
        input_data.put("courier_company_name", courierMasterFullName);
        input_data.put("vendor_id", vendorId);
        input_data.put("vendor_name", vendorFullname);
        input_data.put("employee_master_id", employeeMasterId);
        input_data.put("employee_master_fullname", employeeFullname);
        input_data.put("location_id", new PrefManager().getLoginData(ctx, "location_id"));
        input_data.put("location_name", new PrefManager().getLoginData(ctx, "location_name"));

        JfServer.request(ctx, "https://backend.visitorapp.example/passport/Delivery/delivery_add", input_data, "HOME SCREEN", "delivery_add", new JfServer.onJfSResponse() {
            @Override
            public void onSuccess(String ack) {
                try {
                    JSONObject jsonObject = new JSONObject(ack);
                    if (jsonObject.getString("ack").equalsIgnoreCase("0")) {
                        Toast.makeText(ctx, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                        isLoaded.setValue(false);
                    } else {
                        Toast.makeText(ctx, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        isLoaded.setValue(true);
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
