/*
 * Supplies fixed printer command byte sequences through the PrinterCommands interface, with one
 * getter per formatting or control action, so callers can send them without building raw bytes
 * themselves.
 */
package com.dravevo.android.financemanager.common.printer.ngx;

import com.dravevo.android.financemanager.common.printer.PrinterCommands;

public class NgxPrinterCommands implements PrinterCommands {
    @Override
    public byte[] getLineFeedCommand() {
        // Each getter builds a new array on every call, so a caller that modifies the returned
        // bytes does not change what later calls return.
        return new byte[] {0x0A};
    }

    @Override
    public byte[] getNormalFontSizeCommand() {
        return new byte[] {0x1B, 0x21, 0x00};
    }

    @Override
    public byte[] getDoubleHeightFontSizeCommand() {
        return new byte[] {0x1B, 0x21, 0x0F};
    }

    @Override
    public byte[] getDoubleWidthFontSizeCommand() {
        // The byte cast is required because 0xF0 and 0xFF are int literals above 127, outside
        // Java's signed byte range; the stored bit pattern is unchanged.
        return new byte[] {0x1B, 0x21, (byte) 0xF0};
    }

    @Override
    public byte[] getDoubleWidthHeightFontSizeCommand() {
        return new byte[] {0x1B, 0x21, (byte) 0xFF};
    }

    @Override
    public byte[] getRegularFontStyleCommand() {
        return new byte[] {0x1B, 0x74, 0x00};
    }

    @Override
    public byte[] getBoldFontStyleCommand() {
        return new byte[] {0x1B, 0x74, 0x01};
    }

    @Override
    public byte[] getKannadaFontStyleCommand() {
        return new byte[] {0x1B, 0x74, 0x0A};
    }

    @Override
    public byte[] getDisableAutoSwitchOffCommand() {
        return new byte[] {0x1B, 0x41};
    }

    @Override
    public byte[] getLeftAlignCommand() {
        return new byte[] {0x1B, 0x10, 0x00};
    }

    @Override
    public byte[] getCenterAlignCommand() {
        return new byte[] {0x1B, 0x10, 0x01};
    }
}
