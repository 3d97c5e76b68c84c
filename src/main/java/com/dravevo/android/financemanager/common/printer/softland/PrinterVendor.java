/*
 * Per-printer settings: characters per line, a wait time in milliseconds used with Thread.sleep,
 * the job buffer size, and the RFCOMM service UUID.
 */
package com.dravevo.android.financemanager.common.printer.softland;

import java.util.UUID;

public interface PrinterVendor {

    int getNoOfCharsInLine();

    int getWaitTime();

    int getMaxMsgLength();

    UUID getUUID();
}
