/*
 * Collects and submits a multi-day precipitation report for the current station: the observation
 * time, the first and last dates of the period, total precipitation, snow depth, and the water
 * content of snow cored from the ground. newInstance packs the edit flag and the report being
 * edited into the arguments, and onCreate restores them. afterViews sets unit labels and default
 * values, or copies in the edited report, then wires the pickers and Enter-key handling.
 * submitReport collects the field text for PrecipTask, which converts "T" and "NA" into trace
 * flags and nulls, then sends a POST for a new report or a PUT for an edit. The progressDialog
 * field is shared between submitReport and the response callbacks; on success the container is
 * replaced with the multi-day history.
 */
package com.ixnonor.cocorahs.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.ixnonor.cocorahs.CoCoRaHS;
import com.ixnonor.cocorahs.R;
import com.ixnonor.cocorahs.models.PostResponse;
import com.ixnonor.cocorahs.models.PrecipHistoryResult;
import com.ixnonor.cocorahs.models.SnowDetail;
import com.ixnonor.cocorahs.models.Station;
import com.ixnonor.cocorahs.utils.CoCoRestClient;
import com.ixnonor.cocorahs.utils.Dialogs;
import com.ixnonor.cocorahs.utils.Utility;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activities containing this fragment must implement the
 * {@link MultiDayPrecipFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MultiDayPrecipFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@EFragment(R.layout.fragment_multi_day_precip)
public class MultiDayPrecipFragment extends Fragment {

    /**
     * Observation time as HH:mm, filled from the station default, the time picker or the edited
     * report; submitReport appends it to the last date to form obsEndDateTime.
     */
    @ViewById
    EditText etObTime;

    /**
     * First day of the period as yyyy-MM-dd, sent unchanged as obsStartDate.
     */
    @ViewById
    EditText etFirstDate;

    /**
     * Last day of the period as yyyy-MM-dd; it becomes the date part of obsEndDateTime and is
     * compared with today's date in submitReport.
     */
    @ViewById
    EditText etEmptyDate;

    static final double CONVERT_TO_CM_FACTOR = 2.539999999997257;
    static final double CONVERT_TO_MM_FACTOR = 25.399999999972568;
    /**
     * These ids select the dialog that onCreateDialog builds, and the same values are passed to
     * the activity's showDialog.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int FIRST_DATE_DIALOG_ID = 1;
    static final int EMPTY_DATE_DIALOG_ID = 2;

    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Applies the picked hour and minute to today's Calendar and formats them as
                // 24-hour HH:mm, so 7 and 5 become "07:05" even though the picker itself shows a
                // 12-hour clock.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    String timeString = dateFormat.format(c.getTime());
                    etObTime.setText("" + timeString);
                }
            };

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mFirstDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // monthOfYear counts from 0, so 1 is added and single digits are zero-padded:
                    // month index 2 and day 5 become "03" and "05", giving year-03-05.
                    String mon = ""+(monthOfYear+1);
                    String day = ""+dayOfMonth;
                    if(mon.length()==1){
                        mon = "0"+mon;
                    }
                    if(day.length()==1){
                        day = "0"+day;
                    }

                    etFirstDate.setText(year+"-"+mon+"-"+day);
                }
            };
    /**
     * Same padding as the first-date listener, but the result goes into the last-date field.
     */
    private DatePickerDialog.OnDateSetListener mEmptyDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    String mon = ""+(monthOfYear+1);
                    String day = ""+dayOfMonth;
                    if(mon.length()==1){
                        mon = "0"+mon;
                    }
                    if(day.length()==1){
                        day = "0"+day;
                    }

                    etEmptyDate.setText(year + "-" + mon + "-" + day);
                }
            };



    /**
     * Chosen in afterViews from the station's units; it picks the label suffixes and the "units"
     * value sent with the report.
     */
    boolean isMetricUnits = false;
    @ViewById(R.id.outer)
    LinearLayout outer;
    @ViewById(R.id.txtStationName)
    TextView txtStationName;
    @ViewById
    TextView txtStationId;
    @ViewById
    TextView txtCorePrecip;
    @ViewById
    TextView txtDepthOfSnow;
    @ViewById
    TextView txtPrecipitation;
    @ViewById
    EditText etCorePrecip;
    @ViewById
    EditText etDepthOfSnow;
    @ViewById
    EditText etPrecipitation;
    Button btnSubmit;

    /**
     * Read from CoCoRaHS in afterViews and used for the default observation time and the units.
     */
    private Station currentStation;


    SnowDetail snowDetail = null;
    /**
     * The report being edited. It is only read when isEdit is true: for the initial field values,
     * the id and the dateTimeStamp.
     */
    PrecipHistoryResult historyResult;
    /**
     * True when an existing report is changed; this switches the request to PUT and prefills the
     * fields from historyResult.
     */
    boolean isEdit = false;
    /**
     * Set in onAttach from the host context and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private final String TAG = CoCoRaHS.TAG;
    /**
     * Shown by submitReport and dismissed by the response callbacks and onPostExecute.
     */
    ProgressDialog progressDialog = null;


    /**
     * Builds the generated subclass and stores the values in two places: directly in the fields,
     * and in the arguments Bundle with historyResult serialized to JSON by Gson. The Bundle copy
     * is what onCreate reads, so it also holds after the system recreates the fragment.
     */
    public static MultiDayPrecipFragment newInstance(boolean isEdit, PrecipHistoryResult historyResult){

        MultiDayPrecipFragment fragment = new MultiDayPrecipFragment_();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", isEdit);
        bundle.putString("historyResult", new Gson().toJson(historyResult));
        fragment.isEdit = isEdit;
        fragment.historyResult = historyResult;
        fragment.setArguments(bundle);

        return fragment;
    }

    public MultiDayPrecipFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.v(TAG, "MDPF: onCreate()");
        // isEdit and the report being edited are restored from the arguments when the fragment
        // is recreated.
        if (getArguments() != null) {
            isEdit = getArguments().getBoolean("isEdit");
            // Gson builds a new PrecipHistoryResult from the JSON, so after this line the field
            // holds a copy rather than the object passed to newInstance.
            historyResult = new Gson().fromJson(getArguments().getString("historyResult"), PrecipHistoryResult.class);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Returns no view of its own; the layout named in @EFragment is inflated by the
       // AndroidAnnotations subclass that newInstance creates, which also injects the @ViewById
       // fields before afterViews runs.
       return null;
    }


    /**
     * Runs once the views are injected. Sets the unit labels and default values, overwrites them
     * with the edited report when isEdit is true, then attaches the picker and key listeners.
     * Every view is null-checked before use, but currentStation is read without such a check.
     */
    @AfterViews
    public void afterViews(){
        Log.v(TAG, "DPF: afterViews() - isEdit="+isEdit);

        Utility.hideKeyboard(getActivity(), etCorePrecip);

        // The Handler is bound to the calling thread's looper, so the second hide runs 100 ms
        // later, after messages already queued on that thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.hideKeyboard(getActivity(), etCorePrecip);
            }
        }, 100);


        if(txtStationId!=null && txtStationName!=null){
            currentStation = CoCoRaHS.getCurrentStation();
            // Focus goes to the outer layout rather than to one of the input fields.
            outer.requestFocus();

            if(currentStation!=null){
                txtStationName.setText(""+currentStation.stationName);
                // A units value of "usunits" is shown as "us units", so the id line reads like
                // "<number>  (us units)"; other values are shown as they are.
                String units = currentStation.units.replace("usunits", "us units");
                txtStationId.setText(currentStation.stationNumber +"  (" + units + ")");
            }
        }

        // Only the exact string "metric" selects metric units; any other value, including
        // "usunits", keeps inches.
        if(currentStation.units.equals("metric")){
            isMetricUnits = true;
        }else{
            isMetricUnits = false;
        }

        // In metric mode core precipitation and precipitation are labelled mm and snow depth cm;
        // otherwise all three are labelled in.
        if(txtCorePrecip!=null && txtDepthOfSnow!=null && txtPrecipitation!=null){
            if(isMetricUnits){
                txtCorePrecip.setText(getString(R.string.core_precip)+ " (mm)");
                txtDepthOfSnow.setText(getString(R.string.depth_of_snow)+ " (cm)");
                txtPrecipitation.setText(getString(R.string.precipitation)+ " (mm)");
            }else{
                txtCorePrecip.setText(getString(R.string.core_precip)+ " (in)");
                txtDepthOfSnow.setText(getString(R.string.depth_of_snow)+ " (in)");
                txtPrecipitation.setText(getString(R.string.precipitation)+ " (in)");
            }
        }


        if(etObTime!=null && etFirstDate!=null && etEmptyDate!=null){
            Date date = new Date();
            // New reports default to the station's default observation time, and both dates
            // default to today.
            etObTime.setText(currentStation.getDefaultObsTime());
            String mon = ""+(date.getMonth()+1);
            String day = ""+date.getDate();
            if(mon.length()==1){
                mon = "0"+mon;
            }
            if(day.length()==1){
                day = "0"+day;
            }

            // Date.getYear counts from 1900, so 1900 is added to get the calendar year.
            etFirstDate.setText((date.getYear() + 1900)+"-"+mon+"-"+day);
            etEmptyDate.setText((date.getYear() + 1900)+"-"+mon+"-"+day);
            if(isEdit){
                String firstDate = "";
                // The stored dates carry a "T" separator; the part before it is the date. If there
                // is no "T", or it is at index 0, the field is left empty.
                int pos = historyResult.obsStartDate.indexOf("T");
                if(pos>0){
                    try{
                        firstDate = historyResult.obsStartDate.substring(0, pos);
                    }catch(Exception ex){}
                }

                String emptyDate = "";
                String time = "";
                pos = historyResult.obsEndDateTime.indexOf("T");
                if(pos>0){
                    try{
                        emptyDate = historyResult.obsEndDateTime.substring(0, pos);
                        // The five characters after the "T" are the HH:mm part, so a value ending
                        // in T07:00:00 gives "07:00". If fewer than five characters follow, the
                        // exception is swallowed: emptyDate keeps its value and time stays empty.
                        time = historyResult.obsEndDateTime.substring(pos+1, pos+6);
                    }catch(Exception ex){}
                }

                etFirstDate.setText(firstDate+"");
                etEmptyDate.setText(emptyDate+"");
                etObTime.setText(time+"");
                // Null numbers give empty fields, and a true trace flag then replaces the number
                // with "T", which PrecipTask reads back as trace.
                etDepthOfSnow.setText(historyResult.depthOfSnowOnGround == null ? "" : historyResult.depthOfSnowOnGround + "");
                etCorePrecip.setText(historyResult.waterContentOfSnowOnGround == null ? "" : historyResult.waterContentOfSnowOnGround + "");
                if(historyResult.depthOfSnowOnGroundIsTrace != null && historyResult.depthOfSnowOnGroundIsTrace ){
                    //set the DOS to Trace
                    etDepthOfSnow.setText("T");
                }
                if(historyResult.waterContentOfSnowOnGroundIsTrace != null && historyResult.waterContentOfSnowOnGroundIsTrace ){
                    //set the core precip to Trace
                    etCorePrecip.setText("T");
                }

            }
        }

        // Precipitation is filled separately from the other fields, with its own null check on
        // etPrecipitation.
        if(isEdit){
            //populate the EditText with the entered precip:
            if(etPrecipitation!=null && historyResult.precip!=null ){
                etPrecipitation.setText(historyResult.precip+"");
            }
        }

        // A view keeps only one click listener and one focus listener, so the activity-dialog
        // listeners set here for both date fields are replaced by the ones set further down.
        if(etFirstDate!=null){
            etFirstDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().showDialog(FIRST_DATE_DIALOG_ID);
                }
            });
            etFirstDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        getActivity().showDialog(FIRST_DATE_DIALOG_ID);
                    }
                }
            });
        }
        if(etEmptyDate!=null){
            etEmptyDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().showDialog(EMPTY_DATE_DIALOG_ID);
                }
            });
            etEmptyDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        getActivity().showDialog(EMPTY_DATE_DIALOG_ID);
                    }
                }
            });
        }

        // A new time dialog is built and shown each time, both on a click and whenever the field
        // gains focus.
        if(etObTime!=null){
            etObTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCreateDialog(TIME_DIALOG_ID).show();
                }
            });
            etObTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        onCreateDialog(TIME_DIALOG_ID).show();
                    }
                }
            });
        }
        // These listeners replace the ones above, so the date dialogs come from onCreateDialog in
        // this fragment rather than from the activity.
        if(etFirstDate!=null){
            etFirstDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCreateDialog(FIRST_DATE_DIALOG_ID).show();
                }
            });
            etFirstDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        onCreateDialog(FIRST_DATE_DIALOG_ID).show();
                    }
                }
            });
        }
        if(etEmptyDate!=null){
            etEmptyDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCreateDialog(EMPTY_DATE_DIALOG_ID).show();
                }
            });
            etEmptyDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        onCreateDialog(EMPTY_DATE_DIALOG_ID).show();
                    }
                }
            });
        }

        // On an Enter key-down the soft keyboard is toggled and the event is consumed by returning
        // true; other keys and key-ups return false and are handled normally.
        if(etPrecipitation!=null){
            etPrecipitation.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event != null) && (v != null) &&
                                    (event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                                return true;
                            }
                            return false;
                        }
                    }

            );
        }
        // Same Enter handling for the snow depth field.
        if(etDepthOfSnow!=null){
            etDepthOfSnow.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event != null) && (v != null) &&
                                    (event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                                return true;
                            }
                            return false;
                        }
                    }

            );
        }
        // Same Enter handling for the core precipitation field.
        if(etCorePrecip!=null){
            etCorePrecip.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event != null) && (v != null) &&
                                    (event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                                return true;
                            }
                            return false;
                        }
                    }

            );
        }
    }

    /**
     * Each dialog opens at the current time or today's date, not at the value already in the
     * field. The picked value reaches the field through the matching listener.
     */
    protected Dialog onCreateDialog(int id) {

        final Calendar c = Calendar.getInstance();

        switch (id) {
            case TIME_DIALOG_ID:
                // set time picker as current time
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                // The false argument makes the picker show a 12-hour clock; onTimeSet still writes
                // 24-hour text.
                return new TimePickerDialog(getActivity(),
                        mTimeSetListener,hour, minute, false);
            case FIRST_DATE_DIALOG_ID:
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(getActivity(),
                        mFirstDateSetListener,
                        year, month,day);
            case EMPTY_DATE_DIALOG_ID:
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(getActivity(),
                        mEmptyDateSetListener,
                        year, month,day);
        }
        // An id other than the three constants gives null, and the callers would then throw when
        // they call show.
        return null;
    }

    /**
     * Collects the form into PrecipTask arguments and starts the task; the request itself is sent
     * from the task's onPreExecute.
     */
    public void submitReport()
    {
        // Today's date is built with the same zero-padded yyyy-MM-dd form the date fields use, so
        // the two strings can be compared for equality.
        Date date = new Date();
        String month = ""+(date.getMonth()+1);
        if((1+date.getMonth())<10){
            month = "0"+month;
        }
        String day = ""+date.getDate();
        if(day.length()==1){
            day = "0"+day;
        }
        int year = (date.getYear() + 1900);
        Log.v(TAG, "Today's date: "+year+"-"+month+"-"+day);

        // When the last day is today, compare the current time with the entered observation time
        String checkDate = year + "-" + month + "-" + day;
        String lastDay = etEmptyDate.getText().toString().trim();
        if(checkDate.equals(lastDay) ){
            Log.v(TAG, "Report is for today.  Checking to see if its submitted before the default obs time...");

            int hour = date.getHours();
            String hourStr = ""+hour;
            if(hour<10){
                hourStr = "0"+hour;
            }
            int minute = date.getMinutes();
            String min = ""+minute;
            if(minute<10){
                min = "0"+minute;
            }
            String timeStr = hourStr+":"+min;
            Log.v(TAG, "Today's time: "+timeStr);

            String time = etObTime.getText().toString().trim();
            //18:00
            String[] timeArr = time.split(":");
            try{
                int hr = Integer.parseInt(timeArr[0]);
                int mn = Integer.parseInt(timeArr[1]);
                if(date.getHours()<hr){
                    //do nothing - its ok to submit
                }else{
                    if(date.getHours()==hr){
                        if(date.getMinutes()<mn){
                            //do nothing, its ok to submit
                        }
                    }
                }
            }catch(Exception ex){
                Log.v(TAG, "Hmm, was unable to parse time: "+time);
            }
        }



        // The source string is cut to its first 50 characters; shorter strings are kept whole.
        String source = ""+ "CoCoRaHS Observer for Android " + ((CoCoRaHS) getActivity()).getMyVersion();
        final int MAX_SOURCE_LEN = 50;
        int maxLen = Math.min(source.length(), MAX_SOURCE_LEN);
        source = source.substring(0, maxLen);

        // A new report sends id 0 and an empty dateTimeStamp, which the task then leaves out; an
        // edit sends both values from the stored report.
        String dateTimeStamp = "";
        long old_id = 0;
        if(isEdit){
            dateTimeStamp = historyResult.dateTimeStamp;
            old_id = historyResult.id;
        }

        //Post report method
        if (etObTime == null || etFirstDate == null || etEmptyDate == null || etPrecipitation == null) {
            // Returns before the progress dialog is shown, so a missing view leaves no spinner on
            // screen. The snow depth and core precipitation fields are not part of this check.
            return;
        }

        // Shown as an indeterminate spinner until a response callback or onPostExecute dismisses
        // it.
        progressDialog = ProgressDialog.show(this.getActivity(), "", "Submitting...", true);

        PrecipTask task = new PrecipTask();
        // old_id goes separately; the strings must stay in this order because PrecipTask reads
        // them by index: url, start date, end date, time, precip, snow depth, core, dateTimeStamp,
        // source.
        task.setArgs(
                old_id,
                "https://api2.rain-network.example/api/multidayprecipobs",
                etFirstDate.getText().toString().trim(), //startDate
                etEmptyDate.getText().toString().trim(), //endDate
                etObTime.getText().toString().trim(),
                etPrecipitation.getText().toString().trim(),
                etDepthOfSnow.getText().toString().trim(),
                etCorePrecip.getText().toString().trim(),
                dateTimeStamp,
                source);
        task.execute();
    }



    /**
     * An inner class, so it reads isEdit, isMetricUnits and progressDialog from the enclosing
     * fragment. All request building happens in onPreExecute, on the UI thread.
     */
    class PrecipTask extends AsyncTask<String, Void, Boolean> {
        private Exception exception;
        String [] args;
        PostResponse resp;
        long old_id;

        /**
         * Saves the id and the ordered strings; this must be called before execute, because
         * onPreExecute reads args.
         */
        public void setArgs(long old_id, String... args){
            this.old_id = old_id;
            this.args = args;
        }

        /**
         * Any exception while building or sending the request is logged and stored in exception,
         * and the user sees no message from this path.
         */
        @Override
        protected void onPreExecute() {

            try {
                String url = args[0];
                String startDate = args[1];
                String endDate = args[2];
                String oTime = args[3];
                String precipStr = args[4];
                String snodeStr = args[5];
                String coreStr = args[6];
                String dateTimeStamp = args[7];
                String source = args[8];

                // entryDateTime is the device's local time at submission, in yyyy-MM-dd HH:mm:ss
                // form.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeStamp = dateFormat.format(new Date());

                Boolean precipIsTrace = false;
                try{
                    //parse T or a float
                    if(precipStr.equals("T")){
                        precipIsTrace = true;
                        precipStr = "0.00";
                    }else{
                        if(precipStr.equals("NA")){
                            precipIsTrace = false;
                            precipStr = null;
                        }
                    }
                }catch(Exception ex){}

                Float precip = null;
                try {
                    // Float.parseFloat throws on null, on an empty string and on non-numeric text,
                    // and each case leaves precip null: "1.25" gives 1.25, while "" and "NA" give
                    // null.
                    precip = Float.parseFloat(precipStr);
                } catch (Exception exc) {
                    precip = null;
                }

                Float depthOfSnow = null;
                Boolean depthOfSnowIsTrace = false;
                try{
                    //parse T or a float
                    if(snodeStr.equals("T")){
                        depthOfSnowIsTrace = true;
                        snodeStr = "0.00";
                    }else{
                        if(snodeStr.equals("NA")){
                            depthOfSnowIsTrace = false;
                            snodeStr = null;
                        }
                    }
                }catch(Exception ex){}
                try {
                    depthOfSnow = Float.parseFloat(snodeStr);
                } catch (Exception exc) {
                    depthOfSnow = null;
                }

                Float corePrecip = null;
                Boolean waterContentOfSnowOnGroundIsTrace = false;
                try{
                    //parse T or a float
                    if(coreStr.equals("T")){
                        waterContentOfSnowOnGroundIsTrace = true;
                        coreStr = "0.00";
                    }else{
                        if(coreStr.equals("NA")){
                            waterContentOfSnowOnGroundIsTrace = false;
                            coreStr = null;
                        }
                    }
                }catch(Exception ex){}
                try {
                    corePrecip = Float.parseFloat(coreStr);
                } catch (Exception exc) {
                    corePrecip = null;
                }


                String method = "POST";
                // An edit uses PUT against the same endpoint, with the stored id.
                if(isEdit){
                    Log.v(CoCoRaHS.TAG, "DPF - Editing report so using PUT method.");
                    method = "PUT";
                }

                RequestParams postParams = new RequestParams();

                postParams.put("stationNumber", CoCoRaHS.getCurrentStation().stationNumber);
                postParams.put("obsStartDate", startDate);
                // The end date and time are joined with a space, so a last date with "07:00"
                // becomes "<date> 07:00".
                postParams.put("obsEndDateTime", endDate + " " + oTime);
                postParams.put("entryDateTime", timeStamp);

                postParams.put("precip", precip);
                postParams.put("precipIsTrace", precipIsTrace);
                postParams.put("depthOfSnowOnGround", depthOfSnow);
                postParams.put("depthOfSnowOnGroundIsTrace", depthOfSnowIsTrace);
                postParams.put("waterContentOfSnowOnGround", corePrecip);
                postParams.put("waterContentOfSnowOnGroundIsTrace", waterContentOfSnowOnGroundIsTrace);
                postParams.put("notes", "");
                postParams.put("source", source);
                // The id is 0 for a new report and the stored id for an edit.
                postParams.put("id", old_id);
                // dateTimeStamp is added only when it is non-null and non-empty, so new reports
                // never send it.
                if(dateTimeStamp!=null){
                    if(dateTimeStamp.length()>0){
                        postParams.put("dateTimeStamp", dateTimeStamp);
                    }
                }

                // The units value sent is "metric" or "english", never the station's own "usunits"
                // spelling.
                if(isMetricUnits){
                    postParams.put("units", "metric");
                }else{
                    postParams.put("units", "english");
                }

                Log.v(TAG, "postParams: " + postParams.toString());
                // The response arrives later through the handler callbacks, and those callbacks
                // own the rest of the user feedback.
                CoCoRestClient.postOrPut("/api/multidayprecipobs", method, postParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    // The dialog is dismissed before the isAdded check, so the spinner closes even
                    // when the user has already left the screen.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // called when response HTTP status is "200 OK"
                        progressDialog.dismiss();
                        // Nothing is shown once the user has left this screen.
                        if (!isAdded()) return;
                        Log.v(TAG, "got response.");
                        Gson gson = new Gson();
                        PostResponse resp = gson.fromJson(new String(response), PostResponse.class);
                        // A status in the body that is null or empty means the report was
                        // accepted; a non-empty status, or a body that parses to null, goes to the
                        // error branch.
                        if(resp != null && (resp.status==null || resp.status.equals(""))   ){
                            Log.v(TAG, "Precip report submitted ok!");

                            // After the alert, the container is replaced with the multi-day
                            // history fragment.
                            Dialogs.showPrecipOKAlert(getString(R.string.success), getResources().getString(R.string.precip_ok), getActivity());

                            //switch to the multi-day history after the update / insert:
                            getActivity().getSupportFragmentManager().beginTransaction().replace(
                                    R.id.container, MultiDayHistoryFragment.newInstance("aaa", "bbb"))
                                    .commit();
                        }else{
                            Log.v(TAG, "Problem with precip report: status code: " + ((resp==null) ? "null" : resp.statusCode));

                            // The HTTP status is replaced with the statusCode from the body, or -1
                            // when the body gives none, so the message reads "status code: -1" in
                            // that case.
                            statusCode = -1;
                            if (resp != null && resp.statusCode != null) {
                                statusCode = resp.statusCode.intValue();
                            }

                            // A 409 from the body means a duplicate report and gets its own
                            // message; any other code shows the generic error with the number.
                            if (statusCode == HttpStatus.SC_CONFLICT) {
                                Dialogs.showOKAlertMsg(getString(R.string.whoops), getString(R.string.duplicate_report), false, getActivity());
                            } else {
                                String err = getString(R.string.err_with_info) + " status code: " + statusCode;
                                Dialogs.showOKAlertMsg(getString(R.string.whoops), err, false, getActivity());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                        // Dismissed before the isAdded check for the same reason as in onSuccess.
                        progressDialog.dismiss();
                        if (!isAdded()) return;

                        // A null error body is logged as an empty string.
                        String body = (errorResponse == null) ? "" : new String(errorResponse);
                        if(statusCode==HttpStatus.SC_CONFLICT){
                            Dialogs.showOKAlertMsg(getString(R.string.whoops), getString(R.string.duplicate_report), false, getActivity());
                            Log.v(TAG, "Error 409: " + body);
                        }else if(statusCode == HttpStatus.SC_METHOD_NOT_ALLOWED) {
                            Dialogs.showOKAlertMsg(getString(R.string.whoops), getString(R.string.duplicate_report), false, getActivity());
                            Log.v(TAG, "Error 405: " + body);
                        } else {
                            String err = getString(R.string.err_with_info) + " status code: " + statusCode;
                            Log.v(TAG, "Error " + statusCode + ": " + body);
                            Dialogs.showOKAlertMsg(getString(R.string.whoops), err, false, getActivity());
                        }

                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });

            } catch (Exception e) {
                // The stored exception is not read anywhere in this class.
                this.exception = e;
                Log.v(TAG, "Exception: " + e.getMessage());
            }
        }

        @Override
        protected Boolean doInBackground(String... args) {
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Throws if the host context does not implement OnFragmentInteractionListener, so every host
     * activity must implement it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Records this fragment in the app-wide currentFragment field each time it attaches.
        CoCoRaHS.currentFragment = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment leaves its host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
