/*
 * Signs in as field user ravi and opens, through their menu items, the drawer screens ActHome
 * keeps hidden, checking what each shows or sends to the stub server: order history and its PDF
 * request, placing an order from the local cart, stock updates, order- and collection-based
 * targets, dispatches, collections and expense claims. The helpers wait for the screen's data
 * instead of reading at once: rows() for an exact count of list items, spinnerFilled() for at
 * least one spinner item, and submitted() for a given toast after a click. Tests that change data
 * then read the server's tables with find() or where(), and the order test also checks the local
 * cart table.
 */
package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calmeto.making.activity.ActHome;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The drawer screens ActHome keeps hidden, each opened through its menu item. */
public class HiddenScreensTest extends AppHost {

    /** Ravi (field user 101) signed in, with the screen of the menu item open. */
    private View open(int item) {
        // Returns the shown fragment's root view, so callers look up widgets inside that screen
        // only.
        ActHome home = signIn("ravi", "ravi@123");
        select(home, item);
        return shown(home).getView();
    }

    /** The rows of the screen's list once it has n. */
    private List<String> rows(View screen, int id, int n) {
        ListView lv = screen.findViewById(id);
        // Waits for exactly n items, not at least n, so rows(..., 0) waits until a list is
        // emptied.
        waitUntil(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
        List<String> rows = new ArrayList<>();
        // String.valueOf keeps a null item as the text "null" instead of failing.
        for (int i = 0; i < n; i++) rows.add(String.valueOf(lv.getAdapter().getItem(i)));
        return rows;
    }

    private void spinnerFilled(View screen, int id) {
        Spinner sp = screen.findViewById(id);
        // At least one item means a selection exists, which the add, submit and stock checks read.
        waitUntil("spinner items", () -> sp.getAdapter() != null && sp.getAdapter().getCount() > 0);
    }

    private String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void submitted(View screen, int button, String message) {
        screen.findViewById(button).performClick();
        // The message doubles as the wait's label, so a timeout names the toast that never came.
        waitUntil(message, () -> message.equals(toast()));
    }

    @Test
    public void orderHistoryListsTheUsersOrdersAndFetchesAnOrdersPdf() {
        View screen = open(R.id.trOrderHistory);
        List<String> rows = rows(screen, R.id.lvOrdersList, 2);
        assertTrue(rows.get(0), rows.get(0).contains("ORD-0001") && rows.get(0).contains("Shree Krishi Kendra") && rows.get(0).contains("17000.00"));
        ListView lv = screen.findViewById(R.id.lvOrdersList);
        // Clicks position 1, the second order, which the PDF request sends as orderId "2".
        lv.performItemClick(null, 1, 0);
        waitForCalls("getOrderListPdf", 1);
        assertEquals("2", server.calls("getOrderListPdf").get(0).field("orderId"));
    }

    @Test
    public void placeOrderSendsTheCartForTheDealer() {
        ActHome home = signIn("ravi", "ravi@123");
        select(home, R.id.trSalesOrder);
        View screen = shown(home).getView();
        // The product spinner must be filled before adding; with quantity 4 the cart line reads
        // "Tomato Seeds Hybrid 10 g   x 4".
        spinnerFilled(screen, R.id.spOrderProduct);
        ((EditText) screen.findViewById(R.id.etOrderQuantity)).setText("4");
        screen.findViewById(R.id.btnOrderAdd).performClick();
        assertEquals(List.of("Tomato Seeds Hybrid 10 g   x 4"), rows(screen, R.id.lvOrderCart, 1));
        select(home, R.id.trOrderHistory);  // the cart (TblCartProducts) outlives the screen
        select(home, R.id.trSalesOrder);
        screen = shown(home).getView();
        // The reopened screen shows the same line, read back from the stored cart.
        assertEquals(List.of("Tomato Seeds Hybrid 10 g   x 4"), rows(screen, R.id.lvOrderCart, 1));
        // The dealer spinner must be filled before placing; the stored order's fld_outlet_id "1"
        // comes from its selection.
        spinnerFilled(screen, R.id.spOrderDealer);
        ListView cart = screen.findViewById(R.id.lvOrderCart);
        // Waiting for the row view makes the cart's height part of the form before it is scrolled.
        waitUntil("the cart's line on screen", () -> cart.getChildCount() == 1);
        View place = screen.findViewById(R.id.btnOrderPlace);
        screen.scrollTo(0, place.getBottom());  // at once, as far as the form goes
        idle();
        Rect seen = new Rect();
        // The visible rectangle's height equals the button's height only when the whole button is
        // on screen after the scroll.
        assertTrue(place.getGlobalVisibleRect(seen));
        assertEquals(place.getHeight(), seen.height());
        // The server numbers this order ORD-0004, and the stored order holds user 101, outlet 1
        // and the quantity of 4.
        submitted(screen, R.id.btnOrderPlace, "Order ORD-0004 placed successfully");
        JsonObject order = server.find("orders", "fld_order_no", "ORD-0004");
        assertEquals("101", order.get("fld_user_id").getAsString());
        assertEquals("1", order.get("fld_outlet_id").getAsString());
        assertEquals(4, order.getAsJsonArray("lines").get(0).getAsJsonObject().get("fld_product_qty").getAsInt());
        // After the order the on-screen cart empties and the cart table holds no rows.
        rows(screen, R.id.lvOrderCart, 0);
        assertEquals(0, app().getDaoSession().getTblCartProductsDao().count());
    }

    @Test
    public void addStockShowsTheStockAndSavesTheNewQuantity() {
        View screen = open(R.id.trAddStock);
        spinnerFilled(screen, R.id.spStockProduct);
        // The first product shows a stock of 12; saving 30 changes the label once the server
        // answers.
        assertEquals("Current stock: 12", text(screen, R.id.tvStockCurrent));
        ((EditText) screen.findViewById(R.id.etStockQuantity)).setText("30");
        submitted(screen, R.id.btnStockSubmit, "Stock updated successfully");
        waitUntil("the new stock", () -> text(screen, R.id.tvStockCurrent).equals("Current stock: 30"));
    }

    @Test
    public void targetAchievementComesFromTheUsersOrders() {
        View screen = open(R.id.trTargetAchievement);
        waitUntil("the figures", () -> !text(screen, R.id.tvTargetAchieved).isEmpty());
        assertEquals("Target: 50000.0", text(screen, R.id.tvTargetAssigned));
        // 29500 of a 50000 target is 29500 / 50000 = 0.59, shown as "59.0 %".
        assertEquals("Achieved: 29500.0", text(screen, R.id.tvTargetAchieved));
        assertEquals("Achievement: 59.0 %", text(screen, R.id.tvTargetPercentage));
    }

    @Test
    public void dispatchListShowsEachOrdersDispatches() {
        String first = rows(open(R.id.trDispatchList), R.id.lvOrdersList, 2).get(0);
        // The first order lists both its dispatches; the pending figure is 50 ordered minus 30
        // dispatched, which is 20.
        assertTrue(first, first.contains("DSP-0001") && first.contains("NPK 19:19:19 1 kg: 30 of 50, pending 20") && first.contains("DSP-0002"));
    }

    @Test
    public void collectionFormSubmitsAPaymentForTheDealer() {
        View screen = open(R.id.trCollectionCollectionWiseForm);
        spinnerFilled(screen, R.id.spCollectionDealer);
        spinnerFilled(screen, R.id.spCollectionBank);
        screen.findViewById(R.id.btnCollectionSubmit).performClick();
        // An empty amount sets an error on the amount field instead of showing a toast.
        assertEquals("Enter the amount", ((EditText) screen.findViewById(R.id.etCollectionAmount)).getError().toString());
        ((EditText) screen.findViewById(R.id.etCollectionAmount)).setText("2500");
        submitted(screen, R.id.btnCollectionSubmit, "Payment details submitted successfully");
        JsonObject row = server.find("collections", "fld_pc_id", "2");
        assertEquals("1", row.get("fld_dealer_id").getAsString());
        assertEquals("Cash", row.get("fld_pc_payment_mode").getAsString());
        // 2500 typed is stored as "2500.00", in the collections row with fld_pc_id "2".
        assertEquals("2500.00", row.get("fld_pc_payment_amount").getAsString());
        assertEquals("7000.00", row.get("fld_grand_total").getAsString());
    }

    @Test
    public void collectionDetailsListsTheUsersPayments() {
        String row = rows(open(R.id.trCollectionDetails), R.id.lvOrdersList, 1).get(0);
        assertTrue(row, row.contains("Shree Krishi Kendra") && row.contains("Cheque 004512") && row.contains("Approved"));
    }

    @Test
    public void collectionTargetComesFromThePaymentsCollected() {
        View screen = open(R.id.trCollectionwiseTargetAchievement);
        waitUntil("the figures", () -> !text(screen, R.id.tvTargetAchieved).isEmpty());
        assertEquals("Collected: 10000.0", text(screen, R.id.tvTargetAchieved));
        assertEquals("Pending: 20000.0", text(screen, R.id.tvTargetPending));
    }

    @Test
    public void expenseListShowsTheUsersClaimsWithTheirReview() {
        // Two days are inserted for user 101, each with items of 182 + 250 + 40, which is 472.
        for (String date : new String[]{"2025-01-14", "2025-01-21"}) {
            // As the expense form's add_expense_details stores a day (ExpenseTest covers that path).
            JsonObject day = JsonParser.parseString("{'user_id':'101','expenses_date':'" + date + "','travaling_mode':'Two Wheeler',"
                    + "'journy_from':'Pune','journy_to':'Hadapsar','items':[{'fld_exp_id':'1','amount':182.0},{'fld_exp_id':'2','amount':250.0},"
                    + "{'fld_exp_id':'5','amount':40.0}]}").getAsJsonObject();
            server.insert("expenses", "id", day);
        }
        List<String> rows = rows(open(R.id.tr_expenses_list), R.id.lvOrdersList, 2);
        // The later day comes first, pending with nothing approved; the earlier day is approved
        // and paid in full.
        assertTrue(rows.get(0), rows.get(0).startsWith("2025-01-21   Pending") && rows.get(0).contains("Total 472.00  Approved 0.00"));
        assertTrue(rows.get(1), rows.get(1).startsWith("2025-01-14   Approved") && rows.get(1).contains("Misc 40.00") && rows.get(1).contains("Paid 472.00"));
    }
}
