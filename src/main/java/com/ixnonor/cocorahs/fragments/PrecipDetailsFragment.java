/*
 * Lets the user enter snow details for a daily report: new snow depth and its melted core, total
 * snow depth and its melted core, and a flooding choice. Each of the four values can be marked as
 * trace, which is stored as the text "T". newInstance presets plain fields from an existing
 * SnowDetail, and the subclass then inflates and binds the views and calls afterViews to fill them
 * in. The Save button calls doReturn, which reads the fields back, hands a new SnowDetail to the
 * daily report through setDetails and pops the back stack.
 */
package com.ixnonor.cocorahs.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnonor.cocorahs.CoCoRaHS;
import com.ixnonor.cocorahs.R;
import com.ixnonor.cocorahs.models.PrecipHistoryResult;
import com.ixnonor.cocorahs.models.SnowDetail;

import net.skoumal.fragmentback.BackFragment;

public class PrecipDetailsFragment extends Fragment implements BackFragment {

  /**
   * Set in onAttach and cleared in onDetach; attaching to a host that does not implement the
   * interface throws.
   */
  private OnFragmentInteractionListener mListener;

  /**
   * Receives the result in doReturn. It is set by newInstance and set again from the target
   * fragment in onCreate.
   */
  private DailyPrecipFragment dailyPrecipFragment = null;

  Button btnSave;

  EditText etNewSnow;
  EditText etNewCore;
  EditText etTotalSnow;
  EditText etTotalCore;
  TextView newAccum;
  TextView totalAccum;
  TextView txtNewCore;
  TextView txtTotalCore;
  Spinner spnFlood;

  CheckBox ckTraceTotalCore;
  CheckBox ckTraceTotalAccum;
  CheckBox ckTraceNewCore;
  CheckBox ckTraceNewAccum;

  /**
   * Each flag mirrors one trace checkbox. It is true from newInstance when the stored value is
   * exactly "T", and it is updated by the checkbox listeners.
   */
  boolean isTraceTotalCore = false;
  boolean isTraceTotalAccum = false;
  boolean isTraceNewCore = false;
  boolean isTraceNewAccum = false;

  /**
   * Text shown in the four entry fields. The values start empty and are read back from the fields
   * in doReturn, where an empty value becomes null.
   */
  String new_snow_inches = "";
  String new_snow_melted_core = "";
  String total_snow_inches = "";
  String total_snow_melted_core = "";
  /**
   * Position in the spinner built from R.array.flooding, along with the text of that entry.
   */
  Integer flood_index = 0;
  String flood_text = "No flooding occurred";

  boolean isMetricUnits = false;
  /**
   * When isEdit is true and snowDetail is null, afterViews fills the fields from historyResult, so
   * historyResult must then be non-null.
   */
  boolean isEdit = false;
  SnowDetail snowDetail = null;
  PrecipHistoryResult historyResult;

  public PrecipDetailsFragment() {
    // Required empty public constructor
  }

  /**
   * Creates the snow details fragment for a daily report, prefilled
   * from the given snow details if there are any.
   */
	public static PrecipDetailsFragment newInstance(DailyPrecipFragment daily, SnowDetail snowInfo, boolean isMetric, PrecipHistoryResult history, boolean edit) {
		// The generated subclass is created so that views get bound and afterViews runs. All state
		// is set as plain fields, not as arguments; the daily report is also kept as the target
		// fragment, which the fragment manager restores when this screen is recreated.
		PrecipDetailsFragment fragment = new PrecipDetailsFragment_();
    fragment.dailyPrecipFragment = daily;
    fragment.setTargetFragment(daily, 0);
    fragment.isMetricUnits = isMetric;
    fragment.historyResult = history;
    fragment.isEdit = edit;
    fragment.snowDetail = snowInfo;
    // With no snow details, the fields keep their defaults: empty text, no trace flags and flood
    // index 0.
    if(snowInfo != null) {
      fragment.new_snow_inches = snowInfo.new_snow_inches;
      fragment.new_snow_melted_core = snowInfo.new_snow_melted_core;
      fragment.total_snow_inches = snowInfo.total_snow_inches;
      fragment.total_snow_melted_core = snowInfo.total_snow_melted_core;
      fragment.flood_index = snowInfo.flood_index;
      fragment.flood_text = snowInfo.flood_text;

      // The match is exact and case-sensitive, so "T" checks the box but "t" or "T " does not. The
      // null test guards the equals call.
      if(snowInfo.new_snow_inches != null && snowInfo.new_snow_inches.equals("T")) {
        fragment.isTraceNewAccum = true;
      }

      if(snowInfo.new_snow_melted_core != null && snowInfo.new_snow_melted_core.equals("T")) {
        fragment.isTraceNewCore = true;
      }

      if(snowInfo.total_snow_inches != null && snowInfo.total_snow_inches.equals("T")) {
        fragment.isTraceTotalAccum = true;
      }

      if(snowInfo.total_snow_melted_core != null && snowInfo.total_snow_melted_core.equals("T")) {
        fragment.isTraceTotalCore = true;
      }
    }
    return fragment;
	}

