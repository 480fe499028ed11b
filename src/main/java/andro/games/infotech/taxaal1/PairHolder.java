package andro.games.infotech.taxaal1;

/**
 * Holds an index together with its text.
 */
public class PairHolder {

    public int index;
    public String text;

    public PairHolder(int index, String s) {
        this.index = index;
        text = s;
    }

    public String getText() {
        return text;
    }


}
