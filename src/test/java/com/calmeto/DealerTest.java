/*
 * Drives the dealer screens of ActHome under Robolectric against the CrmServer stub. The shared
 * entry path signs in, grants location, enables GPS and reports a position before the home
 * activity starts, then taps the drawer's dealer entry. Signed in as ravi, that entry shows the
 * nearby-dealer list; signed in as meena, it shows the registration form. Helpers read list rows,
 * fill fields and pick spinner entries only once they have loaded, idling the main looper between
 * steps. Each test acts through the views, then checks the toast or dialog shown, the requests the
 * stub received and the rows it stored.
 */
package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.making.activity.ActHome;
import com.calmeto.making.fragment.FragmentAddRemarkDealer;
import com.calmeto.making.fragment.FragmentDealerRegistration;
import com.calmeto.making.fragment.FragmentPinLocation;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stub.crm.CrmServer;

/** Dealers near the user, registering and updating a dealer, pins and remarks. */
public class DealerTest extends AppHost {

    /**
     * The position every location-dependent test reports; the pin tests expect exactly these
     * values back as the stored latitude and longitude.
     */
    private static final double LAT = 18.5204, LNG = 73.8567;

    /** Signs in with GPS on at a known position and opens the drawer's dealer entry. */
    private ActHome dealers(String user, String password) {
        signIn(user, password);
        // Permissions and the enabled GPS provider are set before startHome, so the home activity
        // finds location usable from its first screen.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The position is reported before the activity exists, so a location is already available
        // when the dealer screen asks for one.
        reportFix(LAT, LNG);
        ActHome home = startHome();
        select(home, R.id.tr_dealer_enquiry);
        return home;
    }

