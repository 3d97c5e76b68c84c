// Stand-in for a missing part of the jalvotra amount-in-words library.
package jalvotra;

import java.util.TreeMap;

/**
 * Writes a long in words using the token map given through setLanguageTokens.
 */
public class NumberByWord {

    private TreeMap<String, String> langTokens = new TreeMap<>();

    public String getNumberByWord(long amount) {
        StringBuffer strNumberByWord = new StringBuffer("");

        // Groups of three digits from the right; an empty group gets no scale word.
        String digits = new Long(Math.abs(amount)).toString();
        int currentPosition = digits.length();
        long currentThousand = 1;
        while (currentPosition > 0) {
            int groupAmount = Integer.parseInt(digits.substring(Math.max(0, currentPosition - 3), currentPosition));
            if (groupAmount != 0) {
                StringBuffer group = getSmallest(groupAmount);
                if (currentThousand != 1) {
                    group.append(" ").append(langTokens.get(new Long(currentThousand).toString()));
                }
                strNumberByWord.insert(0, group);
            }
            currentPosition = currentPosition - 3;
            currentThousand = currentThousand * 1000;
        }

        if (amount == 0) {
            strNumberByWord.append(langTokens.get("0"));
        } else if (amount < 0) {
            strNumberByWord.insert(0, langTokens.get("minus"));
        }
        return strNumberByWord.toString().trim();
    }

    /**
     * Writes 1 to 999, each word prefixed by a space.
     */
    public StringBuffer getSmallest(int smallNumber) {
        StringBuffer smallestNumberByWord = new StringBuffer("");
        int hundreds = smallNumber / 100;
        int dozens = (smallNumber - hundreds * 100) / 10;
        int rest = smallNumber - hundreds * 100 - dozens * 10;

        if (hundreds > 0) {
            String hundredsToken = langTokens.get(new Long(hundreds * 100).toString());
            if (hundredsToken != null) {
                smallestNumberByWord.append(" ").append(hundredsToken);
            } else {
                smallestNumberByWord.append(" ").append(langTokens.get(new Long(hundreds).toString())).append(" ").append(langTokens.get("100"));
            }
        }

        if (dozens * 10 + rest != 0) {
            String restToken = langTokens.get(new Long(dozens * 10 + rest).toString());
            if (restToken != null) {
                smallestNumberByWord.append(" ").append(restToken);
            } else {
                smallestNumberByWord.append(" ").append(langTokens.get(new Long(dozens * 10).toString())).append(" ").append(langTokens.get(new Long(rest).toString()));
            }
        }

        return smallestNumberByWord;
    }

    public void setLanguageTokens(TreeMap<String, String> langTokens) {
        this.langTokens = langTokens;
    }
}
