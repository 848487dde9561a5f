/*
 * Handlers filter the server's tables by the caller's userId and answer through CrmServer.retro.
 * Most list endpoints return a false status with a message when nothing matches. Orders hold their
 * lines inline: placeOrder numbers new lines one past the highest fld_details_id in any order, and
 * after the insert it sets fld_order_no to ORD- plus the zero-padded row id. Dispatch lines point
 * at order lines by fld_details_id, and orderLine throws when the order lacks that line, which
 * aborts getDispatchDetails and dispatchedAmount. Outstanding is the dispatched value at ordered
 * rates against collections that are not Rejected: 5 units at 20.00 dispatched and one 30.00
 * payment give dispatchAmount 100.00 and totalPaid 30.00. progress rounds the percentage to two
 * decimals and floors pendingTarget at zero, so a target of 1000 with 333 done gives 33.3 and 667.
 */
package stub.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints for the sales screens: orders (list, PDF, placing one), products for orders
 * and for stock, stock entry, dispatches, sales and collection targets, banks, dealers' outstanding
 * amounts, payment collection, and a user's expense claims. Dealers are the "outlets" rows of the
 * dealers data; amounts are computed from order lines, dispatched quantities and rates.
 */
final class OrdersApi {
    private OrdersApi() {
    }

    static final String[] PAYMENT_MODES = {"Cash", "Cheque", "RTGS", "NEFT"};

