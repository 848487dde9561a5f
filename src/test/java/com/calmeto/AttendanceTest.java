/*
 * Drives attendance through ActHome as a user would. device() prepares permissions, the GPS
 * provider and the tracking service binding, and ravi() signs in, optionally with an open day
 * already stored on the server. The helpers then walk the drawer's punch question, the photo
 * sheet, the camera result and the submit, feed in a GPS fix, and poll until the server has the
 * add_in_out_details call whose fields and files are checked. The fields service and clock are
 * per-test state: service is the bound tracking instance, and clock makes each injected fix two
 * minutes newer than the one before.
 */
package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calmeto.location.MyLocationService;
import com.calmeto.making.activity.ActCamera;
import com.calmeto.making.activity.ActFrontCamera;
import com.calmeto.making.activity.ActHome;
import com.calmeto.making.fragment.FragmentExpenseMaster;
import com.calmeto.utils.Utilities;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stub.crm.CrmServer;

/** In punch, out punch and pin with photo and location, their refusals, background location. */
public class AttendanceTest extends AppHost {

    /**
     * Set by device() and kept so a test can read the foreground notification this tracking
     * service posted.
     */
    private MyLocationService service;

    private ShadowLocationManager gps() {
        // Lets the tests enable or disable providers and inject fixes through the platform
        // LocationManager.
        return shadowOf(app().getSystemService(LocationManager.class));
    }

