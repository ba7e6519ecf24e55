/*
 * Extends MultiDayPrecipFragment so its screen gets a view and bound widgets. When the parent's
 * onCreateView returns null, it inflates R.layout.fragment_multi_day_precip and keeps that view.
 * Once the view exists, it looks up each widget by id into the parent's fields, wires the submit
 * button to submitReport, and then calls afterViews. onCreate makes this fragment's own notifier
 * current only while init_ registers the fragment as its listener, so onViewCreated later reaches
 * onViewChanged through that notifier. The builder creates an instance with an empty argument
 * bundle.
 */
package com.ixnonor.cocorahs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonor.cocorahs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiDayPrecipFragment_
  extends MultiDayPrecipFragment
  implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. It is put back after
        // super.onCreate, so this fragment's registration happens only on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Before onCreateView has stored a view, this returns null. Each lookup in onViewChanged
        // would then leave its field null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent takes precedence, and the layout is inflated only as a
        // fallback. Either way the result is kept in contentView_ so findViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_multi_day_precip, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, once contentView_ is set, so the lookups in
        // onViewChanged find the inflated widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MultiDayPrecipFragment_ .FragmentBuilder_ builder() {
        return new MultiDayPrecipFragment_ .FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        txtStationId = ((TextView) hasViews.findViewById(R.id.txtStationId));
        btnSubmit = ((Button) hasViews.findViewById(R.id.btnSubmit));
        etObTime = ((EditText) hasViews.findViewById(R.id.etObTime));
        etEmptyDate = ((EditText) hasViews.findViewById(R.id.etEmptyDate));
        etFirstDate = ((EditText) hasViews.findViewById(R.id.etFirstDate));
        txtStationName = ((TextView) hasViews.findViewById(R.id.txtStationName));
        txtDepthOfSnow = ((TextView) hasViews.findViewById(R.id.txtDepthOfSnow));
        outer = ((LinearLayout) hasViews.findViewById(R.id.outer));
        txtCorePrecip = ((TextView) hasViews.findViewById(R.id.txtCorePrecip));
        etPrecipitation = ((EditText) hasViews.findViewById(R.id.etPrecipitation));
        etDepthOfSnow = ((EditText) hasViews.findViewById(R.id.etDepthOfSnow));
        txtPrecipitation = ((TextView) hasViews.findViewById(R.id.txtPrecipitation));
        etCorePrecip = ((EditText) hasViews.findViewById(R.id.etCorePrecip));
        // btnSubmit is looked up a second time as a plain View, and the listener is attached only
        // if the layout has that id.
        View view_btnSubmit = hasViews.findViewById(R.id.btnSubmit);
        if (view_btnSubmit!= null) {
            view_btnSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    submitReport();
                }
            });
        }
        // Called last, so afterViews can rely on every field above having been assigned.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public MultiDayPrecipFragment build() {
            MultiDayPrecipFragment_ fragment_ = new MultiDayPrecipFragment_();
            // The bundle is empty because the builder has no setters, so the fragment gets no
            // arguments from here.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
