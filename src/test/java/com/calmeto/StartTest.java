/*
 * Tests the signed-out start: the toolbar title and drawer entries, the organization home page in
 * a WebView and its cache, the About Us and Contact Us pages, the read-more link, and Back.
 * shownHtml reads what a WebView last loaded. visibleEntries, also used by LoginTest, lists the
 * drawer titles a user can see.
 */
package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmeto.making.activity.ActHome;
import com.calmeto.making.fragment.FragmentAboutUS;
import com.calmeto.making.fragment.FragmentContactUs;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The signed-out start, About Us and Contact Us, and Back. */
public class StartTest extends AppHost {

    private static String shownHtml(WebView view) {
        // The page is loaded as Base64 data, so the last load is decoded before any text check.
        return new String(Base64.decode(shadowOf(view).getLastLoadData().data, Base64.DEFAULT));
    }

    /**
     * Hidden menu items are skipped, and titles come in menu order.
     */
    static List<String> visibleEntries(ActHome home) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    @Test
    public void signedOutStartShowsTheOrganizationHomePageAndCachesIt() {
        ActHome home = startHome();
        assertEquals("HOME", home.getTitle().toString());
        List<String> entries = visibleEntries(home);
        assertTrue(entries.toString(), entries.containsAll(List.of("LOGIN", "HOME", "PRODUCTS", "GALLERY",
                "NOTIFICATIONS", "CONTACT US", "ABOUT US", "ENQUIRY", "TESTIMONIALS", "CROPS")));
        assertFalse(entries.contains("IN PUNCH"));
        assertFalse(entries.contains("LEAVE"));
        // The bottom bar stays hidden until someone signs in.
        assertEquals(View.GONE, home.findViewById(R.id.llBottomNavigationItems).getVisibility());

        WebView page = home.findViewById(R.id.wvHome);
        waitUntil("the home page", () -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shownHtml(page).contains("Welcome to Northfield Farm"));
        int asked = server.calls("getOrganizationDetails").size();
        // A lower bound, because two askers may each send a request, depending on which answer
        // arrives first.
        assertTrue("App, and ActHome unless App's answer came first, ask", asked >= 1);

        ActHome again = startHome();
        WebView cached = again.findViewById(R.id.wvHome);
        // No wait here: the second start must show the page at once, from what the first start
        // cached.
        assertTrue(shownHtml(cached).contains("Welcome to Northfield Farm"));
        assertEquals("the second start uses the cache", asked, server.calls("getOrganizationDetails").size());
    }

    @Test
    public void aboutUsAndContactUsShowTheSavedPagesAndReadMoreOpensAboutUs() {
        ActHome home = startHome();
        WebView page = home.findViewById(R.id.wvHome);
        // Waits for the home page to load before opening the other pages, whose content the test
        // expects to be there by then.
        waitUntil("the home page", () -> shadowOf(page).getLastLoadData() != null);

        select(home, R.id.tr_about_us);
        assertTrue(shown(home) instanceof FragmentAboutUS);
        assertEquals("ABOUT US", home.getTitle().toString());
        assertTrue(shownHtml(shown(home).getView().findViewById(R.id.wvPage)).contains("About Northfield"));

        select(home, R.id.tr_contactus);
        assertTrue(shown(home) instanceof FragmentContactUs);
        assertTrue(shownHtml(shown(home).getView().findViewById(R.id.wvPage)).contains("Contact Northfield"));

        ActHome fresh = startHome();
        WebView freshPage = fresh.findViewById(R.id.wvHome);
        // Calls the page's WebViewClient directly with a read-more URL, as a tap on that link
        // would, and expects About Us to open.
        shadowOf(freshPage).getWebViewClient().shouldOverrideUrlLoading(freshPage, "http://northfield.example/read_more");
        idle();
        assertTrue(shown(fresh) instanceof FragmentAboutUS);
    }

    @Test
    public void backRelaunchesHomeFromAScreenAndAsksBeforeExitingHome() {
        ActHome home = startHome();
        select(home, R.id.tr_contactus);
        // Back from a screen other than home finishes this activity and starts a new ActHome,
        // rather than popping a fragment.
        home.onBackPressed();
        idle();
        assertTrue(home.isFinishing());
        ActHome relaunched = nextHome(home);
        assertEquals("HOME", relaunched.getTitle().toString());

        // On the home screen, Back asks first, and yes finishes the activity.
        relaunched.onBackPressed();
        idle();
        AlertDialog exit = (AlertDialog) dialog();
        assertTrue(exit.isShowing());
        assertEquals("Are you sure to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(relaunched.isFinishing());
    }
}
