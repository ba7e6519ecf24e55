/*
 * Checks the first screen after launch: the login fragment with its fields and buttons present, a
 * sign-up web view loaded with HTML text, and the navigation drawer locked closed so it cannot be
 * opened before logging in.
 */
package com.ixnonor.cocorahs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixnonor.cocorahs.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppDriver {

    @Test
    public void opensOnTheLoginScreenWithTheDrawerLocked() {
        assertTrue(screen() instanceof LoginFragment);
        for (int id : new int[]{R.id.etUsername, R.id.etPassword, R.id.cbSaveLogin, R.id.cbInsecureLogin, R.id.btnLogin, R.id.btnDebugLogs}) {
            assertNotNull(view(id));
        }
        WebView signUp = view(R.id.wvSignUp);
        // The web view was given its content through loadDataWithBaseURL, and this reads that HTML
        // back through the Robolectric shadow.
        assertTrue(shadowOf(signUp).getLastLoadDataWithBaseURL().data.contains("Sign up"));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
    }
}
