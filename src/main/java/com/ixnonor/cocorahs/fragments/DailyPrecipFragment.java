/*
 * Collects one daily precipitation report for the current station and sends it to a web API,
 * either as a new report or as an edit of an existing history record. afterViews fills the form
 * from the station and, when editing, from historyResult, then wires the date and time pickers,
 * the trace and snow-only boxes, and the snow label. Tapping the snow label opens
 * PrecipDetailsFragment, and setDetails is how snow and flood values are stored back here.
 * submitReport reads the form and starts PrecipTask, which turns the text into numbers with trace
 * flags and sends POST for new reports or PUT for edits through CoCoRestClient. The fragment
 * fields (currentStation, isEdit, historyResult, isMetricUnits, the snow strings and
 * progressDialog) are shared by all of these steps.
 */
package com.ixnonor.cocorahs.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixnonor.cocorahs.models.PrecipObs;
import com.ixnonor.cocorahs.models.SnowDetail;
import com.ixnonor.cocorahs.models.Station;
import com.ixnonor.cocorahs.utils.CoCoRestClient;
import com.ixnonor.cocorahs.utils.Dialogs;
import com.ixnonor.cocorahs.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.skoumal.fragmentback.BackFragment;

public class DailyPrecipFragment extends Fragment implements BackFragment{

    private final String TAG = CoCoRaHS.TAG;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so onButtonPressed forwards
     * only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Shown just before a PrecipTask starts and dismissed by the HTTP callbacks or onPostExecute;
     * a later submission replaces the reference.
     */
    ProgressDialog progressDialog = null;

    // date and time picker dialogs...
    static final int DATE_DIALOG_ID = 1;
    /**
     * onCreateDialog switches on these ids: 0 builds the time picker and 1 builds the date picker.
     */
    static final int TIME_DIALOG_ID = 0;

    /**
     * View fields that afterViews and submitReport null-check before use; a null view just skips
     * its part of the setup.
     */
    Button btnSubmit;
    EditText etObTime, etObDate, etObRain, etNotes;
    TextView txtStationName, txtStationId, txtObRain, tvSnow;
    CheckBox ckTrace, ckSnowOnly;

    /**
     * Snapshots of the form text taken when the snow label is tapped, just before this fragment's
     * view is replaced.
     */
    String obdate, obtime, rain, notes;
    /**
     * Read from CoCoRaHS.getCurrentStation in afterViews; its stationNumber and units drive both
     * the form and the submitted report.
     */
    private Station currentStation;

    /**
     * Container that is given focus in afterViews, before the focus listeners on the date and time
     * fields are set.
     */
    LinearLayout outer;

    // snow variables...
    String new_snow_inches = "" ;
    /**
     * Snow values stay as text until PrecipTask parses them; an empty string fails the float parse
     * and is sent as null.
     */
    String new_snow_melted_core = "";
    String total_snow_inches = "";
    String total_snow_melted_core = "";
    /**
     * Index set by setDetails and mapped there to flood_text; the default text is what gets sent
     * if setDetails never runs.
     */
    Integer flood_index = 0;
    String flood_text = "No flooding occurred";
    /**
     * True only when the station's units are exactly "metric"; it picks the rain unit label and
     * the units value sent with the report.
     */
    boolean isMetricUnits = false;
    /**
     * Last detail received through setDetails, handed back to PrecipDetailsFragment when the snow
     * label is tapped; null until then.
     */
    SnowDetail snowDetail = null;
    /**
     * Record being edited; its fields are read only on paths guarded by isEdit.
     */
    PrecipHistoryResult historyResult;
    /**
     * isTrace is kept on the fragment object, so a value set by the trace listener is still seen
     * by a later afterViews run.
     */
    boolean isEdit = false, isTrace = false;

    /**
     * Multiply an inch value by this to get millimetres, e.g. 1.5 in gives about 38.1 mm.
     */
    final static double CONVERT_TO_MM_FACTOR =  25.399999999972568d;  // inches->mm
    final static double CONVERT_TO_CM_FACTOR =  2.539999999997257d; // inches->cm

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * comes from the arguments bundle instead.
     */
    public DailyPrecipFragment() {

    }

