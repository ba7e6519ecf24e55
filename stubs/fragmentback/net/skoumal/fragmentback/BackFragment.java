/*
 * Stand-in for the fragment-back library (net.skoumal.fragmentback), which no registry here
 * serves: a small working replacement with the members the app calls, compiled into the app.
 */
package net.skoumal.fragmentback;

/**
 * A fragment that wants a say in the activity's back press.
 */
public interface BackFragment {

    /**
     * Returns true when the fragment consumed the back press.
     */
    boolean onBackPressed();

    /**
     * Fragments with a higher priority are asked first.
     */
    int getBackPriority();
}
