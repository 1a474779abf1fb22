package com.bralazo.color.bean;

import java.util.List;

/**
 * The parsed picture config: categories, themes and the prefix of the picture urls.
 */
public class PictureData {

    public boolean isSuccess;
    public long Timestamp;
    public String PicturePrefix;
    public List<CategoryBean> Category;
    public List<ThemeBean> Theme;
}
