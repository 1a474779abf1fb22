package com.bralazo.color.bean;

/**
 * A category name in each language, parsed by Gson from the category's "Name" object.
 */
public class LocalizationBean {

    public String en;
    public String zhHans;
    public String zhHant;
    public String es;
    public String pt;
    public String ko;
    public String de;
    public String ja;
    public String fr;
    public String it;
    public String ru;
}