    /**
     * isEdit and the report being edited are stored in the arguments bundle, so a recreated
     * fragment gets them back.
     */
    public static DailyPrecipFragment newInstance(boolean isEdit, PrecipHistoryResult result) {

        // Builds a DailyPrecipFragment_ instance; it is returned under the DailyPrecipFragment
        // type.
        DailyPrecipFragment fragment = new DailyPrecipFragment_();

        Bundle args = new Bundle();
        args.putBoolean("isEdit", isEdit);
        // A null result serializes as JSON null and reads back as null in onCreate, so a new
        // report carries no history record.
        args.putString("historyResult", new Gson().toJson(result));
        // The fields are also set directly, so they hold values even before onCreate has read the
        // bundle.
        fragment.isEdit = isEdit;
        fragment.historyResult = result;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.v(TAG, "DPF: onCreate()");


        // Restores isEdit and historyResult from the arguments when the fragment is recreated.
        if (getArguments() != null) {
            isEdit = getArguments().getBoolean("isEdit");
            // Replaces the reference set by newInstance with a fresh copy parsed from the stored
            // JSON.
            historyResult = new Gson().fromJson(getArguments().getString("historyResult"), PrecipHistoryResult.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return null;
    }

    /**
     * Fills the form and wires every listener; it expects the view fields to have been bound
     * already, and any view that is still null is skipped.
     */
    public void afterViews() {

        Log.v(TAG, "DPF: afterViews() - isEdit=" + isEdit);

        // onAttach toggles the soft keyboard on, so it is hidden here and once more 100 ms later
        // through the main-thread handler.
        Utility.hideKeyboard(getActivity(), etNotes);

        Handler hand = new Handler();
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.hideKeyboard(getActivity(), etNotes);
            }
        }, 100);


        /* Station Name and Id fields */
        if (txtStationId != null && txtStationName != null) {

            currentStation = CoCoRaHS.getCurrentStation();

            outer.requestFocus();

            if (currentStation != null) {
                txtStationName.setText("" + currentStation.stationName);
                // Only the display text changes; for example units "usunits" shows as "(us units)"
                // after the station number.
                String units = currentStation.units.replace("usunits", "us units");
                txtStationId.setText(currentStation.stationNumber + "  (" + units + ")");
            }
        }


        /* Observation Date and Time */
        if (etObTime != null && etObDate != null) {

            // Date's getMonth is zero-based and getYear counts from 1900, so month index 2 with
            // day 5 pads to "-03-05" after the year plus 1900.
            Date d = new Date();

            // set default obs time from the station...
            etObTime.setText(currentStation.getDefaultObsTime());

            Integer mon = d.getMonth() + 1;
            String monStr = "" + mon;

            Integer day = d.getDate();
            String dayStr = "" + day;
            if (monStr.length() == 1)monStr = "0" + monStr;
            if (dayStr.length() == 1)dayStr = "0" + dayStr;

            etObDate.setText(  (d.getYear() + 1900) + "-" + monStr + "-" + dayStr);

            if (isEdit) {

                String thisDate="", thisTime="";
                // obsDateTime is split at "T": the date part is what comes before it, and the time
                // is the five characters after it, e.g. "…T07:30:00" gives "07:30".
                int n = historyResult.obsDateTime.indexOf("T");
                // With no "T", or a string too short for substring, both parts stay empty and the
                // date and time fields are cleared.
                if (n > 0) {
                    try {
                        thisDate = historyResult.obsDateTime.substring(0, n);
                        thisTime = historyResult.obsDateTime.substring(n + 1, n+6);
                    } catch (Exception ex) {}
                }

                etObDate.setText("" + thisDate);
                etObTime.setText("" + thisTime);
            }
        }


        /* Figure out if we're using metric or english units... */
        if (currentStation.units.equals("metric")) {
            isMetricUnits = true;
        } else {
            isMetricUnits = false;
        }

