/*
 * Declares the byte arrays a printer command set supplies for font size and style, alignment, line
 * feed and disabling auto switch-off.
 */
package com.dravevo.android.financemanager.common.printer;

public interface PrinterCommands {

    byte[] getNormalFontSizeCommand();

    byte[] getDoubleHeightFontSizeCommand();

    byte[] getDoubleWidthFontSizeCommand();

    byte[] getDoubleWidthHeightFontSizeCommand();

    byte[] getBoldFontStyleCommand();

    byte[] getRegularFontStyleCommand();

    byte[] getKannadaFontStyleCommand();

    byte[] getDisableAutoSwitchOffCommand();

    byte[] getLineFeedCommand();

    byte[] getCenterAlignCommand();

    byte[] getLeftAlignCommand();
}
