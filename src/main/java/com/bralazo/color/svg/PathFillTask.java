/*
 * Works out, off the UI thread, which region not yet filled a touch at (touchX, touchY) fills,
 * then reports the result to the activity on the UI thread. doInBackground first tries an exact
 * hit, with regions ordered nearest centre first, and accepts a hit within threshold only if that
 * fails. The first region accepted has its key appended to the caller's filledIds list, so this
 * task shares and changes that list. The activity is held weakly, and both the search and the
 * callback are skipped once it is gone or finishing.
 */
package com.bralazo.color.svg;

import android.os.AsyncTask;
import android.os.Build;

import com.bralazo.color.SvgActivity;
import com.bralazo.color.svg.hit.PathHitTest;
import com.bralazo.color.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class PathFillTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Weak so that a pending task does not keep a closed activity alive; it is checked again
     * before each use.
     */
    private WeakReference<SvgActivity> activityRef;
    private CopyOnWriteArrayList<SvgPath> regions;
    private ArrayList<String> filledIds;
    private float threshold;
    private int touchX;
    private int touchY;

    public PathFillTask(SvgActivity svgActivity, CopyOnWriteArrayList<SvgPath> regions,
                        ArrayList<String> filledIds,
                        float threshold, int touchX, int touchY) {
        super();
        activityRef = new WeakReference<>(svgActivity);
        this.regions = regions;
        this.filledIds = filledIds;
        this.threshold = threshold;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    //try to find the colored area with nearest distance to the clicked point.
    private boolean hitNearest(final int x, final int y) {
        // Negative coordinates are rejected at once, with no region tested and nothing marked.
        if (x < 0 || y < 0) {
            return false;
        }
        // On API 26 and later the shared list is reordered in place by distance from the touch to
        // each region centre. On older versions, or if sorting throws, regions are scanned in
        // their existing order. Example: centre (10, 0) and touch (13, 4) give a distance of 5.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            try {
                Collections.sort(regions, new Comparator<SvgPath>() {
                    @Override
                    public int compare(SvgPath o1, SvgPath o2) {
                        double r1 = Math.sqrt((o1.getCenterX() - x) * (o1.getCenterX() - x)
                                + (o1.getCenterY() - y) * (o1.getCenterY() - y));
                        double r2 = Math.sqrt((o2.getCenterX() - x) * (o2.getCenterX() - x)
                                + (o2.getCenterY() - y) * (o2.getCenterY() - y));
                        if (r1 == r2) {
                            return 0;
                        }
                        else {
                            if (r1 > r2) {
                                return 1;
                            }
                            else {
                                return -1;
                            }
                        }
                    }
                });
            } catch (Exception ex) {
            }
        }

        // The first unfilled region that contains the point wins, so with the sort applied the
        // nearest centre takes priority over overlapping regions further away.
        for (SvgPath svgPath : regions) {
            String key = svgPath.getKey();

            // not filled yet and hit by the point
            if (!filledIds.contains(key) && PathHitTest.containsPoint(svgPath, x, y)) {
                filledIds.add(key);
                return true;
            }
        }

        return false;
    }

    /** find the colored area hit by the clicked point within the threshold.
     */
    private boolean hitAny(final int x, final int y) {
        // Fallback pass in list order, which hitNearest may already have sorted, using the looser
        // threshold test; again only the first match is marked filled.
        for (SvgPath svgPath : regions) {
            String key = svgPath.getKey();

            // not filled yet and hit within the threshold
            if (!filledIds.contains(key) && PathHitTest.containsPointWithin(svgPath, x, y, threshold)) {
                filledIds.add(key);
                return true;
            }
        }

        return false;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        SvgActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            // The threshold pass runs only when the exact pass finds nothing, so each task adds at
            // most one key.
            if (!hitNearest(touchX, touchY)) {
                if (!hitAny(touchX, touchY)) {
                    return false;
                }
            }
            return true;
        }

        LogUtil.error("SVG 保存失败，svg activity已经销毁.");
        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean hitSuccess) {
        super.onPostExecute(hitSuccess);
        SvgActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            // hitSuccess is false both for a miss and when doInBackground found the activity
            // already gone.
            activity.onPointHit(hitSuccess);
        }
    }
}
