/*
 * Collects a significant weather report for the current station and posts it to /api/sigwxobs.
 * SigWxFragment_ inflates and binds the views, and newInstance creates that subclass. Once the
 * fields exist it calls afterViews, which fills the station labels and the default date and time.
 * The submit button calls submitReport, which reads the same fields and currentStation, so
 * afterViews must have run first. The server's reply becomes a success or error dialog, but only
 * while the fragment is still attached.
 */
package com.ixnonor.cocorahs.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnonor.cocorahs.CoCoRaHS;
import com.ixnonor.cocorahs.R;
import com.ixnonor.cocorahs.models.PostResponse;
import com.ixnonor.cocorahs.models.Station;
import com.ixnonor.cocorahs.utils.CoCoRestClient;
import com.ixnonor.cocorahs.utils.Dialogs;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Significant weather report: the current station, the observation date and time and a
 * description, posted to api/sigwxobs.
 */
public class SigWxFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final String TAG = CoCoRaHS.TAG;

    private OnFragmentInteractionListener mListener;

    /**
     * Bound by SigWxFragment_.onViewChanged and null until the view exists, so afterViews and
     * submitReport must not run before then.
     */
    TextView txtStationName, txtStationId;
    EditText etObDate, etObTime, etDescription;
    Button btnSubmit;

    /**
     * Read from CoCoRaHS in afterViews and reused by submitReport, so the station sent is the one
     * shown when the view was built.
     */
    private Station currentStation;

    public SigWxFragment() {
        // Required empty public constructor
    }

    public static SigWxFragment newInstance(String param1, String param2) {
        // Creates the generated subclass, because only it inflates the layout and binds the
        // fields; a plain SigWxFragment would return no view from onCreateView.
        SigWxFragment fragment = new SigWxFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null makes the generated subclass inflate the layout.
        return null;
    }

    public void afterViews() {
        // Must be non-null here, because the labels dereference it right away.
        currentStation = CoCoRaHS.getCurrentStation();
        txtStationName.setText("" + currentStation.stationName);
        // Shows the station number, two spaces and the units with "usunits" spelled out, e.g.
        // CO-LR-1 with usunits gives "CO-LR-1  (us units)".
        txtStationId.setText(currentStation.stationNumber + "  (" + currentStation.units.replace("usunits", "us units") + ")");
        // Today's date from the device clock, in the same yyyy-MM-dd form that submitReport joins
        // to the time.
        etObDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        etObTime.setText(currentStation.getDefaultObsTime());
    }

    public void submitReport() {
        // Describes the client as the app version plus the Android release; the text is cut to 50
        // characters below.
        String source = "CoCoRaHS Observer for Android: " + ((CoCoRaHS) getActivity()).getMyVersion() + " - " + Build.VERSION.RELEASE;

        RequestParams params = new RequestParams();
        params.put("stationNumber", currentStation.stationNumber);
        // Joins the typed date and time into one timestamp with zero seconds, so a time of 07:00
        // becomes T07:00:00 and the time field is expected in HH:mm form.
        params.put("obsDateTime", etObDate.getText().toString().trim() + "T" + etObTime.getText().toString().trim() + ":00");
        params.put("notes", etDescription.getText().toString().trim());
        // Entry time is the device clock in local time, with no zone suffix.
        params.put("entryDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        // Math.min keeps substring in range when the text is shorter than 50 characters.
        params.put("source", source.substring(0, Math.min(source.length(), 50)));
        // Units come from the activity's setting, not from currentStation.units.
        params.put("units", ((CoCoRaHS) getActivity()).isMetricUnits() ? "metric" : "english");

        CoCoRestClient.post("/api/sigwxobs", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Nothing is shown once the user has left this screen.
                if (!isAdded()) return;
                // A body that Gson reads as null goes to the error branch with code -1.
                PostResponse resp = new Gson().fromJson(new String(response), PostResponse.class);
                // Success means a parsed reply whose status is null or empty; any status text
                // counts as a failure.
                if (resp != null && (resp.status == null || resp.status.equals(""))) {
                    Log.v(TAG, "Significant weather report submitted ok!");
                    Dialogs.showOKAlertMsg(getString(R.string.success), getString(R.string.precip_ok), false, getActivity());
                } else {
                    // -1 marks a reply that has no status code to show.
                    int code = (resp == null || resp.statusCode == null) ? -1 : resp.statusCode;
                    Dialogs.showOKAlertMsg(getString(R.string.whoops), getString(R.string.err_with_info) + " status code: " + code, false, getActivity());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // getString and getActivity need an attached fragment, so a failure arriving after
                // the user has switched screens is dropped as well.
                if (!isAdded()) return;
                Log.v(TAG, "Error " + statusCode + ": " + (errorResponse == null ? "" : new String(errorResponse)));
                Dialogs.showOKAlertMsg(getString(R.string.whoops), getString(R.string.err_with_info) + " status code: " + statusCode, false, getActivity());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a context that doesn't implement the listener fails at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Records this as the app's current fragment each time it attaches.
        CoCoRaHS.currentFragment = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
