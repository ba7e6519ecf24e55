/*
 * Base class for Robolectric tests that use the app through its screens. One ApiStandIn server
 * runs per test class, and its address is put into system properties before any activity is built.
 * Each test then clears the server's stored reports and the current station, and starts a fresh
 * CoCoRaHS. The helpers type, tap, open drawer items and read dialogs and the history table,
 * idling the main looper so queued work and fragment changes finish before the next step.
 * idleUntil is the one wait for server replies, with a 20 second limit.
 */
package com.ixnonor.cocorahs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ixnonor.cocorahs.fragments.DailyPrecipFragment;
import com.ixnonor.cocorahs.standin.ApiStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: starts CoCoRaHS with the API stand-in answering on this machine,
 * types, taps and idles the main looper until the app has handled the replies.
 */
public abstract class AppDriver {
    protected static ApiStandIn standIn;
    protected ActivityController<CoCoRaHS> controller;
    protected CoCoRaHS activity;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = new ApiStandIn(0);
        // Both addresses point at standIn; the message of the day is fetched as mod.txt under its
        // base address.
        System.setProperty("cocorahs.api.url", standIn.url());
        System.setProperty("cocorahs.motd.url", standIn.url() + "mod.txt");
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @Before
    public void start() {
        // Reports persist in the shared server between tests, so each test starts with none
        // stored.
        standIn.reports.clear();
        // The current station is static in CoCoRaHS and would otherwise carry over from the
        // previous test.
        CoCoRaHS.setCurrentStation(null);
        controller = Robolectric.buildActivity(CoCoRaHS.class).setup();
        activity = controller.get();
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    protected void idleUntil(BooleanSupplier done) {
        // Deadline 20 seconds from now; once it has passed, the assertion below fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs whatever the HTTP callbacks have posted to the main thread before done is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            try {
                // Short pause so work on other threads, such as the server answering, can progress
                // between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected Fragment screen() {
        // Lets pending fragment transactions commit, so the fragment returned is the one now
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked cast: a wrong type fails with ClassCastException where the caller assigns the
        // result.
        return (T) screen().getView().findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void tap(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next message dialog (not a progress dialog) and returns it. */
    protected AlertDialog alert() {
        AlertDialog[] found = new AlertDialog[1];
        idleUntil(() -> {
            // Keeps the last matching dialog in the shown list; ProgressDialog is a subclass of
            // AlertDialog, so it must be excluded by name.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) found[0] = (AlertDialog) dialog;
            }
            return found[0] != null;
        });
        // Clears the shown list so the next call waits for a new dialog instead of finding this
        // one again.
        ShadowDialog.reset();
        return found[0];
    }

    /** Waits for the next message dialog, closes it and returns its text. */
    protected String alertMessage() {
        AlertDialog dialog = alert();
        // The dialog is closed before its text is read; the shadow still holds the message.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    protected void logIn(String username, String password) {
        type(R.id.etUsername, username);
        type(R.id.etPassword, password);
        tap(R.id.btnLogin);
    }

    /** Logs in as the stand-in's one-station observer and waits for the daily report. */
    protected void logInOneStation() {
        logIn("rainman", "gauge4");
        idleUntil(() -> screen() instanceof DailyPrecipFragment);
    }

    protected void openDrawerItem(int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The history table's rows as lists of their visible cell texts, the header first. */
    protected List<List<String>> tableRows() {
        List<List<String>> rows = new ArrayList<>();
        TableLayout table = view(R.id.history_table);
        // Non-TableRow children are skipped and hidden cells left out, so each list holds only
        // what the user sees.
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) table.getChildAt(i);
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < row.getChildCount(); c++) {
                    if (row.getChildAt(c).getVisibility() == View.VISIBLE) cells.add(((TextView) row.getChildAt(c)).getText().toString());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    protected TableRow tableRow(int index) {
        TableLayout table = view(R.id.history_table);
        // Children alternate between a row and one other view, so entry n sits at child 2n and
        // entry 0 is the header.
        return (TableRow) table.getChildAt(index * 2);
    }

    /** Taps a history row and confirms that the report is to be edited. */
    protected void openForEditing(int row) {
        tableRow(row).performClick();
        // The row opens a dialog whose neutral button chooses editing.
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForTable(int rows) {
        // The count includes the header: waitForTable(3) waits for 6 children, the header and two
        // reports.
        idleUntil(() -> ((TableLayout) view(R.id.history_table)).getChildCount() == rows * 2);
    }
}
