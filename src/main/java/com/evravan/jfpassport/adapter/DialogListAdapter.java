/*
 * Backs a picker dialog that lists the names of employees, locations, couriers or vendors taken
 * from one input list. The first element of objectList sets mode and decides which of the four
 * typed lists gets filled. getItemCount and onBindViewHolder read only the list for the current
 * mode. Tapping a row sends that item's id and name to OnDialogItemClickListener. setFilter
 * rebuilds the shown list from objectList by a case-insensitive name match and reports the new
 * count to OnAdapterSizeChangedListener when one was given.
 */
package com.evravan.jfpassport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evravan.jfpassport.R;
import com.evravan.jfpassport.model.Courier;
import com.evravan.jfpassport.model.Employee;
import com.evravan.jfpassport.model.Location;
import com.evravan.jfpassport.model.Vendor;
import com.evravan.jfpassport.widgets.searchableSpinner.OnAdapterSizeChangedListener;
import com.evravan.jfpassport.widgets.searchableSpinner.OnDialogItemClickListener;

import java.util.ArrayList;

public class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapter.ViewMaker> {

    /**
     * Full source list, never changed here. Every load or filter copies from it into one of the
     * typed lists below, so a narrow filter can be widened again by filtering with shorter text.
     */
    private ArrayList<?> objectList;
    private ArrayList<Employee> employeeList = new ArrayList<>();
    private ArrayList<Location> locationList = new ArrayList<>();
    private ArrayList<Courier> courierList = new ArrayList<>();
    private ArrayList<Vendor> vendorList = new ArrayList<>();
    /**
     * Names which typed list is live. It starts as "employee" and keeps its last value when
     * objectList is empty or its first element is none of the four types. All typed lists are then
     * empty, so the count is zero.
     */
    private String mode = "employee";
    private OnDialogItemClickListener listener;
    /**
     * Null when the constructor that takes a filter string is used. setFilter checks for null
     * before calling it.
     */
    private OnAdapterSizeChangedListener mAdapterSizeChangeListener;

    class ViewMaker extends RecyclerView.ViewHolder {
        TextView text_view;

        ViewMaker(View v) {
            super(v);
            text_view = v.findViewById(R.id.text_view);
        }
    }


    /**
     * Shows every item of objectList unfiltered. loadList runs before the listeners are stored; it
     * reads neither of them, it only fills lists and notifies.
     */
    public DialogListAdapter(ArrayList<?> objectList,
                             OnDialogItemClickListener listener,
                             OnAdapterSizeChangedListener adapterSizeChangedListener) {
        this.objectList = objectList;
        loadList();
        this.listener = listener;
        this.mAdapterSizeChangeListener = adapterSizeChangedListener;
    }

    /**
     * Builds the list already narrowed by filter, using the case-sensitive match of
     * setListAndMode. No size listener is kept, so setFilter on this instance reports no size.
     */
    public DialogListAdapter(ArrayList<?> objectList,
                             String filter,
                             OnDialogItemClickListener listener) {
        this.objectList = objectList;
        setListAndMode(filter);
        this.listener = listener;
    }

