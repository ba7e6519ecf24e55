package com.ixnonor.cocorahs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixnonor.cocorahs.CoCoRaHS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Logs {

    /**
     * The log lines the device keeps, as "logcat -d" prints them. A failure is logged and gives
     * the lines read so far.
     */
    public ArrayList<String> getLogs(Context context) {
        ArrayList<String> logs = new ArrayList<String>();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                logs.add(line);
            }
            reader.close();
        } catch (Exception e) {
            Log.v(CoCoRaHS.TAG, "Unable to read the logs: " + e.getMessage());
        }
        return logs;
    }

    /**
     * Hands the text to an e-mail app, addressed to "to" with the given subject.
     */
    public void sendLogs(Activity activity, String to, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }
}
