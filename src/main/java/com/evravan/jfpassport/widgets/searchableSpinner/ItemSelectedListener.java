/*
 * Receives the id and text of the item a SearchableSpinner reports as chosen.
 */
package com.evravan.jfpassport.widgets.searchableSpinner;

public interface ItemSelectedListener {
    void OnItemSelected(String selected_id, String selected_item);
}
