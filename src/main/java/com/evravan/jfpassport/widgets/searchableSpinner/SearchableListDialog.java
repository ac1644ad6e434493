/*
 * Builds a DialogFragment around an AlertDialog whose RecyclerView of items is filtered by a
 * search field as the user types. newInstance stores the items, mode, add-other flag and
 * cancelable flag in the arguments, while the title, button and keyboard mode come from setters
 * that must run before the dialog is shown. onCreateDialog inflates the layout and calls setData
 * to wire the adapter, and onTextChanged then pushes each query to that adapter. A chosen or typed
 * value goes to the SearchableItem listener, and the dialog closes.
 */
package com.evravan.jfpassport.widgets.searchableSpinner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.evravan.jfpassport.R;
import com.evravan.jfpassport.adapter.DialogListAdapter;

import java.util.ArrayList;

// Dialog showing a filterable list of items, optionally letting the user add a typed-in value.
public class SearchableListDialog extends DialogFragment implements
        TextWatcher {

    public interface SearchableItem {
        void onSearchableItemClicked(String id, String item);
    }

    private SearchableItem searchableItem;
    private DialogInterface.OnClickListener onClickListener;
    private String strTitle;
    private String strPositiveButtonText;
    private RecyclerView rvItemList;
    private DialogListAdapter dialogListAdapter;
    /**
     * Stays 0 unless setKeyboardStateVisible runs, which is SOFT_INPUT_STATE_UNSPECIFIED combined
     * with SOFT_INPUT_ADJUST_UNSPECIFIED and leaves the window's default keyboard handling.
     */
    private int softInputMode;

    private static final String ITEMS = "items";
    /**
     * Filter passed to the adapter in search_only mode while the query is empty, where the default
     * mode passes the empty string instead.
     */
    private final static String FALSESearch = "@#$%^";
    private boolean allow_other = false;
    /**
     * Only "search_only", in any case, changes behaviour, and every other value acts as the plain
     * filtered list; setData overwrites this default from the arguments.
     */
    private String mode = "default_list";
    private static final String allow_other_key = "allow_other_key";
    private static final String MODE = "mode";
    private static final String cancelable_key = "cancelable";
    private MaterialEditText searchView;
    private TextView tv_msg;
    private String field_name = "Item";
    private TextView other_input;
    private boolean cancelable = true;


    /**
     * Only these four values go into the arguments bundle; the title, field name, button text,
     * listeners and keyboard mode are held in plain fields.
     */
    public static SearchableListDialog newInstance(
            ArrayList<?> items, String mode, boolean allow_other_add, boolean cancelable) {
        SearchableListDialog searchableListDialog = new SearchableListDialog();

        Bundle args = new Bundle();
        args.putSerializable(ITEMS, items);
        args.putString(MODE, mode);
        args.putBoolean(cancelable_key, cancelable);
        args.putBoolean(allow_other_key, allow_other_add);
        searchableListDialog.setArguments(args);

        return searchableListDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState); // needed to restore a fragment to a previous state.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateDialog has already built the dialog by this point, so the keyboard mode is
        // reapplied to its window here.
        getDialog().getWindow().setSoftInputMode(softInputMode);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.searchable_list_dialog, null);

        // Read before setData and setCancelable because the add-other listener and the button
        // choice both depend on these flags.
        cancelable = getArguments().getBoolean(cancelable_key);
        allow_other = getArguments().getBoolean(allow_other_key);

        setData(v);
        setCancelable(cancelable);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(v);
        // A non-cancelable dialog gets no button and ignores back and outside touches, so it
        // closes only through a selection or onPause.
        if (cancelable) {
            // Falls back to "CLOSE". onClickListener may still be null, in which case the button
            // simply dismisses the dialog.
            String positive_button = (strPositiveButtonText != null) ? strPositiveButtonText : "CLOSE";
            adb.setPositiveButton(positive_button, onClickListener);
        }

        // setTitle must run before the dialog is created; otherwise "Select Item" is shown.
        String title = (strTitle == null) ? "Select Item" : strTitle;
        TextView tv_title = v.findViewById(R.id.title);
        tv_title.setText(title);


        AlertDialog alertDialog = adb.create();
        alertDialog.getWindow().setSoftInputMode(softInputMode);
        return alertDialog;
    }

    /**
     * The title and button setters only store values that onCreateDialog reads, so calling them
     * after the dialog is shown does not change it.
     */
    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public void setFieldName(String name) {
        field_name = name;
    }

    public void setPositiveButton(String name) {
        strPositiveButtonText = name;
    }

    public void setPositiveButton(String name, DialogInterface.OnClickListener onClickListener) {
        strPositiveButtonText = name;
        this.onClickListener = onClickListener;
    }

    /**
     * Must be set before the user picks anything, because both click paths and the add-other
     * prompt call this listener directly.
     */
    public void setOnSearchableItemClickListener(SearchableItem searchableItem) {
        this.searchableItem = searchableItem;
    }

    /**
     * Both choices include SOFT_INPUT_ADJUST_PAN, so the window pans rather than resizes when the
     * keyboard opens; only the state bits differ.
     */
    public void setKeyboardStateVisible(boolean visible) {
        if (visible)
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        else
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /**
     * Requires arguments set through newInstance. The item list is read back with
     * getStringArrayList; its entries keep the model type they were stored with, which the adapter
     * checks.
     */
    private void setData(View v) {
        searchView = v.findViewById(R.id.SearchView);
        // The field starts unfocused and the input method is asked to hide, so the keyboard does
        // not open from this field on its own.
        searchView.clearFocus();
        // The dialog itself is the TextWatcher, so every edit in the field reaches onTextChanged.
        searchView.addTextChangedListener(this);
        tv_msg = v.findViewById(R.id.tv_msg);
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

        final ArrayList<String> items = getArguments().getStringArrayList(ITEMS);
        mode = getArguments().getString(MODE);

        rvItemList = v.findViewById(R.id.rvItemList);
        other_input = v.findViewById(R.id.other_input);
        rvItemList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvItemList.setLayoutManager(layoutManager);


        // search_only starts with the message shown and the list hidden, and the list stays hidden
        // until a query of at least two characters arrives.
        if (mode.equalsIgnoreCase("search_only")) {
            dialogListAdapter = new DialogListAdapter(items, FALSESearch, new OnDialogItemClickListener() {
                @Override
                public void OnDialogItemClick(String selected_id, String selected_item) {
                    // Forwards the chosen pair before dismissing. The search_only adapter gets no
                    // size listener, so the add-other prompt never appears in this mode.
                    searchableItem.onSearchableItemClicked(selected_id, selected_item);
                    getDialog().dismiss();
                }
            });
            tv_msg.setVisibility(View.VISIBLE);
            rvItemList.setVisibility(View.GONE);
        } else {

            // Stays null unless allow_other is set, in which case the adapter has no size callback
            // and the add-other prompt never shows.
            OnAdapterSizeChangedListener onAdapterSizeChangedListener = null;
            if (allow_other) {
                onAdapterSizeChangedListener = new OnAdapterSizeChangedListener() {
                    @Override
                    public void onAdapterSizeChange(int size) {
                        // The prompt appears only when filtering leaves no matches for a non-empty
                        // query; any other count restores the list and hides the prompt.
                        if (allow_other && size == 0 && searchView.getText().toString().length() > 0) {
                            rvItemList.setVisibility(View.GONE);
                            other_input.setVisibility(View.VISIBLE);
                            // Example: field name "City" and query "Pune" give: Add this City "
                            // Pune", with Pune in bold. setText("") clears the previous prompt
                            // before the pieces are appended.
                            String t = "Add this " + field_name + " \"  ";
                            String tempOther = searchView.getText().toString();
                            other_input.setText("");
                            other_input.append(t);

                            SpannableStringBuilder builder = new SpannableStringBuilder(tempOther);
                            builder.setSpan(
                                    new StyleSpan(Typeface.BOLD),
                                    0,
                                    tempOther.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            other_input.append(builder);
                            other_input.append("\"");
                            // The click listener is replaced on each zero-size report and reads
                            // the search text at click time, so it returns whatever is typed when
                            // tapped, with the id "-1".
                            other_input.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchableItem.onSearchableItemClicked("-1", searchView.getText().toString());
                                    getDialog().dismiss();
                                }
                            });

                        } else {
                            rvItemList.setVisibility(View.VISIBLE);
                            other_input.setVisibility(View.GONE);

                        }
                    }
                };
            }


            // In default mode the message is hidden and the list is visible from the start.
            dialogListAdapter = new DialogListAdapter(items, new OnDialogItemClickListener() {
                @Override
                public void OnDialogItemClick(String selected_id, String selected_item) {
                    searchableItem.onSearchableItemClicked(selected_id, selected_item);
                    getDialog().dismiss();
                }
            }, onAdapterSizeChangedListener);
            tv_msg.setVisibility(View.GONE);
            rvItemList.setVisibility(View.VISIBLE);
        }
        rvItemList.setAdapter(dialogListAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses whenever the host pauses, so the dialog never stays up across backgrounding,
        // and its setter-only state is not needed again later.
        dismiss();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Edits are ignored until setData has attached the adapter.
        if (rvItemList.getAdapter() != null) {
            // For an empty query, search_only goes back to the FALSESearch filter with the message
            // shown, while the default mode clears the filter and shows the list.
            if (TextUtils.isEmpty(charSequence)) {
                if (mode.equalsIgnoreCase("search_only")) {
                    ((DialogListAdapter) rvItemList.getAdapter()).setFilter(FALSESearch);
                    tv_msg.setVisibility(View.VISIBLE);
                    rvItemList.setVisibility(View.GONE);
                } else {
                    ((DialogListAdapter) rvItemList.getAdapter()).setFilter("");
                    tv_msg.setVisibility(View.GONE);
                    rvItemList.setVisibility(View.VISIBLE);
                }
            } else {
                // In search_only mode a single character makes no call: typing "a" leaves the
                // message shown, and "ab" filters and shows the list. Deleting back from "ab" to
                // "a" also makes no call, so the "ab" filter stays.
                if (!mode.equalsIgnoreCase("search_only") || charSequence.length() > 1) {
                    ((DialogListAdapter) rvItemList.getAdapter()).setFilter(charSequence.toString());
                    if (mode.equalsIgnoreCase("search_only")) {
                        tv_msg.setVisibility(View.GONE);
                        rvItemList.setVisibility(View.VISIBLE);
                    } else {
                        tv_msg.setVisibility(View.GONE);
                        rvItemList.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

}
