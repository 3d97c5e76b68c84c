/*
 * Finds every double-quoted value in the input, in order, and maps them by position into
 * AadharDetails. Only inputs with exactly 15 or 17 quoted values are accepted; any other count
 * throws IOException.
 */
package com.dravevo.android.financemanager.util;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AadharUtils {

    public static AadharDetails parseAadharFromXml(String value) throws IOException {
        // The reluctant .*? ends each match at the next quote, so a="x" b="y" yields two values
        // rather than one span from the first quote to the last.
        Pattern p = Pattern.compile("\".*?\"");

        Matcher m = p.matcher(value);

        List<String> list = new ArrayList<String>();
        while (m.find()) {
            String val = m.group();
            // Drops the surrounding quote characters.
            list.add(val.substring(1 , val.length() - 1));
            Log.d("BAR_CODE", "VAL: " + val);
        }

        if (list != null && (list.size() == 15 || list.size() == 17)) {

            /*
             * Quoted values in order: uid at index 2, name, gender, year of birth,
             * then the address parts, and the date of birth as the last value.
             */
            AadharDetails model  = new AadharDetails();
            model.setUid(list.get(2));
            model.setName(list.get(3));
            model.setGender(list.get(4));
            model.setYob(list.get(5));
            StringBuilder sb = new StringBuilder();
            // The address is every value from index 6 up to, but not including, the last one. With
            // 15 values that is indices 6 to 13, joined with ", " after each index below 13.
            for(int i=6;i<list.size()-1;i++) {
                sb.append(list.get(i));
                if( i < list.size() - 2) {
                    sb.append(", ");
                }
            }
            model.setAddress(sb.toString());
            model.setDob(list.get(list.size()-1));

            return model;
        }

        throw new IOException("Unable parse QR code content");
    }

}
