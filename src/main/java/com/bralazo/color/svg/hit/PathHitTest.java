package com.bralazo.color.svg.hit;

import android.graphics.Path;
import android.graphics.Region;

import com.bralazo.color.svg.SvgPath;

/**
 * Hit tests of a point against a region's path, in the path's (picture) coordinates.
 */
public class PathHitTest {

    /**
     * True when the pixel at (x, y) lies inside the filled path.
     */
    public static boolean containsPoint(SvgPath svgPath, int x, int y) {
        return intersects(svgPath.getPath(), x, y, x + 1, y + 1);
    }

    /**
     * True when the path covers any pixel of the square reaching threshold (rounded up) from
     * (x, y) on each side.
     */
    public static boolean containsPointWithin(SvgPath svgPath, int x, int y, float threshold) {
        int d = (int) Math.ceil(threshold);
        return intersects(svgPath.getPath(), x - d, y - d, x + d + 1, y + d + 1);
    }

    private static boolean intersects(Path path, int left, int top, int right, int bottom) {
        Region region = new Region();
        region.setPath(path, new Region(left, top, right, bottom));
        return !region.isEmpty();
    }
}