  @Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    // Replaces the reference from newInstance with the target fragment. After the screen is
    // recreated, only the target fragment survives, so this keeps doReturn able to reach the daily
    // report.
    dailyPrecipFragment = (DailyPrecipFragment) getTargetFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Returning null makes the subclass inflate R.layout.fragment_precip_details.
    return null;
  }

  public void afterViews () {

    Log.v(CoCoRaHS.TAG, "PrecipDetailsFragment - afterViews() - isEdit = " + isEdit);

    // The adapter has to be on the spinner before setSelection below, or the selected position has
    // no item to point at.
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity() , R.array.flooding, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spnFlood.setAdapter(adapter);
    // When editing a report that has no snow details, the fields are filled from the history
    // result, and a value the report lacks leaves its field empty. In metric units, a null or
    // empty depth is shown as "N/A" instead, but the melted core values are left as they are.
    if(isEdit && snowDetail == null) {
      new_snow_inches = historyResult.depthOfSnowfall == null ? "" : "" + historyResult.depthOfSnowfall;
      new_snow_melted_core = historyResult.waterContentOfSnowfall == null ? "" : "" + historyResult.waterContentOfSnowfall;
      total_snow_inches = historyResult.depthOfSnowOnGround == null ? "" : "" + historyResult.depthOfSnowOnGround;
      total_snow_melted_core = historyResult.waterContentOfSnowOnGround == null ? "" : "" + historyResult.waterContentOfSnowOnGround;
      if (isMetricUnits) {
        if(historyResult.depthOfSnowfall != null && !historyResult.depthOfSnowfall.equals("")) {
          new_snow_inches = "" + historyResult.depthOfSnowfall;
        } else {
          // In metric units with no depth, for example depthOfSnowfall null, the field shows
          // "N/A". That text is sent back unchanged by doReturn because it is not empty.
          new_snow_inches = "N/A";
        }
        if(historyResult.depthOfSnowOnGround != null && !historyResult.depthOfSnowOnGround.equals("")) {
          total_snow_inches = "" + historyResult.depthOfSnowOnGround;
        } else {
          total_snow_inches = "N/A";
        }
      }
    }
    // The boxes are checked before the listeners are attached, so the initial setChecked calls do
    // not overwrite the field text.
    if (ckTraceNewAccum != null && ckTraceNewCore != null && ckTraceTotalAccum != null && ckTraceTotalCore != null) {
      ckTraceNewAccum.setChecked(isTraceNewAccum);
      ckTraceNewCore.setChecked(isTraceNewCore);
      ckTraceTotalAccum.setChecked(isTraceTotalAccum);
      ckTraceTotalCore.setChecked(isTraceTotalCore);
      ckTraceNewAccum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
          isTraceNewAccum = checked;
          // Checking a box writes "T" into the paired field. Unchecking clears that field, which
          // discards any number typed there.
          if(checked) {
            etNewSnow.setText("T");
          } else {
            etNewSnow.setText("");
          }
        }
      });
      ckTraceNewCore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
          isTraceNewCore = checked;
          if(checked) {
            etNewCore.setText("T");
          } else {
            etNewCore.setText("");
          }
        }
      });
      ckTraceTotalAccum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
          isTraceTotalAccum = checked;
          if(checked) {
            etTotalSnow.setText("T");
          } else {
            etTotalSnow.setText("");
          }
        }
      });
      ckTraceTotalCore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
          isTraceTotalCore = checked;
          if(checked) {
            etTotalCore.setText("T");
          } else {
            etTotalCore.setText("");
          }
        }
      });
    }
    // This runs after the listeners are in place, so the stored values set the final text. A trace
    // value is already "T" in its field, which keeps it consistent with its checked box.
    if(etNewSnow != null && etNewCore != null && etTotalCore != null && etTotalSnow != null) {
      spnFlood.setSelection(flood_index);
      etNewSnow.setText(new_snow_inches);
      etNewCore.setText(new_snow_melted_core);
      etTotalSnow.setText(total_snow_inches);
      etTotalCore.setText(total_snow_melted_core);
    }
    Log.v(CoCoRaHS.TAG, "isMetricUnits: " + isMetricUnits);
    // Only the labels change with the unit system; the entered values are not converted.
    if(newAccum != null && txtNewCore != null && totalAccum != null && txtTotalCore != null) {
      if (isMetricUnits) {
        newAccum.setText(getString(R.string.accum_metric));
        txtNewCore.setText(getString(R.string.melted_core_metric));
        totalAccum.setText(getString(R.string.depth_total_metric));
        txtTotalCore.setText(getString(R.string.melted_core_metric));
      } else {
        newAccum.setText(getString(R.string.accum));
        txtNewCore.setText(getString(R.string.melted_core));
        totalAccum.setText(getString(R.string.depth_total));
        txtTotalCore.setText(getString(R.string.melted_core));
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnFragmentInteractionListener");
    }
    // Records this screen in the shared static CoCoRaHS.currentFragment each time it attaches.
    CoCoRaHS.currentFragment = this;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public void doReturn() {
    // If the views were never bound, nothing is passed to the daily report, but the back stack is
    // still popped.
    if(etNewSnow != null && etNewCore != null && etTotalCore != null && etTotalSnow != null) {
      new_snow_inches = etNewSnow.getText().toString().trim();
      new_snow_melted_core = etNewCore.getText().toString().trim();
      total_snow_inches = etTotalSnow.getText().toString().trim();
      total_snow_melted_core = etTotalCore.getText().toString().trim();
      flood_index = spnFlood.getSelectedItemPosition();
      flood_text = spnFlood.getSelectedItem().toString();
      // getSelectedItemPosition gives -1 when nothing is selected, and that value is clamped to 0.
      if (flood_index < 0) {
        flood_index = 0;
      }
      // Blank entries become null so the SnowDetail can tell a missing value from a value. For
      // example, an empty total core field gives total_snow_melted_core null, while a trace field
      // keeps "T".
      if (total_snow_melted_core.equals("")) {
        total_snow_melted_core = null;
      }
      if(total_snow_inches.equals("")) {
        total_snow_inches = null;
      }
      if(new_snow_melted_core.equals("")) {
        new_snow_melted_core = null;
      }
      if(new_snow_inches.equals("")) {
        new_snow_inches = null;
      }
      SnowDetail detail = new SnowDetail(new_snow_inches, new_snow_melted_core, total_snow_inches, total_snow_melted_core, flood_index, flood_text);
      dailyPrecipFragment.setDetails(detail);
    }
    // Pops synchronously to return to the daily report, which has just received the details
    // through setDetails.
    getActivity().getSupportFragmentManager().popBackStackImmediate();
  }

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

  @Override
  public boolean onBackPressed() {
    // Returning false leaves the back press unhandled here. Leaving by back therefore skips
    // doReturn, and no details reach the daily report.
    return false;
  }

  @Override
  public int getBackPriority() {
    return 0;
  }
}
