package com.bralazo.color.bean;

import java.util.List;

/**
 * The palette of a picture.
 */
public class FunColorsBean {

    private List<FunColorBean> entities;

    public List<FunColorBean> getEntities() {
        return entities;
    }
}
