/*
 * Farmers are scoped by fld_user_id, so listing them, the duplicate-mobile check and adding
 * remarks only see the calling user's farmers. A new farmer needs a name, a ten-digit mobile and a
 * location. A remark needs a known remark type and some text. The farmer list shows lastRemark,
 * which takes the remark last in table order and falls back to the registration remark when there
 * is none.
 */
package stub.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Stand-in endpoints: a field user's farmers (list, registration) and remarks on them. */
final class FarmerApi {
    /** The remark types getRemarkList serves (DealerApi's table). */
    private static final String REMARKS = "remarks";

    private FarmerApi() {
    }

    static void register(CrmServer server) {
        server.on("getFarmerDetails", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject farmer : server.where("farmers", "fld_user_id", req.field("user_id"))) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"fld_farmer_id", "fld_farmer_name", "fld_farmer_mobile", "fld_village", "fld_taluka", "fld_district"}) {
                    row.add(key, farmer.get(key));
                }
                row.addProperty("fld_last_remark", lastRemark(server, farmer));
                list.add(row);
            }
            return CrmServer.retro(true, list.size() + " farmer(s)", list);
        });
        server.on("addFarmerDetails", req -> {
            String userId = req.field("user_id");
            String mobile = req.field("mobile_no");
            if (server.find("users", "user_id", userId) == null) return CrmServer.retro(false, "Invalid user", null);
            if (req.field("farmer_name").isEmpty() || !mobile.matches("\\d{10}"))
                return CrmServer.retro(false, "Please send the farmer's name and a 10 digit mobile no.", null);
            if (req.field("latitude").isEmpty() || req.field("longitude").isEmpty())
                return CrmServer.retro(false, "Location is required", null);
            for (JsonObject farmer : server.where("farmers", "fld_user_id", userId)) {
                if (farmer.get("fld_farmer_mobile").getAsString().equals(mobile))
                    return CrmServer.retro(false, "A farmer with mobile no. " + mobile + " is already registered", null);
            }
            JsonObject row = new JsonObject();
            row.addProperty("fld_user_id", userId);
            row.addProperty("fld_farmer_name", req.field("farmer_name"));
            row.addProperty("fld_farmer_mobile", mobile);
            row.addProperty("fld_farmer_mobile2", req.field("mobile_no2"));
            row.addProperty("fld_village", req.field("village"));
            row.addProperty("fld_taluka", req.field("taluka"));
            row.addProperty("fld_district", req.field("district"));
            row.addProperty("fld_remark", req.field("remark"));
            row.addProperty("fld_latitude", req.field("latitude"));
            row.addProperty("fld_longitude", req.field("longitude"));
            row.addProperty("fld_geo_address", req.field("geoAddress"));
            row.addProperty("fld_created", now());
            int id = server.insert("farmers", "fld_farmer_id", row);
            return CrmServer.retro(true, "success-" + id, new JsonPrimitive(String.valueOf(id)));
        });
        server.on("addFarmerRemark", req -> {
            JsonObject farmer = server.find("farmers", "fld_farmer_id", req.field("farmer_id"));
            if (farmer == null || !farmer.get("fld_user_id").getAsString().equals(req.field("user_id")))
                return CrmServer.retro(false, "Farmer not found", null);
            if (server.find(REMARKS, "fld_remark_id", req.field("fld_remark_id")) == null)
                return CrmServer.retro(false, "Please select a remark", null);
            if (req.field("remark").isEmpty()) return CrmServer.retro(false, "Please enter a remark", null);
            JsonObject row = new JsonObject();
            row.addProperty("fld_farmer_id", req.field("farmer_id"));
            row.addProperty("fld_user_id", req.field("user_id"));
            row.addProperty("fld_remark_id", req.field("fld_remark_id"));
            row.addProperty("fld_remark", req.field("remark"));
            row.addProperty("fld_created", now());
            int id = server.insert("farmer_remarks", "fld_farmer_remark_id", row);
            return CrmServer.retro(true, "Remark Added", new JsonPrimitive(String.valueOf(id)));
        });
    }

    /** The farmer's newest remark ("type: note" when it has a type), else the registration remark. */
    private static String lastRemark(CrmServer server, JsonObject farmer) {
        List<JsonObject> remarks = server.where("farmer_remarks", "fld_farmer_id", farmer.get("fld_farmer_id").getAsString());
        if (remarks.isEmpty()) return farmer.get("fld_remark").getAsString();
        JsonObject last = remarks.get(remarks.size() - 1);
        JsonObject type = server.find(REMARKS, "fld_remark_id", last.get("fld_remark_id").getAsString());
        String note = last.get("fld_remark").getAsString();
        return type == null ? note : type.get("fld_remark").getAsString() + ": " + note;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

}
