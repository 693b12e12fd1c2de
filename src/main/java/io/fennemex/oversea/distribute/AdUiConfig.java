package io.fennemex.oversea.distribute;

import android.view.ViewGroup;

/**
 * Where an interstitial or banner ad goes: its container, and its size in dp.
 */
public class AdUiConfig {
    private ViewGroup container;
    private int width;
    private int height;

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
