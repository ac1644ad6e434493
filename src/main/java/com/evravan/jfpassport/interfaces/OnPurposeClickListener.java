package com.evravan.jfpassport.interfaces;

public interface OnPurposeClickListener {
    void onPurposeClicked(String purpose_master_id, String purposeTitle, String purposeDetail, int pos);
}
