/*
 * Registers request handlers on CrmServer that share its attendance tables. An in punch (status 1)
 * opens today's "attendance" row, an out punch (2) fills its out_time, and a pin (3) needs an open
 * day. Each punch that passes these checks is copied whole into "punches" under the day's tran_id.
 * Route points from addLocation are stored the same way under that tran_id.
 * getUserWiseLocationDetails merges a day's punches and points into one route, sorted by their
 * HH:mm:ss time text.
 */
package stub.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in endpoints for attendance and routes: punches (in 1, out 2, pin 3) with their photo,
 * background route points, GPS switches, the background-location report, and the admin's view of
 * a field user's day (employees, route). Tables: "attendance" (one row per user and day: tran_id,
 * user_id, date, in_time, out_time), "punches" (every field of each punch, with tran_id, date,
 * time and the photo's name and size), "location_points", "gps_info", "background_location".
 */
final class AttendanceApi {
    private AttendanceApi() {
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** Whether the user has an in punch today with no out punch (user_login's inPunch). */
    static boolean punchedIn(CrmServer server, String userId) {
        JsonObject day = today(server, userId);
        return day != null && text(day, "out_time").isEmpty();
    }

    /** The user's attendance row of today, or null. */
    private static JsonObject today(CrmServer server, String userId) {
        String date = LocalDate.now().format(DAY);
        for (JsonObject row : server.where("attendance", "user_id", userId)) {
            if (text(row, "date").equals(date)) return row;
        }
        return null;
    }

    static void register(CrmServer server) {
        server.on("add_in_out_details", req -> {
            String userId = req.field("user_id");
            String status = req.field("in_out_status");
            if (server.find("users", "user_id", userId) == null) return CrmServer.retro(false, "Unknown user", null);
            JsonObject day = today(server, userId);
            boolean in = day != null && text(day, "out_time").isEmpty();
            LocalDateTime now = LocalDateTime.now();
            if (status.equals("1")) {
                if (day != null) return CrmServer.retro(false, in ? "You have already punched in today" : "You have already punched out today", null);
                day = new JsonObject();
                day.addProperty("user_id", userId);
                day.addProperty("date", now.format(DAY));
                day.addProperty("in_time", now.format(TIME));
                day.addProperty("out_time", "");
                server.insert("attendance", "tran_id", day);
            } else if (status.equals("2") || status.equals("3")) {
                if (!in) return CrmServer.retro(false, "Please punch in first", null);
                if (status.equals("2")) day.addProperty("out_time", now.format(TIME));
            } else {
                return CrmServer.retro(false, "Unknown punch status", null);
            }
            String tranId = text(day, "tran_id");
            JsonObject punch = new JsonObject();
            for (String key : req.fields.keySet()) punch.addProperty(key, req.fields.get(key));
            punch.addProperty("tran_id", tranId);
            punch.addProperty("date", now.format(DAY));
            punch.addProperty("time", now.format(TIME));
            for (CrmServer.Upload photo : req.files.values()) {
                punch.addProperty("photo_name", photo.fileName);
                punch.addProperty("photo_bytes", photo.bytes.length);
            }
            server.insert("punches", "punch_id", punch);
            return CrmServer.retro(true, status, new JsonPrimitive("X-" + tranId));
        });

        server.on("addLocation", req -> {
            String userId = req.field("userId");
            String tranId = req.field("dailyTranId");
            if (tranId.isEmpty()) {
                JsonObject day = today(server, userId);
                if (day != null) tranId = text(day, "tran_id");
            }
            JsonArray points;
            try {
                points = JsonParser.parseString(req.field("strAllLocations")).getAsJsonArray();
            } catch (RuntimeException e) {
                return CrmServer.retro(false, "strAllLocations is not a list of locations", null);
            }
            for (JsonElement e : points) {
                JsonObject p = e.getAsJsonObject();
                LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochMilli(p.get("time").getAsLong()), ZoneId.systemDefault());
                JsonObject row = new JsonObject();
                row.addProperty("user_id", userId);
                row.addProperty("tran_id", tranId);
                for (String key : new String[]{"latitude", "longitude", "accuracy", "provider", "address", "distance"}) {
                    if (p.has(key)) row.add(key, p.get(key));
                }
                row.addProperty("date", at.format(DAY));
                row.addProperty("time", at.format(TIME));
                server.insert("location_points", "point_id", row);
            }
            return CrmServer.retro(true, points.size() + " location(s) added", null);
        });

        server.on("addGpsInfo", req -> {
            JsonArray switches;
            try {
                switches = JsonParser.parseString(req.field("strGpsInfo")).getAsJsonArray();
            } catch (RuntimeException e) {
                return CrmServer.retro(false, "strGpsInfo is not a list", null);
            }
            LocalDateTime now = LocalDateTime.now();
            JsonObject current = new JsonObject();
            current.addProperty("gpsStatus", req.field("gpsStatus"));
            current.addProperty("date", now.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
            current.addProperty("timeInHours", now.format(TIME));
            switches.add(current);
            for (JsonElement e : switches) {
                JsonObject s = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("user_id", req.field("userId"));
                for (String key : new String[]{"gpsStatus", "date", "timeInHours"}) {
                    if (s.has(key)) row.add(key, s.get(key));
                }
                server.insert("gps_info", "gps_id", row);
            }
            return CrmServer.retro(true, switches.size() + " GPS status(es) added", null);
        });

        server.on("updateBackgroundLocation", req -> {
            JsonObject row = null;
            for (JsonObject r : server.where("background_location", "user_id", req.field("userId"))) {
                if (text(r, "dailyTranId").equals(req.field("dailyTranId"))) row = r;
            }
            if (row != null) server.remove("background_location", row);
            row = new JsonObject();
            for (String key : req.fields.keySet()) row.addProperty(key, req.fields.get(key));
            row.addProperty("user_id", req.field("userId"));
            server.table("background_location").add(row);
            return CrmServer.retro(true, "Background location updated", null);
        });

        server.on("getEmployeeList", req -> {
            JsonArray employees = new JsonArray();
            for (JsonObject u : server.rows("users")) {
                String type = text(u, "user_type");
                if (type.equals("Admin") || type.equals("Dealer")) continue;
                JsonObject e = new JsonObject();
                e.addProperty("empId", text(u, "user_id"));
                e.addProperty("empName", text(u, "user_name"));
                employees.add(e);
            }
            return CrmServer.retro(true, "", employees);
        });

        server.on("getUserWiseLocationDetails", req -> {
            String userId = req.field("userId");
            String date = req.field("date");
            JsonObject user = server.find("users", "user_id", userId);
            if (user == null) return CrmServer.retro(false, "Unknown employee", null);
            List<JsonObject> route = new ArrayList<>();
            for (JsonObject p : server.where("punches", "user_id", userId)) {
                if (!text(p, "date").equals(date)) continue;
                String status = text(p, "in_out_status");
                route.add(stop(status.equals("1") ? "In Punch" : status.equals("2") ? "Out Punch" : "Pin",
                        text(p, "time"), p.get("latitude"), p.get("longitude"), text(p, "geoAddress"), text(p, "pinRemark")));
            }
            for (JsonObject p : server.where("location_points", "user_id", userId)) {
                if (!text(p, "date").equals(date)) continue;
                route.add(stop("Point", text(p, "time"), p.get("latitude"), p.get("longitude"), text(p, "address"), ""));
            }
            route.sort(Comparator.comparing(s -> text(s, "time")));
            JsonObject result = new JsonObject();
            result.addProperty("empName", text(user, "user_name"));
            result.addProperty("date", date);
            result.add("route", CrmServer.array(route));
            return CrmServer.retro(true, route.isEmpty() ? "No locations on this day" : "", result);
        });
    }

    private static JsonObject stop(String type, String time, JsonElement lat, JsonElement lng, String address, String remark) {
        JsonObject s = new JsonObject();
        s.addProperty("type", type);
        s.addProperty("time", time);
        s.addProperty("latitude", lat == null ? "" : lat.getAsString());
        s.addProperty("longitude", lng == null ? "" : lng.getAsString());
        s.addProperty("address", address);
        s.addProperty("remark", remark);
        return s;
    }

    private static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }
}
