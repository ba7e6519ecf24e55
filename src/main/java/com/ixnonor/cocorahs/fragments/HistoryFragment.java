/*
 * Lists a station's recent daily precipitation reports in a table and lets the user open one for
 * editing. Once the views are bound, afterViews reads the current station from CoCoRaHS, fills the
 * station name and number, and calls showHistory, which requests up to maxHistoryRecords
 * observations, newest first, through CoCoRestClient. The response handler parses the JSON into
 * history with Gson and calls addTableRow for a bold header and then one row per result, each
 * carrying its index into history.results. Tapping a row with a valid index asks for confirmation,
 * then replaces the container with DailyPrecipFragment for that result.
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

import net.skoumal.fragmentback.BackFragment;

public class HistoryFragment extends Fragment implements BackFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Each addTableRow call adds a row and a divider, so the table holds two children per row,
     * header included.
     */
    TableLayout history_table;

    TextView txtStationName, txtStationId;

    /**
     * Kept from onCreateView so addTableRow can pass it to getLayoutInflater.
     */
    Bundle savedInstanceState;

    /**
     * Sent as the limit query parameter together with sortDir=desc.
     */
    int maxHistoryRecords = 50;
    /**
     * Set from each parsed response; row taps index into its results, so it has to stay the list
     * the rows were built from.
     */
    PrecipHistory history = null;
    ProgressDialog progressDialog;
    /**
     * Read from CoCoRaHS in afterViews; showHistory builds its query from stationNumber.
     */
    private Station currentStation;

    public HistoryFragment() {
    }

    /**
     * Returns a HistoryFragment_ with both strings stored under ARG_PARAM1 and ARG_PARAM2 for
     * onCreate to read.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        HistoryFragment fragment = new HistoryFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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

        // Stores the bundle for addTableRow's inflater and returns no view of its own.
        this.savedInstanceState = savedInstanceState;
        return null;
    }

    public void afterViews() {
        // The station is read only when both views were bound; otherwise currentStation stays
        // unset.
        if (txtStationId != null && txtStationName != null) {
            currentStation = CoCoRaHS.getCurrentStation();
            txtStationId.requestFocus();

            if (currentStation != null) {
                txtStationName.setText(""  + currentStation.stationName);
                // A units value of "usunits" becomes "us units", so the id line reads the number,
                // two spaces and "(us units)"; other unit strings pass through unchanged.
                String units = currentStation.units.replace("usunits", "us units");
                txtStationId.setText(
                        currentStation.stationNumber + "  ("+ units+")");
            }
        }

        // Runs even with no station; then showHistory's read of stationNumber throws, its catch
        // only logs it, and no request is sent.
        showHistory();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On success this fragment becomes CoCoRaHS.currentFragment.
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
     * AsyncTask form of the history fetch: it queries the full API URL with the same parameters
     * and fills the table from its response handler. It returns true only if history is non-null
     * at the moment doInBackground returns.
     */
    class HistoryTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            Log.v(CoCoRaHS.TAG, "HELLLLLO!");
            try {

                // Metric stations add units=metric to the query and get " mm" suffixes; other
                // stations get an inch mark.
                boolean isMetric = ((CoCoRaHS)getActivity()).isMetricUnits();
                String queryParams = "";
                if (isMetric) queryParams = "&units=metric";

                CoCoRestClient.get("/", null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {


                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }
                });

                String url = "https://api2.cocorahs.org/api/dailyprecipobs?limit="+maxHistoryRecords+queryParams+
                        "&sortDir=desc&stationField=stationNumber&stationFieldValue="+currentStation.stationNumber;
                AsyncHttpClient client = new AsyncHttpClient();
                // Basic auth takes the username and password stored in preferences.
                client.setBasicAuth(Utility.getPreference("username", getActivity()),
                        Utility.getPreference("password", getActivity()));
                client.get(url
                        , new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                Log.v(CoCoRaHS.TAG, "Request: "+url);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                Gson gson = new Gson();

                                if (responseBody == null) {
                                    Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops)
                                            , getResources().getString(R.string.error) + "?", false, getActivity());
                                    return;
                                }
                                history = gson.fromJson(new String(responseBody), PrecipHistory.class);
                                if (history == null) {
                                    Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops), getResources().getString(R.string.error) + "?", false, getActivity());
                                    return;
                                }

                                addTableRow(getResources().getString(R.string.date)
                                        , getResources().getString(R.string.time)
                                        , getResources().getString(R.string.precip), -1, true);
                                int i=0;
                                for (PrecipHistoryResult result : history.results) {

                                    // Unlike showHistory, values are shown as returned, with no
                                    // two-decimal formatting.
                                    String precip = result.getTotalPrecip();
                                    if (!precip.equals((getResources().getString(R.string.trace)))) {
                                        if (isMetric) {
                                            precip += " mm";
                                        } else {
                                            precip += "\"";
                                        }
                                    }
                                    addTableRow(result.getDate(), result.getTime(), "" + precip, i, false);
                                    i++;
                                }


                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                String content = (responseBody == null) ? "null" : new String(responseBody);

                                Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops)
                                        , getResources().getString(R.string.error) + (error==null?"?":content), false, getActivity());
                            }

                            @Override
                            public void onRetry(int retryNo) {
                                // called when request is retried
                            }
                        });

                if (history != null) {
                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                Log.v(CoCoRaHS.TAG, "Oh crap: "+ e.getMessage());
                return false;
            }


        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }
    }

    /**
     * Appends one row and a divider line to history_table. editTrigger is the row's index into
     * history.results. The header row passes -1 and bold.
     */
    private void addTableRow(String date, String time, String precip, final int editTrigger, Boolean isBold) {
        // Rows come from table_row_item via the bundle kept in onCreateView; the four cells are
        // found by id, so the layout must hold all four.
        TableRow tableRow = (TableRow)getLayoutInflater(savedInstanceState).inflate(R.layout.table_row_item, null);
        TextView cellDate = tableRow.findViewById(R.id.cell_date);
        cellDate.setText(date);
        TextView cellTime = tableRow.findViewById(R.id.cell_time);
        cellTime.setText(time);
        TextView cellPrecip = tableRow.findViewById(R.id.cell_rain);
        cellPrecip.setText(precip);

        // the edit cell holds the row's index into history.results
        TextView cellEditTrigger = tableRow.findViewById(R.id.cell_editLink);
        cellEditTrigger.setText(""+editTrigger);

        // Bold cells and no touch-mode focus set the header apart; it still gets the click
        // listener below.
        if (isBold) {
            cellDate.setTypeface(null, Typeface.BOLD);
            cellTime.setTypeface(null, Typeface.BOLD);
            cellPrecip.setTypeface(null, Typeface.BOLD);
            cellEditTrigger.setTypeface(null, Typeface.BOLD);
            tableRow.setFocusableInTouchMode(false);
        }

        tableRow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View rowView) {
                // The cells are read from the tapped row only for the log line; only the edit
                // cell's text drives the action.
                TextView cellDate = rowView.findViewById(R.id.cell_date);
                TextView cellTime = rowView.findViewById(R.id.cell_time);
                TextView cellPrecip = rowView.findViewById(R.id.cell_rain);
                TextView cellEdit = rowView.findViewById(R.id.cell_editLink);
                CoCoRaHS.LOG("Clicked row: "+cellDate.getText()+" "+cellTime.getText()+" "+cellPrecip.getText()+" "+cellEdit.getText());
                int i=0;
                try {

                    // The index is parsed back from the text addTableRow set; text that is not an
                    // integer, or any other exception in this block, lands in the catch and shows
                    // the cantedit toast.
                    i = Integer.parseInt(""+cellEdit.getText());
                    // An index outside the loaded results, such as the header's, ignores the tap.
                    if (history != null && history.results != null
                            && i >= 0 && history.results.length > i) {

                        CoCoRaHS.LOG(history.results[i].toString());

                        // Not run here; it is handed to Dialogs.showOkCancelAlertMsg as
                        // posFunction.
                        Runnable posFunction = new Runnable() {
                            public void run() {
                                // display DailyPrecip, but set editing to true
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.edithistory));
                                // Uses editTrigger captured when the row was built, which equals
                                // the parsed i because the cell text came from it; the replace
                                // swaps this screen for the report form holding that result.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, DailyPrecipFragment.newInstance(true, history.results[editTrigger]))

                                        .commit();

                            }
                        };

                        String msg = getString(R.string.editreport);

                        Dialogs.showOkCancelAlertMsg(getString(R.string.edithistory)
                                , msg
                                , posFunction
                                , getActivity());
                    }


                } catch (Exception e) {
                    Utility.toaster(getString(R.string.cantedit), getActivity());
                }


            }

        });


        // The row goes in first, then a gray divider 2 pixels high, so rows and dividers
        // alternate.
        history_table.addView(tableRow);

        TextView v = new TextView(this.getActivity());
        v.setBackgroundColor(Color.parseColor("#80808080"));
        v.setHeight(2);
        history_table.addView(v);

        // Registers the row for a context menu whose callbacks go to this fragment.
        registerForContextMenu(tableRow);
    }

    private void showHistory() {
        progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.fetching_history), true);
        // the dialog is dismissed right away
        progressDialog.dismiss();
        try {

            String queryParams = "";
            boolean isMetric = ((CoCoRaHS)getActivity()).isMetricUnits();
            // With the default limit a metric query reads
            // dailyprecipobs?limit=50&units=metric&sortDir=desc followed by the station field and
            // number, under /api/.
            if (isMetric) queryParams = "&units=metric";

            String api = "/api/";

            String url = api+"dailyprecipobs?limit="+maxHistoryRecords+queryParams+
                    "&sortDir=desc&stationField=stationNumber&stationFieldValue="+currentStation.stationNumber;

            AsyncHttpClient client = new AsyncHttpClient();
            client.setBasicAuth(Utility.getPreference("username", getActivity()),
                    Utility.getPreference("password", getActivity()));

            // No request params are passed; everything travels in the query string, and the
            // handlers run later, after showHistory has returned.
            CoCoRestClient.get(url
                    , null
                    , new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            Log.v(CoCoRaHS.TAG, "Request: "+url);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Nothing is shown once the user has left this screen.
                            if (!isAdded()) return;

                            Gson gson = new Gson();
                            // An empty response, or one that parses to no history, shows an error dialog and adds no rows.
                            if (responseBody == null) {
                                Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops)
                                        , getResources().getString(R.string.error) + "?", false, getActivity());
                                return;
                            }

                            Log.v(CoCoRaHS.TAG, new String(responseBody));

                            history = gson.fromJson(new String(responseBody), PrecipHistory.class);
                            if (history == null) {
                                Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops), getResources().getString(R.string.error) + "?", false, getActivity());
                                return;
                            }

                            // The header row goes first and carries index -1.
                            addTableRow(getResources().getString(R.string.date)
                                    , getResources().getString(R.string.time)
                                    , getResources().getString(R.string.precip), -1, true);
                            int i=0;
                            DecimalFormat df = new DecimalFormat("#0.00");
                            // Each row gets index i, its position in history.results, counting
                            // from 0.
                            for (PrecipHistoryResult result : history.results) {

                                String precip = result.getTotalPrecip();
                                // A value equal to the trace string is shown as is, with no number
                                // formatting or unit.
                                if (!precip.equals((getResources().getString(R.string.trace)))) {

                                    try {
                                        double precipVal = Double.parseDouble(precip);
                                        // The pattern #0.00 forces two decimals and at least one
                                        // integer digit: "0.5" becomes "0.50", ".05" becomes
                                        // "0.05" and "1.234" becomes "1.23".
                                        precip = df.format(precipVal);
                                    } catch (Exception e) {
                                        // A value that does not parse as a number is logged and
                                        // kept as returned, and still gets the unit suffix.
                                        CoCoRaHS.LOG("Error while converting precip value to .##: "+e.getMessage());
                                        CoCoRaHS.LOG("Orig precip value: "+ precip);
                                    }

                                    // So "0.5" shows as 0.50" for US units, and "12.3" as "12.30
                                    // mm" for metric.
                                    if (isMetric) {
                                        precip += " mm";
                                    } else {
                                        precip += "\"";
                                    }
                                }
                                addTableRow(result.getDate(), result.getTime(), "" + precip, i, false);
                                i++;
                            }


                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // As in onSuccess, nothing happens once the fragment is detached; the
                            // dialog adds the response body when error is non-null and "?"
                            // otherwise.
                            if (!isAdded()) return;
                            String errorContent = "null";
                            if (responseBody != null) errorContent = new String(responseBody);

                            Dialogs.showOKAlertMsg(getResources().getString(R.string.whoops)
                                    , getResources().getString(R.string.error) + (error==null?"?":errorContent), false, getActivity());
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            // called when request is retried
                        }
                    });

            return;
        } catch (Exception e) {
            // Any exception while building the request, such as no station being set, is only
            // logged, and the table stays empty.
            Log.v(CoCoRaHS.TAG, "Oh crap: "+ e.getMessage());
            return;
        }
    }

    /**
     * Priority 0, with onBackPressed returning false, leaves the back press to default handling.
     */
    @Override
    public int getBackPriority() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        return false;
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
