package com.bralazo.color.svg.path;

import android.graphics.Path;

import com.caverock.androidsvg.SVGTree;

/**
 * Turns the commands of an SVG path's d data (absolute coordinates, as androidsvg parsed them)
 * into an android.graphics.Path. Elliptical arcs become cubic beziers.
 */
public class PathBuilder implements SVGTree.PathWalker {
    private final Object pathData;
    private Path path;
    // current point, and the start of the current subpath (close returns to it)
    private float lastX;
    private float lastY;
    private float startX;
    private float startY;

    /**
     * pathData is the path element's d data, from SVGTree.getPathData.
     */
    public PathBuilder(Object pathData) {
        this.pathData = pathData;
    }

    public Path build() {
        path = new Path();
        if (pathData != null) {
            SVGTree.walkPath(pathData, this);
        }
        return path;
    }

    @Override
    public void moveTo(float x, float y) {
        path.moveTo(x, y);
        lastX = startX = x;
        lastY = startY = y;
    }

    @Override
    public void lineTo(float x, float y) {
        path.lineTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.cubicTo(x1, y1, x2, y2, x3, y3);
        lastX = x3;
        lastY = y3;
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        path.quadTo(x1, y1, x2, y2);
        lastX = x2;
        lastY = y2;
    }

    /**
     * SVG elliptical arc from the current point to (x, y), by the endpoint to centre conversion of
     * the SVG specification, drawn as one cubic bezier per quarter turn or less.
     */
    @Override
    public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
        float x0 = lastX;
        float y0 = lastY;
        if (x0 == x && y0 == y) {
            return;
        }
        if (rx == 0 || ry == 0) {
            lineTo(x, y);
            return;
        }
        double radiusX = Math.abs(rx);
        double radiusY = Math.abs(ry);
        double angle = Math.toRadians(xAxisRotation % 360.0);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        // the midpoint of the chord in the ellipse's own axes
        double dx2 = (x0 - x) / 2.0;
        double dy2 = (y0 - y) / 2.0;
        double x1p = cos * dx2 + sin * dy2;
        double y1p = -sin * dx2 + cos * dy2;

        // radii too small for the chord are scaled up just enough
        double lambda = (x1p * x1p) / (radiusX * radiusX) + (y1p * y1p) / (radiusY * radiusY);
        if (lambda > 1) {
            radiusX *= Math.sqrt(lambda);
            radiusY *= Math.sqrt(lambda);
        }
        double rx2 = radiusX * radiusX;
        double ry2 = radiusY * radiusY;

        double num = rx2 * ry2 - rx2 * y1p * y1p - ry2 * x1p * x1p;
        double den = rx2 * y1p * y1p + ry2 * x1p * x1p;
        double coef = Math.sqrt(Math.max(0, num / den));
        if (largeArcFlag == sweepFlag) {
            coef = -coef;
        }
        double cxp = coef * radiusX * y1p / radiusY;
        double cyp = -coef * radiusY * x1p / radiusX;
        double cx = cos * cxp - sin * cyp + (x0 + x) / 2.0;
        double cy = sin * cxp + cos * cyp + (y0 + y) / 2.0;

        double ux = (x1p - cxp) / radiusX;
        double uy = (y1p - cyp) / radiusY;
        double vx = (-x1p - cxp) / radiusX;
        double vy = (-y1p - cyp) / radiusY;
        double theta = Math.atan2(uy, ux);
        double sweep = Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
        if (!sweepFlag && sweep > 0) {
            sweep -= 2 * Math.PI;
        } else if (sweepFlag && sweep < 0) {
            sweep += 2 * Math.PI;
        }

        int segments = (int) Math.ceil(Math.abs(sweep) / (Math.PI / 2) - 1e-7);
        if (segments < 1) {
            segments = 1;
        }
        double delta = sweep / segments;
        // control point distance along the tangent for a unit circle arc of delta
        double t = 4.0 / 3.0 * Math.tan(delta / 4);
        for (int i = 0; i < segments; i++) {
            double a1 = theta + i * delta;
            double a2 = a1 + delta;
            double cos1 = Math.cos(a1);
            double sin1 = Math.sin(a1);
            double cos2 = Math.cos(a2);
            double sin2 = Math.sin(a2);
            double p1x = cos1 - t * sin1;
            double p1y = sin1 + t * cos1;
            double p2x = cos2 + t * sin2;
            double p2y = sin2 - t * cos2;
            float endX = i == segments - 1 ? x : (float) (cx + radiusX * cos2 * cos - radiusY * sin2 * sin);
            float endY = i == segments - 1 ? y : (float) (cy + radiusX * cos2 * sin + radiusY * sin2 * cos);
            path.cubicTo(
                    (float) (cx + radiusX * p1x * cos - radiusY * p1y * sin),
                    (float) (cy + radiusX * p1x * sin + radiusY * p1y * cos),
                    (float) (cx + radiusX * p2x * cos - radiusY * p2y * sin),
                    (float) (cy + radiusX * p2x * sin + radiusY * p2y * cos),
                    endX, endY);
        }
        lastX = x;
        lastY = y;
    }

    @Override
    public void close() {
        path.close();
        lastX = startX;
        lastY = startY;
    }
}
