/*
 * Generated subclass that supplies SigWxFragment's view: it inflates fragment_sig_wx when the
 * parent returns no view, finds the widgets in it and wires the submit button. The order is fixed:
 * onCreate registers this as the view-change listener, onCreateView inflates, then onViewCreated
 * notifies. That notification runs onViewChanged, which binds the fields and finally calls
 * afterViews.
 */
package com.ixnonor.cocorahs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnonor.cocorahs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_sig_wx, binds the views, wires btnSubmit to submitReport and
 * then calls afterViews.
 */
public final class SigWxFragment_ extends SigWxFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's own notifier so the registration below lands on it, and
        // restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView has set the content view there is nothing to search, so lookups give
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sig_wx, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after the view is built, so every findViewById in onViewChanged searches the
        // inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtStationName = (TextView) hasViews.findViewById(R.id.txtStationName);
        txtStationId = (TextView) hasViews.findViewById(R.id.txtStationId);
        etObDate = (EditText) hasViews.findViewById(R.id.etObDate);
        etObTime = (EditText) hasViews.findViewById(R.id.etObTime);
        etDescription = (EditText) hasViews.findViewById(R.id.etDescription);
        btnSubmit = (Button) hasViews.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SigWxFragment_.this.submitReport();
            }
        });
        // Called last because it writes into the fields bound just above; it runs again each time
        // the view is recreated and resets the date and time.
        afterViews();
    }
}
