/*
 * Shows the outcome of a recorded delivery: the uploaded photo loaded by Glide from the
 * delivery_img folder, the company name from login preferences, and From, By and To lines for the
 * vendor, courier and employee. Every fragment is closed through the host activity either when the
 * close button is tapped or after a timer runs out. The timer is posted in onResume and removed in
 * onPause, so time spent paused does not count and each resume restarts the full wait.
 */
package com.evravan.jfpassport.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evravan.jfpassport.HomeActivity;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.helper.JfServer;
import com.evravan.jfpassport.helper.PrefManager;

import eightbitlab.com.blurview.BlurView;

public class DeliverySummeryFragment extends Fragment {

    private View view;
    private BlurView blurView;
    private String purpose_name;
    private String image_name;
    private String emp_name;
    private String courier_name;
    private String vendor_name;
    private ImageView delivery_image;
    private TextView company_full_name;
    private TextView delivery_from;
    private TextView delivery_by;
    private TextView delivery_to;
    private ImageButton close_btn;

    private Handler handler;
    private Runnable runnable;
    /**
     * Delay in milliseconds before the auto close: 30000 gives 30 seconds.
     */
    private final int DISPLAY_TIME = 30000;

    public static DeliverySummeryFragment newInstance(String purpose_name, String image_name, String emp_name, String courier_name, String vendor_name) {
        DeliverySummeryFragment frag = new DeliverySummeryFragment();
        Bundle args = new Bundle();
        args.putString("purpose_name", purpose_name);
        args.putString("image_name", image_name);
        args.putString("emp_name", emp_name);
        args.putString("courier_name", courier_name);
        args.putString("vendor_name", vendor_name);
        frag.setArguments(args);
        return frag;
    }

    public DeliverySummeryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_delivery_summery, container, false);
        blurView = view.findViewById(R.id.blurView);
        Common.getInstance().blurBg(getActivity(), blurView);

        if (getArguments() != null)
        {
            purpose_name = getArguments().getString("purpose_name");
            image_name = getArguments().getString("image_name");
            emp_name = getArguments().getString("emp_name");
            courier_name = getArguments().getString("courier_name");
            vendor_name = getArguments().getString("vendor_name");
        }

        delivery_image = view.findViewById(R.id.delivery_image);
        // For example, image_name "ABC_DeliveryImage_123.jpeg" becomes
        // ".../delivery_img/ABC_DeliveryImage_123.jpeg", which is passed through
        // JfServer.backendUrl before loading; while it loads or if it fails, the default drawable
        // shows.
        String  delivery_image_url = "https://files.example/delivery_img/" + image_name;
        Glide.with(this).load(JfServer.backendUrl(delivery_image_url))
                .placeholder(R.drawable.delivery_default)
                .error(R.drawable.delivery_default)
                .into(delivery_image);

        company_full_name = view.findViewById(R.id.company_full_name);
        delivery_from = view.findViewById(R.id.delivery_from);
        delivery_by = view.findViewById(R.id.delivery_by);
        delivery_to = view.findViewById(R.id.delivery_to);

        PrefManager pref = new PrefManager();
        company_full_name.setText(pref.getLoginData(getActivity(),"company_name"));
        // A missing name is concatenated as the text "null", for example "From : null".
        delivery_from.setText("From : "+vendor_name);
        delivery_by.setText("By : "+courier_name);
        delivery_to.setText("To : "+emp_name);

        close_btn = view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap after detachment; the pending timer is removed and cleared
                // so it cannot close the fragments a second time.
                if (getActivity() != null){
                    ((HomeActivity) getActivity()).closeAllFragments();
                    if(handler != null && runnable != null){
                        handler.removeCallbacks(runnable);
                        handler = null;
                        runnable = null;
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        autoCloseFragment();
    }

    @Override
    public void onPause() {
        // Only the posted callback is removed here; the fields stay set, and the next onResume
        // replaces them with a fresh handler and runnable.
        if (handler != null && runnable != null){
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }

    private void autoCloseFragment(){
        // Created during onResume on the main thread, so the runnable runs on the main looper,
        // where fragment transactions are allowed.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                ((HomeActivity) getActivity()).closeAllFragments();
            }
        };
        // Close the summary automatically after the display time
        handler.postDelayed(runnable, DISPLAY_TIME);
    }
}
