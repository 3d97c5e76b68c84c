// Stand-in for a missing part of the jalvotra amount-in-words library.
package jalvotra;

public interface IAmountByWord {

    String getAmountByWord(double amount);

    String getMoneyAmountByWord(double amount);

    void setCurrency(String aCurrency);
}
