/*
 * Loads a sample SVG from raw resources, turns the paths inside its top-level groups into filled
 * ColorfulPath objects and hands them to a PathView as two lists. collectPaths fills both lists
 * before they are passed to the view, and the size of each list is logged.
 */
package com.bralazo.color;

import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.caverock.androidsvg.SVGTree;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.bean.ColorfulPath;
import com.bralazo.color.svg.path.PathBuilder;
import com.bralazo.color.view.PathView;

import java.util.ArrayList;

public class SvgTestActivity extends AppCompatActivity {

    private SVG svgDocument;       // 原始 SVG
    private ArrayList<ColorfulPath> blocks = new ArrayList<>();
    private ArrayList<ColorfulPath> others = new ArrayList<>();
    private PathView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_view);

        pathView = findViewById(R.id.pathView);

        // the sample picture shipped in res/raw
        try {
            svgDocument = SVG.getFromResource(getResources(), R.raw.sample_house);
        } catch (SVGParseException e) {
            Log.e("SvgTestActivity", "sample SVG not parsed", e);
            finish();
            return;
        }
        collectPaths(svgDocument);
        Log.d("SvgTestActivity", "SVG path blocks 数量: " + blocks.size());

        pathView.setColorfulPaths(blocks);
        pathView.setOtherPaths(others);
        pathView.invalidate(); // 可选，让画布刷新

        Log.d("SvgTestActivity", "SVG path others 数量: " + others.size());
    }
    /**
     * 将 SVG 元素转换为 ColorfulPath
     */
    private ColorfulPath toColorfulPath(Object ele) {
        // Only path elements are converted; anything else yields null, which addPaths skips. A
        // fill value of 0, which is fully transparent in ARGB, is replaced with opaque black so
        // the path stays visible.
        if (SVGTree.isPath(ele)) {
            String id = SVGTree.getId(ele);
            Object pathData = SVGTree.getPathData(ele);
            PathBuilder pathBuilder = new PathBuilder(pathData);
            Path path = pathBuilder.build();
            ColorfulPath colorfulPath = new ColorfulPath(id, path);
            int color = SVGTree.getFillColour(ele);
            if (color == 0) {
                color = Color.BLACK;
            }
            colorfulPath.setFillColor(color);
            return colorfulPath;
        }
        return null;
    }

    /**
     * 遍历 SVG Group，将图形转换为 ColorfulPath
     */
    private void addPaths(ArrayList<ColorfulPath> result, Object group) {
        // Only direct children are converted; nested groups are not entered.
        for (Object ele : SVGTree.getChildren(group)) {
            ColorfulPath colorfulPath = toColorfulPath(ele);
            if (colorfulPath != null) {
                result.add(colorfulPath);
            }
        }
    }

    /**
     * 收集 blocks 和其他 path
     */
    private void collectPaths(SVG svg) {
        // Only top-level groups are read, and only their direct children. A group whose id equals
        // "blocks" (any case) fills blocks, and every other group fills others.
        for (Object node : SVGTree.getChildren(SVGTree.getRootElement(svg))) {
            if (!SVGTree.isGroup(node)) continue;
            if (SVGTree.getId(node).equalsIgnoreCase("blocks")) {
                addPaths(blocks, node);
            } else {
                addPaths(others, node);
            }
        }
    }

}
