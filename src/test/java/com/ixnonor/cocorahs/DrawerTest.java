/*
 * Tests of the navigation drawer with the one-station observer logged in. Every item must set its
 * title and show its screen, and a reply arriving after its screen was left must do no harm. The
 * message of the day must show the server's text, and back must leave the snow details. The three
 * arrays in the first test are parallel, so entry i of each belongs to the same drawer item.
 */
package com.ixnonor.cocorahs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixnonor.cocorahs.fragments.AboutFragment;
import com.ixnonor.cocorahs.fragments.DailyPrecipFragment;
import com.ixnonor.cocorahs.fragments.HistoryFragment;
import com.ixnonor.cocorahs.fragments.LoginFragment;
import com.ixnonor.cocorahs.fragments.MotdFragment;
import com.ixnonor.cocorahs.fragments.MultiDayHistoryFragment;
import com.ixnonor.cocorahs.fragments.MultiDayPrecipFragment;
import com.ixnonor.cocorahs.fragments.PrecipDetailsFragment;
import com.ixnonor.cocorahs.fragments.SigWxFragment;
import com.ixnonor.cocorahs.fragments.WebLinksFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppDriver {

    @Test
    public void everyItemOpensItsScreenAndLogOutLocksTheDrawer() {
        logInOneStation();
        int[] items = {R.id.report_single, R.id.report_multi, R.id.report_sigwx, R.id.nav_history,
                R.id.nav_multiday_history, R.id.nav_motd, R.id.nav_links, R.id.nav_about, R.id.nav_logout};
        String[] titles = {"Daily report", "Multi-day report", "Significant weather", "Daily history",
                "Multi-day history", "Message of the day", "Web links", "About", "CoCoRaHS Observer"};
        Class<?>[] screens = {DailyPrecipFragment.class, MultiDayPrecipFragment.class, SigWxFragment.class,
                HistoryFragment.class, MultiDayHistoryFragment.class, MotdFragment.class, WebLinksFragment.class,
                AboutFragment.class, LoginFragment.class};
        for (int i = 0; i < items.length; i++) {
            openDrawerItem(items[i]);
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            assertTrue(screens[i].isInstance(screen()));
            // History screens load their table from the server; waiting for the header alone keeps
            // that fetch from overlapping the next item.
            if (titles[i].endsWith("history")) waitForTable(1);
        }
        TextView version = activity.findViewById(R.id.version);
        // The drawer header shows the app version followed by the Android release.
        assertEquals("Version: 2.4.0 (24001) - Android " + Build.VERSION.RELEASE, version.getText().toString());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Log out was the last item, so the drawer must end locked shut.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void leavingAScreenBeforeTheServerAnswersIsHarmless() {
        logInOneStation();
        synchronized (standIn) { // the stand-in answers nothing until the user has left
            type(R.id.etObRain, "0.25");
            tap(R.id.btnSubmit);
            openDrawerItem(R.id.report_multi);
            type(R.id.etPrecipitation, "1.2");
            tap(R.id.btnSubmit);
            openDrawerItem(R.id.report_sigwx);
            type(R.id.etDescription, "hail");
            tap(R.id.btnSubmit);
            openDrawerItem(R.id.nav_history);
            openDrawerItem(R.id.nav_multiday_history);
            openDrawerItem(R.id.nav_about);
        }
        // Leaving the block lets the three held replies arrive while their screens are detached;
        // the app must still reach the history afterwards.
        openDrawerItem(R.id.nav_history);
        waitForTable(2);
        assertTrue(screen() instanceof HistoryFragment);
        // One stored list per report type: daily, multi-day and significant weather.
        assertEquals(3, standIn.reports.size());
    }

    @Test
    public void theMessageOfTheDayShowsTheServersText() {
        logInOneStation();
        openDrawerItem(R.id.nav_motd);
        WebView motd = view(R.id.wvMotd);
        // The text comes from the server, so the test waits until the WebView has been given data.
        idleUntil(() -> shadowOf(motd).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(motd).getLastLoadDataWithBaseURL().data.contains("Check that your gauge is level"));
    }

    @Test
    public void backFromTheSnowDetailsReturnsToTheDailyReport() {
        logInOneStation();
        tap(R.id.tvSnow);
        assertTrue(screen() instanceof PrecipDetailsFragment);
        activity.onBackPressed();
        assertTrue(screen() instanceof DailyPrecipFragment);
    }
}
