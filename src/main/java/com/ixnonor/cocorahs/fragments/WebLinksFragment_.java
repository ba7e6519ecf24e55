/*
 * Extends WebLinksFragment by inflating R.layout.fragment_web_links, binding its two button fields
 * and attaching three click listeners. The Maps, CoCoRaHS and MOTD buttons call clickLinkMaps,
 * clickLinkCoCoRaHS and clickLinkMotd, each of which opens a web address with ACTION_VIEW.
 * onCreate makes this instance's notifier current while init_ registers the fragment, and
 * onViewCreated fires it to run onViewChanged, which ends by calling afterViews. The builder
 * creates an instance with an empty argument bundle.
 */
package com.ixnonor.cocorahs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixnonor.cocorahs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebLinksFragment_
  extends WebLinksFragment
  implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Restoring the previous notifier after super.onCreate means only this fragment's notifier
        // holds the registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has stored the view, so any earlier lookup yields a null
        // field.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent only saves savedInstanceState and returns null, so the layout is always
        // inflated here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_web_links, container, false);
        }
        return contentView_;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the lookups in onViewChanged search the inflated
        // layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebLinksFragment_ .FragmentBuilder_ builder() {
        return new WebLinksFragment_ .FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        btnLinkMaps = ((Button) hasViews.findViewById(R.id.btnLinkMaps));
        btnLinkCoCoRaHS = ((Button) hasViews.findViewById(R.id.btnLinkCoCoRaHS));
        // Each listener is attached only when its id is found in the layout.
        View view_btnLinkMaps = hasViews.findViewById(R.id.btnLinkMaps);
        if (view_btnLinkMaps!= null) {
            view_btnLinkMaps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    clickLinkMaps();
                }
            });
        }
        View view_btnLinkCoCoRaHS = hasViews.findViewById(R.id.btnLinkCoCoRaHS);
        if (view_btnLinkCoCoRaHS!= null) {
            view_btnLinkCoCoRaHS.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    clickLinkCoCoRaHS();
                }
            });
        }
		  // The MOTD button has no field; it is only found here to attach its listener.
		  View view_btnLinkMOTD = hasViews.findViewById(R.id.btnLinkMOTD);
		  if (view_btnLinkMOTD != null) {
			  view_btnLinkMOTD.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View view) {
					  clickLinkMotd();
				  }
			  });
		  }
        // The parent's afterViews is empty, so this call has no effect unless afterViews is
        // overridden.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public WebLinksFragment build() {
            WebLinksFragment_ fragment_ = new WebLinksFragment_();
            // The builder passes an empty bundle. newInstance in the parent builds its own bundle
            // with two string arguments instead.
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
