/*
 * Tests of the login screen against the accounts ApiStandIn knows. One station goes straight to
 * the daily report, and several stations are picked from a list. Refused or station-less logins
 * only show a message, an empty password sends nothing, and a saved login is filled in again. Each
 * test starts logged out with no current station.
 */
package com.ixnonor.cocorahs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixnonor.cocorahs.fragments.DailyPrecipFragment;
import com.ixnonor.cocorahs.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppDriver {

    @Test
    public void oneStationOpensTheDailyReportWithTheDrawerUnlocked() {
        logInOneStation();
        assertEquals("CO-LR-1", CoCoRaHS.getCurrentStation().stationNumber);
        // Station number, two spaces, then the units text.
        assertEquals("CO-LR-1  (us units)", ((TextView) view(R.id.txtStationId)).getText().toString());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        // The one station uses US units, so metric stays off.
        assertFalse(activity.isMetricUnits());
    }

    @Test
    public void severalStationsAreChosenFromAListAndAMetricOneSwitchesTheUnits() {
        logIn("twogauges", "gauge4");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView stations = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two stations are listed by number, and item 1 is the metric one.
        assertEquals(2, stations.getAdapter().getCount());
        assertEquals("CA-ON-7", stations.getAdapter().getItem(1));

        shadowOf(stations).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof DailyPrecipFragment);
        assertEquals("CA-ON-7", CoCoRaHS.getCurrentStation().stationNumber);
        assertTrue(activity.isMetricUnits());
        // Choosing a metric station switches the rain label to millimetres and the default time to
        // that station's 08:30.
        assertEquals("mm", ((TextView) view(R.id.txtObRain)).getText().toString());
        assertEquals("08:30", ((EditText) view(R.id.etObTime)).getText().toString());
    }

    @Test
    public void refusedLoginsShowTheAppsMessages() {
        logIn("rainman", "wrong");
        assertEquals(activity.getString(R.string.login_failed), alertMessage());
        logIn("retired", "gauge4");
        assertTrue(alertMessage().startsWith("You are not an active observer."));
        // Added first with no station list and then with an empty one; both must give the same
        // message.
        standIn.addObserver("newcomer", "gauge4", true, null);
        logIn("newcomer", "gauge4");
        assertTrue(alertMessage().startsWith("No Stations Detected!"));
        standIn.addObserver("emptyhanded", "gauge4", true, "[]");
        logIn("emptyhanded", "gauge4");
        assertTrue(alertMessage().startsWith("No Stations Detected!"));
        // After all four refusals the app stays on login with no station chosen.
        assertTrue(screen() instanceof LoginFragment);
        assertNull(CoCoRaHS.getCurrentStation());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        logIn("rainman", "");
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog at all, not even a progress dialog, shows that no request was made.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void savedLoginIsFilledInAtTheNextStart() {
        ((CheckBox) view(R.id.cbSaveLogin)).setChecked(true);
        logInOneStation();

        // A freshly built activity must fill the fields from the login saved by the first one.
        activity = Robolectric.buildActivity(CoCoRaHS.class).setup().get();
        assertEquals("rainman", ((EditText) view(R.id.etUsername)).getText().toString());
        assertEquals("gauge4", ((EditText) view(R.id.etPassword)).getText().toString());
        assertTrue(((CheckBox) view(R.id.cbSaveLogin)).isChecked());
    }
}
