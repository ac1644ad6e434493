/*
 * Collects the host employee, courier company and vendor for a delivery before moving on to the
 * photo step. On view creation it reads the purpose fields from its arguments, marks three labels
 * as required, shows a loader and asks a HomeActivityViewModel to fetch masters and employee
 * masters. Two load observers hide the loader once both fetches have answered, while list
 * observers fill the three searchable spinners, whose selection callbacks store an id and name in
 * fields. Submit checks those ids in turn and pushes DeliveryPhotoClick through BaseFragment's
 * shared child manager; back pops that stack and close hands off to HomeActivity.
 */
package com.evravan.jfpassport.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evravan.jfpassport.model.Courier;
import com.evravan.jfpassport.model.Employee;
import com.evravan.jfpassport.model.Vendor;
import com.evravan.jfpassport.viewModel.HomeActivityViewModel;
import com.evravan.jfpassport.widgets.searchableSpinner.ItemSelectedListener;
import com.evravan.jfpassport.widgets.searchableSpinner.SearchableSpinner;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;

public class DeliveryDetailForm extends Fragment{
    private View view;
    private BlurView blurView;

    /**
     * Each id starts as "0", which submit reads as nothing selected; a spinner callback replaces
     * it with the chosen item's id, and the names start empty until then.
     */
    private String purpose_id, purpose_name,short_code,emp_id="0",courier_id="0",vendor_id="0",emp_name="",courier_name="",vendor_name="";
    private AppCompatButton submit_btn;

    private TextView company_title,tv_label_employee,tv_label_courier_company,tv_label_vendor;
    private SearchableSpinner sp_employee,sp_courier_company,sp_vendor;

    private boolean MasterLoaded=false, EmployeeLoaded = false;
    private HomeActivityViewModel homeActivityViewModel;

