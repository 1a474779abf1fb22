package com.bralazo.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.chuanmo.android.funcolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgTestScreenTest {

    @Test
    public void showsTheSampleBlocksAndOverlayPaths() {
        SvgTestActivity activity = Robolectric.buildActivity(SvgTestActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        View pathView = activity.findViewById(R.id.pathView);
        Bitmap bitmap = Bitmap.createBitmap(pathView.getWidth(), pathView.getHeight(), Bitmap.Config.ARGB_8888);
        pathView.draw(new Canvas(bitmap));
        // the paths of the sample (res/raw/sample_house.svg) span x 0..400, y 4..400; they are fitted
        // into the view and centred
        float scale = Math.min(pathView.getWidth() / 400f, pathView.getHeight() / 396f);
        float left = (pathView.getWidth() - 400 * scale) / 2;
        float top = (pathView.getHeight() - 396 * scale) / 2 - 4 * scale;
        int[][] expected = {
                {80, 80, 0xffffb703},   // sun, a block drawn from arcs
                {150, 270, 0xffe63946}, // house wall, a block with holes
                {162, 217, 0xff8ecae6}, // window block over the wall's hole
                {50, 380, 0xff52b788},  // ground
                {7, 200, 0xff333333},   // frame, an overlay path
                {200, 393, 0xff333333}, // frame over the ground: overlay paths are drawn over the blocks
        };
        for (int[] e : expected) {
            int pixel = bitmap.getPixel((int) (left + e[0] * scale), (int) (top + e[1] * scale));
            assertEquals("at " + e[0] + "," + e[1], Integer.toHexString(e[2]), Integer.toHexString(pixel));
        }
        assertEquals(Color.TRANSPARENT, bitmap.getPixel((int) (left + 200 * scale), (int) (top + 40 * scale)));
    }
}
