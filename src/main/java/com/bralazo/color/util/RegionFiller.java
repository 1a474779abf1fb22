/*
 * Fills horizontal pixel runs in a pixel array 2048 pixels wide, spreading outward from a center
 * run. Each run is a left, top, right triple. fillTo takes a growing total and fills only the runs
 * added since the last call, starting at the center and then alternating right and left until one
 * side runs out.
 */
package com.bralazo.color.util;

import java.util.ArrayList;

/**
 * Region填充
 */

public class RegionFiller {

    //分段总数
    private final int regionCount;

    //所有分段信息
    private final ArrayList<int[]> regions; //left top right

    //方向 向左-向右
    private boolean forward = true;

    //分段填充左边索引
    private int leftIndex;
    //分段填充右边索引
    private int rightIndex;

    //已处理个数
    private int processedCount = 0;

    public RegionFiller(int centerIndex, ArrayList<int[]> regions) {
        this.regions = regions;
        //初始化分段数据信息
        this.leftIndex = centerIndex;
        // The center run counts as the left side, so it is filled first.
        this.rightIndex = centerIndex + 1;
        //分段总数
        this.regionCount = this.regions.size();
    }

    /**
     * 向左分段填充
     */
    private void fillLeftRow(int[] pixels, int color) {
        fillRow(pixels, color, this.regions.get(this.leftIndex));
        this.leftIndex--;
        forward = false;
    }

    /**
     * 向右分段填充
     */
    private void fillRightRow(int[] pixels, int color) {
        fillRow(pixels, color, this.regions.get(this.rightIndex));
        this.rightIndex++;
        forward = true;
    }

    /**
     * 单行填充
     *
     * @param region left top right
     */
    private void fillRow(int[] pixels, int color, int[] region) {
        int encodedColor = ColorIndexEncoder.encode(color);
        int left = region[0];
        int top = region[1];
        int right = region[2];

        for (int i = left; i <= right; i++) {
            // Rows are 2048 pixels wide, so run {10, 3, 12} writes indexes 6154 to 6156.
            int index = top * 2048 + i;
            pixels[index] = encodedColor;
        }
    }

    /**
     * 执行指定次数填充
     *
     * @param newCount 从初始化到现在需要填充几段
     */
    public synchronized void fillTo(int[] pixels, int color, int newCount) {
        //left top right
        LogUtil.debug("doSome: 开始: " + newCount);
        // newCount is cumulative, so processedCount 2 and newCount 5 fill up to three regions.
        int remaining = newCount - processedCount;
        LogUtil.debug("lastCount: " + processedCount + "  do count: " + remaining);
        //count 减到0的时候停止
        while (remaining > 0 && (this.leftIndex >= 0 || this.rightIndex < regionCount)) {
            if (forward) {
                //还有可填充的先填充
                if (this.leftIndex >= 0) {
                    fillLeftRow(pixels, color);
                    remaining--;
                } else {
                    forward = false;
                }
            } else {
                if (this.rightIndex < this.regionCount) {
                    fillRightRow(pixels, color);
                    remaining--;
                } else {
                    forward = true;
                }
            }
        }
        // A newCount at or below processedCount fills nothing, yet it still becomes the new
        // baseline.
        processedCount = newCount;
        LogUtil.debug("doSome: 结束");
    }

}
