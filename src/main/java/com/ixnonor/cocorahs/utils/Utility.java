/*
 * Static helpers for the app's private preference store, thread sleeping, the soft keyboard and
 * short toasts. Both preference methods use the same store name, so values saved by savePreference
 * are what getPreference reads back.
 */
package com.ixnonor.cocorahs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public class Utility {

    public static String savePreference(String name, String value, Context activity) {
        return savePreference(name, value, false, activity);
    }

    public static String savePreference(String name, String value, Boolean alphaNumericOnly, Context activity) {
        String returnString = value;

        // Keeps letters, digits, underscore and . @ # % ! $ - + = &; "ab c*1" becomes "abc1".
        if (alphaNumericOnly) {
            returnString = returnString.replaceAll("[^\\d\\w\\.@#%!$_\\-+=&]", "");
        }

        // Null characters are stripped whatever the flag; the cleaned value is both stored and
        // returned so callers can show what was saved.
        returnString = returnString.replaceAll("\0","");

        SharedPreferences prefs = activity.getSharedPreferences("CoCoRaHS-Prefs", 0);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(name, returnString);
        // commit writes synchronously, so the value is stored before this returns.
        prefEditor.commit();
        return returnString;
    }

    public static String getPreference(String name, Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences("CoCoRaHS-Prefs", 0);
        // A missing key reads as the empty string.
        return prefs.getString(name, "");
    }

    public static void megaSleep(long ms) {
        // An interrupt ends the sleep early with no exception raised.
        try {
            Thread.sleep(ms);
        } catch (Exception ex) {
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        try {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } catch (Exception ex) {
        }

    }

    public static void toaster(String message,  Activity activity) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
