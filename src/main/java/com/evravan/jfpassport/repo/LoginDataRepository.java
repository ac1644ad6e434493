/*
 * Sends the two login requests to the backend, one asking for a one-time password for a company
 * code and mobile number and one checking that password, and reports each answer through a
 * MutableLiveData the caller passes in. Both methods build a form map, hand it to JfServer.request
 * with a callback, and treat three cases the same way: a reply whose "ack" is not "1", a JSON
 * parse failure and a network error. In each case the caller's LiveData gets a failure value and a
 * toast is shown. A successful check first saves the returned profile through PrefManager, which
 * later requests such as the masters fetch read back.
 */
package com.evravan.jfpassport.repo;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.evravan.jfpassport.helper.JfServer;
import com.evravan.jfpassport.helper.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataRepository {

    private static LoginDataRepository instance;

    public LoginDataRepository() {

    }

    public static LoginDataRepository getInstance() {
        if (instance == null) {
            instance = new LoginDataRepository();
        }
        return instance;
    }

    /**
     * The result is reported only through otp: the server's code on success, or an empty string on
     * every failure path, so an observer must treat "" as failure, not as a code.
     */
    public void getOtp(final Context ctx, String company_code, String mobileNo, final MutableLiveData<String> otp) {

        Map<String, String> map = new HashMap<>();
        map.put("company_code", company_code);
        map.put("mobile_no", mobileNo);

        JfServer.request(ctx, "https://backend.visitorpass.example/passport/Login", map, "Login", "get otp", new JfServer.onJfSResponse() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject object = new JSONObject(response);

                    // A reply without "ack" makes getString throw, which lands in the catch below
                    // and is handled like any other failure.
                    if (object.getString("ack").equalsIgnoreCase("1")) {

                        otp.setValue(object.getString("otp"));

                    } else {
                        otp.setValue("");
                        // If the reply also lacks "error", this getString throws, and the catch
                        // sets "" again and shows the generic message instead.
                        Toast.makeText(ctx, object.getString("error"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    otp.setValue("");
                    Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(VolleyError e) {

                e.printStackTrace();
                otp.setValue("");
                Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * isLogIn becomes true only after the profile has been written to preferences, so an observer
     * reacting to true can read the login data straight away.
     */
    public void login(final Context ctx, final String company_code, String mobileNo, final String loginOtp, final MutableLiveData<Boolean> isLogIn) {

        Map<String, String> map = new HashMap<>();
        map.put("company_code", company_code);
        map.put("mobile_no", mobileNo);
        map.put("login_otp", loginOtp);

        JfServer.request(ctx, "https://backend.visitorpass.example/passport/Login/verify_otp_and_login", map, "Login", "verify_otp_and_login", new JfServer.onJfSResponse() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getString("ack").equalsIgnoreCase("1")) {

                        // Every profile field is optional in the reply; a missing user_id is
                        // stored as "-1" and any other missing field as an empty string.
                        String userId = object.has("user_id") ? object.getString("user_id") : "-1";
                        String mobile = object.has("mobile_no") ? object.getString("mobile_no") : "";
                        String email = object.has("email_id") ? object.getString("email_id") : "";
                        String fullName = object.has("full_name") ? object.getString("full_name") : "";
                        String companyName = object.has("company_name") ? object.getString("company_name") : "";
                        String s3Url = object.has("s3URL") ? object.getString("s3URL") : "";
                        String identityPoolId = object.has("identity_pool_id") ? object.getString("identity_pool_id") : "";
                        String clientLogo = object.has("client_logo") ? object.getString("client_logo") : "";
                        String bgColor = object.has("bg_color") ? object.getString("bg_color") : "";

                        // The company code saved here is the one the user sent, not one from the
                        // reply; MastersDataRepository reads it back as the company_code of its
                        // fetch.
                        new PrefManager().setLoginData(ctx, userId, mobile, email, fullName, company_code, companyName, s3Url, identityPoolId, clientLogo, bgColor);

                        isLogIn.setValue(true);

                    } else {
                        isLogIn.setValue(false);
                        Toast.makeText(ctx, object.getString("error"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isLogIn.setValue(false);
                    Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(VolleyError e) {

                e.printStackTrace();
                isLogIn.setValue(false);
                Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }
}
