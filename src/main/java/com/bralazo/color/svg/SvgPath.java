/*
 * Wraps an Android Path with a key that encodes its bounding box as x, y, width and height, from
 * which the center used for label placement is taken. The constructor fixes the geometry. The
 * group, which holds a color, and the number label are set afterwards. Two instances are equal
 * when their keys match, ignoring case, which list lookups such as contains rely on.
 */
package com.bralazo.color.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;

/**
 * svg路径包装类
 */

public class SvgPath {
    /**
     * Path keys also fill completedKeys and the renderer's hidden list, and are matched against
     * them.
     */
    private final String key;
    /**
     * Stored one-based by setIndex and shown as the label number.
     */
    private int index;
    /**
     * Holds a color as a decimal integer string, which the renderer parses.
     */
    private String group;
    private final Path path;
    private final float x;
    private final float y;
    private final float size;
    private final float height;

    private final float centerX;
    private final float centerY;

    /**
     * Transforms the given Path in place, so the caller's object changes too. The key is read as
     * "x_y_size_height". For example, "10_20_30_40" gives center (25, 40). Any other key shape
     * leaves every value at 0.
     */
    public SvgPath(String key, Path path, Matrix scaleMatrix) {
        this.key = key;
        this.path = path;
        if (scaleMatrix != null) {
            path.transform(scaleMatrix);
        }
        if(!TextUtils.isEmpty(key)) {
            String[] params = key.split("_");
            if (params != null && params.length == 4) {
                x = parseFloat(params[0]);
                y = parseFloat(params[1]);
                size = parseFloat(params[2]);
                height= parseFloat(params[3]);
                centerX = x + size / 2;
                centerY = y + height / 2;
            }else{
                x=0;
                y=0;
                size=0;
                height=0;
                centerX = 0;
                centerY = 0;
            }
        }else{
            x=0;
            y=0;
            size=0;
            height=0;
            centerX = 0;
            centerY = 0;
        }
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    private float parseFloat(String text){
        // Text that does not parse prints a stack trace and gives 0. For example, "a_20_30_40"
        // gives x 0 and center (15, 40).
        float result = 0;
        try {
            result=  Float.parseFloat(text);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return result;
    }

    public String getGroup() {
        return group;
    }

    public float getHeight() {
        return height;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public boolean equals(Object obj) {
        // A null key never equals anything, even another null key.
        if (obj instanceof SvgPath && key != null && key.equalsIgnoreCase(((SvgPath) obj).getKey())) {
            return true;
        }
        return false;
    }

    public String getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }

    public Path getPath() {
        return path;
    }

    public float getSize() {
        return size;
    }

    public void setIndex(int index) {
        // Adds one, so 0 becomes the label "1".
        this.index = index + 1;
    }
}
