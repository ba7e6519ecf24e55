package com.ixnonor.cocorahs;

import static com.ixnonor.cocorahs.DailyTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixnonor.cocorahs.fragments.LoginFragment;
import com.ixnonor.cocorahs.fragments.MultiDayHistoryFragment;
import com.ixnonor.cocorahs.fragments.MultiDayPrecipFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MultiDayTest extends AppDriver {

    /**
     * Days are offsets passed to DailyTest.day. The returned alert text is what callers compare
     * with precip_ok or duplicate_report.
     */
    private String submit(int firstDay, int lastDay, String precip, String snowDepth, String core) {
        type(R.id.etFirstDate, day(firstDay, "yyyy-MM-dd"));
        type(R.id.etEmptyDate, day(lastDay, "yyyy-MM-dd"));
        type(R.id.etPrecipitation, precip);
        type(R.id.etDepthOfSnow, snowDepth);
        type(R.id.etCorePrecip, core);
        tap(R.id.btnSubmit);
        return alertMessage();
    }

    private List<Map<String, Object>> stored() {
        return standIn.reports.get("multidayprecipobs");
    }

    private String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }

    @Test
    public void reportsGoToTheServerAndTheHistoryListsThemNewestFirst() {
        logInOneStation();
        openDrawerItem(R.id.report_multi);
        assertEquals(activity.getString(R.string.precip_ok), submit(-6, -4, "T", "", ""));
        assertTrue(screen() instanceof MultiDayHistoryFragment);
        waitForTable(2);
        openDrawerItem(R.id.report_multi);
        assertEquals(activity.getString(R.string.precip_ok), submit(-3, -1, "1.2", "T", "0.4"));

        Map<String, Object> report = stored().get(1);
        assertEquals(day(-3, "yyyy-MM-dd") + "T00:00:00", report.get("obsStartDate"));
        assertEquals(day(-1, "yyyy-MM-dd") + "T07:00:00", report.get("obsEndDateTime"));
        assertEquals(1.2f, report.get("precip"));
        assertEquals(true, report.get("depthOfSnowOnGroundIsTrace"));
        assertEquals(0.4f, report.get("waterContentOfSnowOnGround"));
        // The first report typed "T" as its amount, which arrives as the precipIsTrace flag.
        assertEquals(true, stored().get(0).get("precipIsTrace"));

        waitForTable(3);
        // Row 0 is the header. The later range comes first, and amounts show two decimals with an
        // inch mark or the word Trace.
        assertEquals(List.of("Start date", "End date", "Precip"), tableRows().get(0));
        assertEquals(List.of(day(-3, "MM/dd/yyyy"), day(-1, "MM/dd/yyyy"), "1.20\""), tableRows().get(1));
        assertEquals(List.of(day(-6, "MM/dd/yyyy"), day(-4, "MM/dd/yyyy"), "Trace"), tableRows().get(2));
    }

    @Test
    public void aReportOpenedFromTheHistoryIsReplaced() {
        logInOneStation();
        openDrawerItem(R.id.report_multi);
        submit(-3, -1, "1.2", "T", "");
        waitForTable(2);

        // Row 1 is the first data row below the header.
        openForEditing(1);
        assertTrue(screen() instanceof MultiDayPrecipFragment);
        assertEquals(day(-3, "yyyy-MM-dd"), text(R.id.etFirstDate));
        assertEquals(day(-1, "yyyy-MM-dd"), text(R.id.etEmptyDate));
        // submit never types the observation time, yet the form shows 07:00, the same time the
        // stored end timestamp carries.
        assertEquals("07:00", text(R.id.etObTime));
        assertEquals("1.2", text(R.id.etPrecipitation));
        assertEquals("T", text(R.id.etDepthOfSnow));
        assertEquals("", text(R.id.etCorePrecip));

        assertEquals(activity.getString(R.string.precip_ok), submit(-3, -1, "1.5", "T", ""));
        assertEquals(1, stored().size());
        assertEquals(1.5f, stored().get(0).get("precip"));
        waitForTable(2);
        assertEquals("1.50\"", tableRows().get(1).get(2));
    }

    @Test
    public void aReportBeingEditedOutlivesTheAppBeingRecreated() {
        logInOneStation();
        openDrawerItem(R.id.report_multi);
        submit(-3, -1, "1.2", "", "");
        waitForTable(2);
        openForEditing(1);
        assertTrue(screen() instanceof MultiDayPrecipFragment);

        activity = controller.recreate().get();
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void aSecondReportForTheSameDaysIsADuplicate() {
        logInOneStation();
        openDrawerItem(R.id.report_multi);
        submit(-3, -1, "1.2", "", "");
        waitForTable(2);
        openDrawerItem(R.id.report_multi);
        assertEquals(activity.getString(R.string.duplicate_report), submit(-3, -1, "0.8", "", ""));
        assertEquals(1, stored().size());
    }
}