        if (txtObRain != null) {

            if (isMetricUnits) {
                txtObRain.setText("" + getString(R.string.unit_mm));
            } else {
                txtObRain.setText("" + getString(R.string.unit_in));
            }

            if (isEdit) {

                if (etObRain != null && historyResult.precip != null) {
                    // Concatenating with "" shows the stored precip value in its Java string form.
                    etObRain.setText("" + historyResult.precip);
                }
            }
        }


        /* Onclick listener's */

        if (etObDate != null) {
            // Each tap or focus gain calls the activity's showDialog with the date id.
            etObDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().showDialog(DATE_DIALOG_ID);
                }
            });

            etObDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) getActivity().showDialog(DATE_DIALOG_ID);
                }
            });
        }
        if (etObTime != null) {
            etObTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onCreateDialog builds a new picker on every call, set to the current time
                    // and shown in 12-hour mode; its listener still writes 24-hour "HH:mm".
                    DailyPrecipFragment.this.onCreateDialog(TIME_DIALOG_ID).show();
                }
            });

            etObTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) DailyPrecipFragment.this.onCreateDialog(TIME_DIALOG_ID).show();
                }
            });
        }
        if (etObDate != null) {
            etObDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The date picker opens on today's date, not on the date already in the field;
                    // mDateSetListener writes the chosen date back as yyyy-MM-dd.
                    DailyPrecipFragment.this.onCreateDialog(DATE_DIALOG_ID).show();
                }
            });

            etObDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) DailyPrecipFragment.this.onCreateDialog(DATE_DIALOG_ID).show();
                }
            });
        }


        // tapping the snow label saves the entered values and opens the snow/flood details screen
        if (tvSnow != null) {
            tvSnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Copies the current form text into the fragment fields before this fragment's
                    // view is replaced.
                    Log.v(TAG, "Saving entered values...");
                    if (etNotes != null)notes = etNotes.getText().toString().trim();
                    if (etObRain != null)rain = etObRain.getText().toString().trim();
                    if (etObTime != null)obtime = etObTime.getText().toString().trim();
                    if (etObDate != null)obdate = etObDate.getText().toString().trim();


                    // The details screen receives this fragment, the previous snowDetail (null
                    // until setDetails has run), the unit system and the edit state.
                    CoCoRaHS.currentFragment = PrecipDetailsFragment.newInstance(DailyPrecipFragment.this,
                            snowDetail, isMetricUnits, historyResult, isEdit);

                    // addToBackStack lets Back pop the details screen and return to this fragment.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, CoCoRaHS.currentFragment)
                            .addToBackStack("detail")
                            .commit();

                }
            });
        }

        /* Set Trace,Rain and enter Report key listeners */

        if (etObRain != null) {
            // if user hits enter in obRain, toggle the keyboard
            etObRain.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Only the Enter key's ACTION_DOWN is consumed: it toggles the soft keyboard,
                    // and every other key returns false so the field handles it normally.
                    if ((keyEvent != null) && (view != null)) {
                        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                                && (i == KeyEvent.KEYCODE_ENTER)) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        if (etNotes != null) {

            // Same Enter handling as the rain field: the keypress toggles the keyboard instead of
            // adding a new line.
            etNotes.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if ((keyEvent != null) && (view != null)) {
                        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                                && (i == KeyEvent.KEYCODE_ENTER)) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            return true;
                        }
                    }
                    return false;
                }
            });


            if (isEdit) {

                // When editing, the stored notes are loaded into the field.
                etNotes.setText(historyResult.notes);
            }
        }


        if (ckTrace != null) {

            ckTrace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean trace) {
                    // Checking the box writes "T" into the rain field; unchecking it writes "0.00"
                    // over whatever amount was typed.
                    isTrace = trace;
                    if (trace) {
                        etObRain.setText("T");
                    } else {
                        etObRain.setText("0.00");
                    }
                }
            });


            if (isEdit) {
                // The box starts unchecked, so only a true value changes it and fires the trace
                // listener, which replaces the precip loaded above with "T" and sets isTrace. A
                // false or missing value leaves the loaded precip in place.
                ckTrace.setChecked(Boolean.TRUE.equals(historyResult.precipIsTrace));
            }

            // if trace is set, automatically check the trace box...
            if (isTrace) {
                ckTrace.setChecked(true);
                Log.v(TAG, "Set Trace Checked because of new snow trace selection");
                etObRain.setText("T");
                // set it again after a short delay as well
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ckTrace.setChecked(true);
                        etObRain.setText("T");
                    }
                }, 250);
            }
        }

        if (ckSnowOnly != null) {
            // Clears trace first: unchecking a checked ckTrace fires its listener, which writes
            // "0.00", and the line after that then writes "NA" or "0.00", so this listener's text
            // is the one that stays.
            ckSnowOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    isTrace = false;
                    ckTrace.setChecked(false);
                    if (b) {
                        // "NA" later fails the float parse in PrecipTask, so gaugeCatch is sent as
                        // null with trace false.
                        etObRain.setText("NA");
                        Utility.toaster("" + getString(R.string.snow_toaster), getActivity());
                    } else {
                        etObRain.setText("0.00");
                    }
                }
            });
        }




    }

    /**
     * Forwards the uri only while a host listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.v(TAG, "DPF: onAttach()");
        // The host activity must implement OnFragmentInteractionListener; if it does not,
        // attaching throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Records this fragment as the app-wide current fragment as soon as it is attached.
        CoCoRaHS.currentFragment = this;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so it is not kept after detach.
        mListener = null;
    }

    /**
     * Uses today's calendar with the picked hour and minute and formats it as 24-hour "HH:mm",
     * e.g. hour 7 and minute 5 become "07:05".
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String theTime = formatter.format(calendar.getTime());

            etObTime.setText("" + theTime);

        }
    };

    /**
     * The picker's month is zero-based, so month 0 and day 9 are written as "-01-09" after the
     * year.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            String monthStr = "" + (month + 1);
            String dayStr = "" + day;
            if (monthStr.length() == 1)monthStr = "0" + monthStr;
            if (dayStr.length() == 1)dayStr = "0" + dayStr;

            etObDate.setText( year + "-" + monthStr + "-" + dayStr);
        }
    };

    /**
     * Called directly by this fragment's own listeners rather than by the framework; any id other
     * than the two constants returns null.
     */
    protected Dialog onCreateDialog(int id) {

        Calendar c = Calendar.getInstance();
        int mYear, mMonth, mDay, mHour, mMinute;

        switch (id) {
            case TIME_DIALOG_ID:

                mHour = c.get(Calendar.HOUR_OF_DAY);
                mMinute = c.get(Calendar.MINUTE);
                // The final false turns off 24-hour view in the time picker.
                return new TimePickerDialog(getActivity(), mTimeSetListener, mHour, mMinute, false);

            case DATE_DIALOG_ID:

                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                return new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }

    /**
     * Reads the form and starts a PrecipTask; the date, time and rain text are sent exactly as
     * entered, after trimming.
     */
    public void submitReport() {

        String notes = "";

        Date d = new Date();
        Integer mon = d.getMonth() + 1;
        String monStr = "" + mon;

        Integer day = d.getDate();
        String dayStr = "" + day;
        if (monStr.length() == 1)monStr = "0" + monStr;
        if (dayStr.length() == 1)dayStr = "0" + dayStr;
        int year = d.getYear() + 1900;

        Log.v(TAG, "Today's date: " + year + "-" + monStr + "-" + dayStr);


        // see if the report is for today and if so, check the entered obs time

        String reportDate = year + "-" + monStr + "-" + dayStr;
        // Compares today's zero-padded yyyy-MM-dd with the trimmed date field, so the check
        // applies only when the strings match exactly.
        if (reportDate.equals(etObDate.getText().toString().trim())) {
            Log.v(TAG, "Report is for today.  Checking to see if its submitted before the default obs time...");

            int hour = d.getHours();
            String hourStr = "" + hour;
            if (hourStr.length() == 1)hourStr = "0" + hourStr;

            int min = d.getMinutes();
            String minStr = "" + min;
            if (minStr.length() == 1)minStr = "0" + minStr;

            String reportTime = hourStr + ":" + minStr;

            Log.v(TAG, "Today's time: " + reportTime);

            String obDefaultTime = etObTime.getText().toString().trim();
            // Splits the time field at ":"; for example "7" leaves only one element, split[1]
            // throws, and the failure is just logged.
            String[] split = obDefaultTime.split(":");
            Integer obdef_hour, obdef_min = 0;

            try {
                obdef_hour = Integer.parseInt(split[0]);
                obdef_min = Integer.parseInt(split[1]);
            } catch (Exception ex) {
                Log.v(TAG, "Hmm, was unable to parse time: " + obDefaultTime);
            }

        }

        if (etNotes != null && !etNotes.equals("")) {
            notes = etNotes.getText().toString().trim();
        }

        // If any of the four views is unbound, nothing is submitted and no progress dialog is
        // shown.
        if (etObTime != null && etObDate != null && etObRain != null && etNotes != null) {

            progressDialog = ProgressDialog.show(getActivity(), "", "Submitting...", true);
            DailyPrecipFragment.PrecipTask task = new DailyPrecipFragment.PrecipTask();
            // The argument order must match the args indexes read in PrecipTask.onPreExecute: url,
            // date, time, rain, flood text, notes, new snow, new snow core, total snow, total snow
            // core.
            task.setArgs("http://www.cocorahs.org/Admin/MyDataEntry/DailyPrecipReport.aspx", etObDate.getText().toString().trim(), etObTime.getText().toString().trim(),
                    etObRain.getText().toString().trim(), flood_text, notes,
                    new_snow_inches, new_snow_melted_core, total_snow_inches, total_snow_melted_core);
            task.execute();
        }

    }

    /**
     * Asks the user to confirm; OK sends the report with todaytime in place of the entered
     * observation time, and Cancel only closes the dialog.
     */
    void alertEarlyReport(final String todaytime, final String obDate, final String obTime, final String obRain,
                          final String floodText, final String obNotes, final String newSnowInches, final String newSnowMeltedCore,
                          final String totalSnowInches, final String totalSnowMeltedCore) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                // A new progress dialog is shown for this task, taking the place of any reference
                // already in progressDialog.
                progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.submitting), true);
                DailyPrecipFragment.PrecipTask task = new DailyPrecipFragment.PrecipTask();
                task.setArgs("http://www.cocorahs.org/Admin/MyDataEntry/DailyPrecipReport.aspx", obDate, todaytime,
                        obRain, floodText, obNotes,
                        newSnowInches, newSnowMeltedCore, totalSnowInches, totalSnowMeltedCore);
                task.execute();

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                return;
            }
        });

        builder.setTitle(getResources().getString(R.string.whoops));
        builder.setMessage(getResources().getString(R.string.too_early));

        // If the dialog cannot be shown, the error is logged and nothing is submitted.
        try {
            builder.show();
        } catch (Exception ex) {
            Log.v(TAG, "OOPS: I can't show a earlyReport dialog: " + ex.getMessage());
        }
    }

    /**
     * Copies the snow values from the details screen; flood_text is then rebuilt from flood_index,
     * so the detail's own flood text is overwritten.
     */
    public void setDetails(SnowDetail detail) {
        new_snow_inches = detail.new_snow_inches;
        new_snow_melted_core = detail.new_snow_melted_core;
        total_snow_inches = detail.total_snow_inches;
        total_snow_melted_core = detail.total_snow_melted_core;
        flood_index = detail.flood_index;
        flood_text = detail.flood_text;
        snowDetail = detail;

        // For example, index 2 becomes "Unusual", and any index outside 0–4 becomes "None".
        switch (flood_index) {
            case 0: flood_text = "None"; break;
            case 1: flood_text = "Minor"; break;
            case 2: flood_text = "Unusual"; break;
            case 3: flood_text = "Severe"; break;
            case 4: flood_text = "Extreme"; break;
            default: flood_text = "None"; break;
        }
    }

    /**
     * Host activities must implement this; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Override
    public int getBackPriority() {
        return 0;
    }


    /**
     * All request building and sending happens in onPreExecute on the UI thread; the HTTP client
     * reports the result later through its callbacks.
     */
    class PrecipTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Holds any exception thrown while building or starting the request; the send is abandoned
         * at that point.
         */
        private Exception exception;
        String[] args;


        /**
         * Must be called before execute, because onPreExecute reads args by index and expects ten
         * strings.
         */
        public void setArgs(String ... a) {
            this.args = a;
        }

        PostResponse resp;

        // Fires on UI thread (can update ui elements here); builds and sends the report
        protected void onPreExecute() {

            try {

                String url = args[0];
                String obdate = args[1];
                String obtime = args[2];
                String rain = args[3];
                String floodFlag = args[4];
                String notes = args[5];
                String snowDepth = args[6];
                String swe = args[7];
                String totalSnow = args[8];
                String sweTotal = args[9];

                // ISO timestamp of time observed
                String observed = "" + obtime;
                // A time like "7:30" is padded to "07:30", and seconds are added, so measureTime
                // becomes date + "T07:30:00".
                if (observed.length() == 4) observed = "0" + observed;
                observed += ":00";
                String measureTime = obdate + "T" + observed;

                // ISO timestamp of time submitted
                Date now = new Date();

                // The submission time uses the device's local clock, with each field zero-padded
                // to form yyyy-MM-ddTHH:mm:ss.
                String yearStr = "" + (now.getYear() + 1900);

                String monStr = "" + (now.getMonth() + 1);
                if (monStr.length() == 1)monStr = "0" + monStr;

                String dateStr = "" + now.getDate();
                if (dateStr.length() == 1)dateStr = "0" + dateStr;


                String hourStr = "" + now.getHours();
                if (hourStr.length() == 1)hourStr = "0" + hourStr;

                String minStr = "" + now.getMinutes();
                if (minStr.length() == 1)minStr = "0" + minStr;

                String secStr = "" + now.getSeconds();
                if (secStr.length() == 1)secStr = "0" + secStr;


                String timestamp = yearStr + "-" + monStr + "-" + dateStr + "T" + hourStr + ":" + minStr + ":" + secStr;


                Boolean gaugeCatchIsTrace = false;
                Float gaugeCatch = null;
                Float waterContentOfSnowOnGround = null;
                try {
                    // "T" sets the trace flag and sends 0.0; text that cannot be parsed, such as
                    // "NA" or "", leaves the value null and the flag false. For example, "0.25"
                    // gives 0.25f.
                    if (rain.equals("T")) {
                        gaugeCatchIsTrace = true;
                        rain = "0.00";
                    }
                    gaugeCatch = Float.parseFloat(rain);
                } catch (Exception ex) {
                    //
                }

                Boolean depthOfSnowfallIsTrace = false;
                Float depthOfSnowfall = null;
                try {
                    // Snow fields follow the same rule: "T" means trace with value 0.0, and an
                    // empty string from an unset detail is sent as null.
                    if (snowDepth.equals("T")) {
                        depthOfSnowfallIsTrace = true;
                        snowDepth = "0.00";
                    }

                    depthOfSnowfall = Float.parseFloat(snowDepth);
                } catch (Exception ex) {
                    //
                }

                Boolean waterContentOfSnowfallIsTrace = false;
                Float waterContentOfSnowfall = null;
                try {
                    if (swe.equals("T")) {
                        waterContentOfSnowfallIsTrace = true;
                        swe = "0.00";
                    }

                    waterContentOfSnowfall = Float.parseFloat(swe);
                } catch (Exception ex) {
                    //
                }

                Boolean depthOfSnowOnGroundIsTrace = false;
                Float depthOfSnowOnGround = null;
                try {
                    if (totalSnow.equals("T")) {
                        depthOfSnowOnGroundIsTrace = true;
                        totalSnow  = "0.00";
                    }

                    depthOfSnowOnGround = Float.parseFloat(totalSnow);
                } catch (Exception ex) {
                    //
                }

                Boolean waterContentOfSnowOnGroundIsTrace = false;
                try {
                    // Same trace rule as above; waterContentOfSnowOnGround was declared earlier
                    // with the other values and stays null if parsing fails.
                    if (sweTotal.equals("T")) {
                        waterContentOfSnowOnGroundIsTrace = true;
                        sweTotal  = "0.00";
                    }

                    waterContentOfSnowOnGround = Float.parseFloat(sweTotal);
                } catch (Exception ex) {

                }


                String osRelease = Build.VERSION.RELEASE;
                String appVersion = ((CoCoRaHS) getActivity()).getMyVersion();
                String source = "CoCoRaHS Observer for Android: " + appVersion + " - " + osRelease;
                // Cuts the source string to at most 50 characters; shorter strings are kept whole
                // because of Math.min.
                source = source.substring(0, Math.min(source.length(), 50)); // source is limited to 50 chars

                String units = "english";
                if (isMetricUnits) units = "metric";

                // New reports send id 0 and an empty stamp; edits copy both from the record being
                // changed.
                long id = 0;
                String dateTimeStamp = "";
                if (isEdit) {
                    id = historyResult.id;
                    dateTimeStamp = historyResult.dateTimeStamp;
                }


                PrecipObs precipObs = new PrecipObs(currentStation.stationNumber, measureTime, gaugeCatch, gaugeCatchIsTrace,
                        depthOfSnowfall, depthOfSnowfallIsTrace,
                        waterContentOfSnowfall, waterContentOfSnowfallIsTrace,
                        depthOfSnowOnGround, depthOfSnowOnGroundIsTrace,
                        waterContentOfSnowOnGround, waterContentOfSnowOnGroundIsTrace,
                        floodFlag, notes, timestamp, units, source, id, dateTimeStamp);

                Log.v(TAG, precipObs.asJson());

                JsonParser parser = new JsonParser();
                // The parsed result is discarded, but invalid JSON throws into the outer catch,
                // and then no request is sent.
                parser.parse(precipObs.asJson()).getAsJsonObject();

                final RequestParams params = new RequestParams();
                String method = "POST";

                // Edits also send the record's id and dateTimeStamp and switch the method to PUT;
                // new reports keep POST.
                if (isEdit) {
                    Log.v(CoCoRaHS.TAG, "DPF - Editing report so using PUT method.");
                    Log.v(CoCoRaHS.TAG, precipObs.asJson());

                    params.put("id", historyResult.id);
                    params.put("dateTimeStamp", historyResult.dateTimeStamp);

                    method = "PUT";
                }

                params.put("depthOfSnowOnGroundIsTrace", depthOfSnowOnGroundIsTrace);
                params.put("depthOfSnowfallIsTrace", depthOfSnowfallIsTrace);
                params.put("entryDateTime", timestamp);
                params.put("flooding", floodFlag);
                params.put("gaugeCatch", gaugeCatch);
                params.put("gaugeCatchIsTrace", gaugeCatchIsTrace);
                params.put("notes", notes);
                params.put("obsDateTime", measureTime);
                params.put("source", source);
                params.put("stationNumber", currentStation.stationNumber);
                params.put("waterContentOfSnowOnGroundIsTrace", waterContentOfSnowOnGroundIsTrace);
                params.put("waterContentOfSnowfallIsTrace", waterContentOfSnowfallIsTrace);
                params.put("waterContentOfSnowOnGround", waterContentOfSnowOnGround);
                params.put("depthOfSnowOnGround", depthOfSnowOnGround);
                params.put("waterContentOfSnowfall", waterContentOfSnowfall);
                params.put("depthOfSnowfall", depthOfSnowfall);


                if (isMetricUnits) {
                    params.put("units", "metric");
                } else {
                    params.put("units", "english");
                }




                // CoCoRestClient.postOrPut receives the method string, and the response arrives
                // later in the handler below.
                CoCoRestClient.postOrPut("/api/DailyPrecipObs", method, params,  new AsyncHttpResponseHandler() {
                    @Override

                    public void onStart() {
                        // called before request is started
                        Log.v(TAG, "" + params.toString());
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        // The spinner is dismissed before the isAdded check, so it closes even if
                        // the user has left the screen.
                        progressDialog.dismiss();
                        // Nothing is shown once the user has left this screen.
                        if (!isAdded()) return;

                        Log.v(TAG, "got response.");

                        Gson gson = new Gson();
                        // An empty body parses to null and is handled in the failure branch below
                        // with code -1.
                        PostResponse resp = gson.fromJson(new String(response), PostResponse.class);

                        // Success means the body parsed and its status field is null or empty.
                        if (resp != null && (resp.status == null || resp.status.equals(""))) {
                            Log.v(TAG, "Precip report submitted ok!");

                            Dialogs.showPrecipOKAlert(getString(R.string.success), getResources().getString(R.string.precip_ok), getActivity());
                            // Replaces this screen with HistoryFragment without adding to the back
                            // stack.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, HistoryFragment.newInstance("aaa", "bbb"))
                                    .commit();



                        } else  {

                            Log.v(TAG, "Problem with precip report: status code: " + ((resp == null) ? "null" : resp.statusCode));

                            int bodyStatusCode = -1;
                            // The status code comes from the response body, not from HTTP; it
                            // stays -1 when the body did not parse or has no code.
                            if (resp != null && resp.statusCode != null) bodyStatusCode = resp.statusCode;


                            // Code 409 in the body gets the duplicate-report message, and any
                            // other code gets the generic error with the code appended.
                            if (bodyStatusCode != HttpStatus.SC_CONFLICT) {
                                String err = getString(R.string.err_with_info) + " status code: " + bodyStatusCode;
                                Dialogs.showOKAlertMsg(getString(R.string.whoops), err, false, getActivity());

                            } else {
                                Dialogs.showOKAlertMsg(getString(R.string.whoops), getString(R.string.duplicate_report), false, getActivity());
                            }

                        }
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        progressDialog.dismiss();
                        if (!isAdded()) return;

                        String err = "";
                        // These are HTTP-level status codes: 405 and 409 both show the
                        // duplicate-report message, and other codes show the generic error with
                        // the code.
                        switch (statusCode) {
                            case HttpStatus.SC_METHOD_NOT_ALLOWED:
                                // 405 - probably a duplicate report
                                err = getString(R.string.duplicate_report);
                                Dialogs.showOKAlertMsg(getString(R.string.whoops), err, false, getActivity());
                                Log.v(TAG, "Error 405: " + (errorResponse == null ? "" : new String(errorResponse)));
                                break;

                            case HttpStatus.SC_CONFLICT:
                                err = getString(R.string.duplicate_report);
                                Dialogs.showOKAlertMsg(getString(R.string.whoops), err, false, getActivity());

                                Log.v(TAG, "Error 409: " + (errorResponse == null ? "" : new String(errorResponse)));
                                break;

                            default:
                                err = getString(R.string.err_with_info) + " status code: " + statusCode;

                                // The error body is only logged; the dialog shows just the status
                                // code.
                                if (errorResponse != null) {
                                    String errorMsg = new String(errorResponse);
                                    Log.v(TAG, "Error " + statusCode + ": " + errorMsg);
                                } else {
                                    Log.v(TAG, "DPF - onFailure(): Error " + statusCode + " -- errorResponse is null");
                                }

                                Dialogs.showOKAlertMsg(getString(R.string.whoops), err, false, getActivity());
                                break;

                        }

                    }

                });

            } catch (Exception e) {
                exception = e;
                Log.v(TAG, "Exception: " + e.getMessage());
            }



            return;
        }

        // Fires on background thread
        protected Boolean doInBackground(String... s) {
            return null;
        }

        // Fires on UI thread
        protected void onPostExecute(Boolean b) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
        }

    }

}
