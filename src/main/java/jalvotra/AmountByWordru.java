package jalvotra;

import java.math.BigDecimal;
import java.util.TreeMap;

public class AmountByWordru implements IAmountByWord {

    /**
     * Keys are plain digits, an "f" suffix for the feminine form, scale words keyed at 1, 2 and 5
     * times the scale (the group index from NumberByWordru.getGroup), and named words such as
     * "minus" and "point".
     */
    public final TreeMap<String, String> langTokens = new TreeMap<>();
    private String currency = null;

    /**
     * The key set here is what NumberByWordru looks up; a missing key reads back as null.
     */
    AmountByWordru() {
        langTokens.put("0", "ноль");  //Zero
        langTokens.put("1", "один");  //One - male form
        langTokens.put("1f", "одна");  //One - female form
        langTokens.put("2", "два");  //Two - male form
        langTokens.put("2f", "две");  //Two - female form
        langTokens.put("3", "три");  //Three
        langTokens.put("4", "четыре");  //Four
        langTokens.put("5", "пять");  //Five
        langTokens.put("6", "шесть");  //six
        langTokens.put("7", "семь");  //Seven
        langTokens.put("8", "восемь");  //Eight
        langTokens.put("9", "девять");  //Nine
        langTokens.put("10", "десять");  //Ten
        langTokens.put("11", "одиннадцать");  //Eleven
        langTokens.put("12", "двенадцать");  //Twelve
        langTokens.put("13", "тринадцать");  //Thirteen
        langTokens.put("14", "четырнадцать");  //Fourteen
        langTokens.put("15", "пятнатцать");  //Fifteen
        langTokens.put("16", "шестнатцать");  //Sixteen
        langTokens.put("17", "семнатцать");  //Seventeen
        langTokens.put("18", "восемнатцать");  //Eighteen
        langTokens.put("19", "девятнатцать");  //Nineteen
        langTokens.put("20", "двадцать");  //Twenty
        langTokens.put("30", "тридцать");  //Thirty
        langTokens.put("40", "сорок");  //Forty
        langTokens.put("50", "пятьдесят");  //Fifty
        langTokens.put("60", "шестьдесят");  //Sixty
        langTokens.put("70", "семьдесят");  //Seventy
        langTokens.put("80", "восемьдесят");  //Eighty
        langTokens.put("90", "девяносто");  //Ninety
        langTokens.put("100", "сто");  //One hundred
        langTokens.put("200", "двести");  //Two hundred
        langTokens.put("300", "триста");  //Three hundred
        langTokens.put("400", "четыреста");  //Four hundred
        langTokens.put("500", "пятьсот");  //Five hundred
        langTokens.put("600", "шестьсот");  //Six hundred
        langTokens.put("700", "семьсот");  //Seven hundred
        langTokens.put("800", "восемьсот");  //Eight hundred
        langTokens.put("900", "девятьсот");  //Nine hundred
        langTokens.put("1000", "тысяча");  //One thousand
        langTokens.put("2000", "тысячи");  //Two thousand
        langTokens.put("5000", "тысяч");  //Five thousand
        langTokens.put("1000000", "миллион");  //One million
        langTokens.put("2000000", "миллиона");  //Two million
        langTokens.put("5000000", "миллионов");  //Five million
        langTokens.put("1000000000", "миллиард");  //One billion
        langTokens.put("2000000000", "миллиарда");  //Two billion
        langTokens.put("5000000000", "миллиардов");  //Five billion
        langTokens.put("1000000000000", "триллиард");  //One trillion
        langTokens.put("2000000000000", "триллиарда");  //Two trillion
        langTokens.put("5000000000000", "триллиардов");  //Five trillion
        langTokens.put("minus", "минус");
        langTokens.put("and", "и");
        langTokens.put("point", "точка");

    }

    @Override
    public String getAmountByWord(double amount) {
        NumberByWord numberByWord = new NumberByWord();

        StringBuffer fullNumber = new StringBuffer();

        // The map is handed over by reference, so the converter reads this instance's tokens
        // directly.
        numberByWord.setLanguageTokens(langTokens);
        // new BigDecimal(double) keeps the exact binary value before rounding half-up to two
        // places, e.g. 12.5 gives "12.50". The whole part is taken after that rounding, so 2.999
        // is written as 3.
        BigDecimal decimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        fullNumber = fullNumber.append(numberByWord.getNumberByWord(decimal.longValue()).trim());

        String theRestStr = decimal.toString();

        // With scale 2 the string always ends in two fraction digits, so the last two characters
        // are the cents, e.g. "12.50" gives "50".
        theRestStr = theRestStr.substring(theRestStr.length() - 2);

        // Parsing as an int drops a leading zero, e.g. "05" becomes 5, and a zero amount skips the
        // "point" part.
        int theRest = new Integer(theRestStr).intValue();

        //check if exist cents value
        if (theRest != 0) {
            fullNumber.append(" ").append(langTokens.get("point")).append(" ").append(numberByWord.getNumberByWord(theRest).trim());
        }
        return fullNumber.toString();
    }

    @Override
    public String getMoneyAmountByWord(double amount) {

        NumberByWordru numberByWord = new NumberByWordru();

        StringBuffer fullNumber = new StringBuffer();

        numberByWord.setLanguageTokens(langTokens);
        // The whole part is taken after rounding to cents, so 2.999 is written as 3.
        BigDecimal decimal = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        fullNumber = fullNumber.append(numberByWord.getNumberByWord(decimal.longValue()).trim());
        // Index 0 is the main unit name and index 1 the fractional unit name; currency stays null
        // until setCurrency is called.
        String[] banknoteNames = LanguageCurrency.getSupportedBanknoteName("ru", currency);

        fullNumber.append(" ").append(banknoteNames[0]);

        String theRest = decimal.toString();
        // Cents are always written as two digits, including "00", e.g. 3.05 ends in "05".
        theRest = theRest.substring(theRest.length() - 2);
        fullNumber.append(" ").append(theRest).append(" ").append(banknoteNames[1]);
        return fullNumber.toString();
    }

    @Override
    public void setCurrency(String aCurrency) {
        this.currency = aCurrency;
    }
}
