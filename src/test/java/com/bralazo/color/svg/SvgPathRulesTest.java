/*
 * Runs under Robolectric with native graphics, so Path and Region compute real geometry. Tap tests
 * go through PathHitTest against a 100 by 100 square. Path data is parsed by androidsvg, read out
 * through SVGTree, rebuilt by PathBuilder and then probed at single points in a Region. The
 * picture test fetches the encrypted file over HTTP from the server that AppTestSupport.serve
 * starts, and compares the decrypted text with the plain SVG kept beside it.
 */
package com.bralazo.color.svg;

import android.graphics.Path;
import android.graphics.Region;

import com.bralazo.color.AppTestSupport;
import com.bralazo.color.svg.hit.PathHitTest;
import com.bralazo.color.svg.path.PathBuilder;
import com.bralazo.color.util.AesUtil;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the colouring screen rests on: hit tests of taps against a region, the paths built
 * from an SVG's path data, and decryption of a picture file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgPathRulesTest {

    @Test
    public void hitTestTakesPointsInsideOnTheEdgeAndWithinTheThreshold() {
        Path square = new Path();
        square.addRect(100, 100, 200, 200, Path.Direction.CW);
        SvgPath region = new SvgPath("145_145_10_10", square, null);

        assertTrue(PathHitTest.containsPoint(region, 150, 150));
        // on the edge: the left and top edges are inside, the right one is reached within the threshold
        assertTrue(PathHitTest.containsPoint(region, 100, 150));
        assertTrue(PathHitTest.containsPoint(region, 150, 100));
        // x 200 is the square's right edge, which containsPoint does not count; a threshold of 1
        // is enough to take it in.
        assertFalse(PathHitTest.containsPoint(region, 200, 150));
        assertTrue(PathHitTest.containsPointWithin(region, 200, 150, 1f));
        // outside
        assertFalse(PathHitTest.containsPoint(region, 205, 150));
        // (205, 150) lies 5 past the right edge at 200, so a threshold of 2 stops short and 5.5
        // reaches it.
        assertFalse(PathHitTest.containsPointWithin(region, 205, 150, 2f));
        assertTrue(PathHitTest.containsPointWithin(region, 205, 150, 5.5f));
    }

    @Test
    public void pathBuilderFollowsEachCommandIncludingArcs() throws Exception {
        List<Path> paths = build(
                "M 10 10 L 90 10 L 90 90 Z",               // lines and close
                "M 0 100 C 0 0 100 0 100 100 Z",           // cubic, top at y 25
                "M 0 100 Q 50 0 100 100 Z",                // quadratic, top at y 50
                "M 0 50 A 50 50 0 0 1 100 50 Z",           // arc sweeping over the top
                "M 0 50 A 50 50 0 0 0 100 50 Z",           // arc sweeping under the bottom
                "M 50 0 A 50 50 0 1 1 0 50 Z",             // large arc: three quarters round (50, 50)
                "M 50 0 A 50 50 0 0 1 0 50 Z",             // small arc round (0, 0)
                "M 0 50 A 10 10 0 0 1 100 50 Z",           // radii too small: scaled up to 50
                "M 50 0 A 50 25 90 0 1 50 100 Z",          // rotated ellipse: 25 wide, 50 high
                "M 0 50 L 100 50 L 100 0 Z A 50 50 0 0 0 100 50 Z"); // after close the arc starts at (0, 50)

        assertInOut(paths.get(0), new int[]{80, 20}, new int[]{20, 80});
        // The cubic's top is 0.125·100 + 0.375·0 + 0.375·0 + 0.125·100 = 25 at t 0.5, so y 30 is
        // inside and y 20 is above it.
        assertInOut(paths.get(1), new int[]{50, 30}, new int[]{50, 20});
        // The quadratic's top is 0.25·100 + 0.5·0 + 0.25·100 = 50, which puts y 55 inside and y 45
        // above.
        assertInOut(paths.get(2), new int[]{50, 55}, new int[]{50, 45});
        assertInOut(paths.get(3), new int[]{50, 10}, new int[]{50, 90});
        assertInOut(paths.get(4), new int[]{50, 90}, new int[]{50, 10});
        // The arc's centre is (50, 50), and the chord x + y = 50 cuts off the missing quarter.
        // (15, 15) lies within radius 50 of the centre (about 49.5), yet x + y = 30 puts it on the
        // cut-off side.
        assertInOut(paths.get(5), new int[]{75, 80}, new int[]{15, 15});
        // Round (0, 0), (30, 30) lies at radius about 42 and has x + y = 60, so it sits between
        // the chord and the arc; (70, 70) lies at radius about 99.
        assertInOut(paths.get(6), new int[]{30, 30}, new int[]{70, 70});
        assertInOut(paths.get(7), new int[]{50, 10}, new int[]{50, 90});
        // The centre is (50, 50) and the ellipse reaches x 75 on the right, so x 70 is inside and
        // x 80 is outside.
        assertInOut(paths.get(8), new int[]{70, 50}, new int[]{80, 50});
        assertInOut(paths.get(9), new int[]{50, 90}, new int[]{50, 110});
    }

    @Test
    public void decryptsAGoodPictureFileAndGivesNothingForACorruptOne() throws Exception {
        byte[] served = fetch(AppTestSupport.serve() + "/pic/art/p01-house.bin");
        // This is a relative path, so the test must run with the project root as its working
        // directory.
        String svg = new String(Files.readAllBytes(new File("stubs/server/data/pic/art/p01-house.svg").toPath()), StandardCharsets.UTF_8);

        assertEquals(svg, AesUtil.decryptToString(served));
        // Cutting 3 bytes off the file must give an empty string, not an exception.
        assertEquals("", AesUtil.decryptToString(Arrays.copyOf(served, served.length - 3)));
    }

    private static List<Path> build(String... data) throws Exception {
        StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 200 200\"><g id=\"blocks\">");
        for (String d : data) {
            svg.append("<path fill=\"#000000\" d=\"").append(d).append("\"/>");
        }
        svg.append("</g></svg>");
        // Child 0 of the root is the "blocks" group. Its children come in document order, so
        // paths[i] is built from data[i].
        Object group = SVGTree.getChildren(SVGTree.getRootElement(SVG.getFromString(svg.toString()))).get(0);
        Path[] paths = new Path[data.length];
        List<Object> nodes = SVGTree.getChildren(group);
        for (int i = 0; i < nodes.size(); i++) {
            paths[i] = new PathBuilder(SVGTree.getPathData(nodes.get(i))).build();
        }
        return Arrays.asList(paths);
    }

    private static void assertInOut(Path path, int[] inside, int[] outside) {
        Region region = new Region();
        // The clip region bounds the area the Region takes from the path. It is set well beyond
        // the 0..100 shapes so that none of them is cut.
        region.setPath(path, new Region(-200, -200, 400, 400));
        assertTrue(Arrays.toString(inside) + " inside", region.contains(inside[0], inside[1]));
        assertFalse(Arrays.toString(outside) + " outside", region.contains(outside[0], outside[1]));
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The file is read in 4 KB chunks until read returns -1; try-with-resources closes the
            // stream even when a read fails.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
