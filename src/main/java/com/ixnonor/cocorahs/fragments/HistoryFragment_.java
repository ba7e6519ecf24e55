/*
 * Binds the views of HistoryFragment once its layout exists. onCreate registers the fragment with
 * its own OnViewChangedNotifier. onCreateView keeps the root view, inflating fragment_history if
 * the parent returns none. onViewCreated then fires the notifier, which calls onViewChanged to
 * look up the history table and the station name and id text fields before running afterViews.
 */
package com.ixnonor.cocorahs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixnonor.cocorahs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistoryFragment_ extends HistoryFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ =
        new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's notifier only around init_, so the
        // registration lands on onViewChangedNotifier_; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.
                replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Until onCreateView has stored a root view, every lookup yields null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_history, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs only after onViewCreated, so each lookup searches contentView_; afterViews comes
        // last so it sees the fields already assigned.
        history_table = (TableLayout) hasViews.findViewById(R.id.history_table);
        txtStationName = (TextView) hasViews.findViewById(R.id.txtStationName);
        txtStationId = (TextView) hasViews.findViewById(R.id.txtStationId);
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * The new fragment gets an empty argument Bundle.
         */
        public HistoryFragment build() {
            HistoryFragment_ fragment_ = new HistoryFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
