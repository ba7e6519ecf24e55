/*
 * Subclass of MotdFragment that supplies its view and binds its widgets. onCreate temporarily
 * installs this fragment's notifier so that init_ registers the fragment as a listener on it.
 * onCreateView inflates fragment_motd when the base class returns no view, and onViewCreated then
 * fires the notifier. That leads to onViewChanged, which looks up the WebView and subtitle
 * TextView and calls afterViews. updateWebview is rerouted through the main thread.
 */
package com.ixnonor.cocorahs.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnonor.cocorahs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MotdFragment_
    extends MotdFragment
    implements HasViews, OnViewChangedListener {

    /**
     * Holds this fragment as its only listener once init_ has run, and is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this swap must
        // wrap init_; restoring the previous notifier afterwards leaves other views' registration
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups made before onCreateView, or after it produced no view, give null, so fields
        // bound in onViewChanged would be null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_motd, container, false);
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

    public static MotdFragment_.FragmentBuilder_ builder() {
        return new MotdFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        wvMotd = ((WebView) hasViews.findViewById(R.id.wvMotd));
        tvSubtitle = ((TextView) hasViews.findViewById(R.id.txtSubtitle));
        afterViews();
    }

    @Override
    public void updateWebview(final String motdContent) {
        // Posting to the main looper lets callers on any thread update the WebView; the update
        // runs later, after this method has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                MotdFragment_.super.updateWebview(motdContent);
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public MotdFragment build() {
            MotdFragment_ fragment_ = new MotdFragment_();
            // The arguments bundle is always empty, because the builder offers no setters.
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
