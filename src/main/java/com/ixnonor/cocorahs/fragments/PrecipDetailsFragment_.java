/*
 * Extends PrecipDetailsFragment so its screen gets a view and bound widgets. When the parent
 * returns no view, it inflates R.layout.fragment_precip_details. After onViewCreated, it fills the
 * parent's widget fields by id, wires Save to doReturn and calls afterViews. onCreate briefly
 * makes this instance's notifier current so that init_ can register the fragment with it, and
 * onViewCreated later fires that notifier. findViewById searches only the view kept from
 * onCreateView. The builder produces an instance with an empty argument bundle.
 */
package com.ixnonor.cocorahs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnonor.cocorahs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrecipDetailsFragment_
  extends PrecipDetailsFragment
  implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only this fragment's own
        // notifier holds the registration. The parent's onCreate runs in between and reads the
        // target fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Before onCreateView has run, this returns null. Every cast in onViewChanged then yields
        // a null field, which the null guards in afterViews and doReturn skip.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView always returns null, so in practice the layout is always
        // inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_precip_details, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so contentView_ is already set when onViewChanged
        // looks widgets up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PrecipDetailsFragment_ .FragmentBuilder_ builder() {
        return new PrecipDetailsFragment_ .FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        btnSave = ((Button) hasViews.findViewById(R.id.btnSave));
        txtTotalCore = ((TextView) hasViews.findViewById(R.id.txtTotalCore));
        totalAccum = ((TextView) hasViews.findViewById(R.id.totalAccum));
        ckTraceTotalCore = ((CheckBox) hasViews.findViewById(R.id.ckTraceTotalCore));
        ckTraceNewCore = ((CheckBox) hasViews.findViewById(R.id.ckTraceNewCore));
        ckTraceTotalAccum = ((CheckBox) hasViews.findViewById(R.id.ckTraceTotalAccum));
        // The field names differ from the layout ids: etTotalSnow is bound to etTotalAccum, and
        // etNewSnow is bound to etNewAccum.
        etTotalSnow = ((EditText) hasViews.findViewById(R.id.etTotalAccum));
        etNewSnow = ((EditText) hasViews.findViewById(R.id.etNewAccum));
        newAccum = ((TextView) hasViews.findViewById(R.id.newAccum));
        etTotalCore = ((EditText) hasViews.findViewById(R.id.etTotalCore));
        txtNewCore = ((TextView) hasViews.findViewById(R.id.txtNewCore));
        etNewCore = ((EditText) hasViews.findViewById(R.id.etNewCore));
        spnFlood = ((Spinner) hasViews.findViewById(R.id.spnFlood));
        ckTraceNewAccum = ((CheckBox) hasViews.findViewById(R.id.ckTraceNewAccum));
        View view_btnSave = hasViews.findViewById(R.id.btnSave);
        // Save is wired only if the layout has btnSave. Without it, doReturn is never reached from
        // this screen.
        if (view_btnSave!= null) {
            view_btnSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    doReturn();
                }
            });
        }
        // Called after every field above is assigned, because afterViews fills the spinner, the
        // checkboxes and the entry fields.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public PrecipDetailsFragment build() {
            PrecipDetailsFragment_ fragment_ = new PrecipDetailsFragment_();
            // The bundle is empty, and newInstance in the parent does not use this builder; it
            // sets plain fields instead.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
