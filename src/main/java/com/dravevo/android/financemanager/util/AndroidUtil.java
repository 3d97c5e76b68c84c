package com.dravevo.android.financemanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevo.android.financemanager.DravevoApplication;

public class AndroidUtil {


    public static String getDeviceId() {
        String deviceId = "1102";
        return deviceId;
    }

    /**
     * Case-insensitive substring match on an exception message; null gives false.
     */
    public static boolean isInternetConnectionError( String msg) {
        return msg != null && (msg.toLowerCase().contains("connectexception")
            || msg.toLowerCase().contains("sockettimeoutexception")
            || msg.toLowerCase().contains("no route to host")
            || msg.toLowerCase().contains("unable to resolve host"));
    }

    public static boolean isWifiNetworkConnected() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) DravevoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if( cm == null) {
            connected = false;
        } else {
            // Connected only while the Wi-Fi network is
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null && mWifi.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    public static boolean isMobileNetworkConnected() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) DravevoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {

            //retrieve mobile network state
            NetworkInfo net1 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (net1 != null &&
                    net1.isConnected() &&
                    net1.isAvailable()) {
                connected = true;
            } else {
                connected = false;
            }
        }
        return connected;
    }

    // helper method to get the connectivity state of the device
    public static boolean isWifiNetworkConnected1() {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) DravevoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            //WIFI state
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                connected = true;
            } else {
                connected = false;
            }
        }

        return connected;

    }

    /**
     * Any active network counts, whatever its state; no ConnectivityManager or no active network
     * gives false.
     */
    public static boolean isNetworkConnected() {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) DravevoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null  ) {
                connected = true;
            } else {
                connected = false;
            }
        }

        return connected;
    }

    /**
     * Expects the EditText's grandparent to be a TextInputLayout with a hint; any other layout
     * throws ClassCastException. "Amount" becomes "Amount *".
     */
    public static void setRequiredField(EditText editText) {
        View v1 = (View) editText.getParent();
        View v2 = (View) v1.getParent();
        TextInputLayout inputLayout = (TextInputLayout) v2;
        String label = inputLayout.getHint().toString();
        String builder = getHintText(label);
        inputLayout.setHint(builder);
    }

    /**
     * Marks the label text itself; each call appends another " *".
     */
    public static void setRequiredField(TextView textView) {
        String builder = getHintText(textView.getText().toString());
        textView.setText(builder);
    }

    private static String getHintText(String label) {
        return label + " *";
    }

}
