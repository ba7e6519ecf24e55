/*
 * Subclass of MultiDayHistoryFragment that supplies its view and binds its widgets. onCreate
 * briefly installs this fragment's notifier so that init_ registers the fragment on it.
 * onCreateView inflates fragment_multiday_history, and onViewCreated fires the notifier. That
 * leads to onViewChanged, which assigns history_table and the two station labels and then calls
 * afterViews, which in turn starts the history request.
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

public final class MultiDayHistoryFragment_
    extends MultiDayHistoryFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before a view exists, every lookup gives null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The base onCreateView always returns null, so this inflation always runs.
            contentView_ = inflater.inflate(R.layout.fragment_multiday_history, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated. It triggers onViewChanged, which binds the fields and
        // starts loading.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MultiDayHistoryFragment_.FragmentBuilder_ builder() {
        return new MultiDayHistoryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields must be assigned before afterViews, because afterViews reads the labels
        // and the rows it adds go into history_table.
        history_table = ((TableLayout) hasViews.findViewById(R.id.history_table));
        txtStationId = ((TextView) hasViews.findViewById(R.id.txtStationId));
        txtStationName = ((TextView) hasViews.findViewById(R.id.txtStationName));
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public MultiDayHistoryFragment build() {
            MultiDayHistoryFragment_ fragment_ = new MultiDayHistoryFragment_();
            // The arguments bundle is always empty, so the base onCreate finds no param1 or param2
            // and leaves both null.
            fragment_.setArguments(args_);
            return fragment_;
        }
    }
}
