package com.torrevio.mobile;

/**
 * Receives taps on the areas of an {@link ImageMap}.
 */
public interface ImageMapListener {

    /**
     * @param area index of the tapped area
     */
    void onAreaClicked(int area);
}
