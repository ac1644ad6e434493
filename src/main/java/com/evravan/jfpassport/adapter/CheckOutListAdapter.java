/*
 * Shows visitor entries as RecyclerView rows, each with photo, company, visitor name, purpose,
 * host employee and check-in date, and sends taps on a row's Print Badge and Check Out buttons to
 * OnCheckOutListItemClickListener with that row's position and CheckOutModule. Purpose and
 * employee names are found by looking up ids in the lists given to the constructor. Callers
 * replace or shrink the data through reSetList and removeItem, and both redraw the whole list.
 */
package com.evravan.jfpassport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.helper.JfServer;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.interfaces.OnCheckOutListItemClickListener;
import com.evravan.jfpassport.model.CheckOutModule;
import com.evravan.jfpassport.model.Employee;
import com.evravan.jfpassport.model.Purpose;

import java.util.ArrayList;

public class CheckOutListAdapter extends RecyclerView.Adapter<CheckOutListAdapter.ViewMaker> {

    /**
     * Rows shown, in order: RecyclerView position n is index n here. The list is held by
     * reference, so the caller and this adapter share it.
     */
    private ArrayList<CheckOutModule> checkOutList;
    private ArrayList<Purpose> purposesList;
    private ArrayList<Employee> employeesList;
    private OnCheckOutListItemClickListener listener;
    /**
     * Set from the parent in onCreateViewHolder and used by onBindViewHolder for Glide and the
     * print-badge setting. RecyclerView creates a holder before it binds one, so this is set by
     * the time it is read.
     */
    private Context ctx;

    /**
     * Holds one row's views. The two button listeners are attached once here rather than at bind
     * time, so a recycled holder reports whichever item it now shows.
     */
    class ViewMaker extends RecyclerView.ViewHolder {
        ImageView iv_visitor_pic;
        TextView tv_company_name, tv_visitor_name, tv_purpose_name, tv_employee_name, tv_check_in_date;
        AppCompatButton btn_Print_Badge, btn_checkOut;
        View viewMargin;

        ViewMaker(View v) {
            super(v);
            iv_visitor_pic = v.findViewById(R.id.iv_visitor_pic);
            tv_company_name = v.findViewById(R.id.tv_company_name);
            tv_visitor_name = v.findViewById(R.id.tv_visitor_name);
            tv_purpose_name = v.findViewById(R.id.tv_purpose_name);
            tv_employee_name = v.findViewById(R.id.tv_employee_name);
            tv_check_in_date = v.findViewById(R.id.tv_check_in_date);
            btn_Print_Badge = v.findViewById(R.id.btn_Print_Badge);
            btn_checkOut = v.findViewById(R.id.btn_checkOut);
            viewMargin = v.findViewById(R.id.viewMargin);

            btn_Print_Badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind, so the item
                    // passed matches the current list after removals; a row with no position yet
                    // ignores the tap.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onPrintBadgeItemClick(getAdapterPosition(), checkOutList.get(getAdapterPosition()), btn_Print_Badge);
                }
            });

            // Same position check as Print Badge. This handler passes the item on but does not
            // remove it from the list; removeItem does that.
            btn_checkOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onCheckoutItemClick(getAdapterPosition(), checkOutList.get(getAdapterPosition()));
                }
            });
        }
    }


    public CheckOutListAdapter(ArrayList<CheckOutModule> checkOutList,
                               ArrayList<Purpose> purposesList, ArrayList<Employee> employeesList,
                               OnCheckOutListItemClickListener listener) {
        this.purposesList = purposesList;
        this.employeesList = employeesList;
        this.checkOutList = checkOutList;
        this.listener = listener;
    }

    @Override
    public ViewMaker onCreateViewHolder(ViewGroup parent, int viewType) {
        ctx = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_out_item, parent, false);
        return new ViewMaker(v);
    }

    @Override
    public void onBindViewHolder(ViewMaker holder, int position) {
        // The visitor's photo file name is appended to a fixed path, and the result goes through
        // JfServer.backendUrl before Glide loads it into the row's image.
        String stringVisitorPicURL = "https://files.example/visitor_img/" + checkOutList.get(position).getVisitor().getPhoto();
        Glide.with(ctx).load(JfServer.backendUrl(stringVisitorPicURL)).into(holder.iv_visitor_pic);

        holder.tv_company_name.setText(checkOutList.get(position).getVisitor().getCompany_name());
        holder.tv_visitor_name.setText(checkOutList.get(position).getVisitor().getName());
        // Ids become display names by linear search, and an id with no match shows as empty text.
        holder.tv_purpose_name.setText(getPurposeName(checkOutList.get(position).getPurpose_master_id()));
        holder.tv_employee_name.setText(getEmployeeName(checkOutList.get(position).getEmployee_master_id()));
        holder.tv_check_in_date.setText(checkOutList.get(position).getCheckin_date());

        // The print-badge setting is read on every bind, so a changed setting appears as rows are
        // rebound. Only "yes" in any case, such as "Yes", shows the button; any other value hides
        // it. Both branches set visibility because holders are reused.
        PrefManager prefManager = new PrefManager();
        String printBadge = prefManager.getPrintBadge(ctx);

        if (printBadge.equalsIgnoreCase("yes")) {
            holder.btn_Print_Badge.setVisibility(View.VISIBLE);
        } else {
            holder.btn_Print_Badge.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the given list itself, not a copy, and redraws all rows. Later changes the caller
     * makes to that list are not announced until the next notify.
     */
    public void reSetList(ArrayList<CheckOutModule> newList) {
        this.checkOutList = newList;
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops the first element equal to checkOut and leaves the list unchanged
     * if none is equal. The full redraw happens in either case.
     */
    public void removeItem(CheckOutModule checkOut) {
        checkOutList.remove(checkOut);
        notifyDataSetChanged();
    }

    public int getListSize() {
        return checkOutList.size();
    }

    @Override
    public int getItemCount() {
        return checkOutList.size();
    }

    /**
     * Returns the name of the first purpose whose id equals masterId ignoring case, or "" if none
     * does. For example, with ids "3" and "7", masterId "7" gives the second name. A null masterId
     * matches nothing, because equalsIgnoreCase(null) is false.
     */
    private String getPurposeName(String masterId) {
        for (int i = 0; i < purposesList.size(); i++) {
            if (purposesList.get(i).getId().equalsIgnoreCase(masterId)) {
                return purposesList.get(i).getName();
            }
        }
        return "";
    }

    /**
     * Same lookup over employees: the first case-insensitive id match wins, and no match gives an
     * empty string.
     */
    private String getEmployeeName(String id) {
        for (int i = 0; i < employeesList.size(); i++) {
            if (employeesList.get(i).getId().equalsIgnoreCase(id)) {
                return employeesList.get(i).getName();
            }
        }
        return "";
    }
}
