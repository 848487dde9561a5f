package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.making.activity.ActHome;
import com.calmeto.making.fragment.FragmentLeave;
import com.calmeto.making.fragment.FragmentLeaveList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.crm.CrmServer;

/** Applying for leave and the assigned leave list. */
public class LeaveTest extends AppHost {

    private View leaveForm(ActHome home) {
        select(home, R.id.trLeave);
        assertTrue(shown(home) instanceof FragmentLeave);
        View form = shown(home).getView();
        Spinner types = form.findViewById(R.id.spinnerLeaveType);
        // Waits for four spinner entries because the types load asynchronously; position 0 is the
        // no-type entry, as the first empty-field check shows.
        waitUntil("the leave types", () -> types.getAdapter().getCount() == 4);
        return form;
    }

    /** Picks a date with the form's date picker. */
    private void pick(View form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog months are zero-based, so month 2 here reaches the server as 03 in the
        // dd-MM-yyyy date fields.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date-set callback so the field holds the date before the caller reads or
        // submits it.
        idle();
    }

    private String apply(View form) {
        // Clears the last toast so the wait below sees this tap's message, not one left over from
        // an earlier tap.
        ShadowToast.reset();
        form.findViewById(R.id.btnApply).performClick();
        waitUntil("a message", () -> toast() != null);
        return toast();
    }

    /** Each row of the leave list: type, allotted, pending, as the adapter binds them. */
    private List<String> leaveRows(ActHome home) {
        select(home, R.id.trLeaveList);
        assertTrue(shown(home) instanceof FragmentLeaveList);
        RecyclerView list = shown(home).getView().findViewById(R.id.rvLeaveList);
        waitUntil("the leave list", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Builds and binds a fresh holder for each position instead of reading laid-out
            // children, so every row is read whether or not it would be on screen.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.tvLeaveType)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.tvAssignedLeave)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.tvRemainingLeaves)).getText());
        }
        return rows;
    }

    @Test
    public void appliesForLeaveAndSeesTheApplicationAndThePendingDays() {
        ActHome home = signIn("ravi", "ravi@123");
        View form = leaveForm(home);
        LinearLayout history = form.findViewById(R.id.llLeaveHistory);
        waitUntil("the past applications", () -> history.getChildCount() == 2);
        ((Spinner) form.findViewById(R.id.spinnerLeaveType)).setSelection(1);
        pick(form, R.id.etFromDate, 2025, 2, 10);
        pick(form, R.id.etToDate, 2025, 2, 12);
        ((EditText) form.findViewById(R.id.etReason)).setText("Sister's wedding");
        assertEquals("Leave Applied Successfully", apply(form));

        CrmServer.Req sent = server.calls("addLeaveDetails").get(0);
        assertEquals("101", sent.field("user_id"));
        assertEquals("1", sent.field("leave_type_id"));
        assertEquals("10-03-2025", sent.field("from_date"));
        assertEquals("12-03-2025", sent.field("to_date"));
        waitUntil("the new application", () -> history.getChildCount() == 3);
        assertEquals("Casual Leave: 10-03-2025 to 12-03-2025 (Pending)\nSister's wedding",
                ((TextView) history.getChildAt(0)).getText().toString());
        // Pending Casual Leave goes from 0 to 3 because the range counts both ends: days 10, 11
        // and 12.
        assertEquals("Casual Leave 8 3", leaveRows(home).get(0));
    }

    @Test
    public void leaveListShowsEachAssignedTypeWithAllottedAndPendingDays() {
        ActHome home = signIn("ravi", "ravi@123");
        assertEquals(List.of("Casual Leave 8 0", "Sick Leave 6 0", "Earned Leave 12 2"), leaveRows(home));
        assertEquals("LEAVE LIST", home.getTitle().toString());
        assertEquals("101", server.calls("getAssignedLeaveList").get(0).field("user_id"));
    }

    @Test
    public void emptyFieldsAreCheckedBeforeSendingAndTheServerChecksTheDates() {
        ActHome home = signIn("ravi", "ravi@123");
        View form = leaveForm(home);
        // Empty fields are reported in form order, one per tap, and none of these taps reaches the
        // server.
        assertEquals("Please Select Leave Type", apply(form));
        ((Spinner) form.findViewById(R.id.spinnerLeaveType)).setSelection(2);
        assertEquals("Please Select From Date", apply(form));
        pick(form, R.id.etFromDate, 2025, 2, 10);
        assertEquals("Please Select To Date", apply(form));
        // A to-date one day before the from-date passes the local checks, so only the server
        // rejects it.
        pick(form, R.id.etToDate, 2025, 2, 9);
        assertEquals("Please Enter Reason", apply(form));
        assertEquals(0, server.calls("addLeaveDetails").size());

        ((EditText) form.findViewById(R.id.etReason)).setText("Check-up");
        assertEquals("To date cannot be before from date", apply(form));
        pick(form, R.id.etToDate, 2025, 2, 20);
        // An eleven-day range, days 10 to 20 inclusive, is refused by the server, and the message
        // gives the days still left.
        assertEquals("Only 4 Sick Leave day(s) left", apply(form));
        // The two calls are the two server-checked tries, because the empty-field taps sent
        // nothing.
        assertEquals(2, server.calls("addLeaveDetails").size());
        assertEquals(3, server.rows("leave_applications").size());
    }
}
