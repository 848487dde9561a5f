/*
 * Drives the expense form that follows an out punch, under Robolectric against the CrmServer stub.
 * expenseForm signs in, writes the preferences the form reads and optionally stores today's
 * odometer readings, then opens the form and waits for vehicles and expense heads to load. Helpers
 * pick a vehicle, open the heads dialog, enter amounts and feed a picked bill picture back as an
 * activity result. Tests check the computed km, amounts and totals, the validation toasts, and
 * what add_expense_details sent and stored, including that a day is accepted only once.
 */
package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.making.activity.ActHome;
import com.calmeto.making.adapter.ExpenseParametersAdapter;
import com.calmeto.making.fragment.FragmentExpenseMaster;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import stub.crm.CrmServer;

/** The daily expense form, opened after an out punch. */
public class ExpenseTest extends AppHost {

    /**
     * Today in the server's yyyy-MM-dd form, computed once when the class loads and used both for
     * seeding rows and for expected request fields.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Ravi, punched out today (the prefs an out punch leaves); odometer readings for today when given. */
    private ActHome expenseForm(String startKm, String closeKm) {
        signIn("ravi", "ravi@123");
        // halt_da is set to 300, which the heads test relies on when a halt amount of 500 is
        // refused and 250 accepted.
        prefs().edit().putBoolean("isAttend", false).putInt("msg", 2).putString("halt_da", "300")
                .putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).commit();
        // With null readings no odometer row exists, so the form has no opening km to fill and
        // must ask for it.
        if (startKm != null) {
            JsonObject reading = new JsonObject();
            reading.addProperty("user_id", "101");
            reading.addProperty("date", TODAY);
            reading.addProperty("starting_km", startKm);
            reading.addProperty("closing_km", closeKm);
            // The row carries user 101 and today's date, the user and day the form asks about.
            server.table("odometer").add(reading);
        }
        ActHome home = startHome();
        select(home, R.id.tr_expenses_master);
        // Three vehicle entries and exactly one getExpenseParameters call mark both loads as
        // finished.
        waitUntil("vehicles and heads", () -> shown(home) instanceof FragmentExpenseMaster && server.calls("getExpenseParameters").size() == 1
                && ((Spinner) view(home).findViewById(R.id.spinner_traveling_mode)).getCount() == 3);
        return home;
    }

    private View view(ActHome home) {
        return shown(home).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void vehicle(ActHome home, int position) {
        ((Spinner) view(home).findViewById(R.id.spinner_traveling_mode)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // a frame lays the spinner out and tells its listener
    }

    /** Opens the expense heads dialog; rows: Travelling, DA, Food, Stationery, Halt. */
    private RecyclerView heads(ActHome home) {
        // The heads dialog opens from this layout and is then read through dialog().
        view(home).findViewById(R.id.llexpenseDialog).performClick();
        idle();
        RecyclerView rv = dialog().findViewById(R.id.rvExpenseParameters);
        // Waits until all five head rows are laid out, since tests address rows by position.
        waitUntil("the heads", () -> rv.getChildCount() == 5);
        return rv;
    }

    /**
     * Sets the text directly, so any text watcher on the row recalculates totals at once.
     */
    private static void amount(RecyclerView rv, int row, String amount) {
        ((EditText) rv.getChildAt(row).findViewById(R.id.etExpenseValue)).setText(amount);
    }

    /** Taps a head's bill picture; the device's selector returns a picture file, which Luban compresses. */
    private void bill(ActHome home, RecyclerView rv, int row) throws Exception {
        // Both permissions are granted before the tap, so the tap goes straight to the picker
        // without a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        rv.getChildAt(row).findViewById(R.id.ivImage).performClick();
        // The tap must have started ImagesSelectorActivity for a result; the returned intent is
        // reused to deliver the answer.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ImagesSelectorActivity.class.getName(), asked.intent.getComponent().getClassName());
        File picture = new File(app().getExternalFilesDir(null), "bill" + row + ".png");
        // A small solid-colour PNG gives the compressor a real, non-empty image file to read.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // The picked paths go back under selector_results with RESULT_OK, as the selector returns
        // them.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", picked));
        // Compression runs asynchronously; the row's image name is set only when it finishes, so
        // the wait ends there.
        waitUntil("the compressed bill", () -> ((ExpenseParametersAdapter) rv.getAdapter()).getList().get(row).getFldImageName() != null);
    }

    @Test
    public void opensWithTheDaysVehiclesAndPricesTheKmByTheVehicleRate() {
        // With readings 1200 and 1250.6, the km difference is 50.6, shown as 51.
        ActHome home = expenseForm("1200", "1250.6");
        assertEquals("Expense", home.getTitle().toString());
        assertTrue(text(view(home), R.id.tv_expenses_date).startsWith(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
        assertEquals(TODAY, server.calls("getVehicleType").get(0).field("lastDate"));
        // The opening-km row stays hidden until a vehicle is chosen.
        assertEquals(View.GONE, view(home).findViewById(R.id.tbOpeningKM).getVisibility());
        vehicle(home, 0);
        assertEquals(View.VISIBLE, view(home).findViewById(R.id.tbOpeningKM).getVisibility());
        assertEquals("1250.6", text(view(home), R.id.et_closing_kilometer));
        assertEquals("51", text(view(home), R.id.et_total_kilometer));
        // The travelling amount of 178.5 prices the 51 km for vehicle 0.
        assertEquals("178.5", text(view(home), R.id.et_traveling_amount));
    }

    @Test
    public void headsDialogAppliesItsRulesAndTotals() throws Exception {
        ActHome home = expenseForm("1200", "1250.6");
        vehicle(home, 0);
        RecyclerView rv = heads(home);
        Dialog heads = dialog();
        // The travelling head (row 0) is prefilled with the travelling amount from the form.
        assertEquals("178.5", text(rv.getChildAt(0), R.id.etExpenseValue));
        // The DA head (row 1) offers no bill picture.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.ivImage).getVisibility());
        // A lone dot cannot be read as a number and adds nothing, so the total stays at the
        // travelling amount.
        amount(rv, 2, ".");
        assertEquals("178.5", text(view(home), R.id.tvTotal));
        amount(rv, 2, "120");
        // Adds 120 for food: 178.5 + 120 = 298.5.
        assertEquals("298.5", text(view(home), R.id.tvTotal));
        amount(rv, 4, "500");
        // 500 for halt, above the 300 stored as halt_da, raises an alert and clears the field.
        assertEquals("Enter amount is not allowed to you", text(dialog().getWindow().getDecorView(), android.R.id.message));
        assertEquals("", text(rv.getChildAt(4), R.id.etExpenseValue));
        amount(rv, 4, "250");
        bill(home, rv, 3);
        heads.findViewById(R.id.tvSubmit).performClick();
        // A bill attached to a head with no amount blocks submit and keeps the dialog open.
        assertEquals("Please insert amount for selected image..!", toast());
        assertTrue(heads.isShowing());
        amount(rv, 3, "40");
        heads.findViewById(R.id.ivClose).performClick();
        assertFalse(heads.isShowing());
        // Closing the dialog keeps its amounts: 178.5 + 120 + 40 + 250 = 588.5.
        assertEquals("588.5", text(view(home), R.id.tvTotal));
    }

    @Test
    public void submitsTheDayOnceWithItsBills() throws Exception {
        ActHome home = expenseForm("1200", "1250.6");
        vehicle(home, 0);
        ((EditText) view(home).findViewById(R.id.et_journy_from)).setText("Pune");
        ((EditText) view(home).findViewById(R.id.et_journy_to)).setText("Baramati");
        RecyclerView rv = heads(home);
        amount(rv, 2, "120");
        bill(home, rv, 2);
        // Submitting the heads dialog comes before submitting the form itself.
        dialog().findViewById(R.id.tvSubmit).performClick();
        view(home).findViewById(R.id.bt_submit).performClick();
        waitUntil("the answer", () -> "Expense Details Submitted Successfully.!".equals(toast()));
        CrmServer.Req sent = server.calls("add_expense_details").get(0);
        assertEquals("Two Wheeler", sent.field("travaling_mode"));
        // The total is the travelling 178.5 plus food 120.
        assertEquals("298.5", sent.field("total_amount"));
        // Item 2 of the stored expense is the food head, which carries the bill.
        JsonObject food = server.rows("expenses").get(0).getAsJsonArray("items").get(2).getAsJsonObject();
        assertEquals("4", food.get("fld_exp_id").getAsString());
        assertTrue(food.get("bill_bytes").getAsInt() > 0);
        // After success no fragment is showing, so the form has closed.
        assertTrue(shown(home) == null);

        select(home, R.id.tr_expenses_master);
        // The second getExpenseParameters call marks the reopened form as loaded.
        waitUntil("the form again", () -> server.calls("getExpenseParameters").size() == 2
                && ((Spinner) view(home).findViewById(R.id.spinner_traveling_mode)).getCount() == 3);
        vehicle(home, 0);
        ((EditText) view(home).findViewById(R.id.et_journy_from)).setText("Pune");
        view(home).findViewById(R.id.bt_submit).performClick();
        waitUntil("the refusal", () -> ("Expense For " + TODAY + " Is Already Submitted..!").equals(toast()));
        // The refused second submit stored nothing, leaving one expense row.
        assertEquals(1, server.rows("expenses").size());
    }

    /** The food head's bill as the given submit sent it. */
    private String foodBillSent(int call) {
        // expenseJson is a JSON array sent as a string; element 2 is the food head.
        return JsonParser.parseString(server.calls("add_expense_details").get(call).field("expenseJson"))
                .getAsJsonArray().get(2).getAsJsonObject().get("fldImageName").getAsString();
    }

    @Test
    public void aBillRefusedOnceGoesWithTheNextSubmit() throws Exception {
        // A stored row for this user and day makes the first submit fail as already filed.
        JsonObject filed = new JsonObject();  // the day is filed already, until the office withdraws it
        filed.addProperty("user_id", "101");
        filed.addProperty("expenses_date", TODAY);
        server.table("expenses").add(filed);
        ActHome home = expenseForm("1200", "1250.6");
        vehicle(home, 0);
        ((EditText) view(home).findViewById(R.id.et_journy_from)).setText("Pune");
        RecyclerView rv = heads(home);
        amount(rv, 2, "120");
        bill(home, rv, 2);
        dialog().findViewById(R.id.tvSubmit).performClick();
        view(home).findViewById(R.id.bt_submit).performClick();
        waitUntil("the refusal", () -> ("Expense For " + TODAY + " Is Already Submitted..!").equals(toast()));
        // Removing the row lets the same, unchanged form succeed on its next submit.
        server.remove("expenses", filed);
        // The heads dialog is reopened only to submit it again; its amounts and bill are kept from
        // before.
        heads(home);
        dialog().findViewById(R.id.tvSubmit).performClick();
        view(home).findViewById(R.id.bt_submit).performClick();
        waitUntil("the answer", () -> "Expense Details Submitted Successfully.!".equals(toast()));
        assertFalse(foodBillSent(0).isEmpty());
        // Both submits sent the same food bill name, so the image compressed for the refused
        // submit was kept rather than made again.
        assertEquals(foodBillSent(0), foodBillSent(1));
    }

    @Test
    public void publicTransportIsFiledWithoutKmOrTravellingAmount() {
        ActHome home = expenseForm(null, null);
        // Vehicle 2 needs no km, and the km and travelling amount are cleared so only the heads
        // count.
        vehicle(home, 2);
        ((EditText) view(home).findViewById(R.id.et_total_kilometer)).setText("");
        ((EditText) view(home).findViewById(R.id.et_traveling_amount)).setText("");
        ((EditText) view(home).findViewById(R.id.et_journy_from)).setText("Pune");
        RecyclerView rv = heads(home);
        amount(rv, 2, "120");
        dialog().findViewById(R.id.tvSubmit).performClick();
        view(home).findViewById(R.id.bt_submit).performClick();
        waitUntil("the answer", () -> "Expense Details Submitted Successfully.!".equals(toast()));
        // Here the total goes out as 120.0, written differently from the 298.5 of the km-based
        // case.
        assertEquals("120.0", server.calls("add_expense_details").get(0).field("total_amount"));
        // The stored travelling item amount is 0.
        assertEquals(0, server.rows("expenses").get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
    }

    @Test
    public void offlineTheEmptyFormOpensItsDialogAndChecksASubmit() {
        signIn("ravi", "ravi@123");
        // No halt_da is written here, unlike in expenseForm.
        prefs().edit().putBoolean("isAttend", false).putInt("msg", 2).commit();
        ActHome home = startHome();
        // The network is cut after the home activity starts but before the form opens, so the form
        // loads nothing from the server.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        select(home, R.id.tr_expenses_master);
        ((EditText) view(home).findViewById(R.id.et_journy_from)).setText("Pune");
        // With a visited place entered, the first complaint is the missing opening km.
        view(home).findViewById(R.id.bt_submit).performClick();
        assertEquals("Please Enter Opening Kilometer Manually..!", toast());
        view(home).findViewById(R.id.llexpenseDialog).performClick();
        Dialog heads = dialog();
        heads.findViewById(R.id.ivClose).performClick();
        assertFalse(heads.isShowing());
        // No vehicle request reached the stub while offline.
        assertTrue(server.calls("getVehicleType").isEmpty());
    }

    @Test
    public void submitChecksTheFormAndSendsNothing() {
        ActHome home = expenseForm(null, null);
        vehicle(home, 0);
        // With nothing entered, the visited place is checked first.
        view(home).findViewById(R.id.bt_submit).performClick();
        assertEquals("Please Enter Visited Place!", toast());
        ((EditText) view(home).findViewById(R.id.et_journy_from)).setText("Pune");
        view(home).findViewById(R.id.bt_submit).performClick();
        // For vehicle 0 without odometer readings, the opening km is checked next.
        assertEquals("Please Enter Opening Kilometer Manually..!", toast());
        vehicle(home, 2);
        view(home).findViewById(R.id.bt_submit).performClick();
        // Vehicle 2 skips the km check, so the empty form now fails on its total of 0.
        assertEquals("Total Amount should be greater than 0  ....!", toast());
        assertTrue(server.calls("add_expense_details").isEmpty());
    }

    @Test
    public void anotherDateReloadsTheVehiclesForIt() {
        ActHome home = expenseForm(null, null);
        view(home).findViewById(R.id.tv_expenses_date).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Yesterday is taken from the device calendar, and the picker needs a zero-based month,
        // which Calendar.MONTH already is.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCalls("getVehicleType", 2);
        // The second vehicle request carries the picked date in yyyy-MM-dd, while the form shows
        // dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), server.calls("getVehicleType").get(1).field("lastDate"));
        assertTrue(text(view(home), R.id.tv_expenses_date).startsWith(new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime())));
    }
}
