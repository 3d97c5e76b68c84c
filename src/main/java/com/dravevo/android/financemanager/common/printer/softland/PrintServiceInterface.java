/*
 * Declares no methods, so implementing it places no obligations on a class.
 */
package com.dravevo.android.financemanager.common.printer.softland;

public interface PrintServiceInterface {
}
