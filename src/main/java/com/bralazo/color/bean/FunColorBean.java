package com.bralazo.color.bean;

import java.util.List;

/**
 * One palette entry of a picture: its colour, the label shown on it and the region indexes painted
 * with it.
 */
public class FunColorBean {

    private ColorBean color;
    private String position;
    private List<Integer> indexes;

    public ColorBean getColor() {
        return color;
    }

    public String getPosition() {
        return position;
    }

    public List<Integer> getIndexes() {
        return indexes;
    }
}
