package com.bralazo.color.util;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

/**
 * Colour values for the pixel buffers of the bitmap colouring screen. Those buffers are copied
 * into the bitmap with copyPixelsFromBuffer, which takes each int as the bitmap's own memory
 * layout, not as an ARGB colour: on Android bytes R, G, B, A (the int reads 0xAABBGGRR); a
 * desktop graphics library (Robolectric's) may keep B, G, R, A, which reads as ARGB itself.
 */
public class ColorIndexEncoder {

    // whether this platform's ARGB_8888 memory holds red and blue the other way round from ARGB
    private static final boolean SWAP_RED_BLUE = readsSwapped();

    private static boolean readsSwapped() {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.setPixel(0, 0, 0xFF0000FF);
        int[] value = new int[1];
        probe.copyPixelsToBuffer(IntBuffer.wrap(value));
        return value[0] != 0xFF0000FF;
    }

    /**
     * The buffer value of an ARGB colour. On Android red and blue trade places: for example
     * 0xFF112233 gives 0xFF332211.
     */
    public static int encode(int argb) {
        if (!SWAP_RED_BLUE) {
            return argb;
        }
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
