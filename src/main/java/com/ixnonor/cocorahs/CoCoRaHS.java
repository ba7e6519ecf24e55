/*
 * The main activity hosts a navigation drawer and one fragment container. It swaps a screen into
 * the container for each recognised drawer item, and it starts on the login screen with the drawer
 * locked shut. Fragments reach shared session state through static members: the login flag, the
 * selected station, the current fragment and a REST client rebuilt in onCreate. A back press
 * closes an open drawer and is then offered to the fragments through BackFragmentHelper before the
 * activity's default handling. The class also builds a version label for the drawer and holds a
 * trust manager and a cipher-restricting socket factory wrapper.
 */
package com.ixnonor.cocorahs;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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
import com.ixnonor.cocorahs.models.Station;
import com.ixnonor.cocorahs.utils.CoCoRestClient;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.skoumal.fragmentback.BackFragmentHelper;

public class CoCoRaHS extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HistoryFragment.OnFragmentInteractionListener,
            MultiDayHistoryFragment.OnFragmentInteractionListener, AboutFragment.OnFragmentInteractionListener,
            MotdFragment.OnFragmentInteractionListener, SigWxFragment.OnFragmentInteractionListener,
            WebLinksFragment.OnFragmentInteractionListener, DailyPrecipFragment.OnFragmentInteractionListener,
            PrecipDetailsFragment.OnFragmentInteractionListener, MultiDayPrecipFragment.OnFragmentInteractionListener,
            LoginFragment.OnFragmentInteractionListener {

    public static String TAG = "CoCoRaHS";

    /**
     * Static, so the login state outlives any single activity instance and is read and written
     * through amLoggedIn() and setAmLoggedIn() without a reference to the activity.
     */
    private static boolean amLoggedIn = false;

    public static String userPass = "";
    /**
     * Static and null until setCurrentStation is given a station.
     */
    private static Station currentStation = null;
    private DrawerLayout drawer = null;
    /**
     * This is the fallback text, used only while the package lookup fails. Otherwise onCreate and
     * onCreateOptionsMenu replace it with "versionName (versionCode) - Android release", for
     * example "2.4.0 (24001) - Android 13" with the values in BuildConfig.
     */
    private String myVersion = "2.0.0";
    /**
     * This is an instance field set by setUnitsMetric, so it starts false again in a recreated
     * activity, unlike the static login state.
     */
    boolean isMetricUnits = false;

    /**
     * Replaced with a new client on every onCreate, so code reading this static field sees the
     * client from the most recent activity creation.
     */
    public static CoCoRestClient coCoRestClient = null;

    // Validates certificates against the platform's default trust store.
    TrustManager trm = new X509TrustManager() {
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        // Each check asks defaultTrustManager() for a new platform manager, and a rejected chain
        // or a lookup failure leaves the call as a CertificateException.
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(certs, authType);
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(certs, authType);
        }
    };

    /**
     * Passing a null KeyStore to init makes the factory load the platform's default trust anchors,
     * and the first X509TrustManager in its list is returned. A GeneralSecurityException is
     * wrapped in a CertificateException so the trust-check methods can throw it, and a factory
     * that offers no X509 manager also ends in a CertificateException.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    /**
     * Public and static; in the code shown it is only read, and onBackPressed calls toString on it
     * for the log line.
     */
    public static Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed to portrait, so rotating the device does not rotate this
        // activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_cocorahs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's navigation button to the drawer. syncState runs after the
        // listener is attached so that the icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // The client is created before the login fragment is committed, so it is already set when
        // that fragment starts.
        coCoRestClient = new CoCoRestClient();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // This runs on every onCreate, recreation included, so a restored activity is also put
        // back on the login screen. Using replace keeps the container down to that single
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, LoginFragment.newInstance("aaa", "bbb"))
                .commit();

        // If the lookup fails, the exception is swallowed and myVersion keeps its earlier value.
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String androidVersion = Build.VERSION.RELEASE;
            myVersion = packageInfo.versionName + " (" + packageInfo.versionCode + ")" + " - Android " + androidVersion;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Initially lock the drawer shut since we start off on the login fragment...
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed - currentFragment: " + currentFragment.toString());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing the drawer does not end the method, so the same press still goes on to the
        // fragment handlers below.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        // The press is offered to the activity's fragments. Only when none of them consumes it
        // does the default behaviour run, such as finishing the activity.
        boolean isConsumed = BackFragmentHelper.fireOnBackPressedEvent(this);
        if(!isConsumed)
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The version string is rebuilt here in the same way as in onCreate, and the drawer's
        // version label is refreshed when the menu is created.
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String androidVersion = Build.VERSION.RELEASE;
            myVersion = packageInfo.versionName + " (" + packageInfo.versionCode + ")" + " - Android " + androidVersion;
        } catch (PackageManager.NameNotFoundException e) {
        }
        drawer.closeDrawer(GravityCompat.START);
        TextView tv = drawer.findViewById(R.id.version);
        // The null check skips the label update when the drawer has no view with that id.
        if (tv != null)
            tv.setText("Version: " + myVersion);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cocorahs, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items are handled here, so every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each matched branch first sets the action bar title and then replaces the container's
        // fragment. None of the transactions is added to the back stack.
        FragmentManager fm = getSupportFragmentManager();

        if (id == R.id.nav_about) {
            setTitle("" + getResources().getString(R.string.about_title));
            fm.beginTransaction()
                    .replace(R.id.container, AboutFragment.newInstance("aaa", "bbb"))
                    .commit();
        } else if (id == R.id.nav_history) {
            setTitle("" + getResources().getString(R.string.menu_history));
            fm.beginTransaction()
                    .replace(R.id.container, HistoryFragment.newInstance("aaa", "bbb"))
                    .commit();
        } else if (id == R.id.nav_multiday_history) {
            setTitle("" + getResources().getString(R.string.menu_multiday_history));
            fm.beginTransaction()
                    .replace(R.id.container, MultiDayHistoryFragment.newInstance("aaa", "bbb"))
                    .commit();
        } else if (id == R.id.nav_logout) {
            // Logging out only shows the login screen; this branch does not change amLoggedIn or
            // the current station.
            setTitle("" + getResources().getString(R.string.cocorahs_observer));
            fm.beginTransaction()
                    .replace(R.id.container, LoginFragment.newInstance("aaa", "bbb"))
                    .commit();
        } else if (id == R.id.report_single) {
            setTitle(""+getResources().getString(R.string.report_single_day));
            fm.beginTransaction()
                    .replace(R.id.container, DailyPrecipFragment.newInstance(false, null))
                    .commit();
        } else if (id == R.id.report_multi) {
            setTitle(""+getResources().getString(R.string.report_multi_day));
            fm.beginTransaction()
                    .replace(R.id.container, MultiDayPrecipFragment.newInstance(false, null))
                    .commit();
        } else if (id == R.id.report_sigwx) {
            setTitle(""+getResources().getString(R.string.sigwx));
            fm.beginTransaction()
                    .replace(R.id.container, SigWxFragment.newInstance("aaa", "bbb"))
                    .commit();
        } else if (id == R.id.nav_motd) {
            setTitle(""+getResources().getString(R.string.motd));
            fm.beginTransaction()
                    .replace(R.id.container, MotdFragment.newInstance("aaa", "bbb"))
                    .commit();
        } else if (id == R.id.nav_links) {
            setTitle(""+getResources().getString(R.string.links));
            fm.beginTransaction()
                    .replace(R.id.container, WebLinksFragment.newInstance("aaa", "bbb"))
                    .commit();
        }
        // This runs for every item, ids not matched above included: the drawer is closed, the
        // version label is refreshed, and returning true marks the item as selected in the
        // NavigationView.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        TextView tv = drawer.findViewById(R.id.version);
        if (tv != null) {
            tv.setText("Version: " + myVersion);
        }
        return true;
    }

    /**
     * This one no-op method serves the callback of every fragment listener interface the activity
     * implements.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void setTitle(CharSequence title) {
        ActionBar ab = getSupportActionBar();
        // The support action bar receives the title. Concatenating with "" turns a null title into
        // the text "null".
        ab.setTitle(title + "");
    }

    public static void LOG(String log) {
        // Null messages are dropped instead of being passed to Log.v.
        if (log != null) {
            Log.v(TAG, log);
        }
    }

    public static boolean amLoggedIn() { return  amLoggedIn; }
    public static void setAmLoggedIn(boolean loginState) { amLoggedIn = loginState; }

    public static void setCurrentStation(Station thisStation) {
        // Passing null clears the selection, and only a non-null station is logged.
        currentStation = thisStation;
        if(thisStation != null) LOG("Current station selected: " + thisStation.toString());
    }

    public static Station getCurrentStation() { return currentStation; }

    /**
     * This wrapper sends every socket creation to the wrapped factory sf. When enabledCiphers is
     * non-null, it restricts each SSLSocket it returns to those suites; any other socket is
     * returned unchanged.
     */
    private class DOSSLSocketFactory extends SSLSocketFactory {
        private SSLSocketFactory sf = null;
        private String[] enabledCiphers = null;

        private DOSSLSocketFactory(SSLSocketFactory factory, String[] ciphers) {
            sf = factory;
            enabledCiphers = ciphers;
        }

        private Socket getSocketWithEnabledCiphers(Socket s) {
            if (enabledCiphers != null && s != null && s instanceof SSLSocket) {
                ((SSLSocket) s).setEnabledCipherSuites(enabledCiphers);
            }
            return s;
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return getSocketWithEnabledCiphers(sf.createSocket(s, host, port, autoClose));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return sf.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            // With a cipher list set, only that list is reported as supported, while
            // getDefaultCipherSuites still reports the wrapped factory's defaults.
            if (enabledCiphers == null) {
                return sf.getSupportedCipherSuites();
            } else {
                return enabledCiphers;
            }
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException,
                UnknownHostException {
            return getSocketWithEnabledCiphers(sf.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return getSocketWithEnabledCiphers(sf.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost,
                                   int localPort) throws IOException, UnknownHostException {
            return getSocketWithEnabledCiphers(sf.createSocket(host, port,
                    localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress address, int port,
                                   InetAddress localAddress, int localPort) throws IOException {
            return getSocketWithEnabledCiphers(sf.createSocket(address, port,
                    localAddress, localPort));
        }
    }

    /**
     * The state is a DrawerLayout lock mode such as the LOCK_MODE_LOCKED_CLOSED set in onCreate.
     * The call does nothing until onCreate has assigned drawer.
     */
    public void setDrawerState(int state) {
        if (drawer != null)
            drawer.setDrawerLockMode(state);
    }

    public String getMyVersion() { return myVersion; }

    public void setUnitsMetric(boolean isMetric) {
        // This only records and logs the flag, and isMetricUnits() reads it back.
        isMetricUnits = isMetric;
        Log.v(TAG,"Logged in station units are metric = " + isMetricUnits);
    }

    public boolean isMetricUnits() { return isMetricUnits; }

}
