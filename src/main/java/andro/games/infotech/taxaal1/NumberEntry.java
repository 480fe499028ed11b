package andro.games.infotech.taxaal1;

/**
 * One row of the prediction list: a digit and the coins staked on it, both as text.
 */
public class NumberEntry {
    private final String number;
    /**
     * The digit is fixed; the stake is the only part that changes, through setValue. Both stay
     * text and are not parsed here.
     */
    private String coins;

    public NumberEntry(String number, String coins) {
        this.number = number;
        this.coins = coins;
    }

    public String getNumber() {
        return number;
    }

    public String getCoins() {
        return coins;
    }

    public void setValue(String coins) {
        this.coins = coins;
    }
}
