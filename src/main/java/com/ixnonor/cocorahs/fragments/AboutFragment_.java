/*
 * Subclass of AboutFragment that uses the AndroidAnnotations OnViewChangedNotifier to inflate
 * fragment_about, assign the view fields and hook up the send-logs button. onCreate registers the
 * fragment with its own notifier; once the view exists, onViewCreated fires that notifier, and
 * onViewChanged binds the fields, sets the click listener and finally calls afterViews.
 */
package com.ixnonor.cocorahs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixnonor.cocorahs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutFragment_ extends AboutFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only init_ and super.onCreate, so the registration in init_ lands on
        // this fragment's notifier; the previous notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Until onCreateView stores contentView_, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class returns null, so fragment_about is inflated without attaching it to
        // container.
        View _superResult = super.onCreateView(inflater, container, savedInstanceState);
        if (_superResult!= null) {
            contentView_ = _superResult;
        } else {
            contentView_ = inflater.inflate(R.layout.fragment_about, container, false);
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

    public static AboutFragment_.FragmentBuilder_ builder() {
        return new AboutFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        sendLogs = ((Button) hasViews.findViewById(R.id.sendLogs));
        wvAbout = ((WebView) hasViews.findViewById(R.id.wvAbout));
        tvSubtitle = ((TextView) hasViews.findViewById(R.id.txtSubtitle));
        View view_sendLogs = hasViews.findViewById(R.id.sendLogs);
        if (view_sendLogs!= null) {
            view_sendLogs.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    AboutFragment_.this.clickSendLogs();
                }

            }
            );
        }
        // Runs after all three fields and the listener are set, so afterViews can use them.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * The arguments bundle is empty, so mParam1 and mParam2 stay null.
         */
        public AboutFragment build() {
            AboutFragment_ fragment_ = new AboutFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
