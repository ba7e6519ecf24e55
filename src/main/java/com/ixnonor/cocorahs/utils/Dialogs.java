/*
 * Shows modal alert dialogs for an activity. The two general helpers post their work to the UI
 * thread and return quietly when the activity is null, so background callbacks can call them;
 * showPrecipOKAlert builds its dialog on the calling thread and reads strings from the activity
 * straight away, so it needs a non-null activity on the UI thread. Failures from show are logged
 * under the app's tag instead of thrown.
 */
package com.ixnonor.cocorahs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixnonor.cocorahs.CoCoRaHS;
import com.ixnonor.cocorahs.R;

public class Dialogs {

    public static void showOKAlertMsg(final String title, final String msg, final Boolean doFinish, final Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
               dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            if (doFinish) {
                                activity.finish();
                            }
                        } catch (Exception e) {

                        }
                     }
               });

               // Not cancelable, so back or an outside tap can't close it; only OK dismisses and,
               // when doFinish is true, finishes the activity.
               dialog.setCancelable(false);
               dialog.setTitle(title);
               dialog.setMessage(msg);

                try {
                    dialog.show();
                } catch (Exception e) {
                    Log.v(CoCoRaHS.TAG, "OOPS: I can't show a showOKAlertMsg dialog: " + e.getMessage());
                }
            }
        });
    }

    public static void showOkCancelAlertMsg(final String title, final String msg, final Runnable runnable, final Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                // Yes is put on the neutral button, not the positive one.
                dialog.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            if (runnable != null) {
                                // The click already arrives on the UI thread, where runOnUiThread
                                // runs the runnable at once rather than queuing it.
                                activity.runOnUiThread(runnable);
                            }
                        } catch (Exception e) {

                        }
                    }
                });

                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });

                // With cancel off, a No click is the only way to close the dialog without running
                // the runnable.
                dialog.setCancelable(false);
                dialog.setTitle(title);
                dialog.setMessage(msg);

                try {
                    Log.v(CoCoRaHS.TAG, "Showing dialog...");
                    dialog.show();
                } catch (Exception e) {
                    Log.v(CoCoRaHS.TAG, "OOPS: I can't show a showOKAlertMsg dialog: " + e.getMessage());
                }
            }
        });
    }

    public static void showPrecipOKAlert(String title, String message, final Activity activity) {
        Log.v(CoCoRaHS.TAG, title + ": " + message);

        // Cancelable by default, unlike the other two dialogs, so back also closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setNeutralButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(activity.getString(R.string.motd), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Opens a fixed web page in whatever app handles the view intent; startActivity
                // throws if none does.
                Intent browse = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.cocorahs.org/Content.aspx?page=mod&mod=1"));
                activity.startActivity(browse);
            }
        });

        dialog.setTitle(title);
        dialog.setMessage(message);

        try {
            dialog.show();
        } catch (Exception e) {
            Log.v(CoCoRaHS.TAG, "OOPS: I can't show a showOKAlertMsg dialog: " + e.getMessage());
        }
    }
}
