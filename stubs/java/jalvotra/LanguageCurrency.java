// Stand-in for a missing part of the jalvotra amount-in-words library.
package jalvotra;

public class LanguageCurrency {

    /**
     * Index 0 is the main unit name and index 1 the fractional unit name. Only the Russian
     * rouble is known, whatever the currency (which may be null).
     */
    public static String[] getSupportedBanknoteName(String language, String currency) {
        return new String[]{"рублей", "копеек"};
    }
}
