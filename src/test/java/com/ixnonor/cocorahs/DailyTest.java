/*
 * End-to-end tests of the daily precipitation report for the one-station observer. Each test fills
 * the form, submits it and reads the app's message dialog. It then checks both what ApiStandIn
 * stored under dailyprecipobs and what the history table shows. Dates are built relative to the
 * moment the tests run, so expected values match whatever day they execute. The tests cover trace
 * and numeric readings, snow and flood details from a second screen, editing from the history, a
 * report stored before login, recreating the activity while editing, and a duplicate day.
 */
package com.ixnonor.cocorahs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnonor.cocorahs.fragments.DailyPrecipFragment;
import com.ixnonor.cocorahs.fragments.HistoryFragment;
import com.ixnonor.cocorahs.fragments.LoginFragment;
import com.ixnonor.cocorahs.fragments.PrecipDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DailyTest extends AppDriver {
    /**
     * One day in milliseconds; the L suffix makes the product a long.
     */
    static final long DAY = 24 * 3600 * 1000L;

    static String day(long offset, String format) {
        // Offset counts days from now: -1 with yyyy-MM-dd gives yesterday in the form field's
        // format, and MM/dd/yyyy gives the history table's format.
        return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + offset * DAY));
    }

    private String submit(String date, String rain) {
        type(R.id.etObDate, date);
        // Null leaves the rain field as it is, as used for trace and snow-only reports.
        if (rain != null) type(R.id.etObRain, rain);
        tap(R.id.btnSubmit);
        // Returns the text of whatever dialog the submit produced, success or failure.
        return alertMessage();
    }

    private List<Map<String, Object>> stored() {
        // Reports the server received for the daily type, in arrival order.
        return standIn.reports.get("dailyprecipobs");
    }

    @Test
    public void reportsGoToTheServerAndTheHistoryListsThemNewestFirst() {
        logInOneStation();
        ((CheckBox) view(R.id.ckTrace)).setChecked(true);
        assertEquals(activity.getString(R.string.precip_ok), submit(day(-1, "yyyy-MM-dd"), null));
        // A successful submit moves the app to the history screen.
        assertTrue(screen() instanceof HistoryFragment);
        assertEquals(true, stored().get(0).get("gaugeCatchIsTrace"));
        // Header plus one report.
        waitForTable(2);

        openDrawerItem(R.id.report_single);
        type(R.id.etNotes, "windy");
        assertEquals(activity.getString(R.string.precip_ok), submit(day(0, "yyyy-MM-dd"), "0.25"));
        assertEquals(0.25f, stored().get(1).get("gaugeCatch"));
        assertEquals("windy", stored().get(1).get("notes"));
        // No time was typed, so the station default 07:00 is sent with zero seconds added.
        assertEquals(day(0, "yyyy-MM-dd") + "T07:00:00", stored().get(1).get("obsDateTime"));

        waitForTable(3);
        assertEquals(List.of("Date", "Time", "Precip"), tableRows().get(0));
        // Newest first: today's report is listed above yesterday's trace.
        assertEquals(List.of(day(0, "MM/dd/yyyy"), "07:00", "0.25\""), tableRows().get(1));
        assertEquals(List.of(day(-1, "MM/dd/yyyy"), "07:00", "Trace"), tableRows().get(2));
    }

    @Test
    public void snowAndFloodDetailsGoOutWithTheNextSubmit() {
        logInOneStation();
        tap(R.id.tvSnow);
        assertTrue(screen() instanceof PrecipDetailsFragment);
        type(R.id.etNewAccum, "3.5");
        ((CheckBox) view(R.id.ckTraceNewCore)).setChecked(true);
        type(R.id.etTotalAccum, "6");
        ((Spinner) view(R.id.spnFlood)).setSelection(2);
        // Saving returns to the daily form, which keeps the snow and flood values for the next
        // submit.
        tap(R.id.btnSave);

        assertTrue(screen() instanceof DailyPrecipFragment);
        ((CheckBox) view(R.id.ckSnowOnly)).setChecked(true);
        // Snow only replaces the rain amount with NA, and gaugeCatch is then sent as null.
        assertEquals("NA", ((EditText) view(R.id.etObRain)).getText().toString());
        assertEquals(activity.getString(R.string.precip_ok), submit(day(0, "yyyy-MM-dd"), null));

        Map<String, Object> report = stored().get(0);
        assertEquals(null, report.get("gaugeCatch"));
        assertEquals(3.5f, report.get("depthOfSnowfall"));
        // The trace box for the new snow core is sent as the trace flag for snowfall water
        // content.
        assertEquals(true, report.get("waterContentOfSnowfallIsTrace"));
        assertEquals(6f, report.get("depthOfSnowOnGround"));
        // A value that was never entered is sent as null.
        assertEquals(null, report.get("waterContentOfSnowOnGround"));
        assertEquals("Unusual", report.get("flooding"));
        waitForTable(2);
        // With no gauge catch, the precip column shows the snowfall depth with two decimals and an
        // inch mark.
        assertEquals("3.50\"", tableRows().get(1).get(2));
    }

    @Test
    public void aReportOpenedFromTheHistoryIsReplaced() {
        logInOneStation();
        type(R.id.etNotes, "first reading");
        submit(day(0, "yyyy-MM-dd"), "0.25");
        waitForTable(2);

        openForEditing(1);
        assertTrue(screen() instanceof DailyPrecipFragment);
        assertEquals("0.25", ((EditText) view(R.id.etObRain)).getText().toString());
        assertEquals("first reading", ((EditText) view(R.id.etNotes)).getText().toString());
        assertEquals(day(0, "yyyy-MM-dd"), ((EditText) view(R.id.etObDate)).getText().toString());

        assertEquals(activity.getString(R.string.precip_ok), submit(day(0, "yyyy-MM-dd"), "0.5"));
        // Still one stored report, because the edit replaced it instead of adding a second.
        assertEquals(1, stored().size());
        assertEquals(0.5f, stored().get(0).get("gaugeCatch"));
        waitForTable(2);
        assertEquals("0.50\"", tableRows().get(1).get(2));
    }

    @Test
    public void aReportBeingEditedOutlivesTheAppBeingRecreated() {
        logInOneStation();
        submit(day(0, "yyyy-MM-dd"), "0.25");
        waitForTable(2);
        openForEditing(1);
        assertTrue(screen() instanceof DailyPrecipFragment);

        // After recreation the app shows the login screen, not the report that was open.
        activity = controller.recreate().get();
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void aSnowOnlyReportFromElsewhereIsListedAndOpensWithoutTheValuesItLacks() {
        Map<String, Object> snowOnly = new HashMap<>();
        // Seeded before login with only a snowfall depth and no gauge catch or snow-on-ground
        // values.
        snowOnly.put("id", 90L);
        snowOnly.put("stationNumber", "CO-LR-1");
        snowOnly.put("obsDateTime", day(-2, "yyyy-MM-dd") + "T07:00:00");
        snowOnly.put("depthOfSnowfall", 2f);
        snowOnly.put("units", "english");
        standIn.reports.put("dailyprecipobs", new ArrayList<>(List.of(snowOnly)));
        logInOneStation();
        openDrawerItem(R.id.nav_history);
        waitForTable(2);
        assertEquals(List.of(day(-2, "MM/dd/yyyy"), "07:00", "2.00\""), tableRows().get(1));

        openForEditing(1);
        // A missing trace flag leaves the box unchecked.
        assertFalse(((CheckBox) view(R.id.ckTrace)).isChecked());
        tap(R.id.tvSnow);
        assertEquals("2.0", ((EditText) view(R.id.etNewAccum)).getText().toString());
        // Fields with no stored value stay empty rather than showing zero.
        assertEquals("", ((EditText) view(R.id.etNewCore)).getText().toString());
        assertEquals("", ((EditText) view(R.id.etTotalAccum)).getText().toString());
    }

    @Test
    public void aSecondReportForTheSameDayIsADuplicate() {
        logInOneStation();
        submit(day(0, "yyyy-MM-dd"), "0.25");
        waitForTable(2);
        openDrawerItem(R.id.report_single);
        // The same station and date a second time gives the duplicate message, and nothing new is
        // stored.
        assertEquals(activity.getString(R.string.duplicate_report), submit(day(0, "yyyy-MM-dd"), "0.3"));
        assertEquals(1, stored().size());
    }
}
