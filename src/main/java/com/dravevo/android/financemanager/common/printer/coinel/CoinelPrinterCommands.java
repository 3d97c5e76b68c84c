/*
 * Builds the raw byte sequences CoinelPrintService queues for line feeds, font size, font style, a
 * Kannada font, auto switch-off and alignment. Each method allocates and returns a new array, so a
 * caller that changes one result does not alter what later calls return. The font-size commands
 * share their first two bytes and differ only in the last, as do the two font-style commands and
 * the two alignment commands.
 */
package com.dravevo.android.financemanager.common.printer.coinel;

import com.dravevo.android.financemanager.common.printer.PrinterCommands;

public class CoinelPrinterCommands implements PrinterCommands {
    @Override
    public byte[] getLineFeedCommand() {
        // A single byte, unlike the three-byte commands below; printLine queues it once per line.
        byte[] commandBytes = {0xA};
        return commandBytes;
    }

    @Override
    public byte[] getNormalFontSizeCommand() {
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 0x1D; // GS Char
        commandBytes[1] = 0x21; // font Size
        commandBytes[2] = 0x00; // Normal
        return commandBytes;
    }

    @Override
    public byte[] getDoubleHeightFontSizeCommand() {
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 0x1D; // GS Char
        commandBytes[1] = 0x21; // font Size
        commandBytes[2] = 0x01; // double Height
        return commandBytes;
    }

    @Override
    public byte[] getDoubleWidthFontSizeCommand() {
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 0x1D; // GS Char
        commandBytes[1] = 0x21; // font Size
        commandBytes[2] = 0x10; // Double width
        return commandBytes;
    }

    @Override
    public byte[] getDoubleWidthHeightFontSizeCommand() {
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 0x1D; // GS Char
        commandBytes[1] = 0x21; // font Size
        commandBytes[2] = 0x11; // Double Width Height
        return commandBytes;
    }

    @Override
    public byte[] getRegularFontStyleCommand() {
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 0x1D; // GS Char
        commandBytes[1] = 0x44; // font Style
        commandBytes[2] = 0x02; // Regular Font
        return commandBytes;
    }

    @Override
    public byte[] getBoldFontStyleCommand() {
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 0x1D; // GS Char
        commandBytes[1] = 0x44; // font Style
        commandBytes[2] = 0x03; // Bold Font
        return commandBytes;
    }

    @Override
    public byte[] getKannadaFontStyleCommand() {
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 0x1B; // Escape Char
        commandBytes[1] = 0x74; // Custom Char
        commandBytes[2] = 0x0A; // Kannada Font
        return commandBytes;
    }

    @Override
    public byte[] getDisableAutoSwitchOffCommand() {
        // Two bytes only, with no value byte, unlike the other escape commands here.
        byte[] commandBytes = new byte[2];
        commandBytes[0] = 0x1B;
        commandBytes[1] = 0x41;
        return commandBytes;
    }

    @Override
    public byte[] getLeftAlignCommand() {
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 0x1B;
        commandBytes[1] = 0x10;//  10 in hex is 16 in decimal
        commandBytes[2] = 0x00;
        return commandBytes;
    }

    @Override
    public byte[] getCenterAlignCommand() {
        byte[] commandBytes = new byte[3];
        commandBytes[0] = 0x1B;
        commandBytes[1] = 0x10;//  10 in hex is 16 in decimal
        // Same prefix as getLeftAlignCommand; only this final byte differs between the two
        // alignments.
        commandBytes[2] = 0x01;
        return commandBytes;
    }
}
