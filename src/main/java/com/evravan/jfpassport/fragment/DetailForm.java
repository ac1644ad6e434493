/*
 * Collects and checks a visitor's details, then hands them, with the arguments it was given, to
 * the photo step. newInstance packs nine values into the argument Bundle. onCreateView unpacks
 * them, prefills a revisit, loads the host list and wires the buttons. The employee master is
 * fetched on every view creation behind a loader that is hidden on the first answer. Each new host
 * list re-initialises the spinner, whose selection fills emp_id and emp_name. Submit passes only
 * when the OTP matches and name, company and host are all set, and then opens PhotoClick.
 */
package com.evravan.jfpassport.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evravan.jfpassport.HomeActivity;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.model.Employee;
import com.evravan.jfpassport.model.Visitor;
import com.evravan.jfpassport.viewModel.HomeActivityViewModel;
import com.evravan.jfpassport.widgets.searchableSpinner.ItemSelectedListener;
import com.evravan.jfpassport.widgets.searchableSpinner.SearchableSpinner;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;

/**
 * The visitor's details: the OTP sent to their mobile, name and company (pre-filled on a revisit),
 * the host from the employee master and the purpose detail; then the photo.
 */
public class DetailForm extends Fragment {
    private View view;
    private BlurView blurView;
    /**
     * Filled from the argument Bundle in onCreateView; they stay null when a key was not put.
     */
    private String purpose_id, purpose_name, short_code, countryCode, countryNameCode, mobile, otp, action;
    /**
     * "0" marks the host as not chosen yet.
     */
    private String emp_id = "0", emp_name = "";
    private Visitor visitor;
    private EditText et_otp, et_name, et_company, et_purpose_detail;
    private SearchableSpinner sp_employee;
    private HomeActivityViewModel homeActivityViewModel;

    /**
     * The key names here must match the getString calls in onCreateView; for example, the country
     * code travels as "cc" and its name code as "ccn".
     */
    public static DetailForm newInstance(String purpose_id, String purpose_name, String short_code, String countryCode,
                                         String countryNameCode, String mobile, String otp, String action, Visitor visitor) {
        DetailForm fragment = new DetailForm();
        Bundle args = new Bundle();
        args.putString("purpose_id", purpose_id);
        args.putString("purpose_name", purpose_name);
        args.putString("short_code", short_code);
        args.putString("cc", countryCode);
        args.putString("ccn", countryNameCode);
        args.putString("mobile", mobile);
        args.putString("otp", otp);
        args.putString("action", action);
        // The visitor goes in as a Serializable and is cast back on read, so a null visitor stays
        // null.
        args.putSerializable("visitor", visitor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detail_form, container, false);
        blurView = view.findViewById(R.id.blurView);
        Common.getInstance().blurBg(getActivity(), blurView);

        // Without arguments every field stays null. A null purpose_name shows an empty title, and
        // the OTP check below can never pass.
        if (getArguments() != null) {
            purpose_id = getArguments().getString("purpose_id");
            purpose_name = getArguments().getString("purpose_name");
            short_code = getArguments().getString("short_code");
            countryCode = getArguments().getString("cc");
            countryNameCode = getArguments().getString("ccn");
            mobile = getArguments().getString("mobile");
            otp = getArguments().getString("otp");
            action = getArguments().getString("action");
            visitor = (Visitor) getArguments().getSerializable("visitor");
        }

        TextView company_title = view.findViewById(R.id.company_title);
        company_title.setText(purpose_name);

        et_otp = view.findViewById(R.id.et_otp);
        et_name = view.findViewById(R.id.et_name);
        et_company = view.findViewById(R.id.et_company);
        et_purpose_detail = view.findViewById(R.id.et_purpose_detail);
        sp_employee = view.findViewById(R.id.sp_employee);

        // A revisit starts from what the backend knows of the visitor.
        if ("revisit".equalsIgnoreCase(action) && visitor != null) {
            et_name.setText(visitor.getName());
            et_company.setText(visitor.getCompany_name());
        }

        AlertDialog dialog = Common.getInstance().showLoader(getActivity(), "Fetching masters");
        // Created directly from the factory, so this is a separate instance from any view model
        // HomeActivity holds.
        homeActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(HomeActivityViewModel.class);
        homeActivityViewModel.fetchEmployeeMaster(getActivity());
        // Both observers are bound to the view's lifecycle, so they are removed when this view is
        // destroyed and cannot touch stale widgets.
        homeActivityViewModel.getIsEmployeeMastersLoaded().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Common.getInstance().hideLoader(dialog);
            }
        });
        homeActivityViewModel.getLiveEmployeeList().observe(getViewLifecycleOwner(), new Observer<ArrayList<Employee>>() {
            @Override
            public void onChanged(ArrayList<Employee> employeeArrayList) {
                // Runs on every new list, and the listener is set again each time. A host chosen
                // earlier keeps its emp_id until another pick.
                sp_employee.InitSpinnerDialog(employeeArrayList, "search_only", false);
                sp_employee.setTitle("Select Host");
                sp_employee.setOnItemSelectedListener(new ItemSelectedListener() {
                    @Override
                    public void OnItemSelected(String Id, String Name) {
                        emp_id = Id;
                        emp_name = Name;
                    }
                });
            }
        });

        AppCompatButton submit_btn = view.findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in field order and only the first miss is reported.
                String name = et_name.getText().toString().trim();
                String company_name = et_company.getText().toString().trim();
                // An exact, case-sensitive match after trimming: with otp "4821", " 4821 " passes
                // and "482" fails. If no OTP was passed, equals(null) is false for every entry.
                if (!et_otp.getText().toString().trim().equals(otp)) {
                    et_otp.setError("Invalid OTP");
                    et_otp.requestFocus();
                } else if (name.isEmpty()) {
                    et_name.setError("Enter name");
                    et_name.requestFocus();
                } else if (company_name.isEmpty()) {
                    et_company.setError("Enter company name");
                    et_company.requestFocus();
                } else if (emp_id.equalsIgnoreCase("0")) {
                    Toast.makeText(getActivity(), "Please select Host", Toast.LENGTH_LONG).show();
                } else {
                    // The purpose detail is the only optional field and may go on as an empty
                    // string.
                    BaseFragment.openFragment(PhotoClick.newInstance(purpose_id, purpose_name, countryCode, countryNameCode, mobile,
                            name, company_name, emp_id, emp_name, et_purpose_detail.getText().toString().trim()), "left_to_right");
                }
            }
        });

        ImageButton back_btn = view.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this fragment, going back to the previous step; the close button
                // below clears the whole flow.
                BaseFragment.closeFragment();
            }
        });

        // The cast assumes HomeActivity hosts this fragment.
        ImageButton close_btn = view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).closeAllFragments();
            }
        });

        return view;
    }
}