    /** The device's state: location on and allowed, the camera allowed, the tracking service bindable. */
    private void device() throws Exception {
        // Grants every permission the punch flow may check;
        // punchIsRefusedWithoutPhotoGpsOrPermission later denies the two location ones to reach
        // its refusal message.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With GPS on, GetLocationUsingGoogleApi.enableGps reports true and
        // mRequestLocationUpdates registers its listener on the GPS provider, which is where fix()
        // delivers.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Replaces the binding made in AppHost.forgetStaticState with one whose service object
        // this test keeps, so foreground assertions look at the instance the app binds.
        service = Robolectric.setupService(MyLocationService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MyLocationService.class), service.onBind(null));
    }

    /** Ravi signed in; punched in today first when asked (the stand-in's record). */
    private ActHome ravi(boolean punchedIn) throws Exception {
        device();
        if (punchedIn) {
            // An attendance row for user 101 dated today in yyyy-MM-dd form with an empty
            // out_time; the tests expect the app to read it as an open day and show OUT PUNCH
            // after sign-in.
            JsonObject day = new JsonObject();
            day.addProperty("user_id", "101");
            day.addProperty("date", LocalDate.now().toString());
            day.addProperty("out_time", "");
            server.insert("attendance", "tran_id", day);
        }
        // Sign-in comes after the row is stored, so the home that signIn returns starts with the
        // day already open.
        return signIn("ravi", "ravi@123");
    }

    private Intent started(Class<?> activity) {
        // Drains the application's started-activity queue: intents for other classes are consumed
        // and lost, so the order of calls matters when several activities were started.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return i;
        }
        // fail throws, so the return below is never reached.
        fail("no " + activity.getSimpleName() + " started");
        return null;
    }

    /**
     * Starts at the test's start; each fix adds 120000 ms, so the first fix is stamped two minutes
     * ahead, the second four minutes, and so on.
     */
    private long clock = System.currentTimeMillis();

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(clock += 120_000);
        // Elapsed realtime follows the same clock in nanoseconds (ms × 1_000_000), so both
        // timestamps of successive fixes grow by the same two minutes.
        location.setElapsedRealtimeNanos(clock * 1_000_000);
        gps().simulateLocation(location);
        // GetLocationUsingGoogleApi registers its listener on the main looper, so the fix is
        // handled only once the looper is idled.
        idle();
    }

    /** The user switches GPS; the system tells the apps. */
    private void switchGps(boolean on) {
        // Changing the shadow's flag notifies no receiver; the broadcast is what lets
        // GpsEnabledReceiver store a status row, 0 for off and 1 for on.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
    }

    private static void button(Dialog dialog, int id) {
        // Throws NullPointerException if the dialog has no view with this id.
        dialog.findViewById(id).performClick();
    }

    /** Confirms the drawer's punch question and opens the photo dialog. */
    private Dialog punchDialog(ActHome home) {
        select(home, R.id.tr_in_out);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog();
    }

    /** Takes the photo as the device would: the sheet, the camera writing its picture, the result. */
    private void takePhoto(Dialog punch, int cameraRow, Class<? extends ActCamera> camera) throws Exception {
        // The image view opens a sheet of camera choices; cameraRow picks the back or the front
        // camera row in it.
        button(punch, R.id.ivSelfieImage);
        idle();
        button(dialog(), cameraRow);
        ActCamera screen = Robolectric.buildActivity(camera, started(camera)).setup().get();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path begins with /files/; stripping that prefix gives the path under
        // getExternalFilesDir(null), so /files/a.jpg becomes a.jpg in that folder, and the JPEG
        // written there is what a camera would have saved.
        try (OutputStream out = new FileOutputStream(new File(app().getExternalFilesDir(null), uri.getPath().substring("/files/".length())))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // RESULT_OK comes with no data intent, so the app has to read the photo from the file it
        // named in EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        // The photo is handled asynchronously, hence polling until ActHome.isSelfieTaken is set
        // and the camera screen finishes.
        waitUntil("the compressed photo", () -> ActHome.isSelfieTaken && screen.isFinishing());
    }

    /** Submits, lets the location fix arrive and waits for the success dialog; returns the punch sent. */
    private CrmServer.Req submit(Dialog dialog, int calls) {
        button(dialog, R.id.btnSubmit);
        // The fix is injected after the click so that a location request the submit starts is
        // already listening when it arrives.
        fix(18.5310, 73.8446);
        // calls is a running total for the test: with calls 1 this punch is get(0), with 2 it
        // would be get(1).
        waitForCalls("add_in_out_details", calls);
        // Only a SweetAlertDialog of SUCCESS_TYPE ends the wait; a dialog of any other type keeps
        // it polling until the 15 s timeout.
        waitUntil("the success dialog", () -> dialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) dialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        return server.calls("add_in_out_details").get(calls - 1);
    }

    private static MenuItem pinEntry(ActHome home) {
        return ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.navPinLocation);
    }

    private static String drawerTitle(ActHome home, int id) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id).getTitle().toString();
    }

    @Test
    public void inPunchSendsPhotoAndLocationThenStartsBackgroundTracking() throws Exception {
        ActHome home = ravi(false);
        // Before any in punch the expense form is refused with a toast, and the farmer entry
        // offers to punch in; the offer is declined here.
        select(home, R.id.tr_expenses_master);
        assertEquals("You need to In punch before filling expense form..!", toast());
        select(home, R.id.tr_farmer);
        assertEquals("Currently you don't have done IN Punch, Do it Now?", message());
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Dialog punch = punchDialog(home);
        takePhoto(punch, R.id.llBackCamera, ActCamera.class);
        assertTrue(ActHome.imageStoragePath.endsWith(".jpg"));
        CrmServer.Req sent = submit(punch, 1);
        assertEquals("1", sent.field("in_out_status"));
        assertEquals("101", sent.field("user_id"));
        // The fix's latitude 18.5310 is expected as 18.531, the form Double.toString gives.
        assertEquals("18.531", sent.field("latitude"));
        assertFalse(sent.field("geoAddress").isEmpty());
        assertFalse(sent.field("strNetworkInfo").isEmpty());
        // The in punch uploads its photo under startingKmImage; the out punch below uses
        // closingKmImage.
        assertTrue(sent.files.get("startingKmImage").bytes.length > 0);
        assertEquals("Punched In Successfully", ((SweetAlertDialog) dialog()).getContentText());
        assertEquals("OUT PUNCH", drawerTitle(home, R.id.tr_in_out));
        assertTrue(prefs().getBoolean("isAttend", false));
        // attend_date is kept as dd-MM-yyyy, the pattern GpsEnabledReceiver also uses, so today is
        // formatted the same way for the comparison.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()), prefs().getString("attend_date", ""));
        // The in punch is expected to start background work that reaches both
        // updateBackgroundLocation and addGpsInfo.
        waitForCalls("updateBackgroundLocation", 1);
        waitForCalls("addGpsInfo", 1);

        // Confirming the success dialog relaunches ActHome; started() takes that intent from the
        // application's queue so the relaunched home can be checked.
        button(dialog(), R.id.confirm_button);
        ActHome next = startHome(started(ActHome.class));
        assertNotNull("tracking runs in the foreground", shadowOf(service).getLastForegroundNotification());
        assertTrue(pinEntry(next).isVisible());
        // Once punched in, the expense form asks for the out punch instead.
        select(next, R.id.tr_expenses_master);
        assertEquals("You need to Out punch before filling expense form..!", toast());
    }

    @Test
    public void outPunchClosesTheDayAndOpensTheExpenseForm() throws Exception {
        ActHome home = ravi(true);
        assertEquals("OUT PUNCH", drawerTitle(home, R.id.tr_in_out));
        Dialog punch = punchDialog(home);
        takePhoto(punch, R.id.llFrontCamera, ActFrontCamera.class);
        CrmServer.Req sent = submit(punch, 1);
        assertEquals("2", sent.field("in_out_status"));
        assertTrue(sent.files.get("closingKmImage").bytes.length > 0);
        assertEquals("Punched Out Successfully", ((SweetAlertDialog) dialog()).getContentText());
        assertEquals("IN PUNCH", drawerTitle(home, R.id.tr_in_out));
        // The day's row on the server must now carry an out time.
        assertFalse(server.rows("attendance").get(1).get("out_time").getAsString().isEmpty());

        button(dialog(), R.id.confirm_button);
        idle();
        // Closing the success dialog after an out punch opens the expense form on the same home.
        assertTrue(shown(home) instanceof FragmentExpenseMaster);
    }

    @Test
    public void pinSendsTheRemarkAndTheGpsSwitches() throws Exception {
        ActHome home = ravi(true);
        // Off then on produces two GpsEnabledReceiver rows, status 0 then 1; the first addGpsInfo
        // upload must include the 0.
        switchGps(false);
        switchGps(true);
        home.findViewById(R.id.navPinLocation).performClick();
        idle();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog remark = dialog();
        ((EditText) remark.findViewById(R.id.etRemark)).setText("Met Green Agro");
        CrmServer.Req sent = submit(remark, 1);
        assertEquals("3", sent.field("in_out_status"));
        assertEquals("Met Green Agro", sent.field("pinRemark"));
        assertTrue(sent.files.isEmpty());
        // The expected text has two spaces and must match exactly.
        assertEquals("Pin  Successfully", ((SweetAlertDialog) dialog()).getContentText());
        assertTrue("a pin keeps the day open", prefs().getBoolean("isAttend", false));
        waitForCalls("addGpsInfo", 1);
        assertTrue(server.calls("addGpsInfo").get(0).field("strGpsInfo").contains("\"gpsStatus\":0"));
    }

    @Test
    public void punchIsRefusedWithoutPhotoGpsOrPermission() throws Exception {
        ActHome home = ravi(false);
        Dialog punch = punchDialog(home);
        button(punch, R.id.btnSubmit);
        assertEquals("Please Take Meter Photo..!", toast());
        // Cancel closes the photo dialog so the next steps start from the home.
        button(punch, R.id.btnCancel);

        // With GPS off, the in/out entry asks to enable it, matching enableGps returning false.
        switchGps(false);
        select(home, R.id.tr_in_out);
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", message());

        switchGps(true);
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        select(home, R.id.tr_farmer);
        assertEquals("Please allow location permission from setting and try again..!", message());
        idle();
        // None of the refused attempts reached the server.
        assertEquals(0, server.calls("add_in_out_details").size());
    }

    @Test
    public void backgroundFixesAreStoredUploadedAndRemoved() throws Exception {
        ActHome home = ravi(true);
        // Fixes two minutes apart each lead to an addLocation upload; the second upload must not
        // repeat the first point.
        fix(18.6001, 73.7502);
        waitForCalls("addLocation", 1);
        fix(18.6102, 73.7603);
        waitForCalls("addLocation", 2);
        assertFalse("uploaded points were removed", server.calls("addLocation").get(1).field("strAllLocations").contains("18.6001"));
        // The last two stored points for user 101 are the two fixes in order.
        List<JsonObject> points = server.where("location_points", "user_id", "101");
        assertEquals(List.of("18.6001", "18.6102"), List.of(points.get(points.size() - 2).get("latitude").getAsString(),
                points.get(points.size() - 1).get("latitude").getAsString()));
        assertEquals("2", points.get(points.size() - 1).get("tran_id").getAsString());
        String history = new Utilities(home).getLocationRouteHistory();
        assertTrue(history, history.contains("18.6001") && history.contains("18.6102"));
    }

    @Test
    public void backClosesTheOpenDrawerFirst() throws Exception {
        ActHome home = ravi(false);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Kept to compare by identity: had Back raised the exit question, dialog() would return a
        // new object.
        Dialog before = dialog();
        home.onBackPressed();
        idle();
        assertTrue("the drawer takes the Back, no exit question", dialog() == before);
        drawer.closeDrawer(GravityCompat.START, false);
        home.onBackPressed();
        idle();
        assertEquals("Are you sure to exit?", message());
    }

    private String message() {
        // android.R.id.message is the message view of a platform AlertDialog; a latest dialog
        // without it makes this throw.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }
}
