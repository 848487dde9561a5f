package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.making.activity.ActHome;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stub.crm.CrmServer;

/** Signing in as each kind of user, its errors, signing out and the saved session. */
public class LoginTest extends AppHost {

    private static String headerName(ActHome home) {
        // Reads the user's name from the drawer's first header view.
        NavigationView nav = home.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_navUserName)).getText().toString();
    }

    @Test
    public void fieldUserSignsInAndGetsTheFieldMenuAndBottomBar() {
        ActHome home = signIn("ravi", "ravi@123");
        // The password field carries the typed text unchanged.
        assertEquals("ravi@123", server.calls("user_login").get(0).field("password"));
        List<String> entries = StartTest.visibleEntries(home);
        // Uses containsAll, not equality, so extra or reordered entries do not fail the check;
        // only the absence of the admin's entry is pinned.
        assertTrue(entries.toString(), entries.containsAll(List.of("LOGOUT", "IN PUNCH", "DEALER", "FARMER",
                "EXPENSES", "LEAVE", "LEAVE LIST", "SCHEMES", "USER GUIDE")));
        assertFalse(entries.contains("LOCATIONS"));
        assertEquals("Ravi Patil", headerName(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llBottomNavigationItems).getVisibility());
        assertEquals("101", prefs().getString("user_id", ""));
    }

    @Test
    public void dealerAndAdminGetTheirOwnMenus() {
        ActHome dealer = signIn("greenagro", "dealer@123");
        assertEquals("Dealer", prefs().getString("user_type", ""));
        assertTrue(StartTest.visibleEntries(dealer).contains("LOGOUT"));
        assertEquals("Green Agro Traders", headerName(dealer));
        // Clears the session so the next sign-in starts from a signed-out home screen.
        prefs().edit().clear().commit();

        ActHome admin = signIn("admin", "admin@123");
        List<String> entries = StartTest.visibleEntries(admin);
        assertTrue(entries.toString(), entries.containsAll(List.of("LOGOUT", "LOCATIONS", "PRODUCTS", "GALLERY", "NOTIFICATIONS")));
        assertFalse(entries.contains("IN PUNCH"));
        assertFalse(entries.contains("FARMER"));
        // The admin case checks the bar by its own id, bottom_navigation, while the other tests
        // check llBottomNavigationItems.
        assertEquals(View.GONE, admin.findViewById(R.id.bottom_navigation).getVisibility());
    }

    private String tryToSignIn(String username, String password) {
        ActHome home = startHome();
        select(home, R.id.tr_login);
        View form = shown(home).getView();
        ((EditText) form.findViewById(R.id.etUserName)).setText(username);
        ((EditText) form.findViewById(R.id.etUserPassword)).setText(password);
        // Counting calls first makes the wait below wait for this attempt's request, not an
        // earlier one's.
        int before = server.calls("user_login").size();
        ShadowToast.reset();
        form.findViewById(R.id.btn_sign_up).performClick();
        // With an empty field no request is sent, so waiting for one would time out; the test
        // below asserts zero calls.
        if (!username.isEmpty() && !password.isEmpty()) waitForCalls("user_login", before + 1);
        waitUntil("a message", () -> toast() != null);
        // A null from startedHome means the form did not open a new home screen.
        assertNull("stays on the form", startedHome(home));
        assertFalse(prefs().getBoolean("is_login", false));
        return toast();
    }

    @Test
    public void signInErrorsShowTheirMessageAndStaySignedOut() {
        assertEquals("Please Enter Username", tryToSignIn("", "x"));
        assertEquals("Please Enter Password", tryToSignIn("ravi", ""));
        assertEquals("nothing is sent for empty fields", 0, server.calls("user_login").size());
        assertEquals("Invalid Username or password..!!", tryToSignIn("ravi", "wrong"));
        assertEquals("Account Activation is required by Admin.!!", tryToSignIn("sunil", "sunil@123"));
        assertEquals("Someone Already Logged In With These Credentials..!!", tryToSignIn("kiran", "kiran@123"));
    }

    @Test
    public void signOutAsksFirstAndYesClearsTheSession() {
        ActHome home = signIn("ravi", "ravi@123");
        select(home, R.id.tr_login);
        // While a user is signed in, the login entry opens a logout confirmation instead of the
        // form.
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("Are you sure to logout?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Declining must leave is_login set.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("is_login", false));

        select(home, R.id.tr_login);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("is_login", false));
        // Confirming starts a new ActHome, which shows the signed-out menu.
        ActHome signedOut = nextHome(home);
        assertTrue(StartTest.visibleEntries(signedOut).contains("LOGIN"));
        assertEquals(View.GONE, signedOut.findViewById(R.id.llBottomNavigationItems).getVisibility());
    }

    @Test
    public void startWhileSignedInSignsInAgainAndADeactivatedAccountIsSignedOut() {
        signIn("ravi", "ravi@123");
        JsonObject ravi = server.find("users", "username", "ravi");
        ravi.addProperty("user_name", "Ravi S. Patil");
        // Calling onCreate again stands for a fresh app start while preferences still hold the
        // session. The stored password is sent again, as the second user_login call shows, and the
        // changed name reaches preferences.
        app().onCreate();
        waitUntil("the background sign-in", () -> prefs().getString("user_name", "").equals("Ravi S. Patil"));
        assertEquals("ravi@123", server.calls("user_login").get(1).field("password"));

        // Once the account is inactive on the server, the same restart clears is_login.
        ravi.addProperty("active", false);
        app().onCreate();
        waitUntil("the sign-out", () -> !prefs().getBoolean("is_login", false));
        assertTrue(StartTest.visibleEntries(startHome()).contains("LOGIN"));
    }

    @Test
    public void thePhonesDetailsGoToTheServerWithTheSignedInUser() {
        ActHome home = signIn("ravi", "ravi@123");
        // Advances the main looper 300 ms so delayed posts run before polling for the upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Filters by userId so that only the upload made for this user is checked.
        waitUntil("the signed-in user's details", () -> server.calls("updateMobileInfo").stream().anyMatch(r -> r.field("userId").equals("101")));
        CrmServer.Req sent = server.calls("updateMobileInfo").stream().filter(r -> r.field("userId").equals("101")).findFirst().get();
        assertEquals("101", sent.field("userId"));
        assertEquals("Sales Officer", sent.field("userType"));
        assertEquals("android", sent.field("mobileFlag"));
        assertTrue(sent.field("mobileInfo").contains("#APK_1.0.6"));
    }
}
