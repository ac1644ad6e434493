/*
 * Caches the employee list for the logged-in company and location in a singleton and exposes it as
 * LiveData. fetchMasters replays the cache unless refresh is set or nothing has been fetched yet.
 * Otherwise it posts the login's company code and location id, rebuilds the list from the reply's
 * employee_master array and publishes it. getEmployeeList returns null until fetchMasters has run
 * once.
 */
package com.evravan.jfpassport.repo;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.evravan.jfpassport.helper.JfServer;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.model.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeMasterRepository {
    private static EmployeeMasterRepository instance;
    /**
     * Null until the first reply parses. On refresh it is reused and cleared in place, so once
     * published it is the same object the LiveData holds.
     */
    private ArrayList<Employee> employeeList;
    private MutableLiveData<ArrayList<Employee>> LiveEmployeeList;

    public static EmployeeMasterRepository getInstance() {
        if (instance == null) {
            instance = new EmployeeMasterRepository();
        }
        return instance;
    }

    public LiveData<ArrayList<Employee>> getEmployeeList() {
        return LiveEmployeeList;
    }

    public void fetchMasters(Context ctx, MutableLiveData<Boolean> isLoaded, boolean refresh) {

        if (LiveEmployeeList == null) {
            LiveEmployeeList = new MutableLiveData<>();
        }

        // On the cached path isLoaded turns true before the list is posted, so an observer of the
        // flag runs before the LiveData update.
        if (employeeList != null && refresh == false) {
            isLoaded.setValue(true);
            LiveEmployeeList.setValue(employeeList);
        } else {
            Map<String, String> input_data = new HashMap<>();
            input_data.put("company_code", new PrefManager().getLoginData(ctx, "company_code"));
            input_data.put("location_id", new PrefManager().getLoginData(ctx, "location_id"));

            JfServer.request(ctx, "https://backend.visitorapp.example/passport/FetchMaster/get_employee_data", input_data, "SPLASH", "Fetch employee", new JfServer.onJfSResponse() {
                @Override
                public void onSuccess(String ack) {
                    try {
                        JSONObject acknowledge = new JSONObject(ack);
                        // made only on an answer, so a failed first fetch is not served as cached
                        if (employeeList == null) {
                            employeeList = new ArrayList<>();
                        }

                        // A reply without employee_master still reports true but leaves the list
                        // and LiveData as they were. On the first call it leaves only a new empty,
                        // unpublished list, which later non-refresh calls then serve as cached.
                        if (acknowledge.has("employee_master")) {
                            employeeList.clear();
                            // A row missing id or employee_name throws and leaves the list part
                            // rebuilt while isLoaded reports false. Because the LiveData already
                            // holds this same list object, its current value changes in place and
                            // observers are not notified.
                            for (int i = 0; i < acknowledge.getJSONArray("employee_master").length(); i++) {

                                JSONObject jsonObject = acknowledge.getJSONArray("employee_master").getJSONObject(i);

                                Employee employee = new Employee();
                                employee.setId(jsonObject.getString("id"));
                                employee.setName(jsonObject.getString("employee_name"));

                                employeeList.add(employee);
                            }

                            LiveEmployeeList.setValue(employeeList);
                        }
                        isLoaded.setValue(true);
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

}