    public static void register(CrmServer server) {
        server.on("getOrderList", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : server.where("orders", "fld_user_id", req.field("userId"))) {
                JsonObject row = new JsonObject();
                for (String k : new String[]{"fld_order_id", "fld_order_no", "fld_order_date", "fld_status"}) row.add(k, o.get(k));
                row.addProperty("fld_outlet_name", outletName(server, str(o, "fld_outlet_id")));
                row.addProperty("fld_total_qty", orderedQty(o));
                row.addProperty("fld_grand_total", money(orderTotal(o)));
                list.add(row);
            }
            return list.size() == 0 ? CrmServer.retro(false, "No Orders Found", null) : CrmServer.retro(true, "", list);
        });
        server.on("getOrderListPdf", req -> {
            JsonObject order = server.find("orders", "fld_order_id", req.field("orderId"));
            if (order == null) return CrmServer.retro(false, "Order not found", null);
            JsonObject link = new JsonObject();
            link.addProperty("pdf_link", "order_pdf/" + str(order, "fld_order_no") + ".pdf");
            return CrmServer.retro(true, "", link);
        });
        server.on("getTalukaWiseOutletForOrder", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : server.where("outlets", "fld_user_id", req.field("userId"))) list.add(dealer(server, o));
            return list.size() == 0 ? CrmServer.retro(false, "No Dealer Found", null) : CrmServer.retro(true, "", list);
        });
        server.on("getProducts", req -> {
            Map<String, JsonObject> categories = new LinkedHashMap<>();
            for (JsonObject p : server.rows("order_products")) {
                JsonObject c = categories.computeIfAbsent(str(p, "fld_category_id"), id -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("fld_category_id", id);
                    n.add("fld_category_name", p.get("fld_category_name"));
                    n.addProperty("fld_category_path", "");
                    n.add("product", new JsonArray());
                    return n;
                });
                JsonObject product = new JsonObject();
                product.add("fld_product_id", p.get("fld_product_id"));
                product.add("fld_product_name", p.get("fld_product_name"));
                c.getAsJsonArray("product").add(product);
            }
            return CrmServer.retro(true, "", array(categories));
        });
        server.on("placeOrder", req -> {
            String userId = req.field("userId");
            JsonObject outlet = server.find("outlets", "fld_outlet_id", req.field("outletId"));
            if (outlet == null || !str(outlet, "fld_user_id").equals(userId)) return CrmServer.retro(false, "Select a dealer of yours", null);
            JsonArray cart = JsonParser.parseString(req.fields.getOrDefault("orderJson", "[]")).getAsJsonArray();
            if (cart.size() == 0) return CrmServer.retro(false, "The order has no products", null);
            JsonArray lines = new JsonArray();
            int nextLine = 1;
            for (JsonObject o : server.rows("orders")) {
                for (JsonElement l : o.getAsJsonArray("lines")) nextLine = Math.max(nextLine, l.getAsJsonObject().get("fld_details_id").getAsInt() + 1);
            }
            for (JsonElement e : cart) {
                JsonObject item = e.getAsJsonObject();
                JsonObject product = server.find("order_products", "fld_product_id", str(item, "productId"));
                int qty = item.has("quantity") ? item.get("quantity").getAsInt() : 0;
                if (product == null || qty <= 0) return CrmServer.retro(false, "Invalid product or quantity", null);
                JsonObject line = new JsonObject();
                line.addProperty("fld_details_id", String.valueOf(nextLine++));
                line.add("fld_product_id", product.get("fld_product_id"));
                line.add("fld_product_name", product.get("fld_product_name"));
                line.addProperty("fld_product_qty", qty);
                line.add("fld_rate", product.get("fld_rate"));
                lines.add(line);
            }
            JsonObject order = new JsonObject();
            order.addProperty("fld_user_id", userId);
            order.add("fld_outlet_id", outlet.get("fld_outlet_id"));
            order.addProperty("fld_order_date", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
            order.addProperty("fld_status", "Pending");
            order.add("lines", lines);
            if (req.files.containsKey("signature")) order.addProperty("fld_signature", req.files.get("signature").fileName);
            int id = server.insert("orders", "fld_order_id", order);
            String no = String.format(Locale.ROOT, "ORD-%04d", id);
            order.addProperty("fld_order_no", no);
            return CrmServer.retro(true, "Order " + no + " placed successfully", null);
        });
        server.on("getProductsForStock", req -> {
            Map<String, JsonObject> categories = new LinkedHashMap<>();
            for (JsonObject p : server.rows("order_products")) {
                JsonObject c = categories.computeIfAbsent(str(p, "fld_category_id"), id -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("fld_category_id", Integer.parseInt(id));
                    n.add("fld_category_name", p.get("fld_category_name"));
                    n.add("products", new JsonArray());
                    n.add("subcategories", new JsonArray());
                    return n;
                });
                JsonObject product = new JsonObject();
                product.add("fld_product_id", p.get("fld_product_id"));
                product.add("fld_product_name", p.get("fld_product_name"));
                product.addProperty("fld_stock_qty", stockOf(server, req.field("userId"), str(p, "fld_product_id")));
                String subId = str(p, "fld_subcategory_id");
                if (subId.isEmpty()) {
                    c.getAsJsonArray("products").add(product);
                    continue;
                }
                JsonObject sub = null;
                for (JsonElement s : c.getAsJsonArray("subcategories")) {
                    if (str(s.getAsJsonObject(), "fld_subcategory_id").equals(subId)) sub = s.getAsJsonObject();
                }
                if (sub == null) {
                    sub = new JsonObject();
                    sub.addProperty("fld_subcategory_id", subId);
                    sub.add("fld_subcategory_name", p.get("fld_subcategory_name"));
                    sub.add("products", new JsonArray());
                    c.getAsJsonArray("subcategories").add(sub);
                }
                sub.getAsJsonArray("products").add(product);
            }
            return CrmServer.retro(true, "", array(categories));
        });
        server.on("addStock", req -> {
            String userId = req.field("userId");
            if (server.find("users", "user_id", userId) == null) return CrmServer.retro(false, "Unknown user", null);
            if (server.find("order_products", "fld_product_id", req.field("productId")) == null) return CrmServer.retro(false, "Unknown product", null);
            if (!req.field("quantity").matches("\\d+")) return CrmServer.retro(false, "Invalid quantity", null);
            synchronized (server) {
                JsonObject row = null;
                for (JsonObject s : server.where("stock", "fld_user_id", userId)) {
                    if (str(s, "fld_product_id").equals(req.field("productId"))) row = s;
                }
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("fld_user_id", userId);
                    row.addProperty("fld_product_id", req.field("productId"));
                    server.table("stock").add(row);
                }
                row.addProperty("fld_stock_qty", req.field("quantity"));
            }
            return CrmServer.retro(true, "Stock updated successfully", null);
        });
        server.on("getDispatchDetails", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : server.where("orders", "fld_user_id", req.field("userId"))) {
                JsonObject row = new JsonObject();
                for (String k : new String[]{"fld_order_id", "fld_order_no", "fld_order_date"}) row.add(k, o.get(k));
                String outletName = outletName(server, str(o, "fld_outlet_id"));
                row.addProperty("fld_outlet_name", outletName);
                row.addProperty("fld_total_qty", orderedQty(o));
                Map<String, Integer> sent = new LinkedHashMap<>();
                JsonArray dispatchList = new JsonArray();
                for (JsonObject d : server.where("dispatches", "fld_order_id", str(o, "fld_order_id"))) {
                    JsonObject dispatch = new JsonObject();
                    dispatch.add("fld_dispatch_order_id", o.get("fld_order_id"));
                    for (String k : new String[]{"fld_dispatch_no", "fld_dispatch_date", "fld_dispatch_time"}) dispatch.add(k, d.get(k));
                    dispatch.addProperty("fld_outlet_name", outletName);
                    dispatch.addProperty("fld_total_qty", orderedQty(o));
                    int total = 0;
                    JsonArray details = new JsonArray();
                    for (JsonElement e : d.getAsJsonArray("lines")) {
                        JsonObject dl = e.getAsJsonObject();
                        JsonObject line = orderLine(o, str(dl, "fld_details_id"));
                        int qty = dl.get("fld_actual_dispatch_qty").getAsInt();
                        int upToNow = sent.merge(str(dl, "fld_details_id"), qty, Integer::sum);
                        JsonObject detail = new JsonObject();
                        detail.add("fld_details_id", dl.get("fld_details_id"));
                        detail.add("fld_order_id", o.get("fld_order_id"));
                        detail.add("fld_product_name", line.get("fld_product_name"));
                        detail.add("fld_product_qty", line.get("fld_product_qty"));
                        detail.addProperty("fld_actual_dispatch_qty", qty);
                        detail.addProperty("fld_pending_qty", line.get("fld_product_qty").getAsInt() - upToNow);
                        detail.add("fld_remark", dl.get("fld_remark"));
                        details.add(detail);
                        total += qty;
                    }
                    dispatch.addProperty("fld_total_dispatch_qty", total);
                    dispatch.add("dispatchDetails", details);
                    dispatchList.add(dispatch);
                }
                row.add("dispatchList", dispatchList);
                list.add(row);
            }
            return list.size() == 0 ? CrmServer.retro(false, "No Orders Found", null) : CrmServer.retro(true, "", list);
        });
        server.on("getEmployeeAchievement", req -> {
            JsonObject target = server.find("sales_targets", "fld_user_id", req.field("userId"));
            if (target == null) return CrmServer.retro(false, "No target assigned", null);
            double achieved = 0;
            for (JsonObject o : server.where("orders", "fld_user_id", req.field("userId"))) achieved += orderTotal(o);
            return CrmServer.retro(true, "", progress(Double.parseDouble(str(target, "fld_sales_target")), achieved,
                    "assignedTarget", "totalAchievement"));
        });
        server.on("getCollectionWiseTarget", req -> {
            JsonObject target = server.find("sales_targets", "fld_user_id", req.field("userId"));
            if (target == null) return CrmServer.retro(false, "No target assigned", null);
            double collected = 0;
            for (JsonObject c : server.where("collections", "fld_pc_user_id", req.field("userId"))) {
                if (!str(c, "fld_status").equals("Rejected")) collected += Double.parseDouble(str(c, "fld_pc_payment_amount"));
            }
            return CrmServer.retro(true, "", progress(Double.parseDouble(str(target, "fld_collection_target")), collected,
                    "assignedCollectionTarget", "TotalCollection"));
        });
        server.on("getBankDetails", req -> CrmServer.retro(true, "", CrmServer.array(server.rows("banks"))));
        server.on("getDealerwiseOutstanding", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject o : server.where("outlets", "fld_user_id", req.field("userId"))) {
                double dispatched = dispatchedAmount(server, str(o, "fld_outlet_id"));
                if (dispatched == 0) continue;
                JsonObject row = new JsonObject();
                row.addProperty("fld_dealer_id", str(o, "fld_outlet_id"));
                row.add("fld_outlet_name", o.get("fld_outlet_name"));
                row.addProperty("dispatchAmount", money(dispatched));
                row.addProperty("totalPaid", money(paid(server, str(o, "fld_outlet_id"))));
                list.add(row);
            }
            return list.size() == 0 ? CrmServer.retro(false, "No Outstanding Found", null) : CrmServer.retro(true, "", list);
        });
        server.on("submitPaymentDetails", req -> {
            String userId = req.field("userId");
            JsonObject outlet = server.find("outlets", "fld_outlet_id", req.field("dealerId"));
            if (outlet == null || !str(outlet, "fld_user_id").equals(userId)) return CrmServer.retro(false, "Select a dealer of yours", null);
            String mode = req.field("paymentMode");
            if (!List.of(PAYMENT_MODES).contains(mode)) return CrmServer.retro(false, "Invalid payment mode", null);
            double amount;
            try {
                amount = Double.parseDouble(req.field("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) return CrmServer.retro(false, "Invalid amount", null);
            if (!mode.equals("Cash") && req.field("referenceNo").isEmpty()) return CrmServer.retro(false, "Enter the " + mode + " number", null);
            String dealerId = str(outlet, "fld_outlet_id");
            JsonObject row = new JsonObject();
            row.addProperty("fld_pc_user_id", userId);
            row.addProperty("fld_dealer_id", dealerId);
            row.add("fld_outlet_name", outlet.get("fld_outlet_name"));
            row.addProperty("fld_pc_payment_mode", mode);
            row.addProperty("fld_pc_payment_amount", money(amount));
            row.addProperty("fld_pc_payment_date", req.field("paymentDate"));
            boolean cheque = mode.equals("Cheque");
            row.addProperty("fld_pc_cheque_no", cheque ? req.field("referenceNo") : "");
            row.addProperty("fld_pc_cheque_date", cheque ? req.field("chequeDate") : "");
            row.addProperty("fld_pc_bank_name", cheque ? req.field("bankName") : "");
            row.addProperty("fld_pc_branch_name", cheque ? req.field("branchName") : "");
            row.addProperty("fld_pc_deposit_bank_name", cheque || mode.equals("Cash") ? "" : req.field("bankName"));
            row.addProperty("fld_pc_rtgs_no", mode.equals("RTGS") ? req.field("referenceNo") : "");
            row.addProperty("fld_pc_neft_no", mode.equals("NEFT") ? req.field("referenceNo") : "");
            row.addProperty("fld_grand_total", money(dispatchedAmount(server, dealerId) - paid(server, dealerId)));
            row.addProperty("fld_status", "Pending");
            server.insert("collections", "fld_pc_id", row);
            return CrmServer.retro(true, "Payment details submitted successfully", null);
        });
        server.on("getCollectionList", req -> {
            List<JsonObject> rows = server.where("collections", "fld_pc_user_id", req.field("userId"));
            return rows.isEmpty() ? CrmServer.retro(false, "No Collections Found", null) : CrmServer.retro(true, "", CrmServer.array(rows));
        });
        server.on("getExpenses", req -> {
            JsonArray list = new JsonArray();
            List<JsonObject> rows = server.where("expenses", "user_id", req.field("userId"));
            rows.sort((a, b) -> str(b, "expenses_date").compareTo(str(a, "expenses_date")));
            for (JsonObject e : rows) {
                JsonObject review = null;
                for (JsonObject r : server.where("expense_reviews", "user_id", str(e, "user_id"))) {
                    if (str(r, "expenses_date").equals(str(e, "expenses_date"))) review = r;
                }
                list.add(expenseDay(e, review));
            }
            return list.size() == 0 ? CrmServer.retro(false, "No Expenses Found", null) : CrmServer.retro(true, "", list);
        });
    }

    /**
     * A day's claim as the expense form stored it (ExpenseApi's "expenses" row), in the list's
     * heads: Travelling (1), DA (2), Food (4) as boarding, Halt (13) as lodging, any other as
     * miscellaneous. Until the office reviews it ("expense_reviews"), it is Pending with nothing
     * approved or paid.
     */
    static JsonObject expenseDay(JsonObject e, JsonObject review) {
        double travel = 0, da = 0, boarding = 0, lodging = 0, misc = 0;
        if (e.has("items")) {
            for (JsonElement el : e.getAsJsonArray("items")) {
                JsonObject item = el.getAsJsonObject();
                double amount = item.has("amount") && !item.get("amount").isJsonNull() ? item.get("amount").getAsDouble() : 0;
                switch (str(item, "fld_exp_id")) {
                    case "1": travel += amount; break;
                    case "2": da += amount; break;
                    case "4": boarding += amount; break;
                    case "13": lodging += amount; break;
                    default: misc += amount;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("fld_expense_date", str(e, "expenses_date"));
        d.addProperty("fld_travelling_mode", str(e, "travaling_mode"));
        d.addProperty("fld_visited_place", str(e, "journy_from") + " - " + str(e, "journy_to"));
        d.addProperty("fld_travelling_expenses", money(travel));
        d.addProperty("fld_local_convenience", money(0));
        d.addProperty("fld_daily_allowance", money(da));
        d.addProperty("fld_boarding_expenses", money(boarding));
        d.addProperty("fld_lodging_expenses", money(lodging));
        d.addProperty("fld_postage", money(0));
        d.addProperty("fld_internet_expenses", money(0));
        d.addProperty("fld_miscellaneous_expenses", money(misc));
        d.addProperty("fld_daily_tot", money(travel + da + boarding + lodging + misc));
        d.addProperty("fld_status", review == null ? "Pending" : str(review, "fld_status"));
        d.addProperty("fld_approve_amount", review == null ? money(0) : str(review, "fld_approve_amount"));
        d.addProperty("fld_daily_tot_paid", review == null ? money(0) : str(review, "fld_daily_tot_paid"));
        return d;
    }

    static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    static JsonArray array(Map<String, JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows.values()) a.add(r);
        return a;
    }

    static String outletName(CrmServer server, String outletId) {
        JsonObject o = server.find("outlets", "fld_outlet_id", outletId);
        return o == null ? "" : str(o, "fld_outlet_name");
    }

    /** An outlet as DealerName reads it, its state by name. */
    static JsonObject dealer(CrmServer server, JsonObject o) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"fld_outlet_id", "fld_outlet_name", "fld_outlet_person"}) d.add(k, o.get(k));
        d.addProperty("fld_registration_type", "Dealer");
        JsonObject state = server.find("states", "fld_state_id", str(o, "fld_outlet_state"));
        d.addProperty("fld_outlet_state", state == null ? str(o, "fld_outlet_state") : str(state, "fld_name"));
        return d;
    }

    static int orderedQty(JsonObject order) {
        int qty = 0;
        for (JsonElement l : order.getAsJsonArray("lines")) qty += l.getAsJsonObject().get("fld_product_qty").getAsInt();
        return qty;
    }

    static double orderTotal(JsonObject order) {
        double total = 0;
        for (JsonElement e : order.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            total += l.get("fld_product_qty").getAsInt() * Double.parseDouble(str(l, "fld_rate"));
        }
        return total;
    }

    static JsonObject orderLine(JsonObject order, String detailsId) {
        for (JsonElement l : order.getAsJsonArray("lines")) {
            if (str(l.getAsJsonObject(), "fld_details_id").equals(detailsId)) return l.getAsJsonObject();
        }
        throw new IllegalStateException("order " + str(order, "fld_order_id") + " has no line " + detailsId);
    }

    /** What has been dispatched to an outlet, at the ordered rates. */
    static double dispatchedAmount(CrmServer server, String outletId) {
        double amount = 0;
        for (JsonObject o : server.where("orders", "fld_outlet_id", outletId)) {
            for (JsonObject d : server.where("dispatches", "fld_order_id", str(o, "fld_order_id"))) {
                for (JsonElement e : d.getAsJsonArray("lines")) {
                    JsonObject dl = e.getAsJsonObject();
                    amount += dl.get("fld_actual_dispatch_qty").getAsInt() * Double.parseDouble(str(orderLine(o, str(dl, "fld_details_id")), "fld_rate"));
                }
            }
        }
        return amount;
    }

    static double paid(CrmServer server, String outletId) {
        double paid = 0;
        for (JsonObject c : server.where("collections", "fld_dealer_id", outletId)) {
            if (!str(c, "fld_status").equals("Rejected")) paid += Double.parseDouble(str(c, "fld_pc_payment_amount"));
        }
        return paid;
    }

    static String stockOf(CrmServer server, String userId, String productId) {
        for (JsonObject s : server.where("stock", "fld_user_id", userId)) {
            if (str(s, "fld_product_id").equals(productId)) return str(s, "fld_stock_qty");
        }
        return "0";
    }

    static JsonObject progress(double target, double done, String targetKey, String doneKey) {
        JsonObject t = new JsonObject();
        t.addProperty(targetKey, target);
        t.addProperty(doneKey, done);
        t.addProperty("pendingTarget", Math.max(0, target - done));
        t.addProperty("percentage", target > 0 ? Math.round(done * 10000 / target) / 100.0 : 0);
        return t;
    }
}
