/*
 * Each handler reads form fields from the request, checks the user against the users table, and
 * answers through CrmServer.retro with a flag, a message and optional data. getVehicleType gives
 * the admin-assigned vehicle its own id and every other vehicle "0". It copies the odometer row
 * dated lastDate onto every vehicle. add_expense_details refuses a second claim for the same user
 * and date.
 */
package stub.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

/**
 * Stand-in endpoints for the daily expense form: the vehicles a user may claim for a day (with
 * that day's odometer readings and the vehicle an admin assigned), the expense heads, and the
 * day's expense (one per user and date).
 */
final class ExpenseApi {
    private ExpenseApi() {
    }

    public static void register(CrmServer server) {
        server.on("getVehicleType", req -> {
            String userId = req.field("userId");
            if (server.find("users", "user_id", userId) == null) return CrmServer.retro(false, "Invalid User..!", null);
            JsonObject assigned = server.find("vehicle_assignments", "user_id", userId);
            JsonObject reading = null;
            for (JsonObject r : server.where("odometer", "user_id", userId)) {
                if (r.get("date").getAsString().equals(req.field("lastDate"))) reading = r;
            }
            JsonArray vehicles = new JsonArray();
            for (JsonObject v : server.rows("vehicles")) {
                JsonObject row = v.deepCopy();
                String id = v.get("fld_vehicle_type_id").getAsString();
                row.addProperty("fld_vehicle_type_id_admin",
                        assigned != null && assigned.get("fld_vehicle_type_id").getAsString().equals(id) ? id : "0");
                row.addProperty("fld_starting_km", reading == null ? "" : reading.get("starting_km").getAsString());
                row.addProperty("fld_closing_km", reading == null ? "" : reading.get("closing_km").getAsString());
                vehicles.add(row);
            }
            return CrmServer.retro(true, "", vehicles);
        });

        server.on("getExpenseParameters", req -> CrmServer.retro(true, "", CrmServer.array(server.rows("expense_parameters"))));

        server.on("add_expense_details", req -> {
            String userId = req.field("user_id");
            String date = req.field("expenses_date");
            if (server.find("users", "user_id", userId) == null) return CrmServer.retro(false, "Invalid User..!", null);
            for (JsonObject e : server.where("expenses", "user_id", userId)) {
                if (e.get("expenses_date").getAsString().equals(date)) {
                    return CrmServer.retro(false, "Expense For " + date + " Is Already Submitted..!", null);
                }
            }
            JsonObject expense = new JsonObject();
            for (String key : new String[]{"user_id", "expenses_date", "travaling_mode", "starting_kilometer", "closing_kilometer",
                    "total_kilometer", "travaling_amount", "journy_from", "journy_to", "visited_place", "total_amount", "remark"}) {
                expense.addProperty(key, req.field(key));
            }
            // Each head's bill arrives as Base64 in fldImageName; it is kept as decoded bytes' length.
            JsonArray items = new JsonArray();
            for (JsonElement el : JsonParser.parseString(req.field("expenseJson")).getAsJsonArray()) {
                JsonObject in = el.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("fld_exp_id", in.get("fld_exp_id"));
                item.add("amount", in.get("Amount"));
                if (in.has("fldImageName") && !in.get("fldImageName").getAsString().isEmpty()) {
                    item.addProperty("bill_bytes", Base64.getDecoder().decode(in.get("fldImageName").getAsString()).length);
                }
                items.add(item);
            }
            expense.add("items", items);
            server.insert("expenses", "id", expense);
            return CrmServer.retro(true, "Expense Details Submitted Successfully.!", null);
        });
    }
}
