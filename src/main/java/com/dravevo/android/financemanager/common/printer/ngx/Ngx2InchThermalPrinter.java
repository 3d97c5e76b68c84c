/*
 * Supplies fixed settings for a two-inch printer through PrinterVendor: 42 characters per line, an
 * 800 ms wait that NgxPrintService sleeps after connecting, a message length limit, and the UUID
 * used to open the RFCOMM socket.
 */
package com.dravevo.android.financemanager.common.printer.ngx;

import com.dravevo.android.financemanager.common.printer.softland.PrinterVendor;

import java.util.UUID;

public class Ngx2InchThermalPrinter implements PrinterVendor {

    private static final int MAX_MSG_LENGTH = 8191;
    private static final int WAIT_TIME = 800;
    private static final int NO_OF_CHARS_IN_LINE = 42;
    private static final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public int getNoOfCharsInLine() {
        return NO_OF_CHARS_IN_LINE;
    }

    public int getWaitTime() {
        return WAIT_TIME;
    }

    public int getMaxMsgLength() {
        return MAX_MSG_LENGTH;
    }

    public UUID getUUID() {
        return PRINTER_UUID;
    }
}
