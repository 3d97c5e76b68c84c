/*
 * Holds connect and read timeout constants for HTTP requests.
 */
package com.dravevo.android.financemanager.client;

public class HttpConstants {
	public static final int CONNECT_TIMEOUT = 30000;
	public static final int READ_TIMEOUT = 120000;
}
