/*
 * Holds the fixed settings for a 2-inch printer, exposed through PrinterVendor. CoinelPrintService
 * reads the UUID when it opens its socket and the wait time right after it connects.
 */
package com.dravevo.android.financemanager.common.printer.coinel;

import com.dravevo.android.financemanager.common.printer.softland.PrinterVendor;

import java.util.UUID;

public class Coinel2InchThermalPrinter implements PrinterVendor {

    /**
     * Passed to createRfcommSocketToServiceRecord in CoinelPrintService.connect, so it must match
     * the service the printer advertises.
     */
    private static final UUID PRINTER_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int NO_OF_CHARS_IN_LINE = 42;
    private static final int MAX_MSG_LENGTH = 8191;

    /**
     * In milliseconds: waitForConnectComplete passes it straight to Thread.sleep.
     */
    private static final int WAIT_TIME = 800;

    @Override
    public int getNoOfCharsInLine() {
        return NO_OF_CHARS_IN_LINE;
    }

    @Override
    public int getWaitTime() {
        return WAIT_TIME;
    }

    @Override
    public int getMaxMsgLength() {
        return MAX_MSG_LENGTH;
    }

    @Override
    public UUID getUUID() {
        return PRINTER_UUID;
    }
}
