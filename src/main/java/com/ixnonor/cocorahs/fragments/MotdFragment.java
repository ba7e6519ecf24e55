package com.ixnonor.cocorahs.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixnonor.cocorahs.CoCoRaHS;
import com.ixnonor.cocorahs.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import net.skoumal.fragmentback.BackFragment;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MotdFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MotdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MotdFragment extends Fragment implements BackFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    WebView wvMotd;

    TextView tvSubtitle;

    private OnFragmentInteractionListener mListener;

    public MotdFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MotdFragment.
     */
    public static MotdFragment newInstance(String param1, String param2) {
        MotdFragment fragment = new MotdFragment_();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    public void afterViews() {
        if(wvMotd!=null){
            wvMotd.setWebViewClient(new MyWebViewClient());
            wvMotd.getSettings().setSupportMultipleWindows(false);

            FetchMotdTask task = new FetchMotdTask();
            task.execute();
        }
        if (tvSubtitle != null) {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = null;
            String version = "0.0.0";

            try {
                info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                version = info.versionName + " (build " + info.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing
            }

            tvSubtitle.append("\n\n" + getResources().getString(R.string.version) + " " + version);
        }
    }

    void updateWebview(String strMotd) {
        wvMotd.loadDataWithBaseURL("https://www.motd.example/", strMotd, "text/html", "UTF-8", null);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);
            if("www.example.com".equals(uri.getHost())){

                return false;
            }

            // Open any other link in an external app
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(intent);


            return true;
        }


    }

    class FetchMotdTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                URL url = new URL(System.getProperty("cocorahs.motd.url", "https://www.motd.example/mod.txt"));
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

                String inputLine;
                String inputAll = "";
                while ((inputLine = in.readLine()) != null) {
                    inputAll += inputLine;
                }

                in.close();

                // The WebView may only be touched on the UI thread
                final String motd = inputAll;
                wvMotd.post(new Runnable() {
                    @Override
                    public void run() {
                        updateWebview(motd);
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }

            return null;
        }
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        CoCoRaHS.currentFragment = this;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public int getBackPriority() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // Do nothing
        return false;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
