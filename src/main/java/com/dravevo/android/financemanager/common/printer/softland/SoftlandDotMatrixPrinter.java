/*
 * Vendor settings for a 23-character line, a fixed 800 ms wait and an 8191-byte job buffer,
 * reached through the given RFCOMM service UUID.
 */
package com.dravevo.android.financemanager.common.printer.softland;

import java.util.UUID;

public class SoftlandDotMatrixPrinter implements PrinterVendor {

    private static final int NO_OF_CHARS_IN_LINE=23;

    private static final int WAIT_TIME=800;

    /**
     * PrintService allocates its job buffer with this many bytes, so one job holds at most 8191
     * bytes.
     */
    private static final int MAX_MSG_LENGTH=8191;

    private static final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");


    @Override
    public int getNoOfCharsInLine() {
        return this.NO_OF_CHARS_IN_LINE;
    }

    @Override
    public int getWaitTime() {
        return this.WAIT_TIME;
    }

    @Override
    public int getMaxMsgLength() {
        return this.MAX_MSG_LENGTH;
    }

    @Override
    public UUID getUUID() {
        return this.PRINTER_UUID;
    }
}
