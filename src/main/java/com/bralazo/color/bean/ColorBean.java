package com.bralazo.color.bean;

/**
 * A palette colour as its alpha, red, green and blue parts (0-255 each).
 */
public class ColorBean {

    private int a;
    private int r;
    private int g;
    private int b;

    public int getA() {
        return a;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
