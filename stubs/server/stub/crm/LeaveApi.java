/*
 * addLeaveDetails needs an allotment of that type, a reason and strict dd-MM-yyyy dates, and
 * counts the days inclusively. It refuses when those days exceed the allotment minus the days
 * already Pending or Approved, which it gets from days(), also used by getAssignedLeaveList. For
 * example, 01-03-2024 to 03-03-2024 counts 3 days, and the 12-hour pad stops a 23-hour
 * daylight-saving day from truncating the count. getLeaveDetails lists applications in reverse
 * table order.
 */
package stub.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in endpoints: leave types, each user's allotments and applications. An application is
 * "Pending" until approved; pending days are counted per type in getAssignedLeaveList.
 */
final class LeaveApi {
    private LeaveApi() {
    }

    static void register(CrmServer server) {
        server.on("getLeaveType", req -> CrmServer.retro(true, "", CrmServer.array(server.rows("leave_types"))));
        server.on("getAssignedLeaveList", req -> {
            String userId = req.field("user_id");
            JsonArray list = new JsonArray();
            for (JsonObject allotment : server.where("leave_allotments", "fld_user_id", userId)) {
                String typeId = allotment.get("fld_leave_type_id").getAsString();
                JsonObject row = new JsonObject();
                row.addProperty("fld_leave_type_id", typeId);
                row.addProperty("fld_leave_type", typeName(server, typeId));
                row.add("fld_allo_leaves", allotment.get("fld_allo_leaves"));
                row.addProperty("fld_pending_leaves", String.valueOf(days(server, userId, typeId, "Pending")));
                list.add(row);
            }
            return CrmServer.retro(true, "", list);
        });
        server.on("getLeaveDetails", req -> {
            List<JsonObject> applications = server.where("leave_applications", "fld_user_id", req.field("user_id"));
            JsonArray list = new JsonArray();
            for (int i = applications.size() - 1; i >= 0; i--) {
                JsonObject row = applications.get(i).deepCopy();
                row.addProperty("fld_leave_type", typeName(server, row.get("fld_leave_type_id").getAsString()));
                list.add(row);
            }
            return CrmServer.retro(true, "", list);
        });
        server.on("addLeaveDetails", req -> {
            String userId = req.field("user_id");
            String typeId = req.field("leave_type_id");
            JsonObject allotment = null;
            for (JsonObject a : server.where("leave_allotments", "fld_user_id", userId)) {
                if (a.get("fld_leave_type_id").getAsString().equals(typeId)) allotment = a;
            }
            if (allotment == null) return CrmServer.retro(false, "This leave type is not assigned to you", null);
            if (req.field("reason").isEmpty()) return CrmServer.retro(false, "Please enter a reason", null);
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            format.setLenient(false);
            Date from, to;
            try {
                from = format.parse(req.field("from_date"));
                to = format.parse(req.field("to_date"));
            } catch (ParseException e) {
                return CrmServer.retro(false, "Invalid date", null);
            }
            if (to.before(from)) return CrmServer.retro(false, "To date cannot be before from date", null);
            long days = TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime() + TimeUnit.HOURS.toMillis(12)) + 1;
            long left = allotment.get("fld_allo_leaves").getAsLong() - days(server, userId, typeId, "Pending") - days(server, userId, typeId, "Approved");
            if (days > left) return CrmServer.retro(false, "Only " + left + " " + typeName(server, typeId) + " day(s) left", null);
            JsonObject row = new JsonObject();
            row.addProperty("fld_user_id", userId);
            row.addProperty("fld_leave_type_id", typeId);
            row.addProperty("fld_from_date", req.field("from_date"));
            row.addProperty("fld_to_date", req.field("to_date"));
            row.addProperty("fld_days", String.valueOf(days));
            row.addProperty("fld_reason", req.field("reason"));
            row.addProperty("fld_status", "Pending");
            server.insert("leave_applications", "fld_leave_id", row);
            return CrmServer.retro(true, "Leave Applied Successfully", null);
        });
    }

    private static String typeName(CrmServer server, String typeId) {
        JsonObject type = server.find("leave_types", "fld_leave_type_id", typeId);
        return type == null ? "" : type.get("fld_leave_type").getAsString();
    }

    /** Days of the user's applications of a type in a status. */
    private static long days(CrmServer server, String userId, String typeId, String status) {
        long sum = 0;
        for (JsonObject a : server.where("leave_applications", "fld_user_id", userId)) {
            if (a.get("fld_leave_type_id").getAsString().equals(typeId) && a.get("fld_status").getAsString().equals(status))
                sum += a.get("fld_days").getAsLong();
        }
        return sum;
    }
}
