/*
 * Lists the visit purposes and sends each choice to the right next screen. onCreateView starts a
 * master fetch behind a loader, then watches the purpose list from the view model. The first list
 * builds the adapter and later ones only redraw it. A tap is routed by the purpose's short code:
 * "vendor" only shows a toast, "delivery" opens DeliveryDetailForm, and any other code opens
 * MobileNoFragment for the visitor flow. The close button ends every open fragment through the
 * host activity.
 */
package com.evravan.jfpassport.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evravan.jfpassport.HomeActivity;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.adapter.PurposeAdapter;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.interfaces.OnPurposeClickListener;
import com.evravan.jfpassport.model.Purpose;
import com.evravan.jfpassport.viewModel.HomeActivityViewModel;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;

public class PurposeFragment extends Fragment {


    private View view;
    private BlurView blurView;
    private HomeActivityViewModel homeActivityViewModel;
    private RecyclerView rv_purpose;
    private PurposeAdapter pa;

    public PurposeFragment() {

    }

    /**
     * Takes no arguments; the purpose chosen here is passed on through the next screen's
     * newInstance.
     */
    public static PurposeFragment newInstance() {
        return new PurposeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_purpos, container, false);

        blurView = view.findViewById(R.id.blurView);
        Common.getInstance().blurBg(getActivity(),blurView);

        ImageButton close_btn=view.findViewById(R.id.close_btn);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close
                ((HomeActivity)getActivity()).closeAllFragments();
            }
        });

        // The loader is hidden on the first value of getIsMastersLoaded, whatever that value is.
        AlertDialog dialog= Common.getInstance().showLoader(getActivity(),"Fetching masters");

        homeActivityViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(HomeActivityViewModel.class);

        homeActivityViewModel.fetchMasters(getActivity());

        homeActivityViewModel.getIsMastersLoaded().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Common.getInstance().hideLoader(dialog);
            }
        });

        rv_purpose=view.findViewById(R.id.rv_purpose);
        // Rows are told the list's own size does not change with its contents.
        rv_purpose.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_purpose.setLayoutManager(layoutManager);

        // The first value creates the adapter around that list; later values only redraw, so new
        // items appear only when the view model updates the same list object.
        homeActivityViewModel.getLivePurposeList().observe(this, new Observer<ArrayList<Purpose>>() {
            @Override
            public void onChanged(ArrayList<Purpose> purposes) {

                if (rv_purpose.getAdapter() == null) {

                    pa = new PurposeAdapter(purposes, new OnPurposeClickListener() {
                        @Override
                        public void onPurposeClicked(String purpose_name,String purpose_id,String short_code,int position) {

                            // Short codes are compared without regard to case, so "Vendor" and
                            // "VENDOR" both reach the toast.
                            if(short_code.equalsIgnoreCase("vendor")){
                                Toast.makeText(getContext(), "open in vendor mode", Toast.LENGTH_SHORT).show();
                            }else {
                                // Delivery skips the mobile-number step and passes only the
                                // purpose values on.
                                if(short_code.equalsIgnoreCase("delivery")){
                                    //go to delivery mode open details fragment
                                    BaseFragment.openFragment(DeliveryDetailForm.newInstance(purpose_id,purpose_name,short_code), "left_to_right");
                                }else {
                                    // visitor mode
                                    BaseFragment.openFragment(MobileNoFragment.newInstance(purpose_id, purpose_name,short_code), "left_to_right");

                                }
                            }
                        }
                    });
                    rv_purpose.setAdapter(pa);
                } else {
                    rv_purpose.getAdapter().notifyDataSetChanged();
                }

            }
        });

        return view;
    }

    /**
     * When the screen pauses, drops observers owned by the host activity on the purpose and
     * location lists; the null check covers a pause before onCreateView has run.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(homeActivityViewModel != null) {
            homeActivityViewModel.getLivePurposeList().removeObservers(getActivity());
            homeActivityViewModel.getLiveLocationList().removeObservers(getActivity());

        }

    }


}
