package com.ixnonor.cocorahs;

import static com.ixnonor.cocorahs.DailyTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SigWxTest extends AppDriver {

    @Test
    public void aDescribedReportReachesTheServer() {
        logInOneStation();
        openDrawerItem(R.id.report_sigwx);
        assertEquals("Significant weather", activity.getSupportActionBar().getTitle());
        assertEquals("CO-LR-1  (us units)", ((TextView) view(R.id.txtStationId)).getText().toString());
        type(R.id.etDescription, "Hail the size of peas for ten minutes");
        tap(R.id.btnSubmit);
        assertEquals(activity.getString(R.string.precip_ok), alertMessage());

        Map<String, Object> report = standIn.reports.get("sigwxobs").get(0);
        assertEquals("Hail the size of peas for ten minutes", report.get("notes"));
        // Only the description was typed, yet the stored time is today's date at 07:00:00.
        assertEquals(day(0, "yyyy-MM-dd") + "T07:00:00", report.get("obsDateTime"));
        assertEquals("CO-LR-1", report.get("stationNumber"));
    }

    @Test
    public void aReportWithoutDescriptionIsRefused() {
        logInOneStation();
        openDrawerItem(R.id.report_sigwx);
        tap(R.id.btnSubmit);
        assertEquals(activity.getString(R.string.err_with_info) + " status code: 400", alertMessage());
        assertNull(standIn.reports.get("sigwxobs"));
    }
}
