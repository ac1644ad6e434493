/*
 * Single callback passing a purpose's name, id and short code plus an int position.
 */
package com.evravan.jfpassport.interfaces;

public interface OnPurposeClickListener {
    void onPurposeClicked(String purpose_name, String purpose_id, String short_code, int pos);
}
