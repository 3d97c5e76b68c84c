/*
 * Spells out a whole number in Russian words using the token map supplied through
 * setLanguageTokens. getNumberByWord splits the absolute value into three-digit groups from the
 * right, spells each group with getSmallest, picks the scale word's singular, few or many form
 * through getGroup, and prepends each group so the highest comes first. The thousands group uses
 * the gender-suffixed lookup so units agree with the feminine thousand word. setLanguageTokens
 * must be called before any spelling, since every word comes from that map.
 */
package jalvotra;

import java.util.SortedMap;
import java.util.TreeMap;

public class NumberByWordru {

    /**
     * Starts empty, so until setLanguageTokens replaces it every lookup returns null.
     */
    private TreeMap<String, String> langTokens = new TreeMap<>();

    public String getNumberByWord(long amount) {
        StringBuffer strNumberByWord = new StringBuffer("");
        SortedMap<Long, Integer> smallAmounts = new TreeMap<>();

        // Only the digits of the absolute value are grouped; the sign is added after the loop.
        String digits = new Long(Math.abs(amount)).toString();
        int currentPosition = digits.length();
        long currentThousand = 1;
        while (currentPosition > 0) {
            Long thousandKey = new Long(currentThousand);
            // Math.max lets the leftmost group be shorter than three digits, e.g. 21000 yields
            // groups 000 and then 21.
            Integer groupAmount = new Integer(digits.substring(Math.max(0, currentPosition - 3), currentPosition));
            smallAmounts.put(thousandKey, groupAmount);
            //get group by last number in group
            int currentGroup = getGroup(smallAmounts.get(new Long(currentThousand)));
            // The key is the form index times the scale, e.g. 1*1000 gives "1000" and 2*1000000
            // gives "2000000". The product is a long, so scales past the int range still work.
            String strThousand = langTokens.get(new Long(currentGroup * currentThousand).toString());

            //an empty group gets no thousand word
            if (currentThousand != 1000) {
                strNumberByWord.insert(0, new StringBuffer().append(getSmallest(smallAmounts.get(new Long(currentThousand)))).append(currentThousand == 1 || groupAmount.intValue() == 0 ? "" : new StringBuffer(" ").append(strThousand).toString()).toString());
            } else {
                // In the thousands group, 21 is spelled "двадцать одна" before "тысяча", using the
                // feminine units that the lookup prefers.
                strNumberByWord.insert(0, new StringBuffer().append(getSmallest(smallAmounts.get(new Long(currentThousand)), "f")).append(currentThousand == 1 || groupAmount.intValue() == 0 ? "" : new StringBuffer(" ").append(strThousand).toString()).toString());
            }

            currentPosition = currentPosition - 3;
            currentThousand = currentThousand * 1000;
        }

        // Groups of zero spell as empty text, so 0 itself would produce nothing without this
        // explicit zero word.
        if (amount == 0) {
            strNumberByWord.append(langTokens.get("0"));
        } else if (amount < 0) {
            // No space is added after the minus word because each spelled group already begins
            // with a space, e.g. "минус" plus " пять".
            strNumberByWord.insert(0, langTokens.get("minus"));
        }
        return strNumberByWord.toString().trim();
    }

