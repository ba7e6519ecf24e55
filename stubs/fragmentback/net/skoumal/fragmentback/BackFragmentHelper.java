/*
 * Stand-in for the fragment-back library (net.skoumal.fragmentback), which no registry here
 * serves: a small working replacement with the members the app calls, compiled into the app.
 */
package net.skoumal.fragmentback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackFragmentHelper {

    /**
     * Asks the activity's added fragments that implement BackFragment, highest priority first,
     * until one consumes the back press. Returns whether one did.
     */
    public static boolean fireOnBackPressedEvent(FragmentActivity activity) {
        List<BackFragment> backFragments = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackFragment && fragment.isAdded()) {
                backFragments.add((BackFragment) fragment);
            }
        }
        Collections.sort(backFragments, new Comparator<BackFragment>() {
            @Override
            public int compare(BackFragment a, BackFragment b) {
                return Integer.compare(b.getBackPriority(), a.getBackPriority());
            }
        });
        for (BackFragment backFragment : backFragments) {
            if (backFragment.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
