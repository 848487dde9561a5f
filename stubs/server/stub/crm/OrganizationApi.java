package stub.crm;

import com.google.gson.JsonObject;

/** Stand-in endpoints: the organization's pages and the content tables' last-change dates. */
final class OrganizationApi {
    private OrganizationApi() {
    }

    static void register(CrmServer server) {
        server.on("getOrganizationDetails", req -> server.rows("organization").get(0).deepCopy());
        server.on("getUpdatedDate", req -> {
            JsonObject dates = new JsonObject();
            dates.addProperty("maxDateProduct", latest(server, "products", "updated"));
            dates.addProperty("maxDateGallery", latest(server, "gallery", "updated", "fld_gallery_type", "1"));
            dates.addProperty("maxDateVideo", latest(server, "gallery", "updated", "fld_gallery_type", "2"));
            dates.addProperty("maxDateCertificates", latest(server, "gallery", "updated", "fld_gallery_type", "3"));
            return dates;
        });
    }

    /** The greatest value of a date column (yyyy-MM-dd HH:mm:ss sorts as text), over the rows that match. */
    static String latest(CrmServer server, String table, String column, String... filter) {
        String max = "";
        for (JsonObject row : server.rows(table)) {
            if (filter.length == 2 && !(row.has(filter[0]) && row.get(filter[0]).getAsString().equals(filter[1]))) continue;
            if (row.has(column) && row.get(column).getAsString().compareTo(max) > 0) max = row.get(column).getAsString();
        }
        return max;
    }
}
