/*
 * Pairs each printer command name with an int code, fixed per constant and read back through
 * getCommand.
 */
package com.dravevo.android.financemanager.common.printer.softland;

public enum PrinterCommandType {
    NORMAL_FONT(0x09),
    DOUBLE_HEIGHT_FONT(0x10),
    DOUBLE_WIDTH_FONT(0x11),
    DOUBLE_FONT(0x12),
    PAPER_FEED(0x0D),
    NEW_LINE(0x0A),
    GRAPHICS(0x80);

    /**
     * Assigned only by the constructor; nothing else writes it.
     */
    private int command;

    private PrinterCommandType(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

}
