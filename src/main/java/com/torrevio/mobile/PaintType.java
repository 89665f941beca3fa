package com.torrevio.mobile;

/**
 * How an area of an {@link ImageMap} is highlighted: filled with a colour.
 */
public class PaintType {

    private final int color;

    /**
     * @param color ARGB fill colour
     */
    public PaintType(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
