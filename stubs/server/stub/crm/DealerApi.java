/*
 * Registers the dealer endpoints on a CrmServer, covering state, district and taluka lookups,
 * remarks, and a user's outlets within NEAR_KM of a point. Distance uses the haversine formula
 * with a 6371 km radius, and matches are sorted nearest first with a two-decimal distance string.
 * New outlets, pin troubles and remarks are appended through insert, which numbers them. Updates
 * and location changes edit the found row in place while holding the server's lock. Duplicates are
 * checked by taken, which skips the outlet being updated, matches the mobile exactly and matches
 * GST ignoring case, but only when a GST number is given. Form dates pass through isoDate, which
 * turns dd-MM-yyyy or dd/MM/yyyy into yyyy-MM-dd and gives "0000-00-00" unless the text splits
 * into exactly three parts.
 */
package stub.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in endpoints for dealers (outlets): states, districts and talukas, the remark list, a
 * user's dealers near a point, registration and update, pinning an existing dealer, pin troubles
 * and dealer remarks.
 */
final class DealerApi {
    private DealerApi() {
    }

    /** How far (km) a dealer may be from the point asked about to count as near. */
    static final double NEAR_KM = 10.0;

    public static void register(CrmServer server) {
        server.on("get_state", req -> {
            JsonArray states = new JsonArray();
            for (JsonObject s : server.rows("states")) states.add(pick(s, "fld_state_id", "fld_name"));
            return states;
        });
        server.on("get_district_taluka", req -> {
            JsonArray districts = new JsonArray();
            for (JsonObject d : server.where("districts", "fld_state_id", req.field("state_id"))) {
                JsonObject district = pick(d, "fld_dist_id", "fld_dist_name");
                JsonArray talukas = new JsonArray();
                for (JsonObject t : server.where("talukas", "fld_dist_id", d.get("fld_dist_id").getAsString())) {
                    talukas.add(pick(t, "fld_taluka_id", "fld_name"));
                }
                district.add("taluka", talukas);
                districts.add(district);
            }
            return districts;
        });
        server.on("getRemarkList", req -> CrmServer.retro(true, "", CrmServer.array(server.rows("remarks"))));

        server.on("getNearByOutlets", req -> {
            double lat = Double.parseDouble(req.field("latitude"));
            double lng = Double.parseDouble(req.field("longitude"));
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject o : server.where("outlets", "fld_user_id", req.field("user_id"))) {
                double km = km(lat, lng, o.get("fld_latitude").getAsDouble(), o.get("fld_longitude").getAsDouble());
                if (km <= NEAR_KM) {
                    JsonObject row = o.deepCopy();
                    row.addProperty("distance", String.format(Locale.ROOT, "%.2f", km));
                    near.add(row);
                }
            }
            if (near.isEmpty()) return CrmServer.retro(false, "No Dealer Found Within " + (int) NEAR_KM + " km..!", null);
            near.sort(Comparator.comparingDouble(r -> Double.parseDouble(r.get("distance").getAsString())));
            return CrmServer.retro(true, "", CrmServer.array(near));
        });

        // New dealer (Retrofit): refused when another dealer has the mobile or GST number.
        server.on("pin_location", req -> {
            if (server.find("users", "user_id", req.field("user_id")) == null) return CrmServer.retro(false, "Invalid User..!", null);
            if (taken(server, "", req.field("mobile_no"), req.field("gst_no"))) {
                return CrmServer.retro(false, "Entered Mobile No / GST No Is Existing..!", null);
            }
            JsonObject outlet = new JsonObject();
            outlet.addProperty("fld_user_id", req.field("user_id"));
            fill(outlet, req);
            outlet.addProperty("fld_remark", req.field("remark"));
            outlet.addProperty("fld_remark_id", req.field("fld_remark_id"));
            outlet.addProperty("fld_follow_up_date", req.field("followUpDate"));
            outlet.addProperty("fld_follow_up_type", req.field("followUpType"));
            int id = server.insert("outlets", "fld_outlet_id", outlet);
            return CrmServer.retro(true, "success-" + id, null);
        });

        // Dealer update (Volley): {"status": "success" | "record_already_exist" | "error"}.
        server.on("update_pin_location", req -> {
            JsonObject answer = new JsonObject();
            JsonObject outlet = server.find("outlets", "fld_outlet_id", req.field("outlet_id"));
            if (outlet == null) {
                answer.addProperty("status", "error");
            } else if (taken(server, req.field("outlet_id"), req.field("mobile_no"), req.field("gst_no"))) {
                answer.addProperty("status", "record_already_exist");
            } else {
                synchronized (server) {
                    fill(outlet, req);
                }
                answer.addProperty("status", "success");
            }
            return answer;
        });

