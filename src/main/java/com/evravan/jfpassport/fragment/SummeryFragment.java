/*
 * Shows a checked-in visitor's photo and details, sends the badge to the printer when printing is
 * enabled, and returns to the home screen on its own. Values arrive through the argument Bundle
 * built by newInstance. The auto-close is a Handler runnable posted in onResume and removed in
 * onPause, so it fires only if the fragment stays resumed for the full DISPLAY_TIME. The close
 * button ends the flow at once and cancels the timer. When the printer answers, the badge is
 * marked printed for this visitor_log_id through HomeActivityViewModel.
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
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.evravan.jfpassport.HomeActivity;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.helper.BadgePrinting;
import com.evravan.jfpassport.helper.Common;
import com.evravan.jfpassport.helper.JfServer;
import com.evravan.jfpassport.helper.PrefManager;
import com.evravan.jfpassport.interfaces.OnPrintReceivedListener;
import com.evravan.jfpassport.model.PrintData;
import com.evravan.jfpassport.viewModel.HomeActivityViewModel;

import eightbitlab.com.blurview.BlurView;

/**
 * Summary of a visitor just checked in. Prints the badge when badge printing is on and a printer is
 * saved, and closes all fragments after DISPLAY_TIME unless the user closes it first.
 */
public class SummeryFragment extends Fragment {

    private View view;
    private BlurView blurView;
    private String visitor_log_id, visitor_id, image_name, name, company_name, countryCode, mobile_no, purpose_name, emp_name;

    /**
     * Created in onResume and removed in onPause or by the close button; both may be null after a
     * close.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * This is in milliseconds, so 30000 means 30 seconds.
     */
    private final int DISPLAY_TIME = 30000;

    public static SummeryFragment newInstance(String visitor_log_id, String visitor_id, String image_name, String name, String company_name,
                                              String countryCode, String mobile_no, String purpose_name, String emp_name) {
        SummeryFragment frag = new SummeryFragment();
        Bundle args = new Bundle();
        args.putString("visitor_log_id", visitor_log_id);
        args.putString("visitor_id", visitor_id);
        args.putString("image_name", image_name);
        args.putString("name", name);
        args.putString("company_name", company_name);
        args.putString("cc", countryCode);
        args.putString("mobile_no", mobile_no);
        args.putString("purpose_name", purpose_name);
        args.putString("emp_name", emp_name);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_summery, container, false);
        blurView = view.findViewById(R.id.blurView);
        Common.getInstance().blurBg(getActivity(), blurView);

        if (getArguments() != null) {
            visitor_log_id = getArguments().getString("visitor_log_id");
            visitor_id = getArguments().getString("visitor_id");
            image_name = getArguments().getString("image_name");
            name = getArguments().getString("name");
            company_name = getArguments().getString("company_name");
            countryCode = getArguments().getString("cc");
            mobile_no = getArguments().getString("mobile_no");
            purpose_name = getArguments().getString("purpose_name");
            emp_name = getArguments().getString("emp_name");
        }

        ImageView visitor_image = view.findViewById(R.id.visitor_image);
        // The same drawable shows while the image loads and if the load fails.
        Glide.with(this).load(JfServer.backendUrl("https://files.example/visitor_img/" + image_name))
                .placeholder(R.drawable.delivery_default)
                .error(R.drawable.delivery_default)
                .into(visitor_image);

        ((TextView) view.findViewById(R.id.visitor_name)).setText(name);
        ((TextView) view.findViewById(R.id.visitor_company)).setText(company_name);
        ((TextView) view.findViewById(R.id.visitor_mobile)).setText("+" + countryCode + " " + mobile_no);
        ((TextView) view.findViewById(R.id.visitor_purpose)).setText("Purpose : " + purpose_name);
        ((TextView) view.findViewById(R.id.visitor_host)).setText("To meet : " + emp_name);

        PrefManager pref = new PrefManager();
        // Prints only when badge printing is "yes", in any case, and a printer model is stored; an
        // empty model skips printing.
        if (pref.getPrintBadge(getActivity()).equalsIgnoreCase("yes") && !pref.getPrinterModel(getActivity()).equalsIgnoreCase("")) {
            Activity act = getActivity();
            // Company and location come from the login data, read here with literal keys rather
            // than PrefManager constants.
            PrintData printData = new PrintData(visitor_log_id, pref.getLoginData(act, "company_name"), pref.getLoginData(act, "location_name"),
                    visitor_id, name, company_name, purpose_name, emp_name);
            // act is captured rather than calling getActivity() in the callback, which may arrive
            // after this fragment has gone.
            new BadgePrinting(act, pref.getPrinterIp(act)).printBadge(printData, new OnPrintReceivedListener() {
                @Override
                public void onPrintReceived(String printStatus) {
                    // printStatus is not read, so any printer answer marks the badge printed. If
                    // printBadge throws, no answer comes and nothing is updated.
                    ViewModelProvider.AndroidViewModelFactory.getInstance(act.getApplication())
                            .create(HomeActivityViewModel.class).updateBadgePrinted(act, visitor_log_id);
                }
            });
        }

        ImageButton close_btn = view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).closeAllFragments();
                    // The timer is cancelled after closing, so the runnable cannot call
                    // closeAllFragments a second time.
                    if (handler != null && runnable != null) {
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
        // Hides any keyboard left open by the earlier form fields once the view exists.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Handler and runnable are made on each resume, so the count restarts. If the
        // fragment is paused 20 s in and then resumed, the summary stays another full 30 s.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                ((HomeActivity) getActivity()).closeAllFragments();
            }
        };
        handler.postDelayed(runnable, DISPLAY_TIME);
    }

    @Override
    public void onPause() {
        // Removing the callback stops the close from firing while paused; onResume posts a fresh
        // one.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onPause();
    }
}
