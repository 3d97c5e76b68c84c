// Stand-in for a missing part of the jalvotra amount-in-words library.
package jalvotra;

import java.util.TreeMap;

/**
 * Writes an amount in English words, e.g. 1500 gives "one thousand five hundred". The language
 * "ru" is handed to AmountByWordru.
 */
public class AmountByWord {

    private final TreeMap<String, String> langTokens = new TreeMap<>();
    private String language = null;
    private String currency = null;

    public AmountByWord() {
        String[] units = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
                "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
        String[] tens = {"twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};
        for (int i = 0; i < units.length; i++) {
            langTokens.put(String.valueOf(i), units[i]);
        }
        for (int i = 0; i < tens.length; i++) {
            langTokens.put(String.valueOf((i + 2) * 10), tens[i]);
        }
        for (int i = 1; i < 10; i++) {
            langTokens.put(String.valueOf(i * 100), units[i] + " hundred");
        }
        langTokens.put("1000", "thousand");
        langTokens.put("1000000", "million");
        langTokens.put("1000000000", "billion");
        langTokens.put("1000000000000", "trillion");
        langTokens.put("minus", "minus");
        langTokens.put("point", "point");
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmountByWord(double amount) {
        if ("ru".equals(language)) {
            AmountByWordru amountByWordru = new AmountByWordru();
            amountByWordru.setCurrency(currency);
            return amountByWordru.getAmountByWord(amount);
        }

        NumberByWord numberByWord = new NumberByWord();
        numberByWord.setLanguageTokens(langTokens);
        StringBuffer fullNumber = new StringBuffer(numberByWord.getNumberByWord((long) amount));

        // Cents rounded half-up to two places; none for a whole amount.
        long theRest = Math.round(Math.abs(amount) * 100) % 100;
        if (theRest != 0) {
            fullNumber.append(" ").append(langTokens.get("point")).append(" ").append(numberByWord.getNumberByWord(theRest));
        }
        return fullNumber.toString();
    }
}
