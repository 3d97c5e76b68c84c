/*
 * Keeps one lazily created NGX and one Coinel print service in static fields and offers a single
 * call that tears down both, along with the Logon cash service. Each getter builds its service on
 * first use from a vendor printer object and a matching command set, then returns that same
 * instance until closePrintService clears it.
 */
package com.dravevo.android.financemanager.common.printer;

import com.dravevo.android.financemanager.common.printer.coinel.Coinel2InchThermalPrinter;
import com.dravevo.android.financemanager.common.printer.coinel.CoinelPrintService;
import com.dravevo.android.financemanager.common.printer.coinel.CoinelPrinterCommands;
import com.dravevo.android.financemanager.common.printer.logon.LogonPrintService2Inch;
import com.dravevo.android.financemanager.common.printer.ngx.Ngx2InchThermalPrinter;
import com.dravevo.android.financemanager.common.printer.ngx.NgxPrintService;
import com.dravevo.android.financemanager.common.printer.ngx.NgxPrinterCommands;

public class PrinterHelper {
    private static NgxPrintService ngxPrintService;
    private static CoinelPrintService coinelPrintService;

    /**
     * Each cached service is cleaned up and its field nulled, so the next getter call builds a
     * fresh instance; a service never requested is skipped.
     */
    public static void closePrintService() {
        if (null != ngxPrintService) {
            ngxPrintService.cleanUpResources();
            ngxPrintService = null;
        }
        if (null != coinelPrintService) {
            coinelPrintService.cleanUpResources();
            coinelPrintService = null;
        }

        // Any exception from stopping or closing the Logon cash service is swallowed, so this step
        // never makes the method throw.
        try {
            LogonPrintService2Inch.getCashPrintService().stopService();
            LogonPrintService2Inch.closeCashPrintService();
        } catch (Exception ex) {
            //do nothing
        }
    }

    public static NgxPrintService getNgxPrintService() {
        if (null == ngxPrintService) {
            Ngx2InchThermalPrinter vendor = new Ngx2InchThermalPrinter();
            ngxPrintService = new NgxPrintService(vendor, new NgxPrinterCommands());
        }

        return ngxPrintService;
    }

    public static CoinelPrintService getCoinelPrintService() {
        if (null == coinelPrintService) {
            Coinel2InchThermalPrinter vendor = new Coinel2InchThermalPrinter();
            coinelPrintService = new CoinelPrintService(vendor, new CoinelPrinterCommands());
        }

        return coinelPrintService;
    }
}
