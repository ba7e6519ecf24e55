/*
 * Shows a station's multi-day precipitation reports as a table and lets the user pick one to edit.
 * This base class returns no view; its subclass inflates the layout, binds history_table and the
 * two station labels, and then calls afterViews. afterViews fills the labels from
 * CoCoRaHS.getCurrentStation and calls showHistory. showHistory requests up to maxHistoryRecords
 * reports, newest start date first, through CoCoRestClient. On success it stores the parsed
 * PrecipHistory in history and adds a bold header row plus one row per result through addTableRow.
 * Each row carries its index into history.results in a hidden cell, and a click on the row uses
 * that index to offer opening MultiDayPrecipFragment for that report.
 */
package com.ixnonor.cocorahs.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixnonor.cocorahs.CoCoRaHS;
import com.ixnonor.cocorahs.R;
import com.ixnonor.cocorahs.models.PrecipHistory;
import com.ixnonor.cocorahs.models.PrecipHistoryResult;
import com.ixnonor.cocorahs.models.Station;
import com.ixnonor.cocorahs.utils.CoCoRestClient;
import com.ixnonor.cocorahs.utils.Dialogs;
import com.ixnonor.cocorahs.utils.Utility;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import net.skoumal.fragmentback.BackFragment;

public class MultiDayHistoryFragment extends Fragment implements BackFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Sent as the limit query parameter, so 50 gives "limit=50".
     */
    int maxHistoryRecords = 50;
    /**
     * Kept so addTableRow can obtain a layout inflater after onCreateView has returned.
     */
    Bundle savedInstanceState;
    private Station currentStation;
    TextView txtStationId;
    TextView txtStationName;
    /**
     * Written by the success callback and read by the row click handlers, so a clicked index
     * always refers to the most recently parsed response.
     */
    PrecipHistory history = null;
    ProgressDialog progressDialog;
    TableLayout history_table;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public static MultiDayHistoryFragment newInstance(String param1, String param2) {
        // Creates the subclass rather than this class, because only the subclass inflates the
        // layout and binds the views that afterViews and addTableRow use.
        MultiDayHistoryFragment fragment = new MultiDayHistoryFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MultiDayHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // Returning null leaves view creation to the subclass, which then inflates
        // fragment_multiday_history.
        return null;
    }

    public void afterViews() {
        // When either label is missing, currentStation is not refreshed here. If it is still null,
        // showHistory throws at the URL, logs the exception in its catch, and sends no request.
        if (txtStationId != null && txtStationName != null) {
            //Refresh station info
            currentStation = CoCoRaHS.getCurrentStation();
            txtStationId.requestFocus();
            if (currentStation != null) {
                txtStationName.setText(currentStation.stationName + "");
                // For example, units "usunits" produces the label "<stationNumber>  (us units)";
                // other unit strings are shown unchanged.
                String units = currentStation.units.replace("usunits", "us units");
                txtStationId.setText(currentStation.stationNumber + "  (" + units + ")");
            }
        }

        showHistory();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that lacks the listener interface throws. Otherwise the
        // fragment also records itself as CoCoRaHS.currentFragment.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        CoCoRaHS.currentFragment = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Adds one table row followed by a separator. link is the row's index into history.results,
     * and header rows pass -1.
     */
    private void addTableRow(String dt, String obs_time, String prcp, int link, Boolean header) {
        // Create a new row to be added.
        TableRow tr = (TableRow) getLayoutInflater(savedInstanceState).inflate(R.layout.table_row_item, null);

        TextView cell_date = tr.findViewById(R.id.cell_date);
        cell_date.setText(dt);
        TextView cell_time = tr.findViewById(R.id.cell_time);
        cell_time.setText(obs_time);
        TextView cell_rain = tr.findViewById(R.id.cell_rain);
        cell_rain.setText(prcp);
        TextView cell_link = tr.findViewById(R.id.cell_editLink);

        //the hidden cell contains the index of the history record
        cell_link.setText(link + "");


        // Header rows are bold and not focusable in touch mode. They still receive the click
        // listener, but their -1 index fails the range check, so a click does nothing.
        if (header) {
            cell_date.setTypeface(null, Typeface.BOLD);
            cell_time.setTypeface(null, Typeface.BOLD);
            cell_rain.setTypeface(null, Typeface.BOLD);
            cell_link.setTypeface(null, Typeface.BOLD);
            tr.setFocusableInTouchMode(false);
        }

        //Add alert dialog
        tr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView cellDt = v.findViewById(R.id.cell_date);
                TextView cellTm = v.findViewById(R.id.cell_time);
                TextView cellPcp = v.findViewById(R.id.cell_rain);
                TextView cellLink = v.findViewById(R.id.cell_editLink);

                CoCoRaHS.LOG("Clicked row: " + cellDt.getText() + " " + cellTm.getText() + " " + cellPcp.getText() + " " + cellLink.getText());

                final int theIndex;
                try {
                    // A non-numeric index or any exception while handling the click shows the
                    // cantedit toast. An index outside the results, such as the header's, does
                    // nothing.
                    theIndex = Integer.parseInt(cellLink.getText() + "");

                    // With 3 results, indexes 0 to 2 open the confirmation dialog. Index -1, or
                    // any index left over from an earlier, longer response, is ignored.
                    if (history != null && history.results != null && theIndex >= 0 && history.results.length > theIndex) {
                        //just to show it's being received
                        CoCoRaHS.LOG(history.results[theIndex].toString());

                        // Runs only if the user confirms the dialog. It retitles the action bar
                        // and replaces the container's content with MultiDayPrecipFragment,
                        // passing true and the selected result.
                        Runnable posFunction = new Runnable() {
                            @Override
                            public void run() {
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.edithistory));
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, MultiDayPrecipFragment.newInstance(true,
                                                history.results[theIndex])).commit();
                            }
                        };

                        Dialogs.showOkCancelAlertMsg(getString(R.string.edithistory), getString(R.string.editreport), posFunction, getActivity());

                    }
                } catch (Exception ex) {
                    Utility.toaster(getString(R.string.cantedit), getActivity());
                }
            }
        });
        // Add row to TableLayout.
        history_table.addView(tr);

        // Add separator row
        TextView tvsep = new TextView(getActivity());
        // Each row is followed by a 2-pixel gray TextView, so the table gains two children per
        // call.
        tvsep.setBackgroundColor(Color.parseColor("#80808080"));
        tvsep.setHeight(2);
        history_table.addView(tvsep);

        // Registering the row gives it a long-press context menu, which is handled by this
        // fragment's context-menu callbacks.
        registerForContextMenu(tr);
    }

    private void showHistory() {
        progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.fetching_history), true);
        progressDialog.dismiss();

        try {

            String url;
            // Metric mode appends "&units=metric"; otherwise the request carries no units
            // parameter.
            boolean metric = ((CoCoRaHS) getActivity()).isMetricUnits();
            String units = "";
            if (metric) units = "&units=metric";

            AsyncHttpClient client = new AsyncHttpClient();
            String uname = Utility.getPreference("username", getActivity());
            String pass = Utility.getPreference("password", getActivity());
            client.setBasicAuth(uname, pass);

            // For example, in metric mode this gives
            // "/api/multidayprecipobs?limit=50&units=metric&sortField=obsStartDate&sortDir=desc&stationField=stationNumber&stationFieldValue="
            // followed by the station number.
            url = "/api/multidayprecipobs?limit=" + maxHistoryRecords + units + "&sortField=obsStartDate&sortDir=desc&stationField=stationNumber&stationFieldValue=" + currentStation.stationNumber;
            CoCoRestClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                    Log.v(CoCoRaHS.TAG, "Request: " + url);
                }


                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Nothing is shown once the user has left this screen.
                    if (!isAdded()) return;

                    Gson gson = new Gson();

                    // A success callback with no body, or one that parses to no history, is reported as an error and builds no table.
                    if (response == null) {
                        Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops), getResources().getString(R.string.error) + "?", false, getActivity());
                        return;
                    }

                    history = gson.fromJson(new String(response), PrecipHistory.class);
                    if (history == null) {
                        Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops), getResources().getString(R.string.error) + "?", false, getActivity());
                        return;
                    }

                    // Two fixed decimals, so 0.5 becomes "0.50" and 12 becomes "12.00".
                    NumberFormat nf = new DecimalFormat("#0.00");
                    int index = 0;

                    // Header row with start/end date labels. It passes index -1 and is drawn bold.
                    addTableRow(getResources().getString(R.string.date_start), getResources().getString(R.string.date_end), getResources().getString(R.string.precip), -1, true);

                    //Display the values
                    CoCoRaHS.LOG(new String(response));
                    for (PrecipHistoryResult h : history.results) {
                        String precip = h.getTotalPrecip();

                        // A value equal to the localized trace string is shown without a unit. Any
                        // other value is reformatted when numeric and then suffixed, so imperial
                        // "0.3" becomes 0.30" and metric "7.6" becomes "7.60 mm". A non-numeric
                        // value keeps its text but still gets the suffix.
                        if (precip.equals(getResources().getString(R.string.trace)))
                            precip = getResources().getString(R.string.trace);
                        else {
                            try {
                                double p = Double.parseDouble(precip);
                                precip = nf.format(p);
                            } catch (Exception ex) {
                                CoCoRaHS.LOG("Error while converting precip value to .##: " + ex.getMessage());
                                CoCoRaHS.LOG("Orig precip value: " + precip);
                            }

                            if (metric)
                                precip += " mm";
                            else
                                precip += "\"";
                        }


                        // The post-increment gives each result its position in history.results,
                        // because rows are added in the same order as the array.
                        addTableRow(h.getObsStartDate(), h.getObsEndDateTime(), "" + precip, index++, false);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    // The server's error body is shown only when a Throwable is also present;
                    // otherwise the message ends in "?".
                    if (!isAdded()) return;
                    String resp = errorResponse != null ? new String(errorResponse) : "?";
                    Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops), getResources().getString(R.string.error) + (error != null ? resp : "?"), false, getActivity());
                    return;
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });

        } catch (Exception ex) {
            Log.v(CoCoRaHS.TAG, "Oh crap: " + ex.getMessage());
        }
    }

    @Override
    public int getBackPriority() {
        // Lowest back priority, and onBackPressed never claims the press, so back handling is left
        // to the default behaviour.
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        return false;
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

    class HistoryTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... param) {

            try {

                AsyncHttpClient client;

                final String url;
                boolean metric = ((CoCoRaHS) getActivity()).isMetricUnits();
                String units = "";
                if (metric)
                    units = "&units=metric";

                CoCoRestClient.get("/", null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
                url = "https://api2.cocorahs.org/api/dailyprecipobs?limit=" + maxHistoryRecords + units + "&sortDir=desc&stationField=stationNumber&stationFieldValue=" + currentStation.stationNumber;

                client = new AsyncHttpClient();
                String uname = Utility.getPreference("username", getActivity());
                String pass = Utility.getPreference("password", getActivity());
                client.setBasicAuth(uname, pass);

                client.get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // called before request is started
                        Log.v(CoCoRaHS.TAG, "Request: " + url);
                    }


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        CoCoRaHS.LOG("in onSuccess");

                        Gson gson = new Gson();

                        if (response == null) {
                            Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops), getResources().getString(R.string.error) + "?", false, getActivity());
                            return;
                        }

                        history = gson.fromJson(new String(response), PrecipHistory.class);
                        if (history == null) {
                            Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops), getResources().getString(R.string.error) + "?", false, getActivity());
                            return;
                        }

                        int index = 0;

                        // Unlike showHistory, this header labels its columns date and time, and
                        // the rows below use each result's getDate and getTime.
                        addTableRow(getResources().getString(R.string.date), getResources().getString(R.string.time), getResources().getString(R.string.precip), -1, true);

                        //Display the values

                        for (PrecipHistoryResult h : history.results) {
                            String precip = h.getTotalPrecip();

                            if (precip.equals(getResources().getString(R.string.trace)))
                                precip = getResources().getString(R.string.trace);
                            else {
                                // Trace values get no unit. All other values get " mm" or a double
                                // quote without being reformatted to two decimals.
                                if (metric)
                                    precip += " mm";
                                else
                                    precip += "\"";
                            }


                            addTableRow(h.getDate(), h.getTime(), "" + precip, index++, false);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                        String resp = errorResponse != null ? new String(errorResponse) : "?";
                        Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops), getResources().getString(R.string.error) + (error != null ? resp : "?"), false, getActivity());
                        return;
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

                if (history != null) {
                    return true;
                }
                return false;
            } catch (Exception ex) {
                Log.v(CoCoRaHS.TAG, "Oh crap: " + ex.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                CoCoRaHS.LOG("in onPostExecute");

            } catch (Exception ex) {
            }
        }
    }

}
