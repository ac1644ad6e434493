/*
 * Lists visitors who can still check out, once three loads started together in onCreate have all
 * reported success: the check-out list, the purpose masters and the employee masters. Each load's
 * observer sets its own flag and calls loadList, which does nothing until all three flags are set;
 * then it hides the loader and fills or refreshes the RecyclerView. Tapping a row opens a confirm
 * dialog, and a successful check-out removes that row. The print button builds a PrintData from
 * the row, with purpose and employee names looked up in the cached master lists, and sends it to
 * the saved printer.
 */
package com.evravan.jfpassport;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evravan.jfpassport.adapter.CheckOutListAdapter;
import com.evravan.jfpassport.helper.BadgePrinting;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.helper.Logger;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.interfaces.OnCheckOutListItemClickListener;
import com.evravan.jfpassport.interfaces.OnPrintReceivedListener;
import com.evravan.jfpassport.model.CheckOutModule;
import com.evravan.jfpassport.model.Employee;
import com.evravan.jfpassport.model.PrintData;
import com.evravan.jfpassport.model.Purpose;
import com.evravan.jfpassport.viewModel.CheckoutViewModel;

import java.util.ArrayList;

public class CheckOut extends AppCompatActivity {

    /**
     * Loader shown while the three loads run; loadList hides it when all succeed, and any observer
     * that reports false hides it too.
     */
    AlertDialog dialog;
    RecyclerView rv_check_out;
    TextView tv_msg;
    CheckoutViewModel checkoutViewModel;
    /**
     * Snapshots copied from the view model in loadList; getPurposeName and getEmployeeName search
     * these, so names resolve to empty strings until loadList has run.
     */
    ArrayList<CheckOutModule> checkOutModules;
    ArrayList<Purpose> purposesList;
    ArrayList<Employee> employeesList;
    /**
     * Each flag only ever goes from false to true, and loadList needs all three set.
     */
    boolean purposeLoaded=false;
    boolean checkoutListLoaded=false;
    boolean employeeListLoaded=false;
    ImageButton back_btn;
    String from="qrCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);

        if (getIntent().hasExtra("from")){
            from = getIntent().getStringExtra("from");
        }

        // Calling create on the factory directly builds a new CheckoutViewModel instead of taking
        // one from this activity's ViewModelStore.
        checkoutViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(this.getApplication()).create(CheckoutViewModel.class);

        rv_check_out = findViewById(R.id.rv_check_out);
        rv_check_out.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_check_out.setLayoutManager(layoutManager);

        tv_msg = findViewById(R.id.tv_msg);

        dialog = Common.getInstance().showLoader(this,"Fetching Check-out list");

        // The three loads start together and may finish in any order; each observer below handles
        // one of them.
        checkoutViewModel.getCheckOutList(this);
        checkoutViewModel.fetchMasters(this);
        checkoutViewModel.fetchEmployeeMaster(this);

