/*
 * Checks the informational screens opened from ActHome: crop schedules in a dialog, schemes,
 * testimonials, the enquiry form, weather at the reported fix, catalog PDFs, the infrastructure
 * image and video sliders, the lifetime of the slide timer, screens closed before their answer
 * arrives, and sharing the app. list() waits for a RecyclerView adapter to hold exactly n items
 * and then measures and lays the view out at 1080x1920, because findViewHolderForAdapterPosition
 * finds holders only after layout. started() drains the queue of intents the activity started on
 * each poll and keeps a match, so permission requests and other intents cannot hide it. timers()
 * counts live threads named "Timer-", the names java.util.Timer gives its threads, to see the
 * slide timer start and stop.
 */
package com.calmeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmeto.making.activity.ActHome;
import com.calmeto.making.activity.ActYoutubeVideo;
import com.calmeto.making.fragment.FragmentWeather;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

/** Crops, schemes, testimonials, enquiry, weather, catalog, infrastructure, sharing. */
public class InfoTest extends AppHost {

    /** The list once its adapter holds n rows, laid out so its rows exist. */
    private RecyclerView list(ActHome home, int id, int n) {
        // The view is looked up again on each poll because the shown fragment or its view may not
        // be in place yet.
        waitUntil(n + " rows", () -> {
            RecyclerView rv = shown(home).getView().findViewById(id);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
        });
        RecyclerView rv = shown(home).getView().findViewById(id);
        // Exact 1080x1920 specs give the list a real size, so layout creates view holders for the
        // visible rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The first activity started from now on that matches (permission requests and others are skipped). */
    private Intent started(ActHome home, Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitUntil("an activity to start", () -> {
            // Each getNextStartedActivity call removes one intent, so the loop empties the queue
            // and drops what does not match; a later match in the same batch replaces an earlier
            // one.
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (match.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void cropShowsItsScheduleInSequenceOrder() {
        ActHome home = startHome();
        select(home, R.id.tr_crops);
        // Three crops are expected, with Tomato at position 0, whose click opens the schedule
        // dialog.
        RecyclerView rv = list(home, R.id.rvCrops, 3);
        View tomato = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tomato", text(tomato, R.id.txtCropName));
        tomato.performClick();
        idle();
        Dialog schedule = dialog();
        assertTrue(schedule.isShowing());
        assertEquals("Tomato", text(schedule.getWindow().getDecorView(), R.id.tvCropName));
        LinearLayout steps = schedule.findViewById(R.id.llSchedule);
        // The steps follow sequence numbers, so "Step 10" comes after "Step 2", where text sorting
        // would put it before.
        assertEquals(3, steps.getChildCount());
        assertEquals("Step 1", steps.getChildAt(0).getContentDescription());
        assertEquals("Step 2", steps.getChildAt(1).getContentDescription());
        assertEquals("Step 10", steps.getChildAt(2).getContentDescription());
    }

    @Test
    public void fieldUserSeesTheSchemesForHim() {
        ActHome home = signIn("ravi", "ravi@123");
        select(home, R.id.trSchemes);
        RecyclerView rv = list(home, R.id.rvSchemes, 2);
        // The schemes request carries user 101; the first scheme is for "All" and the second names
        // a dealer.
        assertEquals("101", server.calls("getSchemes").get(0).field("userId"));
        assertEquals("All", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tvSchemeFor));
        assertEquals("Green Agro Traders", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tvSchemeFor));
    }

    @Test
    public void testimonialsListTheApprovedOnes() {
        ActHome home = startHome();
        select(home, R.id.trTestimonial);
        RecyclerView rv = list(home, R.id.rvTestimonial, 2);
        assertEquals("Ganesh Shinde", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tvFarmerName));
    }

    @Test
    public void enquiryIsCheckedThenStored() {
        ActHome home = startHome();
        select(home, R.id.trEnquiry);
        View form = shown(home).getView();
        View submit = form.findViewById(R.id.btnSubmit);
        // On an empty form the name is checked first; with name, mobile and village filled, the
        // missing enquiry is reported next.
        submit.performClick();
        assertEquals("Please Enter Name", toast());
        ((EditText) form.findViewById(R.id.etUserName)).setText("Anil Kale");
        ((EditText) form.findViewById(R.id.etMobileNo)).setText("9800000001");
        ((EditText) form.findViewById(R.id.etVillage)).setText("Wagholi");
        submit.performClick();
        assertEquals("Please Enter Your Enquiry", toast());
        ((EditText) form.findViewById(R.id.etEnquiry)).setText("Price of cotton seed?");
        submit.performClick();
        waitUntil("the answer", () -> "Enquiry submitted Successfully.!".equals(toast()));
        // Exactly one enquiry is stored, holding the typed name and text.
        List<JsonObject> stored = server.rows("enquiries");
        assertEquals(1, stored.size());
        assertEquals("Anil Kale", stored.get(0).get("fld_name").getAsString());
        assertEquals("Price of cotton seed?", stored.get(0).get("fld_enquiry").getAsString());
    }

    @Test
    public void weatherAtThePhonesPosition() {
        // Permission is granted before the activity starts, and the fix is reported before the
        // weather icon is clicked.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActHome home = startHome();
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        reportFix(19.99, 73.78);
        home.findViewById(R.id.ivWeatherIcon).performClick();
        idle();
        assertTrue(shown(home) instanceof FragmentWeather);
        View page = shown(home).getView();
        // The forecast is ready when five rows are shown; the weather request sends the fix's
        // latitude "19.99".
        waitUntil("the forecast", () -> ((LinearLayout) page.findViewById(R.id.llForecast)).getChildCount() == 5);
        assertEquals("Nashik, IN", text(page, R.id.tvCityName));
        assertEquals("19.99", server.calls("/data/2.5/weather").get(0).field("lat"));
    }

    @Test
    public void catalogPdfDownloadsAndOpens() {
        ActHome home = startHome();
        select(home, R.id.trCatalog);
        RecyclerView rv = list(home, R.id.rvCatalog, 2);
        View pdf = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("seed_catalog.pdf", text(pdf, R.id.tvPdfName));
        pdf.findViewById(R.id.llPdf).performClick();
        // The PDF is offered through a chooser whose wrapped intent has type application/pdf and
        // data ending in the file name.
        Intent chooser = started(home, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith("seed_catalog.pdf"));
    }

    @Test
    public void infrastructureSlidesAndPlaysAVideo() {
        ActHome home = startHome();
        select(home, R.id.trInfrastructure);
        View page = shown(home).getView();
        ViewPager videos = page.findViewById(R.id.viewPagerSliderVideo);
        waitUntil("the sliders", () -> videos.getAdapter() != null);
        // Three image slides and two video slides are expected under the "Our Infrastructure"
        // header.
        assertEquals(3, ((ViewPager) page.findViewById(R.id.viewPagerSlider)).getAdapter().getCount());
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("Our Infrastructure", text(page, R.id.tvHeaderText));
        // The pager must be measured and laid out before its pages exist as children with a play
        // button.
        videos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 1080, 600);
        videos.getChildAt(0).findViewById(R.id.iv_play_video).performClick();
        Intent play = started(home, i -> i.getComponent() != null && i.getComponent().getClassName().equals(ActYoutubeVideo.class.getName()));
        assertEquals("nf0Plant001", play.getStringExtra("videoId"));
    }

    @Test
    public void aVideoLinkWithAnEmptyIdLeavesTheOtherVideosPlaying() {
        // Infrastructure 4's link now ends at "v=" with no id, yet the other video still starts
        // with its own id.
        server.find("infrastructure", "fld_infrastructure_id", "4").addProperty("fld_infrastructure_path", "https://www.youtube.com/watch?v=");
        ActHome home = startHome();
        select(home, R.id.trInfrastructure);
        ViewPager videos = shown(home).getView().findViewById(R.id.viewPagerSliderVideo);
        waitUntil("the sliders", () -> videos.getAdapter() != null);
        videos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 1080, 600);
        videos.getChildAt(1).findViewById(R.id.iv_play_video).performClick();
        Intent play = started(home, i -> i.getComponent() != null && i.getComponent().getClassName().equals(ActYoutubeVideo.class.getName()));
        assertEquals("nf0SeedLab2", play.getStringExtra("videoId"));
    }

