/*
 * user_login checks the password, then active, then signed_in_elsewhere. Only success copies the
 * user's settings and, for non-Dealer users, AttendanceApi's punch-in state. updateMobileInfo
 * replaces the user's earlier row with every request field.
 */
package stub.crm;

import com.google.gson.JsonObject;

/** Stand-in endpoints: sign-in (user_login) and the phone details (updateMobileInfo). */
final class LoginApi {
    private LoginApi() {
    }

    static void register(CrmServer server) {
        server.on("user_login", req -> {
            JsonObject answer = new JsonObject();
            JsonObject user = server.find("users", "username", req.field("username"));
            if (user == null || !user.get("password").getAsString().equals(req.field("password"))) {
                answer.addProperty("status", "invalid_user");
            } else if (!user.get("active").getAsBoolean()) {
                answer.addProperty("status", "deactive_user");
            } else if (user.get("signed_in_elsewhere").getAsBoolean()) {
                answer.addProperty("status", "user_already_login");
            } else {
                answer.addProperty("status", "success");
                for (String key : new String[]{"user_id", "user_name", "user_type", "startingKm", "minLocationRadius",
                        "minLocationCheckCount", "lastLatitude", "lastLongitude", "locationTryTimeout", "da_rate", "halt_da", "da_km"}) {
                    if (user.has(key)) answer.add(key, user.get(key));
                }
                if (!"Dealer".equals(user.get("user_type").getAsString())) {
                    String userId = user.get("user_id").getAsString();
                    answer.addProperty("inPunch", String.valueOf(AttendanceApi.punchedIn(server, userId)));
                }
            }
            return answer;
        });
        server.on("updateMobileInfo", req -> {
            JsonObject row = server.find("mobile_info", "userId", req.field("userId"));
            if (row != null) server.remove("mobile_info", row);
            row = new JsonObject();
            for (String key : req.fields.keySet()) row.addProperty(key, req.fields.get(key));
            server.table("mobile_info").add(row);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "success");
            return answer;
        });
    }
}