    @Override
    public ViewMaker onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_item, parent, false);
        return new ViewMaker(v);
    }

    /**
     * Each branch must match getItemCount's branch for the same mode, or position would index a
     * different list. The click listener is set again on every bind so that a reused holder
     * reports the item bound to it.
     */
    @Override
    public void onBindViewHolder(final ViewMaker holder, final int position) {
        if (mode.equalsIgnoreCase("location")) {
            holder.text_view.setText(locationList.get(position).getName());
            holder.text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnDialogItemClick(locationList.get(position).getId(), locationList.get(position).getName());
                }
            });
        } else if (mode.equalsIgnoreCase("courier")) {
            holder.text_view.setText(courierList.get(position).getName());
            holder.text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnDialogItemClick(courierList.get(position).getId(), courierList.get(position).getName());
                }
            });
        } else if (mode.equalsIgnoreCase("vendor")) {
            holder.text_view.setText(vendorList.get(position).getName());
            holder.text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnDialogItemClick(vendorList.get(position).getId(), vendorList.get(position).getName());
                }
            });
        } else {
            holder.text_view.setText(employeeList.get(position).getName());
            holder.text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnDialogItemClick(employeeList.get(position).getId(), employeeList.get(position).getName());
                }
            });
        }
    }

    /**
     * The count comes from the typed list for the current mode. Any mode other than the three
     * named falls through to employees, the same as in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        if (mode.equalsIgnoreCase("location")) {
            return locationList.size();
        } else if (mode.equalsIgnoreCase("courier")) {
            return courierList.size();
        } else if (mode.equalsIgnoreCase("vendor")) {
            return vendorList.size();
        } else {
            return employeeList.size();
        }
    }

    /**
     * Case-sensitive filter: only exact-case substrings match, e.g. "ann" matches "Joanne" and
     * "Ann" does not. An empty filter keeps every item.
     */
    private void setListAndMode(String filter) {
        // All four lists are cleared first so items from an earlier type or filter never remain.
        employeeList.clear();
        locationList.clear();
        courierList.clear();
        vendorList.clear();

        // Only the first element decides the type, and every element is then cast to it, so the
        // list must hold a single type. The size check keeps get(0) from running on an empty list.
        if (objectList.size() > 0 && objectList.get(0) instanceof Employee) {
            mode = "employee";
            for (int i = 0; i < objectList.size(); i++) {
                if (((Employee) objectList.get(i)).getName().contains(filter)) {
                    employeeList.add((Employee) objectList.get(i));
                }
            }
        } else if (objectList.size() > 0 && objectList.get(0) instanceof Location) {
            mode = "location";
            for (int i = 0; i < objectList.size(); i++) {
                if (((Location) objectList.get(i)).getName().contains(filter)) {
                    locationList.add((Location) objectList.get(i));
                }
            }
        } else if (objectList.size() > 0 && objectList.get(0) instanceof Courier) {
            mode = "courier";
            for (int i = 0; i < objectList.size(); i++) {
                if (((Courier) objectList.get(i)).getName().contains(filter)) {
                    courierList.add((Courier) objectList.get(i));
                }
            }
        } else if (objectList.size() > 0 && objectList.get(0) instanceof Vendor) {
            mode = "vendor";
            for (int i = 0; i < objectList.size(); i++) {
                if (((Vendor) objectList.get(i)).getName().contains(filter)) {
                    vendorList.add((Vendor) objectList.get(i));
                }
            }
        }
    }

    /**
     * Uses the same type detection as setListAndMode but copies every item with no filter, then
     * redraws.
     */
    private void loadList() {
        employeeList.clear();
        locationList.clear();
        courierList.clear();
        vendorList.clear();

        if (objectList.size() > 0 && objectList.get(0) instanceof Employee) {
            mode = "employee";
            for (int i = 0; i < objectList.size(); i++) {
                employeeList.add((Employee) objectList.get(i));
            }
        } else if (objectList.size() > 0 && objectList.get(0) instanceof Location) {
            mode = "location";
            for (int i = 0; i < objectList.size(); i++) {
                locationList.add((Location) objectList.get(i));
            }
        } else if (objectList.size() > 0 && objectList.get(0) instanceof Courier) {
            mode = "courier";
            for (int i = 0; i < objectList.size(); i++) {
                courierList.add((Courier) objectList.get(i));
            }
        } else if (objectList.size() > 0 && objectList.get(0) instanceof Vendor) {
            mode = "vendor";
            for (int i = 0; i < objectList.size(); i++) {
                vendorList.add((Vendor) objectList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Lowercases both the name and the filter before the substring test, so "ANN" and "ann" both
     * match "Joanne", and an empty filter keeps every item. The resulting count goes to the size
     * listener before notifyDataSetChanged redraws the rows.
     */
    public void setFilter(String filter) {
        employeeList.clear();
        locationList.clear();
        courierList.clear();
        vendorList.clear();

        if (objectList.size() > 0 && objectList.get(0) instanceof Employee) {
            mode = "employee";
            for (int i = 0; i < objectList.size(); i++) {
                if (((Employee) objectList.get(i)).getName().toLowerCase().contains(filter.toLowerCase())) {
                    employeeList.add((Employee) objectList.get(i));
                }
            }
            if (mAdapterSizeChangeListener != null) {
                mAdapterSizeChangeListener.onAdapterSizeChange(employeeList.size());
            }
        } else if (objectList.size() > 0 && objectList.get(0) instanceof Location) {
            mode = "location";
            for (int i = 0; i < objectList.size(); i++) {
                if (((Location) objectList.get(i)).getName().toLowerCase().contains(filter.toLowerCase())) {
                    locationList.add((Location) objectList.get(i));
                }
            }
            if (mAdapterSizeChangeListener != null) {
                mAdapterSizeChangeListener.onAdapterSizeChange(locationList.size());
            }
        } else if (objectList.size() > 0 && objectList.get(0) instanceof Courier) {
            mode = "courier";
            for (int i = 0; i < objectList.size(); i++) {
                if (((Courier) objectList.get(i)).getName().toLowerCase().contains(filter.toLowerCase())) {
                    courierList.add((Courier) objectList.get(i));
                }
            }
            if (mAdapterSizeChangeListener != null) {
                mAdapterSizeChangeListener.onAdapterSizeChange(courierList.size());
            }
        } else if (objectList.size() > 0 && objectList.get(0) instanceof Vendor) {
            mode = "vendor";
            for (int i = 0; i < objectList.size(); i++) {
                if (((Vendor) objectList.get(i)).getName().toLowerCase().contains(filter.toLowerCase())) {
                    vendorList.add((Vendor) objectList.get(i));
                }
            }
            if (mAdapterSizeChangeListener != null) {
                mAdapterSizeChangeListener.onAdapterSizeChange(vendorList.size());
            }
        } else {
            if (mAdapterSizeChangeListener != null) {
                mAdapterSizeChangeListener.onAdapterSizeChange(0);
            }
        }
        notifyDataSetChanged();
    }
}
