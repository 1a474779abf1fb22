/*
 * A RecyclerView adapter showing one circle per remaining color key. Each circle shows its group's
 * number and a progress value: the share of that group's paths whose keys appear in the completed
 * list. setData must supply the keys and groups before any layout, because getItemCount reads
 * colorKeys. Both lists are held by reference, so the caller's later changes show on the next
 * bind. Taps and selectPosition update selectedPosition and report to the listener. completeItem
 * removes a finished key and reports the key that is selected next.
 */
package com.bralazo.color.svg;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.view.CircleView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgPaletteAdapter extends RecyclerView.Adapter<SvgPaletteAdapter.PaletteViewHolder> {
    /**
     * A value of -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    /**
     * Both sizes stay 0 until the first view holder is created, since dp conversion needs a
     * context.
     */
    private int normalSize;
    private int selectedSize;
    /**
     * Holds path keys, not color keys, and shares the list passed to setCompletedKeys.
     */
    private ArrayList<String> completedKeys = new ArrayList<String>();
    /**
     * Each key is a color as a decimal integer string and also a key into groups; the list shrinks
     * as colors are finished.
     */
    private ArrayList<String> colorKeys;
    private Map<String, CopyOnWriteArrayList<SvgPath>> groups;
    private PositionChangedListener positionListener;
    /**
     * While true, taps on items are ignored.
     */
    public boolean animating = false;

    private void notifySelected(int pos) {
        // Only reports the key; selectedPosition is not changed here. Positions at or past the end
        // are skipped.
        if (positionListener != null&&pos<colorKeys.size()) {
            String key = colorKeys.get(pos);
            positionListener.onPositionSelected(pos, key);
        }
    }

    /**
     * Moves the highlight and also reports the key to the listener.
     */
    public void selectPosition(int pos) {
        setSelectedPosition(pos);
        if (positionListener != null&&pos<getItemCount()) {
            String key = colorKeys.get(pos);
            positionListener.onPositionSelected(pos, key);
        }
    }

    /**
     * True only when every path in the group has its key in completedKeys. For example, 3 of 4
     * gives 75 and returns false. Negative positions, missing or empty groups and any exception
     * return false.
     */
    public boolean isComplete(int pos) {
        if(pos<0){
            return false;
        }
        try {
            String key = colorKeys.get(pos);
            CopyOnWriteArrayList<SvgPath> paths = groups.get(key);
            if (paths != null && paths.size() > 0) {
                boolean isComplete = false;
                int len = paths.size();
                int completePathCount = 0;
                for (int i = 0; i < paths.size(); i++) {
                    String pk = paths.get(i).getKey();
                    if (completedKeys.contains(pk)) {
                        completePathCount++;
                    }
                }
                float percent = (100.0f * completePathCount) / len;
                if (percent >= 100.0f) {
                    isComplete = true;
                }
                return isComplete;
            }
        }catch (Exception e){}
        return false;
    }

    class PaletteViewHolder extends RecyclerView.ViewHolder {
        private CircleView circleView;
        private LottieAnimationView lottieView;

        public PaletteViewHolder(View itemView) {
            super(itemView);
            circleView = itemView.findViewById(R.id.circle_view);
            lottieView = itemView.findViewById(R.id.lottie);
        }
    }

    public void completeItem(int position, String nowCompleteKey) {
        // A key that is no longer in the list is ignored.
        if (colorKeys != null && colorKeys.indexOf(nowCompleteKey) == -1) {
            Log.d("luckluck", "onPositionComplete -1 !");
            return;
        }
        // When the finished item is not the last, the next key slides into its position and the
        // selection index stays put. For example, with 5 keys and position 2 finished, the key
        // that was at 3 is now at 2 and is the one reported.
        if (position < getItemCount() - 1) {
            colorKeys.remove(position);
            notifyItemRemoved(position);
            // Redraws the item that slid into place so it shows the selected size.
            notifyItemChanged(position);
            notifySelected(position);
        } else {
            if (position > 0) {
                colorKeys.remove(position);
                notifyItemRemoved(position);
                // When the last item is finished, the selection moves back one.
                selectedPosition = position - 1;
                notifyItemChanged(selectedPosition);
                notifySelected(selectedPosition);
            } else {
                // The only key is done, so the list is emptied.
                colorKeys.clear();
                notifyDataSetChanged();
                LogUtil.debug("完成画图");
            }
        }
    }

    public void setCompletedKeys(ArrayList<String> completedKeys) {
        this.completedKeys = completedKeys;
    }

    @Override
    public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        normalSize = ScreenUtil.dpToPx(context, 40.0F);
        selectedSize = ScreenUtil.dpToPx(context, 46.0F);
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.edit_item, parent, false);
        return new PaletteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PaletteViewHolder holder, int position) {
        final String key = colorKeys.get(position);
        // For example, 2 of 8 paths complete gives 25.
        boolean isSelected = selectedPosition == position;
        CopyOnWriteArrayList<SvgPath> paths = groups.get(key);
        if (paths != null && paths.size() > 0) {
            int len = paths.size();
            int completePathCount = 0;
            for (int i = 0; i < paths.size(); i++) {
                String pk = paths.get(i).getKey();
                if (completedKeys.contains(pk)) {
                    completePathCount++;
                }
            }
            float percent = (100.0f * completePathCount) / len;
            // A complete group calls onPositionFinished each time it is bound, and only while a
            // listener is set.
            if (percent >= 100.0f && positionListener != null) {
                holder.circleView.setText("");
                holder.circleView.invalidate();
                holder.lottieView.setVisibility(View.VISIBLE);
                holder.lottieView.setSpeed(1.5f);
                holder.lottieView.playAnimation();
                positionListener.onPositionFinished(position, key);
            } else {
                holder.lottieView.setVisibility(View.INVISIBLE);
                holder.lottieView.cancelAnimation();
                // The label is the first path's index, which SvgPath stores one-based.
                holder.circleView.setText(String.valueOf(paths.get(0).getIndex()));
            }
            ViewGroup.LayoutParams layoutParams = holder.circleView.getLayoutParams();
            int size = isSelected ? selectedSize : normalSize;
            layoutParams.width = size;
            layoutParams.height = size;
            holder.circleView.setLayoutParams(layoutParams);

            // The key holds the color as a decimal integer string. Integer.parseInt throws
            // NumberFormatException for anything else.
            holder.circleView.setColor(Integer.parseInt(key));
            holder.circleView.setSelected(isSelected);
            holder.circleView.setProgress(percent);
            holder.circleView.invalidate();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (animating) {
                        LogUtil.debug("正在执行动画");
                        return;
                    }
                    // The position is read at tap time, because removals in completeItem can shift
                    // where this key sits.
                    int position = holder.getAdapterPosition();
                    setSelectedPosition(position);
                    if (positionListener != null) {
                        positionListener.onPositionSelected(position, key);
                    }
                }
            });
        }else{
            // When a key has no group, the holder keeps whatever it last showed and gets no new
            // click listener.
            Log.d("luckluck", "onBindViewHolder error !");
        }
    }

    @Override
    public int getItemCount() {
        return colorKeys.size();
    }

    public void setData(ArrayList<String> colorKeys, Map<String, CopyOnWriteArrayList<SvgPath>> groups) {
        // Only the references are stored; the caller triggers the redraw.
        this.colorKeys = colorKeys;
        this.groups = groups;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setSelectedPosition(int position) {
        // Selecting the current position does nothing; otherwise both the old and the new item are
        // redrawn.
        if (selectedPosition == position) {
            return;
        }
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    public void setPositionChangedListener(PositionChangedListener positionListener) {
        this.positionListener = positionListener;
    }

    public interface PositionChangedListener {
        void onPositionSelected(int position, String key);

        void onPositionFinished(int position, String key);
    }

}
