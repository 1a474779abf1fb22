/*
 * Palette list for the coloring screen: each row's CircleView shows one color, its number and the
 * percent of that color's indexes found in the shared painted list. A fully painted color swaps
 * the number for a tinted Lottie animation and reports to OnColorPositionChangedListener.
 * selectedPosition decides which row is drawn larger and selected, and clicks move it through
 * setSelectedPosition, which rebinds both affected rows. Row sizes are computed in
 * onCreateViewHolder and read in onBindViewHolder.
 */
package com.bralazo.color.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.bean.ColorBean;
import com.bralazo.color.bean.FunColorBean;
import com.bralazo.color.util.ColorIndexEncoder;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.view.CircleView;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private List<FunColorBean> colors;
    private int selectedSize;
    private int unselectedSize;
    private List<Integer> paintedIndexes;
    private boolean drawing;
    private boolean animating;

    private int selectedPosition;  //选中的颜色在列表中的位置
    private OnColorPositionChangedListener positionListener;

    /**
     * paintedIndexes is read at each bind, so the caller's list can keep growing.
     */
    public ColorAdapter(List<FunColorBean> colors, List<Integer> paintedIndexes) {
        this.colors = colors;
        this.paintedIndexes = paintedIndexes;
    }

    /**
     * ColorBean channels go straight to Color.argb, which expects each value in 0..255.
     */
    private int toArgb(ColorBean colorBean) {
        return Color.argb(colorBean.getA(), colorBean.getR(), colorBean.getG(), colorBean.getB());
    }

    /**
     * Percent painted, e.g. 3 of 4 indexes present in paintedIndexes gives 3 * 100 / 4 = 75. An
     * empty indexes list divides 0 by 0 in float and yields NaN, which never passes the >= 100
     * check. Each contains call scans the painted list, so the cost grows with both lists.
     */
    private float computeProgress(List<Integer> indexes, List<Integer> paintedIndexes) {
        int totalCount = indexes.size();
        int paintedCount = 0;
        for (Integer index : indexes) {
            if (paintedIndexes.contains(index)) {
                paintedCount += 1;
            }
        }
        return paintedCount * 100f / totalCount;
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        final FunColorBean color = colors.get(position);
        final int argb = toArgb(color.getColor());
        final List<Integer> indexes = color.getIndexes();
        boolean selected = selectedPosition == position;
        float progress = computeProgress(indexes, paintedIndexes);
        // The finished state is shown only while a listener is set, and onAnimationFinished is
        // reported right after playAnimation starts, inside the bind.
        if (progress >= 100 && positionListener != null) {
            // White tint for colors that ColorIndexEncoder.isDark reports as dark, green
            // otherwise.
            int fillColor = ColorIndexEncoder.isDark(argb) ? Color.WHITE : Color.GREEN;
            holder.colorView.setText("");
            holder.colorView.invalidate();
            holder.animationView.setVisibility(View.VISIBLE);
            holder.animationView.setSpeed(1.2f);
            // The "**" key path matches every layer, so the filter tints the whole animation.
            holder.animationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(new SimpleColorFilter(fillColor)));
            LogUtil.debug("Lottie Duration: " + holder.animationView.getDuration());
            holder.animationView.playAnimation();
            positionListener.onAnimationFinished(position);
        } else {
            // A recycled holder may come from a finished row, so the animation is hidden and
            // stopped and the number restored.
            holder.animationView.setVisibility(View.INVISIBLE);
            holder.animationView.cancelAnimation();
            holder.colorView.setText(color.getPosition());
        }

        ViewGroup.LayoutParams params = holder.colorView.getLayoutParams();
        // 46dp when selected, 40dp otherwise.
        int size = selected ? selectedSize : unselectedSize;
        params.width = size;
        params.height = size;
        holder.colorView.setLayoutParams(params);
        holder.colorView.setColor(argb);
        holder.colorView.setSelected(selected);
        holder.colorView.setProgress(progress);
        holder.colorView.invalidate();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Clicks are ignored while setDrawing(true) is in effect.
                if (drawing) {
                    LogUtil.debug("\u9875\u9762\u6b63\u5728\u7ed8\u5236");
                    return;
                }
                if (animating) {
                    LogUtil.debug("\u6b63\u5728\u6267\u884c\u52a8\u753b");
                    return;
                }
                // Read at click time because the position captured at bind can be stale after
                // items move.
                int position = holder.getAdapterPosition();
                if (position != selectedPosition) {
                    // Runs before the listener call so the listener receives the new
                    // selectedPosition.
                    setSelectedPosition(position);
                    if (positionListener != null) {
                        // 颜色条目点击事件
                        positionListener.onColorItemClick(selectedPosition, argb, color);
                    }
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Set on holder creation; every bind follows a creation, so binds read values already set.
        unselectedSize = ScreenUtil.dpToPx(context, 40F);
        selectedSize = ScreenUtil.dpToPx(context, 46F);

        return new ColorViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_item, parent, false));
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    /**
     * Repeating the current position is a no-op; otherwise the old and new rows are both rebound
     * so one shrinks and the other grows.
     */
    public void setSelectedPosition(int position) {
        int lastPosition = selectedPosition;
        if (lastPosition == position) {
            return;
        }
        selectedPosition = position;
        notifyItemChanged(lastPosition);
        notifyItemChanged(selectedPosition);
    }

    public void setOnPositionChangedListener(OnColorPositionChangedListener positionListener) {
        this.positionListener = positionListener;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private CircleView colorView;
        private LottieAnimationView animationView;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.circle_view);
            animationView = itemView.findViewById(R.id.lottie);
        }
    }

    /**
     * Callbacks from bind (a color became fully painted) and from clicks (a different color was
     * chosen, with its ARGB value and bean).
     */
    public interface OnColorPositionChangedListener {
        void onAnimationFinished(int position);

        void onColorItemClick(int position, int color, FunColorBean colorBean);
    }
}