        server.on("addExistingDealerLocation", req -> {
            JsonObject outlet = server.find("outlets", "fld_outlet_id", req.field("outlet_id"));
            if (outlet == null || !outlet.get("fld_user_id").getAsString().equals(req.field("user_id"))) {
                return CrmServer.retro(false, "Dealer Not Found..!", null);
            }
            synchronized (server) {
                outlet.addProperty("fld_latitude", req.field("latitude"));
                outlet.addProperty("fld_longitude", req.field("longitude"));
                outlet.addProperty("fld_geo_address", req.field("geoAddress"));
            }
            return CrmServer.retro(true, "Dealer Location Updated Successfully.!", null);
        });

        server.on("addDealerPinTroubleShootDetails", req -> {
            if (server.find("outlets", "fld_outlet_id", req.field("outlet_id")) == null) {
                return CrmServer.retro(false, "Dealer Not Found..!", null);
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"user_id", "outlet_id", "latitude", "longitude", "remark"}) row.addProperty(key, req.field(key));
            server.insert("dealer_pin_troubles", "id", row);
            return CrmServer.retro(true, "Pin Trouble Submitted Successfully.!", null);
        });

        // Dealer remark (Volley): {"status": "success"} or {"status": "error", "message": ...}.
        server.on("addDealerRemark", req -> {
            JsonObject answer = new JsonObject();
            if (server.find("outlets", "fld_outlet_id", req.field("outlet_id")) == null
                    || server.find("remarks", "fld_remark_id", req.field("remark_id")) == null) {
                answer.addProperty("status", "error");
                answer.addProperty("message", "Dealer or remark type not found..!");
                return answer;
            }
            JsonObject row = new JsonObject();
            for (String key : new String[]{"user_id", "outlet_id", "remark_id", "remark"}) row.addProperty(key, req.field(key));
            server.insert("dealer_remarks", "id", row);
            answer.addProperty("status", "success");
            return answer;
        });
    }

    /** True when a dealer other than exceptId has the mobile number, or the GST number when one is given. */
    private static boolean taken(CrmServer server, String exceptId, String mobile, String gst) {
        for (JsonObject o : server.rows("outlets")) {
            if (o.get("fld_outlet_id").getAsString().equals(exceptId)) continue;
            if (o.get("fld_outletper_mobile").getAsString().equals(mobile)) return true;
            if (!gst.isEmpty() && o.get("fld_gst_no").getAsString().equalsIgnoreCase(gst)) return true;
        }
        return false;
    }

    /** Copies the form's dealer fields onto the row; dates arrive as dd-MM-yyyy and are kept as yyyy-MM-dd. */
    private static void fill(JsonObject outlet, CrmServer.Req req) {
        outlet.addProperty("fld_outlet_name", req.field("outlet_name"));
        outlet.addProperty("fld_outlet_person", req.field("contact_person"));
        outlet.addProperty("fld_outletper_mobile", req.field("mobile_no"));
        outlet.addProperty("fld_outlet_mobile", req.field("mobile_no2"));
        outlet.addProperty("fld_outletper_email", req.field("email_id"));
        outlet.addProperty("fld_gst_no", req.field("gst_no"));
        outlet.addProperty("fld_outlet_address", req.field("address"));
        outlet.addProperty("fld_outlet_state", req.field("state"));
        outlet.addProperty("fld_outlet_district", req.field("district"));
        outlet.addProperty("fld_outlet_taluka", req.field("taluka"));
        outlet.addProperty("fld_latitude", req.field("latitude"));
        outlet.addProperty("fld_longitude", req.field("longitude"));
        outlet.addProperty("fld_dob", isoDate(req.field("dateOfBirth")));
        outlet.addProperty("fld_anniversary_date", isoDate(req.field("dateOfAnniversary")));
    }

    static String isoDate(String ddMMyyyy) {
        String[] p = ddMMyyyy.split("[-/]");
        return p.length == 3 ? p[2] + "-" + p[1] + "-" + p[0] : "0000-00-00";
    }

    private static JsonObject pick(JsonObject row, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) out.add(k, row.get(k));
        return out;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