        checkoutViewModel.getIsLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoaded) {
                Logger.d("checlout_observe","checkoutList : "+isLoaded);
                // A true result records the list as loaded and tries loadList; false hides the
                // loader and shows the message, and the flag stays false, so loadList never gets
                // past its check.
                if (isLoaded){
                    tv_msg.setVisibility(View.GONE);
                    rv_check_out.setVisibility(View.VISIBLE);
                    checkoutListLoaded =true;
                    loadList();
                }else {
                    Common.getInstance().hideLoader(dialog);
                    tv_msg.setVisibility(View.VISIBLE);
                    rv_check_out.setVisibility(View.GONE);
                }
            }
        });

        checkoutViewModel.getIsMastersLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoaded) {
                Logger.d("checlout_observe","masterLists : "+isLoaded);
                // A false masters result only hides the loader; the list and message visibility
                // are left as they were.
                if (isLoaded){
                    purposeLoaded=true;
                    loadList();
                }else {
                    Common.getInstance().hideLoader(dialog);
                }
            }
        });

        checkoutViewModel.getIsEmployeeMastersLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoaded) {
                Logger.d("checlout_observe","employeeList : "+isLoaded);
                if (isLoaded){
                    employeeListLoaded = true;
                    loadList();
                }else {
                    Common.getInstance().hideLoader(dialog);
                }
            }
        });

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Asks for confirmation before checking out one row; the purpose shown comes from
     * purposesList, so it is blank when the id is not in the masters.
     */
    public void openCheckOutDialog(CheckOutModule checkOutModule){
        View view = getLayoutInflater().inflate(R.layout.check_out_dialog,null);

        // This local dialog shadows the loader field, so the dismiss calls below close only the
        // confirm dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).setView(view).create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();

        TextView tv_msg = view.findViewById(R.id.tv_msg);
        // Name and company are read through getVisitor(), so every row must carry a visitor
        // object.
        tv_msg.setText("Are you sure you want to Check out '"+checkOutModule.getVisitor().getName()+"' ?");

        TextView tv_company_name = view.findViewById(R.id.tv_company_name);
        tv_company_name.setText(checkOutModule.getVisitor().getCompany_name());

        TextView tv_purpose_name = view.findViewById(R.id.tv_purpose_name);
        tv_purpose_name.setText(getPurposeName(checkOutModule.getPurpose_master_id()));

        TextView tv_check_in_date = view.findViewById(R.id.tv_check_in_date);
        tv_check_in_date.setText(checkOutModule.getCheckin_date());

        ImageButton close_btn =  view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView btn_logout = view.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog stays open until a result arrives, and then closes whether
                // the result is true or false.
                checkoutViewModel.checkOut(CheckOut.this,checkOutModule.getId());
                // checkOut() makes a new LiveData, so this observer hears only this check-out.
                checkoutViewModel.getIsCheckedOut().observe(CheckOut.this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isCheckedOut) {
                        dialog.dismiss();
                        Logger.d("checlout_observe","checkout_log : "+isCheckedOut);
                        // On success the row is removed from the adapter; if it was the last one,
                        // the message replaces the empty list. CheckOut.this.tv_msg is needed
                        // because the dialog's own tv_msg shadows the field.
                        if (isCheckedOut){
                            ((CheckOutListAdapter)rv_check_out.getAdapter()).removeItem(checkOutModule);
                            if (((CheckOutListAdapter)rv_check_out.getAdapter()).getListSize()==0){
                                CheckOut.this.tv_msg.setVisibility(View.VISIBLE);
                                rv_check_out.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Called after each successful load, but it works only once all three flags are set. The first
     * pass with a non-empty list creates the adapter. Later passes hand the new list to reSetList,
     * so the same adapter and its click handlers stay in place.
     */
    private void loadList() {
        if (purposeLoaded && checkoutListLoaded && employeeListLoaded) {
            Common.getInstance().hideLoader(dialog);

            // Any value may still be null, which is why the list is checked below.
            checkOutModules = checkoutViewModel.getLiveCheckoutList().getValue();
            purposesList = checkoutViewModel.getLivePurposeList().getValue();
            employeesList = checkoutViewModel.getLiveEmployeeList().getValue();
            if (checkOutModules!=null && checkOutModules.size()!=0){
                if (rv_check_out.getAdapter()==null){
                    rv_check_out.setAdapter(new CheckOutListAdapter(checkOutModules, checkoutViewModel.getLivePurposeList().getValue(), checkoutViewModel.getLiveEmployeeList().getValue(), new OnCheckOutListItemClickListener() {
                        @Override
                        public void onCheckoutItemClick(int pos, CheckOutModule checkOutModule) {
                            openCheckOutDialog(checkOutModule);
                        }

                        @Override
                        public void onPrintBadgeItemClick(int pos, CheckOutModule checkOutModule, AppCompatButton btnPrintStatus) {
                            // An empty printer model setting means no printer is set up, so
                            // printing stops with a toast.
                            if (new PrefManager().getPrinterModel(CheckOut.this).equalsIgnoreCase("")){
                                Toast.makeText(CheckOut.this, "Printer is not connected", Toast.LENGTH_SHORT).show();
                            }else {
                                // The button stays disabled until the print callback fires, so the
                                // same badge cannot be sent twice while a print is pending.
                                btnPrintStatus.setEnabled(false);
                                PrefManager pref = new PrefManager();
                                String company_name = pref.getLoginData(CheckOut.this,"company_name");
                                String location_name = pref.getLoginData(CheckOut.this,"location_name");

                                // Combines the row, the company and location names saved at login,
                                // and names resolved from the masters; ids with no match give
                                // empty strings.
                                PrintData printData = new PrintData(checkOutModule.getId(),company_name,location_name,checkOutModule.getVisitors_id(),checkOutModule.getVisitor().getName(),checkOutModule.getVisitor().getCompany_name(),getPurposeName(checkOutModule.getPurpose_master_id()),getEmployeeName(checkOutModule.getEmployee_master_id()));
                                new BadgePrinting(CheckOut.this, new PrefManager().getPrinterIp(CheckOut.this)).printBadge(printData, new OnPrintReceivedListener() {
                                    @Override
                                    public void onPrintReceived(String printStatus) {
                                        Toast.makeText(CheckOut.this, "Badge printed successfully", Toast.LENGTH_SHORT).show();
                                        btnPrintStatus.setEnabled(true);
                                        // Once the print is reported, the view model records the
                                        // badge as printed for this row's id.
                                        checkoutViewModel.updateBadgePrinted(CheckOut.this,checkOutModule.getId());
                                    }
                                });
                            }
                        }
                    }));
                }else {
                    ((CheckOutListAdapter)rv_check_out.getAdapter()).reSetList(checkOutModules);
                }
                tv_msg.setVisibility(View.GONE);
                rv_check_out.setVisibility(View.VISIBLE);
            }else {
                tv_msg.setVisibility(View.VISIBLE);
                rv_check_out.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The list-loaded observer is removed only when the screen goes, so a list that arrives
        // while it is paused is still shown; the masters observers stay registered for the
        // activity's life.
        if (checkoutViewModel!=null  && checkoutViewModel.getIsLoaded()!=null) checkoutViewModel.getIsLoaded().removeObservers(this);
        super.onDestroy();
    }

    /**
     * Linear search of purposesList for an id matching case-insensitively. It returns the first
     * match's name, or "" when the list is null or holds no match.
     */
    private String getPurposeName(String id){
        String purpose_name = "";
        if (purposesList!=null){
            for (int i=0;i<purposesList.size();i++){
                if (purposesList.get(i).getId().equalsIgnoreCase(id)){
                    purpose_name = purposesList.get(i).getName();
                    break;
                }
            }
        }
        return purpose_name;
    }

    /**
     * Same search over employeesList; its result is used only for the badge print data.
     */
    private String getEmployeeName(String id){
        String employee_name = "";
        if (employeesList!=null){
            for (int i=0;i<employeesList.size();i++){
                if (employeesList.get(i).getId().equalsIgnoreCase(id)){
                    employee_name = employeesList.get(i).getName();
                    break;
                }
            }
        }
        return employee_name;
    }

}
