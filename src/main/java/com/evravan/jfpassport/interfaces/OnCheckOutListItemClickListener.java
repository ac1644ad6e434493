/*
 * Callbacks that a list item raises with its position and CheckOutModule; the badge-print callback
 * also receives an AppCompatButton.
 */
package com.evravan.jfpassport.interfaces;

import androidx.appcompat.widget.AppCompatButton;

import com.evravan.jfpassport.model.CheckOutModule;

public interface OnCheckOutListItemClickListener {
    void onCheckoutItemClick(int position, CheckOutModule module);

    void onPrintBadgeItemClick(int position, CheckOutModule module, AppCompatButton btn);
}
