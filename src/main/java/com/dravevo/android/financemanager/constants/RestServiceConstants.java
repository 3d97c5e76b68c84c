/*
 * Holds the HTTP and HTTPS port numbers, the REST service base URL and a unit id; URL and id are
 * non-final.
 */
package com.dravevo.android.financemanager.constants;

public class RestServiceConstants
{
    public static final int HTTP_PORT = 8080;
    public static final int HTTPS_PORT = 8443;
    
    public static String URL = "https://cloud.example/finance-mgmt/v2";
    
    public static int UNIT_ID = 1001;
}
