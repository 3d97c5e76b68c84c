/*
 * Robolectric tests of AndroidUtil's network checks. One test checks how server error messages are
 * sorted into connection failures and other errors, null included. The other sets the state of the
 * wifi and mobile networks on Robolectric's shadow of ConnectivityManager and checks that both
 * connectivity queries follow it, first both disconnected, then both connected.
 */
package com.dravevo.android.financemanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

    @Test
    public void connectionFailuresAreToldFromServerMessages() {
        // Messages naming an unreachable host or a refused connection count as connection
        // failures.
        assertTrue(AndroidUtil.isInternetConnectionError("I/O error: No route to host (Host unreachable)"));
        assertTrue(AndroidUtil.isInternetConnectionError("I/O error: java.net.ConnectException: Connection refused"));
        // A credentials error from the server is not a connection failure.
        assertFalse(AndroidUtil.isInternetConnectionError("Invalid account number, user name or password"));
        // Null gives false rather than an exception.
        assertFalse(AndroidUtil.isInternetConnectionError(null));
    }

    @Test
    public void wifiAndMobileChecksFollowTheNetworksState() {
        // The shadow lets the test set the NetworkInfo returned for each network type.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        assertFalse(AndroidUtil.isWifiNetworkConnected());
        assertFalse(AndroidUtil.isMobileNetworkConnected());

        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertTrue(AndroidUtil.isWifiNetworkConnected());
        assertTrue(AndroidUtil.isMobileNetworkConnected());
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // The detailed state is chosen to agree with the coarse state, so the two never conflict.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The arguments are the detailed state, the network type, subtype 0, available true, and
        // the coarse state.
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }
}
