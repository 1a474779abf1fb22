/*
 * Handles taps on ArtFragment's grid by opening one MyArtDialog at a time, guarded by the
 * fragment's isDialogOpen flag, and routes the dialog's actions to a RecordActionListener built
 * from the tapped record and info.
 */
package com.bralazo.color.fragment;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.adapter.ArtAdapter;
import com.bralazo.color.view.dialog.MyArtDialog;

class ItemClickListener implements ArtAdapter.ArtItemClickListener {
    final ArtFragment fragment;

    ItemClickListener(ArtFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, ItemInfo info, Record record) {
        if (fragment.isDialogOpen) {
            return;
        }
        fragment.isDialogOpen = true;

        // Counts as completed only when the game mode equals "complete" ignoring case; any other
        // mode, including null, gives false.
        boolean isCompleted = "complete".equalsIgnoreCase(record.getGameMode());
        MyArtDialog dialog = new MyArtDialog(fragment.context, isCompleted,
                record.getImgPath(),
                new RecordActionListener(this, record, info));
        dialog.showDialog();
    }
}
