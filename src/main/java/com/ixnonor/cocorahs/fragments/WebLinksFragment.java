package com.ixnonor.cocorahs.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ixnonor.cocorahs.CoCoRaHS;

import net.skoumal.fragmentback.BackFragment;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link WebLinksFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link WebLinksFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebLinksFragment extends Fragment  implements BackFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;
    Bundle savedInstanceState;

    Button btnLinkMaps;
    Button btnLinkCoCoRaHS;

    public WebLinksFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WebLinksFragment.
     */
    public static WebLinksFragment newInstance(String param1, String param2) {
        // The generated subclass is created so that the link buttons get their click handlers.
        WebLinksFragment fragment = new WebLinksFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bundle is kept in a field. Returning null makes the generated subclass inflate the
        // layout.
        this.savedInstanceState = savedInstanceState;
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Every attach records this fragment as the current one.
        CoCoRaHS.currentFragment = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called after view binding. It does nothing here.
     */
    public void afterViews () {
    }

    public void clickLinkCoCoRaHS() {
        CoCoRaHS.LOG("Clicked button - link cocorahs");
        // Opens the page in whichever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException when no such app exists.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cocorahs.com"));
        startActivity(intent);
    }

    public void clickLinkMaps() {
        CoCoRaHS.LOG("Clicked button - link maps");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.cocorahs.org/"));
        startActivity(intent);
    }

	/**
	 * Reached only when the layout contains btnLinkMOTD.
	 */
	public void clickLinkMotd() {
		CoCoRaHS.LOG("Clicked button - link motd");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cocorahs.org/Content.aspx?page=mod&mod=1"));
		startActivity(intent);
	}

	/**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
