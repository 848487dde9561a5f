/*
 * Registers five read and delete endpoints on the given CrmServer, each building its answer from
 * the server's in-memory tables. Rows are deep-copied before fields are stripped or retyped, so
 * the stored rows keep their fields. A gallery type outside the three known names gives an empty
 * array. Notifications come from a copied list, filtered to rows for "0" or the signed-in user,
 * and split into dd-MM-yyyy and 12-hour time strings. Deletion removes the found row from the live
 * table.
 */
package stub.crm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in endpoints of the content screens: product categories with their products, a product's
 * texts per language, the gallery by type, and the notifications of a user (list and delete).
 * Tables (stubs/data/content.json): categories, products, product_languages, gallery
 * (fld_gallery_type 1 images, 2 videos, 3 certificates), notifications (fld_user_id "0" for
 * everyone, otherwise one user's).
 */
final class ContentApi {
    private ContentApi() {
    }

    /** The gallery's type numbers by the request's type, and the names the app compares with. */
    private static final String[] TYPE_REQUESTED = {"gallery", "video", "certificate"};
    private static final String[] TYPE_ANSWERED = {"GALLERY", "VIDEO", "CERTIFICATES"};

    public static void register(CrmServer server) {
        server.on("get_category_product_details", req -> {
            JsonArray answer = new JsonArray();
            for (JsonObject category : server.rows("categories")) {
                JsonArray products = new JsonArray();
                for (JsonObject product : server.where("products", "fld_category_id", category.get("fld_category_id").getAsString())) {
                    JsonObject p = product.deepCopy();
                    p.remove("fld_category_id");
                    p.remove("updated");
                    products.add(p);
                }
                JsonObject c = category.deepCopy();
                c.add("product", products);
                answer.add(c);
            }
            return answer;
        });

        server.on("getProductDetailsByProductId", req -> {
            if (server.find("products", "fld_product_id", req.field("productId")) == null) {
                return CrmServer.retro(false, "Product not found", null);
            }
            JsonArray languages = new JsonArray();
            for (JsonObject row : server.where("product_languages", "fld_product_id", req.field("productId"))) {
                JsonObject l = new JsonObject();
                l.add("productLanguage", row.get("productLanguage"));
                l.add("productName", row.get("productName"));
                l.add("productDescription", row.get("productDescription"));
                languages.add(l);
            }
            return CrmServer.retro(true, languages.size() + " language(s)", languages);
        });

        server.on("getGalleryDetails", req -> {
            JsonArray answer = new JsonArray();
            for (int t = 0; t < TYPE_REQUESTED.length; t++) {
                if (!TYPE_REQUESTED[t].equals(req.field("type"))) continue;
                for (JsonObject row : server.where("gallery", "fld_gallery_type", String.valueOf(t + 1))) {
                    JsonObject g = row.deepCopy();
                    g.addProperty("fld_gallery_type", TYPE_ANSWERED[t]);
                    g.remove("updated");
                    answer.add(g);
                }
            }
            return answer;
        });

        server.on("getNotificationList", req -> {
            boolean signedIn = "true".equals(req.field("isLogin")) && !req.field("userId").isEmpty();
            List<JsonObject> rows = server.rows("notifications");
            rows.removeIf(row -> {
                String to = row.get("fld_user_id").getAsString();
                return !(to.equals("0") || (signedIn && to.equals(req.field("userId"))));
            });
            // Newest first ("created" is yyyy-MM-dd HH:mm:ss, which sorts as text).
            rows.sort((a, b) -> b.get("created").getAsString().compareTo(a.get("created").getAsString()));
            JsonArray answer = new JsonArray();
            for (JsonObject row : rows) {
                JsonObject n = new JsonObject();
                n.add("fld_notification_id", row.get("fld_notification_id"));
                n.add("fld_title", row.get("fld_title"));
                n.add("fld_message", row.get("fld_message"));
                Date created = parse(row.get("created").getAsString());
                n.addProperty("notificationDate", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(created));
                n.addProperty("notificationTime", new SimpleDateFormat("hh:mm a", Locale.US).format(created));
                answer.add(n);
            }
            return answer;
        });

        server.on("deleteNotificationById", req -> {
            JsonObject row = server.find("notifications", "fld_notification_id", req.field("notificationId"));
            if (row == null) return CrmServer.retro(false, "Notification not found", null);
            server.remove("notifications", row);
            return CrmServer.retro(true, "Notification deleted successfully", null);
        });
    }

    private static Date parse(String created) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(created);
    }
}
