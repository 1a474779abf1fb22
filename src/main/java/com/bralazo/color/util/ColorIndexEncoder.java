package com.bralazo.color.util;

/**
 * Colour values for the pixel buffers of the bitmap colouring screen. Those buffers are copied
 * into the bitmap with copyPixelsFromBuffer, which takes each int as the bitmap's own memory
 * layout (bytes R, G, B, A, so the int reads 0xAABBGGRR), not as an ARGB colour.
 */
public class ColorIndexEncoder {

    /**
     * The buffer value of an ARGB colour: red and blue trade places. For example 0xFF112233
     * gives 0xFF332211.
     */
    public static int encode(int argb) {
        return (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >> 16) & 0xFF);
    }

    /**
     * True when the ARGB colour's luma (0.299 R + 0.587 G + 0.114 B) is below half.
     */
    public static boolean isDark(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return 0.299 * r + 0.587 * g + 0.114 * b < 128;
    }
}
