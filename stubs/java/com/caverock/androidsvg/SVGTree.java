/*
 * Accessor for androidsvg 1.4's document tree (com.caverock:androidsvg-aar 1.4, which is real and on
 * the class path). 1.4 keeps SVG's element classes (SVG.Svg, Group, Path, PathDefinition, Style ...)
 * package-private; the app was written against a build where they were public. This class lives in
 * the library's package only to hand those members on: the root element, children, group/path
 * tests, id, transform, path data (walked through PathWalker) and the fill colour as an int.
 * Element arguments are the tree's own objects, typed Object outside this package.
 */
package com.caverock.androidsvg;

import android.graphics.Matrix;

import java.util.List;

public class SVGTree {

    /**
     * Receives a path's commands in order, with absolute coordinates (as SVG.PathDefinition holds
     * them; arcs keep the SVG elliptical arc parameters).
     */
    public interface PathWalker {
        void moveTo(float x, float y);

        void lineTo(float x, float y);

        void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3);

        void quadTo(float x1, float y1, float x2, float y2);

        void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y);

        void close();
    }

    /** The document's root &lt;svg&gt; element. */
    public static Object getRootElement(SVG svg) {
        return svg.getRootElement();
    }

    /** Children of the root element or of a group. */
    @SuppressWarnings("unchecked")
    public static List<Object> getChildren(Object container) {
        return (List<Object>) (List<?>) ((SVG.SvgContainer) container).getChildren();
    }

    public static boolean isGroup(Object node) {
        return node instanceof SVG.Group;
    }

    public static boolean isPath(Object node) {
        return node instanceof SVG.Path;
    }

    /** The element's id attribute, or null. */
    public static String getId(Object element) {
        return ((SVG.SvgElementBase) element).id;
    }

    /** The transform attribute of a path, or null. */
    public static Matrix getTransform(Object element) {
        return ((SVG.GraphicsElement) element).transform;
    }

    /** A path's d data, to be handed to walkPath. */
    public static Object getPathData(Object path) {
        return ((SVG.Path) path).d;
    }

    public static void walkPath(Object pathData, final PathWalker walker) {
        ((SVG.PathDefinition) pathData).enumeratePath(new SVG.PathInterface() {
            @Override
            public void moveTo(float x, float y) {
                walker.moveTo(x, y);
            }

            @Override
            public void lineTo(float x, float y) {
                walker.lineTo(x, y);
            }

            @Override
            public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
                walker.cubicTo(x1, y1, x2, y2, x3, y3);
            }

            @Override
            public void quadTo(float x1, float y1, float x2, float y2) {
                walker.quadTo(x1, y1, x2, y2);
            }

            @Override
            public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
                walker.arcTo(rx, ry, xAxisRotation, largeArcFlag, sweepFlag, x, y);
            }

            @Override
            public void close() {
                walker.close();
            }
        });
    }

    /**
     * The element's own fill colour as ARGB: the style attribute first, then the fill attribute.
     * 0 when neither gives a plain colour (fill="none" is also 0).
     */
    public static int getFillColour(Object element) {
        SVG.SvgElementBase e = (SVG.SvgElementBase) element;
        if (e.style != null && e.style.fill instanceof SVG.Colour) {
            return ((SVG.Colour) e.style.fill).colour;
        }
        if (e.baseStyle != null && e.baseStyle.fill instanceof SVG.Colour) {
            return ((SVG.Colour) e.baseStyle.fill).colour;
        }
        return 0;
    }
}
