/*
 * Receives the id and text of an item clicked in the dialog's list.
 */
package com.evravan.jfpassport.widgets.searchableSpinner;

public interface OnDialogItemClickListener {
    void OnDialogItemClick(String selected_id, String selected_item);
}
