/*
 * Checks that Util.getDiffInDays gives 2 from midnight March 28 to midnight March 30, 2026 in
 * Europe/Berlin, whose clocks go forward on March 29 in between. The default time zone is restored
 * afterwards.
 */
package com.dravevo.android.financemanager.common;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class UtilTest {

    @Test
    public void dayCountAcrossADaylightSavingChange() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar from = Calendar.getInstance();
            from.clear();
            // clear() zeroes the time fields, so both dates fall at midnight; the span is then 47
            // hours, which divided by 24 hours would give 1.
            from.set(2026, Calendar.MARCH, 28);
            Calendar to = (Calendar) from.clone();
            to.set(Calendar.DAY_OF_MONTH, 30);
            assertEquals(2, Util.getDiffInDays(from.getTime(), to.getTime()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