    /**
     * The purpose name is stored under the key "purpose", the same key onCreateView reads back, so
     * the two must change together.
     */
    public static DeliveryDetailForm newInstance(String purpose_id, String purpose_name, String short_code) {
        DeliveryDetailForm fragment = new DeliveryDetailForm();
        Bundle args = new Bundle();
        args.putString("purpose_id", purpose_id);
        args.putString("purpose", purpose_name);
        args.putString("short_code", short_code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_delivery_detail_form, container, false);
        blurView = view.findViewById(R.id.blurView);
        Common.getInstance().blurBg(getActivity(), blurView);

        // Without arguments the three purpose fields stay null, the title shows no text and the
        // same nulls are passed on to the photo step.
        if (getArguments() != null) {
            purpose_id = getArguments().getString("purpose_id");
            purpose_name = getArguments().getString("purpose");
            short_code = getArguments().getString("short_code");
        }

        company_title = view.findViewById(R.id.company_title);
        company_title.setText(purpose_name);

        tv_label_employee = view.findViewById(R.id.tv_label_employee);
        // Each label's last character is recoloured, so the label text in the layout must be
        // non-empty and end with its required marker.
        setRequiredStar(tv_label_employee);
        tv_label_courier_company = view.findViewById(R.id.tv_label_courier_company);
        setRequiredStar(tv_label_courier_company);
        tv_label_vendor = view.findViewById(R.id.tv_label_vendor);
        setRequiredStar(tv_label_vendor);

        sp_employee = view.findViewById(R.id.sp_employee);
        sp_courier_company = view.findViewById(R.id.sp_courier_company);
        sp_vendor = view.findViewById(R.id.sp_vendor);

        // One dialog is shared by both load observers; it is hidden only through hideLoader, once
        // both loads of this view have answered.
        MasterLoaded = false;
        EmployeeLoaded = false;
        AlertDialog dialog = Common.getInstance().showLoader(getActivity(), "Fetching masters");

        // Calling the factory's create directly builds a new view model each time the view is
        // created instead of reusing one from a ViewModelStore, so every view starts its own
        // fetches and lists.
        homeActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(HomeActivityViewModel.class);

        homeActivityViewModel.fetchMasters(getActivity());

        homeActivityViewModel.getIsMastersLoaded().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The Boolean value is never read, so any answer, including false, counts as this
                // load having finished.
                MasterLoaded = true;
                hideLoader(dialog);
            }
        });

        homeActivityViewModel.fetchEmployeeMaster(getActivity());

        homeActivityViewModel.getIsEmployeeMastersLoaded().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                EmployeeLoaded = true;
                hideLoader(dialog);
            }
        });

        // The list observers are tied to the activity rather than to this fragment, which is why
        // onDestroyView removes them by activity owner.
        homeActivityViewModel.getLiveEmployeeList().observe(getActivity(), new Observer<ArrayList<Employee>>() {
            @Override
            public void onChanged(ArrayList<Employee> employeeArrayList) {
                // Every new list rebuilds the spinner and replaces its listener, so a later update
                // drops the earlier setup, while the stored id stays until another item is picked.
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

        homeActivityViewModel.getLiveCourierList().observe(getActivity(), new Observer<ArrayList<Courier>>() {
            @Override
            public void onChanged(ArrayList<Courier> courierArrayList) {

                sp_courier_company.InitSpinnerDialog(courierArrayList, "list", true);
                sp_courier_company.setTitle("Select Courier");
                sp_courier_company.setFieldName("Courier");

                sp_courier_company.setOnItemSelectedListener(new ItemSelectedListener() {
                    @Override
                    public void OnItemSelected(String Id, String Name) {
                        courier_id = Id;
                        courier_name = Name;
                    }
                });
            }
        });

        homeActivityViewModel.getLiveVendorList().observe(getActivity(), new Observer<ArrayList<Vendor>>() {
            @Override
            public void onChanged(ArrayList<Vendor> vendorArrayList) {

                sp_vendor.InitSpinnerDialog(vendorArrayList, "list", true);
                sp_vendor.setTitle("Select Vendor");
                sp_vendor.setFieldName("Vendor");

                sp_vendor.setOnItemSelectedListener(new ItemSelectedListener() {
                    @Override
                    public void OnItemSelected(String Id, String Name) {
                        vendor_id = Id;
                        vendor_name = Name;
                    }
                });
            }
        });


        submit_btn = view.findViewById(R.id.submit_btn);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first gap is reported; with an employee
                // chosen but courier_id still "0", the courier toast shows and nothing opens even
                // if the vendor is also missing.
                if (emp_id.equalsIgnoreCase("0"))
                    Toast.makeText(getActivity(), "Please select Employee", Toast.LENGTH_LONG).show();
                else if (courier_id.equalsIgnoreCase("0"))
                    Toast.makeText(getActivity(), "Please select Courier Company", Toast.LENGTH_LONG).show();
                else if (vendor_id.equalsIgnoreCase("0"))
                    Toast.makeText(getActivity(), "Please select Vendor", Toast.LENGTH_LONG).show();
                else
                    BaseFragment.openFragment(DeliveryPhotoClick.newInstance(purpose_id, purpose_name, short_code, emp_id, emp_name, courier_id, courier_name, vendor_id, vendor_name),"left_to_right");
            }
        });


        ImageButton back_btn = view.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the shared child stack, so the previous screen comes back. This needs
                // BaseFragment's manager to be set, which holds only while that host's view
                // exists.
                BaseFragment.closeFragment();
            }
        });

        ImageButton close_btn = view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).closeAllFragments();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed with the view they fill, so a pause keeps them. Removing by activity owner
        // detaches only observers registered with the activity; the two load observers follow the
        // view's lifecycle.
        if (homeActivityViewModel != null) {
            // Each LiveData is null-checked before its observers are removed, so a getter that
            // returns null is skipped rather than dereferenced.
            if (homeActivityViewModel.getIsMastersLoaded() != null)
                homeActivityViewModel.getIsMastersLoaded().removeObservers(getActivity());
            if (homeActivityViewModel.getIsEmployeeMastersLoaded() != null)
                homeActivityViewModel.getIsEmployeeMastersLoaded().removeObservers(getActivity());
            if (homeActivityViewModel.getLiveEmployeeList() != null)
                homeActivityViewModel.getLiveEmployeeList().removeObservers(getActivity());
            if (homeActivityViewModel.getLiveCourierList() != null)
                homeActivityViewModel.getLiveCourierList().removeObservers(getActivity());
            if (homeActivityViewModel.getLiveVendorList() != null)
                homeActivityViewModel.getLiveVendorList().removeObservers(getActivity());
            if (homeActivityViewModel.getIsVisitorAdded() != null)
                homeActivityViewModel.getIsVisitorAdded().removeObservers(getActivity());
        }
    }

    private void setRequiredStar(TextView tv) {
        String tv_text = tv.getText().toString();
        Spannable wordtoSpan = new SpannableString(tv_text);
        // The span covers the range from length minus one to length; for "Vendor *" (8 characters)
        // that is 7 to 8, colouring only the final '*' with red_A700.
        wordtoSpan.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.red_A700)), tv_text.length() - 1, tv_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(wordtoSpan);
    }

    private void hideLoader(AlertDialog dialog) {
        // Both flags must be true before the dialog closes. If masters answer first, MasterLoaded
        // is true and EmployeeLoaded false, so the dialog stays; when the employee load answers,
        // both are true and it closes.
        if (MasterLoaded && EmployeeLoaded) Common.getInstance().hideLoader(dialog);
    }

}
