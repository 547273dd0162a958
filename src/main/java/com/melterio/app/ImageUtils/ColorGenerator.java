package com.melterio.app.ImageUtils;

/**
 * Picks a colour from a fixed palette by the hash of a key, so the same key always gets the same
 * colour.
 */
public class ColorGenerator {

    public static ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6, 0xff4fc3f7,
            0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65, 0xffd4e157, 0xffffd54f,
            0xffffb74d, 0xffa1887f, 0xff90a4ae
    });

    private final int[] mColors;

    private ColorGenerator(int[] colors) {
        mColors = colors;
    }

    public int getColor(Object key) {
        return mColors[(key.hashCode() & 0x7fffffff) % mColors.length];
    }
}
