package com.calmeto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.calmeto.location.MyLocationService;
import com.calmeto.making.activity.ActHome;
import com.calmeto.utils.App;
import com.calmeto.utils.SharedPreferencesGlobal;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.crm.CrmServer;
import stub.host.HostRunner;

/** Shared steps for the tests: the app on its host against the server stand-in. */
@RunWith(HostRunner.class)
public abstract class AppHost {

    protected final CrmServer server = CrmServer.shared();

    /** The app keeps some state in statics, which outlive one test's application: start clean. */
    @Before
    public void forgetStaticState() throws Exception {
        Field preferences = SharedPreferencesGlobal.class.getDeclaredField("mMyPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");  // each test has its own external folder
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(PicassoProvider.class, app().getPackageName() + ".com.squareup.picasso");
        // binding the tracking service starts it, as the phone would
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MyLocationService.class),
                Robolectric.setupService(MyLocationService.class).onBind(null));
    }

    protected App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The session store the app reads ("vijay"). */
    protected SharedPreferences prefs() {
        return app().getSharedPreferences("vijay", Context.MODE_PRIVATE);
    }

    /** Launches ActHome as the launcher does and lets the start's requests answer. */
    protected ActHome startHome() {
        return startHome(new Intent(app(), ActHome.class));
    }

    protected ActHome startHome(Intent intent) {
        ActHome home = Robolectric.buildActivity(ActHome.class, intent).setup().get();
        idle();
        return home;
    }

    /** The next ActHome that the given activity started, or null; other started activities are passed over. */
    protected Intent startedHome(Activity from) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(ActHome.class.getName())) return next;
        }
        return null;
    }

    /** Waits for the given activity to start ActHome (e.g. relaunching itself) and starts it. */
    protected ActHome nextHome(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("ActHome to be started", () -> (next[0] = startedHome(from)) != null);
        return startHome(next[0]);
    }

    /** Signs in through the drawer's LOGIN and FragmentLogin; returns the home the app relaunches. */
    protected ActHome signIn(String username, String password) {
        ActHome home = startHome();
        select(home, R.id.tr_login);
        View form = shown(home).getView();
        ((EditText) form.findViewById(R.id.etUserName)).setText(username);
        ((EditText) form.findViewById(R.id.etUserPassword)).setText(password);
        form.findViewById(R.id.btn_sign_up).performClick();
        return nextHome(home);
    }

    protected LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The phone's GPS reports this position, now. */
    protected void reportFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(fix);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the server has seen n calls of an endpoint. */
    protected void waitForCalls(String endpoint, int n) {
        waitUntil(n + " call(s) of " + endpoint, () -> server.calls(endpoint).size() >= n);
    }

    protected Fragment shown(ActHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Picks a drawer entry as a user would. */
    protected void select(ActHome home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle();
    }

    /** A home on which the drawer entry's screen has just sent its request. */
    protected ActivityController<ActHome> homeOpening(int itemId) {
        ActivityController<ActHome> home = Robolectric.buildActivity(ActHome.class, new Intent(app(), ActHome.class)).setup();
        idle();
        home.get().onNavigationItemSelected(((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        home.get().getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    /** Closes the home, as leaving the app or turning the phone does, then lets the left screen's answer arrive. */
    protected void close(ActivityController<ActHome> home) {
        home.pause().stop().destroy();
        waitUntil("the left screen's answer", () -> !dialog().isShowing());
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
