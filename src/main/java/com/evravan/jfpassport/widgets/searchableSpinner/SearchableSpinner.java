/*
 * Stands in for a spinner with a clickable text view. InitSpinnerDialog creates a
 * SearchableListDialog and registers this view as its item listener, and onClick shows that dialog
 * through the hosting AppCompatActivity's fragment manager. When the dialog reports a choice,
 * onSearchableItemClicked displays the text, stores the id and text for the getters and forwards
 * both to an optional ItemSelectedListener. InitSpinnerDialog must run before any click or dialog
 * setter, because they all use the dialog it creates.
 */
package com.evravan.jfpassport.widgets.searchableSpinner;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.evravan.jfpassport.R;

import java.util.ArrayList;

public class SearchableSpinner extends AppCompatTextView implements
        View.OnClickListener, SearchableListDialog.SearchableItem {

    private ItemSelectedListener listener;
    private String selectedItem = "";
    /**
     * Before any pick the id is "0" and the text is empty; a typed-in value from the dialog
     * arrives with the id "-1".
     */
    private String selectedId = "0";
    private String strHintText;
    private Context context;
    private SearchableListDialog searchableListDialog;


    public SearchableSpinner(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Only this constructor reads the hintText attribute. The other two leave the hint null, so
     * init shows empty text.
     */
    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchableSpinner);
        int _count = typedArray.getIndexCount();
        for (int i = 0; i < _count; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.SearchableSpinner_hintText) {
                strHintText = typedArray.getString(index);
            }
        }
        typedArray.recycle();
        init();
    }


    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        setOnClickListener(this);
        setText(strHintText);
    }


    @Override
    public void onClick(View view) {
        // Stops a second tap from showing the fragment again while it is already added.
        if (searchableListDialog.isAdded()) return;
        // scanForActivity returns null when no AppCompatActivity wraps the context, so this view
        // must be hosted in one.
        searchableListDialog.show(scanForActivity(context).getSupportFragmentManager(), "TAG");
    }

    @Override
    public void onSearchableItemClicked(String id, String item) {
        // The text turns white only after a pick, and the hint keeps its original color until
        // then.
        setTextColor(Color.WHITE);
        setText(item);
        selectedItem = item;
        selectedId = id;
        if (listener != null) listener.OnItemSelected(id, item);
    }

    public void InitSpinnerDialog(ArrayList<?> items, String mode, boolean allow_other_add) {
        // Always cancelable, so the dialog gets a close button and can be dismissed with back.
        // Calling this again replaces the dialog and drops values set through the earlier setters.
        searchableListDialog = SearchableListDialog.newInstance(items, mode, allow_other_add, true);
        searchableListDialog.setOnSearchableItemClickListener(this);
    }

    public void setTitle(String name) {
        searchableListDialog.setTitle(name);
    }

    public void setFieldName(String name) {
        searchableListDialog.setFieldName(name);
    }

    public void setPositiveButton(String name) {
        searchableListDialog.setPositiveButton(name);
    }

    public void setPositiveButton(String name, DialogInterface.OnClickListener onClickListener) {
        searchableListDialog.setPositiveButton(name, onClickListener);
    }

    public void setKeyboardStateVisible(boolean visible) {
        searchableListDialog.setKeyboardStateVisible(visible);
    }

    public void setOnItemSelectedListener(ItemSelectedListener mListener) {
        this.listener = mListener;
    }

    /**
     * Returns the stored id string, not a list position.
     */
    public String getSelectedIndex() {
        return selectedId;
    }

    public String getSelectedItem() {
        return selectedItem;
    }


    /**
     * Walks the ContextWrapper chain, for example a ContextThemeWrapper around the activity, until
     * it reaches an AppCompatActivity, and returns null if it finds none.
     */
    private AppCompatActivity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof AppCompatActivity)
            return (AppCompatActivity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }
}
