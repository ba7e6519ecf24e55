/*
 * Subclass of DailyPrecipFragment that supplies its layout and binds its view fields through the
 * AndroidAnnotations OnViewChangedNotifier. In onCreate the fragment registers itself on its own
 * notifier. After the view is created, onViewCreated fires that notifier, and onViewChanged looks
 * up each view by id, routes Submit taps to submitReport and then calls afterViews. findViewById
 * reads from the stored content view, so lookups work only after onCreateView.
 */
package com.ixnonor.cocorahs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonor.cocorahs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DailyPrecipFragment_ extends DailyPrecipFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current; putting it back after
        // super.onCreate limits the swap to this call, with init_ registering on this fragment's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is used as is; otherwise fragment_daily_precip is
        // inflated with attachToRoot false, leaving attachment to the fragment manager.
        View _superResult = super.onCreateView(inflater, container, savedInstanceState);
        if (_superResult!= null) {
            contentView_ = _superResult;
        } else {
            contentView_ = inflater.inflate(R.layout.fragment_daily_precip, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding runs only after the superclass's own onViewCreated.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DailyPrecipFragment_.FragmentBuilder_ builder() {
        return new DailyPrecipFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null, since the lookup returns null.
        txtObRain = ((TextView) hasViews.findViewById(R.id.txtObRain));
        txtStationName = ((TextView) hasViews.findViewById(R.id.txtStationName));
        btnSubmit = ((Button) hasViews.findViewById(R.id.btnSubmit));
        outer = ((LinearLayout) hasViews.findViewById(R.id.outer));
        etNotes = ((EditText) hasViews.findViewById(R.id.etNotes));
        ckTrace = ((CheckBox) hasViews.findViewById(R.id.ckTrace));
        etObRain = ((EditText) hasViews.findViewById(R.id.etObRain));
        etObTime = ((EditText) hasViews.findViewById(R.id.etObTime));
        txtStationId = ((TextView) hasViews.findViewById(R.id.txtStationId));
        tvSnow = ((TextView) hasViews.findViewById(R.id.tvSnow));
        ckSnowOnly = ((CheckBox) hasViews.findViewById(R.id.ckSnowOnly));
        etObDate = ((EditText) hasViews.findViewById(R.id.etObDate));
        // The submit view is looked up again, and the listener is set only if it exists.
        View view_btnSubmit = hasViews.findViewById(R.id.btnSubmit);
        if (view_btnSubmit!= null) {
            view_btnSubmit.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DailyPrecipFragment_.this.submitReport();
                }

            }
            );
        }
        // Called last, after all twelve fields and the listener are set.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * builder() yields a fragment with an empty arguments bundle.
         */
        public DailyPrecipFragment build() {
            DailyPrecipFragment_ fragment_ = new DailyPrecipFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
