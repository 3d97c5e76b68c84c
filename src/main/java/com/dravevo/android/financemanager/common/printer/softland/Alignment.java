/*
 * Horizontal placement choices that select the padding scheme in PrintUtil.formatAlign.
 */
package com.dravevo.android.financemanager.common.printer.softland;

public enum Alignment {
    Left,Right,Center;
}
