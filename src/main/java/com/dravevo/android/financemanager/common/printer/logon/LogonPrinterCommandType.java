/*
 * Maps each formatting action used by LogonPrintService2Inch to the raw bytes written to the
 * printer. Only LINE_FEED carries a byte, 10, so writing any other constant sends nothing.
 */
package com.dravevo.android.financemanager.common.printer.logon;

public enum LogonPrinterCommandType {
    FONT_STYLE_REGULAR(new byte[]{}),
    FONT_SIZE_DOUBLE_HEIGHT(new byte[]{}),
    FONT_SIZE_DOUBLE_WIDTH(new byte[]{}),
    FONT_SIZE_DOUBLE_W_H(new byte[]{}),
    FONT_SIZE_NORMAL(new byte[]{}),
    FONT_STYLE_BOLD(new byte[]{}),
    LINE_FEED(new byte[]{10}),
    FONT_LEFT_ALLIGN(new byte[]{}),
    FONT_CENTER_ALLIGN(new byte[]{});

    private byte[] command;

    private LogonPrinterCommandType(byte[] command) {
        this.command = command;
    }

    public byte[] getCommand() {
        return command;
    }

    /**
     * Enum constants are single shared objects, so replacing a command changes it for every user
     * in the process.
     */
    public void setCommand(byte[] command) {
        this.command = command;
    }

}