    /** The names listed by DEALER DETAILS, once loaded. */
    private List<String> listed(ActHome home, int atLeast) {
        List<String> names = new ArrayList<>();
        // Rows are counted as laid-out children of the RecyclerView, so the wait ends only once
        // the fragment is showing and at least atLeast rows are on screen; a lower atLeast would
        // let the list be read half-filled.
        waitUntil("the dealer list", () -> shown(home) instanceof FragmentPinLocation && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.rvNearbyDealers)).getChildCount() >= atLeast);
        RecyclerView rv = shown(home).getView().findViewById(R.id.rvNearbyDealers);
        // Names come back in display order, which the tests compare against the expected
        // nearest-first order.
        for (int i = 0; i < rv.getChildCount(); i++) names.add(text(rv.getChildAt(i), R.id.tvDealerName));
        return names;
    }

    /**
     * Returns the i-th laid-out row of the dealer list in the fragment currently shown; the list
     * must already be loaded, as listed ensures.
     */
    private View row(ActHome home, int i) {
        return ((RecyclerView) shown(home).getView().findViewById(R.id.rvNearbyDealers)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void choose(View form, int spinnerId, String name) {
        Spinner spinner = form.findViewById(spinnerId);
        // Spinner entries arrive asynchronously from the stub, so the wait polls until an entry
        // with exactly this text exists; selecting earlier would find nothing to select.
        waitUntil(name, () -> {
            for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(name)) return true;
            return false;
        });
        // as a tap in the list does: the spinner tells its listener once, after its layout (this
        // host's one-argument setSelection would also tell it at once, a second time)
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(name)) spinner.setSelection(i, false);
        // Idling 100 ms lets the layout pass deliver the selection to the listener, so anything
        // the listener loads or resets happens before the next choice is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View form(ActHome home) {
        // Both registration and update land on FragmentDealerRegistration; the wait also requires
        // its view to exist before fields are touched.
        waitUntil("the dealer form", () -> shown(home) instanceof FragmentDealerRegistration && shown(home).getView() != null);
        return shown(home).getView();
    }

    /** Meena (no user_type) opens DEALER REGISTRATION straight from the drawer. */
    private View newDealerForm(ActHome home) {
        View form = form(home);
        // The remark spinner is filled from one getRemarkList call; waiting for it keeps the later
        // remark choice from racing that load.
        waitForCalls("getRemarkList", 1);
        type(form, R.id.et_outlet_name, "Kisan Seva Kendra");
        type(form, R.id.et_contact_person, "Mahesh Kale");
        type(form, R.id.et_mobile_no, "9890077777");
        type(form, R.id.et_address, "Wagholi, Pune");
        type(form, R.id.et_remark, "Wants a stock scheme");
        form.findViewById(R.id.etDealerDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // The month argument is zero-based, so 2 is March: the form then shows 09-03-1982 and the
        // stored row holds 1982-03-09.
        picker.updateDate(1982, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // State, district and taluka are chosen in that order because choose waits for each next
        // list to fill after the previous choice.
        choose(form, R.id.spinner_state_name, "Maharashtra");
        choose(form, R.id.spinner_dist_name, "Pune");
        choose(form, R.id.spinner_taluka_name, "Haveli");
        choose(form, R.id.spinnerRemark, "Call Back Later");
        return form;
    }

    @Test
    public void listsTheUsersDealersNearThePositionNearestFirst() {
        ActHome home = dealers("ravi", "ravi@123");
        assertEquals("DEALER DETAILS", home.getTitle().toString());
        assertEquals(List.of("Shree Krishi Kendra", "Patil Agro Agencies"), listed(home, 2));
        // The distance text is read from the first row, the nearest dealer to the reported
        // position.
        assertEquals("0.62 km", text(row(home, 0), R.id.tvDealerDistance));
        // The list request carries the signed-in user's id, 101 for ravi.
        assertEquals("101", server.calls("getNearByOutlets").get(0).field("user_id"));
    }

    @Test
    public void userWithoutTypeRegistersADealerDirectly() {
        ActHome home = dealers("meena", "meena@123");
        assertEquals("DEALER REGISTRATION", home.getTitle().toString());
        View form = newDealerForm(home);
        assertEquals("09-03-1982", text(form, R.id.etDealerDob));
        form.findViewById(R.id.btn_submit).performClick();
        // A new position is reported only after submit, and the stored latitude of 18.58 shows the
        // registration uses a reading taken at submit time rather than the earlier one.
        reportFix(18.58, 73.98);
        waitForCalls("pin_location", 1);
        // The wait ends only on a SweetAlertDialog of success type, so a progress or error alert
        // left showing would keep it waiting.
        waitUntil("the answer", () -> dialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) dialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        CrmServer.Req sent = server.calls("pin_location").get(0);
        assertEquals("102", sent.field("user_id"));
        assertEquals("111", sent.field("taluka"));
        assertEquals("2", sent.field("fld_remark_id"));
        // A form opened from the drawer, not from a listed dealer, is sent as a NEW registration.
        assertEquals("NEW", sent.field("registrationType"));
        JsonObject stored = server.find("outlets", "fld_outletper_mobile", "9890077777");
        assertEquals("1982-03-09", stored.get("fld_dob").getAsString());
        assertEquals("18.58", stored.get("fld_latitude").getAsString());
    }

    @Test
    public void withNoFixTheRegistrationSaysSoAndLeavesTheFormFree() {
        signIn("meena", "meena@123");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActHome home = startHome();
        select(home, R.id.tr_dealer_enquiry);
        newDealerForm(home).findViewById(R.id.btn_submit).performClick();
        // No position is ever reported here, so five seconds of looper time lets the location wait
        // run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));  // the location wait ends with no fix
        assertTrue(dialog() instanceof AlertDialog && dialog().isShowing());
        // Checks every shown dialog, not just the latest, so no SweetAlertDialog such as a
        // progress alert is left showing over the form.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SweetAlertDialog && d.isShowing()));
        assertTrue(server.calls("pin_location").isEmpty());
    }

    @Test
    public void registrationChecksEachFieldInOrderAndSendsNothing() {
        ActHome home = dealers("meena", "meena@123");
        View form = newDealerForm(home);
        // Each row holds a field's resource name, a bad value, the toast it must raise and a good
        // value to restore. Restoring a valid value before the next step leaves exactly one
        // failing field per submit, so the rows run in the order the form checks them. An empty
        // alternate mobile is accepted while 12345 is refused.
        String[][] steps = {
                {"et_outlet_name", "", "Please Enter Dealer Name", "Kisan Seva Kendra"},
                {"et_contact_person", "", "Please Enter Proprietor Name", "Mahesh Kale"},
                {"et_mobile_no", "98900", "Please Enter Valid Mobile No.", "9890077777"},
                {"etDealerDob", "", "Please Enter Date Of Birth", "09-03-1982"},
                {"et_mobile_no2", "12345", "Please Enter Valid Alternate Mobile No.", ""},
                {"et_email", "kale@", "Please Enter Valid Email Id.!", "kale@example.com"},
                {"et_address", "", "Please Enter Address", "Wagholi, Pune"},
                {"et_remark", "", "Please Enter Remark  ", "ok"}};
        for (String[] step : steps) {
            // Field ids are looked up by their resource name at run time, which lets the table
            // above name them as strings.
            int id = home.getResources().getIdentifier(step[0], "id", home.getPackageName());
            type(form, id, step[1]);
            form.findViewById(R.id.btn_submit).performClick();
            assertEquals(step[2], toast());
            type(form, id, step[3]);
        }
        // Taluka is reset first, then district, then state. The district toast appearing while
        // taluka is still unset shows that district is checked before taluka, and likewise state
        // before district.
        choose(form, R.id.spinner_taluka_name, "Select Taluka *");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select Taluka", toast());
        choose(form, R.id.spinner_dist_name, "Select District *");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select District", toast());
        choose(form, R.id.spinner_state_name, "Select State *");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select State", toast());
        assertTrue(server.calls("pin_location").isEmpty());
    }

    /** Opens Update on the first listed dealer (Shree Krishi Kendra) and waits for the prefill. */
    private View updateForm(ActHome home) {
        // The list must be on screen before its first row's Update button can be tapped.
        listed(home, 2);
        row(home, 0).findViewById(R.id.btnUpdate).performClick();
        View form = form(home);
        // Prefill ends with the cascaded taluka spinner, so its showing Mulshi marks the whole
        // form as loaded.
        waitUntil("the stored taluka", () -> ((Spinner) form.findViewById(R.id.spinner_taluka_name)).getSelectedItem().toString().equals("Mulshi"));
        return form;
    }

    @Test
    public void updatesADealerAndReturnsToTheList() {
        ActHome home = dealers("ravi", "ravi@123");
        View form = updateForm(home);
        assertEquals("9822011111", text(form, R.id.et_mobile_no));
        assertEquals("14-06-1975", text(form, R.id.etDealerDob));
        // On an update the remark field is hidden, unlike on a new registration.
        assertEquals(View.GONE, form.findViewById(R.id.et_remark).getVisibility());
        type(form, R.id.et_address, "New Market Yard, Pune");
        form.findViewById(R.id.btn_submit).performClick();
        // As in registration, the position is reported after submit, when the update asks for it.
        reportFix(LAT, LNG);
        waitUntil("the update", () -> "Record Updated Successfully.!".equals(toast()));
        assertEquals("New Market Yard, Pune", server.find("outlets", "fld_outlet_id", "1").get("fld_outlet_address").getAsString());
        // The update request carries the dealer's stored taluka, not the registration test's
        // value.
        assertEquals("112", server.calls("update_pin_location").get(0).field("taluka"));
        assertEquals(2, listed(home, 2).size());
        assertEquals("DEALER DETAILS", home.getTitle().toString());
    }

    @Test
    public void updateRefusesAnotherDealersMobile() {
        ActHome home = dealers("ravi", "ravi@123");
        View form = updateForm(home);
        // This number is taken to belong to another stored dealer, so the update must be refused.
        type(form, R.id.et_mobile_no, "9822022222");
        form.findViewById(R.id.btn_submit).performClick();
        reportFix(LAT, LNG);
        waitUntil("the refusal", () -> "Entered Mobile No / GST No Is Existing..!".equals(toast()));
        // The refused update leaves dealer 1's stored mobile unchanged.
        assertEquals("9822011111", server.find("outlets", "fld_outlet_id", "1").get("fld_outletper_mobile").getAsString());
    }

    @Test
    public void pinsAnExistingDealerAtThePosition() {
        ActHome home = dealers("ravi", "ravi@123");
        listed(home, 2);
        // Pins the second row, Patil Agro Agencies, at the current position.
        row(home, 1).findViewById(R.id.btnPin).performClick();
        waitUntil("the pin", () -> "Dealer Location Updated Successfully.!".equals(toast()));
        assertEquals(String.valueOf(LAT), server.find("outlets", "fld_outlet_id", "2").get("fld_latitude").getAsString());
        waitForCalls("getNearByOutlets", 2);
        // After the pin, Patil Agro Agencies sits at the reported position itself, so a reloaded
        // list (the second getNearByOutlets call) puts it first.
        waitUntil("the list re-sorted", () -> listed(home, 2).equals(List.of("Patil Agro Agencies", "Shree Krishi Kendra")));
    }

    @Test
    public void reportsAPinTroubleWithItsReason() {
        ActHome home = dealers("ravi", "ravi@123");
        listed(home, 2);
        row(home, 0).findViewById(R.id.btnPinTrouble).performClick();
        AlertDialog ask = (AlertDialog) dialog();
        // Confirming with an empty reason shows a toast, and the test then reopens the dialog with
        // a second tap.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please Enter Reason", toast());
        // The dialog is fetched again because the second tap opens a new one.
        row(home, 0).findViewById(R.id.btnPinTrouble).performClick();
        ask = (AlertDialog) dialog();
        ((EditText) ((ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0)).setText("Shop moved across the road");
        // The reason is entered into the first child of the dialog's custom view before
        // confirming.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the report", () -> "Pin Trouble Submitted Successfully.!".equals(toast()));
        JsonObject stored = server.find("dealer_pin_troubles", "outlet_id", "1");
        assertEquals("Shop moved across the road", stored.get("remark").getAsString());
        // The report stores the longitude of the reported position.
        assertEquals(String.valueOf(LNG), stored.get("longitude").getAsString());
    }

    @Test
    public void addsARemarkForADealer() {
        ActHome home = dealers("ravi", "ravi@123");
        listed(home, 2);
        // Opens the remark screen for the second row, so the screen must show that dealer's name.
        row(home, 1).findViewById(R.id.btnRemark).performClick();
        idle();
        assertTrue(shown(home) instanceof FragmentAddRemarkDealer);
        View form = shown(home).getView();
        assertEquals("Patil Agro Agencies", text(form, R.id.tvDealerName));
        choose(form, R.id.spinnerRemark, "Call Back Later");
        form.findViewById(R.id.btnSubmitRemark).performClick();
        // A remark choice alone is not enough; the text field is checked separately.
        assertEquals("Please Enter Remark", toast());
        type(form, R.id.etRemark, "Visit after harvest");
        form.findViewById(R.id.btnSubmitRemark).performClick();
        waitUntil("the remark", () -> "Remark Added Successfully.!".equals(toast()));
        JsonObject stored = server.find("dealer_remarks", "outlet_id", "2");
        // Remark id 2 is the same value the registration test sent for the Call Back Later choice.
        assertEquals("2", stored.get("remark_id").getAsString());
        assertEquals("Visit after harvest", stored.get("remark").getAsString());
        // Returning still shows both dealers, so adding a remark removed nothing from the list.
        assertEquals(2, listed(home, 2).size());
    }
}
