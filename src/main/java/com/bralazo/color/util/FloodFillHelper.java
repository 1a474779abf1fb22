package com.bralazo.color.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Regions of the bitmap colouring screen. A region is named by the index of one of its pixels,
 * read as NumberUtil.quotientRemainder reads it: x = index % width, y = height - index / width.
 * The region is every pixel joined to that one without crossing an outline pixel (an opaque dark
 * pixel), found by a scanline flood fill and kept as row spans {left, top, right} (both ends
 * inclusive), the form RegionFiller takes. Outlines are read from the first pixel buffer handed
 * to sync or fillRegion (the cover's pixels), and each region is worked out once.
 */
public class FloodFillHelper {
    // the colour sync paints the regions of the selected colour with until they are filled
    private static final int HIGHLIGHT_COLOR = 0xFFBFBFBF;

    private final int width;
    private final int height;
    private int[] outlinePixels;
    private HashMap<Integer, ArrayList<int[]>> regions = new HashMap<>();

    public FloodFillHelper(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Notes in the log which screen uses the flood fill.
     */
    public static void register(String tag, Object owner) {
        LogUtil.debug("FloodFillHelper registered: " + tag);
    }

    /**
     * The region among possible that holds (x, y); failing that, the one with a pixel nearest to
     * (x, y) within radius (a square reaching radius each side). -1 when there is none.
     */
    public synchronized Integer findRegion(int x, int y, int radius, List<Integer> possible) {
        if (outlinePixels == null) {
            return -1;
        }
        Integer nearest = -1;
        long nearestDistance = Long.MAX_VALUE;
        for (Integer index : possible) {
            for (int[] span : getSpans(index)) {
                int top = span[1];
                if (Math.abs(top - y) > radius) {
                    continue;
                }
                int dx = x < span[0] ? span[0] - x : (x > span[2] ? x - span[2] : 0);
                if (dx > radius) {
                    continue;
                }
                if (dx == 0 && top == y) {
                    return index;
                }
                long distance = (long) dx * dx + (long) (top - y) * (top - y);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = index;
                }
            }
        }
        return nearest;
    }

    /**
     * A new list of the region's row spans {left, top, right}.
     */
    public synchronized ArrayList<int[]> getRegionPoints(Integer region) {
        return new ArrayList<>(getSpans(region));
    }

    /**
     * Writes the colour (ARGB, stored through ColorIndexEncoder.encode) into every pixel of the
     * region.
     */
    public synchronized void fillRegion(int[] pixels, int color, int region) {
        if (outlinePixels == null) {
            outlinePixels = pixels;
        }
        int value = ColorIndexEncoder.encode(color);
        for (int[] span : getSpans(region)) {
            int row = span[1] * width;
            for (int i = span[0]; i <= span[2]; i++) {
                pixels[row + i] = value;
            }
        }
    }

    /**
     * Brings a buffer just reset to the saved pixels up to date: the regions of the selected
     * colour that are not filled yet are painted with the highlight colour. Filled regions keep
     * the colours the buffer holds.
     */
    public synchronized void sync(int[] pixels, List<Integer> filledIndexes, List<Integer> targetIndexes) {
        if (outlinePixels == null) {
            outlinePixels = pixels;
        }
        for (Integer index : targetIndexes) {
            if (!filledIndexes.contains(index)) {
                fillRegion(pixels, HIGHLIGHT_COLOR, index);
            }
        }
    }

    /**
     * Drops the outline buffer and the regions worked out.
     */
    public synchronized void release() {
        outlinePixels = null;
        regions.clear();
    }

    private ArrayList<int[]> getSpans(int index) {
        ArrayList<int[]> spans = regions.get(index);
        if (spans == null) {
            spans = outlinePixels == null ? new ArrayList<int[]>() : scan(index);
            regions.put(index, spans);
        }
        return spans;
    }

    private boolean isOutline(int pixel) {
        return (pixel >>> 24) >= 0x80 && ColorIndexEncoder.isDark(pixel);
    }

    /**
     * Scanline flood fill from the region's pixel over non-outline pixels.
     */
    private ArrayList<int[]> scan(int index) {
        ArrayList<int[]> spans = new ArrayList<>();
        int[] xy = NumberUtil.quotientRemainder(index, width);
        int startX = xy[0];
        int startY = Math.min(xy[1], height - 1);
        if (isOutline(outlinePixels[startY * width + startX])) {
            return spans;
        }
        boolean[] visited = new boolean[width * height];
        ArrayList<int[]> stack = new ArrayList<>();
        stack.add(new int[]{startX, startY});
        while (!stack.isEmpty()) {
            int[] p = stack.remove(stack.size() - 1);
            int y = p[1];
            int row = y * width;
            if (visited[row + p[0]]) {
                continue;
            }
            int left = p[0];
            while (left > 0 && !visited[row + left - 1] && !isOutline(outlinePixels[row + left - 1])) {
                left--;
            }
            int right = p[0];
            while (right < width - 1 && !visited[row + right + 1] && !isOutline(outlinePixels[row + right + 1])) {
                right++;
            }
            for (int i = left; i <= right; i++) {
                visited[row + i] = true;
            }
            spans.add(new int[]{left, y, right});
            // seeds on the rows above and below: one at the start of each open run under the span
            for (int ny = y - 1; ny <= y + 1; ny += 2) {
                if (ny < 0 || ny >= height) {
                    continue;
                }
                int nrow = ny * width;
                boolean inRun = false;
                for (int i = left; i <= right; i++) {
                    boolean open = !visited[nrow + i] && !isOutline(outlinePixels[nrow + i]);
                    if (open && !inRun) {
                        stack.add(new int[]{i, ny});
                    }
                    inRun = open;
                }
            }
        }
        return spans;
    }
}
