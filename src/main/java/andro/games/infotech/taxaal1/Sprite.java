/*
 * Abstract base for named drawable items that hold a position, a size and a bitmap, with
 * subclasses supplying the bitmap through createBitmap. The size setters never store a value
 * outside 1 to 9999 and put a fixed default in its place.
 */
package andro.games.infotech.taxaal1;

import android.graphics.Bitmap;

import java.util.List;

public abstract class Sprite {
    private int height;

    protected String name = "";

    protected int posX = 0;
    protected int posY = 0;
    protected int width;
    protected  Bitmap image;
    protected static List items;



    /**
     * Out-of-range input is not rejected but replaced: setHeight(0) or setHeight(10000) both store
     * 300.
     */
    public void setHeight(int height) {
        if (height > 0 && height < 10000) {
            this.height = height;
        }
        else this.height=300;
    }

    protected abstract Bitmap createBitmap();

    /**
     * Compares in the argument's direction, so a null itemName throws a NullPointerException
     * instead of returning false.
     */
    public boolean matchesName(String itemName) {
        return itemName.equals(this.name);
    }


    public static int unsetValue() {
        return -1;
    }

    /**
     * Same clamp as setHeight but with a default of 100, so setWidth(-5) stores 100.
     */
    public void setWidth(int width) {
        if (width > 0 && width < 10000) {
            this.width = width;
        }
        else this.width=100;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Bitmap getImage() {
        return image;
    }
}
