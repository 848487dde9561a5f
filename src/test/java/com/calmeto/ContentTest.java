/*
 * Checks the content screens reachable from ActHome, that is product categories, product lists and
 * details, the gallery tabs, the notification list and push messages, by clicking rows and reading
 * their texts while CrmServer's tables are edited mid-test. Counts of calls per endpoint show
 * whether a visit asked the server or was served from a cache. Invalidation goes through App's
 * start-up date check: checkDates waits for its stored dates, and with again set reruns
 * getProductUpdatedDate by reflection after a row has been dated 2030, so the next visit fetches
 * anew. List helpers lay each RecyclerView out at a fixed phone size so its rows have view holders
 * to read.
 */
package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.making.activity.ActHome;
import com.calmeto.making.activity.ActYoutubeVideo;
import com.calmeto.making.fragment.FragmentAboutUS;
import com.calmeto.making.fragment.FragmentCategoryProduct;
import com.calmeto.making.fragment.FragmentFullScreenViewImage;
import com.calmeto.making.fragment.FragmentGallery;
import com.calmeto.making.fragment.FragmentNotifications;
import com.calmeto.making.fragment.FragmentProduct;
import com.calmeto.making.fragment.FragmentProductDetails;
import com.calmeto.utils.App;
import com.calmeto.utils.MyFirebaseMessagingService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/** Products, gallery, notifications and push messages, reached from ActHome. */
public class ContentTest extends AppHost {

    /** Lets App's start-up date check (getUpdatedDate) land; again: runs it anew, as a new start would (dates set to 2030). */
    private void checkDates(boolean again) throws Exception {
        // galleryUpdatedDate appearing in the session store marks that the start-up check has
        // stored its dates.
        waitUntil("the content dates", () -> prefs().contains("galleryUpdatedDate"));
        if (!again) return;
        // getProductUpdatedDate is not public, so it is invoked by reflection on the running App,
        // as a fresh start would run it.
        Method check = App.class.getDeclaredMethod("getProductUpdatedDate");
        check.setAccessible(true);
        check.invoke(app());
        // Some stored value must contain 2030, the year the caller gave a changed row; without
        // such a row this wait times out after 15 s.
        waitUntil("the new dates", () -> prefs().getAll().values().toString().contains("2030"));
    }

