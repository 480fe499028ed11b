package andro.games.infotech.taxaal1;

/**
 * Holds a menu item: the drawable id of its icon, and its text.
 */
public class PairHolder {

    public int iconId;
    public String text;

    public PairHolder(int iconId, String s) {
        this.iconId = iconId;
        text = s;
    }

    public String getText() {
        return text;
    }


}
