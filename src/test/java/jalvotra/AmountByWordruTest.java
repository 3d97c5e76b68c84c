/*
 * Checks that AmountByWordru.getMoneyAmountByWord spells rouble amounts in Russian words, that
 * thousands take their own word forms, and that a fractional amount such as 2.999 rounds into the
 * whole roubles.
 */
package jalvotra;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AmountByWordruTest {

    @Test
    public void thousandsTakeTheirOwnWordsAndCentsRoundIntoTheWholePart() {
        AmountByWordru words = new AmountByWordru();
        assertEquals("пять тысяч рублей 00 копеек", words.getMoneyAmountByWord(5000));
        assertEquals("пятнатцать тысяч рублей 00 копеек", words.getMoneyAmountByWord(15000));
        assertEquals("двадцать одна тысяча рублей 00 копеек", words.getMoneyAmountByWord(21000));
        assertEquals("три рублей 00 копеек", words.getMoneyAmountByWord(2.999));
    }
}