    /** A list laid out on a phone-sized screen, so its rows exist. */
    private static RecyclerView list(Fragment fragment, int id) {
        RecyclerView rv = fragment.getView().findViewById(id);
        // Measured and laid out at exactly 1080×4000 px so the RecyclerView binds its first rows;
        // without a layout pass findViewHolderForAdapterPosition finds no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static View row(Fragment fragment, int listId, int position) {
        // Throws NullPointerException for a position that the 4000 px layout did not bind.
        return list(fragment, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int count(Fragment fragment, int listId) {
        RecyclerView.Adapter<?> adapter = list(fragment, listId).getAdapter();
        // Zero until the screen's answer sets an adapter, so the count can be polled before the
        // data arrives without throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private <T extends Fragment> T waitForShown(ActHome home, Class<T> type) {
        // Both conditions are needed: a fragment can be attached before its view exists, and the
        // row helpers read from the view.
        waitUntil(type.getSimpleName(), () -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return type.cast(shown(home));
    }

    @Test
    public void productsOpenFromCategoryToDetailsWithLanguagesAndBack() {
        ActHome home = startHome();
        select(home, R.id.tr_products);
        Fragment categories = waitForShown(home, FragmentCategoryProduct.class);
        // With two categories the category list comes first; in the next test one category opens
        // its products directly.
        waitUntil("the categories", () -> count(categories, R.id.rv_category) == 2);
        row(categories, R.id.rv_category, 0).performClick();
        Fragment products = waitForShown(home, FragmentProduct.class);
        assertEquals("Okra NF-7", text(row(products, R.id.rv_category, 1), R.id.iv_product_Name));

        row(products, R.id.rv_category, 0).performClick();
        Fragment details = waitForShown(home, FragmentProductDetails.class);
        waitUntil("the product's texts", () -> text(details.getView(), R.id.tvProductName).equals("Hybrid Tomato NF-101"));
        // Opening row 0 asks for the details of product 11.
        assertEquals("11", server.calls("getProductDetailsByProductId").get(0).field("productId"));
        assertEquals("MARATHI", text(row(details, R.id.rvLanguage, 1), R.id.tvLanguageName));
        // Picking the second language, MARATHI, swaps the product texts for that language's
        // version.
        row(details, R.id.rvLanguage, 1).performClick();
        assertEquals("संकरित टोमॅटो NF-101", text(details.getView(), R.id.tvProductName));

        // Back pops the details, and the toolbar title returns to PRODUCTS.
        home.onBackPressed();
        idle();
        assertTrue(shown(home) instanceof FragmentProduct);
        assertEquals("PRODUCTS", home.getTitle().toString());
    }

    @Test
    public void oneCategoryOpensItsProductsAndTheCacheServesUntilTheDateChanges() throws Exception {
        // With category 2 removed only one category remains, and the products entry is expected to
        // show its products directly.
        server.remove("categories", server.find("categories", "fld_category_id", "2"));
        ActHome home = startHome();
        checkDates(false);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navBottomProducts);
        Fragment products = waitForShown(home, FragmentProduct.class);
        assertEquals(2, count(products, R.id.rv_category));
        assertEquals(1, server.calls("get_category_product_details").size());

        select(home, R.id.tr_products);
        waitForShown(home, FragmentProduct.class);
        // The second visit reuses the earlier list, so the call count stays at one.
        assertEquals("served from the cache", 1, server.calls("get_category_product_details").size());

        JsonObject okra = server.find("products", "fld_product_id", "12");
        okra.addProperty("fld_product_name", "Okra NF-8");
        // Renaming product 12 and dating it 2030 makes the rerun date check store a newer date,
        // which must send the next visit back to the server (call 2) and show the new name.
        okra.addProperty("updated", "2030-01-01 00:00:00");
        checkDates(true);
        select(home, R.id.tr_products);
        waitForCalls("get_category_product_details", 2);
        Fragment refreshed = waitForShown(home, FragmentProduct.class);
        assertEquals("Okra NF-8", text(row(refreshed, R.id.rv_category, 1), R.id.iv_product_Name));
        home.onBackPressed();
        // Back from a product list opened without the category list restarts ActHome instead of
        // popping a fragment.
        assertEquals(ActHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screensClosedBeforeTheirAnswerArrivesLetItPass() {
        for (JsonObject toAll : server.where("notifications", "fld_user_id", "0")) server.remove("notifications", toAll);
        for (JsonObject text : server.where("product_languages", "fld_product_id", "11")) server.remove("product_languages", text);
        // Each home is closed right after its screen sent its request; close() then waits for the
        // loading dialog to go, so the answer reaches a destroyed screen and must pass without a
        // crash.
        close(homeOpening(R.id.tr_products));
        close(homeOpening(R.id.tr_gallery));
        close(homeOpening(R.id.tr_notifications));
        ActivityController<ActHome> home = homeOpening(R.id.tr_products);
        Fragment categories = waitForShown(home.get(), FragmentCategoryProduct.class);
        waitUntil("the categories", () -> count(categories, R.id.rv_category) == 2);
        row(categories, R.id.rv_category, 0).performClick();
        row(waitForShown(home.get(), FragmentProduct.class), R.id.rv_category, 0).performClick();
        // Runs the pending transaction so the details screen is shown and has sent its request
        // before the home closes.
        home.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(home.get()) instanceof FragmentProductDetails);
        close(home);
        // Exactly one details request reached the server.
        assertEquals(1, server.calls("getProductDetailsByProductId").size());
    }

    @Test
    public void aPartlyBrokenAnswerIsNotCachedSoTheNextVisitAsksAgain() throws Exception {
        // Product 21 loses its dosage field and gallery item 2 its title, so the first answers of
        // both lists are only partly usable.
        JsonObject humic = server.find("products", "fld_product_id", "21");
        JsonElement dosage = humic.remove("fld_product_dosage");
        JsonObject meet = server.find("gallery", "fld_gallery_id", "2");
        JsonElement title = meet.remove("fld_gallery_title");
        ActHome home = startHome();
        checkDates(false);
        select(home, R.id.tr_products);
        // The broken product is expected to drop its category, leaving one, so the products entry
        // opens that category's products directly.
        waitForShown(home, FragmentProduct.class);  // the first category only
        select(home, R.id.tr_gallery);
        // Likewise only the intact image is shown.
        waitUntil("the first image", () -> count(waitForShown(home, FragmentGallery.class), R.id.rvGallery) == 1);

        // With the fields restored, each list is asked for again (call 2 of each) because the
        // broken answers were not cached, and both categories and both images appear.
        humic.add("fld_product_dosage", dosage);
        meet.add("fld_gallery_title", title);
        select(home, R.id.tr_products);
        waitForCalls("get_category_product_details", 2);
        Fragment categories = waitForShown(home, FragmentCategoryProduct.class);
        waitUntil("both categories", () -> count(categories, R.id.rv_category) == 2);
        select(home, R.id.tr_gallery);
        waitForCalls("getGalleryDetails", 2);
        waitUntil("both images", () -> count(waitForShown(home, FragmentGallery.class), R.id.rvGallery) == 2);
    }

    @Test
    public void galleryTabsOpenImagesVideosAndCertificates() throws Exception {
        // Storage permissions let the certificate tab save its PDF.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActHome home = startHome();
        select(home, R.id.tr_gallery);
        FragmentGallery gallery = waitForShown(home, FragmentGallery.class);
        waitUntil("the images", () -> count(gallery, R.id.rvGallery) == 2);
        assertEquals("gallery", server.calls("getGalleryDetails").get(0).field("type"));
        row(gallery, R.id.rvGallery, 0).findViewById(R.id.ivGalleryImage).performClick();
        idle();
        // The full-screen image receives IMAGE_URL plus the stored path, with its spaces left as
        // they are.
        assertEquals(ClassGlobal.IMAGE_URL + "gallery/field day 2024.jpg",
                ((FragmentFullScreenViewImage) shown(home)).getArguments().getString("imagePath"));
        home.onBackPressed();
        idle();
        assertTrue(shown(home) instanceof FragmentGallery);

        // The video tab lists one video; its play button starts ActYoutubeVideo, whose WebView
        // must load the embed URL.
        gallery.getView().findViewById(R.id.tvVideo).performClick();
        waitUntil("the video", () -> count(gallery, R.id.rvGallery) == 1);
        row(gallery, R.id.rvGallery, 0).findViewById(R.id.iv_play_video).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(ActYoutubeVideo.class.getName(), play.getComponent().getClassName());
        ActYoutubeVideo player = Robolectric.buildActivity(ActYoutubeVideo.class, play).setup().get();
        WebView web = player.findViewById(R.id.webYoutubeVideo);
        assertEquals("https://www.youtube.com/embed/aqz-KE-bpKQ", shadowOf(web).getLastLoadedUrl());

        // The certificates tab lists two PDFs; tapping the first saves it under the app's
        // Documents folder and starts a chooser.
        gallery.getView().findViewById(R.id.tvCertificate).performClick();
        waitUntil("the certificates", () -> count(gallery, R.id.rvGallery) == 2);
        View pdfRow = row(gallery, R.id.rvGallery, 0);
        assertEquals("ISO 9001 certificate", text(pdfRow, R.id.tvPdfName));
        assertEquals("Valid until 2027", text(row(gallery, R.id.rvGallery, 1), R.id.tvDescription));
        pdfRow.findViewById(R.id.ivpdf).performClick();
        File saved = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "northfield/iso_certificate.pdf");
        // Both the saved file and the started chooser are polled for, since the download completes
        // on another thread.
        waitUntil("the PDF saved and opened", () -> saved.length() > 0 && shadowOf(home).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser wraps the viewing intent in EXTRA_INTENT, and that inner intent must carry
        // the PDF type.
        assertEquals(chooser.toString(), "application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void galleryCachesEachTabUntilAppSeesANewDateAndReportsAnEmptyTab() throws Exception {
        ActHome home = startHome();
        checkDates(false);
        select(home, R.id.tr_gallery);
        FragmentGallery first = waitForShown(home, FragmentGallery.class);
        waitUntil("the images", () -> count(first, R.id.rvGallery) == 2);
        // A second visit shows the two images without another getGalleryDetails call.
        select(home, R.id.tr_gallery);
        waitUntil("the cached images", () -> count(waitForShown(home, FragmentGallery.class), R.id.rvGallery) == 2);
        assertEquals(1, server.calls("getGalleryDetails").size());

        // Item 2 dated 2030 and item 1 removed: after the rerun date check the next visit asks
        // again and shows one image.
        server.find("gallery", "fld_gallery_id", "2").addProperty("updated", "2030-01-01 00:00:00");
        server.remove("gallery", server.find("gallery", "fld_gallery_id", "1"));
        checkDates(true);
        select(home, R.id.tr_gallery);
        FragmentGallery refreshed = waitForShown(home, FragmentGallery.class);
        waitUntil("the new list", () -> count(refreshed, R.id.rvGallery) == 1);
        assertEquals(2, server.calls("getGalleryDetails").size());

        // Removing the type 2 row leaves the video tab empty, which must show the no-records view
        // and a toast.
        server.remove("gallery", server.find("gallery", "fld_gallery_type", "2"));
        refreshed.getView().findViewById(R.id.tvVideo).performClick();
        waitUntil("the empty tab", () -> refreshed.getView().findViewById(R.id.tvNoRecordsFound).getVisibility() == View.VISIBLE);
        assertEquals("No Match Record Found", toast());
    }

    @Test
    public void signedInUserSeesOwnNotificationsFromTheBellAndDeletesOne() {
        ActHome home = signIn("ravi", "ravi@123");
        home.findViewById(R.id.iv_NotificationCount).performClick();
        Fragment list = waitForShown(home, FragmentNotifications.class);
        // Signed in, the bell opens the list for user 101 with three notifications, newest first.
        waitUntil("the notifications", () -> count(list, R.id.recyclerView) == 3);
        assertEquals("101", server.calls("getNotificationList").get(0).field("userId"));
        View newest = row(list, R.id.recyclerView, 0);
        assertEquals("Target updated", text(newest, R.id.tv_noti_title));

        // Deleting the newest, confirmed in the AlertDialog, sends its id 2 and reloads the list
        // to two rows.
        newest.findViewById(R.id.ivDeleteNotification).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the reloaded list", () -> count(list, R.id.recyclerView) == 2);
        assertEquals("2", server.calls("deleteNotificationById").get(0).field("notificationId"));
        assertEquals("Notification deleted successfully", toast());
    }

    @Test
    public void signedOutDeletingTheLastNotificationClosesTheScreen() {
        ActHome home = startHome();
        select(home, R.id.tr_notifications);
        Fragment list = waitForShown(home, FragmentNotifications.class);
        waitUntil("the notification", () -> count(list, R.id.recyclerView) == 1);
        // Signed out, the list request carries isLogin false.
        assertEquals("false", server.calls("getNotificationList").get(0).field("isLogin"));
        // Deleting the only notification leaves nothing to show, so a toast appears and the screen
        // is left.
        row(list, R.id.recyclerView, 0).findViewById(R.id.ivDeleteNotification).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the closed screen", () -> "No notifications found..!".equals(toast()));
        assertFalse(shown(home) instanceof FragmentNotifications);
    }

    @Test
    public void pushMessagesPostNotificationsRaiseTheBadgeAndOpenTheList() {
        // a launcher that takes the badge broadcast
        ComponentName launcher = new ComponentName(app(), "launcher.BadgeReceiver");
        // The receiver registered for the badge action gives the badge broadcast somewhere to
        // resolve; the last broadcast must carry badge_count 2.
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Two data messages post two notifications and raise the count store to 2.
        for (String title : new String[]{"Kharif offer", "Stock arrived"}) {
            service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                    .addData("notificationTitle", title).addData("notificationMessage", "Details inside").build());
        }
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals("Details inside", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, app().getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", 0));
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));

        // A home started afterwards shows 2 on its badge; tapping the bell hides the badge and
        // resets the count to 0.
        ActHome home = startHome();
        TextView badge = home.findViewById(R.id.tv_notificationCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        home.findViewById(R.id.iv_NotificationCount).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, app().getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", 0));

        // The second notification's PendingIntent opens ActHome with fromNotifications set, which
        // shows the list and sends a second list request.
        Intent tapped = shadowOf(posted.get(1).contentIntent).getSavedIntent();
        assertTrue(tapped.getBooleanExtra("fromNotifications", false));
        ActivityController<ActHome> tap = Robolectric.buildActivity(ActHome.class, tapped).setup();
        ActHome opened = tap.get();
        waitForShown(opened, FragmentNotifications.class);
        waitForCalls("getNotificationList", 2);  // the bell's list on the first home, and this one's

        // After the user moves to About Us, stopping and restarting the same home must not reopen
        // the list its launching intent asked for.
        select(opened, R.id.tr_about_us);
        tap.pause().stop().restart().start().resume();  // back from the camera or the settings
        idle();
        assertTrue("the screen the user chose stays", shown(opened) instanceof FragmentAboutUS);
    }
}
