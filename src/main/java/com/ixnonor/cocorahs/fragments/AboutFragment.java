/*
 * Shows an about screen: an HTML page from the about string resource in a WebView, the app version
 * added to a subtitle, and a button that collects the app's log lines and hands them to
 * Logs.sendLogs with a fixed recipient and subject. The base onCreateView returns null, so
 * newInstance builds AboutFragment_, which inflates the layout, assigns wvAbout, tvSubtitle and
 * sendLogs, wires the button to clickSendLogs and then calls afterViews. onAttach requires the
 * host to implement OnFragmentInteractionListener and records this fragment in
 * CoCoRaHS.currentFragment.
 */
package com.ixnonor.cocorahs.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnonor.cocorahs.CoCoRaHS;
import com.ixnonor.cocorahs.R;
import com.ixnonor.cocorahs.utils.Logs;

import java.util.List;

import net.skoumal.fragmentback.BackFragment;

public class AboutFragment extends Fragment implements BackFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    WebView wvAbout;

    TextView tvSubtitle;

    Button sendLogs;

    public AboutFragment() {
    }

    /**
     * Both strings go under ARG_PARAM1 and ARG_PARAM2 for onCreate to read back; builder() in
     * AboutFragment_ sets no arguments, so mParam1 and mParam2 stay null there.
     */
    public static AboutFragment newInstance(String param1, String param2) {
        AboutFragment fragment = new AboutFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener makes attaching throw, so the fragment cannot be shown in
        // it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        CoCoRaHS.currentFragment = this;
    }

    public void clickSendLogs () {
        Log.v(CoCoRaHS.TAG, "Fetching logs...");
        Logs l = new Logs();
        List<String>appLogs = l.getLogs(getActivity());

        String logsToSend="";
        // Each line gets a trailing newline, so ["a", "b"] becomes "a\nb\n", and an empty list
        // sends an empty body.
        for (String oneLog : appLogs) {
            logsToSend += oneLog + "\n";
        }

        String emailTo = "support@mail.example";
        String subject = "CoCoRaHS Logs";


        l.sendLogs(getActivity(), emailTo, subject, logsToSend);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void afterViews() {
        // Each view is filled only if binding found it.
        if (wvAbout != null) {
            wvAbout.loadDataWithBaseURL(null, getText(R.string.about).toString(), "text/html",
                    "UTF-8", null);
        }

        if (tvSubtitle != null) {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi;
            // Version
            String version = "0.0.0";
            try {
                pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
                // On success the suffix reads like "1.4 (build 12)"; if the lookup throws, the
                // exception is swallowed and the default string stays.
                version = pi.versionName + " (build " + pi.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
            }

            // append keeps the layout's own subtitle text and puts the version two lines below it.
            tvSubtitle.append("\n\n" + getResources().getString(R.string.version) + " " + version);
        }

    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    /**
     * Returning false reports the back press as not handled here.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
