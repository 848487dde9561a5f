/*
 * Drives ActHome's farmer screens against the stub CRM server: the signed-in user's farmer list,
 * registering a farmer whose request carries the device's location fix, form checks and a server
 * rejection, and adding a remark picked from a spinner. Every test starts through farmers(), which
 * prepares sign-in, attendance prefs, location permission and GPS before the activity exists, then
 * opens the list. rows() yields nothing unless FragmentEditFarmer is shown, so polling it also
 * waits for that screen. submitAt() counts addFarmerDetails calls before clicking, so it waits for
 * exactly one new call and then for the answer dialog.
 */
package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.calmeto.making.activity.ActHome;
import com.calmeto.making.fragment.FragmentAddRemarkFarmer;
import com.calmeto.making.fragment.FragmentEditFarmer;
import com.calmeto.making.fragment.FragmentFarmerRegistration;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stub.crm.CrmServer;

/** A field user's farmers, registering one (location-stamped) and adding a remark. */
public class FarmerTest extends AppHost {

    /** Ravi, punched in today (the prefs an in punch leaves), GPS on; the drawer's or bottom bar's farmer entry. */
    private ActHome farmers(boolean fromBottomBar) {
        // Ravi's requests are expected to carry user_id "101", which the tests assert on the
        // farmer list and registration calls.
        signIn("ravi", "ravi@123");
        // commit writes synchronously, so both values are stored before startHome below creates
        // the activity.
        prefs().edit().putBoolean("isAttend", true)
                .putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).commit();
        // Permissions and the GPS provider are set up before the activity starts, so the
        // registration can ask for a fix that submitAt later reports.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActHome home = startHome();
        // The bottom-bar path needs idle() to let the fragment switch run; the drawer path goes
        // through select().
        if (fromBottomBar) {
            ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navBottomFarmer);
            idle();
        } else {
            select(home, R.id.tr_farmer);
        }
        // rows() is empty while another fragment is shown, so this waits both for the farmer
        // screen and for its data.
        waitUntil("the farmer list", () -> rows(home).size() > 0);
        return home;
    }

    /**
     * Returns each adapter item's toString, one per farmer, or an empty list when the farmer
     * screen or its view is not there yet, so it can be polled.
     */
    private List<String> rows(ActHome home) {
        List<String> rows = new ArrayList<>();
        if (!(shown(home) instanceof FragmentEditFarmer) || shown(home).getView() == null) return rows;
        ListView list = shown(home).getView().findViewById(R.id.lvFarmers);
        // Reads the adapter, not the child views, so rows scrolled off screen still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    private void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Fills a valid farmer into six fields and leaves the alternate mobile (et_mobile_no2) empty;
     * the registration test expects this mobile to be accepted.
     */
    private View registrationForm(ActHome home) {
        shown(home).getView().findViewById(R.id.btnAddFarmer).performClick();
        idle();
        assertTrue(shown(home) instanceof FragmentFarmerRegistration);
        View form = shown(home).getView();
        type(form, R.id.et_farmer_name, "Dattatray Jadhav");
        type(form, R.id.et_mobile_no, "9890012345");
        type(form, R.id.et_village, "Jejuri");
        type(form, R.id.et_taluka, "Purandar");
        type(form, R.id.et_district, "Pune");
        type(form, R.id.et_remark, "Needs soil testing");
        return form;
    }

    /** Submits and supplies the device's fix; returns the dialog the answer shows. */
    private SweetAlertDialog submitAt(View form, double lat, double lng) {
        // Counting first makes the wait below mean one more call than before, not merely at least
        // one call.
        int before = server.calls("addFarmerDetails").size();
        form.findViewById(R.id.btn_submit).performClick();
        // The fix is reported after the click; the registration test asserts these coordinates as
        // the request's latitude and longitude fields.
        reportFix(lat, lng);
        waitForCalls("addFarmerDetails", before + 1);
        // The result dialog is the showing SweetAlertDialog whose type is no longer PROGRESS_TYPE;
        // any other type, success or error, ends the wait.
        waitUntil("the answer", () -> dialog() instanceof SweetAlertDialog && dialog().isShowing()
                && ((SweetAlertDialog) dialog()).getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        return (SweetAlertDialog) dialog();
    }

    @Test
    public void listsOnlyTheSignedInUsersFarmers() {
        ActHome home = farmers(false);
        assertEquals("FARMER DETAILS", home.getTitle().toString());
        assertEquals("101", server.calls("getFarmerDetails").get(0).field("user_id"));
        List<String> rows = rows(home);
        // User 101 has two farmers; a row reads "Name (mobile)\nVillage, Taluka, District" and
        // ends with its remark.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).startsWith("Ganesh Shinde (9822001100)\nUruli Kanchan, Haveli, Pune"));
        assertTrue(rows.get(1).endsWith("Remark: Asked for a demo plot visit"));
    }

    @Test
    public void registersAFarmerStampedWithTheFixAndListsIt() {
        ActHome home = farmers(true);
        SweetAlertDialog answer = submitAt(registrationForm(home), 18.3, 74.15);
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, answer.getAlerType());
        // Index 0 is this test's submission, since no addFarmerDetails call happens earlier in it.
        CrmServer.Req sent = server.calls("addFarmerDetails").get(0);
        assertEquals("101", sent.field("user_id"));
        assertEquals("9890012345", sent.field("mobile_no"));
        assertEquals("18.3", sent.field("latitude"));
        assertEquals("74.15", sent.field("longitude"));

        // Confirming the success dialog returns to the list, where the new farmer is appended as
        // the third row, at index 2.
        answer.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitUntil("the list again", () -> rows(home).size() == 3);
        assertEquals("FARMER DETAILS", home.getTitle().toString());
        assertTrue(rows(home).get(2).startsWith("Dattatray Jadhav (9890012345)\nJejuri, Purandar, Pune"));
    }

    @Test
    public void registrationChecksTheFormAndTheServerRejectsAKnownMobile() {
        ActHome home = farmers(false);
        View form = registrationForm(home);
        // Each pair is a bad value and the toast it should raise, in the same order as fields
        // below; "98900" is too short for a mobile and "98" for the alternate.
        String[][] slips = {{"", "Please Enter Farmer Name"}, {"98900", "Please Enter Valid Mobile No."},
                {"98", "Please Enter Valid Alternate Mobile No."}, {"", "Please Enter Remark"}};
        int[] fields = {R.id.et_farmer_name, R.id.et_mobile_no, R.id.et_mobile_no2, R.id.et_remark};
        for (int i = 0; i < fields.length; i++) {
            // The valid value is kept and put back after the check, so in each pass only one field
            // is invalid.
            String kept = ((EditText) form.findViewById(fields[i])).getText().toString();
            type(form, fields[i], slips[i][0]);
            form.findViewById(R.id.btn_submit).performClick();
            assertEquals(slips[i][1], toast());
            type(form, fields[i], kept);
        }
        // No invalid form reached the server.
        assertEquals(0, server.calls("addFarmerDetails").size());

        // The server already knows this mobile, so it answers with an error, the form stays open
        // and user 101 still has only two farmers.
        type(form, R.id.et_mobile_no, "9822001101");
        SweetAlertDialog answer = submitAt(form, 18.3, 74.15);
        assertEquals(SweetAlertDialog.ERROR_TYPE, answer.getAlerType());
        assertTrue(shown(home) instanceof FragmentFarmerRegistration);
        assertEquals(2, server.where("farmers", "fld_user_id", "101").size());
    }

    @Test
    public void addsARemarkForAFarmerFromTheRemarkList() {
        ActHome home = farmers(false);
        // Clicking the first farmer opens the remark screen for it, and it is sent as farmer_id
        // "1".
        shadowOf((ListView) shown(home).getView().findViewById(R.id.lvFarmers)).performItemClick(0);
        idle();
        assertTrue(shown(home) instanceof FragmentAddRemarkFarmer);
        View form = shown(home).getView();
        Spinner remarks = form.findViewById(R.id.spinnerRemark);
        // The spinner must hold its three remarks before a selection is set; index 1 is sent as
        // fld_remark_id "2".
        waitUntil("the remark list", () -> remarks.getAdapter() != null && remarks.getAdapter().getCount() == 3);
        remarks.setSelection(1);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Remark", toast());

        type(form, R.id.et_remark, "Call after harvest");
        // Clears the recorded toasts so the check below cannot match the earlier "Please Enter
        // Remark" toast.
        ShadowToast.reset();
        form.findViewById(R.id.btn_submit).performClick();
        // After the remark is saved the list returns and the first farmer's row ends with the
        // chosen remark followed by the typed text.
        waitUntil("the list again, with the remark", () -> rows(home).size() == 2
                && rows(home).get(0).endsWith("Remark: Call Back Later: Call after harvest"));
        assertEquals("Remark Added Successfully.!", toast());
        CrmServer.Req sent = server.calls("addFarmerRemark").get(0);
        assertEquals("1", sent.field("farmer_id"));
        assertEquals("2", sent.field("fld_remark_id"));
    }
}