    /** The running java.util.Timer threads, such as the infrastructure's auto-slide. */
    private static long timers() {
        // Thread.getAllStackTraces holds every live thread, so the count includes timers from any
        // source.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void infrastructureSlideTimerStopsWhenTheScreenIsLeft() {
        ActHome home = startHome();
        // The baseline keeps timers already running from counting; the screen must add exactly one
        // and leave none behind.
        long before = timers();
        select(home, R.id.trInfrastructure);
        waitUntil("the slide timer", () -> timers() == before + 1);
        select(home, R.id.tr_contactus);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the slide-out ends
        waitUntil("the slide timer to stop", () -> timers() == before);
    }

    @Test
    public void catalogAndInfrastructureClosedBeforeTheirAnswerArrivesLetItPass() {
        // Removes every brochure with fld_status 1 before both screens are opened and closed.
        for (JsonObject shown : server.where("brochures", "fld_status", "1")) server.remove("brochures", shown);
        close(homeOpening(R.id.trCatalog));
        close(homeOpening(R.id.trInfrastructure));
        // Closing the infrastructure screen early still leaves exactly one getInfastructure
        // request sent.
        assertEquals(1, server.calls("getInfastructure").size());
    }

    @Test
    public void shareOpensTheChooserWithTheAppsLink() {
        ActHome home = startHome();
        select(home, R.id.trAppShare);
        Intent chooser = started(home, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text contains the store link ending in "details?id=" followed by this app's
        // id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + BuildConfig.APPLICATION_ID));
    }
}
