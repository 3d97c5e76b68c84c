package com.dravevo.android.financemanager.common.printer.analogic;

public enum AnalogicPrinterCommandType {
    // No command is referenced yet and this printer's command bytes are not known.
    ;

    private int command;

    private AnalogicPrinterCommandType(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

}