    public StringBuffer getSmallest(Integer smallNumber) {
        StringBuffer smallestNumberByWord = new StringBuffer("");
        // The 0-999 group is split into digits, e.g. 345 gives hundreds 3, dozens 4 and rest 5.
        int hundreds = smallNumber.intValue() / 100;
        int dozens = (smallNumber.intValue() - hundreds * 100) / 10;
        int rest = smallNumber.intValue() - hundreds * 100 - dozens * 10;

        //build hundred token
        if (hundreds > 0) {
            Object hundredsToken = langTokens.get(new Long(hundreds * 100).toString());
            if (hundredsToken != null) {
                smallestNumberByWord.append(" ").append(hundredsToken.toString());
            } else {
                smallestNumberByWord.append(" ").append(langTokens.get(new Long(hundreds).toString())).append(" ").append(langTokens.get(new Long(100).toString()));
            }
        }

        //build the rest
        Object restToken = langTokens.get(new Long(dozens * 10 + rest).toString());
        // A whole token for the last two digits is used when the map has one, e.g. 15 or 40.
        // Otherwise tens and units are joined, e.g. 45 gives the 40 word and the 5 word. A zero
        // remainder adds nothing, so 300 is just the hundreds word.
        if (dozens * 10 + rest != 0) {
            if (restToken != null) {
                smallestNumberByWord.append(" ").append(restToken);
            } else {
                smallestNumberByWord.append(" ").append(langTokens.get(new Long(dozens * 10).toString())).append(" ").append(langTokens.get(new Long(rest).toString()));
            }
        }

        return smallestNumberByWord;
    }

    public StringBuffer getSmallest(Integer smallNumber, String gender) {
        StringBuffer smallestNumberByWord = new StringBuffer("");
        int hundreds = smallNumber.intValue() / 100;
        int dozens = (smallNumber.intValue() - hundreds * 100) / 10;
        int rest = smallNumber.intValue() - hundreds * 100 - dozens * 10;

        //build hundred token
        if (hundreds > 0) {
            Object hundredsToken = langTokens.get(new Long(hundreds * 100).toString());
            if (hundredsToken != null) {
                smallestNumberByWord.append(" ").append(hundredsToken.toString());
            } else {
                smallestNumberByWord.append(" ").append(langTokens.get(new Long(hundreds).toString())).append(" ").append(langTokens.get(new Long(100).toString()));
            }
        }

        //build the rest
        Object restToken = langTokens.get(new StringBuffer(new Long(dozens * 10 + rest).toString()).append(gender).toString());
        if (dozens * 10 + rest != 0) {
            if (restToken != null) {
                smallestNumberByWord.append(" ").append(restToken);
            } else {
                // Without a gendered token the plain one is used, e.g. "5" or "15". A compound
                // number joins the tens word to the units word, gendered where one exists.
                restToken = langTokens.get(new Long(dozens * 10 + rest).toString());
                if (restToken != null) {
                    smallestNumberByWord.append(" ").append(restToken);
                } else {
                    // For compound numbers the units word is looked up with the gender suffix
                    // first, e.g. "1f", and falls back to the plain key.
                    Object unitToken = langTokens.get(new StringBuffer(new Long(rest).toString()).append(gender).toString());
                    smallestNumberByWord.append(" ").append(langTokens.get(new Long(dozens * 10).toString())).append(" ").append(unitToken != null ? unitToken : langTokens.get(new Long(rest).toString()));
                }
            }
        }

        return smallestNumberByWord;
    }

    //dollar group index: 1 for 1 dollar, 2 for 2-4 dollars, 5 for the rest
    // 1, 21, 31 ... dollar, 2,3,4, 22,23,24 ... dollars, the rest dollars
    private int getGroup(int number) {
        int group = 0;
        int hundreds = number / 100;
        int dozens = (number - hundreds * 100) / 10;
        int rest = number - hundreds * 100 - dozens * 10;

        //classify by the last 2 digits
        if (dozens * 10 + rest != 0) {
            // Requiring dozens to be 0 or 2-9 sends 11 to 14 to the many form, so 12 thousand
            // takes "тысяч" but 22 thousand takes "тысячи".
            if (rest == 1 && (dozens == 0 || dozens >= 2 && dozens <= 9)) {
                group = 1;
            } else if (rest >= 2 && rest <= 4 && (dozens == 0 || dozens >= 2 && dozens <= 9)) {
                group = 2;
            } else {
                group = 5;
            }
        } else {
            group = 5;
        }

        return group;
    }

    /**
     * Stores the caller's map itself, so later changes to that map affect this object's output.
     */
    public void setLanguageTokens(TreeMap<String, String> langTokens) {
        this.langTokens = langTokens;
    }
}
