/*
 * Tests that the log and link buttons hand off to other apps. Each tap must start an activity, and
 * started() takes the next intent the shadow recorded. Log mail is checked for its action, address
 * and subject, and the body must hold the app's own logcat lines.
 */
package com.ixnonor.cocorahs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogsAndLinksTest extends AppDriver {

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void debugLogsFromTheLoginScreenGoToAnEmailApp() {
        tap(R.id.btnDebugLogs);
        Intent email = started();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@support.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("CoCoRaHS Logs", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is real logcat output, so the app's log line appears with its V level and tag.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("V/CoCoRaHS: Clicked debug logs button"));
    }

    @Test
    public void aboutShowsTheVersionAndSendsTheLogs() {
        logInOneStation();
        openDrawerItem(R.id.nav_about);
        assertEquals("About", activity.getSupportActionBar().getTitle());
        // The About screen shows the version at the end of its subtitle and loads its help text
        // into the WebView.
        assertTrue(((TextView) view(R.id.txtSubtitle)).getText().toString().endsWith("Version 2.4.0 (build 24001)"));
        assertTrue(shadowOf((WebView) view(R.id.wvAbout)).getLastLoadDataWithBaseURL().data.contains("rain gauge"));

        tap(R.id.sendLogs);
        Intent email = started();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // This mail goes to a different address than the login screen's, and its body must contain
        // the Fetching logs... text.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Fetching logs..."));
    }

    @Test
    public void webLinksOpenTheBrowser() {
        logInOneStation();
        openDrawerItem(R.id.nav_links);
        int[] buttons = {R.id.btnLinkCoCoRaHS, R.id.btnLinkMaps, R.id.btnLinkMOTD};
        // Parallel to buttons: each tap must open a browser view of the matching address.
        String[] urls = {"http://www.cocorahs.com", "https://maps.cocorahs.org/", "https://www.cocorahs.org/Content.aspx?page=mod&mod=1"};
        for (int i = 0; i < buttons.length; i++) {
            tap(buttons[i]);
            Intent browse = started();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(urls[i], browse.getDataString());
        }
    }
}
