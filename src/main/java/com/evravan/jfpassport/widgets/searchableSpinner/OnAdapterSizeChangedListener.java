/*
 * Receives an item count; SearchableListDialog treats zero as the cue to offer adding typed text.
 */
package com.evravan.jfpassport.widgets.searchableSpinner;

public interface OnAdapterSizeChangedListener {
    void onAdapterSizeChange(int size);
}
