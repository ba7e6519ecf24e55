/*
 * Shows the sign-in screen, restores saved credentials into it and checks them against the REST
 * service. Once the views are bound, afterViews fills the username, password and insecure-login
 * box from preferences and makes Enter in the password field press the login button. onLoginClick
 * stores the user's choices, sets basic auth and calls /api/identity. A successful reply is parsed
 * with Gson, checked for stations and observer status, and passed to selectStation. That method
 * picks the station directly or through a picker dialog, sets the units mode, unlocks the drawer
 * and shows DailyPrecipFragment.
 */
package com.ixnonor.cocorahs.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ixnonor.cocorahs.CoCoRaHS;
import com.ixnonor.cocorahs.R;
import com.ixnonor.cocorahs.models.AuthResponse;
import com.ixnonor.cocorahs.models.Station;
import com.ixnonor.cocorahs.utils.CoCoRestClient;
import com.ixnonor.cocorahs.utils.Dialogs;
import com.ixnonor.cocorahs.utils.Logs;
import com.ixnonor.cocorahs.utils.Utility;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import net.skoumal.fragmentback.BackFragment;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LoginFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginFragment extends Fragment implements BackFragment{
    /**
     * Argument keys shared by newInstance and onCreate; mParam1 and mParam2 hold the values read
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String TAG = CoCoRaHS.TAG; // logging tag

    private String mParam1;
    private String mParam2;

    /**
     * These widget fields stay null until the layout is bound, which is why most uses below check
     * for null first.
     */
    WebView wvSignUp;

    Button btnLogin;

    EditText etUsername;

    EditText etPassword;

    CheckBox cbInsecureLogin;

    CheckBox cbSaveLogin;

    private OnFragmentInteractionListener mListener;
    /**
     * Shown while the identity request runs and dismissed in both the success and the failure
     * callback.
     */
    private ProgressDialog progressDialog;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        // Builds the subclass LoginFragment_, since that subclass binds the widget fields, wires
        // the buttons and calls afterViews.
        LoginFragment fragment = new LoginFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        WebView wvSignUp = view.findViewById(R.id.wvSignUp);

        // The sign-up text from string resources is loaded as HTML with no base URL.
        if (wvSignUp != null){
            wvSignUp.loadDataWithBaseURL(null,getText(R.string.signup).toString(), "text/html", "UTF-8", null);
            wvSignUp.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }


        // With null returned, LoginFragment_.onCreateView inflates fragment_login itself and uses
        // that view instead.
        return null;
    }

    /**
     * Must run after the widget fields are bound, because it writes into them and attaches the
     * Enter-key listener to etPassword.
     */
    public void afterViews() {
        // Load any saved username/password
        String username = Utility.getPreference("username", getActivity());
        String password = Utility.getPreference("password", getActivity());

        // Load insecure preference
        String insecureLogin = Utility.getPreference("insecureLogin", getActivity());

        // An empty stored value leaves the box as the layout set it; only the exact text "true"
        // checks it, and any other non-empty value unchecks it.
        if (cbInsecureLogin != null && !insecureLogin.equals("")) {
            if (insecureLogin.equals("true")) {
                cbInsecureLogin.setChecked(true);
            } else {
                cbInsecureLogin.setChecked(false);
            }
        }

        // A saved username or a saved password alone is enough to tick the save box, so the next
        // login stores both again.
        if (username != null && !username.equals("")) {
            if (etUsername != null)
            {
                etUsername.setText(username);
            }

            if (cbSaveLogin != null)
            {
                cbSaveLogin.setChecked(true);
            }
        }

        if (password != null && !password.equals(""))
        {
            if (etPassword != null) {
                etPassword.setText(password);
            }

            if (cbSaveLogin != null) {
                cbSaveLogin.setChecked(true);
            }
        }


        // Listen for the enter key to perform the login button click
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keycode, KeyEvent event) {

                // Only a key-down of Enter triggers the login; the key-up and every other key fall
                // through and return false, so the field handles them as usual.
                if ((event != null) && (view != null))
                {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keycode == KeyEvent.KEYCODE_ENTER)) {
                        btnLogin.performClick(); // Simulate the button click
                        return true;
                    }
                }

                Log.v(TAG, "keycode is: " + keycode);
                return false;
            }
        });

        // Loads the same HTML as onCreateView, this time into the bound field.
        if (wvSignUp != null){
            wvSignUp.loadDataWithBaseURL(null,getText(R.string.signup).toString(), "text/html", "UTF-8", null);
            wvSignUp.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }


        ((CoCoRaHS)getActivity()).setDrawerState(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    public void onDebugLogsClick()
    {
        Log.v(CoCoRaHS.TAG, "Clicked debug logs button");
        Log.v(CoCoRaHS.TAG, "Fetching logs...");
        Logs log = new Logs();
        ArrayList<String> logs = log.getLogs(getActivity());
        // Each line gets a trailing newline, so the logs "a" and "b" become "a\nb\n".
        String strLogs = "";
        for (String l : logs) {
            strLogs += l + "\n";
        }
        // Sends the joined text with a fixed subject line through Logs.
        log.sendLogs(getActivity(), "support@support.example", "CoCoRaHS Logs", strLogs);
    }

    public void onLoginClick()
    {
        Log.v(CoCoRaHS.TAG, "Clicked login");

        // Make RESTful calls
        if (etUsername != null && etPassword != null)
        {
            String strUsername = etUsername.getText().toString();
            String strPassword = etPassword.getText().toString();

            // Set before the empty check, so it changes even when a field is blank; "user" and
            // "pw" give "user:pw".
            CoCoRaHS.userPass = strUsername + ":" + strPassword;

            // A blank username or password ends the click with no request and no message.
            if ((strUsername != null) && (strPassword != null) && (!strUsername.equals("")) && (!strPassword.equals("")))
            {
                // Check to see if we should save the username/password
                if ((cbSaveLogin != null) && (cbSaveLogin.isChecked()))
                {
                    // Credentials are stored only when the save box is ticked; unticking it does
                    // not clear values saved earlier.
                    Utility.savePreference("username", strUsername, getActivity());
                    Utility.savePreference("password", strPassword, true, getActivity());
                }

                // The choice is written as "true" or as an empty string, which is what afterViews
                // reads back, and the shared REST client is switched before the request goes out.
                if ((cbInsecureLogin != null) && (cbInsecureLogin.isChecked())) {
                    Utility.savePreference("insecureLogin", "true", getActivity());
                    CoCoRaHS.LOG("User selected insecure REST client option.");
                    CoCoRaHS.coCoRestClient.setInsecureClient(true);
                } else {
                    Utility.savePreference("insecureLogin", "", getActivity());
                    CoCoRaHS.LOG("User selected secure REST client option.");
                    CoCoRaHS.coCoRestClient.setInsecureClient(false);
                }

                // The indeterminate dialog stays up until one of the callbacks below dismisses it.
                progressDialog = ProgressDialog.show(this.getActivity(), "", getResources().getString(R.string.authenticating), true);
                // Basic auth is set before the GET so /api/identity is requested with these
                // credentials.
                CoCoRestClient.setBasicAuth(strUsername, strPassword);
                CoCoRestClient.get("/api/identity", null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onRetry(int retryNo) {
                        // Request was retried
                    }

                    @Override
                    public void onStart() {
                        // Initiated the request
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        // Dismissed first, so every exit below, including the error dialogs,
                        // leaves no spinner showing.
                        progressDialog.dismiss();

                        Gson gson = new Gson();
                        AuthResponse authResponse;
                        // A body that is empty or parses to no response counts as a failed login.
                        if (response != null && response.length > 0)
                        {
                            Log.v(TAG, "auth response received");
                            Log.v(TAG, new String(response));

                            // The body is decoded with the platform default charset before Gson
                            // maps it onto AuthResponse; a null result counts as a failed login.
                            authResponse = gson.fromJson(new String(response), AuthResponse.class);
                            if (authResponse == null) {
                                Dialogs.showOKAlertMsg(getString(R.string.whoops),getString(R.string.login_failed), false, getActivity());
                                return;
                            }

                            // A missing station list is checked before observer status, so a reply
                            // lacking both shows only the no-stations message.
                            if ((authResponse != null) && (authResponse.stations == null)) {
                                Dialogs.showOKAlertMsg(getString(R.string.whoops), "No Stations Detected! Please contact info@support.example for help.", false, getActivity());
                                return;
                            } else if ((authResponse != null) && (!authResponse.isObserver))
                            {
                                Dialogs.showOKAlertMsg(getString(R.string.whoops), "You are not an active observer.  Please contact info@support.example for help.", false, getActivity());
                                return;
                            }

                            if (authResponse.stations != null)
                            {
                                // Units follow the first station: exactly "metric" selects metric,
                                // and anything else, including null, does not; selectStation sets
                                // this again for the station actually chosen.
                                if (authResponse.stations.length > 0 && authResponse.stations[0] != null) {
                                    Log.v(TAG, "Authenticated: " + authResponse.stations[0].toString());
                                    if ((authResponse.stations[0].units != null) && (authResponse.stations[0].units.equals("metric")))
                                    {
                                        ((CoCoRaHS)getActivity()).setUnitsMetric(true);
                                    } else {
                                        ((CoCoRaHS)getActivity()).setUnitsMetric(false);
                                    }
                                }

                            }

                            // Reached only with a non-null station list from an active observer.
                            selectStation(authResponse);

                        } else {
                            // An empty or absent body shows the same failure message as a reply
                            // Gson cannot turn into a response.
                            Dialogs.showOKAlertMsg(getString(R.string.whoops),getString(R.string.login_failed), false, getActivity());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Any error status or network failure lands here; the body, if there is
                        // one, is written to the app log.
                        progressDialog.dismiss();

                        Dialogs.showOKAlertMsg(getString(R.string.whoops), getString(R.string.login_failed), false, getActivity());
                        if (errorResponse != null) {
                            CoCoRaHS.LOG("Login failed error: " + new String(errorResponse));
                        }
                    }
                });
            }
        }

    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Records this fragment as the app's current fragment each time it attaches.
        CoCoRaHS.currentFragment = this;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed does nothing because the listener is null.
        mListener = null;
    }

    public void YoG()
    {
        Log.v(TAG, "Yo G!");
    }





    /**
     * onSuccess has already rejected a null station list, so callers from there always enter this
     * first branch.
     */
    private void selectStation(AuthResponse response) {
        if ((response != null) && (response.stations != null)) {
            Log.v(TAG, "selectStation() - response received");
            Log.v(TAG, response.toString());

            if ((response != null) && response.stations == null)
            {
                Dialogs.showOKAlertMsg(getString(R.string.whoops),"No Stations Detected! Please contact info@support.example for help.", false, getActivity());
                return;
            }

            // A single station is selected directly, several fall out of this block to the picker
            // dialog below, and an empty array shows the no-stations message and stops.
            if (response.stations.length > 0) {

                if (response.stations.length == 1) {
                    CoCoRaHS.setCurrentStation(response.stations[0]);
                    Log.v(TAG, "Single station detected");
                    CoCoRaHS.setCurrentStation(response.stations[0]);
                    if ((response.stations[0].units != null) && (response.stations[0].units.equals("metric")))
                    {
                        ((CoCoRaHS)getActivity()).setUnitsMetric(true);
                    } else {
                        ((CoCoRaHS)getActivity()).setUnitsMetric(false);
                    }
                    // Any exception from unlocking the drawer is ignored, so navigation to
                    // DailyPrecipFragment still happens.
                    try {
                        ((CoCoRaHS) getActivity()).setDrawerState(DrawerLayout.LOCK_MODE_UNLOCKED);
                    } catch (Exception e) {
                        // Do nothing
                    }

                    // Replaces the login screen in R.id.container with a DailyPrecipFragment
                    // created with false and null.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, DailyPrecipFragment.newInstance(false, null)).commit();
                    return;

                } else {
                    Log.v(TAG, "Multiple stations detected");

                }
            } else {
                Dialogs.showOKAlertMsg(getString(R.string.whoops),"No Stations Detected! Please contact info@support.example for help.", false, getActivity());
                return;

            }
        }

        // Let the user pick one of several stations
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setIcon(R.drawable.cocorahs_logo_blue_48);
        builderSingle.setTitle(getString(R.string.choose_station_short));

        // Entries are added in the order of response.stations, so the tapped position "which"
        // indexes the same station in the array.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        for (Station station : response.stations) {
            arrayAdapter.add(station.stationNumber);
        }

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen station becomes current before units and drawer are set, as in the
                // single-station path.
                CoCoRaHS.setCurrentStation(response.stations[which]);
                dialog.dismiss();

                // Lock in the desired units mode for this station
                if ((response.stations[which].units != null) && (response.stations[which].units.equals("metric")))
                {
                    ((CoCoRaHS)getActivity()).setUnitsMetric(true);
                } else {
                    ((CoCoRaHS)getActivity()).setUnitsMetric(false);
                }

                try {
                    ((CoCoRaHS) getActivity()).setDrawerState(DrawerLayout.LOCK_MODE_UNLOCKED);
                } catch (Exception e) {
                    // Do nothing
                }


                // Same navigation as the single-station case, but run only when the user taps an
                // entry; closing the dialog any other way leaves the login screen showing.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, DailyPrecipFragment.newInstance(false, null)).commit();
            }
        });
        builderSingle.show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public int getBackPriority() {
        // With priority 0 and onBackPressed returning false, this screen never consumes a back
        // press.
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // do nothing
        return false;
    }
}
