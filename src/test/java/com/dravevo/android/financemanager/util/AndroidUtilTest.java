package com.dravevo.android.financemanager.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AndroidUtilTest {

    @Test
    public void connectionFailuresAreToldFromServerMessages() {
        assertTrue(AndroidUtil.isInternetConnectionError("I/O error: No route to host (Host unreachable)"));
        assertTrue(AndroidUtil.isInternetConnectionError("I/O error: java.net.ConnectException: Connection refused"));
        assertFalse(AndroidUtil.isInternetConnectionError("Invalid account number, user name or password"));
        assertFalse(AndroidUtil.isInternetConnectionError(null));
    }
}
