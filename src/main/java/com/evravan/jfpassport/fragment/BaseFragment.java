package com.evravan.jfpassport.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evravan.jfpassport.R;
import com.evravan.jfpassport.helper.Common;

import eightbitlab.com.blurview.BlurView;

public class BaseFragment extends Fragment {
    private View view;
    private BlurView blurView;
    /**
     * Shared by every fragment in the child stack so they can navigate without a reference to this
     * fragment; it is only set once onCreateView has run and is cleared when that fragment is
     * destroyed, so openFragment or closeFragment called outside that throws a NullPointerException.
     */
    private static FragmentManager fragManager;

    public static BaseFragment newInstance() {
        return new BaseFragment();
    }

    static void openFragment(Fragment frag, String animDirection){
        FragmentTransaction transaction = fragManager.beginTransaction();
        // Any direction other than "left_to_right" gets the bottom slide, so a misspelled
        // direction silently falls back to it.
        if (animDirection.equalsIgnoreCase("left_to_right"))
            transaction.setCustomAnimations(R.anim.slide_frag_in_right, R.anim.slide_frag_out_left, R.anim.slide_frag_pop_in_right, R.anim.slide_frag_pop_out_left);
        else
            transaction.setCustomAnimations(R.anim.slide_frag_in_bottom, R.anim.slide_frag_out_bottom, R.anim.slide_frag_in_bottom, R.anim.slide_frag_out_bottom);
        transaction.replace(R.id.frag_frag_holder, frag);
        // Every screen is pushed onto the back stack, so closeFragment pops exactly one screen
        // back.
        transaction.addToBackStack(null).commit();
    }

    static void closeFragment(){
        fragManager.popBackStack();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_base, container, false);

        blurView = view.findViewById(R.id.blurView);
        Common.getInstance().blurBg(getActivity(),blurView);

        // Reassigned on every view creation, so the static manager always points at the most
        // recently created host's child manager.
        fragManager = getChildFragmentManager();
        // The first screen is added with addToBackStack too, so popping it leaves the holder
        // empty. A child stack restored with the view keeps its screens and gets none on top.
        if (fragManager.findFragmentById(R.id.frag_frag_holder) == null)
            openFragment(PurposeFragment.newInstance(),"bottom_to_top");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static manager lets go of this fragment's child manager, unless a newer host holds it.
        if (fragManager == getChildFragmentManager()) fragManager = null;
    }

}
