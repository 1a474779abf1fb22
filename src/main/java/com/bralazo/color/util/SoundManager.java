/*
 * Plays looping background music through MediaPlayer and three short clips through a SoundPool
 * that plays at most two streams at once. One flag gates every play call and the stop call.
 * release frees both players when the owner is done.
 */
package com.bralazo.color.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.chuanmo.android.funcolor.R;

public class SoundManager  {

    private final Context context;
    private MediaPlayer bgPlayer = null;
    private SoundPool soundPool;
    private int failSoundId;
    private int levelSoundId;
    private int successSoundId;
    private boolean soundEnabled = true;

    public SoundManager(Context context) {
        this.context = context;
        loadSounds();
    }

    private void loadSounds() {
        // Loading is asynchronous, so a clip played before it finishes loading makes no sound.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC , 0);
        failSoundId = soundPool.load(context, R.raw.color_fail, 1);
        successSoundId = soundPool.load(context, R.raw.color_success, 1);
        levelSoundId = soundPool.load(context, R.raw.music_level, 1);
    }

    public void stopMusic() {
        // While sounds are disabled this also does nothing, so music that is already playing keeps
        // playing.
        if (!soundEnabled) {
            return;
        }
        if(bgPlayer != null) {
            bgPlayer.stop();
            bgPlayer.release();
            bgPlayer = null;
        }
    }

    public void playMusic() {
        if (!soundEnabled) {
            return;
        }
        // Each call makes a new player from the raw music resource; create returns null on
        // failure, which is checked next.
        bgPlayer = MediaPlayer.create(context, R.raw.music_bg);
        if(bgPlayer == null) {
            return;
        }
        try {
            bgPlayer.setLooping(true);
            bgPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playFailSound() {
        if (!soundEnabled) {
            return;
        }
        if (soundPool != null) {
            // Plays at full left and right volume, lowest priority, no loop and normal rate.
            soundPool.play(failSoundId, 1, 1, 0, 0, 1);
        }
    }

    public void playLevelSound() {
        if (!soundEnabled) {
            return;
        }
        if (soundPool != null) {
            soundPool.play(levelSoundId, 1, 1, 0, 0, 1);
        }
    }

    public void playSuccessSound() {
        if (!soundEnabled) {
            return;
        }
        if (soundPool != null) {
            soundPool.play(successSoundId, 1, 1, 0, 0, 1);
        }
    }

    public void release() {
        // Unlike the play methods, this ignores the flag, and the fields are not cleared
        // afterwards.
        if (soundPool != null) {
            soundPool.release();
        }
        if (bgPlayer != null) {
            bgPlayer.release();
        }
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
