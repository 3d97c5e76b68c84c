/*
 * Static helpers for the user interface and the network. Connectivity queries go through the
 * ConnectivityManager of the application context and return false when that manager is null. A
 * string check spots connection-failure messages. Two methods mark a form field as required by
 * appending " *" to its label.
 */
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


    /**
     * Always returns the same fixed constant.
     */
    public static String getDeviceId() {
        String deviceId = "1102";
        return deviceId;
    }

    /**
     * Case-insensitive substring test on an error message; null gives false. For example,
     * "java.net.SocketTimeoutException: timeout" gives true.
     */
    public static boolean isInternetConnectionError( String msg) {
        return msg != null && (msg.toLowerCase().contains("connectexception")
            || msg.toLowerCase().contains("sockettimeoutexception")
            || msg.toLowerCase().contains("no route to host")
            || msg.toLowerCase().contains("unable to resolve host"));
    }

    /**
     * Asks for the Wi-Fi network by type rather than the active network, so it can be true while
     * another network carries traffic; isActiveNetworkWifi checks the active one.
     */
    public static boolean isWifiNetworkConnected() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) DravevoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if( cm == null) {
            connected = false;
        } else {
            // Connected only while the Wi-Fi network is connected
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && wifiInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * Unlike the Wi-Fi check, the mobile network must also report itself available.
     */
    public static boolean isMobileNetworkConnected() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) DravevoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {

            //retrieve mobile network state
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mobileInfo != null &&
                    mobileInfo.isConnected() &&
                    mobileInfo.isAvailable()) {
                connected = true;
            } else {
                connected = false;
            }
        }
        return connected;
    }

    // helper method to get the connectivity state of the device
    public static boolean isActiveNetworkWifi() {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) DravevoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            //WIFI state
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // True only when the active network is connected and is Wi-Fi.
            if (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                connected = true;
            } else {
                connected = false;
            }
        }

        return connected;

    }

    public static boolean isNetworkConnected() {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) DravevoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            NetworkInfo ni = cm.getActiveNetworkInfo();
            // Any active network info counts, without isConnected, so a network still connecting
            // also gives true.
            if (ni != null  ) {
                connected = true;
            } else {
                connected = false;
            }
        }

        return connected;
    }

    /**
     * Expects the EditText two levels inside a TextInputLayout. Any other parent chain throws
     * ClassCastException, and a null hint throws NullPointerException. Each call appends another "
     * *".
     */
    public static void setRequiredField(EditText editText) {
        View parent = (View) editText.getParent();
        View grandparent = (View) parent.getParent();
        TextInputLayout inputLayout = (TextInputLayout) grandparent;
        String label = inputLayout.getHint().toString();
        String hintText = getHintText(label);
        inputLayout.setHint(hintText);
    }

    /**
     * Changes the visible text itself, not a hint, so calling it twice gives "Label * *".
     */
    public static void setRequiredField(TextView textView) {
        String hintText = getHintText(textView.getText().toString());
        textView.setText(hintText);
    }

    private static String getHintText(String label) {
        return label + " *";
    }

}
