/*
 * Binds LoginFragment's widgets and click handlers once its layout is built. onCreate registers
 * the fragment on its own OnViewChangedNotifier, and onCreateView keeps the root view, inflating
 * fragment_login whenever the parent returns null. onViewCreated fires the notifier, so
 * onViewChanged assigns the widget fields, hooks the two buttons to onDebugLogsClick and
 * onLoginClick, and finally calls afterViews. findViewById searches only that stored root view.
 */
package com.ixnonor.cocorahs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnonor.cocorahs.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_ extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ =
        new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this fragment's notifier
        // is installed just for that call and the earlier one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.
                replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.
                replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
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
        // LoginFragment.onCreateView returns null, so this branch inflates the layout that is
        // actually shown.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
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
        // The btnLogin view stored here also gets the login click listener below, which the
        // Enter-key handler in afterViews relies on through performClick.
        wvSignUp = (WebView) hasViews.findViewById(R.id.wvSignUp);
        btnLogin = (Button) hasViews.findViewById(R.id.btnLogin);
        etUsername = (EditText) hasViews.findViewById(R.id.etUsername);
        etPassword = (EditText) hasViews.findViewById(R.id.etPassword);
        cbInsecureLogin = (CheckBox) hasViews.findViewById(R.id.cbInsecureLogin);
        cbSaveLogin = (CheckBox) hasViews.findViewById(R.id.cbSaveLogin);
        {
            View view = hasViews.findViewById(R.id.btnDebugLogs);
            // A layout without this button simply gets no listener.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginFragment_.this.onDebugLogsClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnLogin);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LoginFragment_.this.onLoginClick();
                    }
                });
            }
        }
        // Called last because afterViews reads and writes the fields assigned above.
        afterViews();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public LoginFragment build() {
            LoginFragment_ fragment_ = new LoginFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
