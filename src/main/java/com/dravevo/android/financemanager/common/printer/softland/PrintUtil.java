/*
 * Pads or cuts strings to a fixed width for printed lines. formatAlign chooses center, left or
 * right padding and falls back to left padding for a null or unmatched alignment.
 */
package com.dravevo.android.financemanager.common.printer.softland;

public class PrintUtil {

    public static String formatAlign(Alignment align,String str,int size){

        return  align==Alignment.Center?formatForCenterDisplay(str,size):
                (align==Alignment.Left?formatForLeftDisplay(str,size):
                        (align==Alignment.Right?formatForRightDisplay(str,size):
                                formatForLeftDisplay(str,size)));
    }

    /**
     * Text longer than the width is cut to the width minus one. Otherwise diff/2 spaces go on each
     * side, plus one more on the left when diff is odd: "ab" in width 7 gives diff 5, so two
     * spaces go on each side and one leads.
     */
    public static String formatForCenterDisplay(String str, int length) {

        if (str.length() > length) {
            str = str.substring(0, length - 1);
        } else {
            int diff = length - str.length();
            int i=0;
            for (i = 0; i < diff/2; i++) {
                str = " "+str+" ";
            }
            if(diff%2!=0){
                str = " "+str;
            }

        }
        return str;
    }

    /**
     * Adds two leading spaces per loop, diff/2 times, plus one when diff is odd, so the result is
     * exactly the width. For example, "abc" in width 8 gives diff 5, then 4 spaces plus 1.
     */
    public static String formatForRightDisplay(String str, int length) {

        if (str.length() > length) {
            str = str.substring(0, length - 1);
        } else {
            int diff = length - str.length();
            int i=0;
            for (i = 0; i < diff/2; i++) {
                str = "  "+str;
            }
            if(diff%2!=0){
                str = " "+str;
            }

        }
        return str;
    }

    /**
     * Appends trailing spaces up to the width; text longer than the width is cut to the width
     * minus one.
     */
    public static String formatForLeftDisplay(String str, int length) {
        if (str.length() > length) {
            str = str.substring(0, length - 1);
        } else {
            int diff = length - str.length();
            int i=0;
            for (i = 0; i < diff; i++) {
                str = str + " ";
            }

        }
        return str;
    }


}
