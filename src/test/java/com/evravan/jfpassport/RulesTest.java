/*
 * Builds the adapter, the dialog and the model directly, with Robolectric supplying the Android
 * classes, and never goes through login or the backend. Each assertion pins one behaviour that the
 * screen tests depend on.
 */
package com.evravan.jfpassport;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.evravan.jfpassport.adapter.DialogListAdapter;
import com.evravan.jfpassport.model.CheckOutModule;
import com.evravan.jfpassport.model.Employee;
import com.evravan.jfpassport.model.Location;
import com.evravan.jfpassport.widgets.searchableSpinner.SearchableListDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the jobs rest on: list filters and modes, the searchable dialog's modes, check-in dates. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static Employee employee(String id, String name) {
        Employee e = new Employee();
        e.setId(id);
        e.setName(name);
        return e;
    }

    private static ArrayList<Employee> employees() {
        // Three hosts: "SHA" matches Asha Rao and Vikram Shah when case is ignored, and "anne"
        // matches only Joanne Das.
        return new ArrayList<>(Arrays.asList(employee("41", "Asha Rao"), employee("42", "Vikram Shah"), employee("43", "Joanne Das")));
    }

    @Test
    public void listFilterIgnoresCaseReportsItsSizeAndTheModeFollowsTheItems() {
        // A one-element array lets the lambda store the size the adapter reports; -1 shows that no
        // report has arrived yet.
        int[] size = {-1};
        // The third argument receives the filtered count after each setFilter call.
        DialogListAdapter adapter = new DialogListAdapter(employees(), (id, name) -> { }, s -> size[0] = s);
        assertEquals(3, adapter.getItemCount());
        adapter.setFilter("SHA");
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, size[0]);
        adapter.setFilter("zz");
        // A filter with no matches reports 0 rather than skipping the report.
        assertEquals(0, size[0]);

        // The search_only constructor filters with case, so a capital query misses a lower-case match.
        assertEquals(1, new DialogListAdapter(employees(), "anne", (id, name) -> { }).getItemCount());
        assertEquals(0, new DialogListAdapter(employees(), "ANNE", (id, name) -> { }).getItemCount());

        Location location = new Location();
        location.setId("1");
        location.setName("Head Office");
        // A null size listener is accepted, and the case-insensitive filter works on locations as
        // well as employees.
        DialogListAdapter locations = new DialogListAdapter(new ArrayList<>(Arrays.asList(location)), (id, name) -> { }, null);
        locations.setFilter("head");
        assertEquals(1, locations.getItemCount());
    }

    /**
     * Runs pending transactions so the dialog exists before its decor view is returned.
     */
    private static View show(AppCompatActivity activity, String mode, boolean allowOther) {
        SearchableListDialog dialog = SearchableListDialog.newInstance(employees(), mode, allowOther, true);
        dialog.setOnSearchableItemClickListener((id, name) -> { });
        dialog.show(activity.getSupportFragmentManager(), "TAG");
        activity.getSupportFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog().getWindow().getDecorView();
    }

    @Test
    public void searchOnlyListAppearsFromTwoLettersAndAddOtherOnlyWhenNothingMatches() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        View searchOnly = show(activity, "search_only", false);
        View list = searchOnly.findViewById(R.id.rvItemList);
        // In search_only mode the list stays hidden until the query has at least two letters, and
        // clearing it hides the list again and shows the message.
        assertEquals(View.GONE, list.getVisibility());
        ((TextView) searchOnly.findViewById(R.id.SearchView)).setText("a");
        assertEquals(View.GONE, list.getVisibility());
        ((TextView) searchOnly.findViewById(R.id.SearchView)).setText("as");
        assertEquals(View.VISIBLE, list.getVisibility());
        ((TextView) searchOnly.findViewById(R.id.SearchView)).setText("");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, searchOnly.findViewById(R.id.tv_msg).getVisibility());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();

        View withOther = show(activity, "list", true);
        TextView other = withOther.findViewById(R.id.other_input);
        ((TextView) withOther.findViewById(R.id.SearchView)).setText("Vik");
        // "Vik" matches Vikram Shah, so no add row; "Print Hub" matches nothing, so the row
        // appears.
        assertEquals(View.GONE, other.getVisibility());
        ((TextView) withOther.findViewById(R.id.SearchView)).setText("Print Hub");
        assertEquals(View.VISIBLE, other.getVisibility());
        // The label keeps the two spaces the dialog puts before the query.
        assertEquals("Add this Item \"  Print Hub\"", other.getText().toString());
    }

    @Test
    public void checkInDateIsShownAsDayMonthYearAndTwelveHourTime() {
        CheckOutModule module = new CheckOutModule();
        // 14:05:09 becomes 02:05 PM, 12:30 stays PM in twelve-hour form, and text not in
        // "yyyy-MM-dd HH:mm:ss" form gives an empty string.
        module.setCheckin_date("2026-12-18 14:05:09");
        assertEquals("18 Dec 2026 02:05 PM", module.getCheckin_date());
        module.setCheckin_date("2026-12-18 12:30:00");
        assertEquals("18 Dec 2026 12:30 PM", module.getCheckin_date());
        module.setCheckin_date("18/12/2026");
        assertEquals("", module.getCheckin_date());
    }
}
