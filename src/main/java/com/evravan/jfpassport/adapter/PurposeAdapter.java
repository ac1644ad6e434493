/*
 * Shows each purpose as a button labelled with its name. A tap passes that purpose's name, id,
 * short code and list position to OnPurposeClickListener.
 */
package com.evravan.jfpassport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.interfaces.OnPurposeClickListener;
import com.evravan.jfpassport.model.Purpose;

import java.util.ArrayList;

public class PurposeAdapter extends RecyclerView.Adapter<PurposeAdapter.ViewMaker> {
    /**
     * Held by reference and never changed here; its order sets the order of the buttons.
     */
    private ArrayList<Purpose> purposes;
    private OnPurposeClickListener listener;


    class ViewMaker extends RecyclerView.ViewHolder {
        MaterialButton btn;

        ViewMaker(View v) {
            super(v);
            btn = v.findViewById(R.id.blur_btn);
        }
    }


    public PurposeAdapter(ArrayList<Purpose> purposes,
                          OnPurposeClickListener listener) {
        this.purposes = purposes;
        this.listener = listener;
    }

    @Override
    public ViewMaker onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.purpose_item, parent, false);
        return new ViewMaker(v);
    }

    /**
     * The click listener is replaced on every bind so that a reused holder reports the purpose at
     * the position it was last bound to.
     */
    @Override
    public void onBindViewHolder(ViewMaker holder, final int position) {
        holder.btn.setText(purposes.get(position).getName());
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPurposeClicked(purposes.get(position).getName(),
                        purposes.get(position).getId(),
                        purposes.get(position).getShort_code(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return purposes.size();
    }
}
