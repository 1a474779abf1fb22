package com.bralazo.color.bean;

import android.graphics.Path;

/**
 * One path of an SVG picture with its id and the colour it is filled with.
 */
public class ColorfulPath {
    private final String id;
    private final Path path;
    private int fillColor;

    public ColorfulPath(String id, Path path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public Path getPath() {
        return path;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
