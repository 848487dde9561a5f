/*
 * Checks the admin's Locations screen in three cases. A field user's pin, made through the real
 * pin flow with a simulated GPS fix, must appear in today's route. A seeded past day must list its
 * stops in time order. An employee with nothing recorded must get an explanatory message. routes
 * and show wrap the employee selection and the Show Route tap, so each test reads the list
 * adapter's items as strings.
 */
package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calmeto.making.activity.ActHome;
import com.calmeto.making.fragment.FragmentLocationRoutes;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The admin's Locations screen shows an employee's punches and points of a day. */
public class LocationRoutesTest extends AppHost {

    /** Signs in as admin and opens Locations once the employees have arrived. */
    private View routes() {
        ActHome admin = signIn("admin", "admin@123");
        select(admin, R.id.trLocations);
        assertTrue(shown(admin) instanceof FragmentLocationRoutes);
        View screen = shown(admin).getView();
        // The employee spinner gets its adapter only after the list arrives, so selecting earlier
        // would find nothing.
        waitUntil("the employees", () -> ((Spinner) screen.findViewById(R.id.spEmployee)).getAdapter() != null);
        return screen;
    }

    /** Picks the employee, taps Show Route and returns the listed stops. */
    private List<String> show(View screen, String employee) {
        Spinner spinner = screen.findViewById(R.id.spEmployee);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Matches the label exactly; if no entry matches, the spinner keeps its current
            // selection.
            if (spinner.getAdapter().getItem(i).toString().equals(employee)) spinner.setSelection(i);
        }
        ListView list = screen.findViewById(R.id.lvRoute);
        // Keeps the old adapter so the wait below ends only once Show Route installs a new one; a
        // screen that reused its adapter would make this wait time out.
        ListAdapter before = list.getAdapter();
        screen.findViewById(R.id.btnShowRoute).performClick();
        waitUntil("the route", () -> list.getAdapter() != before);
        List<String> stops = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) stops.add(list.getAdapter().getItem(i).toString());
        return stops;
    }

    @Test
    public void adminSeesAFieldUsersPunchesAndPointsInOrder() {
        // Seeds an attendance row for user 101, dated today with an empty out_time, before the pin
        // is taken.
        JsonObject day = new JsonObject();
        day.addProperty("user_id", "101");
        day.addProperty("date", LocalDate.now().toString());
        day.addProperty("out_time", "");
        server.insert("attendance", "tran_id", day);
        // Grants location permission and enables GPS in the shadowed system services before the
        // field user signs in.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActHome ravi = signIn("ravi", "ravi@123");
        ravi.findViewById(R.id.navPinLocation).performClick();
        idle();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog remark = dialog();
        ((EditText) remark.findViewById(R.id.etRemark)).setText("Visited Green Agro");
        remark.findViewById(R.id.btnSubmit).performClick();
        reportFix(18.5642, 73.7769);
        waitForCalls("add_in_out_details", 1);
        // Clearing the saved preferences signs the field user out, so the admin sign-in below
        // starts fresh.
        prefs().edit().clear().commit();

        View screen = routes();
        List<String> today = show(screen, "Ravi Patil");
        assertEquals(1, today.size());
        assertTrue(today.get(0), today.get(0).contains("Pin") && today.get(0).contains("18.5642") && today.get(0).contains("Visited Green Agro"));

        screen.findViewById(R.id.tvRouteDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Month index 5 is the sixth month, which is why the label shows 06.
        picker.updateDate(2024, 5, 3);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03-06-2024", ((TextView) screen.findViewById(R.id.tvRouteDate)).getText().toString());
        List<String> stops = show(screen, "Ravi Patil");
        assertEquals(5, stops.size());
        String[] expected = {"09:05:12  In Punch\nShivaji Nagar", "10:30:00  Point\nAundh", "12:10:05  Pin\nPimpri",
                "14:00:00  Point\nHinjewadi", "18:20:40  Out Punch\nShivaji Nagar"};
        // Uses startsWith because each stop's text may continue after the place name; the order
        // asserted is by time across the punch, point and pin kinds.
        for (int i = 0; i < 5; i++) assertTrue(stops.get(i), stops.get(i).startsWith(expected[i]));
    }

    @Test
    public void aDayWithNoPointsSaysSo() {
        View screen = routes();
        assertTrue(show(screen, "Meena Joshi").isEmpty());
        TextView none = screen.findViewById(R.id.tvNoRoute);
        assertEquals(View.VISIBLE, none.getVisibility());
        // The message uses today's date in the route-date label's format, because no date was
        // picked here.
        assertEquals("No locations recorded for Meena Joshi on " + new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()),
                none.getText().toString());
    }
}
