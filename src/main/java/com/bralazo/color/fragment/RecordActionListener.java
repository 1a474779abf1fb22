/*
 * Carries out the MyArtDialog actions for one record in ArtFragment: share, restart, continue,
 * delete and dismiss. Restart and continue show an interstitial when one is ready and the user is
 * not VIP, has not removed ads and ColorAppManager does not skip ads; the matching ad callback
 * then opens the artwork once the ad is hidden, and otherwise it opens at once. Dismissing the
 * dialog clears the fragment's isDialogOpen flag so another record can be tapped.
 */
package com.bralazo.color.fragment;

import android.text.TextUtils;

import com.bralazo.color.ColorAppManager;
import com.bralazo.color.ShareActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.view.dialog.MyArtDialog;

import java.io.File;

class RecordActionListener implements MyArtDialog.MyArtListener {
    final ItemClickListener listener;
    final Record record;
    final ItemInfo info;

    RecordActionListener(ItemClickListener listener, Record record, ItemInfo info) {
        this.listener = listener;
        this.record = record;
        this.info = info;
    }

    @Override
    public void onShare() {
        ShareActivity.start(listener.fragment.getLifecycleActivity(), info);
    }

    @Override
    public void onRestart() {
        /// 重新开始填色
        boolean isReady = listener.fragment.adController == null ? false : listener.fragment.adController.isReady();

        // 删除旧图
        String imgPath = record.getImgPath();
        // An empty path skips deletion, and a failed delete is only logged, so the restart goes on
        // either way.
        if (!TextUtils.isEmpty(imgPath)) {
            File imgFile = new File(imgPath);
            if (imgFile.exists() && !imgFile.delete()) {
                LogUtil.error("Delete old img file failed when restart fill color.");
            }
        }

        // 更新数据库
        record.setProgress(null);
        record.setSvgProgress(null);
        record.setMagic(0);
        record.setGameMode("empty");
        record.setModifiedTime(System.currentTimeMillis());
        GreenDaoManager.getInstance().updateRecord(record);

        // 从已解锁的图片 id 中删除
        ColorAppManager.getInstance().removeUnlockedId(info.Uuid);
        listener.fragment.clearUnlockedPics();

        // Readiness was read before the reset, and either branch opens the artwork: after the ad
        // closes, or right away.
        if (isReady && !ColorAppManager.getInstance().shouldSkipAdShow()
                && !ColorAppManager.getInstance().isVip()
                && !ColorAppManager.getInstance().isRemoveAds()) {
            listener.fragment.adController.showAd(new RestartAdCallback(this));
        } else {
            listener.fragment.openArtwork(info);
        }
    }

    @Override
    public void onContinue() {
        boolean isReady = listener.fragment.adController == null ? false : listener.fragment.adController.isReady();
        // Same ad conditions as restart, but the record is left as it is, so the artwork opens
        // with its saved progress.
        if (isReady && !ColorAppManager.getInstance().shouldSkipAdShow()
                && !ColorAppManager.getInstance().isVip()
                && !ColorAppManager.getInstance().isRemoveAds()) {
            listener.fragment.adController.showAd(new ContinueAdCallback(this));
        } else {
            listener.fragment.openArtwork(info);
        }
    }

    @Override
    public void delete() {
        listener.fragment.showDeleteDialog(info, record);
    }

    @Override
    public void onDismiss() {
        // Clearing the flag lets ItemClickListener open a dialog for the next tap.
        listener.fragment.isDialogOpen = false;
    }
}
