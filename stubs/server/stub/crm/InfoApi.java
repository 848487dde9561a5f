package stub.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints: crops and their schedules, schemes, testimonials, enquiries, brochures,
 * infrastructure; and OpenWeatherMap's two paths (current weather and the one-call daily
 * forecast), computed from the request's coordinates and the nearest place in weather_places.
 */
final class InfoApi {
    private InfoApi() {
    }

    static void register(CrmServer server) {
        server.on("getCropsSchedule", req -> {
            JsonArray crops = new JsonArray();
            for (JsonObject crop : server.rows("crop_schedules")) {
                JsonObject row = crop.deepCopy();
                row.add("details", CrmServer.array(server.where("crop_schedule_details", "fld_crop_schedule_id",
                        crop.get("fld_crop_schedule_id").getAsString())));
                crops.add(row);
            }
            return CrmServer.retro(crops.size() > 0, crops.size() > 0 ? "Crop schedules" : "No Record Found", crops);
        });
        // A scheme with no fld_employee_id is for everyone; otherwise only for that user.
        server.on("getSchemes", req -> {
            List<JsonObject> schemes = new ArrayList<>();
            for (JsonObject row : server.rows("schemes")) {
                String forUser = row.get("fld_employee_id").getAsString();
                if (forUser.isEmpty() || forUser.equals(req.field("userId"))) schemes.add(row);
            }
            return CrmServer.retro(!schemes.isEmpty(), schemes.isEmpty() ? "No Record Found" : "Schemes", CrmServer.array(schemes));
        });
        server.on("getFarmerTestimonial", req -> {
            List<JsonObject> shown = server.where("testimonials", "fld_status", "1");
            return CrmServer.retro(!shown.isEmpty(), shown.isEmpty() ? "No Record Found" : "Testimonials", CrmServer.array(shown));
        });
        server.on("addEnquiry", req -> {
            JsonObject answer = new JsonObject();
            if (req.field("name").isEmpty() || req.field("mobileNo").isEmpty() || req.field("enquiry").isEmpty()) {
                answer.addProperty("status", "error");
                return answer;
            }
            JsonObject row = new JsonObject();
            row.addProperty("fld_name", req.field("name"));
            row.addProperty("fld_mobile_no", req.field("mobileNo"));
            row.addProperty("fld_village", req.field("village"));
            row.addProperty("fld_enquiry", req.field("enquiry"));
            row.addProperty("fld_user_id", req.field("userId"));
            row.addProperty("fld_created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            server.insert("enquiries", "fld_enquiry_id", row);
            answer.addProperty("status", "success");
            return answer;
        });
        server.on("getBannerImages", req -> {
            List<JsonObject> shown = server.where("brochures", "fld_status", "1");
            return CrmServer.retro(!shown.isEmpty(), shown.isEmpty() ? "No Record Found" : "Brochures", CrmServer.array(shown));
        });
        server.on("getInfastructure", req -> {
            JsonObject result = new JsonObject();
            result.add("image", CrmServer.array(server.where("infrastructure", "fld_infrastructure_type", "image")));
            result.add("video", CrmServer.array(server.where("infrastructure", "fld_infrastructure_type", "video")));
            boolean any = result.getAsJsonArray("image").size() + result.getAsJsonArray("video").size() > 0;
            return CrmServer.retro(any, any ? "Infrastructure" : "No Record Found", result);
        });
        server.onPath("/data/2.5/weather", req -> weather(server, req, false));
        // The public One Call response also carries current, minutely, hourly and alerts unless
        // they are excluded, but this stub answers only lat, lon, timezone, timezone_offset and
        // daily.
        server.onPath("/data/2.5/onecall", req -> weather(server, req, true));
    }

    // ---- OpenWeatherMap ----

    private static Object weather(CrmServer server, CrmServer.Req req, boolean daily) {
        String key = "";
        for (Map.Entry<String, String> f : req.fields.entrySet()) {
            if (f.getKey().equalsIgnoreCase("appid")) key = f.getValue();
        }
        if (server.find("weather_keys", "appid", key) == null) {
            return error(401, "Invalid API key. Please see https://openweathermap.org/faq#error401 for more info.");
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(req.field("lat"));
            lon = Double.parseDouble(req.field("lon"));
        } catch (NumberFormatException e) {
            return error(400, "wrong latitude");
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) return error(400, "wrong latitude");
        JsonObject place = nearest(server, lat, lon);
        long now = System.currentTimeMillis() / 1000;
        // Any units value other than "metric" gives Kelvin here, "imperial" included, whereas
        // OpenWeatherMap gives Fahrenheit and miles per hour for imperial. The wind speed is also
        // the same number whatever the units.
        boolean metric = "metric".equals(req.field("units"));
        return daily ? forecast(place, lat, lon, now, metric) : current(place, lat, lon, now, metric);
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("cod", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject nearest(CrmServer server, double lat, double lon) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject p : server.rows("weather_places")) {
            double km = distanceKm(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Day temperature (°C): cooler away from the equator, warmer in the hemisphere's summer. */
    private static double tempC(double lat, double lon, long epochDay) {
        double season = Math.sin(2 * Math.PI * (LocalDate.ofEpochDay(epochDay).getDayOfYear() - 80) / 365.0) * Math.signum(lat == 0 ? 1 : lat);
        return 33 - 0.45 * Math.abs(lat) + 4 * season + 1.5 * Math.sin(epochDay + lon);
    }

    private static int humidity(JsonObject place, double lat, double lon, long epochDay) {
        int base = place == null ? 60 : place.get("humidity").getAsInt();
        return (int) Math.max(20, Math.min(100, base + Math.round(12 * Math.sin(epochDay / 3.0 + lat + lon))));
    }

    private static int pressure(JsonObject place) {
        return place == null ? 1013 : place.get("pressure").getAsInt();
    }

    /**
     * Every icon here is a day variant ("d"), whereas OpenWeatherMap uses the "n" icons at night.
     */
    private static JsonArray sky(int humidity) {
        JsonObject w = new JsonObject();
        if (humidity >= 80) {
            w.addProperty("id", 500);
            w.addProperty("main", "Rain");
            w.addProperty("description", "light rain");
            w.addProperty("icon", "10d");
        } else if (humidity >= 65) {
            w.addProperty("id", 802);
            w.addProperty("main", "Clouds");
            w.addProperty("description", "scattered clouds");
            w.addProperty("icon", "03d");
        } else {
            w.addProperty("id", 800);
            w.addProperty("main", "Clear");
            w.addProperty("description", "clear sky");
            w.addProperty("icon", "01d");
        }
        JsonArray a = new JsonArray();
        a.add(w);
        return a;
    }

    private static double unit(double celsius, boolean metric) {
        return round1(metric ? celsius : celsius + 273.15);
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static JsonObject current(JsonObject place, double lat, double lon, long now, boolean metric) {
        long day = now / 86400;
        double t = tempC(lat, lon, day);
        int hum = humidity(place, lat, lon, day);
        JsonObject o = new JsonObject();
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", lon);
        coord.addProperty("lat", lat);
        o.add("coord", coord);
        o.add("weather", sky(hum));
        JsonObject main = new JsonObject();
        main.addProperty("temp", unit(t, metric));
        main.addProperty("feels_like", unit(t + (hum - 50) / 10.0, metric));
        main.addProperty("temp_min", unit(t - 2, metric));
        main.addProperty("temp_max", unit(t + 2, metric));
        main.addProperty("pressure", pressure(place));
        main.addProperty("humidity", hum);
        o.add("main", main);
        JsonObject wind = new JsonObject();
        wind.addProperty("speed", round1(2 + 4 * Math.abs(Math.sin(lat + lon + day))));
        o.add("wind", wind);
        o.addProperty("dt", now);
        JsonObject sys = new JsonObject();
        sys.addProperty("country", place == null ? "" : place.get("country").getAsString());
        // Sunrise and sunset are fixed at 06:00 and 18:00 in the nearest place's local time,
        // whereas the public API reports the actual times for the coordinates.
        sys.addProperty("sunrise", day * 86400 + 3600 * 6 - offset(place));
        sys.addProperty("sunset", day * 86400 + 3600 * 18 - offset(place));
        o.add("sys", sys);
        o.addProperty("timezone", offset(place));
        o.addProperty("name", place == null ? "" : place.get("name").getAsString());
        o.addProperty("cod", 200);
        return o;
    }

    private static JsonObject forecast(JsonObject place, double lat, double lon, long now, boolean metric) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lon", lon);
        o.addProperty("timezone", place == null ? "UTC" : place.get("timezone").getAsString());
        o.addProperty("timezone_offset", offset(place));
        JsonArray days = new JsonArray();
        long today = now / 86400;
        for (int i = 0; i < 8; i++) {
            long day = today + i;
            double t = tempC(lat, lon, day);
            int hum = humidity(place, lat, lon, day);
            JsonObject d = new JsonObject();
            d.addProperty("dt", day * 86400 + 3600 * 12 - offset(place));
            JsonObject temp = new JsonObject();
            temp.addProperty("day", unit(t, metric));
            temp.addProperty("min", unit(t - 5 - Math.abs(lat) / 20, metric));
            temp.addProperty("max", unit(t + 3, metric));
            temp.addProperty("night", unit(t - 4, metric));
            temp.addProperty("eve", unit(t - 1, metric));
            temp.addProperty("morn", unit(t - 3, metric));
            d.add("temp", temp);
            d.addProperty("pressure", pressure(place));
            d.addProperty("humidity", hum);
            d.addProperty("wind_speed", round1(2 + 4 * Math.abs(Math.sin(lat + lon + day))));
            d.add("weather", sky(hum));
            days.add(d);
        }
        o.add("daily", days);
        return o;
    }

    private static long offset(JsonObject place) {
        return place == null ? 0 : place.get("timezone_offset").getAsLong();
    }
}
